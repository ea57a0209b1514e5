/*
 * Reads device configuration through reflection: system properties through the
 * android.os.SystemProperties class, and a media size limit through the static getSettingValue
 * method of the messaging provider class. getMethod resolves a public method by class name and
 * parameter types, and logs and returns null when the class or method is missing. Each reader
 * calls getMethod first and keeps a fallback value when it gets null or when the reflective call
 * fails. getInt and getString fall back to the caller's default, and getMaxMMSSize falls back to
 * 0.
 */
package com.motorola.cameralib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SystemSetting {
    private static final String TAG = "SystemSetting";
    /**
     * True on any build whose type is not "user", so the values read are logged only on those
     * builds.
     */
    private static final boolean DEBUG = !"user".equals(Build.TYPE);
    /**
     * Reserved from the maximum message size when no media size setting exists: 10 * 1260 = 12600
     * bytes.
     */
    private static final int MMS_OVERHEAD = 10 * 1260;
    private static final int MMS_MAX_HEADER_SIZE = 7100;
    private static final int MMS_MAX_TEXT_FOR_ALL_SLIDES = 5000;
    private static final int MMS_EXTRA_SPACE_WHILE_RECORDING_MEDIA = 500;
    private static final String systemPropertiesPackage = "android.os.SystemProperties";
    private static final String messagingPackage = "com.motorola.contracts.messaging.Provider";

    /**
     * A missing class or method is logged as SEVERE instead of thrown, and the null result tells
     * callers to use their fallback.
     */
    public static Method getMethod(String packageName, String method, Class[] arglist)
    {
        Method mobject = null;
        try {
            Class temp = Class.forName(packageName);
            mobject = temp.getMethod(method,arglist);
        } catch (ClassNotFoundException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (NoSuchMethodException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        }

        return mobject;
    }

    public static int getInt(String key, int defaultValue) {
        Integer result = defaultValue;
        // The types must match getInt(String, int) exactly, hence the primitive Integer.TYPE
        // rather than Integer.class.
        Class[] arglist = {String.class, Integer.TYPE};
        
        try {
            Method m = getMethod(systemPropertiesPackage,"getInt", arglist);
            // The receiver passed to invoke is null because the target method is static; if the
            // lookup failed, result still holds the caller's default.
            if(m != null)
            {
                //here key and defaultValue will pass by parameter
                result = (Integer)m.invoke(null, key,defaultValue);
                if(SystemSetting.DEBUG) Log.d(TAG,"Key:Value " + key + ":" + result);
            }
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        }

        return result;
    }

    public static String getString(String key, String defaultValue) {
        String result = defaultValue;
        // Selects the two-argument get overload, which takes the fallback string as its second
        // argument.
        Class[] arglist = {String.class, String.class};
        try {
            Method m = getMethod(systemPropertiesPackage,"get", arglist);
            if(m != null)
            {
                 result = (String) m.invoke(null, key,defaultValue);
                if(SystemSetting.DEBUG) Log.d(TAG,"Key:Value " + key + ":" + result);
            }
        } catch (IllegalAccessException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IllegalArgumentException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        } catch (InvocationTargetException ex) {
            Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
        }
        return result;
    }

    /**
     * Get MMS max size
     *
     * @return get max media size in mms
     */
    public static int getMaxMMSSize(Context context) {
        // Only a successful read overwrites this, so 0 comes back when the method lookup or the
        // call fails.
        int maxMMSSize = 0;
        
        Class[] arglist = {String.class,  Context.class};
        Method m = getMethod(messagingPackage,"getSettingValue", arglist);
        if(m != null)
        {
            try {
                // The media size setting is tried first, and the overall message size is read only
                // when this returns null.
                String size = (String) m.invoke (null, "mms_max_media_size",context);
                if (size == null) {
                    // Example: a maximum message size of "300000" gives 300000 - 12600 = 287400.
                    size = (String) m.invoke (null, "mms_maximum_message_size",context);
                    //without a media size setting, subtract the overhead from the maximum message size
                    maxMMSSize = Integer.valueOf(size) - MMS_OVERHEAD;
                } else {
                    // A media size setting is used as it is, with no overhead subtracted.
                    maxMMSSize = Integer.valueOf(size);
                }
            } catch (IllegalAccessException ex) {
                Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
                // Keeps the failure result at 0 for every caught reflective error.
                maxMMSSize = 0;
            } catch (IllegalArgumentException ex) {
                Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
                maxMMSSize = 0;
            } catch (InvocationTargetException ex) {
                Logger.getLogger(SystemSetting.class.getName()).log(Level.SEVERE, null, ex);
                maxMMSSize = 0;
            }
           
        }      
        return maxMMSSize;
    }
}
