package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.TouchToFocusSetting;

/**
 * Starts face detection or disables it, depending on whether the mEnable
 * variable is true; will dispatch the FACE_DETECT_COMPLETE event to the FSM and
 * will store the detection result in the fsm data via setFaceData
 */
public class FaceDetectionOnEntry extends CameraStateOnEntryCallback
        implements CameraListener {

    private static final String TAG = FaceDetectionOnEntry.class.getSimpleName();
    protected final BaseActions mBaseActions;
    protected final boolean mEnable;
    private boolean mDetectionOn;
    /**
     * Stores every face result as it arrives, so the FSM data always holds the latest detection.
     */
    FacesDetectedListener mFaceDetectListener = new FacesDetectedListener() {

        @Override
        public void onEventCallback(int whatHappened, FacesDetectedListener.FaceData faceData) {
            if (Util.VERBOSE) {
                Log.v(TAG, "Number of faces detected: " + faceData.mFaces.length);
            }
            mCameraFSM.getFsmData().setFaceData(faceData);
        }
    };

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param enable indicates if face detection should be enabled/disabled
     * @param actions camera state implementation
     */
    public FaceDetectionOnEntry(final CameraFSM cameraFSM, final States state,
            final boolean enable, final BaseActions actions) {
        this(cameraFSM, state, enable, actions, true);
    }

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param enable indicates if face detection should be enabled/disabled
     * @param actions camera state implementation
     * @param notifyOnEntry passed on to the base on-entry callback
     */
    public FaceDetectionOnEntry(final CameraFSM cameraFSM, final States state,
            final boolean enable, final BaseActions actions, boolean notifyOnEntry) {
        super(cameraFSM, state, notifyOnEntry);

        mBaseActions = actions;
        mEnable = enable;
    }

    @Override
    public void performAction() {
        super.performAction();

        // Face detection is only enabled if the caller asks for it and isFaceDetectAllowed agrees.
        // Otherwise the call below turns it off.
        boolean enableFaceDetection = mEnable && isFaceDetectAllowed();
        mDetectionOn = enableFaceDetection;
        if (Util.DEBUG) {
            Log.d(TAG, (enableFaceDetection ? "enable" : "disable") + " face detect");
        }
        // When the device reports no face detection, the camera is not called, the stored face
        // data is left alone, and completion is reported at once.
        if (CameraApp.getInstance().getSettings().getMaxFaceDetectionSetting().getValue() > 0) {
            CameraService.faceDetection(enableFaceDetection, mFaceDetectListener, this);
        } else {
            if (Util.DEBUG) {
                Log.d(TAG, "Face detection not supported");
            }
            sendFaceDetectComplete();
        }
    }

    @Override
    public void onComplete(final Void nothing) {
        // After face detection is turned off, stale face data is cleared so later states don't act
        // on old faces.
        if (!mDetectionOn) {
            mCameraFSM.getFsmData().setFaceData(null);
        }
        sendFaceDetectComplete();
    }

    @Override
    public void onError(final Exception e) {
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    /**
     * Subclasses override this to chain another step in place of the FSM event.
     */
    protected void sendFaceDetectComplete() {
    	mBaseActions.sendMessage(IState.EVENTS.FACE_DETECT_COMPLETE);
    }

    private boolean isFaceDetectAllowed() {
        AppSettings settings = CameraApp.getInstance().getSettings();

        TouchToFocusSetting tapToFocus = settings.getTouchToFocusSetting();
        MeteringAreasSetting tapArea = settings.getMeteringAreasSetting();
        // A tap area counts only while touch-to-focus is on and a touch rect exists. A user-chosen
        // area then takes priority over faces.
        boolean isTapAreaSet = tapToFocus.getValue() && (tapArea.getTouchRect() != null);

        boolean isPanorama = settings.getModeSetting().isPanoramaMode();

        boolean hasCaf = settings.getFocusModeSetting().getSupportedValues()
                .contains("continuous-picture");

        int maxMeteringAreas = tapArea.getMaxMeteringAreas();
        boolean hasMetering = maxMeteringAreas > 0;

        boolean justShoot = "on".equals(settings.getVisionFwSetting().getValue());
        boolean isLimited = FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.FACE_DETECTION);
        boolean setting = "on".equals(settings.getFaceDetectSetting().getValue());

        // All of these are required: the face-detect setting is on, the feature is not limited, no
        // tap area is set, and the mode is not panorama. At least one of these must also hold:
        // continuous-picture focus, metering areas, or the vision setting being "on".
        return setting && !isLimited && !isTapAreaSet && !isPanorama
                && (hasCaf || hasMetering || justShoot);
    }
}
