/*
 * Builds the analytics record sent when the user leaves the app. addData runs the parent's addData
 * first, then copies per-session values from the session Bundle into the event Bundle, filling in
 * defaults for keys the session never set, and adds the keyguard state at the moment of exit.
 * getEventType and getEventVersion identify the record to AnalyticsService.
 */
package com.motorola.camera.analytics;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;

/**
 * AnalyticsService event object for when a user leaves the application.
 */
public class UserExitAppEvent extends TimedOutEvent {
    /**
     * The event version.
     */
    private static final String EVENT_VERSION = "2.6";

    /**
     * Under APPTIME the session holds a start timestamp, while the event holds the elapsed time
     * derived from it.
     */
    static final String APPTIME = "APPTIME";
    static final String PICTAKEN = "PICTAKEN";
    static final String GALLERYLAUNCH = "GALLERY";
    static final String SECUREGALLERYLAUNCHES = "SECUREGALLERY";
    static final String SECUREMODELAUNCH = "SECUREMODE";
    static final String CAMERAERROR = "ERROR";
    static final String CAMERAPROCESSNAME = "ERRPRCSS";
    static final String NOTFOUND = "NOTFOUND";
    static final String CAMERAPROCESSVERSION = "ERRPRCSSVER";
    static final String ERRORTYPE = "ERRTYP";
    static final String DEBUGUI_ACCESSED = "DBGUI";
    static final String FOLIO = "FOLIO";
    static final String OUTSTANDING_QUEUE_SIZE = "OUTQSIZE";
    static final String CAPTURE_TO_GALLERY_TIME = "CAP2GAL";
    public static final String EXITTYPE = "EXITTYP";

    /**
     * Exit reasons; toString returns the short checkin name stored under EXITTYPE, so GALLERY is
     * written as "GALRY".
     */
    public enum APP_EXIT_TYPE {
        MISC("MISC"),
        BACK("BACK"),
        GALLERY("GALRY"),
        FOLIO("FOLIO"),
        POWER("POWER"),
        TIMEDOUT("TMOUT");

        private String mCheckinName;

        APP_EXIT_TYPE(String name) {
            mCheckinName = name;
        }

        @Override
        public String toString() {
            return mCheckinName;
        }
    }

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.USER_EXITED_APP;
    }

    /**
     * Returns the version of this event.
     *
     * @return the event version.
     */
    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    /**
     * The warning suppression covers the deprecated keyguard query below.
     */
    @SuppressWarnings("deprecation")
    @Override
    void addData(Bundle session, Bundle event, Object what) {
        super.addData(session, event, what);

        KeyguardManager keyGuard =
                (KeyguardManager) CameraApp.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // Records whether the keyguard is restricting input when the event is built.
        boolean isSecureMode = keyGuard.inKeyguardRestrictedInputMode();

        // Session APPTIME is read as an elapsedRealtime stamp, e.g. stamp 5000 and now 65000 gives
        // 60000 ms; a missing stamp counts as 0, giving the full uptime.
        event.putLong(APPTIME, SystemClock.elapsedRealtime() - session.getLong(APPTIME, 0));
        // Only whether any picture was taken is sent, not the NUMPIC count.
        event.putBoolean(PICTAKEN, session.getInt("NUMPIC", 0) > 0);
        event.putBoolean(GALLERYLAUNCH, session.getBoolean(GALLERYLAUNCH, false));
        event.putBoolean(CAMERAERROR, session.getBoolean(CAMERAERROR, false));
        event.putInt(SECUREGALLERYLAUNCHES, session.getInt(SECUREGALLERYLAUNCHES, 0));
        event.putBoolean(SECUREMODELAUNCH, isSecureMode);
        // Without a default, getBoolean yields false when the key is absent.
        event.putBoolean("SERVICEMODE", session.getBoolean("SERVICEMODE"));
        event.putInt(DEBUGUI_ACCESSED, session.getInt(DEBUGUI_ACCESSED, 0));
        // "INITIALIZED" marks an error field the session never set.
        event.putString(ERRORTYPE, session.getString(ERRORTYPE,
                "INITIALIZED"));
        event.putString(CAMERAPROCESSNAME, session.getString(CAMERAPROCESSNAME,
                "INITIALIZED"));
        event.putString(CAMERAPROCESSVERSION, session.getString(CAMERAPROCESSVERSION,
                "INITIALIZED"));
        int queueSize = session.getInt(OUTSTANDING_QUEUE_SIZE, 0);
        // The queue size is only reported when positive, so zero and absent look the same in the
        // event.
        if (queueSize > 0) {
            event.putInt(OUTSTANDING_QUEUE_SIZE, queueSize);
        }
        if (session.containsKey(CAPTURE_TO_GALLERY_TIME)) {
            event.putLong(CAPTURE_TO_GALLERY_TIME, session.getLong(CAPTURE_TO_GALLERY_TIME));
        }

        String folio;
        // A true FOLIO_STATUS maps to "CLOSE"; false or missing maps to "OPEN".
        if (session.getBoolean("FOLIO_STATUS", false)) {
            folio = "CLOSE";
        } else {
            folio = "OPEN";
        }
        event.putString(FOLIO, folio);
        // Falls back to "MISC" when no exit type was stored in the session.
        event.putString(EXITTYPE, session.getString(EXITTYPE, APP_EXIT_TYPE.MISC.toString()));
    }
}
