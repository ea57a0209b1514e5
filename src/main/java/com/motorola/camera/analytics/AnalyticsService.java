/*
 * Runs check-in publishing on its own background HandlerThread. logEvent wraps the event type,
 * version and values in an EventRunnable and posts it as a message. The handler callback runs it
 * on that thread. The runnable converts each bundle value into a typed CheckInEntry, sets the
 * entries on a CheckinEvent tagged MOT_CAMERA_STATS, and publishes it through the app's content
 * resolver. All events share one looper, so they are processed one at a time in the order they
 * were posted.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AnalyticsService {
    private static final String TAG = AnalyticsService.class.getSimpleName();
    private static final int DEFAULT_MSG_TYPE = 1;
    private static final String MOT_CAMERA_STATS = "MOT_CAMERA_STATS";

    public enum EventType {
        CAMERA_READY,
        CAMERA_SWITCHED,
        SHOT_TO_SHOT,
        POST_CAPTURE,
        FALSE_LAUNCH,
        TIMED_OUT,
        USER_EXITED_APP,
        OBJECT_DETECTION
    }

    private enum ValueType {
        UNKNOWN, STRING, INTEGER, DOUBLE, LONG, BOOLEAN
    }

    private volatile Handler mServiceHandler;

    public AnalyticsService(){
        // Each instance starts its own thread; the looper is available once start() has returned.
        HandlerThread thread = new HandlerThread(TAG);
        thread.start();
        Looper looper = thread.getLooper();
        mServiceHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Every message comes from addRunnable, so obj is always an EventRunnable and the
                // cast holds.
                Runnable eventData = (Runnable)msg.obj;
                eventData.run();
                return true;
            }
        });
    }

    void logEvent(EventType eventType, String eventVersion, Bundle eventValues) {
        addRunnable(new EventRunnable(eventType, eventVersion, eventValues));
    }

    private void addRunnable(EventRunnable runnable){
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(DEFAULT_MSG_TYPE, runnable));
    }

    /**
     * Converts the bundle values into check-in entries; values of unsupported types are skipped.
     *
     * @param sessionValues values to convert
     */
    private static List<CheckInEntry> mapBundleToEntries(Bundle sessionValues) {
        List<CheckInEntry> checkedInValues = new ArrayList<>();

        for (String key : sessionValues.keySet()) {
            Object value = sessionValues.get(key);
            ValueType entryValueType = getType(value);
            if(Util.VERBOSE) Log.v(TAG, "Key:" + key + " value:" + value + " valueType:" + entryValueType);
            switch (entryValueType) {
                case UNKNOWN:
                    Log.d(TAG, "Unknown entry type for key:" + key);
                    break;
                case STRING:
                    checkedInValues.add(new CheckInEntry.CheckInStringEntry(key, (String) value));
                    break;
                case INTEGER:
                    checkedInValues.add(new CheckInEntry.CheckInIntEntry(key, (Integer) value));
                    break;
                case DOUBLE:
                    checkedInValues.add(new CheckInEntry.CheckInDoubleEntry(key, (Double) value));
                    break;
                case LONG:
                    checkedInValues.add(new CheckInEntry.CheckInLongEntry(key, (Long) value));
                    break;
                case BOOLEAN:
                    checkedInValues.add(new CheckInEntry.CheckInBoolEntry(key, (Boolean) value));
                    break;
                default:
                    Log.d(TAG, "Unknown entry type for key:" + key);
                    break;
            }
        }
        return checkedInValues;
    }

    private static ValueType getType(Object value) {
        // instanceof is false for null, so a null value falls through to UNKNOWN.
        if(value instanceof String){
            return ValueType.STRING;
        } else if(value instanceof Boolean){
            return ValueType.BOOLEAN;
        } else if(value instanceof Integer){
            return ValueType.INTEGER;
        } else if(value instanceof Double){
            return ValueType.DOUBLE;
        } else if(value instanceof Long){
            return ValueType.LONG;
        }
        return ValueType.UNKNOWN;
    }

    private static class EventRunnable implements Runnable{

        private final EventType mEventType;
        private final String mVersion;
        private final Bundle mBundle;

        private EventRunnable(EventType eventType, String eventVersion, Bundle eventValues){
            mEventType = eventType;
            mVersion = eventVersion;
            mBundle = eventValues;
        }

        @Override
        public void run() {
            try {
                // The timestamp is taken when the runnable executes on the background thread, not
                // when logEvent was called.
                CheckinEvent checkin = new CheckinEvent(MOT_CAMERA_STATS, mEventType.name(), mVersion, System.currentTimeMillis());
                List<CheckInEntry> values = mapBundleToEntries(mBundle);
                if(Util.VERBOSE) {
                    Log.v(TAG, "CHECKIN EVENT:" + mEventType.name() + " version:" + mVersion);
                    // Entries are sorted only in verbose mode, so the logged order is readable;
                    // otherwise they are set in bundle order.
                    Collections.sort(values);
                }
                for (CheckInEntry entry : values) {
                    if(Util.VERBOSE) Log.v(TAG, "setValue:" + entry);
                    entry.setValue(checkin);
                }
                checkin.publish(CameraApp.getInstance().getContentResolver());
            } catch (UnsupportedException e){
                if(Util.DEBUG) Log.d(TAG, "Analytics not supported");
            }
        }
    }
}
