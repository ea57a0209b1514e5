/*
 * Reports whether device setup has finished, reading the secure setting whose key is taken from
 * Settings.Secure.USER_SETUP_COMPLETE by reflection.
 */
package com.motorola.camera.env;

import android.content.ContentResolver;
import android.provider.Settings;
import android.util.Log;

import com.motorola.camera.Util;

import java.lang.reflect.Field;

public class SettingsSecure {
    private static final String TAG = SettingsSecure.class.getSimpleName();

    private static final String FIELD_SETUP_COMPLETE = "USER_SETUP_COMPLETE";

    /**
     * Caches only a true result; while it is false, every call queries the setting again.
     */
    private static boolean sSetupComplete = false;

    @SuppressWarnings("deprecation")
    public static boolean isSetupComplete(ContentResolver cr) {
        if (!sSetupComplete) {
            try
            {
                Field f = Settings.Secure.class.getDeclaredField(FIELD_SETUP_COMPLETE);
                // A value of 1 means complete; a missing setting defaults to 0, which gives false.
                sSetupComplete = (Settings.Secure.getInt(cr, (String) f.get(null), 0) == 1);

            } catch (IllegalAccessException ile) {
                if (Util.DEBUG) {
                    Log.w(TAG, "illegal access", ile);
                }

            } catch (NoSuchFieldException nsfe) {
                if (Util.DEBUG) {
                    Log.w(TAG, "no such field", nsfe);
                }
            }
        }

        return sSetupComplete;
    }
}
