package com.motorola.camera;

import android.content.Context;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Rounds sensor orientation to a multiple of 90 with hysteresis, stores it statically and tells
 * weakly held listeners when it changes.
 */
public class OrientationEvent extends OrientationEventListener {
    @SuppressWarnings("unused")
    private static final String TAG = OrientationEvent.class.getSimpleName();
    private static final int ORIENTATION_HYSTERESIS = 5;

    /**
     * Static so getOrientation() needs no instance; all instances share one value, which starts at
     * 0.
     */
    private static int mCurrentOrientation;

    private int mOrientation;

    private int mDisplayRotation;

    private final Set<OnRotationChangeListener> mOnRotationChangeListeners =
            Collections.newSetFromMap(new WeakHashMap<OnRotationChangeListener, Boolean>());

    public OrientationEvent(Context context) {
        super(context);
        // Read here, and read again by displayChanged() before it re-dispatches.
        mDisplayRotation = getDisplayRotation();
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // We keep the last known orientation. So if the user first orient
        // the camera then point the camera to floor or sky,
        // we still have the correct orientation.
        if (orientation != ORIENTATION_UNKNOWN) {
            // Dispatches only when the rounded value differs from the shared static, so another
            // instance may already have consumed the change.
            mOrientation = roundOrientation(orientation, mOrientation);
            if (mCurrentOrientation != mOrientation) {
                setOrientation(mOrientation);
                dispatchOnRotationChanged();
            }
        }
    }

    /**
     * Add an {@link OnRotationChangeListener}
     *
     */
    public void addOnRotationChangeListener(OnRotationChangeListener listener) {
        mOnRotationChangeListeners.add(listener);
        // Dispatches to every listener, not just the new one, so the new listener gets the current
        // state at once.
        dispatchOnRotationChanged();
    }

    /**
     * Remove an {@link OnRotationChangeListener}
     *
     * @param listener
     */
    public void removeOnRotationChangeListener(OnRotationChangeListener listener) {
        mOnRotationChangeListeners.remove(listener);
    }

    /**
     * Dispatch rotation change to all listeners attached to this object
     */
    protected void dispatchOnRotationChanged() {
        // The backing set is a WeakHashMap view, so adding or removing a listener from inside
        // onRotationChanged throws ConcurrentModificationException.
        for (OnRotationChangeListener listener : mOnRotationChangeListeners) {
            listener.onRotationChanged(mCurrentOrientation, mDisplayRotation);
        }
    }

    /**
     * Get the last known orientation. It is the rounded value of the latest
     * notification delivered to {@link OrientationEventListener#onOrientationChanged}.
     *
     * @return The last known orientation. It is one of
     * {0, 90, 180, 270}
     */
    public static int getOrientation() {
        return mCurrentOrientation;
    }

    /**
     * Sets the last known orientation value.
     *
     * @param orientation The orientation value to be set.
     */
    private static void setOrientation(int orientation) {
        mCurrentOrientation = orientation;
    }

    /**
     * Notifies the event to display changed
     */
    public void displayChanged() {
        mDisplayRotation = getDisplayRotation();
        dispatchOnRotationChanged();
    }

    /**
     * Rounds the orientation so that the UI doesn't switch between different
     * rotations if the user is holding the device close to flat.
     *
     * @param newOrientation raw orientation
     * @param curOrientation last recorded orientation
     * @return rounded new orientation
     */
    private static int roundOrientation(int newOrientation, int curOrientation) {
        // Keeps curOrientation until the reading is at least 50 degrees away on the circle, then
        // snaps to the nearest 90. With cur 0, readings 40 and 350 stay 0 and 60 gives 90. With
        // cur 270, 330 gives 375/90*90 % 360 = 0.
        boolean flat = true;
        if (curOrientation == ORIENTATION_UNKNOWN) {
            flat = true;
        } else {
            int dist = Math.abs(newOrientation - curOrientation);
            if (Math.min(dist, 360 - dist) < 45 + ORIENTATION_HYSTERESIS) {
                flat = false;
            }
        }
        if (flat) {
            return ((newOrientation + 45) / 90 * 90) % 360;
        }
        return curOrientation;
    }

    /**
     * A listener to read rotation change event
     */
    public interface OnRotationChangeListener {
        /**
         * Called when the orientation or the display's rotation changed
         * @param orientation The degrees of rotation of the device
         * @param displayRotation The degrees of rotation of the display; one of
         * {0, 90, 180, 270}
         */
        public void onRotationChanged(int orientation, int displayRotation);
    }

    /**
     * Get the degree of the device's rotation component of the camera orientation
     * based off the window's default display object
     * @return The degree of device's rotation; one of {0, 90, 180, 270}
     */
    private int getDisplayRotation() {
        // A rotation matching none of the cases gives 0.
        int rotation =0;
        WindowManager wm = (WindowManager) CameraApp.getInstance().getSystemService(
                Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0: rotation = 0; break;
            case Surface.ROTATION_90: rotation = 90; break;
            case Surface.ROTATION_180: rotation = 180; break;
            case Surface.ROTATION_270: rotation = 270; break;
        }
        return rotation;
    }
}
