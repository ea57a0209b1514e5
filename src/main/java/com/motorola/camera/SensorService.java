/*
 * Runs in the background to watch two hardware sensors found by the name of a constant on
 * android.hardware.Sensor. One is a camera-activation sensor; its events report a quick-start
 * duration to analytics. The other is a stowed sensor; its latest state is kept in a static flag
 * that isStowed reads. onStartCommand and user-foreground broadcasts both go through handleIntent,
 * which reads the quick-draw setting and a feature flag, starts or stops each sensor, and
 * registers a screen on/off receiver that ties the stowed sensor to the display. The service stops
 * itself once neither the quick-draw listener nor that receiver is registered.
 */
package com.motorola.camera;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.motorola.camera.settings.QuickDrawSetting;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

public class SensorService extends Service {
    public static final String SENSOR_CAMERA_ACTIVATE = "TYPE_CAMERA_ACTIVATE";
    public static final String SENSOR_STOWED = "TYPE_STOWED";
    private static final String TAG = SensorService.class.getSimpleName();
    private static final int TYPE_NO_SENSOR = -1;
    /**
     * Minimum gap in milliseconds for a quick-draw event to be reported. For events at 10000 and
     * 12000 ms, the second comes 2000 ms later, which is not over 3000, so it is not reported.
     */
    private static final long WAIT_BETWEEN_EVENTS = 3000;
    private CameraSensor mQuickDrawSensor;
    private CameraSensor mStowSensor;
    /**
     * Whether mReceiver is registered. It prevents registering twice and unregistering when not
     * registered, and it also decides whether handleIntent stops the service.
     */
    private boolean mReceiverRegistered = false;
    /**
     * Set on every quick-draw event, even ones not reported, so a run of events each under 3 s
     * apart keeps suppressing reports until a gap over 3 s appears.
     */
    private long mLastSensorEventTime = 0;
    /**
     * Static so isStowed can be read without an instance. It is reset to false wherever the stowed
     * sensor is stopped, so a stale reading does not outlive its listener.
     */
    private static boolean sStowed;

    /**
     * Pairs the name of a Sensor constant with its listener and registration state. mRegistered
     * makes startSensor and stopSensor do nothing when repeated. mSupported is set in onCreate and
     * cleared in startSensor when no sensor is found.
     */
    private class CameraSensor {

        public String mType;
        public boolean mSupported = true;
        public boolean mRegistered;
        public SensorEventListener mListener;

        CameraSensor(String sensor, SensorEventListener listener) {
            mType = sensor;
            mListener = listener;
        }
    }

    private SensorEventListener mQuickDrawSensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (Util.DEBUG) {
                // values[0] and values[1] are logged as completion and duration. The duration is
                // the value reported below.
                Log.d(TAG, "sensor changed: " + event.sensor.getName()
                        + ", completed: " + event.values[0]
                        + ", duration: " + event.values[1]);
            }
            long now = System.currentTimeMillis();
            // mLastSensorEventTime starts at 0, so the first event after the service is created
            // always passes this check.
            if ((now - mLastSensorEventTime) > WAIT_BETWEEN_EVENTS) {
                // The float duration is truncated to a long, so 412.7 becomes 412.
                CameraApp.getInstance().getAnalytics().setQuickStartTime(Float.valueOf(
                        event.values[1]).longValue());
            }
            mLastSensorEventTime = now;
        }
    };

    private SensorEventListener mStowedListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            // 1.0 == stowed
            sStowed = event.values[0] == 1.0;
        }
    };

    /**
     * Keeps the stowed sensor running only while the screen is on. On screen off, the flag is also
     * cleared because no further stowed events will arrive.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent gives a null action, which matches neither branch, so nothing happens.
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            if (Intent.ACTION_SCREEN_ON.equals(action)) {
                startSensor(mStowSensor);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                stopSensor(mStowSensor);
                sStowed = false;
            }
        }
    };

    /**
     * Going to the foreground reruns the full handleIntent check. Going to the background stops
     * only the quick-draw sensor and leaves the stowed sensor and screen receiver as they are.
     */
    private BroadcastReceiver mUserSwitchReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            if (intent != null) {
                action = intent.getAction();
            }
            if (Intent.ACTION_USER_FOREGROUND.equals(action)) {
                // handleIntent never reads its argument, so passing null is harmless.
                handleIntent(null);
            } else if (Intent.ACTION_USER_BACKGROUND.equals(action)) {
                stopSensor(mQuickDrawSensor);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null because the service is only started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mQuickDrawSensor = new CameraSensor(SENSOR_CAMERA_ACTIVATE, mQuickDrawSensorListener);
        mStowSensor = new CameraSensor(SENSOR_STOWED, mStowedListener);

        // Support is probed once here. startSensor can later clear mSupported but never sets it
        // back to true.
        mQuickDrawSensor.mSupported = !getSensorsForType(mQuickDrawSensor.mType).isEmpty();
        mStowSensor.mSupported = !getSensorsForType(mStowSensor.mType).isEmpty();

        IntentFilter filter = new IntentFilter(Intent.ACTION_USER_BACKGROUND);
        filter.addAction(Intent.ACTION_USER_FOREGROUND);
        // Registered for the whole life of the service and unregistered in onDestroy, independent
        // of what handleIntent decides.
        registerReceiver(mUserSwitchReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        if (Util.VERBOSE) {
            Log.v(TAG, "starting service");
        }

        handleIntent(intent);

        // START_STICKY lets the system recreate the service with a null intent. That works because
        // handleIntent ignores the intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (Util.VERBOSE) {
            Log.v(TAG, "stopping service");
        }

        unregisterReceiver(mUserSwitchReceiver);

        stopSensor(mQuickDrawSensor);
        stopSensor(mStowSensor);
        sStowed = false;

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, hence the guard.
        if (mReceiverRegistered) {
            mReceiverRegistered = false;
            this.unregisterReceiver(mReceiver);
        }

    }

    private void handleIntent(Intent intent) {
        QuickDrawSetting setting = CameraApp.getInstance().getSettings().getQuickDrawSetting();
        // Re-reads the persisted value so a change made since the last start is seen.
        setting.getPersistBehavior().performRead(setting);

        if (!setting.getValue()) {
            stopSensor(mQuickDrawSensor);
        } else {
            startSensor(mQuickDrawSensor);
        }

        boolean shouldUseStowedSensor = FeatureConfig.getBoolean(R.string.feature_stowed_sensor,
                R.bool.pref_camera_feature_stowed_sensor_default);

        if (shouldUseStowedSensor) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The screen receiver only sees later transitions, so the stowed sensor is first
            // matched to the current screen state here.
            if (pm.isScreenOn()) {
                startSensor(mStowSensor);
            } else {
                stopSensor(mStowSensor);
                sStowed = false;
            }

            // The receiver is only registered when a stowed sensor exists. Because the check below
            // keeps the service alive while it is registered, a device without the sensor does not
            // hold the service running for nothing.
            if (mStowSensor.mSupported && !mReceiverRegistered) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_SCREEN_ON);
                filter.addAction(Intent.ACTION_SCREEN_OFF);
                mReceiverRegistered = true;
                registerReceiver(mReceiver, filter);
            }
        } else {
            if (mReceiverRegistered) {
                mReceiverRegistered = false;
                this.unregisterReceiver(mReceiver);
            }
            stopSensor(mStowSensor);
            sStowed = false;
        }

        // With quick-draw off and no screen receiver there is nothing left to watch. If the stowed
        // receiver is registered, the service stays up even with quick-draw off.
        if (!mQuickDrawSensor.mRegistered && !mReceiverRegistered) {
            stopSelf();
        }
    }

    private void startSensor(CameraSensor camSensor) {
        if (!camSensor.mRegistered) {
            // Looks up the sensor list on every start rather than trusting mSupported, and clears
            // mSupported if the list is empty.
            List<Sensor> sensors = getSensorsForType(camSensor.mType);
            if (!sensors.isEmpty()) {

                if (Util.VERBOSE) {
                    Log.v(TAG, "registering listener for " + camSensor.mType);
                }

                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                // The type int comes from reflection on the Sensor constant named by mType.
                Sensor sensor = sm.getDefaultSensor(getSensorTypeInt(camSensor.mType));
                sm.registerListener(camSensor.mListener, sensor, SensorManager.SENSOR_DELAY_UI);
                camSensor.mRegistered = true;
            } else {
                camSensor.mSupported = false;
            }
        }
    }

    private void stopSensor(CameraSensor camSensor) {
        if (camSensor.mRegistered) {
            if (Util.VERBOSE) {
                Log.v(TAG, "unregister listener for " + camSensor.mType);
            }

            SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
            sm.unregisterListener(camSensor.mListener);
            camSensor.mRegistered = false;
        }
    }

    /**
     * Reads the public static int field of android.hardware.Sensor named by type. getInt(null)
     * works because the field is static. Any reflection failure is logged in debug builds and
     * yields -1.
     */
    private static int getSensorTypeInt(String type) {
        int value = TYPE_NO_SENSOR;
        try {
            Field field = Sensor.class.getDeclaredField(type);
            value = field.getInt(null);
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "sensor " + type + ", illegal argument");
            }
        } catch (NoSuchFieldException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "sensor " + type + ", does not exist");
            }
        } catch (IllegalAccessException e) {
            if (Util.DEBUG) {
                Log.e(TAG, "sensor " + type + ", illegal access");
            }
        }
        return value;
    }

    private static List<Sensor> getSensorsForType(String type) {
        List<Sensor> sensors = Collections.<Sensor> emptyList();
        int sensorType = getSensorTypeInt(type);
        // Only a type found by reflection is queried; -1 gives the empty list.
        if (sensorType > TYPE_NO_SENSOR) {
            // Uses the application instance so this static helper works without a service
            // instance.
            SensorManager sm = (SensorManager) CameraApp.getInstance().getSystemService(
                    Context.SENSOR_SERVICE);
            sensors = sm.getSensorList(sensorType);
        }
        return sensors;
    }

    public static boolean isStowed() {
        return sStowed;
    }

    /**
     * Queries the sensor list on each call, unlike the cached mSupported fields.
     */
    public static boolean isSensorSupported(String type) {
        return !getSensorsForType(type).isEmpty();
    }
}
