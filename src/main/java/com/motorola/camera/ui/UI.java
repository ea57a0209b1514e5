package com.motorola.camera.ui;

import android.view.KeyEvent;
import android.view.View;

import com.motorola.camera.OrientationEvent;

/**
 * This interface defines methods for UI objects.
 */
public interface UI extends OrientationEvent.OnRotationChangeListener, View.OnTouchListener {

    /**
     * Interface fields are implicitly public static final, so every implementer inherits this TAG
     * unless it declares its own.
     */
    String TAG = UI.class.getSimpleName();

    /**
     * Call this method when the time is right to attach this {@code UI} object
     * to the view hierarchy.
     */
    void start();

    /**
     * Returns true if the provided KeyEvent has been consumed, and false
     * otherwise.  If false, is the responsibility of the Activity to handle
     * the key event.
     */
    boolean onKeyUp(KeyEvent event);

    /**
     * Returns true if the provided KeyEvent has been consumed, and false
     * otherwise.  If false, is the responsibility of the Activity to handle
     * the key event.
     */
    boolean onKeyDown(KeyEvent event);

    /**
     * Has no default body, so every implementer must handle long presses alongside onKeyDown and
     * onKeyUp.
     */
    boolean onKeyLongPress(KeyEvent event);

    /**
     * This is separate from the rotation callback inherited from
     * OrientationEvent.OnRotationChangeListener, and implementers must provide both.
     */
    void orientationChanged(int orientation);

    /**
     * Called from onPause to indicate to the {@code UI} object that it should
     * clean up anything it doesn't need now that the application is being
     * paused.
     */
    void pause();

    /**
     * Called from onWindowFocusChanged to indicate to the {@code UI} object
     * that is should load anything it needs now that the application is
     * ready to receive input.
     */
    void windowHasFocus();

    /**
     * Called from onResume to indicate to the {@code UI} object that it should
     * load anything it needs now that the application is active.
     */
    void resume();

    /**
     * Called from onDestroy to indicate to the {@code UI} object that it should
     * clean up anything it doesn't need.
     */
    void destroy();
}
