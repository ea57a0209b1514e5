/*
 * Builds a fresh MediaRecorder on the shared camera data, wires it to the open camera and the
 * optional preview surface, copies the CamcorderProfile and extra settings from
 * RecorderCallableData into it, and calls prepare(). Any recorder left from an earlier session is
 * reset first. The setter order follows MediaRecorder's state machine: camera, sources, output
 * format, encoder parameters, output file, then prepare. Each caught failure resets the new
 * recorder through CloseCameraCallable.resetRecorder and returns the exception inside a
 * CallableReturn instead of throwing.
 */
package com.motorola.camera.device.callables;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.execption.DriveStateUnknownException;
import com.motorola.camera.device.listeners.RecorderCallbackListener;

import java.io.IOException;

/**
 * Prepares the recorder to begin capturing and encoding data. Sets up the
 * audio and video sources, encoders, file format and output file, then
 * calls prepare() on the recorder.
 */
public class PrepareRecorderCallable extends CameraCallable<Void> {
    private static final String TAG = PrepareRecorderCallable.class.getSimpleName();
    /**
     * Read-only source of the profile, capture rate, orientation, size limit, location and file
     * name used in call().
     */
    private final RecorderCallableData mData;
    private final SurfaceHolder mSurfaceHolder;
    /**
     * When non-null this descriptor is the output target and the Uri in mData is ignored.
     */
    private final ParcelFileDescriptor mFileDescriptor;

    /**
     * Enables recording
     * @param data configuration for this recording session
     * @param fd file descriptor
     * @param surfaceHolder preview holder
     * @param callbackListener notified after the command completes
     */
    public PrepareRecorderCallable(RecorderCallableData data, ParcelFileDescriptor fd,
                            SurfaceHolder surfaceHolder, RecorderCallbackListener callbackListener) {
        super(callbackListener);
        mData = data;
        mSurfaceHolder = surfaceHolder;
        mFileDescriptor = fd;
    }

    @Override
    public CallableReturn<Void> call() {
        CameraHandlerThread.CameraData cameraData = getCameraData();
        if (Util.DEBUG) {
            Log.d(TAG, "preparing recorder");
            Log.d(TAG, mData.toString());
        }

        // Initiate a new recording
        if (cameraData.mRecorder != null) {
            // A previous recorder is released before the field is overwritten, so the old instance
            // is not simply dropped.
            CloseCameraCallable.resetRecorder(getCameraData(), true);
        }

        // The new recorder is stored in the shared camera data before configuration, so the error
        // paths below can reset it through cameraData.
        cameraData.mRecorder = new MediaRecorder();
        MediaRecorder recorder = cameraData.mRecorder;

        // Step 1: Connect/configure the camera and the recorder
        // disable the shutter sound for recording
        cameraData.mCamera.enableShutterSound(false);
        // The camera must be unlocked before MediaRecorder.setCamera so the recorder process can
        // take control of it.
        cameraData.mCamera.unlock();
        recorder.setCamera(cameraData.mCamera);

        // The preview surface is optional; with a null holder no preview display is handed to the
        // recorder.
        if (mSurfaceHolder != null) {
            recorder.setPreviewDisplay(mSurfaceHolder.getSurface());
        }
        CamcorderProfile profile = mData.getProfile();

        // Step 2: Set sources
        boolean recordSound = profile.audioChannels > 0;
        // Audio is set up only when the profile has at least one channel; for example
        // audioChannels 0 skips both this source and the audio encoder block further down, keeping
        // the two in step.
        if (recordSound) {
            // set sound source for recording
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        // set video source for recording
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set output format
        recorder.setOutputFormat(profile.fileFormat);

        // Step 4: Set other parameters
        recorder.setVideoFrameRate(profile.videoFrameRate);
        recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        recorder.setVideoEncodingBitRate(profile.videoBitRate);
        recorder.setVideoEncoder(profile.videoCodec);

        // Only a positive rate is applied; the data object's default of 0 leaves normal-speed
        // recording, while a value such as 0.5 records one frame every two seconds for time lapse.
        if (mData.getCaptureRate() > 0f) {
            recorder.setCaptureRate(mData.getCaptureRate());
        }
        if (recordSound) {
            recorder.setAudioEncodingBitRate(profile.audioBitRate);
            recorder.setAudioChannels(profile.audioChannels);
            recorder.setAudioSamplingRate(profile.audioSampleRate);
            recorder.setAudioEncoder(profile.audioCodec);
        }

        // Step 5: Set output file
        try {
            // A supplied descriptor wins over the file name; without one the path of the Uri in
            // mData is used.
            if (mFileDescriptor != null) {
                if (Util.VERBOSE) Log.v(TAG, "recorder output file: " + mFileDescriptor);
                recorder.setOutputFile(mFileDescriptor.getFileDescriptor());
            } else {
                if (Util.VERBOSE) Log.v(TAG, "recorder output file: " + mData.getFilename().getPath());
                recorder.setOutputFile(mData.getFilename().getPath());
            }
        }  catch (IllegalStateException e) {
            // IllegalStateException is listed ahead of its superclass RuntimeException; both paths
            // reset the recorder and wrap the cause in DriveStateUnknownException.
            if (Util.DEBUG) Log.d(TAG, "exception while setting outputFile", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(new DriveStateUnknownException(e));
        } catch (RuntimeException e) {
            if (Util.DEBUG) Log.d(TAG, "exception while setting outputFile", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(new DriveStateUnknownException(e));
        }

        // Step 6: Prepare recorder
        try {
            // The orientation hint is left unset when the data asks for a video flip.
            if (!mData.hasVideoFlip()) {
                recorder.setOrientationHint(mData.getOrientation());
            }

            // The profile holds seconds and the recorder wants milliseconds, so 30 becomes 30000;
            // 0 or less sets no limit.
            if (profile.duration > 0) {
                // convert duration from seconds into milliseconds
                recorder.setMaxDuration(profile.duration * 1000);
            }

            // A size limit of 0 or less is not passed on, so no maximum file size is set.
            if (mData.getMaxFileSize() > 0) {
                recorder.setMaxFileSize(mData.getMaxFileSize());
            }

            if (mData.getGpsLocation() != null) {
                // Latitude and longitude are narrowed from double to float because setLocation
                // takes floats.
                recorder.setLocation((float) mData.getGpsLocation().getLatitude(),
                                     (float) mData.getGpsLocation().getLongitude());
            }

            // The KPI window covers only prepare(); if prepare throws, the end mark is never
            // recorded.
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.MR_PREPARE);
            }
            recorder.prepare();
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.MR_PREPARE);
            }
        } catch (IllegalStateException e) {
            if (Util.DEBUG) Log.d(TAG, "IllegalStateException preparing recorder", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            // IllegalStateException, IllegalArgumentException and IOException are returned as they
            // are, while any other RuntimeException is wrapped in DriveStateUnknownException.
            return new CallableReturn<Void>(e);
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) Log.d(TAG, "Illegal argument", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(e);
        } catch (IOException e) {
            if (Util.DEBUG) Log.d(TAG, "IOException preparing MediaRecorder", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(e);
        } catch (RuntimeException e) {
            if (Util.DEBUG) Log.d(TAG, "preparing MediaRecorder exception", e);
            CloseCameraCallable.resetRecorder(cameraData, true);
            return new CallableReturn<Void>(new DriveStateUnknownException(e));
        }

        // Success carries no value; the prepared recorder stays in cameraData.mRecorder for later
        // use.
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
