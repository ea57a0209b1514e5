package com.motorola.camera.analytics;

import android.os.Bundle;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;

/**
 * Base class for all logging events
 */
public abstract class LogEvent {

    static final String INITIALIZED = "INITIALIZED";
    static final String NOT_FOUND = "NF";
    static final String NOT_SUPPORTED = "NS";
    static final String CAMERA = "Camera";
    static final String CAMCORDER = "Camcorder";
    static final String CAPTURE_MODE_TYPE_DIS = "DIS";
    static final String CAPTURE_MODE_TYPE_PANORAMA = "PANORAMA";
    static final String CAPTURE_MODE_TYPE_UHD = "UHD";
    static final String CAPTURE_MODE_TYPE_HDR = "HDR";
    static final String CAPTURE_MODE_TYPE_MULTISHOT = "MULTISHOT";
    static final String CAPTURE_MODE_TYPE_CAMCORDER = "CAMCORDER";
    static final String CAPTURE_MODE_TYPE_SINGLESHOT = "SINGLESHOT";
    static final String CAPTURE_MODE_TYPE_SLOW_MOTION = "SLOW_MOTION";

    static final String NONE = "NONE";
    static final String DEFAULT_POINT = "0.0,0.0";
    static final String ZERO_DOT_ZERO = "0.0";

    static final String AUTO = "AUTO";
    static final String MODE = "MODE";
    static final String USECASE = "USECASE";
    static final String FRONTCALIBRATION = "FRONTCALIBRATION";
    static final String REARCALIBRATION = "REARCALIBRATION";
    static final String SERVICEMODE = "SERVICEMODE";
    static final String LAUNCHTYPE = "LNCH";
    static final String SEQID = "SEQID";
    static final String SHOTSEQUENCEID = "SHOTSEQID";
    static final String APKVER = "APKVER";
    /**
     * Each subclass gets its own simple class name as the log tag.
     */
    protected final String TAG = getClass().getSimpleName();

    /**
     * Translate the ShotType into a Capture Mode type.
     *
     * @param shotType type of shot
     * @return The CAPTURE_MODE_TYPE_*. Default is CAPTURE_MODE_TYPE_SINGLESHOT.
     */
    static String getCaptureMode(final ShotType shotType) {
        // A null shotType throws NullPointerException here. Types not listed fall through to
        // SINGLESHOT.
        switch (shotType) {
            case SINGLE:
                return CAPTURE_MODE_TYPE_SINGLESHOT;
            case MULTI:
                return CAPTURE_MODE_TYPE_MULTISHOT;
            case VIDEO:
                return CAPTURE_MODE_TYPE_CAMCORDER;
            case VIDEO_ULTRA_HD:
                return CAPTURE_MODE_TYPE_UHD;
            case VIDEO_SLOW_MOTION:
                return CAPTURE_MODE_TYPE_SLOW_MOTION;
            case PANORAMA:
                return CAPTURE_MODE_TYPE_PANORAMA;
        }
        return CAPTURE_MODE_TYPE_SINGLESHOT;
    }

    /**
     * Override this to return the event type the derived class logs
     */
    abstract AnalyticsService.EventType getEventType();

    /**
     * Override this to return the event version the derived class logs
     */
    abstract String getEventVersion();

    /**
     * Override this to provide the data values to be added to the analytic logging
     */
    abstract void addData(Bundle sessionValues, Bundle values, Object arg);

    /**
     * This method is called to actually log the event. The framework appends some common data
     * to all events, like sessionId and apkVersion. Derived classes should override addData()
     * to populate data that is specific to the particular event.
     */
    void logEvent(AnalyticsService service, Bundle sessionValues, Object arg) {
        // A new bundle is made per event, while sessionValues lives across events and addData may
        // change it. SEQID is copied after addData, so the value CameraReadyEvent sets is the one
        // logged. Any SEQID or APKVER a subclass put in values is overwritten.
        Bundle values = new Bundle();

        /* Allow derived classes to add their data into the values */
        addData(sessionValues, values, arg);

        /* Append the common values */
        values.putLong(SEQID, sessionValues.getLong(SEQID));
        values.putInt(APKVER, CameraApp.getInstance().getAppVersion());

        /* Log the event */
        service.logEvent(getEventType(), getEventVersion(), values);
    }
}
