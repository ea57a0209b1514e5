package com.motorola.camera.ui.v3;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Controller;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ZoomSetting;
import com.motorola.camera.ui.UI;
import com.motorola.camera.ui.v3.uicomponents.AbstractComponent;
import com.motorola.camera.ui.v3.uicomponents.GlCameraPreviewComponent;
import com.motorola.camera.ui.v3.uicomponents.UIComponent;
import com.motorola.camera.ui.v3.uicomponents.UIComponentFactory;

import java.lang.ref.WeakReference;
import java.util.Collection;

/**
 * Routes touch and hardware key gestures to the controller as state machine events, and forwards
 * lifecycle, rotation and camera state changes to every UI component. Drag and scale state lives
 * here, so it is only consistent when gesture callbacks arrive in order and each gesture ends with
 * onUp.
 */
public class UIManager implements
        com.motorola.camera.ui.UI, EventListener,
        GestureRecognizer.Listener, CameraStateListener {

    /**
     * logging tag
     */
    private static final String TAG = UIManager.class.getSimpleName();

    /**
     * Touch dead zone threshold to dispatch a drag event to the state machine
     */
    private static final int DISPATCH_EVENT_THREASHOLD = 15;

    /**
     * indicates whether the app is currently in a long press
     */
    private boolean mInLongPress = false;

    /**
     * When recording a video, we want to ignore rotation changes so that the UI does not rotate
     */
    private boolean mIgnoreRotationChanges = false;

    /**
     * camera controller
     */
    private final Controller mController;

    /**
     * Current orientation of the device
     */
    private int mOrientation;

    /**
     * the touch gesture recognizer
     */
    private GestureRecognizer mDetector;

    /**
     * Current zoom ratio data
     */
    private float mScaleZoom = 0;

    /**
     * Flag to indicate whether a scaling event is in progress
     */
    private boolean mScaling = false;

    /**
     * Flag to indicate whether a scrolling event is in progress
     */
    private boolean mScrolling = false;

    /**
     * Stores the folio's current offset relative to the top left corner of the screen
     */
    private Point mFolioOffset;

    /**
     * The current 'drag' direction of the current scroll event
     */
    private Event.DragOrientation mDragDirection = Event.DragOrientation.UNKNOWN;

    /**
     * store the drag starting point
     */
    private PointF mDragStart;

    /**
     * holds a reference to the preview component
     */
    private WeakReference<GlCameraPreviewComponent> mCameraPreviewComponent = 
        new WeakReference<GlCameraPreviewComponent>(null);
    
    /**
     * the collection of ui components
     */
    private Collection<UIComponent> mComponents;

    /**
     * current x position of the horizontal drag
     */
    private float mCurrentPos = 0.0f;

    /**
     * cache the down event time for tap down and up detection.
     */
    private long mOnDownTimestamp;


    /**
     * Creates the UI components and listens for touch gestures on the parent view.
     */
    public UIManager(Controller controller, ViewGroup parent) {
        // The KPI record brackets component creation and is closed at the end of the constructor.
        if (Util.KPI) CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.UI_START);
        mController = controller;
        mDetector = new GestureRecognizer(parent.getContext(), this);
        // Every touch on the parent comes through onTouch, which is where the folio offset is
        // applied.
        parent.setOnTouchListener(this);

        // now create the components managed by this app
        AbstractComponent.Type[] types = AbstractComponent.Type.values();
        mComponents = UIComponentFactory.getComponents(types,
                                                       parent,
                                                       this);
        // Only the first preview component found is kept. If none exists, the weak reference stays
        // empty, every touch goes to the gesture recognizer, and key events go straight to the key
        // switch.
        for (UIComponent component : mComponents) {
          if (component instanceof GlCameraPreviewComponent) {
                mCameraPreviewComponent = new WeakReference<GlCameraPreviewComponent>((GlCameraPreviewComponent) component);
                break;
            }
        }

        if (Util.KPI) CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.UI_START);
    }

    // used as an event trigger
    @Override
    public boolean dispatchEvent(Event event) {
        return mController.dispatchEvent(event);
    }

    public void dispatchSingleTap(Bundle args) {
        if (Util.KPI) CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TAP_TO_TAKE_PICTURE);
        if (args == null) args = new Bundle();
        // adding in touch timer values
        int timer = CameraApp.getInstance().getSettings().getTimerSetting().getValue().intValue();
        // The timer setting is converted to milliseconds, so 3 becomes 3000. A zero timer leaves
        // the "timer" key out entirely.
        if(timer!=0){
            args.putInt("timer", timer*1000);
        }
        // The down timestamp comes from the last onDown. Keys only set it on their first down
        // event, so touch_duration covers the whole press.
        args.putLong("on_down", mOnDownTimestamp);
        args.putLong("touch_duration", SystemClock.uptimeMillis() - mOnDownTimestamp);
        dispatchEvent(new Event(Event.ACTION.SINGLE_TAP_UP, args));
    }

    /**
     * Args must be non-null. "longPress" and "enable" mirror mInLongPress: they are true when a
     * long press starts, and false when onUp ends it, because onUp clears the flag before calling
     * this.
     */
    public void dispatchLongPress(Bundle args) {
        args.putBoolean("longPress", mInLongPress);
        args.putBoolean("enable", mInLongPress);
        args.putLong("on_down", mOnDownTimestamp);
        args.putLong("touch_duration", SystemClock.uptimeMillis() - mOnDownTimestamp);
        dispatchEvent(new Event(Event.ACTION.LONG_PRESS, args));
    }

    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo data) {
        // The request carries the last computed orientation so the launched activity can match the
        // UI rotation.
        data.setOrientation(mOrientation);
        mController.startActivity(data);
    }

    @Override
    public void checkPermission(int requestId) {
        mController.checkPermission(requestId);
    }

    @Override
    public BgProcTouchManager getBgProcTouchManager() {
        return mController.getBgProcTouchManager();
    }

    private void registerForEvents() {
        mController.registerForRotationEvents(this);
    }

    private void deregisterForEvents() {
        mController.deregisterForRotationEvents(this);
    }

    /**
     * No-op; the UI is rotated from onRotationChanged.
     *
     * @param orientation The new screen orientation in degrees.
     */
    @Override
    public void orientationChanged(int orientation) {
        // not used
    }

    /**
     * rotate all UI components based on new orientation
     *
     * @param orientation  The new screen rotation in degrees.
     */
    private void rotateUI(int orientation) {
        for (UIComponent comp : mComponents) {
            comp.rotate(orientation);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void windowHasFocus() {
        // no op
    }

    /**
     * Let all UI components start.
     */
    @Override
    public void start() {
        for (UIComponent comp : mComponents) {
            comp.start();
        }
    }

    /**
     * Let all UI components stop.
     */
    @Override
    public void destroy() {
        for (UIComponent comp : mComponents) {
            comp.stop();
        }
    }

    /**
     * Let all UI components pause.
     */
    @Override
    public void pause() {
        for (UIComponent comp : mComponents) {
            comp.pause();
        }
    }

    /**
     * Let all UI components resume.
     */
    @Override
    public void resume() {
        for (UIComponent comp : mComponents) {
            comp.resume();
        }
    }

    /**
     * Handles the key down events.
     *
     * @param event The key down event to be handled.
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean onKeyDown(KeyEvent event) {
        if (Util.VERBOSE) Log.v(TAG, "key down: " + event.getKeyCode());
        boolean handled = false;
        // give the components a change to handle the click;
        boolean dispatched = dispatchKeyEvent(event.getKeyCode(), event);
        if (!dispatched) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    handled = true;
                    // Repeated key downs do not reset the down timestamp.
                    if (event.getRepeatCount() == 0) {
                        onDown(0, 0, event.getDownTime());
                    }
                    // Tracking the key lets the framework deliver onKeyLongPress and flag the
                    // matching key up as a canceled long press.
                    event.startTracking();
                    break;
                // Only the down is swallowed. The menu key up is not handled, so it returns false
                // unless the preview component consumes it.
                case KeyEvent.KEYCODE_MENU:
                    // swallow this key event
                    handled = true;
                    break;
            }

        }

        return dispatched || handled;
    }

    /**
     * Handles the key up events.
     *
     * @param event The key up event to be handled.
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean onKeyUp(KeyEvent event) {
        if (Util.VERBOSE) Log.v(TAG, "key up: " + event.getKeyCode());
        boolean handled = false;
        // give the components a change to handle the click;
        boolean dispatched = dispatchKeyEvent(event.getKeyCode(), event);
        if (!dispatched) {
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_BACK:
                    // Back counts as handled only if the controller accepted the event.
                    handled = dispatchEvent(new Event(Event.ACTION.BACK_KEY));
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_CAMERA:
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_HEADSETHOOK:
                    handled = true;
                    processKeyPress(Event.TriggerType.KEY, event);
                    break;
            }
        }
        return dispatched || handled;
    }

    /**
     * Handles the long key press events.
     *
     * @param event The long key press event to be handled.
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean onKeyLongPress(KeyEvent event) {
        if (Util.VERBOSE) Log.v(TAG, "key long press: " + event.getKeyCode());
        boolean handled = false;
        // Long presses are not offered to the preview component first, unlike key down and key up.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_HEADSETHOOK:
                handled = true;
                processLongKeyPress(Event.TriggerType.KEY, event);
                break;
        }
        return handled;
    }

    private void processKeyPress(Event.TriggerType triggerType, KeyEvent event) {
        // a key up that cancels a long press ends the long press instead of
        // being treated as a single tap
        boolean canceled = ((event.getFlags() & KeyEvent.FLAG_CANCELED) == KeyEvent.FLAG_CANCELED);
        boolean canceledLongPress = ((event.getFlags() & KeyEvent.FLAG_CANCELED_LONG_PRESS) ==
                KeyEvent.FLAG_CANCELED_LONG_PRESS);
        // After a long press the key up carries both flags, so it finishes the long press through
        // onUp with no location.
        if (canceled && canceledLongPress) {
            onUp(event.getDownTime(), event.getEventTime(), triggerType, null, event);
        } else {
            getBgProcTouchManager().onSingeTap(event.getDownTime(), event.getEventTime());
            Point displaySize = CameraApp.getInstance().getDisplaySize();
            Bundle args = new Bundle();
            args.putSerializable("capture_trigger", triggerType);
            args.putInt("key_code", event.getKeyCode());
            // Key presses act at the screen centre, for example (540, 960) on a 1080x1920 display.
            args.putParcelable("location", new PointF(
                    displaySize.x / 2f, displaySize.y / 2f));
            dispatchSingleTap(args);
        }
    }

    private void processLongKeyPress(Event.TriggerType triggerType, KeyEvent event) {
        // A long press replaces the tap, so the pending touch processing is cancelled first.
        getBgProcTouchManager().onCancel(event.getDownTime(), event.getEventTime());
        // Set before dispatching so the event carries longPress=true.
        mInLongPress = true;
        Point displaySize = CameraApp.getInstance().getDisplaySize();
        Bundle args = new Bundle();
        args.putSerializable("capture_trigger", triggerType);
        args.putInt("key_code", event.getKeyCode());
        args.putParcelable("location", new PointF(
                displaySize.x / 2f, displaySize.y / 2f));
        dispatchLongPress(args);
    }

    @Override
    public void onRotationChanged(int rotationAngle, int lastRotationAngle) {
        // The two angles are summed modulo 360, so 270 + 180 gives 90. The drag code only
        // recognises 0, 90, 180 and 270; any other value leaves the drag direction UNKNOWN.
        mOrientation = (rotationAngle + lastRotationAngle) % 360;
        if (Util.DEBUG) Log.d(TAG, "received rotatation event: " + mOrientation);
        // while rotation changes are ignored the UI keeps its current rotation
        if (!mIgnoreRotationChanges) rotateUI(mOrientation);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // translate the touch into folio coordinates
        if( mFolioOffset != null ) {
            // Touches are shifted by the folio's top-left corner: with an offset of (100, 200), a
            // touch at (150, 250) becomes (50, 50). The offset is only set while in IDLE_FOLIO.
            event.offsetLocation(-mFolioOffset.x, -mFolioOffset.y);
        }

        // give the components a change to handle the click;
        boolean dispatched = dispatchUiEvent(event);

        // now pass all motion events to the gesture recognizer.
        if (!dispatched) {
            // The recognizer only sees events the preview component did not consume. Returning
            // true for every event keeps the rest of the gesture coming to this listener.
            mDetector.onTouchEvent(event);
        }

        // consume this event
        return true;
    }

    @Override
    public void onCameraStateEntry(States state) {
        // This class updates its own flags before the components see the new state.
        switch (state) {
            case IDLE:
                // Background touch processing is enabled only while in IDLE or IDLE_FOLIO and
                // disabled on leaving them.
                getBgProcTouchManager().setEnable(true);
                break;
            case IDLE_FOLIO:
                Rect folioSize = CameraApp.getInstance().getSettings().getFolioSetting().getFolioSize();
                mFolioOffset = new Point(folioSize.left, folioSize.top);
                getBgProcTouchManager().setEnable(true);
                break;
            case INIT_OPEN_CAMERA:
                // Rotation events are received from camera open until CLOSE or ERROR.
                registerForEvents();
                break;
            case VID_START_CAPTURE:
                // Rotation is frozen while recording or during MS_STOP_FACE_DETECT. mOrientation
                // still tracks changes, so the UI can catch up later.
                mIgnoreRotationChanges = true;
                break;
            case VID_IDLE:
                // Unfreezing on VID_IDLE does not rotate the UI; it catches up on the next
                // rotation event.
                mIgnoreRotationChanges = false;
                break;
            case MS_STOP_FACE_DETECT:
                mIgnoreRotationChanges = true;
                break;
            case CLOSE:
            case ERROR:
                mIgnoreRotationChanges = false;
                deregisterForEvents();
                break;
        }

        for (UIComponent comp : mComponents) {
            comp.onCameraStateEntry(state);
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case IDLE:
                getBgProcTouchManager().setEnable(false);
                break;
            case IDLE_FOLIO:
                mFolioOffset = null;
                getBgProcTouchManager().setEnable(false);
                break;
            case VID_STOP_CAPTURE:
            case MS_RESTORE_ROI:
                mIgnoreRotationChanges = false;
                // Applies any rotation received while changes were ignored.
                rotateUI(mOrientation);
                break;
        }
        for (UIComponent comp : mComponents) {
            comp.onCameraStateExit(state);
        }
    }

    /**
     * Process the single press event from the gesture recognizer.
     *
     * @param x The x-coordinate of the press event in screen coordinates.
     * @param y The y-coordinate of the press event in screen coordinates.
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean onSingleTapUp(float x, float y, long onDownUptime, long onUpUptime) {
        if (Util.VERBOSE) Log.v(TAG, "single press: " + x + "," + y);
        boolean handled = false;
        // Always returns false, even though the tap is dispatched.
        getBgProcTouchManager().onSingeTap(onDownUptime, onUpUptime);
        Bundle args = new Bundle();
        args.putBoolean("enable", true);
        args.putParcelable("location", new PointF(x, y));
        args.putSerializable("capture_trigger", Event.TriggerType.TOUCH);
        dispatchSingleTap(args);
        return handled;
    }

    /**
     * Scroll event detected from the gesture recognizer
     *
     * @param currentX The total x-distance of the scroll event
     * @param currentY The total y-distance of the scroll event
     * @return true if the event was handled, false otherwise.
     */
    @Override
    public boolean onScroll(float dX, float dY, float currentX, float currentY, PointF origin,
            long downTime, long timeStamp) {
        if (Util.VERBOSE) Log.v(TAG,
                "onScroll event(dragging: " + mDragDirection + " scaling: " + mScaling + " total:"
                        + currentX + "x" + currentY);

        // do not process any swipes when a scale event is in progress
        if (mScaling) {
            return false;
        }

        // The drag axis is chosen once per gesture, from the first scroll with a dominant axis,
        // relative to the rotated UI. At 0/180, screen-vertical motion gives VERTICAL. At 90/270,
        // screen-horizontal motion gives VERTICAL. Equal magnitudes such as (10, -10) pick nothing
        // and are retried on the next scroll.
        if (mDragDirection == Event.DragOrientation.UNKNOWN) {
            // a drag cancels the pending touch processing
            getBgProcTouchManager().onCancel(downTime, timeStamp);
            boolean vertical = mOrientation == 0 || mOrientation == 180;
            // Never allow drags at 45 degree incline
            if ((!vertical && Math.abs(currentX) > Math.abs(currentY)) || (vertical &&
                    Math.abs(currentY) > Math.abs(currentX))) {
                mDragDirection = Event.DragOrientation.VERTICAL;
                // Later drag values are measured from the total distance at the moment the axis
                // was chosen.
                mDragStart = new PointF(currentX, currentY);
                if(Util.VERBOSE) Log.v(TAG, "Drag start point: " + mDragStart);
            }
            // Never allow drags at 45 degree incline
            else if ((!vertical && Math.abs(currentY) > Math.abs(currentX)) || (vertical &&
                    Math.abs(currentX) > Math.abs(currentY))) {
                mDragDirection = Event.DragOrientation.HORIZONTAL;
                mDragStart = new PointF(currentX, currentY);
                if (Util.VERBOSE) {
                    Log.v(TAG, "Drag start point: " + mDragStart);
                }
            } else {
                // Consumed, but nothing is dispatched until an axis is chosen.
                return true;
            }
        }

        if (mDragDirection == Event.DragOrientation.VERTICAL) {
            onVerticalDrag(dX, dY, currentX, currentY, origin);
        }
        if (mDragDirection == Event.DragOrientation.HORIZONTAL) {
            onHorizontalDrag(dX, dY, currentX, currentY, origin);
        }
        return true;
    }

    /**
     * longPress detected by the gesture recognizer
     *
     * @param x The x-coordinate (in screen coordinates) of the press gesture.
     * @param y The y-coordinate (in screen coordinates) of the press gesture.
     */
    @Override
    public void onLongPress(float x, float y, long onDown, long onUpTime) {
        if (Util.VERBOSE) Log.v(TAG, "long press: " + x + "," + y);
        mInLongPress = true;
        getBgProcTouchManager().onCancel(onDown, onUpTime);
        Bundle args = new Bundle();
        args.putParcelable("location", new PointF(x, y));
        args.putSerializable("capture_trigger", Event.TriggerType.TOUCH);
        dispatchLongPress(args);
    }

    /**
     * Fling gestures are only logged.
     *
     * @param velY The y velocity of the fling action
     * @return always false
     */
    @Override
    public boolean onFling(float velX, float velY) {
        if (Util.VERBOSE) {
            Log.v(TAG, "onFling event(dragging: " + mDragDirection + ", scaling: " + mScaling);
        }
        return false;
    }

    /**
     * Starts a scale gesture unless a drag is in progress.
     */
    @Override
    public boolean onScaleBegin(float x, float y) {
        boolean success = false;

        // if we have a dispatched a horizontal drag to the state machine and we are scaling,
        // cancel the horizontal drag and start the scale event.  If the drag has moved past the
        // threshold then keep the drag and don't start scaling.
        if (mDragDirection == Event.DragOrientation.HORIZONTAL &&
                Math.abs(mCurrentPos) < DISPATCH_EVENT_THREASHOLD) {
            mScaling = false;
            mDragDirection = Event.DragOrientation.UNKNOWN;
            mCurrentPos = 0;
            Bundle args = new Bundle();
            args.putBoolean("enable", false);
            dispatchEvent(new Event(Event.ACTION.DRAG_HORIZONTAL, args));
        }

        // don't process the event if we're scrolling
        if (mDragDirection == Event.DragOrientation.UNKNOWN) {
            mScaling = true;
            mDragDirection = Event.DragOrientation.UNKNOWN;
            // Pinch zoom starts from the current zoom setting as a ratio in [0, 1].
            mScaleZoom = getZoomRatio();
            success = true;
        }

        return success;
    }

    /**
     * Apply the scale factor to the current zoom value and dispatch the result
     */
    @Override
    public boolean onScale(float span, float focusX, float focusY, float scaleFactor) {
        if (Util.VERBOSE)
            Log.v(TAG, "onScale event: " + scaleFactor);
        // shift the zoom value up by one
        float zoomScaleFactor = 1f + mScaleZoom;
        // apply the scale factor, clamp to [1, 2] and shift back
        zoomScaleFactor = Math.max(1f, Math.min(zoomScaleFactor * scaleFactor, 2f));
        mScaleZoom = zoomScaleFactor - 1f;
        
        if (Util.VERBOSE) Log.v(TAG, "onScale sending new scale: " + mScaleZoom);
        Bundle args = new Bundle();
        args.putFloat("value", mScaleZoom);
        args.putInt("type", Event.DragType.PINCH.ordinal());
        args.putInt("orientation", mOrientation);
        args.putBoolean("enable", true);
        dispatchEvent(new Event(Event.ACTION.SCALE, args));
        // consume this event
        return true;
    }

    /**
     * The end of a scale is reported from onUp instead.
     */
    @Override
    public void onScaleEnd() {
    }

    @Override
    public void onDown(float x, float y, long downTime) {
        // This timestamp is what single tap and long press events report as on_down and
        // touch_duration.
        mOnDownTimestamp = downTime;
        getBgProcTouchManager().onDown(downTime);
    }

    /**
     * Ends any long press, scale or drag in progress.
     */
    @Override
    public void onUp(long onDownUptime, long onUpUptime, Event.TriggerType triggerType,
                     PointF location, KeyEvent keyEvent) {
        if (Util.VERBOSE) Log.v(TAG, "onUp event(dragging: " + mDragDirection + ", scaling: " + 
                mScaling + ",trigger: " + triggerType);
        getBgProcTouchManager().onUp(onDownUptime, onUpUptime);

        // end a long press in progress
        if (mInLongPress) {
            mInLongPress = false;
            Bundle args = new Bundle();
            args.putSerializable("capture_trigger", triggerType);
            if (keyEvent != null) {
                args.putInt("key_code", keyEvent.getKeyCode());
            }
            if(location != null) {
                args.putParcelable("location", location);
            }
            dispatchLongPress(args);
        }

        
        // The case where the drag has ended
        if (mScaling) {
            mScaling = false;
            mDragDirection = Event.DragOrientation.UNKNOWN;

            // notify the UI pieces that scaling has ended
            Bundle args = new Bundle();
            args.putBoolean("enable", false);
            dispatchEvent(new Event(Event.ACTION.SCALE, args));
        } else if (mScrolling) {
            mScrolling = false;
            Bundle args = new Bundle();
            args.putBoolean("enable", false);
        } else if (mDragDirection == Event.DragOrientation.VERTICAL) {
            mScaling = false;
            mDragDirection = Event.DragOrientation.UNKNOWN;
            Bundle args = new Bundle();
            args.putBoolean("enable", false);
            dispatchEvent(new Event(Event.ACTION.DRAG_VERTICAL, args));
        } else if (mDragDirection == Event.DragOrientation.HORIZONTAL) {
            mScaling = false;
            mDragDirection = Event.DragOrientation.UNKNOWN;
            // Resetting the pixel count keeps the next gesture's scale threshold from inheriting
            // this drag.
            mCurrentPos = 0;

            Bundle args = new Bundle();
            args.putBoolean("enable", false);
            dispatchEvent(new Event(Event.ACTION.DRAG_HORIZONTAL, args));
        }
        // The axis is reset on every up, so each gesture chooses its drag axis anew.
        mDragDirection = Event.DragOrientation.UNKNOWN;
    }

    private float getZoomRatio() {
        ZoomSetting s = CameraApp.getInstance().getSettings().getZoomSetting();
        // A zero maximum or zero value yields 0, which avoids dividing by zero. A value of 30 with
        // a maximum of 60 gives 0.5.
        return (s.getMaxValue().intValue() != 0 && s.getValue().intValue() != 0)
                ? s.getValue().floatValue() / s.getMaxValue().floatValue() : 0;
    }

    /**
     * Dispatches a vertical drag update.
     * @param currentX The total x-distance of the scroll event
     * @param currentY The total y-distance of the scroll event
     */
    private void onVerticalDrag(float dX, float dY, float currentX, float currentY,
            PointF origin) {
        Event.DragDirection dragDirection = Event.DragDirection.UNKNOWN;
        // Direction follows the sign of the total distance along the UI's vertical axis for each
        // rotation. An unrecognised orientation leaves it UNKNOWN.
        switch (mOrientation) {
            case 0:
                dragDirection = (currentY > 0) ? Event.DragDirection.UP : Event.DragDirection.DOWN;
                break;
            case 90:
                dragDirection = (currentX < 0) ? Event.DragDirection.UP : Event.DragDirection.DOWN
                        ;
                break;
            case 180:
                dragDirection = (currentY < 0) ? Event.DragDirection.UP : Event.DragDirection.DOWN;
                break;
            case 270:
                dragDirection = (currentX > 0) ? Event.DragDirection.UP : Event.DragDirection.DOWN;
                break;
        }

        // mDragStart is set whenever a drag axis is chosen, so it is non-null here. With a start
        // of (0, 40) and a total of (3, 100), the point becomes (3, 60).
        Matrix translate = new Matrix();
        translate.postTranslate(-mDragStart.x, -mDragStart.y);
        float[] point = {currentX, currentY};
        translate.mapPoints(point);
        if (Util.VERBOSE) {
            Log.v(TAG, "onVerticalDrag newX: " + point[0] + ", newY: " + point[1]);
        }

        // send the update to the state machine to update the effects bar
        Bundle args = new Bundle();
        // The value reported is the UI's vertical axis: screen Y at 0/180, screen X at 90/270.
        float currentValue = (mOrientation == 0 || mOrientation == 180) ? point[1] : point[0];
        args.putFloat("value", currentValue);
        float deltaValue = (mOrientation == 0 || mOrientation == 180) ? dY : dX;
        args.putFloat("delta_value", deltaValue);
        args.putInt("direction", dragDirection.ordinal());
        args.putInt("type", Event.DragType.SCROLL.ordinal());
        args.putInt("orientation", mOrientation);
        args.putBoolean("enable", true);
        args.putParcelable("origin", origin);
        dispatchEvent(new Event(Event.ACTION.DRAG_VERTICAL, args));
    }

    /**
     * Dispatches a horizontal drag update.
     * @param currentX The total x-distance of the scroll event
     * @param currentY The total y-distance of the scroll event
     */
    private void onHorizontalDrag(float dX, float dY, float currentX, 
            float currentY, PointF origin) {
        if (Util.VERBOSE) {
            Log.v(TAG, "onHorizontalDrag totalX: " + currentX + ", totalY: " + currentY);
        }

        Event.DragDirection dragDirection = Event.DragDirection.UNKNOWN;
        // Same mapping as the vertical drag, on the UI's horizontal axis.
        switch (mOrientation) {
            case 0:
                dragDirection = (currentX > 0) ? Event.DragDirection.RIGHT : Event.DragDirection.LEFT;
                break;
            case 90:
                dragDirection = (currentY < 0) ? Event.DragDirection.RIGHT : Event.DragDirection.LEFT
                        ;
                break;
            case 180:
                dragDirection = (currentX < 0) ? Event.DragDirection.RIGHT : Event.DragDirection.LEFT;
                break;
            case 270:
                dragDirection = (currentY > 0) ? Event.DragDirection.RIGHT : Event.DragDirection.LEFT;
                break;
        }

        Matrix translate = new Matrix();
        translate.postTranslate(-mDragStart.x, -mDragStart.y);
        float[] point = {currentX, currentY};
        translate.mapPoints(point);
        if (Util.VERBOSE) Log.v(TAG, "onHorizontalDrag newX: " + point[0] + ", newY: " + point[1]);

        // keep track of the number of pixels moved of this event so we can send cancel events to
        // this to stop this event if needed
        float currentPixelsMoved = mCurrentPos;
        // Accumulates per-event deltas along the UI's horizontal axis. onScaleBegin compares the
        // result against the dispatch threshold.
        currentPixelsMoved += (mOrientation == 0 || mOrientation == 180) ? dX : dY;

        // send the update to the state machine to update the effects bar
        Bundle args = new Bundle();
        // The value reported is the UI's horizontal axis: screen X at 0/180, screen Y at 90/270.
        float currentValue = (mOrientation == 0 || mOrientation == 180) ? point[0] : point[1];
        args.putFloat("value", currentValue);
        float deltaValue = (mOrientation == 0 || mOrientation == 180) ? dX : dY;
        args.putFloat("delta_value", deltaValue);
        args.putInt("direction", dragDirection.ordinal());
        args.putInt("type", Event.DragType.SCROLL.ordinal());
        args.putInt("orientation", mOrientation);
        args.putBoolean("enable", true);
        args.putParcelable("origin", origin);
        dispatchEvent(new Event(Event.ACTION.DRAG_HORIZONTAL, args));

        // cache the previous position value
        mCurrentPos = currentPixelsMoved;
    }

    /**
     * Attempt to get the preview component to process the touch event.
     *
     * @param event The touch event to be processed
     * @return True if the preview component consumed the event, false otherwise
     */
    private boolean dispatchUiEvent(MotionEvent event) {
        // A cleared or never-set reference counts as not consumed.
        GlCameraPreviewComponent comp = mCameraPreviewComponent.get();
        return comp != null ? comp.onUiEvent(event) : false;
    }

    /**
     * @param keyCode The key code.
     * @param event The key event.
     * @return True if the event is handled and false otherwise.
     */
    private boolean dispatchKeyEvent(int keyCode, KeyEvent event) {
        GlCameraPreviewComponent comp = mCameraPreviewComponent.get();
        return comp != null ? comp.onKeyEvent(keyCode, event) : false;
    }

    /**
     * Retrieves the associated setting.
     *
     * @param setting The setting to be retrieved.
     * @return The current setting of this camera.
     */
    private ISetting getSetting(AppSettings.SETTING setting) {
        return CameraApp.getInstance().getSettings().get(setting);
    }
}
