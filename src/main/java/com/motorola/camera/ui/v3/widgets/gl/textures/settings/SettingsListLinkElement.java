/*
 * Settings-list row that leads elsewhere. It shows a left-aligned title over an indented
 * separator, and a click plays touch feedback and then, 200 ms later, sends its fixed event action
 * to the renderer.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures.settings;

import com.motorola.camera.Event;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class SettingsListLinkElement extends SettingsListElement {

    private Event.ACTION mAction;

    public SettingsListLinkElement(iRenderer r, String title, Event.ACTION action, boolean separator) {
        super(r, title, separator, null);
        mAction = action;
    }

    @Override
    public void loadTexture() {
        super.loadTexture();
        // Height is 16 units of padding above and below the title. The touch layer is resized to
        // match after the children are placed.
        mViewSize.height = (int) (PADDING * 2 * mDensity + mTitle.getScaledHeight());
        updateTranslations();
        mTouchTex.setViewSize(mViewSize);
    }

    @Override
    protected void updateTranslations() {
        // Title
        float cutTitleWidth = PADDING_LEFT_ITEM * mDensity + mTitle.getScaledWidth() / 2f;
        mTitle.setPostTranslation(-mViewSize.width / 2 + cutTitleWidth, 0f, 0f);
        // Line
        float cutLineWidth = PADDING_LEFT_ITEM;
        // The separator is shortened by the 48-unit left indent and then shifted right, so it ends
        // at the row's right edge.
        mSeparator.setPostScale((mViewSize.width - (cutLineWidth * mDensity)) / 2,
                (SEPARATOR_SIZE * mDensity) / 2f, 1);
        mSeparator.setPostTranslation(mViewSize.width / 2f - mSeparator.getScaledWidth() / 2f,
                -mViewSize.height / 2f + mSeparator.getLayoutSize().y / 2f, 0f);
    }

    @Override
    public void onClick() {
        mTouchTex.onClick();
        
        // Dispatch the action after a short delay.
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRenderer.dispatchEvent(new Event(mAction));
            }
        }, 200);

    }

}
