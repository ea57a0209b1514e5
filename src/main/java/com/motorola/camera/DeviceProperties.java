package com.motorola.camera;

import com.motorola.cameralib.SystemSetting;

/**
 * Holds information from the local properties interface which
 * cannot be stored in the settings database in {@link Settings}
 */
public class DeviceProperties {

    /**
     * String properties.
     */
    public enum DEV_PROP_STR {
        /**
         * None of these constants supplies a default, so null is passed as the fallback when the
         * property is first read.
         */
        DEFAULT_STORAGE_LOC("ro.camera.storage.default"),
        ROOTED_DEVICE("persist.qe"),
        TARGET_DEVICE("ro.product.device");

        // System property to query.
        private final String mSystemProperty;
        // If the property has been set.
        private boolean mSet;
        // Value of the property.
        private String mValue;

        private DEV_PROP_STR(String sys_prop) {
            mSystemProperty = sys_prop;
            mValue = null;
            mSet = false;
        }

        /**
         * def_value becomes the fallback passed to SystemSetting on the first read.
         */
        private DEV_PROP_STR(String sys_prop, String def_value) {
            mSystemProperty = sys_prop;
            mValue = def_value;
            mSet = false;
        }

        /**
         * Returns the system property for the given enum.
         * @return System property.
         */
        private String getProperty() {
            return mSystemProperty;
        }

        /**
         * Check if the given property has been set.
         * @return Status of the set process.
         */
        private boolean isSet() {
            return mSet;
        }

        /**
         * Gets the value of the given property.
         * @return String value for the property.
         */
        private String getValue() {
            return mValue;
        }

        /**
         * Sets the value of the given property.
         * @param value New value for the property.
         */
        private void setValue(String value) {
            mValue = value;
            mSet = true;
        }
    }

    /**
     * Integer properties.
     */
    public enum DEV_PROP_INT {
        /**
         * Each constant starts with -1, which is passed as the fallback on the first read.
         */
        MMC_ENCRYPTION("persist.sys.mot.encrypt.mmc"),
        SOUND_FORCED("ro.camera.sound.forced"),
        SECURE_DEVICE("ro.boot.secure_hardware");

        // System property to query.
        private final String mSystemProperty;
        // If the property has been set.
        private boolean mSet;
        // Integer value of the property.
        private int mValue;

        private DEV_PROP_INT(String sys_prop) {
            mSystemProperty = sys_prop;
            mValue = -1;
            mSet = false;
        }

        private DEV_PROP_INT(String sys, int value) {
            mSystemProperty = sys;
            mValue = value;
            mSet = false;
        }

        /**
         * Returns the system property for the given enum.
         * @return System property.
         */
        private String getProperty() {
            return mSystemProperty;
        }

        /**
         * Check if the given property has been set.
         * @return Status of the set process.
         */
        private boolean isSet() {
            return mSet;
        }

        /**
         * Gets the value of the given property.
         * @return int value for the property.
         */
        private int getValue() {
            return mValue;
        }

        /**
         * Sets the value of the given property.
         * @param value New value for the property.
         */
        private void setValue(int value) {
            mValue = value;
            mSet = true;
        }
    }

    /**
     * Only static access is offered. State lives in the enum constants.
     */
    private DeviceProperties() {
    }

    /**
     * Get the integer value of the given property.
     *
     * @param prop
     *            Property to check the integer value of.
     * @return int value of the property.
     */
    public static int getInt(DEV_PROP_INT prop) {
        // The first call queries the system property and caches the result in the enum constant
        // for the life of the process. Later changes to the property are never seen.
        if (!prop.isSet()) {
            prop.setValue(SystemSetting.getInt(prop.getProperty(), prop.getValue()));
        }

        return prop.getValue();
    }

    /**
     * Get the String value of a given property.
     *
     * @param prop
     *            Property to check the String value of.
     * @return String value of the property.
     */
    public static String getString(DEV_PROP_STR prop) {
        // Same caching as getInt. A null result is still marked as set, so the property is not
        // queried again.
        if (!prop.isSet()) {
            prop.setValue(SystemSetting.getString(prop.getProperty(), prop.getValue()));
        }

        return prop.getValue();
    }
}
