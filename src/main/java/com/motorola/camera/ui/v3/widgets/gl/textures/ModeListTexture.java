package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Point;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.ModeSwitch;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;

/**
 * This component will be responsible for drawing and detecting user interaction with the list
 * of mode items.
 *
 */
public class ModeListTexture extends ListTexture {
    private static final String TAG = ModeListTexture.class.getSimpleName();
    private static final float LIST_ITEM_PADDING = 24.f; //dp

    /**
     * Constructor.
     *
     * @param textureManager The TextureManager that manages this texture.
     * @param renderer The renderer handling the creation and deletion of OpenGL Textures.
     * @param component The component that owns this texture.
     */
    public ModeListTexture(iTextureManager textureManager, iRenderer renderer,
            iGlComponent component) {
        super(textureManager, renderer, component);
    }

    /** {@inheritDoc} */
    @Override
    protected synchronized void layout() {
        // First pass: the list width is that of the widest item, and the height is the sum of item
        // heights plus one padding between items. Items not yet loaded (null size) are skipped.
        float width = 0.0f;
        float height = 0.0f;

        for (int i = getAdapter().size() - 1; i >= 0; i--) {
            Texture currentTexture = getAdapter().get(i);
            // make sure that the Texture is loaded to prevent NPE
            if (currentTexture.getLayoutSize() != null) {
                // Get width of the largest element, this is the width of the list
                if (width < currentTexture.getLayoutSize().x) {
                    width = currentTexture.getLayoutSize().x;
                }

                // Add the height to get the height of the list
                height += currentTexture.getLayoutSize().y;
                if (i != getAdapter().size() - 1) {
                    // unless it's the last item to be laid out, then add the padding set by the spec
                    height += mLayoutSpec.getItemPadding();
                }
            }
        }

        // The current X and Y position of the element being laid out.
        float x = 0.f;
        float y = 0.0f;
        for (int i = getAdapter().size() - 1; i >= 0; i--) {

            // Second pass walks the adapter in order from index 0, stacking items downward from
            // the top. Example: with a total height of 200, a 40-high first item is centered at
            // 100 - 20 = 80.
            Texture currentTexture = getAdapter().get(getAdapter().size() - 1 - i);

            // make sure that the Texture is loaded to prevent NPE
            if (null != currentTexture.getLayoutSize()) {
                if (mLayoutSpec.getJustify() == LayoutSpec.Justify.CENTER) {
                    x = 0.f;
                } else if (mLayoutSpec.getJustify() == LayoutSpec.Justify.LEFT) {
                    // Example: with a list width of 180, a 120-wide item gets x = 60 - 90 = -30,
                    // so its left edge is at -90.
                    x = currentTexture.getLayoutSize().x / 2.0f - width / 2.0f;
                } else if (mLayoutSpec.getJustify() == LayoutSpec.Justify.RIGHT) {
                    x = width / 2.0f - currentTexture.getLayoutSize().x / 2.0f;
                }

                if (isVisible()) {
                    currentTexture.setPostTranslation(x, -y
                            - currentTexture.getLayoutSize().y / 2.0f + height / 2.0f, 0.0f);

                    y += currentTexture.getLayoutSize().y;

                    // Do not apply a padding if it's the last item to be laid out
                    if (i != 0) {
                        y += mLayoutSpec.getItemPadding();
                    }
                } else {
                    y += currentTexture.getLayoutSize().y;

                    // Do not apply a padding if it's the last item to be laid out
                    if (i != 0) {
                        y += mLayoutSpec.getItemPadding();
                    }

                    // Put the element outside of the view
                    currentTexture.setPostTranslation(x,
                            currentTexture.getLayoutSize().y / 2.0f, 0.0f);
                }
            }
        }

        // Internally set the size of this component
        mSize.x = width;
        mSize.y = y;
    }

    @Override
    protected void resizeFbo() {
        if (Util.DEBUG) {
            Log.v(TAG, "enter into resizeFbo");
        }
        if (mResizeFbo) {
            // An empty adapter keeps the previous offscreen size.
            if(mAdapter.size() > 0){
                mOffScreenTexture.setSize(getOnScreenSizeModeList());
            }
            mOffScreenTexture.setViewScale();
            mOffScreenTexture.resizeTexture();
            setupFboProjection();
            mResizeFbo = false;
        }
    }

    /**
     * Get the onscreen size of the mode list
     */
    private Point getOnScreenSizeModeList() {
        ModeSwitch modeBtn = (ModeSwitch) mTextureManager
                .getComponent(TextureManager.DrawOrder.MODE_SWITCH);
        // The mode switch height plus 24 dp, applied both above and below. Example: 48 + 72 at
        // density 3.0 gives 120, so the margin is 240.
        float margin = (modeBtn.getLayoutSize().y
                + (LIST_ITEM_PADDING * mRenderer.getSurfaceDensity())) * 2;
        return new Point((int) mSize.x, (int) mSize.y + (int) margin);
    }

}
