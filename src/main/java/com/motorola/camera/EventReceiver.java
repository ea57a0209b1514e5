package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.util.Log;

/**
 * A BroadcastReceiver that registers and unregisters itself with a Context. Subclasses build their
 * filter in register() (calling context.registerReceiver(this, filter)), undo it in unregister()
 * and handle the broadcasts in onReceive().
 *
 * The registered flag makes repeated calls harmless: a second registerForEvents does not register
 * twice, and unregisterForEvents without a registration does nothing (unregisterReceiver would
 * throw IllegalArgumentException for a receiver that is not registered).
 */
public abstract class EventReceiver extends BroadcastReceiver {
    private static final String TAG = "MotoCameraEventReceiver";

    private boolean mRegistered = false;

    public EventReceiver() {
        super();
    }

    public synchronized void registerForEvents(Context context) {
        if (!mRegistered) {
            register(context);
            mRegistered = true;
            if (Util.DEBUG) Log.d(TAG, "registered " + getClass().getSimpleName());
        }
    }

    public synchronized void unregisterForEvents(Context context) {
        if (mRegistered) {
            mRegistered = false;
            unregister(context);
            if (Util.DEBUG) Log.d(TAG, "unregistered " + getClass().getSimpleName());
        }
    }

    /**
     * Registers this receiver with the context for the broadcasts it handles.
     */
    protected abstract void register(Context context);

    /**
     * Undoes register().
     */
    protected abstract void unregister(Context context);
}
