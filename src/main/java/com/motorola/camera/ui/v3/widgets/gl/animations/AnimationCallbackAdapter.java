/*
 * No-op version of every AnimationCallback method, so a listener can extend it and override only
 * the events it needs.
 */
package com.motorola.camera.ui.v3.widgets.gl.animations;

public class AnimationCallbackAdapter implements Animation.AnimationCallback {
    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationStep(Animation animation, int step) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationCancel(Animation animation) {
    }
}
