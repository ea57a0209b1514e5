/*
 * Copies the panorama outcome from the capture record's metadata into the persistent bundle:
 * PANFAIL and PANCANCEL default to false, and PANSAVETIME defaults to 0 when the record lacks
 * those keys.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

/**
 * Logs panorama capture event specific values
 */
public class PostCapturePanoramaEvent extends PostCaptureEvent {

    @Override
    protected void postProcessData(Bundle sessionData,
                                   Bundle persistentData,
                                   CapturedMediaData capturedMediaData) {

        // capturedMediaData and its capture record must be non-null, because neither is checked
        // here.
        final CaptureRecord captureRecord = capturedMediaData.getCaptureRecord();
        persistentData.putBoolean("PANFAIL", captureRecord.mMetaData.getBoolean("PANO_FAILURE", false));
        persistentData.putBoolean("PANCANCEL", captureRecord.mMetaData.getBoolean("PANO_CANCELED", false));
        persistentData.putLong("PANSAVETIME", captureRecord.mMetaData.getLong("SAVE_TIME", 0L));

    }

}
