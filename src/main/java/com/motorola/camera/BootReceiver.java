/*
 * Starts SensorService for every broadcast this receiver gets. When the app's own package has been
 * replaced, it also sends the ACTION_AM broadcast.
 */
package com.motorola.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {

    private static final String TAG = BootReceiver.class.getSimpleName();

    private static final String ACTION_AM = "com.motorola.audiomonitor.action.VOICE_COMMAND_UPDATE";
    private static final String PERM_AM = "com.motorola.audiomonitor.permission.BROADCAST_RECEIVER";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (Util.DEBUG) {
            Util.dump(TAG, intent);
        }

        // setClass changes the received intent itself and returns it, so the service is started
        // with the original action and extras.
        Intent serviceIntent = intent.setClass(context, SensorService.class);
        context.startService(serviceIntent);

        String action = intent.getAction();
        if(Intent.ACTION_MY_PACKAGE_REPLACED.equals(action)) {
            // every time the app is upgraded we send a broadcast to the Audio Monitor
            Intent AmIntent = new Intent(ACTION_AM);
            // Sent with PERM_AM, so only receivers holding that permission get it.
            context.sendBroadcast(AmIntent, PERM_AM);
        }
    }

}
