/*
 * Holds the measurements for one top-bar control list, built through the nested Builder. The
 * Builder keeps unscaled values and uses defaults for anything not set. build passes them to the
 * private constructor, which multiplies every length by the renderer's surface density once. The
 * getters therefore return scaled lengths, while the two direction values pass through unchanged.
 * There are no setters, so a spec does not change after construction.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class TopBarControlsSpec {

    public enum LayoutDirection {
        START,
        END
    }

    /**
     * Every float field holds a length already multiplied by the surface density; the two
     * LayoutDirection fields hold the values as given.
     */
    private float mListMarginStart;
    private float mListMarginTop;
    private LayoutDirection mListDirection;

    private float mWidth;
    private float mHeight;
    private float mPaddingStart;
    private float mGap;
    private float mIconWidth;

    private LayoutDirection mDirection;

    /**
     * Each length is multiplied by renderer.getSurfaceDensity(). For example, width 180 at a
     * density of 3 becomes 540, and the default height 40 becomes 120.
     */
    private TopBarControlsSpec(
            iRenderer renderer,
            LayoutDirection listLayoutDirection,
            float listMarginStart,
            float listMarginTop,
            float width,
            float height,
            float paddingStart,
            float gap,
            float widgetWidth,
            LayoutDirection direction) {

        mListDirection = listLayoutDirection;
        mListMarginStart = renderer.getSurfaceDensity() * listMarginStart;
        mListMarginTop = renderer.getSurfaceDensity() * listMarginTop;
        mWidth = renderer.getSurfaceDensity() * width;
        mHeight = renderer.getSurfaceDensity() * height;
        mPaddingStart = renderer.getSurfaceDensity() * paddingStart;
        mGap = renderer.getSurfaceDensity() * gap;
        mIconWidth = renderer.getSurfaceDensity() * widgetWidth;
        mDirection = direction;
    }

    public LayoutDirection getListDirection() {
        return mListDirection;
    }

    public float getWidth() {
        return mWidth;
    }

    public float getHeight() {
        return mHeight;
    }

    public float getPaddingStart() {
        return mPaddingStart;
    }

    public float getGap() {
        return mGap;
    }

    /**
     * Returns mIconWidth, which is filled from the widgetWidth argument, so the two names refer to
     * the same value.
     */
    public float getWidgetWidth() {
        return mIconWidth;
    }

    public float getListMarginStart() {
        return mListMarginStart;
    }

    public float getListMarginTop() {
        return mListMarginTop;
    }

    public LayoutDirection getDirection() {
        return mDirection;
    }

    /**
     * Collects unscaled values. Each setter overwrites any earlier value and returns the builder
     * for chaining. Each call to build creates a new spec from the current values.
     */
    public static class Builder {

        private final iRenderer mRenderer;

        private TopBarControlsSpec.LayoutDirection listDirection
                = TopBarControlsSpec.LayoutDirection.START;
        private float listMarginStart = 0F;
        /**
         * The defaults 48, 40 and 24 equal the factory's MARGIN_TOP, ITEM_HEIGHT and ICON_WIDTH.
         * The start margin, width, padding and gap stay 0 unless set.
         */
        private float listMarginTop = 48F;
        private float width = 0F;
        private float height = 40F;
        private float paddingStart = 0F;
        private float gap = 0F;
        private float widgetWidth = 24F;
        private TopBarControlsSpec.LayoutDirection direction
                = TopBarControlsSpec.LayoutDirection.START;

        public Builder(iRenderer renderer) {
            mRenderer = renderer;
        }

        public Builder listDirection(TopBarControlsSpec.LayoutDirection direction) {
            this.listDirection = direction;
            return this;
        }

        public Builder listMarginStart(float listMarginStart) {
            this.listMarginStart = listMarginStart;
            return this;
        }

        public Builder listMarginTop(float listMarginTop) {
            this.listMarginTop = listMarginTop;
            return this;
        }

        public Builder width(float width) {
            this.width = width;
            return this;
        }

        public Builder height(float height) {
            this.height = height;
            return this;
        }

        public Builder paddingStart(float paddingStart) {
            this.paddingStart = paddingStart;
            return this;
        }

        public Builder gap(float gap) {
            this.gap = gap;
            return this;
        }

        public Builder widgetWidth(float widgetWidth) {
            this.widgetWidth = widgetWidth;
            return this;
        }

        public Builder direction(TopBarControlsSpec.LayoutDirection direction) {
            this.direction = direction;
            return this;
        }

        /**
         * The renderer given to the Builder constructor is passed on here and is used only for its
         * density during construction.
         */
        public TopBarControlsSpec build() {
            return new TopBarControlsSpec(mRenderer,
                    listDirection, listMarginStart, listMarginTop, width, height,
                    paddingStart, gap, widgetWidth, direction);
        }
    }

}
