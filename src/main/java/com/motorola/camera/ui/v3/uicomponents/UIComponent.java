package com.motorola.camera.ui.v3.uicomponents;

import com.motorola.camera.fsm.CameraStateListener;

/**
 * A piece of the 2D camera UI, driven by UIManager: lifecycle, rotation, visibility, clickability
 * and the camera state changes (onCameraStateEntry/Exit, from CameraStateListener).
 */
public interface UIComponent extends CameraStateListener {

    /**
     * Called once, while the component is built.
     */
    public void init();

    public void start();

    public void stop();

    public void pause();

    public void resume();

    /**
     * @param degree the UI orientation in degrees: 0, 90, 180 or 270.
     */
    public void rotate(int degree);

    /**
     * Makes the component visible at once.
     */
    public void show();

    /**
     * Makes the component invisible; it keeps its place in the layout.
     */
    public void hide();

    /**
     * Takes the component out of the layout.
     */
    public void remove();

    public void animateShow();

    public void animateHide();

    public void animateRemove();

    public void enableClick();

    public void disableClick();
}
