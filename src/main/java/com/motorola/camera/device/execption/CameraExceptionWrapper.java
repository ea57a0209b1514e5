package com.motorola.camera.device.execption;

import android.hardware.Camera;

import com.motorola.camera.fsm.States;

/**
 * This is a wrapper class for all the camera exceptions. It provides basic information about
 * exception in which camera encountered in the underline hardware.
 */
public class CameraExceptionWrapper {
    private String mAppHoldingCameraResource = "NOT_FOUND";
    private Exception mException;
    private int mHalErrorCode = Camera.CAMERA_ERROR_UNKNOWN;
    private States mState;

    /**
     * Every field is overwritten here, so the NOT_FOUND and CAMERA_ERROR_UNKNOWN defaults never
     * survive construction; callers must pass them explicitly when nothing is known.
     */
    public CameraExceptionWrapper(States state, Exception exception, String appHoldingCameraResource, int halErrorCode) {
        mException = exception;
        mState = state;
        mAppHoldingCameraResource = appHoldingCameraResource;
        mHalErrorCode = halErrorCode;
    }

    public Exception getException() {
        return mException;
    }

    public States getState() {
        return mState;
    }

    /**
     * Returns the constructor's appHoldingCameraResource unchanged, null included.
     */
    public String getAppWithCameraLock() {
        return mAppHoldingCameraResource;
    }

    public int getHalErrorCode() {
        return mHalErrorCode;
    }
}
