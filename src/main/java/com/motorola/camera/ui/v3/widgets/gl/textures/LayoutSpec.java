/*
 * Holds an item padding and a justification, built only through Builder. The Builder defaults to
 * zero padding and CENTER, whereas getDefaultLayoutSpec returns zero padding with RIGHT.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

public class LayoutSpec {

    public enum Justify {
        LEFT,
        CENTER,
        RIGHT
    }

    private float mItemPadding;
    private Justify mJustify;

    private LayoutSpec(float itemPadding, Justify justify) {
        mItemPadding = itemPadding;
        mJustify = justify;
    }

    public float getItemPadding() {
        return mItemPadding;
    }

    public Justify getJustify() {
        return mJustify;
    }

    public static LayoutSpec getDefaultLayoutSpec() {
        return new LayoutSpec.Builder().itemPadding(0f).justify(LayoutSpec.Justify.RIGHT).build();
    }

    /**
     * Each setter returns the builder for chaining, and each build call returns a new LayoutSpec
     * with the current values.
     */
    public static class Builder {
        private float itemPadding = 0f;
        private Justify justify = Justify.CENTER;

        public Builder itemPadding(float padding) {
            this.itemPadding = padding;
            return this;
        }

        public Builder justify(Justify justify) {
            this.justify = justify;
            return this;
        }

        public LayoutSpec build() {
            return new LayoutSpec(itemPadding, justify);
        }
    }
}
