/*
 * Limits brightness, always-aware, face-detection and multi-shot-rate features while the system
 * battery saver is on. While started, it listens for power-save mode change broadcasts. On each
 * broadcast, and once at start, it reads the current mode and pushes it to FeatureLimiter under
 * its own name.
 */
package com.motorola.camera.limitfunctionality;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.util.EnumSet;

public class PowerSaveHandler extends LimiterHandler {
    private static final String TAG = PowerSaveHandler.class.getSimpleName();
    private static final EnumSet<FeatureLimiter.FeatureType> FEATURES = EnumSet.of(
            FeatureLimiter.FeatureType.BRIGHTNESS,
            FeatureLimiter.FeatureType.ALWAYS_AWARE,
            FeatureLimiter.FeatureType.FACE_DETECTION,
            FeatureLimiter.FeatureType.MULTI_SHOT_RATE);

    private PowerManager mPowerManager;
    private BatterySaverReceiver mBatterySaverReceiver;

    public PowerSaveHandler() {
        // One receiver instance is kept, so stop unregisters the same object that start
        // registered.
        mBatterySaverReceiver = new BatterySaverReceiver();
        mPowerManager = (PowerManager) CameraApp.getInstance().getSystemService(Context.POWER_SERVICE);
    }

    public class BatterySaverReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(Util.VERBOSE) Log.v(TAG, "power save mode changed to "
                    + mPowerManager.isPowerSaveMode());
            processEvent();
        }
    }

    /*
     * handlers
     */
    @Override
    void start() {
        // check power save mode state
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // The current mode is applied right after registering, because the broadcast arrives only
        // when the mode changes.
        CameraApp.getInstance().registerReceiver(mBatterySaverReceiver, intentFilter);

        // update based on current state
        processEvent();
    }

    @Override
    void stop() {
        CameraApp.getInstance().unregisterReceiver(mBatterySaverReceiver);
    }

    @Override
    public void processEvent() {
        if(Util.VERBOSE) Log.v(TAG, "power save mode is " + mPowerManager.isPowerSaveMode());
        // limitFeatures is synchronized on FeatureLimiter; when reached from start, this thread
        // already holds that lock, which Java monitors allow it to re-enter.
        FeatureLimiter.limitFeatures(getName(), mPowerManager.isPowerSaveMode());
    }

    /*
     * handler type details
     */
    @Override
    String getName() {
        // The class's simple name, which is also the key FeatureLimiter stores this handler under,
        // so limitFeatures reaches it.
        return TAG;
    }

    @Override
    EnumSet<FeatureLimiter.FeatureType> getFeatures() {
        return FEATURES;
    }
}
