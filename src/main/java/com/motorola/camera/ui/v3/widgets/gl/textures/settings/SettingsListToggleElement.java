/*
 * Settings-list row for an on/off setting: a left-aligned title with a switch image at the right
 * edge that reflects the stored Boolean value. A click flips the value through setChecked, then
 * redraws the switch from whatever the setting now holds. setChecked writes most settings directly
 * and asks for them to be re-applied. Turning geo-location on first goes through consent,
 * location-service and permission checks, and may show a popup or request a permission before the
 * value is set.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures.settings;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.LocationManager;
import com.motorola.camera.Notifier;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.ui.v3.widgets.AlertPopup;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;

import java.util.List;

public class SettingsListToggleElement extends SettingsListElement {

    /**
     * The switch sits 24 units in from the right edge, which is 1.5 times the common padding.
     */
    private static final float PADDING_RIGHT_TOGGLE = com.motorola.camera.ui.v3.widgets.gl.textures.settings.SettingsListElement.PADDING * 1.5f;
    private ResourceTexture mWidgetBitmap;

    public SettingsListToggleElement(iRenderer r, String title, AppSettings.SETTING setting,
            boolean separator) {
        super(r, title, separator, setting);
        mWidgetBitmap = new ResourceTexture(mRenderer);
    }

    @Override
    public void loadTexture() {
        super.loadTexture();
        mWidgetBitmap.loadTexture();
        // Toggle "off" image
        mWidgetBitmap.setResource(Sprites.SWITCH_OFF);

        // Height is padding above and below the title. The touch layer is resized after the
        // children are placed.
        mViewSize.height = (int) (SettingsListElement.PADDING * 2 * mDensity
                + mTitle.getScaledHeight());
        updateTranslations();
        mTouchTex.setViewSize(mViewSize);
    }

    @Override
    protected void updateTranslations() {
        // Title
        float cutTitleWidth = PADDING_LEFT_ITEM * mDensity
                + mTitle.getScaledWidth() / 2f;
        mTitle.setPostTranslation(-mViewSize.width / 2f + cutTitleWidth, 0f, 0f);
        // Widget
        float widthWidget = PADDING_RIGHT_TOGGLE * mDensity
                + mWidgetBitmap.getLayoutSize().x / 2f;
        mWidgetBitmap.setPostTranslation(mViewSize.width / 2f - widthWidget, 0f, 0f);
        // Line
        float cutLineWidth = PADDING_LEFT_ITEM;
        mSeparator.setPostScale((mViewSize.width - (cutLineWidth * mDensity)) / 2,
                (SettingsListElement.SEPARATOR_SIZE * mDensity) / 2f, 1);
        mSeparator.setPostTranslation(mViewSize.width / 2f - mSeparator.getScaledWidth() / 2f,
                -mViewSize.height / 2f + mSeparator.getLayoutSize().y / 2f, 0f);
    }

    @Override
    public void unloadTexture() {
        mWidgetBitmap.unloadTexture();
        super.unloadTexture();
    }

    @Override
    protected void onDraw(float[] view, float[] projection) {
        super.onDraw(view, projection);
        mWidgetBitmap.draw(mMvpMatrix, projection);
    }

    @Override
    public void onClick() {
        mTouchTex.onClick();
        // This relies on mValue holding a Boolean left by the last refreshValue.
        boolean currentValue = (Boolean) mValue;
        setChecked(!currentValue);
        // The switch is redrawn from the stored setting, so it stays unchanged while a
        // geo-location popup or permission request is still pending.
        refreshValue();
    }

    @Override
    public void refreshValue() {
        // The value is read back from the setting rather than taken from the click, so the image
        // shows the stored state.
        mValue = CameraApp.getInstance().getSettings().get(mSetting).getValue();
        // Toggle "on" image when checked, "off" image otherwise
        mWidgetBitmap.setResource((Boolean) mValue ? Sprites.SWITCH_ON : Sprites.SWITCH_OFF);
        updateTranslations();
    }

    @Override
    public void initializeSetting(boolean refreshValue) {
        // A toggle has no choice list to build, so this only reads the value when asked.
        if (refreshValue)
            refreshValue();
    }

    /**
     * Sets a specific value for the setting that this object is handling.
     * Intended to use when setting using UI interaction. Used to properly
     * display the request geo-location permission dialog. Do not directly call
     * ISetting#setValue(), it's up to this method to do so.
     *
     * @param isChecked
     *            The value to set to the setting.
     */
    public void setChecked(boolean isChecked) {
        final ISetting<Boolean> setting = CameraApp.getInstance().getSettings().get(mSetting);

        // Don't update anything if current value is the same
        if ((mSetting != null) && (setting.getValue() != isChecked)) {
            // Only switching geo-location on needs the consent and permission checks; switching it
            // off, and every other setting, takes the plain path below.
            if (mSetting.equals(AppSettings.SETTING.GEO_LOCATION) && (isChecked)) {
                // This is the consent flag for geo-tagging; the first two popups set it when the
                // user accepts.
                final ISetting<Boolean> geoLocationEulas = CameraApp.getInstance().getSettings()
                        .get(AppSettings.SETTING.GEO_LOCATION_EULA);
                boolean isLocationEnabled = LocationManager.isLocationProviderEnabled();
                boolean isLocationPermitted = PermissionsManager.getInstance().getPermission(
                        Manifest.permission.ACCESS_FINE_LOCATION);

                AlertPopup.AlertPopupData alertPopupData = new AlertPopup.AlertPopupData();
                // Every geo-location popup shares this "not now" button, which sends DIALOG_CANCEL
                // and leaves the setting off.
                alertPopupData.setNegativeButton(R.string.dialog_not_now,
                        new AlertPopup.OnClickListener() {
                            @Override
                            public void onClick(AlertPopup alertPopup) {
                                mRenderer.dispatchEvent(new Event(Event.ACTION.DIALOG_CANCEL));
                            }
                        });

                // Case one, no consent and the location service off: accepting stores the consent
                // and the setting, then opens the system location settings with the
                // SETTINGS_LOCATION request code.
                if (geoLocationEulas.getValue() == false && isLocationEnabled == false) {
                    alertPopupData.title = R.string.dialog_geotag_title;
                    alertPopupData.message = R.string.dialog_geotag_message_1;
                    alertPopupData.setPositiveButton(R.string.dialog_im_in, new AlertPopup.OnClickListener() {
                        @Override
                        public void onClick(AlertPopup alertPopup) {
                            geoLocationEulas.setValueFromUI(true);
                            setting.setValueFromUI(true);

                            Intent gpsOptionsIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            Util.ActivityLaunchRequestInfo importantInfo =
                                    new Util.ActivityLaunchRequestInfo(gpsOptionsIntent, null,
                                            Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.SETTINGS_LOCATION,
                                            0);
                            mRenderer.startActivity(importantInfo);
                        }
                    });

                    Notifier.getInstance().notify(
                            com.motorola.camera.Notifier.TYPE.SYSTEM_POPUP, alertPopupData);

                    // The settings view is told a dialog is showing; the value stays unchanged
                    // until a popup button is pressed.
                    dispatchViaHandler(new Event(Event.ACTION.SETTINGS_SHOW_DIALOG));
                } else if (geoLocationEulas.getValue() == false && isLocationEnabled == true) {
                    alertPopupData.title = R.string.dialog_geotag_title;
                    alertPopupData.message = R.string.dialog_geotag_message_2;
                    // Permission state is captured when the popup is built, not when its button is
                    // pressed.
                    final boolean geoLocationRequestPermission = (!isLocationPermitted);
                    alertPopupData.setPositiveButton(R.string.dialog_im_in,
                            new AlertPopup.OnClickListener() {
                                @Override
                                public void onClick(AlertPopup alertPopup) {
                                    geoLocationEulas.setValueFromUI(true);
                                    if (geoLocationRequestPermission) {
                                        requestPermission();
                                    } else {
                                        setting.setValueFromUI(true);
                                        mRenderer.dispatchEvent(new Event(
                                                Event.ACTION.SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
                                                setting.getUpdateType()));
                                    }
                                }
                            });

                    Notifier.getInstance().notify(
                            com.motorola.camera.Notifier.TYPE.SYSTEM_POPUP, alertPopupData);

                    dispatchViaHandler(new Event(Event.ACTION.SETTINGS_SHOW_DIALOG));
                } else if (geoLocationEulas.getValue() == true && isLocationEnabled == false) {
                    alertPopupData.title = R.string.dialog_geotag_title_2;
                    alertPopupData.message = R.string.dialog_geotag_message_3;
                    alertPopupData.setPositiveButton(R.string.dialog_menu_setting,
                            new AlertPopup.OnClickListener() {
                                @Override
                                public void onClick(AlertPopup alertPopup) {
                                    setting.setValueFromUI(true);

                                    // Send user to settings
                                    Intent gpsOptionsIntent = new Intent(
                                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    Util.ActivityLaunchRequestInfo importantInfo =
                                            new Util.ActivityLaunchRequestInfo(gpsOptionsIntent, null,
                                                    Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE,
                                                    0);
                                    mRenderer.startActivity(importantInfo);
                                }
                            });

                    Notifier.getInstance().notify(
                            com.motorola.camera.Notifier.TYPE.SYSTEM_POPUP, alertPopupData);

                    dispatchViaHandler(new Event(Event.ACTION.SETTINGS_SHOW_DIALOG));
                } else if (!isLocationPermitted) {
                    requestPermission();
                } else {

                    setting.setValueFromUI(true);
                    dispatchViaHandler(new Event(
                            Event.ACTION.SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
                            setting.getUpdateType()));
                }
            } else {

                // The value is written only if the setting lists it as supported, but re-applying
                // is requested either way.
                List<Boolean> supportedValues = setting.getSupportedValues();
                if (supportedValues.contains(isChecked)) {
                    setting.setValueFromUI(isChecked);
                }

                dispatchViaHandler(new Event(Event.ACTION.SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
                        setting.getUpdateType()));
            }
        }
    }

    private void requestPermission() {
        // The request is posted so it reaches the renderer on a later turn of the handler's
        // thread, outside the click call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Bundle permissionRequired = new Bundle();
                // Request code 2 for the back camera, 3 otherwise
                permissionRequired.putInt(PermissionsManager.PERM_REQUEST_CODE,
                        CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue().intValue() == 0
                        ? PermissionsManager.PERM_REQ_LOCATION_ONLY_BACK
                        : PermissionsManager.PERM_REQ_LOCATION_ONLY_FRONT);
                mRenderer.dispatchEvent(new Event(Event.ACTION.PERMISSION_REQUIRED, permissionRequired));
            }
        });
    }
}
