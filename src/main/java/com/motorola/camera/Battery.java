/*
 * Tracks battery level and charger state from system broadcasts and decides whether capture may
 * start. register() sets the first state from the sticky battery intent. onReceive updates it and
 * dispatches BATTERY_LOW or BATTERY_OK only when the low-power state flips. The state is held in
 * static fields, so canStartCapture() answers without an instance, and all instances share it.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

public class Battery extends EventReceiver {
    private static final String TAG = "MotoCameraBattery";

    /**
     * A percent at or below this value counts as low when no charger is connected.
     */
    private static final int LOW_BATTERY_LIMIT = 5;

    private static int mBatteryPercent = 100;
    private static boolean mPowerConnected = false;
    private EventListener mEventDispatcher;
    private static boolean mLowPower = false;

    public Battery(EventListener eventDispatcher) {
        super();
        mEventDispatcher = eventDispatcher;
    }

    private static int getmBatteryPercent() {
        return mBatteryPercent;
    }

    private static void setmBatteryPercent(int batteryPercent) {
        Battery.mBatteryPercent = batteryPercent;
    }

    private static boolean ismPowerConnected() {
        return mPowerConnected;
    }

    private static void setmPowerConnected(boolean powerConnected) {
        Battery.mPowerConnected = powerConnected;
    }

    @Override
    protected void register(Context context) {
        IntentFilter intentFilterBattery = new IntentFilter();
        intentFilterBattery.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilterBattery.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilterBattery.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // The returned intent is the last battery broadcast, so the starting state is known at
        // once. It is set here without dispatching an event.
        Intent battery = context.registerReceiver(this, intentFilterBattery);
        if (battery != null) {
            setmPowerConnected(isPlugged(battery));
            setmBatteryPercent(getBatteryPercent(battery));
            mLowPower = !ismPowerConnected() && hasLowBattery();
        }
    }

    @Override
    protected void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                setmPowerConnected(true);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                setmPowerConnected(false);
            } else { // action is ACTION_BATTERY_CHANGED
                if (intent.hasExtra(BatteryManager.EXTRA_PLUGGED)) {
                    setmPowerConnected(isPlugged(intent));
                }
                // only update the percentage when both extras are present
                if (intent.hasExtra(BatteryManager.EXTRA_SCALE) && intent.hasExtra(BatteryManager.EXTRA_LEVEL)) {
                    setmBatteryPercent(getBatteryPercent(intent));
                }
            }

            boolean lowPower = !ismPowerConnected() && hasLowBattery();
            // Dispatches only on a change of state. Example: at 4% with no charger, connecting
            // power flips mLowPower to false and sends BATTERY_OK once.
            if (mLowPower != lowPower) {
                mLowPower = !mLowPower;
                mEventDispatcher.dispatchEvent(new Event(mLowPower ? Event.ACTION.BATTERY_LOW : Event.ACTION.BATTERY_OK));
            }
        }
    }

    public static boolean canStartCapture() {
        return !mLowPower;
    }

    private int getBatteryPercent(Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
        // Float math keeps the fraction before truncating. Example: level 37, scale 50 gives 74. A
        // missing level reads as 0%.
        int percent = (int) ((level * 100.0f) / scale);
        if (Util.VERBOSE)
            Log.v(TAG, "level: " + level + ", scale: " + scale + ", percent: " + percent);
        return percent;
    }

    private boolean hasLowBattery() {
        return getmBatteryPercent() <= LOW_BATTERY_LIMIT;
    }

    private boolean isPlugged(Intent intent) {
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // Only AC and USB count as plugged. Any other value, including the -1 used when the extra
        // is missing, counts as unplugged.
        boolean isPlugged = plugged == BatteryManager.BATTERY_PLUGGED_AC || plugged == BatteryManager.BATTERY_PLUGGED_USB;
        if (Util.VERBOSE)
            Log.v(TAG, "plugged in: " + isPlugged);
        return isPlugged;
    }

}
