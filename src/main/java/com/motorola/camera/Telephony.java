package com.motorola.camera;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Watches the phone state and tells the dispatcher of an incoming call with
 * Event.ACTION.INCOMING_CALL. The broadcast needs READ_PHONE_STATE.
 */
public class Telephony extends EventReceiver {
    private static final String TAG = "MotoCameraTelephony";

    private EventListener mEventDispatcher;

    /**
     * The last phone state seen, so that a repeated RINGING broadcast of the same call (it can
     * come once with and once without the number) sends only one event.
     */
    private String mLastState = TelephonyManager.EXTRA_STATE_IDLE;

    public Telephony(EventListener eventDispatcher) {
        super();
        mEventDispatcher = eventDispatcher;
    }

    @Override
    protected void register(Context context) {
        mLastState = TelephonyManager.EXTRA_STATE_IDLE;
        IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        context.registerReceiver(this, filter);
    }

    @Override
    protected void unregister(Context context) {
        context.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (Util.DEBUG) Log.d(TAG, "phone state: " + state);
        if (state == null) {
            return;
        }

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)
                && !TelephonyManager.EXTRA_STATE_RINGING.equals(mLastState)) {
            mEventDispatcher.dispatchEvent(new Event(Event.ACTION.INCOMING_CALL));
        }
        mLastState = state;
    }
}
