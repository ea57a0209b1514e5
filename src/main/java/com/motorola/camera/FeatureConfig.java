/*
 * Reads feature values from the application's config preferences through CameraApp. There are two
 * layers. The int-id overloads turn a string resource into the key name, and for boolean and
 * String they can also read the default from a resource. Each then delegates to the matching
 * String-key overload, which does the one store read and a debug log. The contains overloads
 * report whether a key is present at all. This lets callers tell a stored value apart from a
 * fallback default.
 */
package com.motorola.camera;

import android.content.res.Resources;
import android.util.Log;

public class FeatureConfig {
    private static final String TAG = FeatureConfig.class.getSimpleName();
    
    // config getters that take resource string ids
    // if the feature string id is not found, it will throw a NotFoundException
    
    public static boolean getBoolean(int featureId, boolean defaultValue) {
        final String feature = CameraApp.getInstance().getResources().getString(featureId);
        return getBoolean(feature, defaultValue);
    }
    
    /**
     * Both the key name and the default come from resources. Resources.getBoolean throws
     * NotFoundException if defaultValueId is not a boolean resource.
     */
    public static boolean getBoolean(int featureId, int defaultValueId) {
        Resources resources = CameraApp.getInstance().getResources();
        final String feature = resources.getString(featureId);
        boolean defaultValue = resources.getBoolean(defaultValueId);
        return getBoolean(feature, defaultValue);
    }
    
    public static String getString(int featureId, String defaultValue) {
        final String feature = CameraApp.getInstance().getResources().getString(featureId);
        return getString(feature, defaultValue);
    }
    
    /**
     * Same as the boolean form: the key and the default string are both resolved from resource ids
     * before the store is read.
     */
    public static String getString(int featureId, int defaultValueId) {
        Resources resources = CameraApp.getInstance().getResources();
        final String feature = resources.getString(featureId);
        String defaultValue = resources.getString(defaultValueId);
        return getString(feature, defaultValue);
    }
    
    /**
     * The int, float and long forms take only a literal default; there is no resource-id default
     * variant.
     */
    public static int getInt(int featureId, int defaultValue) {
        final String feature = CameraApp.getInstance().getResources().getString(featureId);
        return getInt(feature, defaultValue);
    }
    
    public static float getFloat(int featureId, float defaultValue) {
        final String feature = CameraApp.getInstance().getResources().getString(featureId);
        return getFloat(feature, defaultValue);
    }

    public static long getLong(int featureId, long defaultValue) {
        final String feature = CameraApp.getInstance().getResources().getString(featureId);
        return getLong(feature, defaultValue);
    }
    
    // config getters that take string keys directly
    
    public static boolean getBoolean(String feature, boolean defaultValue) {
        // Every boolean read funnels through here. The debug log shows the value actually
        // returned, whether it came from the store or from defaultValue.
        boolean value = CameraApp.getInstance().getConfigPreferences().getBoolean(feature, defaultValue);
        if (Util.DEBUG) Log.d(TAG, "getBoolean feature: " + feature + " : " + value);
        return value;
    }
    
    public static String getString(String feature, String defaultValue) {
        String value = CameraApp.getInstance().getConfigPreferences().getString(feature, defaultValue);
        if (Util.DEBUG) Log.d(TAG, "getString feature: " + feature + " : " + value);
        return value;
    }
    
    public static int getInt(String feature, int defaultValue) {
        int value = CameraApp.getInstance().getConfigPreferences().getInt(feature, defaultValue);
        if (Util.DEBUG) Log.d(TAG, "getInt feature: " + feature + " : " + value);
        return value;
    }
    
    public static float getFloat(String feature, float defaultValue) {
        float value = CameraApp.getInstance().getConfigPreferences().getFloat(feature, defaultValue);
        if (Util.DEBUG) Log.d(TAG, "getFloat feature: " + feature + " : " + value);
        return value;
    }

    public static long getLong(String feature, long defaultValue) {
        long value = CameraApp.getInstance().getConfigPreferences().getLong(feature, defaultValue);
        if (Util.DEBUG) Log.d(TAG, "getLong feature: " + feature + " : " + value);
        return value;
    }

    /**
     * Resolves the key the same way as the getters, so an unknown resource id throws before the
     * store is checked.
     */
    public static boolean contains(int featureId) {
        final String feature = CameraApp.getInstance().getResources().getString(featureId);
        return contains(feature);
    }

    public static boolean contains(String feature) {
        return CameraApp.getInstance().getConfigPreferences().contains(feature);
    }
}
