/*
 * Decides whether the device is in a pocket and, if it is not, starts a stored Intent, vibrating
 * first when a vibrator was set. detect() resets the flags and picks sensors. It prefers an
 * aggregate in-pocket sensor found by exact name, and otherwise uses proximity, followed by light
 * only after proximity reports near. The sensor listener writes the dark and near flags and posts
 * a completion message. An optional delayed timeout message supplies a default result. The first
 * message the handler processes unregisters all listeners, drops every other pending message, and
 * acts once. It then clears mContext, so a later message cannot launch again.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class InPocketDetector {

    private static final String TAG = "InPocket";
    /**
     * A light value at or below 10 counts as dark. A proximity value strictly below 5 counts as
     * near.
     */
    private static final float LIGHT_DARK_THRESHOLD = 10;
    private static final float PROX_NEAR_THRESHOLD = 5;
    private SensorManager mSensorManager = null;
    private Sensor mProxSensor = null;
    private Sensor mLightSensor = null;
    private Sensor mInPocketSensor = null;
    /**
     * Type of the aggregate sensor, so its events can be told apart from light and proximity
     * events. It stays 0 until such a sensor is found.
     */
    private int mInPocketSensorType = 0;
    private boolean mLightAcquired = false;
    private boolean mIsDark = false;
    private boolean mProxAcquired = false;
    private boolean mIsNear = false;
    private int mVibratorLength;
    private Intent mIntent;
    private Context mContext;
    private Vibrator mVibrator;

    private static final int DETECT_COMPLETE = 1;
    private static final int DETECT_TIMEOUT = 2;

    /**
     * Created with the looper of the thread that constructs the detector, so every message is
     * handled on that thread.
     */
    private Handler mHandler = new MainHandler();

    public interface Callback {
        void onDetection(boolean inpocket);
    }



    /**
     * Single exit point for a run. Whichever message arrives first ends the detection, and the
     * rest are discarded below.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (mLightSensor != null) {
                mSensorManager.unregisterListener(mSensorEventListener, mLightSensor);
                mLightSensor = null;
            }
            if (mProxSensor != null) {
                mSensorManager.unregisterListener(mSensorEventListener, mProxSensor);
                mProxSensor = null;
            }
            if (mInPocketSensor != null) {
                mSensorManager.unregisterListener(mSensorEventListener, mInPocketSensor);
                mInPocketSensor = null;
            }
            // Drops both the timeout and any duplicate completion. Without this, a second message
            // would handle again, though mContext being null would stop a second launch.
            mHandler.removeMessages(DETECT_COMPLETE);
            mHandler.removeMessages(DETECT_TIMEOUT);
            
            switch (msg.what) {
                case DETECT_TIMEOUT:
                    // Uses the caller's default. A null obj, as from the no-sensor paths, fails
                    // the equals check and counts as out of pocket, so the intent is launched.
                    performAction(Boolean.TRUE.equals(msg.obj));
                    break;
                default:
                    // Needs both dark and near. A single bright or far reading, or a flag never
                    // set, means out of pocket.
                    performAction(mIsDark && mIsNear);
            }
        }
    }

    private boolean isClose(float distance) {
        return distance < PROX_NEAR_THRESHOLD;
    }

    private boolean isDark(float lumens) {
        return lumens <= LIGHT_DARK_THRESHOLD;
    }

    /**
     * Launches only when not in pocket and a context is still held. Clearing mContext afterwards
     * makes each detect() run act at most once.
     */
    private void performAction(boolean inPocket) {
        if (Util.DEBUG) Log.d(TAG, "sensor data received: " + inPocket);
        if (!inPocket && mContext != null) {
        	if (mVibrator != null) {
                mVibrator.vibrate(mVibratorLength);    		
        	}
            mContext.startActivity(mIntent);
        }
        mContext = null;
    }

    SensorEventListener mSensorEventListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            int type = event.sensor.getType();

            if (Util.VERBOSE) Log.v(TAG,"sensor event: " + event.sensor.getName() + ": " + type + ": " + event.values[0] + ", "
            		             + event.values[1] + ", " + event.values[2]);
            // Bright light completes at once with mIsDark still false, giving an out-of-pocket
            // result.
            if (type == Sensor.TYPE_LIGHT) {
                if (isDark(event.values[0])) {
                    mIsDark = true;
                }
                else {
                    // We got good light sensor data, no need to wait until
                    // timeout
  
                    mHandler.sendEmptyMessage(DETECT_COMPLETE);
                }
                mLightAcquired = true;
            }
            else if (type == Sensor.TYPE_PROXIMITY) {
                // Only the first proximity reading counts. Near registers the light sensor next;
                // far completes at once with mIsNear false.
                if (!mProxAcquired) {
                    if (isClose(event.values[0])) {
                        mIsNear = true;
                        mSensorManager.registerListener(mSensorEventListener, mLightSensor,
                                SensorManager.SENSOR_DELAY_UI);
                    }
                    else {
                        // We got good prox data, no need to wait for the light data or until timeout
                        mHandler.sendEmptyMessage(DETECT_COMPLETE);
                    }
                    mProxAcquired = true;
                }
            }
            else if (type == mInPocketSensorType) {
                // A value of 1 sets both flags, meaning in pocket; any other value leaves them
                // false. Either way both acquired flags are set, so completion is posted just
                // below.
                if (event.values[0] == 1) {
                    mIsNear = true;
                    mIsDark = true;
                }
                mLightAcquired = true;
                mProxAcquired = true;
            }
            // This can post a second completion, for example after a bright light reading. The
            // handler's removeMessages discards the extra one.
            if (mLightAcquired && mProxAcquired) {
                mHandler.sendEmptyMessage(DETECT_COMPLETE);
            }
        }
    };

    /**
     * Resets the per-run flags and keeps the context and intent for the launch. The vibrator from
     * an earlier setVibration call is kept. If neither the aggregate sensor nor both proximity and
     * light exist, a timeout with no default is posted, which ends the run as out of pocket.
     */
    public void detect(Context context, Intent intent) {
        
        if (Util.DEBUG) Log.d(TAG, "detection started");
        mContext = context;
        mIntent = intent;
        mLightAcquired = false;
        mIsDark = false;
        mProxAcquired = false;
        mIsNear = false;
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (null != mSensorManager) {
            List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
            Iterator<Sensor> it = sensors.iterator();
            while (it.hasNext()) {
                Sensor sensor = it.next();
                String name = sensor.getName();
                // Exact name match. The first matching sensor wins and stops the search.
                if ("CT406 In Pocket sensor".equals(name)) {
                    // found the aggregate in pocket sensor
                    mInPocketSensor = sensor;
                    mInPocketSensorType = sensor.getType();
                    mSensorManager.registerListener(mSensorEventListener, mInPocketSensor,
                            SensorManager.SENSOR_DELAY_UI);
                    if (Util.VERBOSE) Log.v(TAG, "in pocket sensor registered");
                    break;
                }
            }
            // if necessary, try the proximity sensor
            if (mInPocketSensor == null) {
                if (!mSensorManager.getSensorList(Sensor.TYPE_PROXIMITY).isEmpty()) {
                    mProxSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                }
                if (!mSensorManager.getSensorList(Sensor.TYPE_LIGHT).isEmpty()) {
                    mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
                }
                // Only proximity is registered here. Light is registered later, and only after a
                // near reading.
                if (null != mProxSensor && null != mLightSensor) {
                    mSensorManager.registerListener(mSensorEventListener, mProxSensor,
                            SensorManager.SENSOR_DELAY_UI);
                    if (Util.VERBOSE) Log.v(TAG, "prox sensor registered");
                }
                else {
                    // Error: no sensors reported back
                    if (Util.VERBOSE) Log.v(TAG, "sensors not available");
                    mHandler.sendEmptyMessage(DETECT_TIMEOUT);
                }
            }
        }
        else {
            // Error: no sensor manager available
            if (Util.VERBOSE) Log.d(TAG, "sensor manager not available");
            mHandler.sendEmptyMessage(DETECT_TIMEOUT);
        }
    }

    /**
     * Adds a fallback: if nothing completes within timeout milliseconds, defaultInPocket decides
     * the result. The message is removed as soon as any other result is handled.
     */
    public void detect(Context context, Intent intent, int timeout, Boolean defaultInPocket) {
        detect(context, intent);
        Message msg = Message.obtain();
        msg.what = DETECT_TIMEOUT;
        msg.obj = defaultInPocket;
        mHandler.sendMessageDelayed(msg, timeout);
    }

    /**
     * Forces a decision after timeout milliseconds from whatever flags are set by then. Unset
     * flags are false, so the result is out of pocket.
     */
    public void setDelay(int timeout) {
        mHandler.sendEmptyMessageDelayed(DETECT_COMPLETE, timeout);
    }

    /**
     * Must be called before the result arrives for the launch to vibrate. The vibrator and its
     * length persist across later runs.
     */
    public void setVibration(Context context, int vibratorLength) {
    	mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    	mVibratorLength = vibratorLength;
    }
}
