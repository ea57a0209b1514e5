/*
 * Reads and changes the device's zen mode. The static block copies the zen setting key and mode
 * constants from Settings.Global by reflection and records success in zenModeAvailable. Before
 * Android M, setZenMode and getZenMode use the global setting directly. From M on, they call the
 * notification manager's backing service through getAndInvokeNotificationServiceMethod, which
 * returns null on any failure.
 */
package com.motorola.camera.env;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.motorola.camera.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class SettingsGlobal {
    private static final String TAG = SettingsGlobal.class.getSimpleName();

    private static final String CLASS_SETTINGS_GLOBAL = "android.provider.Settings$Global";
    private static final String GET_ZEN_MODE = "getZenMode";
    private static final String SET_ZEN_MODE = "setZenMode";
    private static final String GET_SERVICE = "getService";

    private static final String FIELD_ZEN_MODE_STR = "ZEN_MODE";
    private static final String FIELD_ZEN_MODE_IMPORTANT_INTERRUPTIONS = "ZEN_MODE_IMPORTANT_INTERRUPTIONS";
    private static final String FIELD_ZEN_MODE_NO_INTERRUPTIONS = "ZEN_MODE_NO_INTERRUPTIONS";
    private static final String FIELD_ZEN_MODE_OFF = "ZEN_MODE_OFF";

    /**
     * Filled in this order by the static block; if a lookup throws, that field and the ones after
     * it keep their defaults of null or 0, and zenModeAvailable is false.
     */
    public static String ZEN_MODE;
    public static int ZEN_MODE_OFF;
    public static int ZEN_MODE_IMPORTANT_INTERRUPTIONS;
    public static int ZEN_MODE_NO_INTERRUPTIONS;

    public static boolean zenModeAvailable;

    static {
        try {
            Class<?> settingsGlobalClass = Class.forName(CLASS_SETTINGS_GLOBAL);

            Field zenModeField = settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_STR);
            ZEN_MODE = (String) zenModeField.get(null);

            ZEN_MODE_OFF = settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_OFF).getInt(null);
            ZEN_MODE_IMPORTANT_INTERRUPTIONS = settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_IMPORTANT_INTERRUPTIONS).getInt(null);
            ZEN_MODE_NO_INTERRUPTIONS = settingsGlobalClass.getDeclaredField(FIELD_ZEN_MODE_NO_INTERRUPTIONS).getInt(null);

            zenModeAvailable = true;

        } catch (Throwable t) {
            Log.w(TAG, "unable to initialize class " + t);
            zenModeAvailable = false;
        }
    }

    public static boolean setZenMode(Context context, int mode, String zenModeConfig) {
        boolean result = false;

        // Below API 23 the mode is written as a global setting under ZEN_MODE.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            result = Settings.Global.putInt(context.getContentResolver(), ZEN_MODE, mode);

        } else {
            Class paramTypes[] = new Class[] {int.class, Uri.class, String.class};
            // The Uri argument is passed as null; invoke unboxes the boxed mode to match the int
            // parameter type.
            Object paramValues[] = new Object[] {mode, null, zenModeConfig};

            Object retval = getAndInvokeNotificationServiceMethod(context, SET_ZEN_MODE, paramTypes, paramValues);
            // A failed call returns null, which is reported as false; otherwise the service's
            // Boolean result is unboxed.
            result = (retval == null) ? false : (Boolean) retval;
        }

        return result;
    }

    public static int getZenMode(Context context) {
        int result = -1;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Falls back to ZEN_MODE_OFF when the setting has never been written.
            result = Settings.Global.getInt(context.getContentResolver(), ZEN_MODE, ZEN_MODE_OFF);

        } else {
            Object resultObject = getAndInvokeNotificationServiceMethod(context, GET_ZEN_MODE, null, null);

            // A null result means the reflective call failed and is reported as -1; otherwise the
            // returned Integer is unboxed.
            if (resultObject != null) {
                result = (int) resultObject;

            } else {
                result = -1;
            }
        }

        return result;
    }

    /**
     * Gets the backing service through the manager's getService, then calls methodName on it. Null
     * paramTypes selects a no-argument method and null paramValues a no-argument call. Returns
     * null on any failure.
     */
    private static Object getAndInvokeNotificationServiceMethod(Context context, String methodName,
            Class[] paramTypes, Object[] paramValues) {
        Object retval = null;
        try {
            Object notificationService = context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationService == null) {
                Log.w(TAG, "Notification service object is null");

            } else {
                Class<?> servStubClass = notificationService.getClass();
                // getDeclaredMethod sees only methods declared on the manager's exact runtime
                // class, not inherited ones.
                Method getINotificationServiceMethod = servStubClass.getDeclaredMethod(GET_SERVICE);

                if (Util.DEBUG) {
                    Log.d(TAG, "Notification service invoked");
                }

                Object getINotificationServiceObject = getINotificationServiceMethod.invoke(notificationService);
                // The method is looked up on the returned service object's runtime class, so it
                // must be declared there with exactly paramTypes.
                Class<?> iNotificationServiceClass = getINotificationServiceObject.getClass();

                Method method = null;
                if (paramTypes == null) {
                    method = iNotificationServiceClass.getDeclaredMethod(methodName);
                } else {
                    method = iNotificationServiceClass.getDeclaredMethod(methodName, paramTypes);
                }

                if (Util.DEBUG) {
                    Log.d(TAG, methodName + " method: " + method);
                }

                if (method != null) {
                    if (paramValues == null) {
                        retval = method.invoke(getINotificationServiceObject);
                    } else {
                        retval = method.invoke(getINotificationServiceObject, paramValues);
                    }
                }
            }
        } catch (Throwable th) {
            Log.e(TAG, "could not get notification service.");
            th.printStackTrace();
        }

        return retval;
    }
}
