package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.ShotType;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs shot to shot event for images.
 */
public class ShotToShotEvent extends LogEvent {
    static final String SHOTTIME = "SHOTTIME";

    private static final String EVENT_VERSION = "1.6";
    /**
     * A session lives here from startShotToShotSession until addData removes it.
     */
    private Map<Long, Record> mSessionMap = new HashMap<>();

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.SHOT_TO_SHOT;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle sessionData, Bundle eventData, Object optionalData) {
        Long sessionId = (Long) optionalData;

        // Removing the record means each session is logged once. An unknown id logs a null MODE
        // and a SHOTTIME of 0, since -1 minus -1 is 0.
        Record record = mSessionMap.remove(sessionId);

        if (record == null) {
            Log.e(TAG, "Invalid session:" + sessionId + " using default data");
            record = new Record();
        }
                /* SERVICEMODE */
        boolean isServiceMode = sessionData.getBoolean("SERVICEMODE", false);
        eventData.putBoolean("SERVICEMODE", isServiceMode);

        // SHOTSEQID
        eventData.putLong("SHOTSEQID", sessionId);

        // MODE
        eventData.putString("MODE", record.mMode);

        // SHOTTIME
        eventData.putLong(SHOTTIME, record.mEndTime - record.mStartTime);
    }

    public void startShotToShotSession(ShotType shotType, long sessionId) {
        Record record = new Record();
        // elapsedRealtime is monotonic, so wall-clock changes do not distort SHOTTIME.
        record.mStartTime = SystemClock.elapsedRealtime();

        // Single shots get their mode later, from Exif, through setShotToShotMode.
        if (ShotType.SINGLE != shotType) {
            record.mMode = getCaptureMode(shotType);
        }

        mSessionMap.put(sessionId, record);
    }

    /**
     * Returns true only if the mode is already known.
     */
    public boolean stopShotToShotSession(long sessionId) {
        Record record = mSessionMap.get(sessionId);
        if (record == null) {
            return false;
        }
        record.mEndTime = SystemClock.elapsedRealtime();

        return areRequirementsMet(record);
    }

    public boolean setShotToShotMode(long sessionId, String mode) {
        Record record = mSessionMap.get(sessionId);
        boolean requirementsMet;

        if (record == null) {
            requirementsMet = false;
        } else {
            record.mMode = mode;
            requirementsMet = areRequirementsMet(record);
        }

        return requirementsMet;
    }

    /**
     * Checks if all the necessary requirements have been met to determine that a shot to shot
     * event can be logged.
     * @param record Record to be checked for all requirements being met.
     * @return True if all the requirements have been met, false otherwise.
     */
    public boolean areRequirementsMet(Record record) {
        /* Shot to shot event can be logged if:
         *    end time is set &&
         *    mode is not empty
         */
        return record.mEndTime != -1 && record.mMode != null && !record.mMode.isEmpty();
    }

    // Private Class to store shot to shot session data
    private static class Record {
        /**
         * -1 means unset. areRequirementsMet checks the end time only.
         */
        long mStartTime = -1;
        long mEndTime = -1;
        String mMode;
    }
}
