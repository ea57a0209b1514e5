/*
 * Builds the camera-ready analytics event by filling two bundles: the session bundle kept across
 * events and the per-event bundle that LogEvent.logEvent sends on. addData classifies the launch
 * through getLaunchType, derives the startup time from an earlier STARTUP reading, and copies
 * session values into the event. Calibration state lives in the check-in report preferences.
 * setCalibrationIfRequired resets that state whenever the build fingerprint changes and flags each
 * camera not yet marked calibrated, while clearCameraCalibration marks a key as calibrated. At the
 * end of addData the session is marked warm and STARTUP is dropped.
 */
package com.motorola.camera.analytics;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.MediaControlReceiver;
import com.motorola.camera.SensorService;
import com.motorola.camera.Util;
import com.motorola.camera.settings.CaptureIntentSetting;

public class CameraReadyEvent extends LogEvent {

    static final String STARTUP = "STARTUP";

    @Deprecated
    static final String QLAUNCHTIME = "QLAUNCHTIME";
    static final String LAUNCHEDBY = "LAUNCHEDBY";
    static final String QLNCH = "QLNCH";
    static final String FOLIO = "FOLIO";

    static final String ISCOLDSTART = "COLD";
    static final String EVTTME = "evttme";
    static final String EVENT_VERSION = "1.9";
    private static final String CAMVER = "CAMVER";

    private static final String ON = "ON";
    private static final String OFF = "OFF";

    protected static final String FRONT_CAMERA_CALIBRATED = "FRONT_CAMERA_CALIBRATED";
    protected static final String REAR_CAMERA_CALIBRATED = "REAR_CAMERA_CALIBRATED";
    private static final String CALIBRATION_BUILD_STRING = "CALIBRATION_BUILD_STRING";

    /** Values for the launch type. */
    // The camera was launched via lockscreen affordance.
    private static final String LAUNCHED_FROM_LOCK_SCREEN = "LOCK";
    // The camera was launched via the quick-draw or wiggle gesture.
    private static final String LAUNCHED_FROM_GESTURE = "QUIK";
    // The camera was launched from the general app tray.
    private static final String LAUNCHED_FROM_APP_TRAY = "TRAY";
    // The camera was launched from the camera button.
    private static final String LAUNCHED_FROM_CAMERA_BUTTON = "BTN";
    // The camera was launched from the double tap power gesture.
    private static final String LAUNCHED_FROM_D_TAP_PWR = "DTPWR";
    // Camera was launched from AOV
    private static final String LAUNCHED_FROM_VOICE = "AOV";

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.CAMERA_READY;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    @Override
    void addData(Bundle sessionValues, Bundle eventValues, Object arg) {
        CaptureIntentSetting startingIntent = CameraApp.getInstance().getSettings().getCaptureIntentSetting();
        boolean serviceMode = startingIntent.isServiceMode();
        String usecase;

        // Only in service mode can the use case be the camcorder; a normal launch is always
        // reported as Camera.
        if (serviceMode) {
            usecase = startingIntent.isVideoServiceMode() ? CAMCORDER : CAMERA;
        } else {
            usecase = CAMERA;
        }

        // One elapsedRealtime reading serves both as the session sequence id and as the end of the
        // startup interval, so the two always agree.
        long timeStamp = SystemClock.elapsedRealtime();

        sessionValues.putLong(SEQID, timeStamp);
        // STARTUP must already hold an earlier elapsedRealtime reading, and the difference is the
        // startup time in milliseconds: 10,000 stored and 10,850 now gives 850. If the key is
        // absent, getLong yields 0 and the value is the whole time since boot.
        sessionValues.putLong(STARTUP, (timeStamp - sessionValues.getLong(STARTUP)));
        sessionValues.putString(LAUNCHTYPE, getLaunchType(startingIntent.getValue()));
        sessionValues.putBoolean(SERVICEMODE, serviceMode);
        sessionValues.putString(USECASE, usecase);

        // Runs before the event values are copied, and may add REARCALIBRATION or FRONTCALIBRATION
        // to the session bundle.
        setCalibrationIfRequired(sessionValues);
        eventValues.putInt(CAMVER, 1);
        eventValues.putString(USECASE, usecase);
        eventValues.putLong(STARTUP, sessionValues.getLong(STARTUP));
        eventValues.putLong(EVTTME, sessionValues.getLong(EVTTME));
        eventValues.putString(LAUNCHTYPE, sessionValues.getString(LAUNCHTYPE));
        // A missing key counts as a cold start, and the flag is set false at the end of this
        // method, so only the first ready event of a session reports cold.
        eventValues.putBoolean(ISCOLDSTART, sessionValues.getBoolean(ISCOLDSTART, true));
        // Service-mode launches always report zero here, whatever the session holds.
        eventValues.putLong(QLAUNCHTIME,
                (serviceMode) ? 0 : sessionValues.getLong(QLAUNCHTIME, 0));
        eventValues.putBoolean(SERVICEMODE, serviceMode);
        eventValues.putString(LAUNCHEDBY, sessionValues.getString(LAUNCHEDBY,INITIALIZED));
        eventValues.putString(QLNCH, getQuickLaunch());
        eventValues.putString(FOLIO, sessionValues.getBoolean("FOLIO_STATUS", false)
            ? "CLOSE" : "OPEN");
        sessionValues.putBoolean(ISCOLDSTART, false);
        // Dropped so the start reading is not reused; a later call without a fresh STARTUP would
        // read 0.
        sessionValues.remove(STARTUP);
    }

    /**
     * Analytics bucket for a launch type.
     */
    String getLaunchType(final Intent captureIntent) {
        // Maps the capture intent to a launch bucket. No intent, a null action or an unrecognised
        // action all stay TRAY, and the camera button gives BTN. The still-image actions are
        // refined by caller extras, and media actions give AOV only for a voice caller.
        String analyticLaunchType = LAUNCHED_FROM_APP_TRAY;
        if (null == captureIntent) {
            // There was no capture intent therefore we launched from the app tray.
            analyticLaunchType = LAUNCHED_FROM_APP_TRAY;
        } else {
            final String action = captureIntent.getAction();
            if(Util.DEBUG){
                Log.d(TAG, "action:" + action);
            }
            if (null != action) {
                // If an intent was provided check the action for a
                // - camera button intent
                // - lockscreen affordance
                // - voice launch
                // a null action means we launched from the app tray
                if (Intent.ACTION_CAMERA_BUTTON.equals(action)) {
                    // Check for a camera button press.
                    analyticLaunchType = LAUNCHED_FROM_CAMERA_BUTTON;
                } else if (MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action)
                           || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA.equals(action)) {

                    // Check for lockscreen affordance launch.
                    String callerName = null;
                    // The system UI extra wins over the Motorola caller extra when both are
                    // present; with neither, callerName stays null.
                    if (captureIntent.hasExtra("com.android.systemui.camera_launch_source")) {
                        callerName = captureIntent
                                .getStringExtra("com.android.systemui.camera_launch_source");
                    } else if (captureIntent.hasExtra("motorola.intent.extra.CALLER")) {
                        callerName = captureIntent.getStringExtra("motorola.intent.extra.CALLER");
                    }
                    // A still-image launch without a caller is treated as coming from the lock
                    // screen.
                    if (callerName == null)
                    {
                        analyticLaunchType = LAUNCHED_FROM_LOCK_SCREEN;
                    }
                    else
                    {
                        switch (callerName) {
                            case "quick-draw":
                            case "wiggle_gesture":
                                analyticLaunchType = LAUNCHED_FROM_GESTURE;
                                break;
                            case "lockscreen_affordance":
                                analyticLaunchType = LAUNCHED_FROM_LOCK_SCREEN;
                                break;
                            case "power_double_tap":
                                analyticLaunchType = LAUNCHED_FROM_D_TAP_PWR;
                                break;
                            // Any unrecognised caller also falls back to LOCK rather than TRAY.
                            default:
                                analyticLaunchType = LAUNCHED_FROM_LOCK_SCREEN;
                                break;
                        }
                    }
                } else if (MediaControlReceiver.isMediaAction(action)) {
                    // Check if it was a voice trigger launch
                    String callerName = captureIntent.getStringExtra("motorola.intent.extra.CALLER");
                    // Both the QUICK_LAUNCH category and the moto-voice caller are required;
                    // otherwise the result stays TRAY.
                    boolean launchedFromAv = captureIntent
                            .hasCategory("motorola.intent.category.QUICK_LAUNCH")
                            && "moto-voice".equals(callerName);
                    if (launchedFromAv) {
                        analyticLaunchType = LAUNCHED_FROM_VOICE;
                    }
                }
            } else {
                analyticLaunchType = LAUNCHED_FROM_APP_TRAY;
            }
        }
        return analyticLaunchType;
    }

    private String getQuickLaunch() {
        // Reports NS when the camera-activate sensor is not supported; otherwise ON or OFF follows
        // the quick-draw setting.
        if (!SensorService.isSensorSupported("TYPE_CAMERA_ACTIVATE")) {
            return NOT_SUPPORTED;
        } else {
            return CameraApp.getInstance().getSettings().getQuickDrawSetting()
                    .getValue() ? ON : OFF;
        }
    }

    /**
     * Reads the current microphone mute state through AudioManager; it takes no part in addData.
     */
    public boolean isMicrophoneMute() {
        AudioManager audioManager =
                (AudioManager)CameraApp.getInstance().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isMicrophoneMute();
    }

    // If required add "REARCALIBRATION" or "FRONTCALIBRATION" key
    // in the bundle
    public static void setCalibrationIfRequired(Bundle values) {
        String saveAlgoVersion = "";
        SharedPreferences prefs = CameraApp.getInstance().getCheckinReportPreferences();
        if (prefs != null) {
            saveAlgoVersion = prefs.getString(CALIBRATION_BUILD_STRING, "");
        }

        String currentAlgoVersion = android.os.Build.FINGERPRINT;
        // A fingerprint that differs from the stored one, as after the build changes, resets both
        // calibration flags and stores the new fingerprint.
        if (!currentAlgoVersion.equals(saveAlgoVersion)) {
            // clear all calibration parameters
            clearCalibration();
        }

        boolean rearCalibration = false;
        boolean frontCalibration = false;

        // Preferences are read again after a possible reset; apply() updates the in-memory values
        // at once, so the cleared flags are seen here.
        prefs = CameraApp.getInstance().getCheckinReportPreferences();
        if (prefs != null) {
            rearCalibration = prefs.getBoolean(REAR_CAMERA_CALIBRATED, false);
            frontCalibration = prefs.getBoolean(FRONT_CAMERA_CALIBRATED, false);
        }

        // A flag is added only for a camera not yet marked calibrated; nothing is removed when it
        // is.
        if (!rearCalibration) {
            values.putBoolean(REARCALIBRATION, true);
        }
        if (!frontCalibration) {
            values.putBoolean(FRONTCALIBRATION, true);
        }
    }

    /**
     * Stores the current fingerprint together with both flags set false, so a later
     * setCalibrationIfRequired sees a matching build and flags both cameras until they are marked
     * calibrated.
     */
    public static void clearCalibration() {
        SharedPreferences prefs = CameraApp.getInstance().getCheckinReportPreferences();

        if (prefs != null) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString(CALIBRATION_BUILD_STRING, android.os.Build.FINGERPRINT);
            edit.putBoolean(REAR_CAMERA_CALIBRATED, false);
            edit.putBoolean(FRONT_CAMERA_CALIBRATED, false);
            edit.apply();
        }
    }

    /**
     * Sets the named boolean to true. Given REAR_CAMERA_CALIBRATED or FRONT_CAMERA_CALIBRATED, it
     * stops setCalibrationIfRequired flagging that camera until the fingerprint next changes.
     */
    public static void clearCameraCalibration(String calibration) {
        SharedPreferences prefs = CameraApp.getInstance().getCheckinReportPreferences();
        if ((prefs != null)) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(calibration, true);
            edit.apply();
        }
    }
}
