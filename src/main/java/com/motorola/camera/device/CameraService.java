package com.motorola.camera.device;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.Util;
import com.motorola.camera.device.callables.AddCallbackBufferCallable;
import com.motorola.camera.device.callables.AutoFocusCallable;
import com.motorola.camera.device.callables.BgPrepareSnapshotCallable;
import com.motorola.camera.device.callables.BgProcessConnectCallable;
import com.motorola.camera.device.callables.BgReportTouchEventCallable;
import com.motorola.camera.device.callables.BgSWFlashCallable;
import com.motorola.camera.device.callables.CameraCallable;
import com.motorola.camera.device.callables.CloseCameraCallable;
import com.motorola.camera.device.callables.FaceDetectionCallable;
import com.motorola.camera.device.callables.LongShotCallable;
import com.motorola.camera.device.callables.OpenCameraCallable;
import com.motorola.camera.device.callables.PauseRecorderCallable;
import com.motorola.camera.device.callables.PlayToneCallable;
import com.motorola.camera.device.callables.PrepareRecorderCallable;
import com.motorola.camera.device.callables.ReadParamsCallable;
import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.device.callables.SetAutoFocusMoveCallbackCallable;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.device.callables.SetEnvCallbackCallable;
import com.motorola.camera.device.callables.SetParamsCallable;
import com.motorola.camera.device.callables.SetPreviewCallable;
import com.motorola.camera.device.callables.SetPreviewCallbackCallable;
import com.motorola.camera.device.callables.SmoothZoomCallable;
import com.motorola.camera.device.callables.StartPreviewCallable;
import com.motorola.camera.device.callables.StartRecorderCallable;
import com.motorola.camera.device.callables.StopPreviewCallable;
import com.motorola.camera.device.callables.StopRecorderCallable;
import com.motorola.camera.device.callables.TakePictureCallable;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.EnvCallbackListener;
import com.motorola.camera.device.listeners.ErrorCallbackListener;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.device.listeners.FocusResultListener;
import com.motorola.camera.device.listeners.MediaPlayerStatusListener;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.device.listeners.RecorderCallbackListener;
import com.motorola.camera.device.listeners.RecorderStatusListener;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.device.listeners.StartPreviewListener;
import com.motorola.camera.device.listeners.VoidCallbackListener;

import java.io.FileDescriptor;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * This is the access point into the device layer. It provides a simple interface that allows the
 * caller to perform a variety of operations.
 * <p/>
 * Calls, regardless of thread, are queued into this service and have callback information
 * specified to handle 1.) communicating success 2.) communicating errors 3.) routines that fire on
 * a specific condition (autofocus, preview callback, etc.)
 */
@SuppressWarnings({ "javadoc", "boxing" })
public class CameraService {

    // Tag for debug log lines, which are written only when Util.DEBUG is set.
    private static final String TAG = CameraService.class.getSimpleName();
    // Every queued callable uses this one message type, so clearQueue removes all pending work at
    // once.
    private static final int DEFAULT_MSG_TYPE = 1;

    // Assigned once in the constructor; all callables run in order on the looper behind this
    // handler.
    private volatile Handler mServiceHandler;
    // Weak keys let a listener that is no longer referenced elsewhere drop out without being
    // removed. Because the set is synchronized, iterating it requires holding its lock, as
    // onEventCallback does.
    private final Set<CAFMovementCallbackListener> mCAFMovementListeners = Collections
            .synchronizedSet(Collections
                    .newSetFromMap(new WeakHashMap<CAFMovementCallbackListener, Boolean>()));

    // The only listener handed to the camera. It fans each event out to every registered listener.
    protected CAFMovementCallbackListener mCAFMovementListener =
            new CAFMovementCallbackListener() {

                @Override
                public void onEventCallback(int resultCode, Boolean data) {
                    // The lock is held while the listeners run, so a listener that adds or removes
                    // from another thread blocks until the loop ends.
                    synchronized (mCAFMovementListeners) {
                        for (final CAFMovementCallbackListener listener : mCAFMovementListeners) {
                            listener.onEventCallback(resultCode, data);
                        }
                    }
                }
            };

    // Holder class, so the handler thread is created and started only on the first getInstance
    // call.
    private static final class LazyLoader {
        static final CameraService INSTANCE;

        static {
            final Handler.Callback dispatchCallback = new Handler.Callback() {

                @Override
                public boolean handleMessage(Message message) {

                    // Every message on this handler comes from addCallable, so obj is always a
                    // CameraCallable.
                    final CameraCallable runnable = (CameraCallable) message.obj;
                    runnable.run();
                    // Returning true marks the message handled, so the handler does no further
                    // dispatch.
                    return true;
                }
            };

            final CameraHandlerThread ht = new CameraHandlerThread();
            ht.start();
            final Handler threadHandler = new Handler(ht.getLooper(), dispatchCallback);
            INSTANCE = new CameraService(threadHandler);
        }
    }

    private CameraService(Handler threadHandler) {
        mServiceHandler = threadHandler;
    }

    private static CameraService getInstance() {
        return LazyLoader.INSTANCE;
    }

    /**
     * Closes the camera.
     *
     * @param completeCountDown The CountDownLatch to be decremented to indicate completion or null
     * @param closeCameraListener The normal response CameraListener callback to be executed upon
     *            success or null
     */
    public static void closeCamera(CountDownLatch completeCountDown,
            CameraListener closeCameraListener) {
        // The queue is cleared first so close is not delayed behind stale work. Unregistering the
        // env callback and disconnecting the background process are queued ahead of the close
        // callable, so they run while the camera is still open.
        final CameraService service = CameraService.getInstance();

        // clear the method queue (the camera is closing)
        CameraService.clearQueue();
        // Later autofocus-move events then reach no listener, even if the camera layer still
        // delivers them.
        service.mCAFMovementListeners.clear();

        service.addCallable(new SetEnvCallbackCallable(null, null));
        service.addCallable(new BgProcessConnectCallable(null, false, false, null));
        // add close camera to the queue
        service.addCallable(new CloseCameraCallable(completeCountDown, closeCameraListener));
    }

    /**
     * Opens the camera
     *
     * @param facing The facing of the camera to open, as the camera facing setting holds it
     * @param errorCallbackListener The CameraListener callback to receive errors or null
     * @param openCameraListener The normal response CameraListener callback to be executed upon
     *            success or null
     */
    public static void openCamera(int facing, ErrorCallbackListener errorCallbackListener,
            CameraListener openCameraListener) {
        getInstance().addCallable(new OpenCameraCallable(
                facing, errorCallbackListener, openCameraListener));
    }

    /**
     * Reads the camera's current parameters
     *
     * @param readParametersListener The response ReadParametersListener callback to be executed upon
     *            success or null
     */
    public static void readParameters(ReadParametersListener readParametersListener) {
        // This overload reads without applying settings; see readParametersApplySettings.
        getInstance().addCallable(new ReadParamsCallable(readParametersListener, false, false));
    }

    /**
     * Reads the camera's current parameters
     *
     * @param readParametersListener The response ReadParametersListener callback to be executed upon
     *            success or null
     * @param doConfigure Do configure
     */
    public static void readParametersApplySettings(ReadParametersListener readParametersListener,
            boolean doConfigure) {
        getInstance().addCallable(
                new ReadParamsCallable(readParametersListener, true, doConfigure));
    }

    /**
     * Sets the camera's current parameters
     *
     * @param writeParametersListener The response CameraListener callback to be executed upon
     *            success or null
     */
    public static void writeParameters(CameraListener writeParametersListener) {
        getInstance().addCallable(new SetParamsCallable(writeParametersListener));
    }

    /**
     * Sets the camera's current parameters
     *
     * @param updateParametersListener The response CameraListener callback to be executed upon
     *            success or null
     */
    public static void updateParameters(CameraListener updateParametersListener) {
        updateParameters(updateParametersListener, false);
    }

    /**
     * Sets the camera's current parameters
     *
     * @param updateParametersListener The response CameraListener callback to be executed upon
     *            success or null
     * @param fastSet - Indicates if the parameters should be set with out additional checks
     */
    public static void updateParameters(CameraListener updateParametersListener, boolean fastSet) {
        getInstance().addCallable(new SetParamsCallable(updateParametersListener, fastSet));
    }

    /**
     * Sets the SurfaceTexture to display preview In CameraDevice after opening the hardware
     *
     * @param preview The preview SurfaceTexture
     * @param surfaceTextureListener The normal response CameraListener callback to be executed upon
     *            success or null
     */
    public static void setPreviewTexture(
            SurfaceTexture preview, CameraListener surfaceTextureListener) {
        getInstance().addCallable(new SetPreviewCallable(preview, surfaceTextureListener));
    }

    /**
     * Sets the SurfaceHolder to display preview In CameraDevice after opening the hardware
     *
     * @param preview The preview SurfaceHolder
     * @param setPreviewListener The normal response CameraListener callback to be executed upon
     *            success or null
     */
    public static void setPreviewHolder(
            SurfaceHolder preview, CameraListener setPreviewListener) {
        getInstance().addCallable(new SetPreviewCallable(preview, setPreviewListener));
    }

    /**
     * AutoFocus a specific surface
     *
     * @param clearFocusMarks Indicates if the UI should clear the focus marks after complete
     * @param focusResultListener Receives the result, focused or not, and requests UI draw
     * @param completeListener Normal callback for a successful call that takes no additional action
     */
    public static void autoFocus(boolean clearFocusMarks, FocusResultListener focusResultListener,
            CameraListener completeListener) {
        getInstance().addCallable(new AutoFocusCallable(clearFocusMarks, focusResultListener,
                completeListener));
    }

    /**
     * Start the preview In CameraDevice after opening the hardware, preview will be the cached
     * surface
     *
     * @param drawEffectsCallbackListener Requests that the UI draw potential focus rings or
     *            indicate error
     */
    public static void startPreview(StartPreviewListener drawEffectsCallbackListener) {
        getInstance().addCallable(new StartPreviewCallable(drawEffectsCallbackListener));
    }

    /**
     * Start the preview for the specified SurfaceTexture In CameraDevice after opening the hardware
     *
     * @param preview The preview SurfaceTexture
     * @param drawEffectsCallbackListener Requests that the UI draw potential scene mode effects or
     *            indicate error
     */
    public static void startPreview(SurfaceTexture preview,
            StartPreviewListener drawEffectsCallbackListener) {
        getInstance().addCallable(new StartPreviewCallable(preview, drawEffectsCallbackListener));
    }

    /**
     * Start the preview for the specified SurfaceHolder In CameraDevice after opening the hardware
     *
     * @param preview The preview SurfaceHolder
     * @param drawEffectsCallbackListener Requests that the UI draw potential scene mode effects or
     *            indicate error
     */
    public static void startPreview(SurfaceHolder preview,
            StartPreviewListener drawEffectsCallbackListener) {
        getInstance().addCallable(new StartPreviewCallable(preview, drawEffectsCallbackListener));
    }

    /**
     * Stops the preview In CameraDevice after opening the hardware
     *
     * @param completeListener Normal callback for a successful call that takes no additional action
     */
    public static void stopPreview(CameraListener completeListener) {
        getInstance().addCallable(new StopPreviewCallable(completeListener));
    }

    /**
     * Begins take picture sequence
     *
     * @param setParameters Indicates if camera device should set parameters before taking picture
     * @param shutterCallbackListener Indicates when the shutter triggers
     * @param rawCallbackListener Returns raw picture data
     * @param postViewCallbackListener Returns preview update snapshot data
     * @param jpegCallbackListener Returns jpeg encoded data
     * @param playShutterSound Play shutter sound
     * @param completeListener Provides timing information such as stored items and elapsed time
     */
    public static void takePicture(
            boolean setParameters,
            VoidCallbackListener shutterCallbackListener,
            ByteBufferCallbackListener rawCallbackListener,
            ByteBufferCallbackListener postViewCallbackListener,
            ByteBufferCallbackListener jpegCallbackListener,
            boolean playShutterSound,
            CameraListener completeListener) {
        final CameraService service = CameraService.getInstance();
        // A forced write queued just before the capture, so the parameter change runs before the
        // picture on the same thread.
        if (setParameters) {
            // Immediately force a parameter write
            service.addCallable(new SetParamsCallable(null, true));
        }
        service.addCallable(new TakePictureCallable(shutterCallbackListener,
                rawCallbackListener, postViewCallbackListener, jpegCallbackListener,  playShutterSound,
                completeListener));
    }


    public static void takePicture(
            boolean setParameters,
            VoidCallbackListener shutterCallbackListener,
            ByteBufferCallbackListener rawCallbackListener,
            ByteBufferCallbackListener postViewCallbackListener,
            ByteBufferCallbackListener jpegCallbackListener,
            boolean playShutterSound,
            int seqId,
            boolean isTrackingOn,
            FileDescriptor videoFileFD,
            FileDescriptor metaFileFD,
            CameraListener completeListener) {

        final CameraService service = CameraService.getInstance();

        // The snapshot is prepared before any parameter write and before the capture. Its result
        // is not reported (null listener).
        service.addCallable(new BgPrepareSnapshotCallable(seqId, isTrackingOn, videoFileFD, metaFileFD, null));

        if (setParameters) {
            // Immediately force a parameter write
            service.addCallable(new SetParamsCallable(null, true));
        }
        service.addCallable(new TakePictureCallable(shutterCallbackListener,
                rawCallbackListener, postViewCallbackListener, jpegCallbackListener,  playShutterSound,
                completeListener));
    }

    /**
     * Adds a smooth zoom request
     *
     * @param adjustParams Controls the zoom distance change logic for the event
     * @param zoomInValue The zoom in value
     * @param smoothZoomListener Notifies whether the smooth zoom request was processed successfully
     * @param completeListener Callback used to indicated the operation has been removed from the
     *            queue
     */
    public static void smoothZoom(boolean adjustParams, int zoomInValue,
            SmoothZoomListener smoothZoomListener, CameraListener completeListener) {
        getInstance().addCallable(new SmoothZoomCallable(adjustParams, zoomInValue,
                smoothZoomListener, completeListener));
    }

    /**
     * Registers a callback listener (this allows interaction with the embedded processor)
     *
     * @param envCallbackListener Instance implementing EnvCallbackListener
     * @param completeListener Callback used to indicated the operation has been removed from the
     *            queue
     */
    public static void setEnvCallback(EnvCallbackListener envCallbackListener,
            CameraListener completeListener) {
        getInstance().addCallable(new SetEnvCallbackCallable(envCallbackListener, completeListener));
    }

    /**
     * Adds a callback buffer to use during future preview callback operations
     *
     * @param callbackBuffer Buffer instance to register with camera framework
     * @param completeListener Callback used to indicated the operation has been removed from the
     *            queue
     */
    public static void addCallbackBuffer(byte[] callbackBuffer, CameraListener completeListener) {
        getInstance().addCallable(new AddCallbackBufferCallable(callbackBuffer, completeListener));
    }

    /**
     * Sets a callback for receiving preview data
     *
     * @param previewCallbackListener The listener for preview callback
     * @param singleShot When true, only receives one preview callback
     * @param useCallbackBuffer when true, expects a previously allocated byte[] callback buffer
     * @param completeListener Callback used to indicated the operation has been queued, not the
     *            completion of the preview call
     */
    public static void setPreviewCallback(ByteBufferCallbackListener previewCallbackListener,
            boolean singleShot, boolean useCallbackBuffer, CameraListener completeListener) {
        getInstance().addCallable(
                new SetPreviewCallbackCallable(previewCallbackListener, singleShot,
                        useCallbackBuffer, completeListener));

    }

    /**
     * Sets the display rotation
     *
     * @param completeListener Callback used to indicated the operation has been queued, not the
     *            completion of the preview call
     */
    public static void setDisplayOrientation(CameraListener completeListener) {
        getInstance().addCallable(new SetDisplayOrientationCallable(completeListener));
    }

    /**
     * Registers a callback for receiving face detection
     *
     * @param start Enables (true) or disables (false) face detection
     * @param facesDetectedListener Listener implementation
     * @param completeListener Callback used to indicated the operation has been queued, not the
     *            completion of the preview call
     */
    public static void faceDetection(boolean start, FacesDetectedListener facesDetectedListener,
            CameraListener completeListener) {
        getInstance().addCallable(
                new FaceDetectionCallable(start, facesDetectedListener, completeListener));
    }

    /**
     * Starts recording video to the MediaRecorder using the previously configured local parameters.
     *
     * @param statusListener Receives status updates such as recording progress and autofocus
     *            completion
     * @param recorderCallbackListener Callback when complete or if an error occurs
     */
    public static void startRecording(RecorderStatusListener statusListener,
            RecorderCallbackListener recorderCallbackListener) {
        getInstance().addCallable(
                new StartRecorderCallable(statusListener, recorderCallbackListener));
    }

    /**
     * Completes video recording using MediaRecorder
     *
     * @param recorderCallbackListener Callback when complete or if an error occurs
     */
    public static void stopRecording(RecorderCallbackListener recorderCallbackListener) {
        getInstance().addCallable(new StopRecorderCallable(recorderCallbackListener));
    }

    /**
     * Pauses/Resumes recording video using MediaRecorder.
     *
     * @param pauseResume When true pause recording, when false resume
     * @param recorderCallbackListener Callback when complete or if an error occurs
     */
    public static void pauseRecording(boolean pauseResume, RecorderCallbackListener recorderCallbackListener) {
        getInstance().addCallable(
                new PauseRecorderCallable(pauseResume, recorderCallbackListener));
    }

    /**
     * Play tone using MediaPlayer
     *
     * @param ringtoneUri Uri of the tone to play
     * @param statusListener Listener that indicates media play status
     * @param resultListener Listener that indicates command success
     */
    public static void playTone(Uri ringtoneUri, MediaPlayerStatusListener statusListener,
            CameraListener resultListener) {
        getInstance().addCallable(new PlayToneCallable(ringtoneUri, statusListener, resultListener));
    }

    /**
     * Prepares the MediaRecorder instance with the external resources and parameters
     *
     * @param recorderParameters External parameters
     * @param fileDescriptor FileDescriptor to write output
     * @param surfaceHolder (Optional). When 'null' uses camera handle to configure buffer source
     * @param recorderCallbackListener Callback when complete or if an error occurs
     */
    public static void prepareRecording(
            RecorderCallableData recorderParameters,
            ParcelFileDescriptor fileDescriptor,
            SurfaceHolder surfaceHolder,
            RecorderCallbackListener recorderCallbackListener) {
        getInstance().addCallable(
                new PrepareRecorderCallable(recorderParameters, fileDescriptor, surfaceHolder, recorderCallbackListener));
    }

    /**
     * Adds change listener for camera autofocus state event
     *
     * @param listener CAFMovementCallbackListener listener for autofocus state event
     */
    public static void addAutoFocusMoveListener(final CAFMovementCallbackListener listener) {
        getInstance().addAutoFocusMoveListenerPriv(listener);
    }

    /**
     * Removes change listener for camera autofocus state event
     *
     * @param listener CAFMovementCallbackListener listener for autofocus state event
     */
    public static void removeAutoFocusMoveListener(final CAFMovementCallbackListener listener) {
        getInstance().removeAutoFocusMoveListenerPriv(listener);
    }

    /**
     * Connect the camera device to the embedded processor
     *
     * @param connect When true, connects to the embedded processor
     * @param sendConfig Indicates if the configuration should be sent
     * @param listener Provides connection status contained in a BgProcessCallbackData
     * @param completeListener Callback used to indicated the operation has been queued
     */
    public static void backgroundProcess(boolean connect, boolean sendConfig,
            BgProcessCallbackListener listener, CameraListener completeListener) {
        final CameraService service = CameraService.getInstance();
        service.addCallable(new BgProcessConnectCallable(listener, connect,
                sendConfig, completeListener));
    }

    /**
     * Controls the long shot parameters in the camera framework
     *
     * @param longShot Enable (true) or disable (false) long shot
     */
    public static void longShot(boolean longShot) {
        // Fire and forget; no listener is told of completion.
        getInstance().addCallable(new LongShotCallable(longShot, null));
    }

    /**
     * Issues a touch event report to the embedded processor.
     *
     * @param touchEvent The touch event
     * @param timestamp The timestamp of the event
     */
    public static void reportTouchEvent(int touchEvent, long timestamp) {
        // Fire and forget; no listener is told of completion.
        getInstance().addCallable(new BgReportTouchEventCallable(touchEvent, timestamp, null));
    }

    /**
     * Removes all pending tasks waiting on execution
     */
    public static void clearQueue() {
        // Removes only queued messages. A callable that is already running finishes.
        getInstance().mServiceHandler.removeMessages(DEFAULT_MSG_TYPE);
    }

    /**
     * Adds callable to the camera service queue
     *
     * @param queueItem CameraCallable instance to add to camera service queue
     */
    private void addCallable(CameraCallable queueItem) {
        // Posts to the end of the queue, so callables run one at a time in the order they were
        // added, whatever thread adds them.
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(DEFAULT_MSG_TYPE, queueItem));
    }

    /**
     * Adds change listener for camera autofocus state event
     *
     * @param listener CAFMovementCallbackListener listener for autofocus state event
     */
    private void addAutoFocusMoveListenerPriv(final CAFMovementCallbackListener listener) {
        // Duplicates are ignored, since the backing map holds each listener at most once.
        mCAFMovementListeners.add(listener);

        if (Util.DEBUG) {
            Log.d(TAG, "addAutoFocusMoveListener size:" + mCAFMovementListeners.size());
        }

        // After an add this is always true, so the fan-out listener is re-registered on every add,
        // not only the first.
        if (mCAFMovementListeners.size() > 0) {
            addCallable(new SetAutoFocusMoveCallbackCallable(mCAFMovementListener, null));
        }
    }

    /**
     * Removes change listener for camera autofocus state event
     *
     * @param listener CAFMovementCallbackListener listener for autofocus state event
     */
    private void removeAutoFocusMoveListenerPriv(final CAFMovementCallbackListener listener) {
        mCAFMovementListeners.remove(listener);

        if (Util.DEBUG) {
            Log.d(TAG, "removeAutoFocusMoveListener size:" + mCAFMovementListeners.size());
        }

        // The camera callback is unregistered only when the last listener is gone. Removing a
        // listener that was never added, from an empty set, still queues the unregister.
        if (mCAFMovementListeners.size() == 0) {
            addCallable(new SetAutoFocusMoveCallbackCallable(null, null));
        }
    }

    /**
     * Enable (true) or disable (false) sw flash
     *
     * @param swFlashEnable enable or disable sw flash
     */
    public static void swflashControl(boolean swFlashEnable, CameraListener resultListener) {
        getInstance().addCallable(new BgSWFlashCallable(swFlashEnable, resultListener));
    }

}
