/*
 * Calls the nav-bar background color methods of android.app.StatusBarManager through reflection,
 * so the code runs on builds where that class or those methods do not exist. The constructor looks
 * up the class and both methods once and records which lookups succeeded. The two public methods
 * return quietly when a lookup failed or the "statusbar" system service is null, and they ignore
 * access or invocation failures, so a call may have no effect.
 */
package com.motorola.camera;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class StatusBarManager {
    private static final String TAG = StatusBarManager.class.getSimpleName();

    private static final String STATUS_BAR_MANAGER_CLS = "android.app.StatusBarManager";
    private static final String SET_NAV_BAR_BACKGROUND_COLOR_MTD = "setNavBarBackgroundColor";
    private static final String RESET_NAV_BAR_BACKGROUND_COLOR_MTD = "resetNavBarBackgroundColor";

    private static final String STATUS_BAR_SERVICE = "statusbar";

    /**
     * mIsValid starts false and is set true only after a successful lookup. The public methods
     * check it before touching mClass or mMethod.
     */
    private class ClassWrapper {
        Class mClass;
        boolean mIsValid;

        public ClassWrapper() {}
    }

    private class MethodWrapper {
        Method mMethod;
        boolean mIsValid;

        public MethodWrapper() {}
    }

    private ClassWrapper  mStatusBarManagerCls;
    private MethodWrapper mSetNavBarBackgroundColorMtd;
    private MethodWrapper mResetNavBarBackgroundColor;

    public StatusBarManager() {
        mStatusBarManagerCls          = new ClassWrapper();
        mSetNavBarBackgroundColorMtd  = new MethodWrapper();
        mResetNavBarBackgroundColor   = new MethodWrapper();

        try {
            mStatusBarManagerCls.mClass = Class.forName(STATUS_BAR_MANAGER_CLS) ;
            mStatusBarManagerCls.mIsValid = true;
        } catch (ClassNotFoundException e) {
            if (Util.DEBUG) {
                Log.d(TAG, STATUS_BAR_MANAGER_CLS + " not supported");
            }
            return;
        }

        try {
            // getDeclaredMethod matches only a method declared on this class itself that takes
            // exactly one int parameter, not an inherited one.
            mSetNavBarBackgroundColorMtd.mMethod = mStatusBarManagerCls.mClass.
                getDeclaredMethod(SET_NAV_BAR_BACKGROUND_COLOR_MTD, int.class);
            mSetNavBarBackgroundColorMtd.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG, SET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
            }
        }

        try {
            mResetNavBarBackgroundColor.mMethod = mStatusBarManagerCls.mClass.
                getDeclaredMethod(RESET_NAV_BAR_BACKGROUND_COLOR_MTD);
            mResetNavBarBackgroundColor.mIsValid = true;
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) {
                Log.d(TAG, RESET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
            }
        }
    }

    public void setNavBarBackgroundColor(Context context, int color) {
        if (!mStatusBarManagerCls.mIsValid || !mSetNavBarBackgroundColorMtd.mIsValid) {
            if (Util.DEBUG) {
                Log.d(TAG, SET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
            }
            return;
        }

        // The system service object is used as the receiver of the reflected call.
        Object obj = context.getSystemService(STATUS_BAR_SERVICE);

        if (obj == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "No STATUS_BAR_SERVICE");
            }
            return;
        }

        try {
            // The int is boxed for invoke. Exceptions are ignored, so a failure leaves the color
            // unchanged without any sign.
            mSetNavBarBackgroundColorMtd.mMethod.invoke(obj, color);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return;
    }

    public void resetNavBarBackgroundColor(Context context) {
        if (!mStatusBarManagerCls.mIsValid || !mResetNavBarBackgroundColor.mIsValid) {
            if (Util.DEBUG) {
                Log.d(TAG, RESET_NAV_BAR_BACKGROUND_COLOR_MTD + " not supported");
            }
            return;
        }

        Object obj = context.getSystemService(STATUS_BAR_SERVICE);

        if (obj == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "No STATUS_BAR_SERVICE");
            }
            return;
        }

        try {
            // The no-argument reset method is invoked on the same service object.
            mResetNavBarBackgroundColor.mMethod.invoke(obj);
        } catch (IllegalAccessException e) {
        } catch (InvocationTargetException e) {
        }

        return;
    }
}
