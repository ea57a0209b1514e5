/*
 * Packs an AlwaysAwareData record into the fields of an object-detection check-in event. The event
 * type and version identify the record, and addData copies each data member into eventValues under
 * its own short key.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.Util;

public class AlwaysAwareEvent extends LogEvent {
    public static final String TYPE = "TYPE";
    public static final String FLDS = "FLDS";
    public static final String ACTION = "ACTION";
    public static final String SCNTME = "SCNTME";
    public static final String SCNRST = "SCNRST";
    public static final String FOCTME = "FOCTME";
    public static final String FRNTCAM = "FRNTCAM";
    public static final String EVTTME = "evttme";

    private static final String EVENT_VERSION = "1.1"; // This should be NUMBER.NUMBER only!


    @Override
    AnalyticsService.EventType getEventType(){
        return AnalyticsService.EventType.OBJECT_DETECTION;
    }

    @Override
    String getEventVersion(){
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle sessionValues,
                        Bundle eventValues,
                        Object detailsToLog) {
        // The cast throws ClassCastException if any other type is passed as the details.
        AlwaysAwareData data = (AlwaysAwareData) detailsToLog;
        eventValues.putLong(SCNTME, data.mScanTime);
        // TYPE is the packed value (source << 8) + content, so QR_CODE (14) with URI (4) gives 14
        // * 256 + 4 = 3588.
        eventValues.putInt(TYPE, data.getType());
        eventValues.putInt(ACTION, data.mAction);
        eventValues.putInt(SCNRST, data.mScanSuccess);
        eventValues.putLong(FLDS, data.mTotFields);
        eventValues.putLong(FOCTME, data.mFocScanTime);
        eventValues.putBoolean(FRNTCAM, data.mFrntCam);
        // The detection time goes under the lowercase "evttme" key.
        eventValues.putLong(EVTTME, data.mDetectionTime);

        if(Util.DEBUG){
            Log.d(TAG, "Always Aware Event checkin: " + eventValues.toString());
        }
    }
}
