package com.motorola.camera.fsm;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.TouchBorder;
import com.motorola.camera.analytics.UserExitAppEvent;
import com.motorola.camera.device.listeners.FacesDetectedListener;

import java.util.EnumMap;
import java.util.EnumSet;

public enum States implements IState {

    ;

    EnumMap<EVENTS, States> mTransitionMap = new EnumMap<EVENTS, States>(EVENTS.class);

    /**
     * Enum constants are single instances, so this data is shared by every CameraFSM that uses the
     * state.
     */
    private Object mData;
    public void setStateData(Object data) {
        mData = data;
    }

    public Object getStateData() {
        return mData;
    }

    static {
        // Runs once after every constant exists, so a transition table may name any state.
        for (States state : EnumSet.allOf(States.class)) state.loadTransitions();
    }

    private static boolean handleTransition(CameraFSM fsm, States state, EVENTS event, Object data) {
        States destState = state.mTransitionMap.get(event);
        if (destState != null) {
            fsm.transition(destState);
            return true;
        } else {
            return handleDefault(fsm, event, data);
        }
    }

    /**
     * Returns true when the event is consumed; false lets the caller keep processing it.
     */
    private static boolean handleDefault(CameraFSM fsm, EVENTS event, Object data) {
        boolean stopProcessing = true;
        switch (event) {
            case CLOSE_APP:
                fsm.transition(CLOSE);
                break;
            case BACK_KEY:
                // The existing bundle is reused so other keys survive; only EXITTYP is
                // overwritten.
                Bundle closeData = (Bundle) CLOSE.getStateData();
                if (closeData == null) {
                    closeData = new Bundle();
                }
                closeData.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.BACK.toString());
                CLOSE.setStateData(closeData);
                // BACK_KEY only records the exit type and does not consume the event.
                stopProcessing = false;
                break;
            case FOLIO_CLOSED:
                // The exit type is stored on CLOSE's data after moving to EXIT, ready for a later
                // CLOSE.
                fsm.transition(EXIT);
                closeData = (Bundle) CLOSE.getStateData();
                if (closeData == null) {
                    closeData = new Bundle();
                }
                closeData.putString("EXITTYP", UserExitAppEvent.APP_EXIT_TYPE.FOLIO.toString());
                CLOSE.setStateData(closeData);
                break;
            case ERROR:
                // A repeated ERROR while already in ERROR neither re-enters nor replaces the
                // stored error.
                if (fsm.getCurrentState() != ERROR) {
                    fsm.getFsmData().mLastError = data;
                    fsm.transition(ERROR);
                }
                break;
            default:
                stopProcessing = false;
        }
        return stopProcessing;
    }

    public static void addDefaultTransitionPaths(CameraFSM fsm, States at) {
        // CLOSE gets no default paths, RESET reaches only EXIT, and no state gets a default path
        // to itself.
        if (at != CLOSE && at != RESET) {
            fsm.addTransitions(at, CLOSE);
        }
        if (at != CLOSE && at != EXIT) {
            fsm.addTransitions(at, EXIT);
        }
        if (at != CLOSE && at != RESET && at != ERROR) {
            fsm.addTransitions(at, ERROR);
        }
    }

    @Override
    public boolean handleEvent(CameraFSM fsm, EVENTS event, Object data) {
        // The state's own handler runs first; only if it returns false is the table, then the
        // default handling, tried.
        return doHandleEvent(fsm, event, data) || handleTransition(fsm, this, event, data);
    }

    @Override
    public void loadTransitions() {
    }

    @Override
    public void loadTransitionPaths(CameraFSM fsm) {
    }

    @Override
    public Class requiredActions() {
        return null;
    }

    public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
        return false;
    }

    private static boolean tapAllowed(PointF point) {
        return point != null && TouchBorder.isTouchAllowed(point.x, point.y);
    }

    /**
     * The point must be non-null; coordinates are truncated to int, and with useRoi the tap must
     * also fall outside the keep-out rect.
     */
    private static boolean isTapInPreview(PointF point, boolean useRoi)
    {
        CameraApp cam = CameraApp.getInstance();
        if (useRoi) {
            Rect touchBounds = cam.getTouchKeepOut();
            return cam.getPreviewRect().contains((int)point.x, (int)point.y) &&
                    touchBounds.contains((int)point.x, (int)point.y) == false;
        }
        return cam.getPreviewRect().contains((int)point.x, (int)point.y);
    }

    private static boolean isTapAnyWhere() {
        return CameraApp.getInstance()
                .getSettings()
                .getCaptureActionSetting()
                .isTapAnywhere();
    }

    private static boolean isPanorama() {
        return CameraApp.getInstance()
                .getSettings()
                .getModeSetting()
                .isPanoramaMode();
    }

    private static boolean isProMode() {
        return CameraApp.getInstance()
                .getSettings()
                .getModeSetting()
                .isProMode();
    }

    private static boolean isPhotoMode() {
        return CameraApp.getInstance()
                .getSettings()
                .getModeSetting()
                .isPhotoMode();
    }


    private static boolean isRoiAllowed(CameraFSM fsm)
    {
        FacesDetectedListener.FaceData faceData = fsm.getFsmData().getFaceData();
        boolean faceDetect = false;
        if (faceData != null && faceData.mFaces != null && faceData.mFaces.length > 0) {
            faceDetect = true;
        }
        String value = CameraApp.getInstance().getSettings().getFaceBeautySetting().getValue();

        // ROI is allowed when no face is detected, or when face beauty is neither "on" nor "auto".
        return !faceDetect ||
                (!"on".equals(value) &&
                        !"auto".equals(value));
    }


}
