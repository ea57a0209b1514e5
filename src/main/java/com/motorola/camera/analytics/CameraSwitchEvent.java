/*
 * Builds the camera-switch analytics event from the current facing setting and two values held in
 * the session bundle: the switch start time and the switch trigger. Both are removed after use, so
 * each switch needs them stored anew.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.SystemClock;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;

import java.util.HashMap;

public class CameraSwitchEvent extends LogEvent {

    static final String SWITCHTYPE = "SWITCHTRIGGER";
    static final String BACKTOFRONT = "BACKTOFRONT";
    static final String SWITCHTIME = "SWITCHTIME";
    private static final String EVENT_VERSION = "1.3";
    /**
     * Keyed by SwitchType ordinal, matching how the trigger is stored in the session bundle as an
     * int.
     */
    private static HashMap<Integer, String> sSwitchTypeMap = new HashMap<Integer, String>();

    /*
     * Create a map between SwitchType and the analytic definition of the SwitchType.
     */
    static {
        sSwitchTypeMap.put(Event.SwitchType.TOUCH.ordinal(), "TOUCH");
        sSwitchTypeMap.put(Event.SwitchType.GESTURE.ordinal(), "GSTR");
        sSwitchTypeMap.put(Event.SwitchType.AOV.ordinal(), "AOV");
    }

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.CAMERA_SWITCHED;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle sessionValues, Bundle values, Object arg) {
        // Facing value 1 is reported as BACKTOFRONT true; any other value gives false.
        boolean backToFront = (1 == CameraApp.getInstance().getSettings()
                .getCameraFacingSetting().getValue().intValue());

        values.putBoolean(BACKTOFRONT, backToFront);
        values.putLong(SWITCHTIME,
                (SystemClock.elapsedRealtime() - sessionValues.getLong(SWITCHTIME)));
        // A missing trigger defaults to TOUCH; an ordinal with no map entry puts a null string.
        values.putString(
                SWITCHTYPE,
                sSwitchTypeMap.get(sessionValues.getInt(SWITCHTYPE,
                        Event.SwitchType.TOUCH.ordinal())));
        sessionValues.remove(SWITCHTYPE);
        sessionValues.remove(SWITCHTIME);
    }
}
