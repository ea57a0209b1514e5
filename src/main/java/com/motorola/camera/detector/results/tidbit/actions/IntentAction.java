package com.motorola.camera.detector.results.tidbit.actions;

import android.content.Intent;

/**
 * A TidbitAction that is intent based.
 *
 */
public class IntentAction extends TidbitAction<Intent> {

    /**
     * Constructor that takes a Resource and intent to execute.
     *
     * @param resource the Resource
     * @param intent the intent
     */
    public IntentAction(Resource resource, Intent intent) {
        // Type is always INTENT. The resource decides the label, icon and check-in code used for
        // this intent.
        super(
                Type.INTENT,
                resource,
                intent);
    }
}
