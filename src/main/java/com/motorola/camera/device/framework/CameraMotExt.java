/*
 * Loads an optional platform camera extension class by reflection and forwards calls to an
 * instance of it built around an android.hardware.Camera. A static block resolves the extension
 * class and its nested callback interface once. Instance fields then look up each forwarded method
 * through MethodWrapper, and the constructor creates the wrapped extension object. Each public
 * operation first checks class-level support and returns quietly when it is absent, then requires
 * the wrapped instance, and finally delegates the call. Environment-detection events reach the app
 * through a dynamic proxy that implements the platform callback interface and hands each event to
 * an app-side EnvDetectCallback.
 */
package com.motorola.camera.device.framework;

import android.hardware.Camera;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import static com.motorola.camera.Util.DEBUG;
import static com.motorola.camera.Util.VERBOSE;

/**
 * This object is the Java proxy for class CameraMotExt on the framework.
 * Note that none of the frameworks APIs should be invoked here. This
 * object is intended to overcome compilation issues for non supported
 * devices.
 */
public class CameraMotExt {
    private static final String TAG = CameraMotExt.class.getSimpleName();

    private static final String CAMERA_MOT_EXT_CLS = "com.motorola.android.camera.CameraMotExt";
    private static final String ENV_DETECT_CALLBACK_CLS= "EnvDetectCallback";

    private static final String SET_ENV_DETECT_CALLBACK_MTD= "setEnvDetectCallback";
    private static final String ENABLE_SHUTTER_SOUND_MTD = "enableShutterSound";

    private static final String START_LONG_SHOT_MTD = "startLongshot";
    private static final String STOP_LONG_SHOT_MTD = "stopLongshot";
    /**
     * Stays null when the extension class cannot be loaded, and MethodWrapper then skips its
     * method lookup and reports itself invalid.
     */
    private static Class CAMERA_MOT_EXT = null;
    /**
     * Remains null if the extension class loads but declares no nested type with the matching
     * simple name.
     */
    private static Class ENV_DETECT_CALLBACK = null;
    /**
     * Set once by the static block, and true whenever the extension class loads, even if the
     * nested callback type was not found.
     */
    private static boolean mIsValid = false;

    static {
        try {
            CAMERA_MOT_EXT = Class.forName(CAMERA_MOT_EXT_CLS);
            Class[] nestedClasses = CAMERA_MOT_EXT.getDeclaredClasses();
            // getDeclaredClasses returns the nested types declared by the extension class itself,
            // and the first simple-name match wins.
            for (Class cls : nestedClasses) {
                if (ENV_DETECT_CALLBACK_CLS.equals(cls.getSimpleName())) {
                    ENV_DETECT_CALLBACK = cls;
                    break;
                }
            }
            Log.w(TAG, "CameraMotExt Supported");
            mIsValid = true;
        } catch(ClassNotFoundException e) {
            Log.w(TAG, "CameraMotExt Not Supported");
            mIsValid = false;
        }
    }

    /**
     * Resolved with the nested callback type as its only parameter type.
     */
    private final MethodWrapper SET_ENV_DETECT_CALLBACK =
            new MethodWrapper(CAMERA_MOT_EXT, SET_ENV_DETECT_CALLBACK_MTD, TAG, ENV_DETECT_CALLBACK);

    private final MethodWrapper ENABLE_SHUTTER_SOUND =
            new MethodWrapper(CAMERA_MOT_EXT, ENABLE_SHUTTER_SOUND_MTD, TAG, int.class);

    private final MethodWrapper START_LONG_SHOT =
            new MethodWrapper(CAMERA_MOT_EXT, START_LONG_SHOT_MTD, TAG);

    private final MethodWrapper STOP_LONG_SHOT =
            new MethodWrapper(CAMERA_MOT_EXT, STOP_LONG_SHOT_MTD, TAG);

    private Object mInstance;

    /**
     * When the class loads but construction fails, mIsValid is still true while mInstance stays
     * null, so later operations throw NullPointerException instead of returning quietly.
     */
    public CameraMotExt(Camera camera) {
        if (CAMERA_MOT_EXT != null) {
            try {
                // Only a constructor taking exactly one Camera is accepted.
                Constructor ctor = CAMERA_MOT_EXT.getDeclaredConstructor(Camera.class);
                mInstance = ctor.newInstance(camera);
            } catch (InstantiationException | IllegalAccessException | NoSuchMethodException
                    | InvocationTargetException e) {
                Log.w(TAG, "Not Supported");
            }
        }
    }

    public static boolean isValid() {
        return mIsValid;
    }

    public interface EnvDetectCallback {
        void onEnvDetectEvent (Integer event, Integer device, Camera camera);
    }

    private class DynamicProxy implements InvocationHandler {
        private EnvDetectCallback mEnvDetectCallback;

        public DynamicProxy(EnvDetectCallback callback) {
            mEnvDetectCallback = callback;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            String mthdName = method.getName();
            if (mthdName.equals("onEnvDetectEvent")) {
                if (VERBOSE) {
                    Log.v(TAG, "Proxy.onEnvDetectEvent callback");
                }
                // The arguments are cast in the order Integer, Integer, Camera to match the
                // app-side callback signature.
                mEnvDetectCallback.onEnvDetectEvent((Integer)args[0], (Integer)args[1], (Camera)args[2]);
            } else {
                if (DEBUG) {
                    Log.d(TAG, "Unrecognized Proxy call: " + method.getName());
                }
            }
            return null;
        }
    }

    /**
     * Invoked this API to indicate who the client wants
     * to receive onEnvDetectEvent() events
     *
     * @param callback receiver
     */
    public void setEnvDetectCallback(EnvDetectCallback callback) {
        // Unsupported devices return before the null checks, so a null callback is rejected only
        // where the extension exists.
        if (!mIsValid) {
            if (DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }
            return;
        }
        if (callback == null) {
            throw new NullPointerException("callback is null");
        }
        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }
        if (ENV_DETECT_CALLBACK == null) {
            Log.w(TAG, "EnvDetectCallback not supported");
            return;
        }
        // The proxy implements the platform's nested callback interface through that interface's
        // own class loader, so the extension method resolved with that type accepts it.
        InvocationHandler handler = new DynamicProxy(callback);
        Object callbackProxy = Proxy.newProxyInstance(
                ENV_DETECT_CALLBACK.getClassLoader(),
                new Class[] { ENV_DETECT_CALLBACK },
                handler);
        SET_ENV_DETECT_CALLBACK.invoke(mInstance, callbackProxy);
    }

    /**
     * Invoke this method to switch shutter sound on/off
     *
     * @param mode ON(1) -> shutter sound is on  /  OFF(0) ->  shutter sound is off
     */
    public void enableShutterSound(int mode){
        if (!mIsValid) {
            if (DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }
            return;
        }
        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }
        // mode is boxed to an Integer here and unboxed again by reflection to match the int
        // parameter the wrapper was resolved with.
        ENABLE_SHUTTER_SOUND.invoke(mInstance, mode);
    }

    /**
     * Invoke this method to Start Long Shot Photography.
     */
    public void startLongShot() {
        if (!mIsValid) {
            if (DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }
            return;
        }
        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }
        // MethodWrapper catches failures from the platform call and only logs them, so the caller
        // gets no signal when the long shot did not start.
        START_LONG_SHOT.invoke(mInstance);
    }

    /**
     * Call this function to stop Long Shot Photography.
     */
    public void stopLongShot() {
        if (!mIsValid) {
            if (DEBUG) {
                Log.d(TAG, "CameraMotExt not supported");
            }
            return;
        }
        if (mInstance == null) {
            throw new NullPointerException("mInstance hasn't been initialized");
        }
        STOP_LONG_SHOT.invoke(mInstance);
    }
}
