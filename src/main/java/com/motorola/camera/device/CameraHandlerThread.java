package com.motorola.camera.device;

import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.HandlerThread;

import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.framework.CameraMotExt;

/**
 * The thread on which every camera call runs, in the order queued by CameraService. It is named
 * {@link #TAG}; code that must run on it checks the current thread's name.
 */
public class CameraHandlerThread extends HandlerThread {
    public static final String TAG = CameraHandlerThread.class.getSimpleName();

    /**
     * The one camera state shared by all camera calls and by the callbacks they register, whatever
     * thread those run on.
     */
    private static final CameraData sCameraData = new CameraData();

    public CameraHandlerThread() {
        super(TAG);
    }

    public static CameraData getCameraData() {
        return sCameraData;
    }

    /**
     * The open camera and what belongs to it. Written by the camera calls on the camera thread.
     */
    public static class CameraData {
        /** The open camera, or null when none is open. */
        public Camera mCamera;
        /** Id of the open camera, -1 when none is open. */
        public int mCameraId = -1;
        /** Facing (Camera.CameraInfo.CAMERA_FACING_*) of the open camera. */
        public int mFacing = -1;
        /** Facing of the camera closed last. */
        public int mLastFacing = -1;
        /** The parameters last read from or written to the camera. */
        public Camera.Parameters mParameters;
        public MediaRecorder mRecorder;
        public MediaPlayer mPlayer;
        /** Clockwise rotation in degrees applied to the preview for display. */
        public int mDisplayOrientation;
        public CameraBgProcess mCameraBgProcess;
        /** Camera extension of the open camera. */
        public CameraMotExt mMotCameraExt;
    }
}
