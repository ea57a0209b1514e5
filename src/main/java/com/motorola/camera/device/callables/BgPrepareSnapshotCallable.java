/*
 * Asks the background processing instance stored in the shared camera data to prepare a snapshot
 * for a sequence id, a multishot flag and two file descriptors for video and metadata output.
 * Three checks run in order before the call: an opened camera, a non-null background processing
 * instance, and CameraBgProcess.isValid(). The first check that fails becomes the error of the
 * returned result.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;

import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.FileDescriptor;

    public class BgPrepareSnapshotCallable extends CameraCallable<Void> {
    private static final String TAG = BgPrepareSnapshotCallable.class.getSimpleName();

    private final int mSeqId;
    private final boolean mMultishot;
    /**
     * The descriptors are passed through as given; this class neither opens nor closes them.
     */
    private final FileDescriptor mVideoFile, mMetaFile;

    public BgPrepareSnapshotCallable(int seqId, boolean multishot, FileDescriptor videoFile,
            FileDescriptor metaFile, CameraListener resultListener) {
        super(resultListener);

        mSeqId = seqId;
        mMultishot = multishot;
        mVideoFile = videoFile;
        mMetaFile = metaFile;
    }

    @Override
    public CallableReturn<Void> call() {
        CallableReturn<Void> cr;
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            cr = new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            CameraBgProcess bgProcess = getCameraData().mCameraBgProcess;
            if (bgProcess == null) {
                cr = new CallableReturn<Void>(new NullPointerException(
                        "Background processing instance is null"));
            } else if (!CameraBgProcess.isValid()) {
                cr = new CallableReturn<Void>(
                        new Exception("Background processing isn't supported"));
            } else {
                try {
                    bgProcess.prepareSnapshot(mSeqId, mMultishot, mVideoFile, mMetaFile);
                } catch (RuntimeException e) {
                    return new CallableReturn<Void>(e);
                }

                cr = new CallableReturn<Void>((Void)null);
            }
        }

        return cr;
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
