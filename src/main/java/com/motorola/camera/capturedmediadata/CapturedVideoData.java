package com.motorola.camera.capturedmediadata;

import com.motorola.camera.device.callables.RecorderCallableData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

/**
 * Data associated with a captured video
 */
public class CapturedVideoData extends CapturedMediaData {
    /**
     * Both are kept as given, not copied. Later changes to the passed RecordingTime show through
     * getRecordingTimeData.
     */
    protected final RecorderCallableData mRecCallableData;
    protected final RecordingTime mRecTime;

    /**
     * Constructor
     *
     * @param captureRecord the capture record for this video.
     * @param callableData the recorder callable data.
     * @param recordingTime the time data for this video.
     */
    public CapturedVideoData(
            CaptureRecord captureRecord,
            RecorderCallableData callableData,
            RecordingTime recordingTime
    ) {
        super(captureRecord);

        mRecTime = recordingTime;
        mRecCallableData = callableData;
    }

    /**
     * Getter for the recording time data.
     *
     * @return RecordingTime object.
     *
     */
    public RecordingTime getRecordingTimeData() {
        // This returns the live instance. The RecordingTime copy constructor gives a snapshot if
        // one is needed.
        return mRecTime;
    }

    /**
     * Get the recorder callable data.
     */
    public RecorderCallableData getRecorderCallable() {
        return mRecCallableData;
    }

}
