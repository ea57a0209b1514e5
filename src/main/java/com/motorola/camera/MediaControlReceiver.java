/*
 * Extends the camera intent receiver for media-control actions (take picture, take selfie, switch
 * camera). While the activity is running, the intent is also posted as a MEDIA_CONTROL
 * notification through the Notifier's handler; when it is stopped, a caller extra is added before
 * the base class handles the intent.
 */
package com.motorola.camera;

import android.content.Context;
import android.content.Intent;

public class MediaControlReceiver extends CameraIntentReceiver{

    public static final String MOTO_VOICE = "moto-voice";

    public static final String ACTION_TAKE_SELFIE = "motorola.camera.intent.action.TAKE_SELFIE";
    public static final String ACTION_TAKE_PICTURE = "motorola.camera.intent.action.TAKE_PICTURE";
    public static final String ACTION_SWITCH_CAMERA = "motorola.camera.intent.action.SWITCH_CAMERA";

    @Override
    public boolean onActivityRunning(Context context, Intent intent) {
        Notifier.getInstance().postNotify(Notifier.TYPE.MEDIA_CONTROL,intent);
        return super.onActivityRunning(context, intent);
    }

    @Override
    public boolean onActivityStopped(Context context, Intent intent) {

        // Tags the intent with the voice caller value before the base class handles it.
        intent.putExtra("motorola.intent.extra.CALLER", MOTO_VOICE);
        return super.onActivityStopped(context, intent);
    }

    /**
     * A null action gives false, because equals is called on the constants.
     */
    public static boolean isMediaAction(String action){
        return (ACTION_TAKE_PICTURE.equals(action)||
                ACTION_TAKE_SELFIE.equals(action) ||
                ACTION_SWITCH_CAMERA.equals(action));
    }
}
