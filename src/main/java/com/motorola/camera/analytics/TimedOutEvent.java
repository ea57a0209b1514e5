/*
 * Copies the session's usage counters into the timed out event bundle under identical keys, adding
 * the LNCH launch type, and reports them as event type TIMED_OUT with version 1.8.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;

/**
 * Logs the session's usage counters as a timed out event.
 */
public class TimedOutEvent extends LogEvent {
    /**
     * BTNPRESS is read as a long and the other counters as ints, so whoever writes the session
     * bundle must store matching types; a key of the wrong type makes Bundle return the default 0.
     */
    static final String BTNPRESS = "BTNPRESS";
    static final String NUMBEROFSETTINGSLAUNCH = "SETTINGSLAUNCH";
    static final String SCROLLTOZOOM = "SCROLLZOOM";
    static final String PINCHTOZOOM = "PINCHZOOM";
    static final String NUMPICSCAPTUREDINSESSION = "NUMPIC";
    static final String NUMVIDSCAPTUREDINSESSION = "NUMVID";
    static final String HELPACCESSED = "HELPACCESSED";
    private static final String EVENT_VERSION = "1.8";

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.TIMED_OUT;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    /**
     * Missing counters come back as 0 from getLong and getInt, and a missing LNCH is copied as
     * null; the settings-launch counter uses the key "SETTINGSLAUNCH", not its constant's name.
     */
    @Override
    void addData(Bundle sessionData, Bundle eventData, Object optionalData) {

        /* Button Presses */
        eventData.putLong(BTNPRESS, sessionData.getLong(BTNPRESS, 0));

        /* SETTINGSLAUNCH */
        eventData.putInt(NUMBEROFSETTINGSLAUNCH, sessionData.getInt(NUMBEROFSETTINGSLAUNCH));

        /* SCROLLZOOM */
        eventData.putInt(SCROLLTOZOOM, sessionData.getInt(SCROLLTOZOOM));

        /* PINCHZOOM */
        eventData.putInt(PINCHTOZOOM, sessionData.getInt(PINCHTOZOOM));

        /* NUMPIC */
        eventData.putInt(NUMPICSCAPTUREDINSESSION, sessionData.getInt(NUMPICSCAPTUREDINSESSION));

        /* NUMVID */
        eventData.putInt(NUMVIDSCAPTUREDINSESSION, sessionData.getInt(NUMVIDSCAPTUREDINSESSION));

        /* HELPACCESSED */
        eventData.putInt(HELPACCESSED, sessionData.getInt(HELPACCESSED));

        /* Launch Type */
        eventData.putString("LNCH",sessionData.getString("LNCH"));

    }
}
