/*
 * Drives the camera through the States enum using an EnumStateMachine that starts in RESET, and
 * loads each target state's transition paths and its action object lazily the first time a
 * transition targets it. UI events are converted in handleUIEvent into EVENTS and passed, with the
 * current state, to that state's handleEvent, which receives this FSM so it can call transition or
 * addTransitions. Per-state entry and exit callbacks fan out through notifyEntry and notifyExit to
 * listeners that are held only weakly. The inner FsmData holds runtime data shared by states and
 * actions: surface references, loading, preview and focus flags, face data, and a synchronized map
 * of outstanding captures keyed by sequence id that can fire a one-shot listener when it drains.
 */
package com.motorola.camera.fsm;

import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Log;
import android.view.SurfaceHolder;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.FacesDetectedListener.FaceData;
import com.motorola.camera.fsm.IState.EVENTS;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.WeakHashMap;

import dratero.tools.esm.EnumStateMachine;
import dratero.tools.esm.StateMachineCallback;

/**
 * Finite State Machine for Camera.
 */

public class CameraFSM {

    private static final String TAG = CameraFSM.class.getSimpleName();
    /**
     * Action objects keyed by their concrete class, one instance per class, created in
     * loadActionsIfRequired and never removed here. Lookup is by exact class, so a state asking
     * for a class finds the instance only if it was built from that same class.
     */
    private Map<Class<? extends BaseActions>, BaseActions> mActions = new HashMap<>();
    /**
     * A WeakHashMap-backed set, so registering does not keep a listener alive. A listener with no
     * other strong reference drops out without unregistering. Duplicates collapse by equals and
     * hashCode.
     */
    private final Set<CameraStateListener> mStateListeners = Collections.newSetFromMap(
            new WeakHashMap<CameraStateListener, Boolean>());
    /**
     * Target states whose transition paths are already loaded. A missing key and false both mean
     * not loaded, and only true is ever stored. RESET is loaded in the constructor without an
     * entry here, so the first transition to RESET runs its loading once more.
     */
    private EnumMap<States, Boolean> mLoadedTransitionPathsMap = new EnumMap<>(States.class);
    private FsmData mFsmData = new FsmData();
    /**
     * The underlying machine, created in RESET by getStateMachine.
     */
    private EnumStateMachine mESM;

    /**
     * One-shot callback for when the capture map drains after a removal, registered through
     * FsmData.isCaptureQueueEmpty.
     */
    public interface CaptureQueueListener {
        void onEmpty();
    }

    /**
     * RESET's paths are loaded here because the machine starts in RESET without going through
     * transition, which is where later states get their paths loaded.
     */
    public CameraFSM() {
        mESM = getStateMachine();
        loadInitialTransitionPaths();
    }

    /**
     * Paths and actions are loaded before the move so the target's outgoing paths and its action
     * object already exist when the machine enters it.
     */
    void transition(States newState) {
        loadIfRequired(newState);
        if (Util.DEBUG) {
            Log.d(TAG, this + " transition from " + getCurrentState() + " to " + newState);
        }
        mESM.transition(newState);
    }

    /**
     * A null onEntry or onExit is not skipped. It is replaced by a default
     * CameraStateOnEntryCallback or CameraStateOnExitCallback for that state, so passing null
     * still registers a callback.
     */
    public void addStateCallbacks(States state, StateMachineCallback onEntry,
                                  StateMachineCallback onExit) {
        if (onEntry != null) {
            mESM.onEntering(state, onEntry);
        } else {
            mESM.onEntering(state, new CameraStateOnEntryCallback(this, state));
        }

        if (onExit != null) {
            mESM.onExiting(state, onExit);
        } else {
            mESM.onExiting(state, new CameraStateOnExitCallback(this, state));
        }
    }

    /**
     * Only the error and loading-complete flag in FsmData are cleared before the machine resets.
     * Loaded transition paths and action objects stay, so later transitions do not reload them.
     */
    public void reset() {
        if (Util.DEBUG) {
            Log.d(TAG, this + " reset");
        }
        mFsmData.reset();
        mESM.reset();
    }

    /**
     * The caller must keep its own strong reference, or the listener may silently stop receiving
     * callbacks.
     */
    public void registerStateListener(CameraStateListener listener) {
        mStateListeners.add(listener);
    }

    public void unregisterStateListener(CameraStateListener listener) {
        mStateListeners.remove(listener);
    }

    public FsmData getFsmData() {
        return mFsmData;
    }

    /**
     * Used to notify state entry to all listeners
     * @param state the new state entered
     */
    void notifyEntry(States state) {

        // The start time is read only in verbose builds. Otherwise it stays 0 and is never used.
        long millisStart = 0;
        if (Util.VERBOSE) {
            millisStart = SystemClock.elapsedRealtime();
        }

        // The weak set is iterated directly. A listener that registers or unregisters from inside
        // its callback changes the set during iteration, and its fail-fast iterator throws
        // ConcurrentModificationException. Listener order is not defined.
        for (CameraStateListener listener : mStateListeners) {
            listener.onCameraStateEntry(state);
        }
        if (Util.VERBOSE) {
            long duration = SystemClock.elapsedRealtime() - millisStart;
            Log.v(TAG, "notifyEntry for " + state.name() + " took " + duration + " ms");
        }
    }

    /**
     * Used to notify state exit to all listeners
     * @param state the state exited
     */
    void notifyExit(States state) {

        long millisStart = 0;
        if (Util.VERBOSE) {
            millisStart = SystemClock.elapsedRealtime();
        }

        // Same rules as entry: no registering or unregistering from inside the callback, and no
        // defined order.
        for (CameraStateListener listener : mStateListeners) {
            listener.onCameraStateExit(state);
        }
        if (Util.VERBOSE) {
            long duration = SystemClock.elapsedRealtime() - millisStart;
            Log.v(TAG, "notifyExit for " + state.name() + " took " + duration + " ms");
        }
    }

    void addTransitions(States currentState, States... destinationStates) {
        // The machine's initial state is saved so it can be put back once the new transitions are
        // added.
        Enum intialState = mESM.initialState();
        // For the duration of addTransitions the current state stands in as the machine's initial
        // state. The restore that follows keeps the machine's configured initial state unchanged
        // for callers.
        mESM.setInitialState(mESM.currentState());
        mESM.addTransitions(currentState, destinationStates);
        mESM.setInitialState(intialState);
    }

    /**
     * Transition paths load first, then actions. After the first successful load, each step does
     * nothing for that state.
     */
    void loadIfRequired(States newState) {
        loadTransitionPathsIfRequired(newState);
        loadActionsIfRequired(newState);
    }

    @Override
    public String toString() {
        // The hash code serves as an instance tag in debug logs, so messages from different FSM
        // instances can be told apart.
        return "{" + this.hashCode() + "}";
    }

    private void loadTransitionPathsIfRequired(States newState) {
        if (!mLoadedTransitionPathsMap.containsKey(newState) ||
                mLoadedTransitionPathsMap.get(newState) == false) {
            if (Util.VERBOSE) {
                Log.v(TAG, "loading transition paths: " + newState);
            }
            // Loads the state's own paths, then States.addDefaultTransitionPaths for it, then
            // marks the state so the next transition to it skips both steps.
            newState.loadTransitionPaths(this);
            States.addDefaultTransitionPaths(this, newState);
            mLoadedTransitionPathsMap.put(newState, true);
        }
    }

    private void loadActionsIfRequired(States newState) {
        // A state that needs no actions returns null, and nothing is loaded.
        Class<? extends BaseActions> clazz = newState.requiredActions();
        if (clazz != null) {
            // If another state already loaded this class, that instance is reused rather than
            // built again.
            if (getActions(clazz) == null) {
                if (Util.VERBOSE) {
                    Log.v(TAG, "loading actions: " + newState);
                }
                try {
                    // The class must declare a constructor taking exactly a CameraFSM.
                    // getDeclaredConstructor also finds non-public constructors, but newInstance
                    // on one that is not accessible from here throws IllegalAccessException.
                    Constructor<? extends BaseActions> actionsConstructor =
                            clazz.getDeclaredConstructor(CameraFSM.class);
                    BaseActions baseActions = actionsConstructor.newInstance(CameraFSM.this);
                    loadActions(baseActions);
                } catch (InstantiationException | IllegalAccessException |
                        InvocationTargetException | NoSuchMethodException e) {
                    // A reflection failure is only logged. Nothing is stored, so getActions keeps
                    // returning null for this class, and the next transition to such a state tries
                    // again.
                    Log.e(TAG, "error: ", e);
                }
            }
        }
    }

    private EnumStateMachine getStateMachine() {
        return new EnumStateMachine(States.RESET);
    }

    /**
     * The current state is cast to IState, so every state the machine can be in must implement it.
     * The return value is whatever that state reports for the event.
     */
    public boolean handleEvent(EVENTS event, Object data) {
        if (Util.DEBUG) {
            Log.d(TAG, this + " event " + event.name() + " data " + data);
        }
        return ((IState) mESM.currentState()).handleEvent(CameraFSM.this, event, data);
    }

    /**
     * Gets the action handler for a given set of FSM actions
     * @param actionType type of action needed.
     * @return an instance of BaseActions or null if not found
     */
    public BaseActions getActions(Class actionType) {
        // Returns null until a transition to a state requiring this class has built it, or if
        // building it failed.
        return mActions.get(actionType);
    }

    /**
     * The cast assumes the machine only ever holds States constants.
     */
    States getCurrentState() {
        return (States) mESM.currentState();
    }

    /**
     * public API to transform UI events to CameraFSM events
     * @param uiEvent event send from UI component
     * @return if the event is consumed or not
     */
    public boolean handleUIEvent(Event uiEvent) {
        // A UI action with no case below leaves INVALID and null data, and these are still passed
        // to the current state.
        EVENTS cameraEvent = EVENTS.INVALID;
        Object data = null;

        // Some cases forward getData(), others getBundle(), and many forward nothing. The handler
        // for each event must expect the same kind of payload.
        switch (uiEvent.getAction()) {
            case ACTIVITY_ORIENTATION_CHANGE:
                cameraEvent = EVENTS.ACTIVITY_ORIENTATION_CHANGE;
                break;
            case ALWAYS_AWARE_CONNECT_WIFI:
                cameraEvent = EVENTS.ALWAYS_AWARE_CONNECT_WIFI;
                data = uiEvent.getData();
                break;
            case BATTERY_LOW:
                cameraEvent = EVENTS.BATTERY_LOW;
                break;
            case BEAUTY_LEVEL:
                cameraEvent = EVENTS.BEAUTY_LEVEL_EVENTS;
                data = uiEvent.getData();
                break;
            case BEAUTY_BAR_DRAG:
                cameraEvent = EVENTS.BEAUTY_BAR_DRAG;
                data = uiEvent.getBundle();
                break;
            case BEAUTY_BAR_DRAG_DONE:
                cameraEvent = EVENTS.BEAUTY_BAR_DRAG_DONE;
                data = uiEvent.getBundle();
                break;
            case CANCEL_CAPTURE:
                cameraEvent = EVENTS.CANCEL_CAPTURE;
                break;
            case SINGLE_TAP_UP:
                cameraEvent = EVENTS.SINGLE_TAP_UP;
                data = uiEvent.getBundle();
                break;
            case FRONT_BACK_SWITCH:
                // The front/back switch arrives as SWITCH_CAMERA, with its bundle.
                cameraEvent = EVENTS.SWITCH_CAMERA;
                data = uiEvent.getBundle();
                break;
            case HELP:
                cameraEvent = EVENTS.HELP;
                break;
            case HELP_COMPLETE:
                cameraEvent = EVENTS.HELP_COMPLETE;
                break;
            case INACTIVITY_TIMEOUT:
                cameraEvent = EVENTS.INACTIVE_TIMEOUT;
                break;
            case INCOMING_CALL:
                // An incoming call becomes the generic SYSTEM_INTERUPTION event.
                cameraEvent = EVENTS.SYSTEM_INTERUPTION;
                break;
            case DEBUG_MENU:
                cameraEvent = EVENTS.DEBUG_MENU;
                break;
            case DIALOG_CANCEL:
                cameraEvent = EVENTS.DIALOG_CANCEL;
                break;
            case DIALOG_COMPLETE:
                cameraEvent = EVENTS.DIALOG_COMPLETE;
                break;
            case DRAG_HORIZONTAL:
                cameraEvent = EVENTS.DRAG_HORIZONTAL;
                data = uiEvent.getBundle();
                break;
            case DRAG_VERTICAL:
                cameraEvent = EVENTS.DRAG_VERTICAL;
                data = uiEvent.getBundle();
                break;
            case DRAG_SPIN_COMPLETE:
                cameraEvent = EVENTS.DRAG_SPIN_COMPLETE;
                break;
            case SET_SURFACE:
                cameraEvent = EVENTS.SET_SURFACE;
                data = uiEvent.getData();
                break;
            case LONG_PRESS:
                cameraEvent = EVENTS.LONG_PRESS;
                data = uiEvent.getBundle();
                break;
            case VIDEO_CAPTURE:
                cameraEvent = EVENTS.VIDEO_CAPTURE;
                data = uiEvent.getBundle();
                break;
            case VIDEO_PAUSE:
                cameraEvent = EVENTS.VIDEO_PAUSE;
                break;
            case VIDEO_RESUME:
                cameraEvent = EVENTS.VIDEO_RESUME;
                break;
            case REVIEW_ACCEPT:
                cameraEvent = EVENTS.REVIEW_ACCEPT;
                break;
            case REVIEW_CANCEL:
                cameraEvent = EVENTS.REVIEW_CANCEL;
                break;
            case REVIEW_PLAY:
                cameraEvent = EVENTS.REVIEW_PLAY;
                break;
            case SCALE:
                cameraEvent = EVENTS.SCALE;
                data = uiEvent.getBundle();
                break;
            case SETTINGS_SHOW_DIALOG:
                cameraEvent = EVENTS.SETTINGS_SHOW_DIALOG;
                break;
            case FLING_RIGHT:
                // A right fling starts opening settings.
                cameraEvent = EVENTS.SETTINGS_OPENED_STARTED;
                break;
            case SETTINGS_OPENED_FINISHED_ACTION:
                cameraEvent = EVENTS.SETTINGS_OPENED_FINISHED;
                break;
            case SETTINGS_CHANGE_FINISHED_ACTION:
                cameraEvent = EVENTS.SETTINGS_CHANGE_FINISHED;
                break;
            case SETTINGS_LIST_DRAW_FINISHED_ACTION:
                cameraEvent = EVENTS.SETTINGS_LIST_DRAW_FINISHED;
                break;
            case SETTINGS_CHANGE_DISABLED:
                cameraEvent = EVENTS.SETTINGS_CHANGE_DISABLED;
                break;
            case SETTINGS_CLOSED_FINISHED_ACTION:
                cameraEvent = EVENTS.SETTINGS_CLOSED_FINISHED;
                break;
            case SETTINGS_DRAG_ERROR:
                cameraEvent = EVENTS.SETTINGS_DRAG_ERROR;
                break;
            case SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION:
                cameraEvent = EVENTS.SETTINGS_UPDATE_PARAMS_DIRECTLY;
                data = uiEvent.getData();
                break;
            case TIMER_COMPLETE:
                cameraEvent = EVENTS.TIMER_COMPLETE;
                break;
            // A left fling is handled exactly like a gallery launch request.
            case FLING_LEFT:
            case LAUNCH_GALLERY:
                cameraEvent = EVENTS.LAUNCH_GALLERY;
                break;
            case LAUNCH_GALLERY_EMPTY:
                cameraEvent = EVENTS.LAUNCH_GALLERY_EMPTY;
                break;
            case LAUNCH_GALLERY_COMPLETE:
                cameraEvent = EVENTS.LAUNCH_GALLERY_COMPLETE;
                break;
            case DRAG_GALLERY_FAILED:
                cameraEvent = EVENTS.DRAG_GALLERY_FAILED;
                break;
            case BACK_KEY:
                cameraEvent = EVENTS.BACK_KEY;
                break;
            case BOUNCE_GALLERY_TAB:
                cameraEvent = EVENTS.BOUNCE_GALLERY_TAB;
                break;
            case BOUNCE_SETTING_TAB:
                cameraEvent = EVENTS.BOUNCE_SETTING_TAB;
                break;
            case BOUNCE_COMPLETE:
                cameraEvent = EVENTS.BOUNCE_COMPLETE;
                break;
            case LAUNCH_SECURE_PHOTO:
                cameraEvent = EVENTS.LAUNCH_SECURE_PHOTO;
                break;
            case EXPOSURE_COMPENSATION:
                cameraEvent = EVENTS.EXPOSURE_COMPENSATION;
                data = uiEvent.getBundle();
                break;
            case EXPOSURE_COMPENSATION_DONE:
                cameraEvent = EVENTS.EXPOSURE_COMPENSATION_DONE;
                break;
            case EXPOSURE_ROI:
                cameraEvent = EVENTS.EXPOSURE_ROI;
                data = uiEvent.getBundle();
                break;
            case EXPOSURE_EXIT:
                cameraEvent = EVENTS.EXPOSURE_EXIT;
                data = uiEvent.getBundle();
                break;
            case STORAGE:
                cameraEvent = EVENTS.STORAGE;
                data = uiEvent.getBundle();
                break;
            case LOADING_COMPLETE:
                cameraEvent = EVENTS.LOADING_COMPLETE;
                break;
            case MEDIA_CONTROL_SWITCH_CAMERA:
                cameraEvent = EVENTS.MEDIA_CONTROL_SWITCH_CAMERA;
                data = uiEvent.getBundle();
                break;
            case MEDIA_CONTROL_TAKE_PICTURE:
                cameraEvent = EVENTS.MEDIA_CONTROL_TAKE_PICTURE;
                data = uiEvent.getBundle();
                break;
            case FOLIO_CLOSED:
                cameraEvent = EVENTS.FOLIO_CLOSED;
                break;
            case FOLIO_OPENED:
                cameraEvent = EVENTS.FOLIO_OPENED;
                break;
            case WIFI_CONNECTING:
                cameraEvent = EVENTS.WIFI_CONNECTING;
                break;
            case ERROR:
                cameraEvent = EVENTS.ERROR;
                break;
            case PERMISSION_REQUIRED:
                cameraEvent = EVENTS.PERMISSION_REQUIRED;
                data = uiEvent.getBundle();
                break;
            case PERMISSION_GRANTED:
                cameraEvent = EVENTS.PERMISSION_GRANTED;
                break;
            case DTFE_DISABLE:
                cameraEvent = EVENTS.DTFE_DISABLE;
                data = uiEvent.getBundle();
                break;
            case DTFE_ENABLE:
                cameraEvent = EVENTS.DTFE_ENABLE;
                data = uiEvent.getBundle();
                break;
            case DTFE_LOCK:
                cameraEvent = EVENTS.DTFE_LOCK;
                data = uiEvent.getBundle();
                break;
            case DTFE_UNLOCK:
                cameraEvent = EVENTS.DTFE_UNLOCK;
                data = uiEvent.getBundle();
                break;
            case ONSINGLETAP_UP_FOCUS:
                // The focus tap is renamed to ONSINGLETAP_FOCUS_BEGIN on the way in.
                cameraEvent = EVENTS.ONSINGLETAP_FOCUS_BEGIN;
                data = uiEvent.getBundle();
                break;
            case SHUTTER_BUTTON_CLICKED:
                cameraEvent = EVENTS.SHUTTER_BUTTON_CLICKED;
                data = uiEvent.getBundle();
                break;
            case LAUNCH_MODE_UI:
                cameraEvent = EVENTS.LAUNCH_MODE_UI;
                data = uiEvent.getBundle();
                break;
            case SWITCH_MODE:
                cameraEvent = EVENTS.SWITCH_MODE;
                data = uiEvent.getBundle();
                break;
            case ON_SCREEN_SETTING_CHANGE:
                cameraEvent = EVENTS.ON_SCREEN_SETTING_CHANGE;
                data = uiEvent.getBundle();
                break;
            case SETTING_BAR_LIST_OPEN_ACTION:
                cameraEvent = EVENTS.SETTING_BAR_LIST_OPEN_ACTION;
                data = uiEvent.getBundle();
                break;
            case SETTING_BAR_LIST_CLOSE_ACTION:
                cameraEvent = EVENTS.SETTING_BAR_LIST_CLOSE_ACTION;
                data = uiEvent.getBundle();
                break;
            case SETTINGS_PRO_WHEEL_CLOSED:
                cameraEvent = EVENTS.SETTINGS_PRO_WHEEL_CLOSED;
                break;
            case SETTINGS_PRO_WHEEL_OPENED:
                cameraEvent = EVENTS.SETTINGS_PRO_WHEEL_OPENED;
                data = uiEvent.getBundle();
                break;
            case SETTINGS_PRO_WHEEL_SELECTED:
                cameraEvent = EVENTS.SETTINGS_PRO_WHEEL_SELECTED;
                data = uiEvent.getBundle();
                break;
            case SETTINGS_PRO_WHEEL_UPDATE_PARAM:
                cameraEvent = EVENTS.SETTINGS_PRO_WHEEL_UPDATE_PARAM;
                data = uiEvent.getBundle();
                break;
            case LONG_PRESS_LOCK_FOCUS:
                cameraEvent = EVENTS.LONG_PRESS_LOCK_FOCUS;
                data = uiEvent.getBundle();
                break;
            // Both beauty switches become FRONT_UPDATE_UI, so the handler sees the same event for
            // either. Only the bundle can differ.
            case BEAUTY_SWITCH_TO_MANUAL:
            case BEAUTY_SWITCH_TO_SMART:
                cameraEvent = EVENTS.FRONT_UPDATE_UI;
                data = uiEvent.getBundle();
                break;
        }

        // The state's result is returned as is, including for INVALID.
        return handleEvent(cameraEvent, data);
    }

    private void loadInitialTransitionPaths() {
        States.RESET.loadTransitionPaths(this);
        States.addDefaultTransitionPaths(this, States.RESET);
    }

    /**
     * loadActions runs before the instance is stored, so if it throws, nothing is registered for
     * the class. The key is the instance's runtime class, which equals the requested class because
     * the instance came from that class's constructor.
     */
    private void loadActions(BaseActions actions) {
        actions.loadActions();
        mActions.put(actions.getClass(), actions);
    }

    /**
     * An inner class, so each instance belongs to one CameraFSM and can use it in log tags. Only
     * the capture map has synchronization here. The flags, surfaces and face data are plain fields
     * with no locking.
     */
    public class FsmData {
        private boolean mLoadingComplete;
        private boolean mPreviewStarted;
        /**
         * Surfaces are held weakly, so a getter can return null after a set once the owner drops
         * its reference.
         */
        private WeakReference<SurfaceTexture> mSurfaceTexture = new WeakReference<>(null);
        private WeakReference<SurfaceHolder> mSurfaceHolder = new WeakReference<>(null);
        /**
         * Outstanding captures by sequence id. Single calls are atomic through synchronizedMap,
         * and multi-step operations below also lock the map so they do not interleave with each
         * other.
         */
        private final Map<Integer, CaptureRecord> mCaptureMap =
                Collections.synchronizedMap(new HashMap<Integer, CaptureRecord>());
        /**
         * Set only by isCaptureQueueEmpty and cleared after it fires, so each registration is
         * notified at most once.
         */
        private WeakReference<CaptureQueueListener> mCaptureQueueListener =
                new WeakReference<>(null);
        public Object mLastError;
        private boolean mCloseDuringOpening;
        private boolean mFocusLocked;
        private FaceData mFaceData;

        public SurfaceTexture getSurfaceTexture() {
            return mSurfaceTexture.get();
        }

        public SurfaceHolder getSurfaceHolder() {
            return mSurfaceHolder.get();
        }

        public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
            this.mSurfaceTexture = new WeakReference<>(surfaceTexture);
        }

        public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
            this.mSurfaceHolder = new WeakReference<>(surfaceHolder);
        }

        /**
         * Keeps exactly one surface kind: setting a texture clears the holder and vice versa. Null
         * or any other type leaves both references unchanged.
         */
        public void setSurface(Object surface) {
            if (surface instanceof SurfaceTexture) {
                setSurfaceTexture((SurfaceTexture) surface);
                setSurfaceHolder(null);
            } else if (surface instanceof SurfaceHolder) {
                setSurfaceHolder((SurfaceHolder) surface);
                setSurfaceTexture(null);
            }
        }

        public void setLoadingComplete(boolean mLoadingComplete) {
            this.mLoadingComplete = mLoadingComplete;
        }

        public boolean isLoadingComplete() {
            return mLoadingComplete;
        }

        public void setPreviewStarted(boolean mPreviewStarted) {
            this.mPreviewStarted = mPreviewStarted;
        }

        public boolean isPreviewStarted() {
            return mPreviewStarted;
        }

        /**
         * Reads the app settings on every call rather than caching. It is true when "auto" appears
         * among the supported focus modes.
         */
        public boolean needsAutoFocus() {
            return CameraApp.getInstance().getSettings().getFocusModeSetting()
                    .getSupportedValues().contains("auto");
        }

        /**
         * True if either weak reference still points to a live object.
         */
        public boolean hasSurface() {
            return mSurfaceTexture.get() != null || mSurfaceHolder.get() != null;
        }

        /**
         * Preview, focus, close-during-opening, surfaces, face data and captures keep their values
         * across reset.
         */
        public void reset() {
            mLastError = null;
            mLoadingComplete = false;
        }

        public void addCaptureRecord(CaptureRecord captureRecord) {
            synchronized (mCaptureMap) {
                // A record with an existing seqId replaces the earlier one without error. The
                // count is sent while the lock is held, so it matches the map at that moment.
                mCaptureMap.put(captureRecord.mSeqId, captureRecord);
                Notifier.getInstance().notify(Notifier.TYPE.CAPTURE_QUEUE, mCaptureMap.size());
            }
        }

        /**
         * A single get on the synchronized map needs no explicit lock. A missing id throws instead
         * of returning null.
         */
        public CaptureRecord getCaptureRecord(int seqId) throws NoSuchElementException {
            CaptureRecord record = mCaptureMap.get(seqId);
            if (record == null) {
                throw new NoSuchElementException(
                        CaptureRecord.class.getSimpleName() + " not found for seqId:" + seqId);
            }
            return record;
        }

        public void removeCaptureRecord(int seqId) throws NoSuchElementException {
            synchronized (mCaptureMap) {
                // Removing an unknown id throws NoSuchElementException and sends no count
                // notification.
                if (mCaptureMap.containsKey(seqId)) {
                    mCaptureMap.remove(seqId);
                    // Example: with records 5 and 7 and a listener registered, removing 5 leaves
                    // one record and nothing fires. Removing 7 empties the map, calls onEmpty,
                    // drops the listener, then notifies a count of 0.
                    if (mCaptureMap.isEmpty()) {
                        CaptureQueueListener cql = mCaptureQueueListener.get();
                        if (cql != null) {
                            // onEmpty runs while the map lock is held. Calls back into these
                            // methods on the same thread re-enter the lock, but other threads
                            // touching the map wait until it returns.
                            cql.onEmpty();
                        }
                        mCaptureQueueListener = new WeakReference<>(null);
                    }
                    Notifier.getInstance().notify(Notifier.TYPE.CAPTURE_QUEUE, mCaptureMap.size());
                } else {
                    throw new NoSuchElementException(
                            CaptureRecord.class.getSimpleName() + " not found!");
                }
            }
        }

        /**
         * The check and the registration happen under one lock, so a removal cannot empty the map
         * between them. A new listener replaces any earlier one. On true, nothing is stored and
         * onEmpty will not fire, so the caller must act on the return value itself.
         */
        public boolean isCaptureQueueEmpty(CaptureQueueListener captureQueueListener) {
            synchronized (mCaptureMap) {
                boolean empty = mCaptureMap.isEmpty();
                if (!empty && captureQueueListener != null) {
                    mCaptureQueueListener = new WeakReference<>(captureQueueListener);
                }
                return empty;
            }
        }

        public int captureRecordSize() {
            return mCaptureMap.size();
        }

        /**
         * A live key-set view of the map, not a copy. Later adds and removes show through it.
         */
        public Set<Integer> getOutstandingCaptureRecords() {
            return mCaptureMap.keySet();
        }

        public void dumpCaptureQueue() {
            if (Util.DEBUG) {
                Log.d(TAG, CameraFSM.this + " Outstanding Capture Queue:" + captureRecordSize());
                // Iterating a synchronizedMap's values requires holding its lock, which is taken
                // here.
                synchronized (mCaptureMap) {
                    for (CaptureRecord cr : mCaptureMap.values()) {
                        Log.d(TAG, cr.toString());
                    }
                }
            }
        }

        /**
         * Flags only the records present now. Records added afterwards start with their own value
         * of mExitBeforeDone.
         */
        public void markExitBeforeDone() {
            synchronized (mCaptureMap) {
                for (CaptureRecord cr : mCaptureMap.values()) {
                    cr.mExitBeforeDone = true;
                }
            }
        }

        public boolean isClosedDuringOpening() {
            return mCloseDuringOpening;
        }

        public void setCloseDuringOpening(boolean closeDuringOpening) {
            mCloseDuringOpening = closeDuringOpening;
        }

        public void setFocusLocked(boolean locked) {
            mFocusLocked = locked;
        }

        public boolean isFocusLocked() {
            return mFocusLocked;
        }

        /**
         * Builds a new FaceData from the stored fields on each call, or an empty one (null faces,
         * zero orientation and facing) before any data was set.
         */
        public FaceData getFaceData() {
            return mFaceData == null ? new FaceData(null, 0, 0) :
                    new FaceData(mFaceData.mFaces, mFaceData.mDisplayOrientation, mFaceData.mCameraFacing);
        }

        public void setFaceData(FaceData faceData) {
            // Null is turned into an empty FaceData, so the stored value and the posted
            // notification are never null.
            mFaceData = (faceData == null) ?  new FaceData(null, 0, 0) : faceData;
            Notifier.getInstance().postNotify(Notifier.TYPE.FACE_DETECTED, mFaceData);
        }
    }
}
