/*
 * Renders a settings-list section header: the title is drawn in the theme color with a medium
 * sans-serif face and aligned to the left padding, with a thicker separator bar along the bottom
 * edge. No setting is attached to it.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

public class SettingsListCategoryElement extends SettingsListElement {

    private static final int CATEGORY_TEXT_COLOR = CameraApp.getInstance().getColor(R.color.app_theme);
    private static final float PADDING_LEFT_CATEGORY = 16f;
    private static final float SEPARATOR_SIZE_CATEGORY = 4f;
    private static final float PADDING_CATEGORY = 8f;


    public SettingsListCategoryElement(iRenderer r, String title, boolean startOrEnd) {
        super(r, title, startOrEnd, null);
    }

    @Override
    public void loadTexture() {
        super.loadTexture();
        // Height replaces the fixed 56-unit height from setViewSize with 8 density units of
        // padding above and below the title; for example, at density 2 with a 32-pixel title it
        // becomes 8*2*2+32 = 64.
        mViewSize.height = (int)(PADDING_CATEGORY * 2 * mDensity + mTitle.getScaledHeight());
        mTitle.setTextColor(CATEGORY_TEXT_COLOR);
        mTitle.setTypeface(TextTexture.SANS_SERIF_MEDIUM);

        updateTranslations();
    }

    @Override
    protected void updateTranslations() {
        // The title's center sits 16 units times density plus half its width in from the left
        // edge, so its left edge lines up with the padding.
        float cutTitleWidth = PADDING_LEFT_CATEGORY * mDensity + mTitle.getScaledWidth() / 2f;
        mTitle.setPostTranslation(-mViewSize.width / 2f + cutTitleWidth, 0f, 0f);

        mSeparator.setPostScale((float)mViewSize.width / 2, SEPARATOR_SIZE_CATEGORY * mDensity / 2f, 1f);
        mSeparator.setPostTranslation(0f, mViewSize.height / 2f - mSeparator.getLayoutSize().y / 2f, 0f);
    }

}
