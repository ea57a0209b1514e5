/*
 * Defines every state of the camera's finite state machine as one enum constant; each constant is
 * a singleton that the CameraFSM owner drives. When the class loads, a static block has each
 * constant fill its own mTransitionMap of direct event-to-state jumps. Separately,
 * loadTransitionPaths registers with the owner the destinations a state may move to, and
 * requiredActions names the actions class the state needs. The owner calls handleEvent, which
 * tries the constant's doHandleEvent override first; if that returns false, it falls back to the
 * map and then to handleDefault for close, back, folio and error events. States pass arguments by
 * storing an object in the destination constant's mData before calling owner.transition, so that
 * data is global, shared by every caller and kept after the state is left.
 */
package com.motorola.camera.fsm;

import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PermissionsManager;
import com.motorola.camera.TouchBorder;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.UserExitAppEvent;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.fsm.actions.AlwaysAwareActions;
import com.motorola.camera.fsm.actions.BeautyActions;
import com.motorola.camera.fsm.actions.CloseActions;
import com.motorola.camera.fsm.actions.DebugUiActions;
import com.motorola.camera.fsm.actions.DtfeActions;
import com.motorola.camera.fsm.actions.ErrorActions;
import com.motorola.camera.fsm.actions.ExitActions;
import com.motorola.camera.fsm.actions.FirstUseActions;
import com.motorola.camera.fsm.actions.GalleryActions;
import com.motorola.camera.fsm.actions.IdleActions;
import com.motorola.camera.fsm.actions.InactivityTimeoutActions;
import com.motorola.camera.fsm.actions.InitActions;
import com.motorola.camera.fsm.actions.ModeUiActions;
import com.motorola.camera.fsm.actions.MultiShotActions;
import com.motorola.camera.fsm.actions.PanoramaActions;
import com.motorola.camera.fsm.actions.PermissionsActions;
import com.motorola.camera.fsm.actions.SettingsActions;
import com.motorola.camera.fsm.actions.SingleShotActions;
import com.motorola.camera.fsm.actions.SwitchCameraActions;
import com.motorola.camera.fsm.actions.TutorialFeedbackActions;
import com.motorola.camera.fsm.actions.VideoCameraActions;
import com.motorola.camera.fsm.actions.VideoZoomActions;
import com.motorola.camera.fsm.actions.ZoomActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FolioSetting;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.settings.ShutterToneSetting;

import java.util.EnumMap;
import java.util.EnumSet;

/**
 * The states of the camera finite state machine.
 *
 * Each state declares the states it may move to, the events that move it on,
 * and the actions it requires.
 */
public enum States implements IState {

    /**
     * This enum is responsible for setting the FSM to the initial state.
     */
    RESET {
        // Registering INIT_OPEN_CAMERA is enough here because addDefaultTransitionPaths gives
        // RESET only EXIT, never CLOSE or ERROR; the handler below keeps RESET from moving to
        // either of those.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_OPEN_CAMERA);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INIT, INIT_OPEN_CAMERA);
        }

        // CLOSE_APP and ERROR return true before handleDefault can see them, so a machine that is
        // already reset is never pushed into CLOSE or ERROR. Every other event goes through the
        // map, where only INIT leads on, to INIT_OPEN_CAMERA.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            if (EVENTS.CLOSE_APP == event
                    || EVENTS.ERROR == event) {
                return true;
            } else
                return handleTransition(owner, this, event, obj);
        }

        @Override
        public Class requiredActions() {
            // Returning null matches the enum-wide default, so no actions class is tied to the
            // reset state.
            return null;
        }
    },

    /**
     * Entered from IDLE on ALWAYS_AWARE_CONNECT_WIFI, with that event's data stored here first.
     * WIFI_CONNECTING returns the machine to IDLE. There is no doHandleEvent override, so every
     * other event uses the map and then handleDefault.
     */
    ALWAYS_AWARE_CONNECTING_WIFI {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WIFI_CONNECTING, IDLE);
        }

        @Override
        public Class requiredActions() {
            return AlwaysAwareActions.class;
        }
    },
    /**
     * BEAUTY_BAR_DRAG_SET and BEAUTY_BAR_DRAG_IDLE alternate while the beauty bar is dragged: each
     * drag step enters SET, and BEAUTY_BAR_SET_COMPLETE returns to the drag idle.
     * BEAUTY_BAR_DRAG_DONE from either state ends the drag in the main IDLE state.
     */
    BEAUTY_BAR_DRAG_SET {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, BEAUTY_BAR_DRAG_IDLE, IDLE);
        }

        @Override
        public void loadTransitions() {
            // Finishing one applied step parks in the drag idle, so the next BEAUTY_BAR_DRAG can
            // start another step at once.
            mTransitionMap.put(EVENTS.BEAUTY_BAR_SET_COMPLETE, BEAUTY_BAR_DRAG_IDLE);
            mTransitionMap.put(EVENTS.BEAUTY_BAR_DRAG_DONE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return BeautyActions.class;
        }
    },

    /**
     * Reached from IDLE with the drag payload stored here, and from SET after each applied step. A
     * further BEAUTY_BAR_DRAG goes through the map to SET, so a long drag runs IDLE, SET, IDLE,
     * SET and so on until BEAUTY_BAR_DRAG_DONE.
     */
    BEAUTY_BAR_DRAG_IDLE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, BEAUTY_BAR_DRAG_SET, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BEAUTY_BAR_DRAG, BEAUTY_BAR_DRAG_SET);
            mTransitionMap.put(EVENTS.BEAUTY_BAR_DRAG_DONE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return BeautyActions.class;
        }
    },

    /**
     * This enum is responsible for opening the camera.
     */
    INIT_OPEN_CAMERA {
        // CLOSE, which the handler below can also enter, is not listed here;
        // addDefaultTransitionPaths adds CLOSE for every state except CLOSE and RESET.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            //Initialization Actions
            owner.addTransitions(this, INIT_ENABLE_BG_PROC);
            owner.addTransitions(this, PERMISSIONS); // for permission
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        // The device open finishes asynchronously, so a CLOSE_APP that arrives before
        // INIT_OPEN_COMPLETE cannot close at once. It is remembered in the FSM data flag and acted
        // on when the open completes. Example: INIT, SET_SURFACE, CLOSE_APP, INIT_OPEN_COMPLETE
        // leaves the surface null, clears the flag and enters CLOSE instead of
        // INIT_ENABLE_BG_PROC.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SET_SURFACE:
                    // A surface delivered after a close request is ignored, so the surface stays
                    // null as CLOSE_APP left it.
                    if (!owner.getFsmData().isClosedDuringOpening()) {
                        owner.getFsmData().setSurface(obj);
                    }
                    break;
                // Handling CLOSE_APP here keeps it away from handleDefault, which would otherwise
                // move to CLOSE while the open is still in flight.
                case CLOSE_APP:
                    owner.getFsmData().setCloseDuringOpening(true);
                    // Clear the surface.
                    owner.getFsmData().setSurface(null);
                    break;
                // A fresh INIT while the device is still opening cancels an earlier close request,
                // so INIT_OPEN_COMPLETE then continues normal start-up.
                case INIT:
                    // Reset the close-during-opening flag.
                    owner.getFsmData().setCloseDuringOpening(false);
                    break;
                case INIT_OPEN_COMPLETE:
                    // The flag is cleared before entering CLOSE. CLOSE leads to RESET, and the
                    // next INIT returns here, so a stale flag would close the next launch as well.
                    if (owner.getFsmData().isClosedDuringOpening()) {
                        // Reset flag immediately as we are finished with it.
                        owner.getFsmData().setCloseDuringOpening(false);
                        owner.transition(CLOSE);
                    } else {
                        owner.transition(INIT_ENABLE_BG_PROC);
                    }
                    break;
                // PERMISSIONS receives the request data, and its only mapped event,
                // PERMISSION_GRANTED, brings the machine back to this state to retry the open.
                case PERMISSION_REQUIRED:
                    PERMISSIONS.setStateData(obj);
                    owner.transition(PERMISSIONS);
                    break;
                default:
                    // This state's map is empty, so other events reach only handleDefault's back,
                    // folio and error handling.
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum is responsible for enabling non-UI initialization actions to process during
     * the UI initialization animation.
     */
    INIT_ENABLE_BG_PROC {
        // VID_SETUP_START is listed because video mode sets the camera up for video before the
        // first preview; INIT_WAIT_FOR_SURFACE covers a surface that has not arrived yet.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_START_PREVIEW, VID_SETUP_START,
                    INIT_SET_ORIENTATION, INIT_WAIT_FOR_SURFACE);
        }

        @Override
        public void loadTransitions() {
            // A rotation while background work runs goes through INIT_SET_ORIENTATION, which
            // returns here on SET_ORIENTATION_COMPLETE, so the surface and completion checks
            // repeat after every rotation.
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_SET_ORIENTATION);
        }

        // Background processing and the surface arrive independently, and BG_PROC_COMPLETE decides
        // based on which has come. With a surface, video mode detours through VID_SETUP_START and
        // photo goes straight to INIT_START_PREVIEW. Without one, INIT_WAIT_FOR_SURFACE holds
        // until SET_SURFACE delivers it.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SET_SURFACE:
                    // A surface that arrives before BG_PROC_COMPLETE is stored and picked up by
                    // the hasSurface check below.
                    owner.getFsmData().setSurface(obj);
                    break;
                case BG_PROC_COMPLETE:
                    if (owner.getFsmData().hasSurface()) {
                        AppSettings settings = CameraApp.getInstance().getSettings();
                        if (settings.getModeSetting().isVideoMode()) {
                            // The video setup chain ends in VID_PRECAPTURE_SETUP, which jumps to a
                            // stored next_state when one is present. Putting INIT_START_PREVIEW
                            // there makes the chain rejoin start-up instead of going to
                            // VID_PRE_START_PREVIEW. Any existing bundle is reused, so its other
                            // keys survive.
                            Bundle args = (Bundle) VID_PRECAPTURE_SETUP.getStateData();
                            if (null == args) {
                                args = new Bundle();
                            }
                            args.putSerializable("next_state", INIT_START_PREVIEW);
                            VID_PRECAPTURE_SETUP.setStateData(args);
                            owner.transition(VID_SETUP_START);
                        } else {
                            owner.transition(INIT_START_PREVIEW);
                        }
                    } else {
                        owner.transition(INIT_WAIT_FOR_SURFACE);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum is responsible for waiting for the surface to be passed in.
     */
    INIT_WAIT_FOR_SURFACE {
        // Both preview routes from INIT_ENABLE_BG_PROC are repeated here because the surface may
        // be the last thing to arrive.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_START_PREVIEW, VID_SETUP_START,
                    INIT_SET_ORIENTATION);
        }

        @Override
        public void loadTransitions() {
            // A rotation while waiting restarts orientation setup; INIT_SET_ORIENTATION then
            // returns to INIT_ENABLE_BG_PROC, not here, and that state checks the surface again.
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_SET_ORIENTATION);
        }

        // Only SET_SURFACE can move start-up forward from here. The branch mirrors
        // INIT_ENABLE_BG_PROC's BG_PROC_COMPLETE handling once a surface is present.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SET_SURFACE:
                    owner.getFsmData().setSurface(obj);
                    // hasSurface is checked after storing, so if it still reports false the
                    // machine keeps waiting here for another SET_SURFACE.
                    if (owner.getFsmData().hasSurface()) {
                        AppSettings settings = CameraApp.getInstance().getSettings();
                        if (settings.getModeSetting().isVideoMode()) {
                            Bundle args = (Bundle) VID_PRECAPTURE_SETUP.getStateData();
                            if (null == args) {
                                args = new Bundle();
                            }
                            args.putSerializable("next_state", INIT_START_PREVIEW);
                            VID_PRECAPTURE_SETUP.setStateData(args);
                            owner.transition(VID_SETUP_START);
                        } else {
                            owner.transition(INIT_START_PREVIEW);
                        }
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum is responsible for starting the preview.
     */
    INIT_START_PREVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            // PREVIEW_COMPLETE is the only forward event; it moves on to wait for the loading
            // event.
            owner.addTransitions(this, INIT_WAIT_FOR_LOAD_COMPLETE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, INIT_WAIT_FOR_LOAD_COMPLETE);
        }

        // LOADING_COMPLETE can arrive before the preview is running. It is only recorded here, and
        // INIT_WAIT_FOR_LOAD_COMPLETE then waits for its own LOADING_COMPLETE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case LOADING_COMPLETE:
                    // Loading is complete, so no folio resize is required.
                    AppSettings settings = CameraApp.getInstance().getSettings();
                    // The folio resize flag is cleared here because INIT_END reads it to decide
                    // whether the preview must be rebuilt through INIT_STOP_PREVIEW.
                    settings.getFolioSetting().setResizeRequired(false);
                    owner.getFsmData().setLoadingComplete(true);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum is responsible for waiting for the loading complete event to fire, so the state
     * knows what to do after preview starts.
     */
    INIT_WAIT_FOR_LOAD_COMPLETE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            // INIT_STOP_PREVIEW is listed for rotations; the other two destinations are the video
            // and photo forward paths.
            owner.addTransitions(this, INIT_START_FACE_DETECTION, INIT_STOP_PREVIEW, INIT_END);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_STOP_PREVIEW);
        }

        // Only LOADING_COMPLETE moves start-up forward. Video mode skips face detection and ROI
        // setup and goes to INIT_END; photo mode runs INIT_START_FACE_DETECTION and INIT_SET_ROI
        // first. A rotation instead stops the preview and restarts from orientation setup.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case LOADING_COMPLETE:
                    AppSettings settings = CameraApp.getInstance().getSettings();
                    if (settings.getModeSetting().isVideoMode()) {
                        owner.transition(INIT_END);
                    } else {
                        owner.transition(INIT_START_FACE_DETECTION);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum is responsible for starting face detection.
     */
    INIT_START_FACE_DETECTION {
        // Several flows end through this state: SWITCH_START_PREVIEW, VID_POST_START_PREVIEW and
        // PANO_START_PREVIEW all enter it. FACE_DETECT_COMPLETE then leads to INIT_SET_ROI and
        // INIT_END, so each of those flows finishes in INIT_END's idle selection.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_SET_ROI);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, INIT_SET_ROI);
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum is responsible for stopping preview.
     */

    INIT_STOP_PREVIEW {
        // Entered whenever the preview must be rebuilt: after rotations from the init, idle and
        // folio idle states, on FOLIO_OPENED, and when a pending folio resize is seen by INIT_END,
        // CAPTURE_TIMER or SS_POST_KPI. After the stop, start-up runs again from orientation
        // setup.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_SET_ORIENTATION);
        }

        @Override
        public void loadTransitions() {
            // STOP_PREVIEW_COMPLETE leads to INIT_SET_ORIENTATION and from there back to
            // INIT_ENABLE_BG_PROC, so a rebuild repeats the same start-up steps.
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, INIT_SET_ORIENTATION);
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum sets up the preview orientation.
     */
    INIT_SET_ORIENTATION {
        // Setting the orientation always returns to background processing, which then rechecks the
        // surface and mode.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_ENABLE_BG_PROC);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SET_ORIENTATION_COMPLETE, INIT_ENABLE_BG_PROC);
        }

        // A SET_SURFACE that arrives during reorientation is stored, so INIT_ENABLE_BG_PROC's
        // hasSurface check sees it after SET_ORIENTATION_COMPLETE instead of waiting in
        // INIT_WAIT_FOR_SURFACE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SET_SURFACE:
                    owner.getFsmData().setSurface(obj);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum sets up the ROI.
     */
    INIT_SET_ROI {
        // WRITE_PARAMS_COMPLETE marks the ROI parameters as written, which ends the photo start-up
        // path in INIT_END.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_END);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, INIT_END);
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum moves the FSM to the idle state.
     */
    INIT_END {
        // This list covers each destination of the idle selection below; INIT_STOP_PREVIEW is
        // there for a pending folio resize.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, IDLE_FOLIO, VID_IDLE, INIT_STOP_PREVIEW, FIRST_USE,
                TUTORIAL_FEEDBACK, VID_REVIEW, SETTINGS_OPENING, FIRST_USE_ANYWHERE_HELP);
        }

        @Override
        public void loadTransitions() {
            // The super call runs the enum's empty default, so this map stays empty and every
            // event other than AUTO_ADVANCE_COMPLETE goes to handleDefault.
            super.loadTransitions();
        }

        // AUTO_ADVANCE_COMPLETE picks the first idle-type state whose condition holds, in priority
        // order: folio cover on, pending folio resize, the ActionsQd tutorial, first-use help, a
        // video-player return in video-service capture, a pending location-only permission
        // request, tap-anywhere help in photo mode, video idle, and finally IDLE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case AUTO_ADVANCE_COMPLETE:
                    // Check settings to determine which idle state we should enter.
                    AppSettings settings = CameraApp.getInstance().getSettings();

                    // Example: folio setting false, no resize, both tutorial flags false, photo
                    // mode with tap-anywhere on and its first-use flag true. The checks fall
                    // through to the tap-anywhere branch and the machine enters
                    // FIRST_USE_ANYWHERE_HELP.
                    if (settings.getFolioSetting().getValue()) {
                        owner.transition(IDLE_FOLIO);
                        break;
                    } else if (settings.getFolioSetting().getResizeRequired()) {
                        owner.transition(INIT_STOP_PREVIEW);
                        break;
                    } else if (settings.getActionsQdTutorialSetting().getValue()) {
                        owner.transition(TUTORIAL_FEEDBACK);
                        break;
                    } else if (settings.getFirstTimeUseSetting().getValue()) {
                        owner.transition(FIRST_USE);
                        break;
                    } else if (settings.getCaptureIntentSetting().isVideoServiceMode()
                            && CameraApp.getInstance().getActivityRequestCode()
                            == Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.VIDEO_PLAYER) {
                        // Reset the request code and enter the video review state.
                        CameraApp.getInstance().setActivityRequestCode(Util.ActivityLaunchRequestInfo
                                .LAUNCH_REQUEST_CODE.NONE);
                        owner.transition(VID_REVIEW);
                        break;
                    } else if (PermissionsManager.getInstance().getLastReqCode() == PermissionsManager.PERM_REQ_LOCATION_ONLY_BACK
                            || PermissionsManager.getInstance().getLastReqCode() == PermissionsManager.PERM_REQ_LOCATION_ONLY_FRONT) {
                        PermissionsManager.getInstance().clearLastReqCode();
                        owner.transition(SETTINGS_OPENING);
                        break;
                    } else if (settings.getModeSetting().isPhotoMode()
                            && isTapAnyWhere()
                            && settings.getFirstTimeUseTapAnywhereSetting().getValue()) {
                        owner.transition(FIRST_USE_ANYWHERE_HELP);
                        break;
                    } else if (settings.getModeSetting().isVideoMode()) {
                        owner.transition(VID_IDLE);
                        break;
                    }
                    // Reached only when no branch above matched, which means any non-video mode
                    // without pending help or requests.
                    owner.transition(IDLE);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return InitActions.class;
        }
    },

    /**
     * This enum when it is first use of the application.
     */
    FIRST_USE {
        // FIRST_USE lists itself so the BACK_KEY self-transition below is a registered path;
        // HELP_COMPLETE and an inactivity timeout are the only mapped ways out.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INACTIVE_TIMEOUT, IDLE, FIRST_USE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // BACK_KEY is caught before handleTransition, so pressing back here neither leaves the
        // state nor records the BACK exit type that handleDefault writes into CLOSE's data.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.BACK_KEY == event) {
                // Mark back key as handled but send event to ui.
                FIRST_USE.setStateData(event);
                // Transitioning back to the same state with the same event allows the UI component's notify method to handle this event.
                owner.transition(FIRST_USE);
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return FirstUseActions.class;
        }
    },

    /**
     * This enum when it is first use of the dtfe popup.
     */
    FIRST_USE_DTFE_HELP {
        // Same pattern as FIRST_USE. SETTINGS_CLOSED enters it when touch-to-focus and its
        // first-time flag are both on, ahead of the tap-anywhere check.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INACTIVE_TIMEOUT, IDLE, FIRST_USE_DTFE_HELP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // BACK_KEY self-transitions with the event stored as data, so back is absorbed rather than
        // closing the app through handleDefault.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.BACK_KEY == event) {
                // Mark back key as handled but send event to ui.
                FIRST_USE_DTFE_HELP.setStateData(event);
                // Transitioning back to the same state with the same event allows the UI component's notify method to handle this event.
                owner.transition(FIRST_USE_DTFE_HELP);
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return FirstUseActions.class;
        }
    },

    /**
     * Same pattern as FIRST_USE. INIT_END, SETTINGS_CLOSED, MODE_CHANGING_END and MODE_SETUP's
     * video-exit chain, via VID_POST_START_PREVIEW or DTFE_DISABLE_ROI_CLEAR_AREAS, enter it when
     * the tap-anywhere first-time flag is set.
     */
    FIRST_USE_ANYWHERE_HELP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INACTIVE_TIMEOUT, IDLE, FIRST_USE_ANYWHERE_HELP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // Back is absorbed by re-entering this state with the event as data; only HELP_COMPLETE or
        // a timeout leaves.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.BACK_KEY == event) {
                // Mark back key as handled but send event to ui.
                FIRST_USE_ANYWHERE_HELP.setStateData(event);
                // Transitioning back to the same state with the same event allows the UI component's notify method to handle this event.
                owner.transition(FIRST_USE_ANYWHERE_HELP);
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return FirstUseActions.class;
        }
    },
    /**
     * Same pattern as FIRST_USE. Entered after a switch to panorama mode while the panorama
     * first-use flag is set, from MODE_CHANGING_END, VID_POST_START_PREVIEW or
     * DTFE_DISABLE_ROI_CLEAR_AREAS.
     */
    FIRST_USE_PANORAMA_HELP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INACTIVE_TIMEOUT, IDLE, FIRST_USE_PANORAMA_HELP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // The BACK_KEY self-transition keeps back from exiting while the panorama help shows.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.BACK_KEY == event) {
                // Mark back key as handled but send event to ui.
                FIRST_USE_PANORAMA_HELP.setStateData(event);
                // Transitioning back to the same state with the same event allows the UI component's notify method to handle this event.
                owner.transition(FIRST_USE_PANORAMA_HELP);
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return FirstUseActions.class;
        }
    },

    /**
     * This enum shows the tutorial feedback.
     */
    TUTORIAL_FEEDBACK {
        // INIT_END enters this state first when the ActionsQd tutorial setting is on.
        // SWITCH_CAMERA_CLOSE is listed because a media-control camera switch is honoured even
        // while the dialog shows.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INACTIVE_TIMEOUT, IDLE, SWITCH_CAMERA_CLOSE);
        }

        @Override
        public void loadTransitions() {
            // Back and DIALOG_COMPLETE both dismiss to IDLE through the map, so back here never
            // records the BACK exit type.
            mTransitionMap.put(EVENTS.BACK_KEY, IDLE);
            mTransitionMap.put(EVENTS.DIALOG_COMPLETE, IDLE);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // Only the media-control switch is accepted here; a plain SWITCH_CAMERA gets no special
        // case and falls to the map and defaults.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case MEDIA_CONTROL_SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(obj);
                    owner.transition(SWITCH_CAMERA_CLOSE);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return TutorialFeedbackActions.class;
        }
    },

    /**
     * This enum transitions to one of the following exit states.
     * - Panorama
     * - Multi/SS capture
     * - face detect set
     * - set roi
     */
    IDLE {
        // Each target used by IDLE's map and handler appears in this list. The exposure, DTFE and
        // capture flows entered from here all return to IDLE when they finish.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXIT, SWITCH_CAMERA_CLOSE,
                    ALWAYS_AWARE_CONNECTING_WIFI, PANO_WAIT_FOR_MEMORY, SS_PRE_KPI, ZOOM_START,
                    SETTINGS_DRAG_OPENING_START, DRAG_GALLERY, MS_CHECK_PRECONDITIONS,
                    BEAUTY_BAR_DRAG_IDLE, BOUNCE_GALLERY_TAB, BOUNCE_SETTING_TAB, INIT_STOP_PREVIEW,
                    EXPOSURE_START, CAPTURE_TIMER, INACTIVE_TIMEOUT, EXPOSURE_COMP_DISABLE_FLASH,
                    SETTINGS_OPENING, DTFE_ENABLE_ROI_STOP_FACE_DETECT,
                    DTFE_DISABLE_ROI_CLEAR_AREAS, MODE_UI, DTFE_LOCK_ROI, DTFE_UNLOCK_ROI,
                    SINGLE_TAP_FOCUS_START, SETTING_BAR_LIST_OPENED, SETTINGS_PRO_WHEEL_OPENED,
                    SPECIAL_UPDATE_PARAMETERS, FRONT_UI_UPDATE);
        }

        @Override
        public void loadTransitions() {
            // An inactivity timeout in idle leads through INACTIVE_TIMEOUT to EXIT.
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.BOUNCE_GALLERY_TAB, BOUNCE_GALLERY_TAB);
            mTransitionMap.put(EVENTS.BOUNCE_SETTING_TAB, BOUNCE_SETTING_TAB);
            // A rotation in idle rebuilds the preview through INIT_STOP_PREVIEW and ends in
            // INIT_END's idle selection again.
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_FINISHED, SETTINGS_OPENING);
            mTransitionMap.put(EVENTS.LAUNCH_MODE_UI, MODE_UI);
            mTransitionMap.put(EVENTS.SETTINGS_PRO_WHEEL_OPENED, SETTINGS_PRO_WHEEL_OPENED);
            // Beauty-level changes write parameters through SPECIAL_UPDATE_PARAMETERS without
            // opening settings.
            mTransitionMap.put(EVENTS.BEAUTY_LEVEL_EVENTS, SPECIAL_UPDATE_PARAMETERS);
            mTransitionMap.put(EVENTS.BEAUTY_BAR_DRAG, BEAUTY_BAR_DRAG_IDLE);
        }

        // Photo-side idle routes gestures and controls into the capture, zoom, settings, gallery,
        // focus and exposure flows. Most cases store the event bundle in the target state's data
        // before transitioning, and many stamp last_state so the sub-flow knows to return to IDLE.
        // Events not handled by the switch go to the map and then to handleDefault.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            // Settings are fetched once per event, while the isPanorama, isPhotoMode and other
            // helpers below fetch them again on each call.
            AppSettings settings = CameraApp.getInstance().getSettings();
            switch (event) {
                // Both switch sources pass their payload to SWITCH_CAMERA_CLOSE, which begins the
                // close, reopen and restart sequence.
                case SWITCH_CAMERA:
                case MEDIA_CONTROL_SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(obj);
                    owner.transition(SWITCH_CAMERA_CLOSE);
                    break;
                case ALWAYS_AWARE_CONNECT_WIFI:
                    ALWAYS_AWARE_CONNECTING_WIFI.setStateData(obj);
                    owner.transition(ALWAYS_AWARE_CONNECTING_WIFI);
                    handled = true;
                    break;
                // The shutter starts panorama capture at once. Otherwise a non-zero timer routes
                // through CAPTURE_TIMER, which reaches SS_PRE_KPI on TIMER_COMPLETE.
                // SS_PRECAPTURE_SETUP receives the bundle on both routes because the single-shot
                // chain passes through it either way.
                case SHUTTER_BUTTON_CLICKED: {
                    if (isPanorama()) {
                        PANO_WAIT_FOR_MEMORY.setStateData(obj);
                        owner.transition(PANO_WAIT_FOR_MEMORY);
                    } else {
                        // The shutter payload must be a non-null Bundle; a missing timer key reads
                        // as 0, which means capture now. Example: timer 3 goes to CAPTURE_TIMER,
                        // timer 0 goes to SS_PRE_KPI.
                        int timer = ((Bundle) obj).getInt("timer", 0);
                        if (timer != 0) {
                            SS_PRECAPTURE_SETUP.setStateData(obj);
                            CAPTURE_TIMER.setStateData(obj);
                            owner.transition(CAPTURE_TIMER);
                        } else {
                            SS_PRECAPTURE_SETUP.setStateData(obj);
                            owner.transition(SS_PRE_KPI);
                        }
                    }
                    break;
                }
                // The bar's return target is stored as a name string, not a States value, because
                // SETTING_BAR_LIST_OPENED and SPECIAL_UPDATE_PARAMETERS compare last_state with
                // name(). A null payload is replaced by a new bundle so the key can always be
                // written.
                case SETTING_BAR_LIST_OPEN_ACTION: {
                    Object data = obj;
                    if (null == data) {
                        data = new Bundle();
                    }
                    ((Bundle) data).putString("last_state", IDLE.name());
                    SETTING_BAR_LIST_OPENED.setStateData(data);
                    owner.transition(SETTING_BAR_LIST_OPENED);
                    break;
                }
                // A tap is resolved in this order. Video-service capture ignores it. In panorama,
                // only a KEY trigger captures. Photo mode captures for tap-anywhere at an allowed
                // point, and photo or pro mode captures for any non-touch trigger. Otherwise a tap
                // inside the preview and outside the keep-out rect focuses. Example: photo mode,
                // tap-anywhere off, a touch at an allowed preview point and no detected faces
                // gives tap-to-focus.
                case SINGLE_TAP_UP: {
                    PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                    // The timer is read up front, but only the capture branch uses it; a missing
                    // key reads as 0.
                    int timer = ((Bundle) obj).getInt("timer", 0);
                    // Disable tap to capture in VSOS mode.
                    if (settings.getCaptureIntentSetting().isVideoServiceMode()) {
                        handled = false;
                    } else if (isPanorama()) {
                        // Tap to capture not enable for panorama mode, but volume key supported.
                        if (Event.TriggerType.KEY == trigger) {
                            PANO_WAIT_FOR_MEMORY.setStateData(obj);
                            owner.transition(PANO_WAIT_FOR_MEMORY);
                        } else {
                            handled = false;
                        }
                    } else if ((isPhotoMode() && (isTapAnyWhere() && tapAllowed(location)
                            || Event.TriggerType.TOUCH != trigger))
                            || (isProMode() && Event.TriggerType.TOUCH != trigger)) {
                        SS_PRECAPTURE_SETUP.setStateData(obj);
                        // Tap capture honours the timer the same way the shutter does: non-zero
                        // goes to CAPTURE_TIMER, zero goes straight to SS_PRE_KPI.
                        if (timer != 0) {
                            CAPTURE_TIMER.setStateData(obj);
                            owner.transition(CAPTURE_TIMER);
                        } else {
                            owner.transition(SS_PRE_KPI);
                        }
                    } else if ((isRoiAllowed(owner) && isPhotoMode() && !isTapAnyWhere()
                            && tapAllowed(location) && isTapInPreview(location, true))
                            || (isProMode() && tapAllowed(location) && isTapInPreview(location, true))) {
                        // The incoming bundle is changed in place with last_state, so
                        // SINGLE_TAP_FOCUS_START returns to IDLE on ONSINGLETAP_FOCUS_COMPLETE.
                        Bundle args = (Bundle) obj;
                        args.putSerializable("last_state", this);
                        owner.loadIfRequired(SINGLE_TAP_FOCUS_START);
                        SINGLE_TAP_FOCUS_START.setStateData(args);
                        owner.transition(SINGLE_TAP_FOCUS_START);
                    } else {
                        // A tap that matches no branch is reported unhandled, so handleEvent also
                        // tries the map and handleDefault, where SINGLE_TAP_UP has no entry.
                        handled = false;
                    }
                    break;
                }
                case SCALE:
                case DRAG_VERTICAL:
                    // Zoom gestures are dropped when the setting reports zoom unsupported or in
                    // panorama mode; break keeps handled true, so the gesture counts as consumed
                    // either way.
                    if (!settings.getZoomSetting().isZoomSupported() || isPanorama()) {
                        break;
                    }
                    owner.loadIfRequired(ZOOM_START);
                    // The start ratio is recorded before ZOOM_START is entered, and the gesture
                    // bundle goes to ZOOM rather than ZOOM_START: ZOOM_START only replaces ZOOM's
                    // data with newer gestures until AUTO_ADVANCE_COMPLETE.
                    ZoomActions action = (ZoomActions) owner.getActions(ZoomActions.class);
                    action.setStartZoomRatio();
                    ZOOM.setStateData(obj);
                    owner.transition(ZOOM_START);
                    break;
                case DRAG_HORIZONTAL: {
                    // direction holds an Event.DragDirection ordinal. RIGHT opens settings by
                    // drag, LEFT opens the gallery unless in service mode, and any other value is
                    // consumed without effect.
                    int direction = ((Bundle) obj).getInt("direction");
                    if (Event.DragDirection.RIGHT.ordinal() == direction) {
                        Bundle bundle = new Bundle(1);
                        // SETTINGS_CLOSED is seeded now with last_state IDLE, so closing the
                        // drag-opened menu returns here; SETTINGS_DRAG_OPENING gets the drag
                        // bundle itself.
                        bundle.putSerializable("last_state", this);
                        owner.loadIfRequired(SETTINGS_DRAG_OPENING);
                        SETTINGS_DRAG_OPENING.setStateData(obj);
                        SETTINGS_CLOSED.setStateData(bundle);
                        owner.transition(SETTINGS_DRAG_OPENING_START);
                    } else if (Event.DragDirection.LEFT.ordinal() == direction
                            && !settings.getCaptureIntentSetting().isServiceMode()) {
                        owner.loadIfRequired(DRAG_GALLERY);
                        DRAG_GALLERY.setStateData(obj);
                        owner.transition(DRAG_GALLERY);
                    }
                    break;
                }
                // In service capture long presses are ignored. With longPress set, photo or
                // key-triggered presses start multi-shot and touch presses in the preview lock
                // focus through DTFE. Without it, only a panorama KEY press whose enable flag is
                // false starts panorama capture.
                case LONG_PRESS:
                    if (settings.getCaptureIntentSetting().isServiceMode()) {
                        handled = false;
                        break;
                    }
                    if (((Bundle) obj).getBoolean("longPress", false)) {
                        PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                        Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                        if (isPanorama()) {
                            // Long press not enable for panorama mode.
                            handled = false;
                        } else if ((isPhotoMode() && (isTapAnyWhere() && tapAllowed(location)
                                || Event.TriggerType.TOUCH != trigger))
                                || (isProMode() && Event.TriggerType.TOUCH != trigger)) {
                            // MS_START_PREVIEW gets the same bundle; later LONG_PRESS events
                            // overwrite it, and its longPress flag decides whether the burst
                            // continues after each shot.
                            owner.loadIfRequired(MS_START_PREVIEW);
                            MS_PRECAPTURE_SETUP.setStateData(obj);
                            MS_START_PREVIEW.setStateData(obj);
                            owner.transition(MS_CHECK_PRECONDITIONS);
                        } else if ((isRoiAllowed(owner)
                                && isPhotoMode() && !isTapAnyWhere()
                                && tapAllowed(location) && isTapInPreview(location, true))
                                || (isProMode() && tapAllowed(location) && isTapInPreview(location, true))) {
                            // The DTFE path stops face detection first.
                            // DTFE_ENABLE_ROI_ASSIGN_AREAS receives this bundle with last_state
                            // IDLE and longPress true, so after assigning areas it moves on to
                            // DTFE_LOCK_ROI.
                            owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                            Bundle args = (Bundle) obj;
                            args.putSerializable("last_state", this);
                            DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(obj);
                            owner.transition(DTFE_ENABLE_ROI_STOP_FACE_DETECT);
                        } else {
                            handled = false;
                        }
                    } else if (isPanorama()) {
                        // In panorama mode only a volume key press starts capture.
                        Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                        // In panorama the long-press bundle's enable flag must be false together
                        // with a KEY trigger; any other combination is left unhandled.
                        boolean enable = ((Bundle) obj).getBoolean("enable");
                        if (trigger == Event.TriggerType.KEY && !enable) {
                            PANO_WAIT_FOR_MEMORY.setStateData(obj);
                            owner.transition(PANO_WAIT_FOR_MEMORY);
                        } else {
                            handled = false;
                        }
                    } else {
                        handled = false;
                    }
                    break;
                // EXPOSURE_COMP_CANCEL_AUTO_FOCUS is seeded now with last_state IDLE. When the
                // compensation flow ends it sees IDLE and restores flash through
                // EXPOSURE_COMP_RESTORE_FLASH before returning to IDLE.
                case EXPOSURE_COMPENSATION: {
                    owner.loadIfRequired(EXPOSURE_COMP_DISABLE_FLASH);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    EXPOSURE_COMP_CANCEL_AUTO_FOCUS.setStateData(bundle);
                    owner.transition(EXPOSURE_COMP_DISABLE_FLASH);
                    break;
                }
                // EXPOSURE_END's data is the bare States value to return to, not a bundle.
                // EXPOSURE_DISABLE_FLASH also reads it and stops face detection only when it is
                // IDLE.
                case EXPOSURE_ROI:
                    owner.loadIfRequired(EXPOSURE);
                    EXPOSURE.setStateData(obj);
                    EXPOSURE_END.setStateData(this);
                    owner.transition(EXPOSURE_START);
                    break;
                // Media-control capture always passes through CAPTURE_TIMER, even when the bundle
                // has no timer value; video-service capture ignores it.
                case MEDIA_CONTROL_TAKE_PICTURE: {
                    if (settings.getCaptureIntentSetting().isVideoServiceMode()) {
                        handled = false;
                        break;
                    }
                    SS_PRECAPTURE_SETUP.setStateData(obj);
                    CAPTURE_TIMER.setStateData(obj);
                    owner.transition(CAPTURE_TIMER);
                    break;
                }
                // DTFE_DISABLE and DTFE_ENABLE need a non-null Bundle, which gains last_state
                // IDLE. The disable flow then restarts face detection before returning, and the
                // enable flow returns here or locks the ROI.
                case DTFE_DISABLE: {
                    owner.loadIfRequired(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(b);
                    owner.transition(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    break;
                }
                case DTFE_ENABLE: {
                    owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(b);
                    owner.transition(DTFE_ENABLE_ROI_STOP_FACE_DETECT);
                    break;
                }
                // Lock builds its own bundle, so any event data is dropped. Unlock below reuses
                // the event bundle when there is one, keeping keys such as enable or next_state
                // for DTFE_UNLOCK_ROI.
                case DTFE_LOCK: {
                    owner.loadIfRequired(DTFE_LOCK_ROI);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    DTFE_LOCK_ROI.setStateData(bundle);
                    owner.transition(DTFE_LOCK_ROI);
                    break;
                }
                case DTFE_UNLOCK: {
                    owner.loadIfRequired(DTFE_UNLOCK_ROI);
                    Bundle b = (obj == null) ? new Bundle(1) : (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_UNLOCK_ROI.setStateData(b);
                    owner.transition(DTFE_UNLOCK_ROI);
                    break;
                }
                // As with the setting bar, FRONT_UI_UPDATE keeps its return target as a name
                // string; it falls back to IDLE when the key is missing.
                case FRONT_UPDATE_UI:
                    Object data = obj;
                    if (null == data) {
                        data = new Bundle();
                    }
                    ((Bundle) data).putString("last_state", IDLE.name());
                    FRONT_UI_UPDATE.setStateData(data);
                    owner.transition(FRONT_UI_UPDATE);
                    break;
                // Because this case always sets handled, the map's BEAUTY_BAR_DRAG entry is not
                // consulted from IDLE; a null payload is consumed without leaving idle.
                case BEAUTY_BAR_DRAG:
                    if(obj != null) {
                        BEAUTY_BAR_DRAG_IDLE.setStateData(obj);
                        owner.transition(BEAUTY_BAR_DRAG_IDLE);
                    } else {
                        handled = true;
                    }
                    break;
                // The wheel gets this event's data as is. SS_POST_KPI later checks whether that
                // data is non-null to decide whether to reopen the wheel after a capture.
                case SETTINGS_PRO_WHEEL_OPENED: {
                    SETTINGS_PRO_WHEEL_OPENED.setStateData(obj);
                    owner.transition(SETTINGS_PRO_WHEEL_OPENED);
                    break;
                }
                default:
                    // Other events take the map first; for example, LAUNCH_MODE_UI enters MODE_UI
                    // and BACK_KEY reaches handleDefault, which records the BACK exit type.
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return IdleActions.class;
        }
    },

    /**
     * Countdown before a single shot. TIMER_COMPLETE starts the shot through SS_PRE_KPI, while
     * back or CANCEL_CAPTURE abandon it and return to folio idle, to a preview rebuild for a
     * pending folio resize, or to IDLE. With no loadTransitions override its map is empty, so
     * other events fall to handleDefault.
     */
    CAPTURE_TIMER {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, IDLE_FOLIO, INIT_STOP_PREVIEW, SS_PRE_KPI);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case TIMER_COMPLETE:
                    owner.transition(SS_PRE_KPI);
                    break;
                // Catching BACK_KEY here means cancelling a countdown never records the BACK exit
                // type on CLOSE's data.
                case BACK_KEY:
                case CANCEL_CAPTURE: {
                    FolioSetting setting = CameraApp.getInstance().getSettings().getFolioSetting();
                    if (setting.getValue()) {
                        owner.transition(IDLE_FOLIO);
                    } else if (setting.getResizeRequired()) {
                        owner.transition(INIT_STOP_PREVIEW);
                    } else {
                        owner.transition(IDLE);
                    }
                    break;
                }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return IdleActions.class;
        }
    },

    /**
     * Idle while the folio cover is in use, offering only capture, gallery drag, camera switch and
     * preview rebuild. FOLIO_OPENED and rotations rebuild the preview through INIT_STOP_PREVIEW,
     * and INIT_END then picks the idle state again from the folio setting.
     */
    IDLE_FOLIO {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INACTIVE_TIMEOUT, INIT_STOP_PREVIEW, SS_PRE_KPI,
                    CAPTURE_TIMER, DRAG_GALLERY, SWITCH_CAMERA_CLOSE);
        }

        @Override
        public void loadTransitions() {
            // A timer that finishes while already back in folio idle still starts the shot.
            mTransitionMap.put(EVENTS.TIMER_COMPLETE, SS_PRE_KPI);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.ACTIVITY_ORIENTATION_CHANGE, INIT_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.FOLIO_OPENED, INIT_STOP_PREVIEW);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case MEDIA_CONTROL_SWITCH_CAMERA:
                case SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(obj);
                    owner.transition(SWITCH_CAMERA_CLOSE);
                    break;
                // Any non-touch trigger captures. A touch captures only at an allowed point inside
                // the whole preview rect, because isTapInPreview is called with useRoi false and
                // the keep-out rect is ignored. No timer is consulted on this path.
                case SINGLE_TAP_UP: {
                    PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                    if (tapAllowed(location) && isTapInPreview(location, false)
                            || !Event.TriggerType.TOUCH.equals(trigger)) {
                        SS_PRECAPTURE_SETUP.setStateData(obj);
                        owner.transition(SS_PRE_KPI);
                    } else {
                        handled = false;
                    }
                    break;
                }
                // Only LEFT is acted on here; RIGHT, which opens settings from IDLE, is consumed
                // without effect while in folio idle.
                case DRAG_HORIZONTAL: {
                    int direction = ((Bundle) obj).getInt("direction");
                    if (Event.DragDirection.LEFT.ordinal() == direction
                            && !CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode()) {
                        owner.loadIfRequired(DRAG_GALLERY);
                        DRAG_GALLERY.setStateData(obj);
                        owner.transition(DRAG_GALLERY);
                    }
                    break;
                }
                // Media-control capture passes through CAPTURE_TIMER, whose cancel path comes back
                // here while the folio setting is on.
                case MEDIA_CONTROL_TAKE_PICTURE:
                    SS_PRECAPTURE_SETUP.setStateData(obj);
                    CAPTURE_TIMER.setStateData(obj);
                    owner.transition(CAPTURE_TIMER);
                    break;
                // Events not listed fall to the map and handleDefault, so back in folio idle
                // records the BACK exit type like IDLE does.
                default: {
                    handled = handleTransition(owner, this, event, obj);
                }
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return IdleActions.class;
        }

        // This private copy hides the enum's static tapAllowed within IDLE_FOLIO's body; both
        // apply the same null check and TouchBorder test.
        private boolean tapAllowed(PointF location) {
            // Check whether the touch point is allowed.
            return null != location && TouchBorder.isTouchAllowed(location.x, location.y);
        }
    },

    /**
     * This enum is responsible for setting up zooming.
     */
    ZOOM_START {
        // Short setup stage before zooming; its only forward route is AUTO_ADVANCE_COMPLETE into
        // ZOOM.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, ZOOM);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, ZOOM);
        }

        // Gestures that arrive during setup replace ZOOM's data without a transition, so ZOOM
        // starts from the newest gesture once AUTO_ADVANCE_COMPLETE fires.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case DRAG_VERTICAL:
                case SCALE:
                    ZOOM.setStateData(obj);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return ZoomActions.class;
        }
    },

    /**
     * This enum is responsible for processing pinch or drag requests.
     */
    ZOOM {
        // ZOOM lists itself alongside ZOOM_IDLE and ZOOM_CANCEL. ZOOM_COMPLETE means the current
        // zoom step finished, and the machine idles in ZOOM_IDLE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, ZOOM, ZOOM_IDLE, ZOOM_CANCEL);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ZOOM_COMPLETE, ZOOM_IDLE);
        }

        // A gesture that arrives while a step is running is stored in ZOOM's own data. ZOOM_CANCEL
        // then waits for that step to finish and decides from the newest data whether to zoom
        // again.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case DRAG_VERTICAL:
                case SCALE:
                    this.setStateData(obj);
                    owner.transition(ZOOM_CANCEL);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return ZoomActions.class;
        }
    },

    /**
     * Between steps of one zoom session. A new gesture restarts a step in ZOOM, and ZOOM_EXIT ends
     * the session in ZOOM_END.
     */
    ZOOM_IDLE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, ZOOM_END, ZOOM);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ZOOM_EXIT, ZOOM_END);
        }

        // Gestures here carry fresh zoom data into ZOOM and start the next step at once.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    ZOOM.setStateData(obj);
                    owner.transition(ZOOM);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return ZoomActions.class;
        }
    },

    /**
     * Waits for the interrupted step's ZOOM_COMPLETE while still collecting newer gestures into
     * ZOOM's data.
     */
    ZOOM_CANCEL {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, ZOOM_END, ZOOM);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ZOOM_EXIT, ZOOM_END);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    ZOOM.setStateData(obj);
                    break;
                // ZOOM's data must be a Bundle here. If its enable flag is false the gesture has
                // ended and the session finishes in ZOOM_END; otherwise another step runs.
                // Example: the latest gesture bundle has enable false, so ZOOM_COMPLETE leads to
                // ZOOM_END.
                case ZOOM_COMPLETE:
                    Bundle b = (Bundle) ZOOM.getStateData();
                    if (!b.getBoolean("enable")) {
                        owner.transition(ZOOM_END);
                    } else {
                        owner.transition(ZOOM);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return ZoomActions.class;
        }
    },

    /**
     * The photo zoom always returns to IDLE once the final parameters are written, unlike
     * VID_ZOOM_END, which reads its return state from its data.
     */
    ZOOM_END {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return ZoomActions.class;
        }
    },

    /**
     * This enum is responsible for closing the current session of the camera
     */
    CLOSE {
        // RESET is the only registered way out of CLOSE, and addDefaultTransitionPaths adds
        // nothing for CLOSE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, RESET);
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        // Every event is swallowed by returning true, so nothing leaves CLOSE, not even ERROR or
        // CLOSE_APP, except CLOSE_COMPLETE, which resets the machine for the next INIT.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            if (EVENTS.CLOSE_COMPLETE == event) {
                owner.transition(RESET);
            }
            return true;
        }

        @Override
        public Class requiredActions() {
            return CloseActions.class;
        }
    },

    /**
     * This enum is responsible for waiting until the camera is closed before opening
     * a new one.
     */
    SWITCH_CAMERA_CLOSE {
        // A camera switch closes the current device, reopens it in SWITCH_CAMERA_OPEN, restarts
        // background processing and preview, then rejoins start-up at INIT_START_FACE_DETECTION or
        // INIT_END.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SWITCH_CAMERA_OPEN);
        }

        @Override
        public void loadTransitions() {
            // Opening the other camera waits for CLOSE_COMPLETE, so the two devices are never
            // opened at the same time by this chain.
            mTransitionMap.put(EVENTS.CLOSE_COMPLETE, SWITCH_CAMERA_OPEN);
        }

        @Override
        public Class requiredActions() {
            return SwitchCameraActions.class;
        }
    },

    /**
     * This enum opens new camera after switched.
     */
    SWITCH_CAMERA_OPEN {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SWITCH_ENABLE_BG_PROC);
        }

        @Override
        public void loadTransitions() {
            // INIT_OPEN_COMPLETE, the same event that start-up waits for, marks the new device as
            // open.
            mTransitionMap.put(EVENTS.INIT_OPEN_COMPLETE, SWITCH_ENABLE_BG_PROC);
        }

        @Override
        public Class requiredActions() {
            return SwitchCameraActions.class;
        }
    },

    /**
     * Switch counterpart of INIT_ENABLE_BG_PROC, without the surface or orientation handling that
     * start-up has.
     */
    SWITCH_ENABLE_BG_PROC {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            //Initialization Actions
            owner.addTransitions(this, SWITCH_START_PREVIEW, VID_SETUP_START);
        }

        // In video mode, SWITCH_START_PREVIEW is stored as next_state so VID_PRECAPTURE_SETUP
        // resumes the switch after video setup; photo mode starts the preview directly. The event
        // is then reported handled.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.BG_PROC_COMPLETE == event) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                if (settings.getModeSetting().isVideoMode()) {
                    Bundle args = (Bundle) VID_PRECAPTURE_SETUP.getStateData();
                    if (null == args) {
                        args = new Bundle();
                    }
                    args.putSerializable("next_state", SWITCH_START_PREVIEW);
                    VID_PRECAPTURE_SETUP.setStateData(args);
                    owner.transition(VID_SETUP_START);
                } else {
                    owner.transition(SWITCH_START_PREVIEW);
                }
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SwitchCameraActions.class;
        }
    },

    /**
     * This enum is responsible for starting the preview.
     */
    SWITCH_START_PREVIEW {
        // Both destinations rejoin start-up, so a switch ends in INIT_END's idle selection just
        // like a launch.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_START_FACE_DETECTION, INIT_END);
        }

        @Override
        public void loadTransitions() {
            // The super call leaves the map empty; only PREVIEW_COMPLETE is acted on below.
            super.loadTransitions();
        }

        // Mirrors INIT_WAIT_FOR_LOAD_COMPLETE but keys on PREVIEW_COMPLETE rather than
        // LOADING_COMPLETE: video goes straight to INIT_END, while photo runs face detection and
        // ROI setup first.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (event == EVENTS.PREVIEW_COMPLETE) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                if (settings.getModeSetting().isVideoMode()) {
                    owner.transition(INIT_END);
                } else {
                    owner.transition(INIT_START_FACE_DETECTION);
                }
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SwitchCameraActions.class;
        }
    },

    /**
     * This enum is responsible for taking a single shot.
     */
    SS_PRE_KPI {
        // First single-shot state; KPI_RECORD_COMPLETE moves on to the memory check. SS_POST_KPI
        // waits for the same event after the shot is done.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_WAIT_FOR_MEMORY);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.KPI_RECORD_COMPLETE, SS_WAIT_FOR_MEMORY);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Reached from SS_PRE_KPI only. Without memory the shot is dropped and the machine returns to
     * IDLE, even when the shot began from IDLE_FOLIO or the pro wheel.
     */
    SS_WAIT_FOR_MEMORY {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_PRECAPTURE_SETUP, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, SS_PRECAPTURE_SETUP);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Entered on MEMORY_AVAILABLE; callers store the shutter or tap bundle here beforehand.
     */
    SS_PRECAPTURE_SETUP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_AUTO_FOCUS, SS_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        // needsAutoFocus on the FSM data decides whether to focus before capture. SS_START_PREVIEW
        // reads the same flag again to cancel that focus afterward, so if the flag changes between
        // the two reads, the cancel step is skipped or added.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.PRECAPTURE_SETUP_COMPLETE == event) {
                if (owner.getFsmData().needsAutoFocus()) {
                    owner.transition(SS_AUTO_FOCUS);
                } else {
                    owner.transition(SS_CAPTURE);
                }
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Same branching as SS_PRECAPTURE_SETUP, but triggered by WRITE_PARAMS_COMPLETE instead of
     * PRECAPTURE_SETUP_COMPLETE.
     */
    SS_PRE_UPDATE_PARAMS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_AUTO_FOCUS, SS_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.WRITE_PARAMS_COMPLETE == event) {
                if (owner.getFsmData().needsAutoFocus()) {
                    owner.transition(SS_AUTO_FOCUS);
                } else {
                    owner.transition(SS_CAPTURE);
                }
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Capture waits here for FOCUS_COMPLETE; other events go to handleDefault.
     */
    SS_AUTO_FOCUS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, SS_CAPTURE);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * SS_REVIEW is used only in image-service capture; every other capture restarts the preview.
     */
    SS_CAPTURE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_REVIEW, SS_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        // JPEG_COMPLETE is the point where the shot has been taken. Image-service captures go to
        // review so the result can be accepted or cancelled; normal captures restart the preview
        // for the next shot.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.JPEG_COMPLETE == event) {
                if (CameraApp.getInstance().getSettings().getCaptureIntentSetting().isImageServiceMode()) {
                    owner.transition(SS_REVIEW);
                } else {
                    owner.transition(SS_START_PREVIEW);
                }
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Review screen for image-service capture. The mapped events decide between returning the
     * image and taking another.
     */
    SS_REVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_REVIEW_APPROVED, SS_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            // Inactivity counts as acceptance. Back and cancel both restart the preview, and
            // because BACK_KEY is in the map it never reaches handleDefault here.
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, SS_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_ACCEPT, SS_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_CANCEL, SS_START_PREVIEW);
            mTransitionMap.put(EVENTS.BACK_KEY, SS_START_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Accepting the review exits the app once REVIEW_COMPLETE arrives; the normal post-capture
     * cleanup is not run.
     */
    SS_REVIEW_APPROVED {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXIT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.REVIEW_COMPLETE, EXIT);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * After the preview restarts, the focus that SS_PRECAPTURE_SETUP may have started is cancelled
     * before cleanup.
     */
    SS_START_PREVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_POSTCAPTURE_CLEANUP, SS_CANCEL_AUTO_FOCUS);
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        // This reads the same needsAutoFocus flag as SS_PRECAPTURE_SETUP. Focusing before the shot
        // leads through SS_CANCEL_AUTO_FOCUS, otherwise straight to SS_POSTCAPTURE_CLEANUP.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.PREVIEW_COMPLETE == event) {
                if (owner.getFsmData().needsAutoFocus()) {
                    owner.transition(SS_CANCEL_AUTO_FOCUS);
                } else {
                    owner.transition(SS_POSTCAPTURE_CLEANUP);
                }
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Post-capture tail: cleanup, face detection restart and ROI restore, then SS_POST_KPI.
     */
    SS_POSTCAPTURE_CLEANUP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_START_FACE_DETECT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.POSTCAPTURE_CLEANUP_COMPLETE, SS_START_FACE_DETECT);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * The cancel finishes on FOCUS_COMPLETE and joins the cleanup path that shots without focus
     * take directly.
     */
    SS_CANCEL_AUTO_FOCUS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_POSTCAPTURE_CLEANUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, SS_POSTCAPTURE_CLEANUP);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Face detection restarts after every single shot, before the ROI is restored.
     */
    SS_START_FACE_DETECT {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_RESTORE_ROI);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, SS_RESTORE_ROI);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * WRITE_PARAMS_COMPLETE signals the ROI was written back, ending the capture chain in
     * SS_POST_KPI.
     */
    SS_RESTORE_ROI {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SS_POST_KPI);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, SS_POST_KPI);
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * Last single-shot state. It picks the state to return to, the same folio-aware way
     * CAPTURE_TIMER's cancel path does, plus an optional return to the pro settings wheel.
     */
    SS_POST_KPI {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, IDLE_FOLIO, INIT_STOP_PREVIEW, SETTINGS_PRO_WHEEL_OPENED);
        }

        // KPI_RECORD_COMPLETE picks the return state: folio idle, a preview rebuild for a pending
        // folio resize, the pro wheel when its data shows the shot came from the wheel by shutter
        // or key, or IDLE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.KPI_RECORD_COMPLETE == event) {
                FolioSetting setting = CameraApp.getInstance().getSettings().getFolioSetting();
                if (setting.getValue()) {
                    owner.transition(IDLE_FOLIO);
                } else if (setting.getResizeRequired()) {
                    owner.transition(INIT_STOP_PREVIEW);
                } else if (SETTINGS_PRO_WHEEL_OPENED.getStateData() != null) {
                    Bundle bundle = (Bundle) SETTINGS_PRO_WHEEL_OPENED.getStateData();
                    Event.TriggerType trigger = (Event.TriggerType) bundle.getSerializable("capture_trigger");
                    // The wheel stores EVENT as SHUTTER_BUTTON_CLICKED for shutter and key-tap
                    // captures. Example: a key tap with timer 0 in the wheel sets EVENT, so after
                    // the shot the wheel reopens with Need_Show true.
                    if (bundle.get("EVENT") == EVENTS.SHUTTER_BUTTON_CLICKED
                            || Event.TriggerType.KEY == trigger) {
                        // Need_Show is written before the transition so the wheel state sees it on
                        // entry. EVENT is cleared afterwards, so a later shot must set it again,
                        // although a stored KEY trigger still routes back here.
                        bundle.putBoolean("Need_Show",true);
                        owner.transition(SETTINGS_PRO_WHEEL_OPENED);
                        bundle.putSerializable("EVENT",null);
                        SETTINGS_PRO_WHEEL_OPENED.setStateData(bundle);
                    } else {
                        owner.transition(IDLE);
                    }
                } else {
                    owner.transition(IDLE);
                }
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SingleShotActions.class;
        }
    },

    /**
     * This enum check memory is enough or not when long pressed shutter button.
     */
    MS_CHECK_PRECONDITIONS {
        // Multi-shot chain: CHECK_PRECONDITIONS, STOP_FACE_DETECT, PRE_STOP_PREVIEW,
        // PRECAPTURE_SETUP and PRE_START_PREVIEW, then AUTO_FOCUS or straight to LOCK_EXPOSURE,
        // then a WAIT_FOR_MEMORY, CAPTURE, START_PREVIEW loop per shot, followed by the cleanup
        // tail.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, MS_STOP_FACE_DETECT);
        }

        @Override
        public void loadTransitions() {
            // Without memory at the start, no burst runs and the machine returns to IDLE.
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, IDLE);
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, MS_STOP_FACE_DETECT);
        }

        // Each multi-shot state up to the capture loop catches LONG_PRESS and stores its bundle in
        // MS_START_PREVIEW, so the latest press state, held or released, is known when the loop
        // decides whether to shoot again.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for stop face detection.
     */
    MS_STOP_FACE_DETECT {
        // Face detection is stopped before the burst; MS_START_FACE_DETECT restarts it at the end.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_PRE_STOP_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, MS_PRE_STOP_PREVIEW);
        }

        // A release during setup is recorded, so the first loop decision can already end the
        // burst.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for stop preview.
     */
    MS_PRE_STOP_PREVIEW {
        // The preview is stopped so precapture setup can run on a stopped preview, then restarted
        // in MS_PRE_START_PREVIEW.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_PRECAPTURE_SETUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, MS_PRECAPTURE_SETUP);
        }

        // Same LONG_PRESS capture as the other multi-shot states; STOP_PREVIEW_COMPLETE continues
        // through the map.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for handle PRECAPTURE_SETUP_COMPLETE.
     */
    MS_PRECAPTURE_SETUP {
        // PRECAPTURE_SETUP_COMPLETE restarts the preview before focus and exposure locking.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_PRE_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PRECAPTURE_SETUP_COMPLETE, MS_PRE_START_PREVIEW);
        }

        // Press updates keep flowing into MS_START_PREVIEW's data while setup runs.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for start preview.
     */
    MS_PRE_START_PREVIEW {
        // Both branches below are registered: normal burst focusing, or going straight to the
        // exposure lock.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_AUTO_FOCUS, MS_LOCK_EXPOSURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, MS_AUTO_FOCUS);
        }

        // PREVIEW_COMPLETE is caught here before the map's MS_AUTO_FOCUS entry is consulted. With
        // the ROI lock setting on, MS_AUTO_FOCUS is skipped and exposure is locked directly.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else if (EVENTS.PREVIEW_COMPLETE == event) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                if (settings.getRoiLockSetting().getValue()) {
                    owner.transition(MS_LOCK_EXPOSURE);
                } else {
                    owner.transition(MS_AUTO_FOCUS);
                }
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for auto focus.
     */
    MS_AUTO_FOCUS {
        // Focus once for the whole burst; FOCUS_COMPLETE moves on to lock exposure.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_LOCK_EXPOSURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, MS_LOCK_EXPOSURE);
        }

        // A release during focusing is stored for MS_START_PREVIEW's first decision.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for lock exposure when autofocus complete.
     */
    MS_LOCK_EXPOSURE {
        // Exposure is locked once before the first shot; MS_POSTCAPTURE_CLEANUP later unlocks it.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_WAIT_FOR_MEMORY);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LOCK_EXPOSURE_COMPLETE, MS_WAIT_FOR_MEMORY);
        }

        // LOCK_EXPOSURE_COMPLETE moves on through the map; press updates are kept here as
        // elsewhere in the burst.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for waiting memory release.
     */
    MS_WAIT_FOR_MEMORY {
        // Memory is checked before every shot of the burst. Running out ends the burst through a
        // preview restart in MS_START_PREVIEW_NO_MEMORY.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_CAPTURE, MS_START_PREVIEW_NO_MEMORY);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, MS_CAPTURE);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, MS_START_PREVIEW_NO_MEMORY);
        }

        // A press update here is recorded before the next capture decision.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for multi-shot capture.
     */
    MS_CAPTURE {
        // One capture per pass; JPEG_COMPLETE restarts the preview, where the loop decides whether
        // to continue.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.JPEG_COMPLETE, MS_START_PREVIEW);
        }

        // A release during capture is stored, so the burst ends after this shot.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.LONG_PRESS == event) {
                MS_START_PREVIEW.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for start preview after multi-shot capture complete.
     */
    MS_START_PREVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_WAIT_FOR_MEMORY, MS_CAPTURE_COMPLETE);
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        // After each shot the preview restarts. If the stored bundle still says longPress, another
        // shot is taken through MS_WAIT_FOR_MEMORY; otherwise the burst ends. Example: held for
        // three shots and released during the third, the release's bundle with longPress false
        // replaces the data and the next PREVIEW_COMPLETE goes to MS_CAPTURE_COMPLETE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case LONG_PRESS:
                    this.setStateData(obj);
                    break;
                case PREVIEW_COMPLETE:
                    // The data must be a Bundle; IDLE and the wheel store one before the burst
                    // starts, and each LONG_PRESS replaces it.
                    if (((Bundle) this.getStateData()).getBoolean("longPress", false)) {
                        owner.transition(MS_WAIT_FOR_MEMORY);
                    } else {
                        owner.transition(MS_CAPTURE_COMPLETE);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * Out of memory mid-burst: the preview is restarted and the burst is finished as if the press
     * had been released.
     */
    MS_START_PREVIEW_NO_MEMORY {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_CAPTURE_COMPLETE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, MS_CAPTURE_COMPLETE);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for finishing the multi-shot capture.
     */
    MS_CAPTURE_COMPLETE {
        // MS_POST_STOP_PREVIEW is listed because the ROI lock setting skips the focus cancel.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_CANCEL_AUTO_FOCUS, MS_POST_STOP_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MULTI_SHOT_COMPLETE, MS_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }

        // With the ROI lock setting on, MS_CANCEL_AUTO_FOCUS is skipped, matching the skipped
        // MS_AUTO_FOCUS at the start. The event is handled here before the map's own entry is
        // consulted.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.MULTI_SHOT_COMPLETE == event) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                if (settings.getRoiLockSetting().getValue()) {
                    owner.transition(MS_POST_STOP_PREVIEW);
                } else {
                    owner.transition(MS_CANCEL_AUTO_FOCUS);
                }
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }
    },

    /**
     * This enum is responsible for cancel auto focus.
     */
    MS_CANCEL_AUTO_FOCUS {
        // Cancels the burst's focus, then joins the path that ROI-locked bursts take directly.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_POST_STOP_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, MS_POST_STOP_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for stop preview before unlock ev.
     */
    MS_POST_STOP_PREVIEW {
        // Preview stops so exposure can be unlocked in MS_POSTCAPTURE_CLEANUP, per the enum
        // comment above.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_POSTCAPTURE_CLEANUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, MS_POSTCAPTURE_CLEANUP);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for unlock ev.
     */
    MS_POSTCAPTURE_CLEANUP {
        // POSTCAPTURE_CLEANUP_COMPLETE restarts the preview after unlocking.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_POST_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.POSTCAPTURE_CLEANUP_COMPLETE, MS_POST_START_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for start preview after unlock ev.
     */
    MS_POST_START_PREVIEW {
        // Preview restart followed by face detection and ROI restore, mirroring the single-shot
        // tail.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_START_FACE_DETECT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, MS_START_FACE_DETECT);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for start face detection.
     */
    MS_START_FACE_DETECT {
        // FACE_DETECT_COMPLETE leads to the ROI restore.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MS_RESTORE_ROI);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, MS_RESTORE_ROI);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is responsible for restore roi.
     */
    MS_RESTORE_ROI {
        // The multi-shot tail always ends in IDLE, whichever state started the burst.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return MultiShotActions.class;
        }
    },

    /**
     * This enum is for permissions
     */
    PERMISSIONS {
        // Entered with request data from INIT_OPEN_CAMERA, VID_SETUP_START, SETTINGS_CHANGING or
        // SETTINGS_OPENED_DIALOG. The only mapped exit, PERMISSION_GRANTED, goes back to
        // INIT_OPEN_CAMERA to retry the open, whichever state asked.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_OPEN_CAMERA);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PERMISSION_GRANTED, INIT_OPEN_CAMERA);
        }

        @Override
        public Class requiredActions() {
            return PermissionsActions.class;
        }
    },

    /**
     * This enum is responsible for setup video mode parameters.
     */
    VID_SETUP_START {
        // Video setup chain: VID_SETUP_START, VID_PRE_UNLOCK_ROI, VID_PRE_STOP_PREVIEW,
        // VID_PRECAPTURE_SETUP, then a stored next_state or VID_PRE_START_PREVIEW and VID_IDLE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_PRE_UNLOCK_ROI, PERMISSIONS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, VID_PRE_UNLOCK_ROI);
        }

        // A permission needed for video, such as audio recording, interrupts setup; its data is
        // passed to PERMISSIONS before the transition.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (event == EVENTS.PERMISSION_REQUIRED) {
                PERMISSIONS.setStateData(obj);
                owner.transition(PERMISSIONS);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * This enum is responsible for preview to unlock roi.
     */
    VID_PRE_UNLOCK_ROI {
        // AUTO_ADVANCE_COMPLETE enters this state; it waits for FOCUS_COMPLETE before the preview
        // is stopped.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_PRE_STOP_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_PRE_STOP_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * This enum is responsible for pre stop preview.
     */
    VID_PRE_STOP_PREVIEW {
        // STOP_PREVIEW_COMPLETE moves on to the video precapture setup with the preview stopped.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_PRECAPTURE_SETUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, VID_PRECAPTURE_SETUP);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * This enum is responsible for getting video mode ready.
     */
    VID_PRECAPTURE_SETUP {
        // The three destinations are the normal video path, the camera switch path and the
        // start-up path, chosen by the stored next_state.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_PRE_START_PREVIEW, SWITCH_START_PREVIEW,
                    INIT_START_PREVIEW);
        }

        // With no loadTransitions override the map is empty. PRECAPTURE_SETUP_COMPLETE jumps to
        // the next_state stored by INIT_ENABLE_BG_PROC, INIT_WAIT_FOR_SURFACE or
        // SWITCH_ENABLE_BG_PROC; without one, it goes to VID_PRE_START_PREVIEW.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (event == EVENTS.PRECAPTURE_SETUP_COMPLETE) {
                Bundle args = (Bundle) this.getStateData();
                if (null == args) {
                    args = new Bundle();
                }
                if (args.containsKey("next_state")) {
                    // A stored next state takes precedence.
                    owner.transition((States) args.getSerializable("next_state"));
                } else {
                    owner.transition(VID_PRE_START_PREVIEW);
                }
                // next_state is removed after use, so a later video setup, for example from
                // settings, falls back to VID_PRE_START_PREVIEW instead of repeating a start-up or
                // switch route.
                args.remove("next_state");
                setStateData(args);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * This enum is responsible for preview before starting video capture.
     */
    VID_PRE_START_PREVIEW {
        // PREVIEW_COMPLETE ends the video setup chain in VID_IDLE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, VID_IDLE);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * This enum is responsible for video mode idle state.
     */
    VID_IDLE {
        // Video-side idle, the counterpart of IDLE. Every capture, focus, exposure, zoom, DTFE and
        // settings flow listed here is entered from VID_IDLE's handler.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_WAIT_FOR_MEMORY, VID_STOP_CAPTURE_READ_PARAMS,
                    SWITCH_CAMERA_CLOSE, SINGLE_TAP_FOCUS_START, EXPOSURE_START,
                    SETTING_BAR_LIST_OPENED, DRAG_GALLERY, MODE_UI,
                    VID_ZOOM_START, DTFE_DISABLE_ROI_CLEAR_AREAS,
                    DTFE_ENABLE_ROI_ASSIGN_AREAS, DTFE_LOCK_ROI, DTFE_UNLOCK_ROI,
                    EXPOSURE_COMP_AUTO_FOCUS, SETTINGS_DRAG_OPENING_START,
                    INACTIVE_TIMEOUT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LAUNCH_MODE_UI, MODE_UI);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // handled starts false, and only the switch, capture, tap and zoom cases set it. The other
        // cases act but leave it false; since super.doHandleEvent also returns false, handleEvent
        // then consults VID_IDLE's map and handleDefault, which change nothing for those events.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = false;
            switch (event) {
                case MEDIA_CONTROL_SWITCH_CAMERA:
                case SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(obj);
                    owner.transition(SWITCH_CAMERA_CLOSE);
                    handled = true;
                    break;
                // VID_PREPARE_CAPTURE receives the start request now. The memory check in
                // VID_WAIT_FOR_MEMORY runs first and, on MEMORY_NOT_AVAILABLE, returns here.
                case VIDEO_CAPTURE:
                    VID_PREPARE_CAPTURE.setStateData(obj);
                    owner.transition(VID_WAIT_FOR_MEMORY);
                    handled = true;
                    break;
                // VID_IDLE's name is stored as the return target, so closing the bar comes back to
                // video idle rather than IDLE.
                case SETTING_BAR_LIST_OPEN_ACTION: {
                    Object data = obj;
                    if (null == data) {
                        data = new Bundle();
                    }
                    ((Bundle) data).putString("last_state", VID_IDLE.name());
                    SETTING_BAR_LIST_OPENED.setStateData(data);
                    owner.transition(SETTING_BAR_LIST_OPENED);
                    break;
                }
                // A KEY trigger starts recording just like VIDEO_CAPTURE. Touch taps only focus,
                // and only inside the preview and outside the keep-out rect; touch taps elsewhere
                // are still reported handled.
                case SINGLE_TAP_UP: {
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj)
                            .getSerializable("capture_trigger");
                    if (trigger == Event.TriggerType.KEY) {
                        VID_PREPARE_CAPTURE.setStateData(obj);
                        owner.transition(VID_WAIT_FOR_MEMORY);
                        handled = true;
                    } else {
                        PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                        if (tapAllowed(location)) {
                            if (isTapInPreview(location, true)) {
                                Bundle args = (Bundle) obj;
                                args.putSerializable("last_state", this);
                                owner.loadIfRequired(SINGLE_TAP_FOCUS_START);
                                SINGLE_TAP_FOCUS_START.setStateData(args);
                                owner.transition(SINGLE_TAP_FOCUS_START);
                            }
                        }
                        handled = true;
                    }
                    break;
                }
                // VID_ZOOM_END's data is the state to return to after zooming, here VID_IDLE. Zoom
                // gestures are consumed even when zoom is unsupported.
                case SCALE:
                case DRAG_VERTICAL:
                    AppSettings settings = CameraApp.getInstance().getSettings();
                    if (settings.getZoomSetting().isZoomSupported()) {
                        owner.loadIfRequired(VID_ZOOM_START);
                        VideoZoomActions zoomAction = (VideoZoomActions) owner
                                .getActions(VideoZoomActions.class);
                        zoomAction.setStartZoomRatio();
                        VID_ZOOM.setStateData(obj);
                        // In idle, we should end up back in idle.
                        VID_ZOOM_END.setStateData(this);
                        owner.transition(VID_ZOOM_START);
                    }
                    handled = true;
                    break;
                // Same drag handling as IDLE, except SETTINGS_CLOSED is seeded with VID_IDLE so
                // the menu closes back into video idle.
                case DRAG_HORIZONTAL: {
                    int direction = ((Bundle) obj).getInt("direction");
                    if (Event.DragDirection.RIGHT.ordinal() == direction) {
                        Bundle bundle = new Bundle(1);
                        bundle.putSerializable("last_state", VID_IDLE);
                        owner.loadIfRequired(SETTINGS_DRAG_OPENING);
                        SETTINGS_DRAG_OPENING.setStateData(obj);
                        SETTINGS_CLOSED.setStateData(bundle);
                        owner.transition(SETTINGS_DRAG_OPENING_START);
                    } else if (Event.DragDirection.LEFT.ordinal() == direction
                            && !CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode()) {
                        owner.loadIfRequired(DRAG_GALLERY);
                        DRAG_GALLERY.setStateData(obj);
                        owner.transition(DRAG_GALLERY);
                    }
                    break;
                }
                // A KEY press with enable false starts recording. A touch long press inside the
                // preview goes straight to DTFE_ENABLE_ROI_ASSIGN_AREAS without IDLE's
                // face-detection stop; a true longPress key in the bundle makes that state lock
                // the ROI afterwards.
                case LONG_PRESS: {
                    // get bundle data
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj)
                            .getSerializable("capture_trigger");
                    boolean enable = ((Bundle) obj).getBoolean("enable");
                    if (trigger == Event.TriggerType.KEY && !enable) {
                        VID_PREPARE_CAPTURE.setStateData(obj);
                        owner.transition(VID_WAIT_FOR_MEMORY);
                    } else if (trigger == Event.TriggerType.TOUCH) {
                        PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                        if (tapAllowed(location)) {
                            if (isTapInPreview(location, true)) {
                                owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                                Bundle args = (Bundle) obj;
                                args.putSerializable("last_state", this);
                                DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(obj);
                                owner.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                            }
                        }
                    }
                    break;
                }
                // Video enters compensation at EXPOSURE_COMP_AUTO_FOCUS, skipping the flash step
                // that photo idle uses. EXPOSURE_COMP_CANCEL_AUTO_FOCUS later returns to VID_IDLE
                // directly because last_state is not IDLE.
                case EXPOSURE_COMPENSATION: {
                    owner.loadIfRequired(EXPOSURE_COMP_AUTO_FOCUS);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    EXPOSURE_COMP_CANCEL_AUTO_FOCUS.setStateData(bundle);
                    owner.transition(EXPOSURE_COMP_AUTO_FOCUS);
                    break;
                }
                // EXPOSURE_END returns to VID_IDLE, and EXPOSURE_DISABLE_FLASH skips the
                // face-detection stop since the stored state is not IDLE.
                case EXPOSURE_ROI:
                    owner.loadIfRequired(EXPOSURE);
                    EXPOSURE.setStateData(obj);
                    EXPOSURE_END.setStateData(this);
                    owner.transition(EXPOSURE_START);
                    break;
                // Disabling DTFE from video returns straight to VID_IDLE after clearing areas,
                // because DTFE_DISABLE_ROI_CLEAR_AREAS restarts face detection only for IDLE.
                case DTFE_DISABLE: {
                    owner.loadIfRequired(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(b);
                    owner.transition(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    break;
                }
                // Unlike IDLE, enabling goes straight to assigning areas without stopping face
                // detection first.
                case DTFE_ENABLE: {
                    owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(b);
                    owner.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                    break;
                }
                case DTFE_LOCK: {
                    owner.loadIfRequired(DTFE_LOCK_ROI);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    DTFE_LOCK_ROI.setStateData(bundle);
                    owner.transition(DTFE_LOCK_ROI);
                    break;
                }
                case DTFE_UNLOCK: {
                    owner.loadIfRequired(DTFE_UNLOCK_ROI);
                    Bundle b = (obj == null) ? new Bundle(1) : (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_UNLOCK_ROI.setStateData(b);
                    owner.transition(DTFE_UNLOCK_ROI);
                    break;
                }
                default:
                    break;
            }
            // This fallback is always false, so the decision really rests with handleEvent's map
            // and handleDefault step.
            if (false == handled) {
                handled = super.doHandleEvent(owner, event, obj);
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Memory check before recording; without memory the machine returns to VID_IDLE.
     */
    VID_WAIT_FOR_MEMORY {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_PREPARE_CAPTURE, VID_IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, VID_PREPARE_CAPTURE);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, VID_IDLE);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Waits for the recorder to be prepared; recording errors and storage events stop the attempt.
     */
    VID_PREPARE_CAPTURE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_WAIT_FOR_START_TONE, VID_START_CAPTURE,
                    VID_STOP_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            // The STORAGE map entry is reached only through the switch's default path, which
            // STORAGE never takes here, since the switch below intercepts it.
            mTransitionMap.put(EVENTS.RECORDING_ERROR, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.STORAGE, VID_STOP_CAPTURE);
        }

        // VID_WAIT_FOR_START_TONE's data must already hold a Boolean, because it is unboxed for
        // every event that reaches this state. It records whether the start tone has already
        // played.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            boolean bFinished = (boolean) VID_WAIT_FOR_START_TONE.getStateData();
            switch (event) {
                // Only an unmount of the current storage stops the attempt; other storage events
                // are consumed with no change.
                case STORAGE:
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        owner.transition(VID_STOP_CAPTURE);
                    }
                    break;
                // With the shutter tone on and not yet finished, recording waits for
                // RECORDER_START_TONE_FINSIHED in VID_WAIT_FOR_START_TONE; otherwise it starts
                // immediately. Example: tone setting on and flag false goes to the wait.
                case RECORDER_PREPARED:
                    ShutterToneSetting setting = CameraApp.getInstance().getSettings()
                            .getShutterToneSetting();
                    if (setting.getValue() && !bFinished) {
                        owner.transition(VID_WAIT_FOR_START_TONE);
                    } else {
                        owner.transition(VID_START_CAPTURE);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Recording start is held until the start tone ends, so the tone is not recorded; unmounting
     * storage meanwhile stops the attempt.
     */
    VID_WAIT_FOR_START_TONE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            // Wait for start tone portion of recording
            owner.addTransitions(this, VID_START_CAPTURE, VID_STOP_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.RECORDER_START_TONE_FINSIHED, VID_START_CAPTURE);
        }

        // The handler adds only the storage check; the tone-finished event moves on through the
        // map.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case STORAGE:
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        owner.transition(VID_STOP_CAPTURE);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Waits for RECORDING_STARTED, then reads recording parameters before entering VID_CAPTURING.
     */
    VID_START_CAPTURE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            // Go to the read params state after retrieving recording data
            owner.addTransitions(this, VID_START_CAPTURE_READ_PARAMS, VID_STOP_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.RECORDING_STARTED, VID_START_CAPTURE_READ_PARAMS);
            mTransitionMap.put(EVENTS.RECORDING_ERROR, VID_STOP_CAPTURE);
        }

        // A current-storage unmount marks the actions and stops; RECORDING_STARTED and
        // RECORDING_ERROR use the map.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case STORAGE:
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        owner.transition(VID_STOP_CAPTURE);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Tap-to-focus, shared by photo and video. The caller's last_state decides the return;
     * BATTERY_LOW leaves for VID_LOW_BATTERY when recording.
     */
    SINGLE_TAP_FOCUS_START {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_LOW_BATTERY, IDLE, VID_IDLE,
                    VID_CAPTURING, VID_PAUSED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
        }

        // ONSINGLETAP_FOCUS_COMPLETE returns to the state that started the focus; IDLE, VID_IDLE,
        // VID_CAPTURING and VID_PAUSED each store themselves as last_state before entering, and
        // the data must be a Bundle holding it.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case ONSINGLETAP_FOCUS_COMPLETE:
                    // Return to the state that started the tap focus.
                    Bundle args = (Bundle) getStateData();
                    States lastState = (States) args.getSerializable("last_state");
                    owner.transition(lastState);
                    handled = true;
                    break;
                default:
                    // Other events go to the base doHandleEvent, which returns false, so
                    // handleEvent then applies the map, BATTERY_LOW to VID_LOW_BATTERY, and
                    // handleDefault after it.
                    handled = super.doHandleEvent(owner, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * Recording has started; parameters are read before VID_CAPTURING. Stop, back, low battery and
     * interruptions are already honoured here.
     */
    VID_START_CAPTURE_READ_PARAMS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_CAPTURING, VID_STOP_CAPTURE, VID_LOW_BATTERY,
                    SINGLE_TAP_FOCUS_START);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.READ_PARAMS_COMPLETE, VID_CAPTURING);
            mTransitionMap.put(EVENTS.BACK_KEY, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            // A second VIDEO_CAPTURE toggles recording off, so a quick double press stops even
            // before VID_CAPTURING is reached.
            mTransitionMap.put(EVENTS.VIDEO_CAPTURE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.ONSINGLETAP_FOCUS_BEGIN, SINGLE_TAP_FOCUS_START);
        }

        // Leaving the activity stops recording with a bundle holding pause true in
        // VID_STOP_CAPTURE's data, replacing whatever was stored there before.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.ACTIVITY_PAUSE.equals(event)) {
                Bundle b = new Bundle(1);
                b.putBoolean("pause", true);
                VID_STOP_CAPTURE.setStateData(b);
                owner.transition(VID_STOP_CAPTURE);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Active recording. The listed paths cover stopping, snapshots, pausing, zoom, focus,
     * exposure, DTFE, the setting bar and the folio save-and-exit.
     */
    VID_CAPTURING {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_ZOOM_START,
                    VID_SNAPSHOT, VID_PAUSE_CAPTURE, VID_SAVE_AND_EXIT,
                    DTFE_DISABLE_ROI_CLEAR_AREAS,
                    DTFE_ENABLE_ROI_ASSIGN_AREAS, DTFE_LOCK_ROI, DTFE_UNLOCK_ROI, SINGLE_TAP_FOCUS_START,
                    EXPOSURE_START, SETTING_BAR_LIST_OPENED, EXPOSURE_COMP_AUTO_FOCUS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_CAPTURE, VID_STOP_CAPTURE);
            // VIDEO_PAUSE starts pausing; a failure returns to this state from VID_PAUSE_CAPTURE.
            mTransitionMap.put(EVENTS.VIDEO_PAUSE, VID_PAUSE_CAPTURE);
            mTransitionMap.put(EVENTS.FOLIO_CLOSED, VID_SAVE_AND_EXIT);
            // The shutter takes a still snapshot during recording instead of starting a photo
            // capture.
            mTransitionMap.put(EVENTS.SHUTTER_BUTTON_CLICKED, VID_SNAPSHOT);
        }

        // Unlike VID_IDLE, handled starts true here, so every case below reports handled and
        // handleEvent does not consult the map again.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case ACTIVITY_PAUSE: {
                    Bundle b = new Bundle();
                    b.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(b);
                    owner.transition(VID_STOP_CAPTURE);
                    break;
                }
                // Closing the folio while recording saves and exits instead of taking
                // handleDefault's immediate EXIT. The FOLIO exit type is still recorded on CLOSE's
                // data, as handleDefault would record it.
                case FOLIO_CLOSED: {
                    Object exitData = CLOSE.getStateData();
                    if (exitData == null) {
                        exitData = new Bundle();
                    }
                    ((Bundle) exitData).putString(UserExitAppEvent.EXITTYPE, UserExitAppEvent.APP_EXIT_TYPE.FOLIO.toString());
                    CLOSE.setStateData(exitData);
                    owner.transition(VID_SAVE_AND_EXIT);
                    break;
                }
                // The current-storage unmount stops recording through this case; the map has no
                // STORAGE entry for this state.
                case STORAGE:
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                        owner.transition(VID_STOP_CAPTURE);
                    }
                    break;
                // VID_CAPTURING's name is stored so the bar, and SPECIAL_UPDATE_PARAMETERS after
                // it, return to recording.
                case SETTING_BAR_LIST_OPEN_ACTION: {
                    Object data = obj;
                    if (null == data) {
                        data = new Bundle();
                    }
                    ((Bundle) data).putString("last_state", VID_CAPTURING.name());
                    SETTING_BAR_LIST_OPENED.setStateData(data);
                    owner.transition(SETTING_BAR_LIST_OPENED);
                    break;
                }
                // A KEY tap stops recording. Touch taps focus only inside the preview and outside
                // the keep-out rect, and are consumed otherwise.
                case SINGLE_TAP_UP: {
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                    if (trigger == Event.TriggerType.KEY) {
                        // A key tap stops the current recording.
                        owner.transition(VID_STOP_CAPTURE);
                    } else {
                        PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                        if (tapAllowed(location)) {
                            if (isTapInPreview(location, true)) {
                                Bundle args = (Bundle) obj;
                                args.putSerializable("last_state", this);
                                owner.loadIfRequired(SINGLE_TAP_FOCUS_START);
                                SINGLE_TAP_FOCUS_START.setStateData(args);
                                owner.transition(SINGLE_TAP_FOCUS_START);
                            }
                        }
                        handled = true;
                    }
                    break;
                }
                // The zoom return target is VID_CAPTURING. Gestures are consumed even when zoom is
                // unsupported, since handled starts true.
                case SCALE:
                case DRAG_VERTICAL:
                    AppSettings settings = CameraApp.getInstance().getSettings();
                    if (settings.getZoomSetting().isZoomSupported()) {
                        owner.loadIfRequired(VID_ZOOM_START);
                        VideoZoomActions zoomActions = (VideoZoomActions) owner
                                .getActions(VideoZoomActions.class);
                        zoomActions.setStartZoomRatio();
                        VID_ZOOM.setStateData(obj);
                        // In capturing, we should end up back in capturing.
                        VID_ZOOM_END.setStateData(this);
                        owner.transition(VID_ZOOM_START);
                    }
                    break;
                // A KEY press with enable false stops recording, the counterpart of VID_IDLE
                // starting it. A touch press in the preview assigns DTFE areas without a
                // face-detection stop.
                case LONG_PRESS: {
                    // get bundle data
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj)
                            .getSerializable("capture_trigger");
                    boolean enable = ((Bundle) obj).getBoolean("enable");
                    if (trigger == Event.TriggerType.KEY && !enable) {
                        owner.transition(VID_STOP_CAPTURE);
                    } else if (trigger == Event.TriggerType.TOUCH) {
                        PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                        if (tapAllowed(location)) {
                            if (isTapInPreview(location, true)) {
                                owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                                Bundle args = (Bundle) obj;
                                args.putSerializable("last_state", this);
                                DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(obj);
                                owner.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                            }
                        }
                    }
                    break;
                }
                // Compensation starts at EXPOSURE_COMP_AUTO_FOCUS and, with last_state
                // VID_CAPTURING, EXPOSURE_COMP_CANCEL_AUTO_FOCUS returns straight here.
                case EXPOSURE_COMPENSATION: {
                    owner.loadIfRequired(EXPOSURE_COMP_AUTO_FOCUS);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    EXPOSURE_COMP_CANCEL_AUTO_FOCUS.setStateData(bundle);
                    owner.transition(EXPOSURE_COMP_AUTO_FOCUS);
                    break;
                }
                case EXPOSURE_ROI:
                    owner.loadIfRequired(EXPOSURE);
                    EXPOSURE.setStateData(obj);
                    EXPOSURE_END.setStateData(this);
                    owner.transition(EXPOSURE_START);
                    break;
                // The DTFE cases mirror VID_IDLE's, with VID_CAPTURING as the return state.
                case DTFE_DISABLE: {
                    owner.loadIfRequired(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(b);
                    owner.transition(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    break;
                }
                case DTFE_ENABLE: {
                    owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(b);
                    owner.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                    break;
                }
                case DTFE_LOCK: {
                    owner.loadIfRequired(DTFE_LOCK_ROI);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    DTFE_LOCK_ROI.setStateData(bundle);
                    owner.transition(DTFE_LOCK_ROI);
                    break;
                }
                case DTFE_UNLOCK: {
                    owner.loadIfRequired(DTFE_UNLOCK_ROI);
                    Bundle b = (obj == null) ? new Bundle(1) : (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_UNLOCK_ROI.setStateData(b);
                    owner.transition(DTFE_UNLOCK_ROI);
                    break;
                }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }

        // Private copy that hides the enum's static tapAllowed inside VID_CAPTURING's body; the
        // logic is the same.
        private boolean tapAllowed(PointF location) {
            return null != location && TouchBorder.isTouchAllowed(location.x, location.y);
        }
    },

    /**
     * Video zoom setup. It runs during recording, from idle or paused, so battery, stop and
     * interruption events are mapped in every video zoom state.
     */
    VID_ZOOM_START {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_LOW_BATTERY, VID_STOP_CAPTURE, VID_ZOOM);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, VID_ZOOM);
        }

        // Gestures during setup replace VID_ZOOM's data. STORAGE clears VID_ZOOM_END's return
        // state, so when the zoom ends VID_ZOOM_END falls back to VID_STOP_CAPTURE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    // Set zoom params
                    VID_ZOOM.setStateData(obj);
                    break;
                // After noting an unmount, control falls into the default branch, so STORAGE also
                // goes through the map and handleDefault, which leave it unhandled.
                case STORAGE:
                    VID_ZOOM_END.setStateData(null);
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
                // Case order does not affect matching, so ACTIVITY_PAUSE after default is still
                // matched directly; it stops recording with a pause bundle.
                case ACTIVITY_PAUSE: {
                    Bundle b = new Bundle();
                    b.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(b);
                    owner.transition(VID_STOP_CAPTURE);
                    break;
                }
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoZoomActions.class;
        }
    },

    /**
     * One video zoom step; ZOOM_COMPLETE idles between steps in VID_ZOOM_IDLE.
     */
    VID_ZOOM {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_ZOOM_IDLE,
                    VID_ZOOM_CANCEL);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.ZOOM_COMPLETE, VID_ZOOM_IDLE);
        }

        // A new gesture mid-step is stored in VID_ZOOM's own data, and VID_ZOOM_CANCEL waits for
        // the step to finish before deciding whether to continue.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    // Set zoom params
                    this.setStateData(obj);
                    owner.transition(VID_ZOOM_CANCEL);
                    break;
                // Same storage handling as VID_ZOOM_START: the return state is cleared and control
                // falls into default.
                case STORAGE:
                    VID_ZOOM_END.setStateData(null);
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
                case ACTIVITY_PAUSE: {
                    Bundle b = new Bundle();
                    b.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(b);
                    owner.transition(VID_STOP_CAPTURE);
                    break;
                }
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoZoomActions.class;
        }
    },

    /**
     * Between video zoom steps. A gesture restarts a step, and ZOOM_EXIT finishes through
     * VID_ZOOM_END.
     */
    VID_ZOOM_IDLE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_CAPTURING,
                    VID_ZOOM, VID_ZOOM_END);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.ZOOM_EXIT, VID_ZOOM_END);
        }

        // Besides gestures and ZOOM_EXIT, this state handles storage and pause exactly as the
        // other video zoom states do.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    VID_ZOOM.setStateData(obj);
                    owner.transition(VID_ZOOM);
                    break;
                case STORAGE:
                    VID_ZOOM_END.setStateData(null);
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
                case ACTIVITY_PAUSE: {
                    Bundle b = new Bundle();
                    b.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(b);
                    owner.transition(VID_STOP_CAPTURE);
                    break;
                }
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoZoomActions.class;
        }
    },

    /**
     * Waits for the interrupted step to complete while collecting newer gestures.
     */
    VID_ZOOM_CANCEL {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_ZOOM, VID_ZOOM_END);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.ZOOM_EXIT, VID_ZOOM_END);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SCALE:
                case DRAG_VERTICAL:
                    VID_ZOOM.setStateData(obj);
                    break;
                // VID_ZOOM's data must be a Bundle. enable false ends the session in VID_ZOOM_END,
                // otherwise another VID_ZOOM step runs.
                case ZOOM_COMPLETE:
                    Bundle b = (Bundle) VID_ZOOM.getStateData();
                    if (!b.getBoolean("enable")) {
                        owner.transition(VID_ZOOM_END);
                    } else {
                        owner.transition(VID_ZOOM);
                    }
                    break;
                case STORAGE:
                    VID_ZOOM_END.setStateData(null);
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                // After the storage bookkeeping, STORAGE falls into default like the other video
                // zoom states.
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
                // The local is named b1 because b is already declared in this switch's scope by
                // the ZOOM_COMPLETE case.
                case ACTIVITY_PAUSE: {
                    Bundle b1 = new Bundle();
                    b1.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(b1);
                    owner.transition(VID_STOP_CAPTURE);
                    break;
                }
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoZoomActions.class;
        }
    },

    /**
     * Returns to the state stored when zooming began; with no loadTransitions override its map is
     * empty.
     */
    VID_ZOOM_END {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_CAPTURING, VID_PAUSED, VID_STOP_CAPTURE, VID_IDLE);
        }

        // The return state is VID_IDLE, VID_CAPTURING or VID_PAUSED as set by the caller. A null
        // value, which a STORAGE event during zoom produces, falls back to VID_STOP_CAPTURE.
        // Example: zooming while recording, storage event, then WRITE_PARAMS_COMPLETE leads to
        // VID_STOP_CAPTURE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case WRITE_PARAMS_COMPLETE:
                    States state = (States) this.getStateData();
                    if (null == state) {
                        state = VID_STOP_CAPTURE;
                    }
                    owner.transition(state);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoZoomActions.class;
        }
    },

    /**
     * Still snapshot taken during recording; JPEG_COMPLETE returns to VID_CAPTURING.
     */
    VID_SNAPSHOT {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_CAPTURING, VID_LOW_BATTERY, VID_STOP_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.JPEG_COMPLETE, VID_CAPTURING);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
        }

        /**
         * Ignore these events in this state.
         *  - SINGLE_TAP_UP
         *  - LONG_PRESS
         */
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            // Taps and long presses are consumed without effect, so they cannot start focus or
            // stop recording while the snapshot is taken.
            boolean handled = true;
            switch (event) {
                case SINGLE_TAP_UP:
                case LONG_PRESS:
                    break;
                // Pausing the activity mid-snapshot stops recording with the pause bundle, as in
                // the other recording states.
                case ACTIVITY_PAUSE: {
                    Bundle b = new Bundle();
                    b.putBoolean("pause", true);
                    VID_STOP_CAPTURE.setStateData(b);
                    owner.transition(VID_STOP_CAPTURE);
                    break;
                }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Pausing in progress. VIDEO_PAUSE_COMPLETE continues into the paused setup, while
     * VIDEO_PAUSE_FAILED returns to recording.
     */
    VID_PAUSE_CAPTURE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_CAPTURING,
                    VID_PAUSED_SETUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_PAUSE_COMPLETE, VID_PAUSED_SETUP);
            mTransitionMap.put(EVENTS.VIDEO_PAUSE_FAILED, VID_CAPTURING);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * WRITE_PARAMS_COMPLETE finishes the paused setup and enters VID_PAUSED.
     */
    VID_PAUSED_SETUP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_PAUSED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_PAUSED);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Recording paused. It offers the same focus, exposure, DTFE and zoom flows as VID_CAPTURING,
     * plus resume.
     */
    VID_PAUSED {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_PAUSED_CLEANUP,
                    VID_PAUSED_SNAPSHOT, VID_ZOOM_START, VID_SAVE_AND_EXIT,
                    DTFE_DISABLE_ROI_CLEAR_AREAS,
                    SETTING_BAR_LIST_OPENED,
                    DTFE_ENABLE_ROI_ASSIGN_AREAS, DTFE_LOCK_ROI, DTFE_UNLOCK_ROI, SINGLE_TAP_FOCUS_START,
                    EXPOSURE_START, EXPOSURE_COMP_AUTO_FOCUS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            // An inactivity timeout while paused saves the recording and exits rather than just
            // exiting.
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, VID_SAVE_AND_EXIT);
            mTransitionMap.put(EVENTS.BACK_KEY, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_RESUME, VID_PAUSED_CLEANUP);
            mTransitionMap.put(EVENTS.VIDEO_CAPTURE, VID_STOP_CAPTURE);
            // The shutter takes a snapshot while paused, returning here on JPEG_COMPLETE.
            mTransitionMap.put(EVENTS.SHUTTER_BUTTON_CLICKED, VID_PAUSED_SNAPSHOT);
        }

        // handled starts false. Cases that only act, such as the bar, zoom, long press, exposure
        // and DTFE, leave it false, so handleEvent also consults the map and handleDefault, which
        // have no entries for those events.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = false;
            switch (event) {
                case SETTING_BAR_LIST_OPEN_ACTION: {
                    Object data = obj;
                    if (null == data) {
                        data = new Bundle();
                    }
                    ((Bundle) data).putString("last_state", VID_PAUSED.name());
                    SETTING_BAR_LIST_OPENED.setStateData(data);
                    owner.transition(SETTING_BAR_LIST_OPENED);
                    break;
                }
                // A KEY tap stops the paused recording; touch taps focus and come back here
                // through last_state.
                case SINGLE_TAP_UP: {
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                    if (trigger == Event.TriggerType.KEY) {
                        // A key tap stops the current recording.
                        owner.transition(VID_STOP_CAPTURE);
                        handled = true;
                    } else {
                        PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                        if (tapAllowed(location)) {
                            if (isTapInPreview(location, true)) {
                                Bundle args = (Bundle) obj;
                                args.putSerializable("last_state", this);
                                owner.loadIfRequired(SINGLE_TAP_FOCUS_START);
                                SINGLE_TAP_FOCUS_START.setStateData(args);
                                owner.transition(SINGLE_TAP_FOCUS_START);
                            }
                        }
                        handled = true;
                    }
                    break;
                }
                // Zoom while paused returns to VID_PAUSED through VID_ZOOM_END's stored state.
                case SCALE:
                case DRAG_VERTICAL:
                    AppSettings settings = CameraApp.getInstance().getSettings();
                    if (settings.getZoomSetting().isZoomSupported()) {
                        owner.loadIfRequired(VID_ZOOM_START);
                        // In paused, we should end up back in paused.
                        VideoZoomActions zoomAction = (VideoZoomActions) owner
                                .getActions(VideoZoomActions.class);
                        zoomAction.setStartZoomRatio();
                        VID_ZOOM.setStateData(obj);
                        VID_ZOOM_END.setStateData(this);
                        owner.transition(VID_ZOOM_START);
                    }
                    break;
                // Unlike recording and idle, any long press here, key or touch, is treated only as
                // a DTFE request at its location.
                case LONG_PRESS: {
                    PointF location = (PointF) ((Bundle) obj).getParcelable("location");
                    if (tapAllowed(location)) {
                        if (isTapInPreview(location, true)) {
                            owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                            Bundle args = (Bundle) obj;
                            args.putSerializable("last_state", this);
                            DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(obj);
                            owner.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                        }
                    }
                    break;
                }
                case EXPOSURE_COMPENSATION: {
                    owner.loadIfRequired(EXPOSURE_COMP_AUTO_FOCUS);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    EXPOSURE_COMP_CANCEL_AUTO_FOCUS.setStateData(bundle);
                    owner.transition(EXPOSURE_COMP_AUTO_FOCUS);
                    break;
                }
                case EXPOSURE_ROI:
                    owner.loadIfRequired(EXPOSURE);
                    EXPOSURE.setStateData(obj);
                    EXPOSURE_END.setStateData(this);
                    owner.transition(EXPOSURE_START);
                    break;
                case DTFE_DISABLE: {
                    owner.loadIfRequired(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(b);
                    owner.transition(DTFE_DISABLE_ROI_CLEAR_AREAS);
                    break;
                }
                case DTFE_ENABLE: {
                    owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                    Bundle b = (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(b);
                    owner.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                    break;
                }
                case DTFE_LOCK: {
                    owner.loadIfRequired(DTFE_LOCK_ROI);
                    Bundle bundle = new Bundle(1);
                    bundle.putSerializable("last_state", this);
                    DTFE_LOCK_ROI.setStateData(bundle);
                    owner.transition(DTFE_LOCK_ROI);
                    break;
                }
                case DTFE_UNLOCK: {
                    owner.loadIfRequired(DTFE_UNLOCK_ROI);
                    Bundle b = (obj == null) ? new Bundle(1) : (Bundle) obj;
                    b.putSerializable("last_state", this);
                    DTFE_UNLOCK_ROI.setStateData(b);
                    owner.transition(DTFE_UNLOCK_ROI);
                    break;
                }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Snapshot while paused; JPEG_COMPLETE returns to VID_PAUSED.
     */
    VID_PAUSED_SNAPSHOT {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_PAUSED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.JPEG_COMPLETE, VID_PAUSED);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Resume in progress. WRITE_PARAMS_COMPLETE leads to VID_RESUME_CAPTURE, which waits for the
     * recorder to resume.
     */
    VID_PAUSED_CLEANUP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_RESUME_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, VID_RESUME_CAPTURE);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * VIDEO_RESUME_COMPLETE returns to active recording.
     */
    VID_RESUME_CAPTURE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE, VID_LOW_BATTERY, VID_CAPTURING);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.ACTIVITY_PAUSE, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.BATTERY_LOW, VID_LOW_BATTERY);
            mTransitionMap.put(EVENTS.RECORDER_STOPPED, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.SYSTEM_INTERUPTION, VID_STOP_CAPTURE);
            mTransitionMap.put(EVENTS.VIDEO_RESUME_COMPLETE, VID_CAPTURING);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * NOTIFY_COMPLETE follows the low-battery notice and stops recording; no other exit is mapped.
     */
    VID_LOW_BATTERY {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_STOP_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.NOTIFY_COMPLETE, VID_STOP_CAPTURE);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Final recording stop. Video-service capture goes to review, otherwise to VID_IDLE.
     */
    VID_STOP_CAPTURE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_IDLE, VID_REVIEW);
        }

        // With no loadTransitions override, only the cases below and handleDefault apply.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                // An unmount during the stop is recorded on the actions but causes no transition,
                // since the machine is already stopping.
                case STORAGE:
                    boolean currentUnmounted = ((Bundle) obj)
                            .getBoolean("current_unmounted", false);
                    if (currentUnmounted) {
                        VideoCameraActions action = (VideoCameraActions) owner
                                .getActions(VideoCameraActions.class);
                        action.setCurrentStorageUnmounted();
                    }
                    break;
                // A recording error during the stop goes back to VID_IDLE without review, even in
                // video-service capture.
                case RECORDING_ERROR:
                    owner.transition(VID_IDLE);
                    break;
                case RECORDING_STOPPED:
                    if(CameraApp.getInstance().getSettings().getCaptureIntentSetting().isVideoServiceMode()) {
                        owner.transition(VID_REVIEW);
                    } else {
                        owner.transition(VID_IDLE);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Leaving video: after the parameter read, focus is cancelled, then the preview stops.
     */
    VID_POST_UNLOCK_ROI {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_POST_STOP_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, VID_POST_STOP_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Entered from MODE_SETUP when leaving video or slow motion. The chain READ_PARAMS,
     * POST_UNLOCK_ROI, POST_STOP_PREVIEW, POSTCAPTURE_CLEANUP and POST_START_PREVIEW rebuilds the
     * preview for the new mode.
     */
    VID_STOP_CAPTURE_READ_PARAMS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            // Go to the unlock ROI state
            owner.addTransitions(this, VID_POST_UNLOCK_ROI);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.READ_PARAMS_COMPLETE, VID_POST_UNLOCK_ROI);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Video-service review. Inactivity and accept lead to approval and exit; cancel or back return
     * to VID_IDLE for another recording.
     */
    VID_REVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_REVIEW_APPROVED, VID_REVIEW_CANCELED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, VID_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_ACCEPT, VID_REVIEW_APPROVED);
            mTransitionMap.put(EVENTS.REVIEW_CANCEL, VID_REVIEW_CANCELED);
            mTransitionMap.put(EVENTS.BACK_KEY, VID_REVIEW_CANCELED);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * REVIEW_COMPLETE after cancelling returns to video idle.
     */
    VID_REVIEW_CANCELED {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.REVIEW_COMPLETE, VID_IDLE);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * REVIEW_COMPLETE after approval exits the app.
     */
    VID_REVIEW_APPROVED {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXIT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.REVIEW_COMPLETE, EXIT);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * SETTING_BAR_LIST_OPENED is listed here, although only STOP_PREVIEW_COMPLETE is mapped.
     */
    VID_POST_STOP_PREVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_POSTCAPTURE_CLEANUP, SETTING_BAR_LIST_OPENED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, VID_POSTCAPTURE_CLEANUP);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Ends the video-exit chain. MODE_SETUP may have stored a next_state name in its data;
     * otherwise the choice is between face detection and ROI restore.
     */
    VID_POST_START_PREVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_START_FACE_DETECTION, VID_RESTORE_ROI,
                    SETTINGS_PRO_WHEEL_OPENED, FIRST_USE_PANORAMA_HELP, FIRST_USE_ANYWHERE_HELP);
        }

        // PREVIEW_COMPLETE checks MODE_SETUP's next_state name in order: pro wheel, panorama help,
        // tap-anywhere help. Otherwise this state's setroi flag picks VID_RESTORE_ROI over
        // INIT_START_FACE_DETECTION. Example: leaving video for pro stores IDLE's name, none
        // match, and setroi absent leads to INIT_START_FACE_DETECTION.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.PREVIEW_COMPLETE == event) {
                // A next state may have been stored by the mode setup.
                Bundle mode_startup_bundle = (Bundle) MODE_SETUP.getStateData();
                String mode_startup_bundle_next_state = null;
                if (mode_startup_bundle != null) {
                    mode_startup_bundle_next_state = mode_startup_bundle.getString("next_state");
                }
                if (null != mode_startup_bundle_next_state
                        && SETTINGS_PRO_WHEEL_OPENED.name().equals(mode_startup_bundle_next_state)) {
                    owner.transition(SETTINGS_PRO_WHEEL_OPENED);
                } else if (null != mode_startup_bundle_next_state
                        && FIRST_USE_PANORAMA_HELP.name().equals(mode_startup_bundle_next_state)) {
                    owner.transition(FIRST_USE_PANORAMA_HELP);
                } else if (null != mode_startup_bundle_next_state
                        && FIRST_USE_ANYWHERE_HELP.name().equals(mode_startup_bundle_next_state)) {
                    owner.transition(FIRST_USE_ANYWHERE_HELP);
                } else {
                    // setroi reads false when the data is null or the key is missing.
                    Object args = this.getStateData();
                    // Restore the ROI if requested.
                    final boolean setROI = null != args && ((Bundle) args).getBoolean(
                            "setroi");
                    if (setROI) {
                        owner.transition(VID_RESTORE_ROI);
                    } else {
                        owner.transition(INIT_START_FACE_DETECTION);
                    }
                }
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * POSTCAPTURE_CLEANUP_COMPLETE restarts the preview.
     */
    VID_POSTCAPTURE_CLEANUP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, VID_POST_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.POSTCAPTURE_CLEANUP_COMPLETE, VID_POST_START_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * After the ROI is written back the machine returns to IDLE.
     */
    VID_RESTORE_ROI {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return VideoCameraActions.class;
        }
    },

    /**
     * Entered from VID_CAPTURING on FOLIO_CLOSED and from VID_PAUSED on INACTIVE_TIMEOUT. It waits
     * for the recording to end, normally or with an error, then exits.
     */
    VID_SAVE_AND_EXIT {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXIT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.RECORDING_STOPPED, EXIT);
            mTransitionMap.put(EVENTS.RECORDING_ERROR, EXIT);
        }

        @Override
        public Class requiredActions() {
            return ErrorActions.class;
        }
    },

    /**
     * This enum handles an error.
     */
    ERROR {
        // handleDefault enters ERROR only when not already in it and first stores the error data
        // in the FSM data. Only CLOSE_APP or ERROR_CLOSED lead out, to CLOSE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, CLOSE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.CLOSE_APP, CLOSE);
            mTransitionMap.put(EVENTS.ERROR_CLOSED, CLOSE);
        }

        @Override
        public Class requiredActions() {
            return ErrorActions.class;
        }
    },

    /**
     * This enum exits the application.
     */
    EXIT {
        // Exit path shared by review approval, inactivity and folio close; CLOSE_APP then runs the
        // normal close.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, CLOSE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.CLOSE_APP, CLOSE);
        }

        @Override
        public Class requiredActions() {
            return ExitActions.class;
        }
    },

    /**
     * Entered when the app inactivity time ends.
     */
    INACTIVE_TIMEOUT {
        // AUTO_ADVANCE_COMPLETE after the inactivity handling leads to EXIT.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXIT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, EXIT);
        }

        @Override
        public Class requiredActions() {
            return InactivityTimeoutActions.class;
        }
    },

    /**
     * This enum is used while the settings menu is opening.
     */
    SETTINGS_OPENING {
        // Settings menu opening by tap; SETTINGS_OPENED_FINISHED completes it and back aborts to
        // SETTINGS_CLOSED.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_OPENED, SETTINGS_CLOSED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_FINISHED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum is responsible for setting up the drag to open settings menu.
     */
    SETTINGS_DRAG_OPENING_START {
        // Setup for opening settings by drag; AUTO_ADVANCE_COMPLETE starts the drag proper.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_DRAG_OPENING);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, SETTINGS_DRAG_OPENING);
        }

        // Drags that arrive during setup only replace SETTINGS_DRAG_OPENING's data, so it starts
        // from the newest position.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_HORIZONTAL == event) {
                SETTINGS_DRAG_OPENING.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum while the settings menu is opening via drag.
     */
    SETTINGS_DRAG_OPENING {
        // Menu follows the finger; lists itself so each drag step can re-enter it.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_OPENED, SETTINGS_DRAG_OPENING, SETTINGS_CLOSED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_FINISHED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_CLOSED_FINISHED, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.SETTINGS_DRAG_ERROR, SETTINGS_CLOSED);
        }

        // Each DRAG_HORIZONTAL re-enters the same state with new data, letting its actions follow
        // the drag; finish, close or drag-error events end it through the map.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_HORIZONTAL == event) {
                SETTINGS_DRAG_OPENING.setStateData(obj);
                owner.transition(SETTINGS_DRAG_OPENING);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum is responsible for setting up the drag to close settings menu.
     */
    SETTINGS_DRAG_CLOSING_START {
        // Setup for closing by drag, the mirror of SETTINGS_DRAG_OPENING_START.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_DRAG_CLOSING);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, SETTINGS_DRAG_CLOSING);
        }

        // Drags during setup update SETTINGS_DRAG_CLOSING's data only.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_HORIZONTAL == event) {
                SETTINGS_DRAG_CLOSING.setStateData(obj);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum while the settings menu is closing via drag.
     */
    SETTINGS_DRAG_CLOSING {
        // The closing drag re-enters itself per step, and a drag error leaves the menu open.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_OPENED, SETTINGS_CLOSED, SETTINGS_DRAG_CLOSING);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.SETTINGS_OPENED_FINISHED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_CLOSED_FINISHED, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.SETTINGS_DRAG_ERROR, SETTINGS_OPENED);
        }

        // DRAG_HORIZONTAL re-enters with fresh data; the map handles open, close and error.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_HORIZONTAL == event) {
                SETTINGS_DRAG_CLOSING.setStateData(obj);
                owner.transition(SETTINGS_DRAG_CLOSING);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum is entered when the settings menu is opened.
     */
    SETTINGS_OPENED {
        // Settings menu fully open. Paths cover closing, spinning the wheel and the setting-change
        // chain.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INACTIVE_TIMEOUT, SETTINGS_CLOSED,
                    SETTINGS_DRAG_CLOSING_START, SETTINGS_DRAG_SPIN, SETTINGS_CHANGING,
                    SETTINGS_CHANGING_UPDATE_BUTTONS, SETTINGS_UPDATE_PARAMS, SETTINGS_UPDATE_STOP_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            // A storage change while open redraws the buttons through
            // SETTINGS_CHANGING_UPDATE_BUTTONS.
            mTransitionMap.put(EVENTS.STORAGE, SETTINGS_CHANGING_UPDATE_BUTTONS);
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
        }

        // LEFT drag starts closing by drag, a vertical drag spins the wheel, and a tap or a long
        // press with enable false selects a setting. Other horizontal drags fall to the map and
        // defaults.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.DRAG_HORIZONTAL == event) {
                int direction = ((Bundle) obj).getInt("direction");
                if (Event.DragDirection.LEFT.ordinal() == direction) {
                    // Both closing states get the same bundle, so the drag state has data even if
                    // no further drag arrives during setup.
                    SETTINGS_DRAG_CLOSING_START.setStateData(obj);
                    SETTINGS_DRAG_CLOSING.setStateData(obj);
                    owner.transition(SETTINGS_DRAG_CLOSING_START);
                    handled = true;
                } else {
                    handled = handleTransition(owner, this, event, obj);
                }
            } else if (EVENTS.DRAG_VERTICAL == event) {
                SETTINGS_DRAG_SPIN.setStateData(obj);
                owner.transition(SETTINGS_DRAG_SPIN);
                handled = true;
            } else if (EVENTS.SINGLE_TAP_UP == event || (EVENTS.LONG_PRESS == event && !((Bundle) obj).getBoolean("enable"))) {
                SETTINGS_CHANGING.setStateData(obj);
                owner.transition(SETTINGS_CHANGING);
                handled = true;
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Help screen over the open menu; it lists itself for the back self-transition.
     */
    SETTINGS_OPENED_HELP {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_OPENED, SETTINGS_OPENED_HELP, INACTIVE_TIMEOUT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.HELP_COMPLETE, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // Back is absorbed by re-entering with the event as data; HELP_COMPLETE returns to
        // SETTINGS_OPENED.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            if (EVENTS.BACK_KEY == event) {
                // Mark back key as handled but send event to ui.
                SETTINGS_OPENED_HELP.setStateData(event);
                // Transitioning back to the same state with the same event allows the UI component's notify method to handle this event.
                owner.transition(SETTINGS_OPENED_HELP);
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum is used when the settings wheel is being spun.
     */
    SETTINGS_DRAG_SPIN {
        // Wheel spin in progress; DRAG_SPIN_COMPLETE returns to SETTINGS_OPENED.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_CLOSED, SETTINGS_OPENED, SETTINGS_DRAG_SPIN);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.DRAG_SPIN_COMPLETE, SETTINGS_OPENED);
        }

        // Each vertical drag re-enters this state with new data to continue the spin.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_VERTICAL == event) {
                SETTINGS_DRAG_SPIN.setStateData(obj);
                owner.transition(SETTINGS_DRAG_SPIN);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum applies and shows setting changes.
     */
    SETTINGS_CHANGING {
        // A selected setting is being applied; destinations cover every update type, dialogs,
        // help, permissions and the debug UI.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_CLOSED, SETTINGS_OPENED,
                    SETTINGS_OPENED_DIALOG, SETTINGS_UPDATE_PARAMS, SETTINGS_UPDATE_STOP_PREVIEW,
                    SETTINGS_CHANGING_UPDATE_BUTTONS, PERMISSIONS, SETTINGS_OPENED_HELP, DEBUG_UI);
        }

        @Override
        public void loadTransitions() {
            // Back while changing closes the menu.
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.SETTINGS_CHANGE_DISABLED, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.SETTINGS_SHOW_DIALOG, SETTINGS_OPENED_DIALOG);
            mTransitionMap.put(EVENTS.HELP, SETTINGS_OPENED_HELP);
            mTransitionMap.put(EVENTS.DEBUG_MENU, DEBUG_UI);
            mTransitionMap.put(EVENTS.SETTINGS_SHOW_DIALOG, SETTINGS_OPENED_DIALOG);
        }

        // SETTINGS_UPDATE_PARAMS_DIRECTLY's payload must be a non-null ISetting.UpdateType,
        // because switching on null throws. It is stored as SETTINGS_CHANGING's data, which the
        // later update states read to continue the chain.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.SETTINGS_UPDATE_PARAMS_DIRECTLY == event) {
                SETTINGS_CHANGING.setStateData(obj);
                ISetting.UpdateType updateType = (ISetting.UpdateType) SETTINGS_CHANGING.getStateData();
                switch (updateType) {
                    // PARAM, PARAM_AND_ROI and PARAM_ROI_AND_CLOSE write parameters straight away;
                    // PARAM_AND_RESTART stops the preview first.
                    case PARAM:
                    case PARAM_AND_ROI:
                    case PARAM_ROI_AND_CLOSE:
                        owner.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        owner.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    // VID_SETUP only redraws buttons now; storing VID_SETUP_START as
                    // SETTINGS_CLOSED's last_state makes closing the menu run the video setup
                    // chain.
                    case VID_SETUP:
                        Bundle args = (Bundle) SETTINGS_CLOSED.getStateData();
                        if (null == args) {
                            args = new Bundle(1);
                        }
                        args.putSerializable("last_state", VID_SETUP_START);
                        SETTINGS_CLOSED.setStateData(args);
                        owner.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                    default:
                        owner.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                handled = true;
            } else if (EVENTS.PERMISSION_REQUIRED == event) {
                PERMISSIONS.setStateData(obj);
                owner.transition(PERMISSIONS);
                handled = true;
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Writes the parameters of the change; what follows depends on the update type
     * SETTINGS_CHANGING holds.
     */
    SETTINGS_UPDATE_PARAMS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_CHANGING_UPDATE_BUTTONS,
                    SETTINGS_UPDATE_START_PREVIEW, SETTINGS_UPDATE_CLEAR_ROI);
        }

        @Override
        public void loadTransitions() {
            // No transitions
        }

        // The type must be a non-null UpdateType. ROI types go to SETTINGS_UPDATE_CLEAR_ROI, then
        // stop and restart face detection, set the ROI and redraw. PARAM_AND_RESTART restarts the
        // preview first. Other types redraw buttons now.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.WRITE_PARAMS_COMPLETE == event) {
                ISetting.UpdateType updateType = (ISetting.UpdateType) SETTINGS_CHANGING.getStateData();
                switch (updateType) {
                    case PARAM_ROI_AND_CLOSE:
                    case PARAM_AND_ROI:
                        owner.transition(SETTINGS_UPDATE_CLEAR_ROI);
                        break;
                    case PARAM_AND_RESTART:
                        owner.transition(SETTINGS_UPDATE_START_PREVIEW);
                        break;
                    case VID_SETUP:
                    // Catch invalid cases.
                    case PARAM:
                    default:
                        owner.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                handled = true;
            } else if (EVENTS.BACK_KEY == event)
                handled = true;
            else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Entered from DEBUG_UI after its back press, which stores PARAM_AND_RESTART, so
     * FOCUS_COMPLETE continues to SETTINGS_UPDATE_STOP_PREVIEW.
     */
    SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_UPDATE_PARAMS, SETTINGS_UPDATE_STOP_PREVIEW,
                    SETTINGS_CHANGING_UPDATE_BUTTONS);
        }

        // FOCUS_COMPLETE branches on the same UpdateType; ROI types write parameters next,
        // PARAM_AND_RESTART stops the preview, and the rest redraw buttons.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.FOCUS_COMPLETE == event) {
                ISetting.UpdateType updateType = (ISetting.UpdateType) SETTINGS_CHANGING.getStateData();
                switch (updateType) {
                    case PARAM_AND_ROI:
                    case PARAM_ROI_AND_CLOSE:
                        owner.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        owner.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    case VID_SETUP:
                    // Catch invalid cases.
                    case PARAM:
                    default:
                        owner.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                handled = true;
            } else if (EVENTS.BACK_KEY == event)
                handled = true;
            else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * First step of PARAM_AND_RESTART: the preview stops before parameters are written.
     */
    SETTINGS_UPDATE_STOP_PREVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_UPDATE_PARAMS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, SETTINGS_UPDATE_PARAMS);
        }

        // Back is swallowed while the preview is stopped for a restart.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.BACK_KEY == event)
                handled = true;
            else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Second half of the restart: after the preview is back, face detection is started directly,
     * without SETTINGS_UPDATE_STOP_FACE_DETECT.
     */
    SETTINGS_UPDATE_START_PREVIEW {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_UPDATE_START_FACE_DETECT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, SETTINGS_UPDATE_START_FACE_DETECT);
        }

        // Back is ignored until the preview restart completes.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.BACK_KEY == event)
                handled = true;
            else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * ROI update first clears the ROI; back here closes the menu through the map.
     */
    SETTINGS_UPDATE_CLEAR_ROI {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_CLOSED, SETTINGS_UPDATE_STOP_FACE_DETECT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, SETTINGS_UPDATE_STOP_FACE_DETECT);
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Face detection is stopped after clearing the ROI, then restarted by the next state.
     */
    SETTINGS_UPDATE_STOP_FACE_DETECT {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_CLOSED, SETTINGS_UPDATE_START_FACE_DETECT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, SETTINGS_UPDATE_START_FACE_DETECT);
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * FACE_DETECT_COMPLETE here leads to setting the ROI; both the ROI and restart paths pass
     * through this state.
     */
    SETTINGS_UPDATE_START_FACE_DETECT {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_CLOSED, SETTINGS_UPDATE_SET_ROI);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, SETTINGS_UPDATE_SET_ROI);
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * After the ROI is written, the buttons are redrawn to show the change.
     */
    SETTINGS_UPDATE_SET_ROI {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_CLOSED, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, SETTINGS_CHANGING_UPDATE_BUTTONS);
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Redraws the setting buttons; SETTINGS_LIST_DRAW_FINISHED decides whether to stay open.
     */
    SETTINGS_CHANGING_UPDATE_BUTTONS {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_OPENED, SETTINGS_CLOSED, SETTINGS_OPENED_DIALOG);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_CLOSED);
            mTransitionMap.put(EVENTS.SETTINGS_SHOW_DIALOG, SETTINGS_OPENED_DIALOG);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            // SETTINGS_CHANGING's data is compared by identity with PARAM_ROI_AND_CLOSE: that type
            // closes the menu, and anything else, including null, returns to SETTINGS_OPENED.
            if (EVENTS.SETTINGS_LIST_DRAW_FINISHED == event) {
                Object setting = SETTINGS_CHANGING.getStateData();
                if (ISetting.UpdateType.PARAM_ROI_AND_CLOSE == setting) {
                    owner.transition(SETTINGS_CLOSED);
                } else {
                    owner.transition(SETTINGS_OPENED);
                }
                handled = true;
            }
            else {
                handled = handleTransition(owner, this, event, obj);
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Dialog shown over the menu. Back or DIALOG_CANCEL return to SETTINGS_OPENED, and a confirmed
     * change runs the update chain.
     */
    SETTINGS_OPENED_DIALOG {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_OPENED, SETTINGS_UPDATE_PARAMS,
                    SETTINGS_CHANGING_UPDATE_BUTTONS, SETTINGS_UPDATE_STOP_PREVIEW, PERMISSIONS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, SETTINGS_OPENED);
            mTransitionMap.put(EVENTS.DIALOG_CANCEL, SETTINGS_OPENED);
        }

        // Same update-type routing as SETTINGS_CHANGING, except VID_SETUP only redraws buttons
        // here and does not seed SETTINGS_CLOSED's last_state.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.SETTINGS_UPDATE_PARAMS_DIRECTLY == event) {
                SETTINGS_CHANGING.setStateData(obj);
                ISetting.UpdateType updateType = (ISetting.UpdateType) SETTINGS_CHANGING.getStateData();
                switch (updateType) {
                    case PARAM:
                    case PARAM_AND_ROI:
                    case PARAM_ROI_AND_CLOSE:
                        owner.transition(SETTINGS_UPDATE_PARAMS);
                        break;
                    case PARAM_AND_RESTART:
                        owner.transition(SETTINGS_UPDATE_STOP_PREVIEW);
                        break;
                    case VID_SETUP:
                    // Catch invalid cases.
                    default:
                        owner.transition(SETTINGS_CHANGING_UPDATE_BUTTONS);
                        break;
                }
                handled = true;
            } else if (EVENTS.PERMISSION_REQUIRED == event) {
                PERMISSIONS.setStateData(obj);
                owner.transition(PERMISSIONS);
                handled = true;
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Menu closed. The return target comes from SETTINGS_CLOSED's data, stored by the state that
     * opened or changed settings.
     */
    SETTINGS_CLOSED {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, FIRST_USE_DTFE_HELP, FIRST_USE_ANYWHERE_HELP, VID_IDLE,
                    VID_SETUP_START);
        }

        // The data must be a Bundle holding a States last_state. DTFE first-use help wins, then
        // tap-anywhere help when returning to IDLE in photo mode, otherwise last_state. Example:
        // opened by drag from VID_IDLE with no help pending, so the menu closes into VID_IDLE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.SETTINGS_CLOSED_FINISHED == event) {
                AppSettings settings = CameraApp.getInstance().getSettings();
                Object data = this.getStateData();
                States lastState = (States) ((Bundle) data).getSerializable("last_state");
                if (settings.getTouchToFocusSetting().getValue() && settings.getFirstTimeDtfeSetting().getValue()) {
                    owner.transition(FIRST_USE_DTFE_HELP);
                } else if (isTapAnyWhere()
                        && settings.getFirstTimeUseTapAnywhereSetting().getValue() == true
                        && States.IDLE == lastState
                        && settings.getModeSetting().isPhotoMode()) {
                    owner.transition(FIRST_USE_ANYWHERE_HELP);
                } else {
                    owner.transition(lastState);
                }
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Shared parameter-write state for changes made outside the settings menu: beauty level from
     * IDLE, wheel updates, the setting bar.
     */
    SPECIAL_UPDATE_PARAMETERS {
        /**
         * This state is used for updating params from non-settings states.
         */
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, VID_IDLE, VID_CAPTURING, VID_PAUSED, SETTINGS_PRO_WHEEL_OPENED, FRONT_UI_UPDATE);
        }

        @Override
        public void loadTransitions() {
            // No transitions.
        }

        // After WRITE_PARAMS_COMPLETE a bundle whose setting_style equals the SETTING_WHEEL
        // ordinal reopens the wheel. Otherwise the setting bar's stored last_state name picks the
        // video state to return to, with IDLE as fallback.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.WRITE_PARAMS_COMPLETE == event) {
                Bundle bundle = (Bundle) SPECIAL_UPDATE_PARAMETERS.getStateData();
                boolean bShowWheel = bundle != null && bundle.getInt("setting_style") == Event.SettingStyle.SETTING_WHEEL.ordinal();

                if (bShowWheel){
                    owner.transition(SETTINGS_PRO_WHEEL_OPENED);
                } else {
                    String last_state = null;
                    Bundle b = (Bundle) SETTING_BAR_LIST_OPENED.getStateData();
                    if (b != null) {
                        last_state = b.getString("last_state");
                    }
                    if (VID_IDLE.name().equals(last_state)) {
                        owner.transition(VID_IDLE);
                    } else if (VID_CAPTURING.name().equals(last_state)) {
                        owner.transition(VID_CAPTURING);
                    } else if (VID_PAUSED.name().equals(last_state)) {
                        owner.transition(VID_PAUSED);
                    } else {
                        owner.transition(IDLE);
                    }
                }
                handled = true;
            } else
                handled = handleTransition(owner, this, event, obj);

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }

    },

    /**
     * Setting bar open over idle, recording or paused. Paths cover returning, capturing, recording
     * control and parameter updates.
     */
    SETTING_BAR_LIST_OPENED {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, VID_IDLE, VID_CAPTURING, VID_PAUSED, SPECIAL_UPDATE_PARAMETERS,
                    SS_PRE_KPI, MODE_UI, SWITCH_CAMERA_CLOSE,
                    VID_WAIT_FOR_MEMORY, VID_STOP_CAPTURE, VID_SNAPSHOT, VID_PAUSED_SNAPSHOT,
                    VID_PAUSE_CAPTURE, VID_PAUSED_CLEANUP, INACTIVE_TIMEOUT, CAPTURE_TIMER);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LAUNCH_MODE_UI, MODE_UI);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // SETTING_BAR_LIST_OPENED's data holds the opener's name as last_state. Closing events
        // return there, passing the event data to that state, and with no usable name the bar
        // returns to IDLE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            String last_state = null;
            switch (event) {
                case SINGLE_TAP_UP:
                case BACK_KEY:
                case SETTING_BAR_LIST_CLOSE_ACTION:
                    Bundle b = (Bundle) SETTING_BAR_LIST_OPENED.getStateData();
                    if (b != null) {
                        last_state = b.getString("last_state");
                    }
                    if (VID_IDLE.name().equals(last_state)) {
                        VID_IDLE.setStateData(obj);
                        owner.transition(VID_IDLE);
                    } else if (VID_CAPTURING.name().equals(last_state)) {
                        VID_CAPTURING.setStateData(obj);
                        owner.transition(VID_CAPTURING);
                    } else if (VID_PAUSED.name().equals(last_state)) {
                        VID_PAUSED.setStateData(obj);
                        owner.transition(VID_PAUSED);
                    } else {
                        IDLE.setStateData(obj);
                        owner.transition(IDLE);
                    }
                    break;
                // Only the plain SWITCH_CAMERA is honoured here; a media-control switch takes the
                // map and defaults.
                case SWITCH_CAMERA:
                    SWITCH_CAMERA_CLOSE.setStateData(obj);
                    owner.transition(SWITCH_CAMERA_CLOSE);
                    handled = true;
                    break;
                // The shutter snapshots when the bar was opened from recording or pause; otherwise
                // it takes a photo, with a non-zero timer going through CAPTURE_TIMER as in IDLE.
                case SHUTTER_BUTTON_CLICKED: {
                    Bundle bundle = (Bundle) SETTING_BAR_LIST_OPENED.getStateData();
                    if (bundle != null) {
                        last_state = bundle.getString("last_state");
                    }
                    if (VID_CAPTURING.name().equals(last_state)) {
                        owner.transition(VID_SNAPSHOT);
                    } else if (VID_PAUSED.name().equals(last_state)) {
                        owner.transition(VID_PAUSED_SNAPSHOT);
                    } else {
                        int timer = ((Bundle) obj).getInt("timer", 0);
                        if (timer != 0) {
                            SS_PRECAPTURE_SETUP.setStateData(obj);
                            CAPTURE_TIMER.setStateData(obj);
                            owner.transition(CAPTURE_TIMER);
                        } else {
                            SS_PRECAPTURE_SETUP.setStateData(obj);
                            owner.transition(SS_PRE_KPI);
                        }
                    }
                    break;
                }
                // From VID_IDLE the bar starts recording through the memory check; from recording
                // or pause it stops. From IDLE it is consumed without effect.
                case VIDEO_CAPTURE: {
                    Bundle args = (Bundle) SETTING_BAR_LIST_OPENED.getStateData();
                    if (args != null) {
                        last_state = args.getString("last_state");
                    }
                    if (VID_IDLE.name().equals(last_state)) {
                        VID_PREPARE_CAPTURE.setStateData(obj);
                        owner.transition(VID_WAIT_FOR_MEMORY);
                    } else if (VID_CAPTURING.name().equals(last_state) || VID_PAUSED.name().equals(last_state)) {
                        owner.transition(VID_STOP_CAPTURE);
                    }
                    break;
                }
                // Pause and resume are passed straight through without checking where the bar was
                // opened.
                case VIDEO_PAUSE: {
                    owner.transition(VID_PAUSE_CAPTURE);
                    break;
                }
                case VIDEO_RESUME: {
                    owner.transition(VID_PAUSED_CLEANUP);
                    break;
                }
                // On-screen setting changes store their data for SPECIAL_UPDATE_PARAMETERS, which
                // writes the parameters and returns by the bar's last_state.
                case ON_SCREEN_SETTING_CHANGE:
                    SPECIAL_UPDATE_PARAMETERS.setStateData(obj);
                    owner.transition(SPECIAL_UPDATE_PARAMETERS);
                default:
                    handled = handleTransition(owner, this, event, obj);
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }


    },

    /**
     * This enum is used for dragging gallery.
     */
    DRAG_GALLERY {
        // Gallery drag in progress; each drag step re-enters this state, and the launch or failure
        // events end it.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, GALLERY_CLEANUP, DRAG_GALLERY, GALLERY, GALLERY_SECURE_PHOTO);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.DRAG_GALLERY_FAILED, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.LAUNCH_GALLERY, GALLERY);
            mTransitionMap.put(EVENTS.LAUNCH_SECURE_PHOTO, GALLERY_SECURE_PHOTO);
        }

        // DRAG_HORIZONTAL re-enters with new data so the actions follow each drag position.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_HORIZONTAL == event) {
                setStateData(obj);
                owner.transition(DRAG_GALLERY);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return GalleryActions.class;
        }
    },

    /**
     * This enum is used for dragging delete action.
     */
    DRAG_GALLERY_DELETE {
        // Delete drag on a photo; vertical drags re-enter to follow the finger.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, DRAG_GALLERY_DELETE, GALLERY_CLEANUP, GALLERY_SECURE_PHOTO);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LAUNCH_SECURE_PHOTO, GALLERY_SECURE_PHOTO);
        }

        // Each DRAG_VERTICAL re-enters this state with the new position as data.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_VERTICAL == event) {
                setStateData(obj);
                owner.transition(DRAG_GALLERY_DELETE);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return GalleryActions.class;
        }
    },

    /**
     * This enum is used for launch gallery application.
     */
    GALLERY {
        // Gallery app launched; completion returns through cleanup, and an empty gallery shows
        // GALLERY_EMPTY.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, GALLERY_CLEANUP, GALLERY_EMPTY);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LAUNCH_GALLERY_COMPLETE, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.LAUNCH_GALLERY_EMPTY, GALLERY_EMPTY);
        }

        @Override
        public Class requiredActions() {
            return GalleryActions.class;
        }
    },

    /**
     * This enum is used for launch gallery when photo gallery empty.
     */
    GALLERY_EMPTY {
        // Empty gallery view. Back or FOLIO_OPENED clean up, and a horizontal drag starts another
        // gallery drag.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, GALLERY_CLEANUP, DRAG_GALLERY, INACTIVE_TIMEOUT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.BACK_KEY, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.FOLIO_OPENED, GALLERY_CLEANUP);
        }

        // A drag here restarts DRAG_GALLERY with the new position.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (EVENTS.DRAG_HORIZONTAL == event) {
                DRAG_GALLERY.setStateData(obj);
                owner.transition(DRAG_GALLERY);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return GalleryActions.class;
        }
    },

    /**
     * This enum is used for clean up.
     */
    GALLERY_CLEANUP {
        // The return state follows the folio setting and then the mode, the same order INIT_END
        // uses for its first two checks.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, IDLE_FOLIO, VID_IDLE);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            // Example: folio off and video mode gives VID_IDLE; folio on gives IDLE_FOLIO whatever
            // the mode.
            if (EVENTS.GALLERY_CLEANUP_COMPLETE == event) {
                FolioSetting setting = CameraApp.getInstance().getSettings().getFolioSetting();
                if (setting.getValue()) {
                    owner.transition(IDLE_FOLIO);
                    handled = true;
                } else if (CameraApp.getInstance().getSettings().getModeSetting().isVideoMode()) {
                    owner.transition(VID_IDLE);
                    handled = true;
                } else {
                    owner.transition(IDLE);
                    handled = true;
                }
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return GalleryActions.class;
        }
    },

    /**
     * This enum when it is secure photo mode.
     */
    GALLERY_SECURE_PHOTO {
        // Secure photo view over the gallery; its paths include drag, delete and opening the full
        // gallery.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, GALLERY_CLEANUP, DRAG_GALLERY, DRAG_GALLERY_DELETE, GALLERY, INACTIVE_TIMEOUT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.DRAG_GALLERY_FAILED, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.BACK_KEY, GALLERY_CLEANUP);
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // A tap opens the gallery only while the folio setting is off; FOLIO_OPENED opens it
        // regardless, because && binds before ||.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (event == EVENTS.DRAG_HORIZONTAL) {
                DRAG_GALLERY.setStateData(obj);
                owner.transition(DRAG_GALLERY);
                handled = true;
            } else if (event == EVENTS.SINGLE_TAP_UP && !CameraApp.getInstance().getSettings().getFolioSetting().getValue()
                    || event == EVENTS.FOLIO_OPENED) {
                // Open the gallery from the secure photo view.
                GALLERY.setStateData(obj);
                owner.transition(GALLERY);
                handled = true;
            } else {
                handled = handleTransition(owner, this, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return GalleryActions.class;
        }
    },

    /**
     * This enum is used when bouncing gallery icon.
     */
    BOUNCE_GALLERY_TAB {
        // A bounce animation of the gallery icon ends with BOUNCE_COMPLETE back in IDLE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BOUNCE_COMPLETE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return GalleryActions.class;
        }
    },

    /**
     * This enum is used when bouncing setting icon.
     */
    BOUNCE_SETTING_TAB {
        // Same as BOUNCE_GALLERY_TAB for the settings icon, using SettingsActions.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BOUNCE_COMPLETE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum is responsible for getting Panorama ready.
     * It moves the FSM to waiting for memory, then moves to the next state once available.
     */
    PANO_WAIT_FOR_MEMORY {
        // Panorama chain: memory check, stop preview, set parameters, start preview, init, lock
        // exposure, capture, stop preview, fetch preview, save, clean up, reset parameters, start
        // preview, then INIT_START_FACE_DETECTION back to idle.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_INIT, PANO_INIT_STOP_PREVIEW, IDLE);
        }

        @Override
        public void loadTransitions() {
            // Memory available goes to stopping the preview, not to PANO_INIT; PANO_INIT is
            // reached after the camera is reconfigured.
            mTransitionMap.put(EVENTS.MEMORY_AVAILABLE, PANO_INIT_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.MEMORY_NOT_AVAILABLE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for stopping Preview.
     */
    PANO_INIT_STOP_PREVIEW {
        // Preview is stopped so panorama parameters can be written in PANO_INIT_CAMERA.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_INIT_CAMERA);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, PANO_INIT_CAMERA);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for setting the camera parameters for panoramic capture.
     */
    PANO_INIT_CAMERA {
        // WRITE_PARAMS_COMPLETE restarts the preview with panorama parameters.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_INIT_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, PANO_INIT_START_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for starting the preview.
     */
    PANO_INIT_START_PREVIEW {
        // PREVIEW_COMPLETE begins panorama initialisation.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_INIT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, PANO_INIT);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for initializing panoramic capture.
     */
    PANO_INIT {
        // PANO_INIT_COMPLETE leads to the exposure lock before capture.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_LOCK_EXPOSURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_INIT_COMPLETE, PANO_LOCK_EXPOSURE);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for locking exposure.
     */
    PANO_LOCK_EXPOSURE {
        // Exposure is locked so the panorama frames share one exposure; LOCK_EXPOSURE_COMPLETE
        // starts capture.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_CAPTURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.LOCK_EXPOSURE_COMPLETE, PANO_CAPTURE);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for capturing panorama.
     */
    PANO_CAPTURE {
        // Capture runs until back, shutter or PANO_CAPTURE_COMPLETE; all three stop the preview.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_STOP_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.BACK_KEY, PANO_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.SHUTTER_BUTTON_CLICKED, PANO_STOP_PREVIEW);
            mTransitionMap.put(EVENTS.PANO_CAPTURE_COMPLETE, PANO_STOP_PREVIEW);
        }

        // With null data only the map applies. With data, the bundle's trigger is read for every
        // event: a KEY tap or a KEY long press with enable false ends capture, touch events are
        // left unhandled, and the rest use the map.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            if (obj == null) {
                // Without bundle data only the transition map applies.
                handled = handleTransition(owner, this, event, obj);
            } else {
                handled = true;
                // Any non-null data must be a Bundle, because the cast happens before the event is
                // examined.
                Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                switch (event) {
                    case SINGLE_TAP_UP:
                        if (trigger == Event.TriggerType.KEY) {
                            owner.transition(PANO_STOP_PREVIEW);
                        } else {
                            handled = false;
                        }
                        break;
                    case LONG_PRESS:
                        boolean enable = ((Bundle) obj).getBoolean("enable");
                        if (trigger == Event.TriggerType.KEY && !enable) {
                            owner.transition(PANO_STOP_PREVIEW);
                        } else {
                            handled = false;
                        }
                        break;
                    default:
                        handled = handleTransition(owner, this, event, obj);
                        break;
                }
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for stopping preview.
     */
    PANO_STOP_PREVIEW {
        // STOP_PREVIEW_COMPLETE leads to fetching the preview content for saving.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_GET_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.STOP_PREVIEW_COMPLETE, PANO_GET_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for getting the content shown in the preview, so that it
     * can be saved/cropped.
     */
    PANO_GET_PREVIEW {
        // Preview content fetched; success goes to saving, while PANO_SAVING_ERROR skips saving
        // and cleans up.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_SAVING, PANO_CLEANUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_PREVIEW_COMPLETE, PANO_SAVING);
            mTransitionMap.put(EVENTS.PANO_SAVING_ERROR, PANO_CLEANUP);
        }

        // On error, close or folio close, error and cancel flags are written to this state's data
        // before the normal routing. Example: CLOSE_APP sets error false and cancel true, then
        // handleDefault moves to CLOSE.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case PANO_SAVING_ERROR:
                case CLOSE_APP:
                case FOLIO_CLOSED:
                    Object data = this.getStateData();
                    if (null == data) {
                        // A two-entry bundle is created only when no data exists; earlier data is
                        // otherwise reused and its flags are overwritten.
                        data = new Bundle(2);
                    }
                    // Record whether capture ended with an error or was cancelled.
                    ((Bundle) data).putBoolean("error", EVENTS.PANO_SAVING_ERROR == event);
                    ((Bundle) data).putBoolean("cancel", EVENTS.REVIEW_CANCEL == event || EVENTS.CLOSE_APP == event || EVENTS.FOLIO_CLOSED == event);
                    this.setStateData(data);
                    handled = handleTransition(owner, this, event, obj);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for encoding the panoramic capture and saving it.
     */
    PANO_SAVING {
        // Encoding and saving; error, completion and cancel all clean up.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_CLEANUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_SAVING_ERROR, PANO_CLEANUP);
            mTransitionMap.put(EVENTS.PANO_SAVING_COMPLETE, PANO_CLEANUP);
            mTransitionMap.put(EVENTS.REVIEW_CANCEL, PANO_CLEANUP);
        }

        // Same flag recording as PANO_GET_PREVIEW, with REVIEW_CANCEL also counted as cancel.
        // Example: REVIEW_CANCEL sets error false and cancel true, then the map goes to
        // PANO_CLEANUP.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case PANO_SAVING_ERROR:
                case CLOSE_APP:
                case REVIEW_CANCEL:
                case FOLIO_CLOSED:
                    Object data = this.getStateData();
                    if (null == data) {
                        data = new Bundle(2);
                    }
                    // Record whether saving ended with an error or was cancelled.
                    ((Bundle) data).putBoolean("error", EVENTS.PANO_SAVING_ERROR == event);
                    ((Bundle) data).putBoolean("cancel", EVENTS.REVIEW_CANCEL == event || EVENTS.CLOSE_APP == event || EVENTS.FOLIO_CLOSED == event);
                    this.setStateData(data);
                    handled = handleTransition(owner, this, event, obj);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for cleaning up after the panoramic save.
     */
    PANO_CLEANUP {
        // PANO_CLEANUP_COMPLETE resets the camera parameters.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_RESET_CAMERA);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PANO_CLEANUP_COMPLETE, PANO_RESET_CAMERA);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for resetting the camera parameters.
     */
    PANO_RESET_CAMERA {
        // WRITE_PARAMS_COMPLETE restarts the normal preview.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, PANO_START_PREVIEW);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, PANO_START_PREVIEW);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum is responsible for starting preview.
     */
    PANO_START_PREVIEW {
        // PREVIEW_COMPLETE rejoins start-up at face detection, so panorama ends through
        // INIT_SET_ROI and INIT_END's idle selection.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, INIT_START_FACE_DETECTION);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.PREVIEW_COMPLETE, INIT_START_FACE_DETECTION);
        }

        @Override
        public Class requiredActions() {
            return PanoramaActions.class;
        }
    },

    /**
     * This enum when it is debug ui.
     */
    DEBUG_UI {
        // Debug menu reached from SETTINGS_CHANGING by DEBUG_MENU; back leaves through a parameter
        // restart.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS,
                    INACTIVE_TIMEOUT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        // Back forces PARAM_AND_RESTART as the update type, so
        // SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS leads to a preview stop, parameter write, preview
        // start, face detection, ROI set and button redraw.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case BACK_KEY:
                    SETTINGS_CHANGING.setStateData(ISetting.UpdateType.PARAM_AND_RESTART);
                    AppSettings settings = CameraApp.getInstance().getSettings();
                    // In video mode SETTINGS_CLOSED's last_state is set to VID_SETUP_START, so
                    // closing the menu afterwards runs the video setup chain again.
                    if (settings.getModeSetting().isVideoMode()) {
                        // Return through the video setup after closing settings.
                        Bundle b = (Bundle) SETTINGS_CLOSED.getStateData();
                        if (null == b) {
                            b = new Bundle(1);
                        }
                        b.putSerializable("last_state", VID_SETUP_START);
                        SETTINGS_CLOSED.setStateData(b);
                    }
                    owner.transition(SETTINGS_UPDATE_ROI_CANCEL_AUTO_FOCUS);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DebugUiActions.class;
        }
    },

    /**
     * Mode Selection state.
     */
    MODE_UI {
        // Mode selection UI; SWITCH_MODE starts MODE_SETUP and dismissal returns to idle.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, VID_IDLE, MODE_SETUP, INACTIVE_TIMEOUT);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            // A tap or back returns to the idle matching the current mode, so back here never
            // records an exit type.
            boolean handled = true;
            switch (event) {
                case SINGLE_TAP_UP:
                case BACK_KEY:
                    if (CameraApp.getInstance().getSettings().getModeSetting().isVideoMode()) {
                        owner.transition(VID_IDLE);
                    } else {
                        owner.transition(IDLE);
                    }
                    break;
                case SWITCH_MODE:
                    // The switch payload becomes MODE_SETUP's data, which that state reads for
                    // premode.
                    MODE_SETUP.setStateData(obj);
                    owner.transition(MODE_SETUP);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return ModeUiActions.class;
        }
    },

    /**
     * This enum is responsible for setting up the mode changing.
     */
    MODE_CHANGING_START {
        // AUTO_ADVANCE_COMPLETE starts the teardown of the old mode.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MODE_CHANGING_TEARDOWN);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, MODE_CHANGING_TEARDOWN);
        }

        @Override
        public Class requiredActions() {
            return ModeUiActions.class;
        }
    },

    /**
     * This enum is responsible for mode teardown.
     */
    MODE_CHANGING_TEARDOWN {
        // MODE_TEARDOWN_COMPLETE leads to setting up the new mode.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MODE_CHANGING_SETUP);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MODE_TEARDOWN_COMPLETE, MODE_CHANGING_SETUP);
        }

        @Override
        public Class requiredActions() {
            return ModeUiActions.class;
        }
    },

    /**
     * This enum is responsible for mode setup.
     */
    MODE_CHANGING_SETUP {
        // MODE_SETUP_COMPLETE finishes in MODE_CHANGING_END.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, MODE_CHANGING_END);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.MODE_SETUP_COMPLETE, MODE_CHANGING_END);
        }

        @Override
        public Class requiredActions() {
            return ModeUiActions.class;
        }
    },

    /**
     * This enum is responsible for determine the next state after mode change
     * based on settings
     */
    MODE_CHANGING_END {
        // With no loadTransitions override, only AUTO_ADVANCE_COMPLETE is acted on; other events
        // reach handleDefault through handleEvent.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, FIRST_USE_ANYWHERE_HELP, FIRST_USE_PANORAMA_HELP);
        }

        // Both help flags are computed for every event but used only on AUTO_ADVANCE_COMPLETE.
        // Example: panorama mode with the panorama first-use flag set gives
        // FIRST_USE_PANORAMA_HELP; normal mode with tap-anywhere and its flag set gives
        // FIRST_USE_ANYWHERE_HELP.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            AppSettings s = CameraApp.getInstance().getSettings();

            // The mode is compared with MODE_NORMAL for tap-anywhere and with MODE_PANORAMA for
            // panorama. When both apply, the tap-anywhere help wins.
            int mode = s.getModeSetting().getValue();
            boolean showFirstUseTapAnywhere = false;
            boolean showFirstUsePanorama = false;
            if (ModeSetting.MODE_NORMAL == mode && isTapAnyWhere()
                    && s.getFirstTimeUseTapAnywhereSetting().getValue()) {
                showFirstUseTapAnywhere = true;
            }

            if (ModeSetting.MODE_PANORAMA == mode && s.getFirstTimePanoramaUseSetting().getValue()) {
                showFirstUsePanorama = true;
            }

            if (EVENTS.AUTO_ADVANCE_COMPLETE.equals(event)) {
                if (showFirstUseTapAnywhere) {
                    owner.transition(FIRST_USE_ANYWHERE_HELP);
                } else if (showFirstUsePanorama) {
                    owner.transition(FIRST_USE_PANORAMA_HELP);
                } else {
                    owner.transition(IDLE);
                }
                handled = true;
            } else {
                handled = super.doHandleEvent(owner, event, obj);
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return ModeUiActions.class;
        }
    },

    /**
     * This enum is responsible for changing mode.
     */
    MODE_SETUP {
        // Paths cover the direct mode change, the video setup, the video-exit chain and the help
        // states.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, SETTINGS_PRO_WHEEL_OPENED, VID_SETUP_START, VID_STOP_CAPTURE_READ_PARAMS,
                    FIRST_USE_PANORAMA_HELP, DTFE_UNLOCK_ROI, FIRST_USE_ANYWHERE_HELP, MODE_CHANGING_START);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            // Back abandons the mode setup and returns to IDLE, whatever mode is active.
            switch (event) {
                case BACK_KEY:
                    owner.transition(IDLE);
                    handled = true;
                    break;
                // premode stays -1 only when MODE_SETUP has no data; Bundle.getInt returns 0 for a
                // bundle without the key. The new mode and premode together pick the route.
                case MODE_SETUP_COMPLETE: {
                    Bundle modeData = (Bundle) MODE_SETUP.getStateData();
                    int premode = -1;
                    if (modeData != null) {
                        premode = modeData.getInt("premode");
                    }
                    AppSettings s = CameraApp.getInstance().getSettings();
                    int mode = s.getModeSetting().getValue();
                    boolean showFirstUseTapAnywhere = false;
                    if (ModeSetting.MODE_NORMAL == mode && isTapAnyWhere()
                            && CameraApp.getInstance().getSettings().getFirstTimeUseTapAnywhereSetting().getValue()) {
                        showFirstUseTapAnywhere = true;
                    }
                    switch (mode) {
                        case ModeSetting.MODE_NORMAL:
                        case ModeSetting.MODE_PANORAMA: {
                            // Coming from video or slow-motion premode, the change runs through
                            // VID_STOP_CAPTURE_READ_PARAMS and the video post-capture chain, and
                            // VID_POST_START_PREVIEW reads the "next_state" name stored here.
                            // Otherwise MODE_CHANGING_START runs.
                            if (ModeSetting.MODE_VIDEO == premode || ModeSetting.MODE_SLOW_MOTION == premode) {
                                if (mode == ModeSetting.MODE_PANORAMA
                                        && CameraApp.getInstance().getSettings()
                                        .getFirstTimePanoramaUseSetting().getValue()) {
                                    if (null == modeData) {
                                        modeData = new Bundle();
                                    }
                                    modeData.putString("next_state", FIRST_USE_PANORAMA_HELP.name());
                                    MODE_SETUP.setStateData(modeData);
                                } else if (showFirstUseTapAnywhere) {
                                    if (null == modeData) {
                                        modeData = new Bundle();
                                    }
                                    modeData.putString("next_state", FIRST_USE_ANYWHERE_HELP.name());
                                    MODE_SETUP.setStateData(modeData);
                                }
                                owner.transition(VID_STOP_CAPTURE_READ_PARAMS);
                            } else {
                                owner.transition(MODE_CHANGING_START);
                            }
                            break;
                        }
                        case ModeSetting.MODE_VIDEO:
                        case ModeSetting.MODE_SLOW_MOTION: {
                            // Video and slow-motion modes go through the video setup.
                            owner.transition(VID_SETUP_START);
                            break;
                        }
                        // Pro mode leaving video stores IDLE's name, which VID_POST_START_PREVIEW
                        // does not match, so it proceeds to face detection or ROI restore.
                        case ModeSetting.MODE_PRO: {
                            if (ModeSetting.MODE_VIDEO == premode || ModeSetting.MODE_SLOW_MOTION == premode) {
                                if (null == modeData) {
                                    modeData = new Bundle();
                                }
                                modeData.putString("next_state", IDLE.name());
                                MODE_SETUP.setStateData(modeData);
                                owner.transition(VID_STOP_CAPTURE_READ_PARAMS);
                            } else {
                                owner.transition(MODE_CHANGING_START);
                            }
                            break;
                        }
                        // An unrecognised mode makes no transition but still reports the event
                        // handled.
                        default:
                            break;
                    }
                    handled = true;
                    break;
                }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return ModeUiActions.class;
        }
    },

    /**
     * This enum is entered when the pro settings wheel is opened.
     */
    SETTINGS_PRO_WHEEL_OPENED {
        // Pro settings wheel. Captures from it store their bundle as the wheel's data so
        // SS_POST_KPI can return here.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, SPECIAL_UPDATE_PARAMETERS, SS_PRE_KPI,
                    CAPTURE_TIMER, MS_CHECK_PRECONDITIONS, INACTIVE_TIMEOUT,
                    SETTINGS_PRO_WHEEL_SELECTED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.INACTIVE_TIMEOUT, INACTIVE_TIMEOUT);
            mTransitionMap.put(EVENTS.SETTINGS_PRO_WHEEL_SELECTED, SETTINGS_PRO_WHEEL_SELECTED);

        }

        // The wheel handles parameter updates, closing, and shutter, tap and long-press capture
        // itself; other events use the map.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case SETTINGS_PRO_WHEEL_UPDATE_PARAM:
                    SPECIAL_UPDATE_PARAMETERS.setStateData(obj);
                    owner.transition(SPECIAL_UPDATE_PARAMETERS);
                    break;
                case BACK_KEY:
                    owner.transition(IDLE);
                    break;
                // A KEY tap captures: with timer 0 the current click index is copied from the
                // current state's data into the event bundle and EVENT is set, so SS_POST_KPI
                // reopens the wheel. A non-zero timer uses CAPTURE_TIMER, and a touch tap closes
                // the wheel to IDLE.
                case SINGLE_TAP_UP: {
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                    if (Event.TriggerType.KEY == trigger) {
                        int timer = ((Bundle) obj).getInt("timer", 0);
                        if (timer == 0) {
                            Bundle b = (Bundle) owner.getCurrentState().getStateData();
                            if (null != b) {
                                int Current_click_index = b.getInt("Current_click_index");
                                ((Bundle) obj).putInt("Current_click_index", Current_click_index);
                            }

                            ((Bundle) obj).putSerializable("EVENT", event);
                            SETTINGS_PRO_WHEEL_OPENED.setStateData(obj);
                            SS_PRECAPTURE_SETUP.setStateData(obj);
                            owner.transition(SS_PRE_KPI);
                        } else {
                            SS_PRECAPTURE_SETUP.setStateData(obj);
                            CAPTURE_TIMER.setStateData(obj);
                            owner.transition(CAPTURE_TIMER);
                        }
                    } else{
                        owner.transition(IDLE);
                    }
                }
                break;
                // The shutter marks EVENT the same way, so SS_POST_KPI brings the wheel back after
                // an immediate shot; timed shots do not mark it.
                case SHUTTER_BUTTON_CLICKED: {
                    int timer = ((Bundle) obj).getInt("timer", 0);
                    if (timer == 0) {
                        ((Bundle) obj).putSerializable("EVENT", event);
                        SETTINGS_PRO_WHEEL_OPENED.setStateData(obj);
                        SS_PRECAPTURE_SETUP.setStateData(obj);
                        owner.transition(SS_PRE_KPI);
                    } else {
                        SS_PRECAPTURE_SETUP.setStateData(obj);
                        CAPTURE_TIMER.setStateData(obj);
                        owner.transition(CAPTURE_TIMER);
                    }
                    break;
                }
                // Only a held, non-touch long press starts a burst; others are consumed without
                // effect.
                case LONG_PRESS:
                    Event.TriggerType trigger = (Event.TriggerType) ((Bundle) obj).getSerializable("capture_trigger");
                    if (((Bundle) obj).getBoolean("longPress", false) && !Event.TriggerType.TOUCH.equals(trigger)) {
                        owner.loadIfRequired(MS_START_PREVIEW);
                        MS_PRECAPTURE_SETUP.setStateData(obj);
                        MS_START_PREVIEW.setStateData(obj);
                        owner.transition(MS_CHECK_PRECONDITIONS);
                    }
                    break;
                // Clearing the data is what stops SS_POST_KPI from reopening the wheel after later
                // shots.
                case SETTINGS_PRO_WHEEL_CLOSED:
                    SETTINGS_PRO_WHEEL_OPENED.setStateData(null);
                    owner.transition(IDLE);
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * Intermediate wheel selection state; SETTINGS_PRO_WHEEL_OPENED reopens the wheel with the
     * event's data.
     */
    SETTINGS_PRO_WHEEL_SELECTED {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, SETTINGS_PRO_WHEEL_OPENED);
        }

        // handled stays false, so after this switch handleEvent also tries the empty map and
        // handleDefault, which leave these events unhandled.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = false;
            switch (event) {
                case SETTINGS_PRO_WHEEL_OPENED:
                    SETTINGS_PRO_WHEEL_OPENED.setStateData(obj);
                    owner.transition(SETTINGS_PRO_WHEEL_OPENED);
                    break;
                default:
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    },

    /**
     * This enum is responsible for setting up for metering.
     */
    EXPOSURE_START {
        // Metering setup; exposure events arriving now update EXPOSURE's data before the flow
        // starts.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_DISABLE_FLASH);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.AUTO_ADVANCE_COMPLETE, EXPOSURE_DISABLE_FLASH);
        }

        // EXPOSURE_EXIT and EXPOSURE_ROI payloads are kept for EXPOSURE; AUTO_ADVANCE_COMPLETE
        // moves on to disable flash.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    // Keep the latest data for the EXPOSURE state.
                    EXPOSURE.setStateData(obj);
                    handled = true;
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for turning off flash mode for metering.
     */
    EXPOSURE_DISABLE_FLASH {
        // With no loadTransitions override, only the switch below moves on, on
        // WRITE_PARAMS_COMPLETE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_STOP_FACE_DETECT, EXPOSURE_AUTO_FOCUS);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(obj);
                    handled = true;
                    break;
                // EXPOSURE_END's data is the caller's state. Only IDLE stops face detection first;
                // video states go straight to focus.
                case WRITE_PARAMS_COMPLETE:
                    // Coming from IDLE, face detection is stopped first.
                    States lastState = (States) EXPOSURE_END.getStateData();
                    if (IDLE == lastState) {
                        owner.transition(EXPOSURE_STOP_FACE_DETECT);
                    } else {
                        owner.transition(EXPOSURE_AUTO_FOCUS);
                    }
                    handled = true;
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for stop face detection.
     */
    EXPOSURE_STOP_FACE_DETECT {
        // FACE_DETECT_COMPLETE leads to metering focus; exposure updates keep being stored.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_AUTO_FOCUS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, EXPOSURE_AUTO_FOCUS);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(obj);
                    handled = true;
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for autofocus for metering.
     */
    EXPOSURE_AUTO_FOCUS {
        // FOCUS_COMPLETE starts metering in EXPOSURE; exposure updates are still collected.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(obj);
                    handled = true;
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for implement exposure.
     */
    EXPOSURE {
        // Metering runs; EXPOSURE_COMPLETE waits in EXPOSURE_IDLE for another area or an exit.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_IDLE, EXPOSURE_END);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_COMPLETE, EXPOSURE_IDLE);
        }

        // Updates during metering replace this state's data without restarting it.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case EXPOSURE_EXIT:
                case EXPOSURE_ROI:
                    this.setStateData(obj);
                    handled = true;
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is user choose interest area again.
     */
    EXPOSURE_IDLE {
        // A new ROI re-enters EXPOSURE with that data; EXPOSURE_EXIT finishes through the focus
        // cancel.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_CANCEL_AUTO_FOCUS, EXPOSURE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_EXIT, EXPOSURE_CANCEL_AUTO_FOCUS);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case EXPOSURE_ROI:
                    EXPOSURE.setStateData(obj);
                    owner.transition(EXPOSURE);
                    handled = true;
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for cancel auto focus for metering.
     */
    EXPOSURE_CANCEL_AUTO_FOCUS {
        // FOCUS_COMPLETE after cancelling leads to restoring the focus ROI.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_SET_FOCUS_ROI);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE_SET_FOCUS_ROI);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for restoring ROI for metering.
     */
    EXPOSURE_SET_FOCUS_ROI {
        // WRITE_PARAMS_COMPLETE ends metering in EXPOSURE_END.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_END);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_END);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for clean up after metering is finished.
     */
    EXPOSURE_END {
        // Returns to the States value stored by the caller, one of the four listed.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, VID_IDLE, VID_CAPTURING, VID_PAUSED);
        }

        // AUTO_ADVANCE_COMPLETE transitions to this state's data, which the caller must have set
        // to a States value before entering EXPOSURE_START.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case AUTO_ADVANCE_COMPLETE:
                    States nextState = (States) this.getStateData();
                    owner.transition(nextState);
                    handled = true;
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for setting up exposure compensation.
     */

    EXPOSURE_COMP_DISABLE_FLASH {
        // Photo compensation starts here. WRITE_PARAMS_COMPLETE goes to focus, and an early
        // EXPOSURE_COMPENSATION_DONE restores flash straight away.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_COMP_AUTO_FOCUS, EXPOSURE_COMP_RESTORE_FLASH);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_COMP_AUTO_FOCUS);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_RESTORE_FLASH);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for before exposure compensation.
     */
    EXPOSURE_COMP_AUTO_FOCUS {
        // Video compensation enters here directly. Focus completes before values are set, and an
        // early done cancels focus.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_COMP_SET, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE_COMP_SET);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for adjusting value for exposure compensation.
     */
    EXPOSURE_COMP_SET {
        // Each value write waits in EXPOSURE_COMP_IDLE; done cancels focus.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_COMP_IDLE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, EXPOSURE_COMP_IDLE);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for idle state of exposure compensation.
     */
    EXPOSURE_COMP_IDLE {
        // Further EXPOSURE_COMPENSATION events set new values; done ends the session.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_COMP_SET, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION, EXPOSURE_COMP_SET);
            mTransitionMap.put(EVENTS.EXPOSURE_COMPENSATION_DONE, EXPOSURE_COMP_CANCEL_AUTO_FOCUS);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * Remove focus area when finished exposure compensation.
     */
    EXPOSURE_COMP_CANCEL_AUTO_FOCUS {
        // Return target comes from last_state in this state's data, stored by the idle or video
        // state that started compensation.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, EXPOSURE_COMP_RESTORE_FLASH, VID_IDLE, VID_CAPTURING, VID_PAUSED);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FOCUS_COMPLETE, EXPOSURE_COMP_RESTORE_FLASH);
        }

        // The data must be a Bundle with last_state. IDLE restores flash first because the photo
        // path disabled it, while video states return directly.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case FOCUS_COMPLETE:
                    Bundle b = (Bundle) this.getStateData();
                    States lastState = (States) b.getSerializable("last_state");
                    if (IDLE == lastState) {
                        owner.transition(EXPOSURE_COMP_RESTORE_FLASH);
                    } else {
                        owner.transition(lastState);
                    }
                    handled = true;
                    break;
                default:
                    handled = super.doHandleEvent(owner, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for restore flash mode.
     */
    EXPOSURE_COMP_RESTORE_FLASH {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.WRITE_PARAMS_COMPLETE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for stopping face detection before enabling dtfe.
     */
    DTFE_ENABLE_ROI_STOP_FACE_DETECT {
        // Stops face detection before DTFE areas are assigned on the photo path.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, DTFE_ENABLE_ROI_ASSIGN_AREAS);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, DTFE_ENABLE_ROI_ASSIGN_AREAS);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for assigning areas after enable dtfe.
     */
    DTFE_ENABLE_ROI_ASSIGN_AREAS {
        // Assigns DTFE areas; the bundle's longPress flag decides whether to lock next or return.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, DTFE_LOCK_ROI, VID_IDLE, VID_CAPTURING, VID_PAUSED);
        }

        // The data must be a Bundle holding last_state. A true longPress forwards the whole bundle
        // to DTFE_LOCK_ROI, which still carries last_state for the final return.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case WRITE_PARAMS_COMPLETE: {
                    Bundle args = (Bundle) this.getStateData();
                    // A long press locks the ROI.
                    boolean longPress = args.getBoolean("longPress", false);
                    States lastState = (States) args.getSerializable("last_state");
                    if (longPress) {
                        DTFE_LOCK_ROI.setStateData(args);
                        owner.transition(DTFE_LOCK_ROI);
                    } else {
                        owner.transition(lastState);
                    }
                    handled = true;
                    break;
                }
                default:
                    handled = super.doHandleEvent(owner, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for clear areas and disable dtfe.
     */
    DTFE_DISABLE_ROI_CLEAR_AREAS {
        // Clears DTFE areas; a stored next_state or last_state picks the follow-up.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, DTFE_DISABLE_ROI_START_FACE_DETECT, VID_IDLE, VID_PAUSED,
                    VID_CAPTURING, FIRST_USE_PANORAMA_HELP, FIRST_USE_ANYWHERE_HELP, IDLE);
        }

        // A next_state stored by DTFE_UNLOCK_ROI wins and the data is cleared, so the next disable
        // uses last_state. Without one, IDLE restarts face detection first and other states return
        // directly.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case WRITE_PARAMS_COMPLETE: {
                    Bundle data = (Bundle) this.getStateData();

                    States lastState = (States) data.getSerializable("last_state");
                    // A stored next state takes precedence.
                    States nextState = (States) data.getSerializable("next_state");
                    if (null != nextState) {
                        this.setStateData(null);
                        owner.transition(nextState);
                    } else {
                        if (IDLE == lastState) {
                            owner.transition(DTFE_DISABLE_ROI_START_FACE_DETECT);
                        } else {
                            owner.transition(lastState);
                        }
                    }
                    handled = true;
                    break;
                }
                default:
                    handled = super.doHandleEvent(owner, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for start face detection when disable dtfe.
     */
    DTFE_DISABLE_ROI_START_FACE_DETECT {
        // FACE_DETECT_COMPLETE after disabling returns to IDLE.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE);
        }

        @Override
        public void loadTransitions() {
            mTransitionMap.put(EVENTS.FACE_DETECT_COMPLETE, IDLE);
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for lock focus and exposure after long touch.
     */
    DTFE_LOCK_ROI {
        // Locks focus and exposure, then returns to last_state.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, VID_IDLE, VID_CAPTURING, VID_PAUSED);
        }

        // The data must be a Bundle whose last_state names one of the four listed destinations.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled;
            switch (event) {
                case WRITE_PARAMS_COMPLETE: {
                    Bundle args = (Bundle) this.getStateData();
                    States lastState = (States) args.getSerializable("last_state");
                    owner.transition(lastState);
                    handled = true;
                    break;
                }
                default:
                    handled = super.doHandleEvent(owner, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * This enum is responsible for unlock focus and exposure, or start new dtfe roi setting.
     */
    DTFE_UNLOCK_ROI {
        // Unlocks focus and exposure; the unlock bundle decides whether to enable, disable, jump
        // to a next_state or return.
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, DTFE_ENABLE_ROI_ASSIGN_AREAS,
                    DTFE_DISABLE_ROI_CLEAR_AREAS, VID_IDLE, VID_CAPTURING, VID_PAUSED);
        }

        // The data must be a non-null Bundle. An enable key routes to enabling or disabling DTFE,
        // passing the bundle along; otherwise a stored next_state or the last_state is entered.
        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            switch (event) {
                case FOCUS_COMPLETE: {
                    Bundle args = (Bundle) this.getStateData();
                    if (null != args && args.containsKey("enable")) {
                        boolean enable = args.getBoolean("enable");
                        if (enable) {
                            owner.loadIfRequired(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                            DTFE_ENABLE_ROI_ASSIGN_AREAS.setStateData(args);
                            owner.transition(DTFE_ENABLE_ROI_ASSIGN_AREAS);
                        } else {
                            owner.loadIfRequired(DTFE_DISABLE_ROI_CLEAR_AREAS);
                            DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(args);
                            owner.transition(DTFE_DISABLE_ROI_CLEAR_AREAS);
                        }
                    } else {
                        // With a next_state, this state's data is cleared and
                        // DTFE_DISABLE_ROI_CLEAR_AREAS is told where to go after clearing:
                        // panorama help first, then tap-anywhere help, then IDLE. Example:
                        // panorama mode with the panorama first-use flag set stores
                        // FIRST_USE_PANORAMA_HELP.
                        States nextState = (States) args.getSerializable("next_state");
                        if (null != nextState) {
                            this.setStateData(null);
                            // Decide which state follows the ROI clearing.
                            AppSettings settings = CameraApp.getInstance().getSettings();
                            int mode = settings.getModeSetting().getValue();
                            boolean showFirstUseTapAnywhere = false;
                            if (ModeSetting.MODE_NORMAL == mode && isTapAnyWhere()
                                    && CameraApp.getInstance().getSettings().getFirstTimeUseTapAnywhereSetting().getValue()) {
                                showFirstUseTapAnywhere = true;
                            }
                            // The state after ROI clearing is chosen now and stored as
                            // DTFE_DISABLE_ROI_CLEAR_AREAS's "next_state": panorama help first,
                            // then tap-anywhere help, then IDLE. MODE_PANORAMA and MODE_NORMAL
                            // are compared as in MODE_SETUP.
                            Bundle bundle = new Bundle();
                            if (mode == ModeSetting.MODE_PANORAMA
                                    && CameraApp.getInstance().getSettings()
                                    .getFirstTimePanoramaUseSetting().getValue()) {
                                bundle.putSerializable("next_state", FIRST_USE_PANORAMA_HELP);
                                DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(bundle);
                            } else if (showFirstUseTapAnywhere) {
                                bundle.putSerializable("next_state", FIRST_USE_ANYWHERE_HELP);
                                DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(bundle);
                            } else {
                                bundle.putSerializable("next_state", IDLE);
                                DTFE_DISABLE_ROI_CLEAR_AREAS.setStateData(bundle);
                            }

                            owner.transition(nextState);
                        } else {
                            States lastState = (States) args.getSerializable("last_state");
                            owner.transition(lastState);
                        }
                    }
                    break;
                }
                default:
                    handled = handleTransition(owner, this, event, obj);
                    break;
            }
            return handled;
        }

        @Override
        public Class requiredActions() {
            return DtfeActions.class;
        }
    },

    /**
     * Front-camera UI update; after AUTO_ADVANCE_COMPLETE it returns by the stored last_state
     * name, defaulting to IDLE.
     */
    FRONT_UI_UPDATE {
        @Override
        public void loadTransitionPaths(CameraFSM owner) {
            owner.addTransitions(this, IDLE, VID_IDLE, VID_CAPTURING);
        }

        @Override
        public boolean doHandleEvent(CameraFSM owner, EVENTS event, Object obj) {
            boolean handled = true;
            // VID_PAUSED is not among the return targets, so a name other than VID_IDLE or
            // VID_CAPTURING returns to IDLE.
            switch (event) {
                case AUTO_ADVANCE_COMPLETE:
                    String last_state = null;
                    Bundle b = (Bundle) FRONT_UI_UPDATE.getStateData();
                    if (b != null) {
                        last_state = b.getString("last_state");
                    }
                    if (VID_IDLE.name().equals(last_state)) {
                        owner.transition(VID_IDLE);
                    } else if (VID_CAPTURING.name().equals(last_state)) {
                        owner.transition(VID_CAPTURING);
                    } else {
                        owner.transition(IDLE);
                    }
                    break;
                default:
                    handled = handleTransition(owner, this, event, obj);
            }

            return handled;
        }

        @Override
        public Class requiredActions() {
            return SettingsActions.class;
        }
    };

    /**
     * Transitions taken directly on an event.
     */
    EnumMap<EVENTS, States> mTransitionMap = new EnumMap<EVENTS, States>(EVENTS.class);

    /**
     * Per-constant argument slot. Enum constants are singletons, so whatever a caller stores stays
     * there until replaced, across visits and across callers.
     */
    private Object mData;
    public void setStateData(Object data) {
        mData = data;
    }

    public Object getStateData() {
        return mData;
    }

    static {
        // Runs once, after every constant exists, so each constant's loadTransitions can reference
        // states declared after it.
        for (States state : EnumSet.allOf(States.class)) state.loadTransitions();
    }

    /**
     * A map hit transitions and reports handled. A miss falls to handleDefault, so close, back,
     * folio and error behave the same in every state unless a doHandleEvent override intercepts
     * them first.
     */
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
     * Return value true means the event was consumed. BACK_KEY and unknown events return false
     * even after their bookkeeping.
     */
    private static boolean handleDefault(CameraFSM fsm, EVENTS event, Object data) {
        boolean stopProcessing = true;
        switch (event) {
            case CLOSE_APP:
                fsm.transition(CLOSE);
                break;
            // Back only records the BACK exit type on CLOSE's data and returns false, leaving the
            // response to the caller of handleEvent.
            case BACK_KEY:
                Bundle closeData = (Bundle) CLOSE.getStateData();
                if (closeData == null) {
                    closeData = new Bundle();
                }
                closeData.putString(UserExitAppEvent.EXITTYPE, UserExitAppEvent.APP_EXIT_TYPE.BACK.toString());
                CLOSE.setStateData(closeData);
                stopProcessing = false;
                break;
            // Folio close exits immediately and records the FOLIO exit type on CLOSE's data,
            // reusing any bundle already there.
            case FOLIO_CLOSED:
                fsm.transition(EXIT);
                closeData = (Bundle) CLOSE.getStateData();
                if (closeData == null) {
                    closeData = new Bundle();
                }
                closeData.putString(UserExitAppEvent.EXITTYPE, UserExitAppEvent.APP_EXIT_TYPE.FOLIO.toString());
                CLOSE.setStateData(closeData);
                break;
            // The guard keeps a second ERROR from overwriting mLastError or re-entering ERROR.
            case ERROR:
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

    /**
     * Default paths: CLOSE for all but CLOSE and RESET, EXIT for all but CLOSE and EXIT, ERROR for
     * all but CLOSE, RESET and ERROR. Example: RESET gets only EXIT, and ERROR gets CLOSE and
     * EXIT.
     */
    public static void addDefaultTransitionPaths(CameraFSM fsm, States at) {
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

    /**
     * When doHandleEvent returns false, handleTransition runs even if the override already
     * transitioned or did part of handleTransition's work, so overrides that act must return true
     * to avoid a second routing.
     */
    @Override
    public boolean handleEvent(CameraFSM fsm, EVENTS event, Object data) {
        return doHandleEvent(fsm, event, data) || handleTransition(fsm, this, event, data);
    }

    /**
     * Default for states that only use handleDefault; the static block calls it for every
     * constant.
     */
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

    /**
     * Default for states without an override; returning false sends every event to
     * handleTransition.
     */
    public boolean doHandleEvent(CameraFSM fsm, EVENTS event, Object data) {
        return false;
    }

    /**
     * A null point is never allowed; otherwise TouchBorder decides from the raw coordinates.
     */
    private static boolean tapAllowed(PointF point) {
        return point != null && TouchBorder.isTouchAllowed(point.x, point.y);
    }

    /**
     * Coordinates are truncated to int before the Rect tests. With useRoi true a point must be
     * inside the preview and outside the keep-out rect; the point must not be null.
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

    /**
     * Reads the capture action setting; photo tap capture and the tap-anywhere help both depend on
     * it.
     */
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


    /**
     * ROI focus is allowed unless faces are detected while face beauty is on or auto. Example: two
     * faces with the value auto gives false, no faces gives true, and faces with any other value
     * gives true.
     */
    private static boolean isRoiAllowed(CameraFSM fsm)
    {
        FacesDetectedListener.FaceData faceData = fsm.getFsmData().getFaceData();
        boolean faceDetect = false;
        // A null face data, a null array or an empty array all count as no faces.
        if (faceData != null && faceData.mFaces != null && faceData.mFaces.length > 0) {
            faceDetect = true;
        }
        String value = CameraApp.getInstance().getSettings().getFaceBeautySetting().getValue();

        return !faceDetect ||
                (!"on".equals(value) &&
                        !"auto".equals(value));
    }


}
