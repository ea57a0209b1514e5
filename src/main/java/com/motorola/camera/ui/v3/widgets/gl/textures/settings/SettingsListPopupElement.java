/*
 * Settings-list row for a setting with several choices, showing the title and, below it, the
 * summary text of the current value. initializeSetting builds an ordered map from each allowed
 * value to its summary string. refreshValue reads the stored value and takes the subtitle and
 * colors from that map, and setListValue writes a chosen value back and asks for settings to be
 * re-applied. With fewer than two choices, both texts turn the disabled color and clicks give no
 * feedback.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures.settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.R;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a settings menu entry with a title and a subtitle showing the current value.
 */
public class SettingsListPopupElement extends SettingsListElement {

    private TextTexture mSubTitle;
    private Map<Object, String> mValueStrings;

    private static final int SUBTITLE_TEXT_COLOR = CameraApp.getInstance().getColor(R.color.secondary_list_color);
    private static final int DISABLED_TEXT_COLOR = CameraApp.getInstance().getColor(R.color.disabled_list_color);
    private static final float FONT_SIZE_SUBTITLE = 14f;
    private static final String EMPTY = "";
    private static final float LINE_SPACING = 4f;



    public SettingsListPopupElement(iRenderer r, String title, AppSettings.SETTING setting, boolean separator) {
        super(r, title, separator, setting);
        mSubTitle = new TextTexture(mRenderer, EMPTY, FONT_SIZE_SUBTITLE, SUBTITLE_TEXT_COLOR, 0);
    }

    @Override
    public void loadTexture() {
        super.loadTexture();
        mSubTitle.loadTexture();
        // Height stacks padding, title, 4 units of spacing, subtitle and padding; for example, at
        // density 2 with 32- and 28-pixel texts it is (16*2+4)*2+32+28 = 132.
        mViewSize.height = (int) ((PADDING * 2 + LINE_SPACING) * mDensity
                + mTitle.getScaledHeight() + mSubTitle.getScaledHeight());
        updateTranslations();
        mTouchTex.setViewSize(mViewSize);
    }

    @Override
    public void unloadTexture(){
        mSubTitle.unloadTexture();
        super.unloadTexture();
    }

    @Override
    protected void onDraw(float[] view, float[] projection) {
        super.onDraw(view, projection);
        mSubTitle.draw(mMvpMatrix, projection);
    }

    @Override
    protected void updateTranslations() {
        // Title
        float cutTitleWidth = PADDING_LEFT_ITEM * mDensity + mTitle.getScaledWidth() / 2f;
        // The title's center sits below the top edge by the padding plus half the title height.
        mTitle.setPostTranslation(-mViewSize.width / 2f + cutTitleWidth, mViewSize.height / 2f -
                PADDING * mDensity - mTitle.getScaledHeight() / 2f, 0f);
        // Subtitle
        float cutSubtitleWidth = PADDING_LEFT_ITEM * mDensity + mSubTitle.getScaledWidth() / 2f;
        // The subtitle's center sits below the top edge by the padding, the line spacing, the full
        // title height and half its own height.
        mSubTitle.setPostTranslation(-mViewSize.width / 2f + cutSubtitleWidth,
                mViewSize.height / 2f - (PADDING + LINE_SPACING) * mDensity
                        - mTitle.getScaledHeight() - mSubTitle.getScaledHeight() / 2f, 0f);
        // Line
        float cutLineWidth = PADDING_LEFT_ITEM;
        mSeparator.setPostScale((mViewSize.width - (cutLineWidth * mDensity)) / 2,
                (SEPARATOR_SIZE * mDensity) / 2f, 1);
        mSeparator.setPostTranslation(mViewSize.width / 2f - mSeparator.getScaledWidth() / 2f,
                -mViewSize.height / 2f + mSeparator.getLayoutSize().y / 2f, 0f);
    }

    @Override
    public void onClick() {

        // Only react to the touch if there is more than one option
        if (mValueStrings.size() > 1) mTouchTex.onClick();
    }

    public void setListValue(Object value) {
        // The value is stored before the comparison, so the row keeps the chosen value even when
        // the setting already holds it.
        mValue = value;
        ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
        ISetting.UpdateType updateType = ISetting.UpdateType.NONE;
        // The setting is written only when the value differs; otherwise the event carries NONE.
        if (!setting.getValue().equals(mValue)) {
            setting.setValue(mValue);
            updateType = setting.getUpdateType();
        }

        dispatchViaHandler(new Event(Event.ACTION.SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
                updateType));
    }

    @Override
    public void refreshValue() {
        mValue = CameraApp.getInstance().getSettings().get(mSetting).getValue();
        // The subtitle is looked up in the map filled by initializeSetting, so that map must
        // already exist.
        mSubTitle.setText(mValueStrings.get(mValue));
        // With fewer than two choices the row cannot change, so both texts use the disabled color.
        mTitle.setTextColor(mValueStrings.size() < 2 ? DISABLED_TEXT_COLOR : TITLE_TEXT_COLOR);
        mSubTitle.setTextColor(mValueStrings.size() < 2 ? DISABLED_TEXT_COLOR : SUBTITLE_TEXT_COLOR);
        updateTranslations();
    }

    @Override
    public void initializeSetting(boolean refreshValue) {
        ISetting setting = CameraApp.getInstance().getSettings().get(mSetting);
        // Get supported values for the setting
        List<Object> supportedValues = setting.getAllowedSupportedValues();
        // LinkedHashMap keeps the values in their given order, and each value is paired with the
        // summary string at the same index.
        mValueStrings = new LinkedHashMap<Object, String>(supportedValues.size());
        List<String> valueStrings = setting.getAllowedSupportedSummaryStrings();
        for(int i = 0; i < supportedValues.size(); i++) {
            mValueStrings.put(supportedValues.get(i), valueStrings.get(i));
        }

        if (refreshValue) refreshValue();
    }

    @Override
    public Map<Object, String> getValueStrings() {
        return mValueStrings;
    }

}
