/*
 * Drives the zoom states of the camera state machine. On entering ZOOM, ZoomOnEntry reads a Bundle
 * with "enable", "type", "value" and "orientation". A pinch value is used directly as a fraction
 * of the maximum zoom. A scroll distance is added to the ratio saved by setStartZoomRatio. The
 * resulting index in [0, max] is applied either by CameraService smooth zoom, whose progress
 * updates reach a Handler that writes ZoomSetting and sends ZOOM_COMPLETE once stopped, or by
 * writing ZoomSetting and updating the camera parameters. mSmoothZoomActive links smoothZoom, the
 * Handler and ZoomCancelOnEntry, so a cancel only stops a smooth zoom that was started.
 */
package com.motorola.camera.fsm.actions;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.CameraStateOnExitCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.callbacks.AutoAdvanceOnEntry;
import com.motorola.camera.fsm.actions.callbacks.UpdateParametersOnEntry;
import com.motorola.camera.settings.ZoomSetting;

/**
 * Actions to be performed when a zoom effect or events occurs
 */
public class ZoomActions extends BaseActions {

    /**
     * This is a length in inches, since scrollZoom multiplies it by the display dpi; a one-inch
     * drag spans the whole zoom range.
     */
    private static final float MAX_ZOOM_DRAG_DIST = 1.0f;

    private static final String TAG = ZoomActions.class.getSimpleName();
    /**
     * Scroll values whose magnitude does not exceed this (about 1.19e-7) count as zero, which
     * keeps value / |value| from dividing by zero.
     */
    private static final float EPSILON = Math.ulp(1.0f);

    /** Whether smooth zoom is currently active */
    private boolean mSmoothZoomActive;
    /** Zoom ratio value at the start of the scroll zoom adjustment */
    private float mScrollZoomStartRatio = 1.0f;
    /**
     * Created without a Looper argument, so it is bound to the thread that constructs this object;
     * all smooth zoom updates and flag changes run there.
     */
    private Handler mSmoothZoomHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            SmoothZoomListener.ZoomData zoomData = (SmoothZoomListener.ZoomData) msg.obj;
            // Storing the index the camera actually reached lets later zoom() and
            // setStartZoomRatio calls start from the real position.
            CameraApp.getInstance().getSettings().getZoomSetting().setValue(zoomData.mValue);
            Notifier.getInstance().notify(Notifier.TYPE.ZOOM, zoomData);

            // Intermediate updates are only written and broadcast; only the stopped update clears
            // the flag and completes the zoom.
            if (zoomData.mStopped) {
                mSmoothZoomActive = false;
                sendMessage(IState.EVENTS.ZOOM_COMPLETE);
            }
            return true;
        }
    });

    /**
     * Listener for the non-smooth path, used by updateParameters: success completes the zoom and
     * failure raises ERROR.
     */
    private CameraListener mUpdateCameraListener = new CameraListener() {

        @Override
        public void onComplete(Void result) {
            sendMessage(IState.EVENTS.ZOOM_COMPLETE);
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, States.ZOOM);
        }
    };

    private CameraListener mSmoothZoomCameraListener = new CameraListener() {

        // Smooth zoom completion is signalled by the mStopped callback in mSmoothZoomHandler, not
        // here.
        @Override
        public void onComplete(Void result) {
            // Nothing to do
        }

        @Override
        public void onError(Exception e) {
            sendMessage(IState.EVENTS.ERROR, States.ZOOM);
        }
    };

    private SmoothZoomListener mSmoothZoomListener = new SmoothZoomListener() {

        @Override
        public void onEventCallback(int what, SmoothZoomListener.ZoomData zoomData) {
            // The what code is not used; each update is forwarded as message 0 carrying its
            // ZoomData, so it is handled on the Handler's thread.
            mSmoothZoomHandler.sendMessage(mSmoothZoomHandler.obtainMessage(0, zoomData));
        }

    };

    /** Used to hold the metrics of the display */
    private final DisplayMetrics mDisplayMetrics = new DisplayMetrics();

    /**
     * Constructor
     *
     * @param cameraFSM  camera's instance of the finite state machine
     */
    public ZoomActions(final CameraFSM cameraFSM) {
        super(cameraFSM);
        final WindowManager wm = (WindowManager) CameraApp.getInstance().getSystemService(
                Context.WINDOW_SERVICE);
        // The metrics are read once, here; scrollZoom later uses xdpi and ydpi from this snapshot.
        wm.getDefaultDisplay().getMetrics(mDisplayMetrics);
    }

    @Override
    public void loadActions() {
        final CameraFSM cameraFSM = mCameraFSM;

        cameraFSM.addStateCallbacks(States.ZOOM_START,
                new AutoAdvanceOnEntry(cameraFSM, States.ZOOM_START, this),
                new NoNotifyOnExit(cameraFSM, States.ZOOM_START));

        cameraFSM.addStateCallbacks(States.ZOOM,
                new ZoomOnEntry(cameraFSM, States.ZOOM),
                new NoNotifyOnExit(cameraFSM, States.ZOOM));

        cameraFSM.addStateCallbacks(States.ZOOM_IDLE,
                new ZoomIdleOnEntry(cameraFSM, States.ZOOM_IDLE),
                new NoNotifyOnExit(cameraFSM, States.ZOOM_IDLE));

        cameraFSM.addStateCallbacks(States.ZOOM_CANCEL,
                new ZoomCancelOnEntry(cameraFSM, States.ZOOM_CANCEL),
                new NoNotifyOnExit(cameraFSM, States.ZOOM_CANCEL));

        // ZOOM_END keeps the base exit callback, while the other zoom states use NoNotifyOnExit.
        cameraFSM.addStateCallbacks(States.ZOOM_END,
                new UpdateParametersOnEntry(cameraFSM, States.ZOOM_END, this),
                new CameraStateOnExitCallback(cameraFSM, States.ZOOM_END));
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Updates the current zoom ratio
     */
    public void setStartZoomRatio() {
        final ZoomSetting zoomSetting = CameraApp.getInstance().getSettings().getZoomSetting();
        // A zero maximum or a zero current index both give 0, which avoids dividing by zero. For
        // example, index 15 of max 30 gives 0.5. Until this is first called, the ratio stays at
        // 1.0.
        if (zoomSetting.getMaxValue().intValue() != 0) {
            if (zoomSetting.getValue().intValue() != 0) {
                // = current zoom index / max zoom index
                mScrollZoomStartRatio = zoomSetting.getValue().floatValue() /
                        zoomSetting.getMaxValue().floatValue();
            } else {
                mScrollZoomStartRatio = 0.0f;
            }
        } else {
            mScrollZoomStartRatio = 0.0f;
        }
    }

    protected Bundle getZoomBundle() {
        return (Bundle) States.ZOOM.getStateData();
    }

    protected void updateParameters() {
        // mUpdateCameraListener turns the outcome into ZOOM_COMPLETE or ERROR.
        CameraService.updateParameters(mUpdateCameraListener, true);
    }

    /**
     * Implements smooth zoom
     *
     * @param value  zoom value
     * @param enable true to start smooth zoom, false to stop it
     */
    protected void smoothZoom(final int value, final boolean enable) {
        if (Util.DEBUG) {
            Log.d(TAG, "smoothZoom " + value + " " + enable);
        }
        CameraService.smoothZoom(enable, value, mSmoothZoomListener, mSmoothZoomCameraListener);
        // Set after the request is issued; it is cleared only by the Handler when a stopped update
        // arrives.
        mSmoothZoomActive = true;
    }

    /**
     * Zooms to the given ratio of the maximum zoom
     *
     * @param value   zoom ratio value
     * @return        true if zoom is supported
     */
    private boolean zoom(final float value) {
        final ZoomSetting zoomSetting = CameraApp.getInstance().getSettings().getZoomSetting();
        final boolean supported = isZoomSupported();

        boolean zoomed = true;
        if (!supported) {
            // Nothing is sent here; the caller sends ZOOM_COMPLETE when this returns false.
            zoomed = false;
        } else {
            final int current = zoomSetting.getValue().intValue();
            final int max = zoomSetting.getMaxValue().intValue();
            // Determine the new value in the range [0, max]
            int newValue = (int) (max * value);
            // Ensure new value is in the proper range
            newValue = Math.max(Math.min(newValue, max), 0);

            if (Util.VERBOSE) {
                Log.v(TAG, "zoom current:" + current + ", newValue: " + newValue + ", max:" + max
                        + ", supported:" + supported);
            }

            if (current != newValue) {
                // Only the smooth path moves gradually; the other path writes the index and pushes
                // it to the camera in one update.
                if (zoomSetting.isSmoothZoomSupported()) {
                    smoothZoom(newValue, true);
                } else {
                    zoomSetting.setValue(newValue);

                    updateParameters();
                }
            } else {
                // When the index is unchanged no camera call is made, so completion must be sent
                // right away or the state machine would wait.
                sendMessage(IState.EVENTS.ZOOM_COMPLETE);
            }
        }

        return zoomed;
    }

    /**
     * Handle a zoom that was the result of a scroll
     *
     * @param value        value of scroll so far
     * @param orientation  orientation of the screen
     * @return             true if zoom is supported
     */
    private boolean scrollZoom(final float value, final int orientation) {
        float zoom = 0.0f;
        float maxZoomDistance = 0.0f;

        // At or below EPSILON, zoom stays 0 and the start ratio is used unchanged.
        if (Math.abs(value) > EPSILON) {
            // Drag distance is capped at MAX_ZOOM_DRAG_DIST inches; its direction depends on
            // the orientation
            switch (orientation) {
                // Orientations 0 and 180 measure against ydpi, and 90 and 270 against xdpi. The
                // sign is flipped for 0 and 90 and kept for 180 and 270.
                case 0:
                    zoom = Math.min(Math.abs(value), mDisplayMetrics.ydpi * MAX_ZOOM_DRAG_DIST);
                    zoom *= -(value / Math.abs(value));
                    maxZoomDistance = MAX_ZOOM_DRAG_DIST * mDisplayMetrics.ydpi;
                    break;
                case 90:
                    zoom = Math.min(Math.abs(value), mDisplayMetrics.xdpi * MAX_ZOOM_DRAG_DIST);
                    zoom *= -(value / Math.abs(value));
                    maxZoomDistance = MAX_ZOOM_DRAG_DIST * mDisplayMetrics.xdpi;
                    break;
                case 180:
                    zoom = Math.min(Math.abs(value), mDisplayMetrics.ydpi * MAX_ZOOM_DRAG_DIST);
                    zoom *= (value / Math.abs(value));
                    maxZoomDistance = MAX_ZOOM_DRAG_DIST * mDisplayMetrics.ydpi;
                    break;
                case 270:
                    zoom = Math.min(Math.abs(value), mDisplayMetrics.xdpi * MAX_ZOOM_DRAG_DIST);
                    zoom *= (value / Math.abs(value));
                    maxZoomDistance = MAX_ZOOM_DRAG_DIST * mDisplayMetrics.xdpi;
                    break;
            }
            // For example, with ydpi 400 at orientation 0, value -200 gives min(200, 400) = 200,
            // flipped to +200, then 200 / 400 = 0.5.
            zoom /= maxZoomDistance;
        }

        float finalZoom = mScrollZoomStartRatio + zoom;
        // Only the upper bound is clamped here: a start of 0.75 plus 0.5 becomes 1.0. A result
        // below 0 is clamped to index 0 inside zoom.
        finalZoom = Math.min(finalZoom, 1.0f);

        return zoom(finalZoom);
    }

    private boolean isSmoothZoomSupported() {
        final ZoomSetting zoomSetting = CameraApp.getInstance().getSettings().getZoomSetting();
        return zoomSetting.isSmoothZoomSupported();
    }

    private boolean isZoomSupported() {
        final ZoomSetting zoomSetting = CameraApp.getInstance().getSettings().getZoomSetting();
        // Zoom counts as supported if either plain or smooth zoom is.
        return (zoomSetting.isZoomSupported()) || zoomSetting.isSmoothZoomSupported();
    }

    /**
     * Leaving a state that uses this runs no exit action at all, because performAction is
     * overridden to do nothing.
     */
    protected static class NoNotifyOnExit extends CameraStateOnExitCallback {
        public NoNotifyOnExit(CameraFSM cameraFSM, States targetState) {
            super(cameraFSM, targetState);
        }

        @Override
        public void performAction() {
            // Do nothing.
        }
    }

    protected class ZoomCancelOnEntry extends CameraStateOnEntryCallback {
        public ZoomCancelOnEntry(CameraFSM cameraFSM, States targetState) {
            super(cameraFSM, targetState);
        }

        @Override
        public void performAction() {
            // The stop request uses enable false and index 0 with no camera listener; only a
            // smooth zoom that was started gets stopped.
            if (mSmoothZoomActive) {
                CameraService.smoothZoom(false, 0, mSmoothZoomListener, null);
            }
        }
    }

    protected class ZoomIdleOnEntry extends CameraStateOnEntryCallback {
        public ZoomIdleOnEntry(CameraFSM cameraFSM, States targetState) {
            super(cameraFSM, targetState);
        }

        @Override
        public void performAction() {
            // The base entry action runs only when smooth zoom is not supported.
            if (!isSmoothZoomSupported()) {
                super.performAction();
            }

            // Bundle.getBoolean returns false for a missing key, so a bundle without "enable" also
            // causes ZOOM_EXIT.
            if (!getZoomBundle().getBoolean("enable")) {
                ZoomActions.this.sendMessage(IState.EVENTS.ZOOM_EXIT);
            }
        }
    }

    protected class ZoomOnEntry extends CameraStateOnEntryCallback {
        public ZoomOnEntry(CameraFSM cameraFSM, States targetState) {
            super(cameraFSM, targetState);
        }

        @Override
        public void performAction() {
            final Bundle bundleZoom = getZoomBundle();

            if (!bundleZoom.getBoolean("enable")) {
                // When zoom is disabled, completion is sent before ZOOM_EXIT, in that order.
                ZoomActions.this.sendMessage(IState.EVENTS.ZOOM_COMPLETE);
                ZoomActions.this.sendMessage(IState.EVENTS.ZOOM_EXIT);
            } else {
                boolean ok = false;
                int type = bundleZoom.getInt("type");
                float value = bundleZoom.getFloat("value");

                // Type holds an Event.DragType ordinal; any other type leaves ok false and sends
                // ZOOM_COMPLETE without zooming.
                if (Event.DragType.PINCH.ordinal() == type) {
                    ok = zoom(value);
                } else if (Event.DragType.SCROLL.ordinal() == type) {
                    ok = scrollZoom(value, bundleZoom.getInt("orientation"));
                }

                // ok is false only for unsupported zoom or an unmatched type; otherwise completion
                // comes from the smooth zoom Handler, the parameter listener, or the
                // unchanged-index path in zoom.
                if (!ok) {
                    ZoomActions.this.sendMessage(IState.EVENTS.ZOOM_COMPLETE);
                }
            }
        }
    }
}
