/*
 * Records video capture fields: a fixed USECASE, save time and snapshot count from the capture
 * record metadata (0 when absent), and duration, pause count and pause duration from the
 * recording-time data.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.capturedmediadata.CapturedVideoData;

/**
 * Logs post video event specific values
 */
public class PostCaptureVideoEvent extends PostCaptureEvent {

    @Override
    protected void postProcessData(Bundle sessionData,
                                   Bundle persistentData,
                                   CapturedMediaData capturedMediaData) {

        // The cast requires the caller to pass CapturedVideoData; any other subtype throws
        // ClassCastException.
        CapturedVideoData captureVideoData = (CapturedVideoData) capturedMediaData;
        Bundle metaData = captureVideoData.getCaptureRecord().mMetaData;

        persistentData.putString("USECASE", "Camcorder");
        persistentData.putLong("SVTIME", metaData.getLong("SAVE_TIME", 0));
        persistentData.putLong("VIDLNGTH", captureVideoData.getRecordingTimeData().getVideoDuration());
        persistentData.putInt("VIDEOSNAPSHOTS", metaData.getInt("SNAPSHOT_COUNT",0));
        persistentData.putInt("PAUSCNT", captureVideoData.getRecordingTimeData().getPauseCount());
        persistentData.putLong("PAUSDUR", captureVideoData.getRecordingTimeData().getPauseDuration());
        // ZOOM is moved out of the session bundle, so a stored zoom value is reported with only
        // the next video and not carried into later ones.
        if (sessionData.containsKey("ZOOM")) {
            persistentData.putInt("ZOOM",sessionData.getInt("ZOOM", 0));
            sessionData.remove("ZOOM");
        }

    }

}
