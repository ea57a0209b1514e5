package com.motorola.camera.env;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * Vendor additions to android.view.WindowManager, resolved by reflection so the app runs on
 * frameworks without them.
 */
public class WindowManager {
    public static class LayoutParams {
        private static final String TAG = "MD_WindowManager.LP";

        private static final String CLASS_LAYOUT_PARAMS = "android.view.WindowManager$LayoutParams";
        private static final String FIELD_FLAG_WHITELIST_APP = "FLAG_WHITELIST_APP";

        /**
         * Private window flag that puts the app on the vendor whitelist; ORed into
         * LayoutParams.privateFlags. 0 (no flag) where the framework does not define it.
         */
        public static final int FLAG_WHITELIST_APP = getStaticInt(FIELD_FLAG_WHITELIST_APP);

        private static int getStaticInt(String name) {
            try {
                Class<?> layoutParamsClass = Class.forName(CLASS_LAYOUT_PARAMS);
                Field field = layoutParamsClass.getDeclaredField(name);
                field.setAccessible(true);
                return field.getInt(null);
            } catch (Throwable t) {
                Log.w(TAG, "unable to read " + name + ": " + t);
                return 0;
            }
        }
    }
}
