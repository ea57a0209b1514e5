/*
 * Adds an IBinder extra to an Intent by looking up and invoking Intent's putExtra(String, IBinder)
 * overload reflectively.
 */
package com.motorola.camera.env;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

public class IntentReflection {
    private static final String TAG = "IntentReflection";

    private static final String METHOD_PUT_EXTRA = "putExtra";

    public static void putExtra(Intent i, String name, IBinder b) {
        try {
            Method methodPutExtra = Intent.class.getDeclaredMethod(METHOD_PUT_EXTRA, new Class[] {
                    String.class,
                    IBinder.class
            });
            // Any failure in lookup or invocation is only logged, leaving the intent without the
            // extra.
            methodPutExtra.invoke(i, name, b);
        } catch (Throwable e) {
            Log.w(TAG, "unable to invoke putExtra");
        }
    }
}
