package com.motorola.camera.settings;

import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.settings.behavior.PersistBehavior;
import com.motorola.camera.settings.behavior.ReplaceBehavior;
import com.motorola.camera.settings.behavior.UiInteractionBehavior;

import java.util.List;

/**
 * A setting with a current value, a default, the values the app allows and the values the camera
 * supports. Settings here fill the supported list from the camera and set the allowed list
 * themselves; HdrOnSetting, for example, allows auto/on/off while support depends on the camera.
 * The value setters differ in which behaviors they run. The camera read paths shown use
 * setValueWithoutBehavior, while restoring from preferences goes through setValueFromPersist.
 * Callers such as the HDR and flash reconciliation pick "auto" only when it is in
 * getAllowedSupportedValues, and otherwise fall back to "off".
 */
public interface ISetting<T> {
    /**
     * Returns this Setting's constant identifier.
     *
     * @return this Setting's unique identifier
     */
    AppSettings.SETTING getKey();

    /**
     * Returns this Setting's String resource code for its name.
     *
     * @return this Setting's name
     */
    int getSettingName();

    /**
     * Returns this Setting's String resource code for the title of its associated Dialog.
     *
     * @return this Setting's Dialog title
     */
    int getSettingDialogTitle();

    /**
     * Returns this Setting's default value. Note this is NOT the current value.
     *
     * @return default value
     */
    T getDefaultValue();

    /**
     * Returns the Setting's current value.
     *
     * @return current value
     */
    T getValue();

    /**
     * Sets the Setting's current value.
     *
     * @param newValue
     *            the new value
     */
    void setValue(T newValue);

    /**
     * Sets the Setting's value from the persisted value.
     * @param newValue
     *            the new value
     */
    void setValueFromPersist(T newValue);

    /**
     * Sets the Setting's value from the UI.
     *
     * @param newValue
     *            the new value
     */
    void setValueFromUI(T newValue);

    /**
     * Sets the Setting's value without running its behaviors.
     *
     * @param newValue
     *            the new value
     */
    void setValueWithoutBehavior(T newValue);

    /**
     * Returns the list of supported values of the Setting.
     *
     * @return supported list
     */
    List<T> getSupportedValues();

    boolean isCameraParameter();
    String getCheckValue();
    /**
     * HdrOnSetting answers this from its per-camera cache. A camera counts when its cached list is
     * non-null and non-empty.
     */
    boolean isSupportedByEitherCamera();

    /**
     * Returns the complete list of allowed values of the Setting.
     * <p>
     * There are complimentary support methods for working in conjunction with this method:
     * - getAllowedIcons
     * - getAllowedStrings
     * - getAllowedSupportedValues
     * - getAllowedSupportedIcons
     * - getAllowedSupportedStrings
     * - getAllowedSupportedPos
     * - getAllowedSupportedSummaryStrings
     * - getAllowedSupportedToastStrings
     * <p>
     * @return list of all allowed values
     */
    List<T> getAllowedValues();



    /**
     * Returns the allowed values of the Setting that are also supported.
     * <p>
     * @return list of allowed supported values
     */
    List<T> getAllowedSupportedValues();

    /**
     * This method returns list of possible icon values for the settings
     * <p>
     * @return list of all allowed icons
     */

    List<Integer> getAllowedIcons();

    /**
     * This method returns list of possible string resources for the settings
     * <p>
     * @return list of all allowed string resource code
     */

    List<Integer> getAllowedStrings();

    /**
     * This method returns list of supported icons for the settings
     * <p>
     * @return list of all allowed supported icons
     */

    List<Integer> getAllowedSupportedIcons();

    /**
     * This method returns the allowed supported array index of a value
     * <p>
     * @return allowed supported array index
     */
    int getAllowedSupportedPos(List<Integer> allowedSupportedValues);

    /**
     * This method returns list of supported string resources for the settings
     * <p>
     * @return list of all allowed supported string resource code
     */

    List<Integer> getAllowedSupportedStrings();

    /**
     * This method returns list of supported string for the settings summary.
     * <p>
     * @return list of all allowed supported summary strings
     */
    List<String> getAllowedSupportedSummaryStrings();

    /**
     * This method returns list of allowed supported resource string code for toast.
     * <p>
     * @return list of all allowed supported string resource code for toast message
     */
    List<Integer> getAllowedSupportedToastStrings();

    /**
     * This method sets the default icon value.
     */
    void setDefaultIcon(int id);

    /**
     * This method returns the default icon for the Setting.
     */
    Integer getDefaultIcon();


    /**
     * The type of write operation required to enact the setting after updating this GUI.
     *
     * @return The write behavior associated with this setting.
     */
    UpdateType getUpdateType();

    /**
     * How a changed value reaches the camera. HDR returns PARAM_AND_RESTART for MotIHdr and
     * PARAM_AND_ROI for scene mode, and ISO returns PARAM.
     */
    public enum UpdateType {
        /** Setting can be enacted immediately. */
        NONE,
        /** Setting can be propagated by parameter change, and there are no callbacks to run */
        PARAM,
        /** Setting can be propagated by parameter change, camera will need to be restarted. */
        PARAM_AND_RESTART,
        /** Setting can be propagated by parameter change, and there will be a callback */
        PARAM_AND_ROI,
        /** Setting will immediately close the preview and restart the camera.  Don't wait for the next preview restart to restart the Camera*/
        PARAM_ROI_AND_CLOSE,
        VID_SETUP;
    }



    /**
     * Register the listener for changes to the Setting.
     *
     * @param newListener The ISettingChangeListener to register.
     */
    void registerChangeListener(ISettingChangeListener<T> newListener);

    /**
     * Unregister the listener for changes to the Setting.
     *
     * @param oldListener The ISettingChangeListener to be removed.
     */
    void unregisterChangeListener(ISettingChangeListener<T> oldListener);

    /**
     * Called before a Camera mode change.
     *
     * @param newModeIndex The mode to be set.
     * @param prevModeIndex The mode before the mode change.
     * @param cameraId The Camera that the mode will be set on.
     */
    void onPreModeChange(int newModeIndex, int prevModeIndex, int cameraId);

    /**
     * Called after a Camera mode change.
     *
     * @param newModeIndex The mode to be set.
     * @param prevModeIndex The mode before the mode change.
     * @param cameraId The Camera that the mode will be set on.
     */
    void onPostModeChange(int newModeIndex, int prevModeIndex, int cameraId);

    /**
     * Retrieve the maximum value that can be set.
     */
    T getMaxValue();

    /**
     * Retrieve the minimum value that can be set.
     */
    T getMinValue();

    /**
     * Retrieve the step value that can be set.
     */
    float getStepValue();

    /**
     * These are the behaviors set by each setting's constructor. HdrOnSetting, for example, reads
     * flash's persisted value through getPersistBehavior so that a stored "on" is handled as well
     * as the current one.
     */
    CameraParamBehavior getCameraBehavior();
    PersistBehavior<T> getPersistBehavior();
    ReplaceBehavior<T> getReplaceBehavior();
    UiInteractionBehavior getUiInteractionBehavior();
}
