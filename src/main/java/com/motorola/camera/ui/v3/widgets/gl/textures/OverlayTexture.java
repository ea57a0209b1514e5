/*
 * Draws a full-view dimmed overlay that holds a header, a description and a button made of an
 * uppercase text label on a nine-patch sprite. loadTexture() builds every child texture hidden and
 * pre-rotated to the current display orientation. It puts the three text textures in a BatchDraw
 * list and keeps the background and nine-patch apart, so onDraw() can draw those two first.
 * setSizes() and onRotate() act only after loadTexture() has run, and both rerun
 * setComponentTranslations(), which needs the view size that setSizes() supplies. setVisibility(),
 * unloadTexture() and the layout all reach the children, so they assume loadTexture() has created
 * them.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Paint;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.util.ArrayList;
import java.util.List;

public class OverlayTexture extends Texture {
    private static final String TAG = OverlayTexture.class.getSimpleName();
    /**
     * Fractional region handed to the NinePatchTexture together with each button sprite.
     */
    private static final Region NINE_PATCH_DISSECTION = new Region(0.50f, 0.14f,
                                                                   0.64f, 0.79f);

    private BatchDraw mBatchDrawer = new BatchDraw();

    protected FrameTexture mBackgroundTex;

    /**
     * Values ending in _DP are multiplied by mDensity to get pixels.
     */
    private static final float LAND_HEADER_Y_OFFSET_DP = -22f;
    private static final float LAND_HEADER_X_OFFSET_DP = 120f;
    private static final float PORT_HEADER_Y_OFFSET_DP = 260f;
    private static final float PADDING = 16f;
    private static final float DESCRIPTION_TEXT_SIZE_SP = 16f;
    private static final float DESCRIPTION_LINE_SPACE_MULTI = 1.5f;

    protected TextTexture mOverlayButtonTex;
    protected TextTexture mHeaderTex;
    protected TextTexture mDescriptionTex;
    protected NinePatchTexture mNinePatchTexture;
    private String mHeaderText;
    private String mDescriptionText;
    private String mButtonText;

    private float mDensity;
    /**
     * Set by loadTexture(). setSizes() and onRotate() skip the layout until it is true, because
     * the child textures do not exist before then.
     */
    private boolean mTexturesLoaded;
    private PreviewSize mViewSize;

    /**
     * Nav-bar height when CameraApp reports a soft TSB, else 0. setComponentTranslations() lays
     * out on the view height minus this value and then shifts every element by half of it.
     */
    protected float mTsbOffset;

    private iRenderer mRenderer;

    public OverlayTexture(iRenderer renderer, String headerText, String descriptionText, String buttonText) {
        super(renderer);
        mRenderer = renderer;
        mHeaderText = headerText;
        mDescriptionText = descriptionText;
        mButtonText = buttonText;
    }

    @Override
    public synchronized void loadTexture() {
        mDensity = mRenderer.getSurfaceDensity();
        List<BatchDrawTexture> drawList = new ArrayList<>();
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0;

        mBackgroundTex = new FrameTexture(mRenderer, GlToolBox.Color.TRANSPARENT_50_BLACK, false);
        mBackgroundTex.loadTexture();

        mOverlayButtonTex = new TextTexture(mRenderer, mButtonText.toUpperCase(), 
                                            DESCRIPTION_TEXT_SIZE_SP, 0xFFFFFFFF, 0);
        mOverlayButtonTex.loadTexture();
        // Each child starts hidden, and setVisibility() is what shows them.
        mOverlayButtonTex.setVisibility(false);
        mOverlayButtonTex.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mOverlayButtonTex.setDisplayOrientation(mDisplayOrientation);
        mOverlayButtonTex.setPreRotation(mDisplayOrientation, 0f, 0f, 1f);
        drawList.add(mOverlayButtonTex);

        mHeaderTex = new TextTexture(mRenderer, mHeaderText, 24f, 
                CameraApp.getInstance().getResources().getColor(R.color.app_theme), 0);
        mHeaderTex.loadTexture();
        mHeaderTex.setVisibility(false);
        mHeaderTex.setTypeface(TextTexture.SANS_SERIF);
        mHeaderTex.setDisplayOrientation(mDisplayOrientation);
        mHeaderTex.setPreRotation(mDisplayOrientation, 0f, 0f, 1f);
        mHeaderTex.setTextAlign(Paint.Align.LEFT);
        drawList.add(mHeaderTex);

        mDescriptionTex = new TextTexture(mRenderer, mDescriptionText, 
                                          DESCRIPTION_TEXT_SIZE_SP, 0xFFFFFFFF, 0);
        mDescriptionTex.loadTexture();
        mDescriptionTex.setVisibility(false);
        mDescriptionTex.setTypeface(TextTexture.SANS_SERIF);
        mDescriptionTex.setDisplayOrientation(mDisplayOrientation);
        mDescriptionTex.setPreRotation(mDisplayOrientation, 0f, 0f, 1f);
        mDescriptionTex.setTextAlign(Paint.Align.LEFT);
        mDescriptionTex.setLineSpacingMultiplier(DESCRIPTION_LINE_SPACE_MULTI);
        drawList.add(mDescriptionTex);

        // The nine-patch is kept out of the batch list so onDraw() can draw it before the button
        // label that sits on it. setButtonPressed() switches between BTN_CLING_NORMAL9 and
        // BTN_CLING_PRESSED9.
        mNinePatchTexture = new NinePatchTexture(mRenderer, 
                                                 Sprites.BTN_CLING_NORMAL9,
                                                 NINE_PATCH_DISSECTION);
        mNinePatchTexture.loadTexture();
        mNinePatchTexture.setVisibility(false);
        mNinePatchTexture.setLayoutPadding(new Region(26, 11, 26, 11));
        // The nine-patch is sized from the button label's layout size plus the padding set above,
        // and setComponentTranslations() uses its resulting layout size to place the button.
        mNinePatchTexture.setContentSize(mOverlayButtonTex.getLayoutSize());
        mNinePatchTexture.relayoutTexture();

        mBatchDrawer.setDrawList(drawList);
        mTexturesLoaded = true;
    }

    @Override
    public synchronized void unloadTexture() {
        // Needs loadTexture() to have run, because mBackgroundTex and mNinePatchTexture are only
        // created there. Neither is in the batch list, so each is unloaded on its own.
        for (Texture tex : mBatchDrawer.getDrawList()) {
            tex.unloadTexture();
        }
        mBackgroundTex.unloadTexture();
        mNinePatchTexture.unloadTexture();
        mBatchDrawer.clearDrawList();
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] hudProjection) {
        // The order sets the layering: dimmed background, then the button's nine-patch, then the
        // batched text, so the button label lands on top of its nine-patch.
        mBackgroundTex.draw(viewMatrix, hudProjection);
        mNinePatchTexture.draw(viewMatrix, hudProjection);
        mBatchDrawer.batchDraw(viewMatrix, hudProjection);
    }

    @Override
    public synchronized void setVisibility(boolean visible) {
        super.setVisibility(visible);
        mBackgroundTex.setVisibility(visible);
        mNinePatchTexture.setVisibility(visible);
        mOverlayButtonTex.setVisibility(visible);
        mHeaderTex.setVisibility(visible);
        mDescriptionTex.setVisibility(visible);
    }

    /**
     * Only the nine-patch sprite changes; the label and the layout stay as they are.
     */
    public void setButtonPressed(boolean isPressed) {
        mNinePatchTexture.setResource(isPressed ? Sprites.BTN_CLING_PRESSED9 : Sprites.BTN_CLING_NORMAL9);
    }

    @Override
    public void setSizes(PreviewSize viewSize, PreviewSize previewSize) {
        super.setSizes(viewSize, previewSize);
        mViewSize = viewSize;
        if (mTexturesLoaded) {
            // The background is pre-scaled to the full view size so the dimming covers the whole
            // surface.
            mBackgroundTex.setPreScale(mViewSize.width, mViewSize.height, 1f);
            setComponentTranslations();
        }
    }

    public synchronized void onRotate(int degree) {
        if (mTexturesLoaded) {
            // The orientation is applied before the layout, which reads mDisplayOrientation.
            super.setDisplayOrientation(degree);
            setComponentTranslations();
        }
    }

    /**
     * Returns the nine-patch rather than the text label, so callers get the button's padded area
     * and not just the text.
     */
    public  Texture getButtonTexture() {
        return mNinePatchTexture;
    }

    /**
     * pos[0] is the button, pos[1] the header and pos[2] the description. Each is a centre offset
     * from the view centre, worked out on a height reduced by mTsbOffset, which reads mViewSize
     * and so needs setSizes() first.
     */
    protected void setComponentTranslations() {
        Rotation rot = new Rotation(mDisplayOrientation, 0f, 0f, 1f);

        mOverlayButtonTex.setPreRotation(rot);
        mHeaderTex.setPreRotation(rot);
        mDescriptionTex.setPreRotation(rot);
        mNinePatchTexture.setPreRotation(rot);

        // leftPadding is 32dp and padding is 16dp; at density 3 they come to 96px and 48px.
        float leftPadding = 32 * mDensity;
        float padding = PADDING * mDensity;
        float halfViewHeight = (mViewSize.height - mTsbOffset) / 2f;
        float halfViewWidth = (mViewSize.width) / 2f;
        Vector3F[] pos = new Vector3F[3];
        for (int i = 0; i < pos.length; i++) {
            pos[i] = new Vector3F();
        }
        if (mDisplayOrientation == 0 || mDisplayOrientation == 180) {
            // The wrap width is applied before the header and description layout sizes are read
            // below. Example: width 1080 at density 3 wraps at 1080 - 96 - 96 = 888px.
            int wordWrapWidth = (int) (mViewSize.width - leftPadding - leftPadding);
            mHeaderTex.setWordWrapWidth(wordWrapWidth);
            mDescriptionTex.setWordWrapWidth(wordWrapWidth);

            // The button sits in the corner of positive x and negative y, inset by padding plus
            // half its size. The header starts leftPadding in from the opposite side and 260dp
            // below the top, and the description stacks under it with padding between them.
            pos[0].y = -halfViewHeight
                        + padding + mNinePatchTexture.getLayoutSize().y / 2f;
            pos[0].x = halfViewWidth
                        - padding - mNinePatchTexture.getLayoutSize().x / 2f;

            pos[1].y = halfViewHeight
                        - PORT_HEADER_Y_OFFSET_DP * mDensity
                        - mHeaderTex.getLayoutSize().y / 2f;
            pos[1].x = -halfViewWidth + leftPadding
                        + mHeaderTex.getLayoutSize().x / 2f;

            pos[2].y = halfViewHeight
                        - PORT_HEADER_Y_OFFSET_DP * mDensity
                        - mHeaderTex.getLayoutSize().y
                        - padding - mDescriptionTex.getLayoutSize().y / 2f;
            pos[2].x = -halfViewWidth + leftPadding
                        + mDescriptionTex.getLayoutSize().x / 2f;
        } else {
            // In landscape the children are rotated, so the x and y of each layout size swap
            // roles: a label's x extent runs along the view's y axis.
            float headerOffsetX = LAND_HEADER_X_OFFSET_DP
                                    * mDensity;
            float headerOffsetY = LAND_HEADER_Y_OFFSET_DP
                                    * mDensity;
            pos[0].y = -halfViewHeight
                        + padding + mNinePatchTexture.getLayoutSize().x / 2f;
            pos[0].x = -halfViewWidth
                        + padding + mNinePatchTexture.getLayoutSize().y / 2f;

            // The wrap runs along the view height, minus both left paddings and the span the
            // button takes at that end. Example: density 2, height 1920, mTsbOffset 0 and
            // nine-patch width 200 give pos[0].y = -960 + 32 + 100 = -828, so the wrap is 1920 -
            // 64 - 64 - (960 - 828) - 100 = 1560.
            int wordWrapWidth = (int) (mViewSize.height - leftPadding
                    - leftPadding
                    - (mViewSize.height / 2f - Math.abs(pos[0].y))
                    - mNinePatchTexture.getLayoutSize().x / 2f);
            mHeaderTex.setWordWrapWidth(wordWrapWidth);
            mDescriptionTex.setWordWrapWidth(wordWrapWidth);

            pos[1].y = halfViewHeight - leftPadding
                        - mHeaderTex.getLayoutSize().x / 2f;
            pos[1].x = halfViewWidth - headerOffsetX
                         - mHeaderTex.getLayoutSize().y / 2f;

            pos[2].y = halfViewHeight - leftPadding
                        - mDescriptionTex.getLayoutSize().x / 2f;
            pos[2].x = halfViewWidth - headerOffsetX
                        - mHeaderTex.getLayoutSize().y - padding
                        - mDescriptionTex.getLayoutSize().y / 2f;
        }

        // For 0 and 270 the layout keeps its sign and gains mTsbOffset/2 on y. For 90 and 180 it
        // loses mTsbOffset/2 and is then mirrored through the centre, which also nets
        // +mTsbOffset/2 on y. Example: y 100 with offset 40 at 180 gives -(100 - 20) = -80.
        for (Vector3F p : pos) {
            p.add(0, mDisplayOrientation != 0 && mDisplayOrientation != 270
                ? mTsbOffset / -2 : mTsbOffset / 2, 0);
            p.multiply(mDisplayOrientation != 0 && mDisplayOrientation != 270 ? -1 : 1);
        }
        // The label and the nine-patch share pos[0], so the label is placed at the same point as
        // its button background.
        mOverlayButtonTex.setPostTranslation(pos[0]);
        mNinePatchTexture.setPostTranslation(pos[0]);
        mHeaderTex.setPostTranslation(pos[1]);
        mDescriptionTex.setPostTranslation(pos[2]);
    }

}
