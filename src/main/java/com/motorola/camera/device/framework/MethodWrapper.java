package com.motorola.camera.device.framework;

import android.support.annotation.NonNull;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import static com.motorola.camera.Util.DEBUG;

/**
 * MethodWrapper is responsible to keep the code clean and
 * simple for invoked reflective API in a safely way
 */
class MethodWrapper {
    protected Method mMethod;
    private final String mTag;
    private final Class mClass;
    private final String mMethodName;
    public boolean mIsValid;


    /**
     * This constructor validates if declaredMethod
     * is valid or not.
     *
     * declaredMethod will be valid if the method is
     * discovered, if not mIsValid is set to false.
     *
     * @param clazz method declared class
     * @param method declared non-null method to check
     * @param tag debugger tag for logger
     * @param parameterTypes parameter types of the method
     */
    MethodWrapper(Class clazz, @NonNull String method, @NonNull String tag,
                  Class<?>... parameterTypes) {
        mClass = clazz;
        mMethodName = method;
        mTag = tag;
        // With a null class, no lookup happens. mIsValid keeps its default false and mMethod stays
        // null.
        if (mClass != null) {
            try {
                // getDeclaredMethod sees only methods declared on clazz itself, not inherited
                // ones. Parameter types must match exactly, so int.class and Integer.class differ.
                mMethod = mClass.getDeclaredMethod(mMethodName, parameterTypes);
                mIsValid = true;
            } catch (NoSuchMethodException e) {
                if (DEBUG) {
                    Log.d(mTag, this + " Not Supported");
                }
                mIsValid = false;
            }
        }
    }

    /**
     * Invoke method @param instance caller
     */
    public void invoke(@NonNull Object instance) {
        // The "Not Supported" warning is logged even without DEBUG. Invocation errors and return
        // values never reach the caller.
        if (!mIsValid) {
            Log.w(mTag, this + " Not Supported");
        } else {
            try {
                mMethod.invoke(instance);
                if (DEBUG) {
                    Log.d(mTag, toString() + " invoked");
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                if (DEBUG) {
                    Log.d(mTag, mMethod.toString() + " failure", e);
                }
            }
        }
    }

    /**
     * Invoke method @param instance caller
     * @param args arguments to pass in the method
     */
    public void invoke(Object instance, Object ... args) {
        // The args are passed through as the argument array. Count and types must fit the
        // looked-up signature.
        if (!mIsValid) {
            Log.w(mTag, this + " Not Supported");
        } else {
            try {
                mMethod.invoke(instance, args);
                if (DEBUG) {
                    Log.d(mTag, toString() + " invoked");
                }
            } catch (IllegalAccessException | InvocationTargetException e) {
                if (DEBUG) {
                    Log.d(mTag, mMethod.toString() + " failure", e);
                }
            }
        }
    }

    /**
     * retrieve the method name
     * @return method name
     */
    public String getMethodName() {
        return mMethodName;
    }

    @Override
    public String toString() {
        // This produces, for example, "CameraMotExt.startLongshot mIsValid:true".
        return (mClass != null ? mClass.getSimpleName() : "null") + "." + mMethodName
                + " mIsValid:" + mIsValid;
    }
}
