package com.motorola.camera;

import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;

/**
 * Handles a callback when a tidbit view's action is clicked
 */
public interface OnAlwaysAwareActionListener {
    /**
     * Called with the action tied to the clicked tidbit view.
     */
    void onActionSelected(TidbitAction action);
}
