/*
 * Turns camera state, rotation and capture-queue events into start and stop requests for
 * background scanning, and delivers detector results to a single UI callback. Leaving a
 * preview-start state builds the detector set, entering IDLE starts scanning and leaving IDLE
 * stops it. A non-empty capture queue defers a start until the Notifier reports zero. The work
 * itself is posted to ScanningHandlerThread, and results come back through objecteDetected, which
 * re-posts them to the main looper so handleTidbit runs there. mHasDetectors, set by initialize,
 * gates what enableScanning and onRotationChanged forward to the scanning thread.
 */
package com.motorola.camera.detector;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.OrientationEvent;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AlwaysAwareSetting;
import com.motorola.camera.settings.AlwaysAwareSupported;
import com.motorola.camera.settings.AppSettings;

import java.lang.ref.WeakReference;

public class ScanningEngine implements CameraStateListener, OrientationEvent.OnRotationChangeListener,
        Notifier.Listener {
    private static final String TAG = ScanningEngine.class.getSimpleName();

    public static final boolean DEBUG = false;

    /**
     * All three callbacks default to no-ops, so a subclass overrides only the events it needs.
     */
    public static abstract class DetectorCallback {
        public void onNewTidbit(Tidbit result) {}
        public void onUpdatedTidbit(Tidbit result) {}
        public void onObjectDetected() {}
    }

    /**
     * Snapshot of preview geometry and orientation handed to the scanning thread with each start.
     * mSize, mBpp and mFormat are fixed at construction, while the scanning thread later updates
     * mDeviceOrientation and mFocusLockTime in place.
     */
    public static class FrameInfo {
        public final PreviewSize mSize;
        public final int mBpp;
        public final int mFormat;
        public boolean mFrontFacingCamera;
        public long mFocusLockTime;
        public int mSensorOrientation;
        public int mDeviceOrientation;

        public FrameInfo() {
            // Placeholder value: a default PreviewSize from the null branch below, with every
            // other value zero or false.
            this(null, 0, 0, false, 0, 0, 0);
        }

        public FrameInfo(PreviewSize size, int format, int bpp, boolean frontFacingCamera,
                         long focusTime, int sensorOrientation, int orientation) {
            // A null size is replaced by a default PreviewSize, so mSize is not null after this
            // constructor and later reads of width and height do not throw.
            mSize = (size == null) ? new PreviewSize() : size;
            mFormat = format;
            mBpp = bpp;
            mFocusLockTime = focusTime;
            mFrontFacingCamera = frontFacingCamera;
            mSensorOrientation = sensorOrientation;
            mDeviceOrientation = orientation;
        }

        public FrameInfo(FrameInfo info) { // copy constructor
            // Builds a new PreviewSize rather than sharing info.mSize, so the copy's size is
            // independent of the source.
            mSize = new PreviewSize(info.mSize.width, info.mSize.height);
            mBpp = info.mBpp;
            mFormat = info.mFormat;
            mFocusLockTime = info.mFocusLockTime;
            mFrontFacingCamera = info.mFrontFacingCamera;
            mSensorOrientation = info.mSensorOrientation;
            mDeviceOrientation = info.mDeviceOrientation;
        }
    }

    private static final int HANDLE_TIDBIT = 1;

    /**
     * Held weakly so the engine does not keep a registered callback alive; once it is collected,
     * handleTidbit drops results. It starts as an empty reference, so get() returns null rather
     * than mCallback itself being null.
     */
    private WeakReference<DetectorCallback> mCallback;
    /**
     * Created lazily by the synchronized getInstance.
     */
    private static ScanningEngine sInstance;

    /**
     * Set when a start was requested while captures were queued; onUpdate performs that start once
     * the queue count falls to zero.
     */
    private boolean mWaitingForCaptureQueue;
    private boolean mHasDetectors;
    /**
     * Latest capture-queue count from the Notifier, reset to 0 on INIT_END, ERROR and CLOSE.
     */
    private int mCaptureQueue;
    /**
     * Key of the last delivered tidbit, reset to -1 on each scanning start so the next result is
     * reported as new.
     */
    private int mLastQr;
    /**
     * Last device orientation from onRotationChanged, copied into each new FrameInfo.
     */
    private int mOrientation;

    /**
     * Bound to the main looper so handleTidbit, and so the DetectorCallback, run on the UI thread
     * whatever thread posted the result.
     */
    private Handler mUiHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
            case HANDLE_TIDBIT:
                handleTidbit((Tidbit) msg.obj);
                break;

            default:
                break;
            }
            return true;
        }

    });


    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static ScanningEngine getInstance() {
        if (sInstance == null) {
            sInstance = new ScanningEngine();
        }
        return sInstance;
    }

    private ScanningEngine() {
        mCallback = new WeakReference<DetectorCallback>(null);
    }

    /**
     * Does nothing until initialize has found at least one detector. With scan true and captures
     * pending, only the waiting flag is set and the start happens later from onUpdate. Otherwise
     * scanning starts only if the always-aware setting is non-zero, the feature is not limited and
     * the app is in photo mode; if any of these fails, or scan is false, a stop is posted instead.
     */
    public void enableScanning(boolean scan) {
        if(mHasDetectors) {
            if(scan && (mCaptureQueue != 0)) {
                mWaitingForCaptureQueue = true;
            } else {
                // Either way the flag ends false here, since both an immediate start and a stop
                // end any deferred start.
                if((scan && mWaitingForCaptureQueue) || !scan) {
                    mWaitingForCaptureQueue = false;
                }

            AppSettings settings = CameraApp.getInstance().getSettings();
            boolean threadEnabled = settings.getAlwaysAwareSetting().getValue().intValue() != 0;
            threadEnabled &= !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.ALWAYS_AWARE);
            threadEnabled &= CameraApp.getInstance().getSettings().getModeSetting().isPhotoMode();

            int facing = settings.getCameraFacingSetting().getValue();
            boolean frontFacingCamera = facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            Camera.CameraInfo info = CameraApp.getInstance().getCameraInfo(facing);
            int sensorOrientation = SetDisplayOrientationCallable.getDisplayOrientation(info);

            if (scan && threadEnabled) {
                mLastQr = -1;
                int format = settings.getPreviewFormatSetting().getValue();
                int bpp = ImageFormat.getBitsPerPixel(format);
                // The focus-lock time starts at now on the uptime clock; the scanning thread
                // restamps it whenever the lens stops moving.
                ScanningEngine.FrameInfo frameInfo = new ScanningEngine.FrameInfo(settings.getPreviewSizeSetting().getValue(), format,
                    bpp, frontFacingCamera, SystemClock.uptimeMillis(), sensorOrientation, mOrientation);
                ScanningHandlerThread.enableScanning(true, frameInfo);
            } else {
                ScanningHandlerThread.enableScanning(false, null);
            }
            }
        }
    }

    public void addCallback(DetectorCallback callback) {
        mCallback = new WeakReference<ScanningEngine.DetectorCallback>(callback);
    }

    public void removeCallback(DetectorCallback callback) {
        mCallback = new WeakReference<ScanningEngine.DetectorCallback>(null);
    }

    /**
     * A result whose key differs from the previous one goes to onNewTidbit and becomes mLastQr; a
     * repeat goes to onUpdatedTidbit. For keys 5, 5, 7 after a start the calls are new, updated,
     * new. A null result, or no live callback, is dropped without changing mLastQr.
     */
    public void handleTidbit(Tidbit result) {
        if(result != null  && mCallback.get() != null) {
            if (mLastQr != result.getKey()) {
                mLastQr = result.getKey();
                mCallback.get().onNewTidbit(result);
            } else {
                mCallback.get().onUpdatedTidbit(result);
            }
        }
    }

    /**
     * Callable from any thread; the tidbit is posted to the main-looper handler instead of being
     * delivered directly.
     */
    static void objecteDetected(Tidbit result) {
        getInstance().mUiHandler.sendMessage(getInstance().mUiHandler.obtainMessage(HANDLE_TIDBIT, result));
    }

    /**
     * Builds a bit mask of detectors to run. Bit 1 and bit 2 match the Zxing and Mitavik detectors
     * built in createDetectors. With an empty mask, mHasDetectors is false, which turns
     * enableScanning and onRotationChanged into no-ops.
     */
    private void initialize() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        AlwaysAwareSupported supported = settings.getAlwaysAwareSupported();
        // Unless it equals AUTO_VALUE, the setting value is read as a bit mask of detector types.
        int options = settings.getAlwaysAwareSetting().getValue();
        int selectedDetectors = 0;

        // AUTO_VALUE selects every supported detector
        if(options == AlwaysAwareSetting.AUTO_VALUE) {
            if(supported.isSupported(Detector.TYPE_BARCODE_QR_ZXING)) {
                selectedDetectors |= Detector.TYPE_BARCODE_QR_ZXING;
            }
            if(supported.isSupported(Detector.TYPE_BCR_MITAVIK)) {
                selectedDetectors |= Detector.TYPE_BCR_MITAVIK;
            }
        } else {
            for(int detector : Detector.mDetectorTypeList) {
                // A type is kept only if all of its bits are set in the option value and the
                // device supports it.
                if((options & detector) == detector) {
                    if(supported.isSupported(detector)) {
                        selectedDetectors |= detector;
                    }
                }
            }
        }

        mHasDetectors = selectedDetectors > 0;
        if (mHasDetectors) {
            // Runs asynchronously on the scanning thread; because it is posted before the IDLE
            // start on the same handler queue, it is handled first.
            ScanningHandlerThread.initialize(selectedDetectors);
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Entering INIT_END starts listening for capture-queue counts; entering IDLE requests a
        // start; ERROR and CLOSE tear down the detectors and stop listening. The count is zeroed
        // at both ends so a stale value cannot defer the next start.
        switch(state) {
            case INIT_END:
                mCaptureQueue = 0;
                Notifier.getInstance().addListener(Notifier.TYPE.CAPTURE_QUEUE, this);
                break;
            case IDLE:
                enableScanning(true);
                break;
            case ERROR:
            case CLOSE:
                ScanningHandlerThread.cleanup();
                Notifier.getInstance().removeListener(Notifier.TYPE.CAPTURE_QUEUE, this);
                mCaptureQueue = 0;
                break;
			default:
			        break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        // Leaving either preview-start state rebuilds the detectors for the current settings and
        // camera, leaving DEBUG_UI tears them down before rebuilding, and leaving IDLE stops
        // scanning.
        switch(state) {
            case INIT_START_PREVIEW:
            case SWITCH_START_PREVIEW:
                initialize();
                break;
            case DEBUG_UI:
                ScanningHandlerThread.cleanup();
                initialize();
                break;
            case IDLE:
                enableScanning(false);
                break;
			default:
					break;
        }
    }

    @Override
    public void onRotationChanged(int orientation, int displayRotation) {
        // Stored even with no detectors, so a later start picks it up; a running scan receives it
        // through the scanning thread.
        mOrientation = orientation;
        if(mHasDetectors) {
            ScanningHandlerThread.onRotationChanged(mOrientation);
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object bundle) {
        if(Notifier.TYPE.CAPTURE_QUEUE == type) {
            // The CAPTURE_QUEUE bundle must be an Integer, otherwise this cast throws
            // ClassCastException.
            mCaptureQueue = (Integer)bundle;
            // Only a drain to zero while a start is deferred triggers scanning; other counts just
            // update mCaptureQueue.
            if(mWaitingForCaptureQueue && (mCaptureQueue == 0)) {
                enableScanning(true);
            }
        }
    }

}
