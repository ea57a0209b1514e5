/*
 * Bridges the camera to a connected watch over the Wearable message and data APIs. Incoming
 * messages reach onMessageReceived and are passed to mHandler, so handleWearableMessage runs on
 * the thread whose Looper the handler was built on. A capture request dispatches a take-picture
 * event and answers with an accept or denied message, and a timer-cancel request dispatches a
 * cancel-capture event. Entering CAPTURE_TIMER arms mSendToWatch; the next onSaveComplete while
 * the client is connected clears it and sends a JPEG thumbnail of the saved picture as a data
 * item. start and stop register and unregister this object as both save listener and message
 * listener, so they should be called in pairs.
 */
package com.motorola.camera.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Controller;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.saving.SaveHelper;

import java.io.ByteArrayOutputStream;

public class Wearable implements Controller.Actions, CameraStateListener,
        SaveHelper.SavingCompleteNotifier, MessageApi.MessageListener {

    private static final String TAG = Wearable.class.getSimpleName();

    // paths
    public static final String PATH_CAPTURE = "/camera/capture";
    public static final String PATH_TIMER_COMPLETE = "/camera/timer/complete";
    public static final String PATH_CAPTURE_ACCEPT  = "/camera/capture/accept";
    public static final String PATH_CAPTURE_DENIED  = "/camera/capture/denied";
    public static final String PATH_TIMER_UPDATE  = "/camera/timer/update";
    public static final String PATH_TIMER_CANCEL  = "/camera/timer/cancel";
    /**
     * The data item path that carries the post-capture thumbnail.
     */
    public static final String PATH_POST_VIEW  = "/image";
    public static final String PATH_NOTIF_SHOW  = "/notification/show";
    public static final String PATH_NOTIF_CANCEL  = "/notification/cancel";

    // data
    public static final String EXTRA_IMAGE = "profileImage";
    /**
     * Used both as a data key and as the Bundle key for the capture timer length.
     */
    public static final String EXTRA_TIMER = "timer";

    // internals
    private EventListener mListener;
    /**
     * Set on entering CAPTURE_TIMER, cleared on CLOSE or ERROR, and consumed by the first save
     * that completes while the watch client is connected.
     */
    private boolean mSendToWatch = false;

    private static final int MSG_MESSAGE_RECEIVED = 1;
    /**
     * Built with no Looper argument, so it binds to the Looper of the thread that constructs this
     * object.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch(msg.what){
            case MSG_MESSAGE_RECEIVED:
                return handleWearableMessage((MessageEvent) msg.obj);
            }
            // Returning false lets the Handler fall through to its own handleMessage for unknown
            // codes.
            return false;
        }
    });

    /**
     * @param listener A valid instance of {@link EventListener}.
     */
    public Wearable(final EventListener listener) {
        mListener = listener;
    }

    @Override
    public void start(final Context context) {
        CameraApp.getInstance().getSaveHelper().addSaveListener(this);
        GoogleServicesClient.getInstance(context).addMsgListener(this);
    }

    @Override
    public void stop(final Context context) {
        CameraApp.getInstance().getSaveHelper().removeSaveListener(this);
        GoogleServicesClient.getInstance(context).removeMsgListener(this);
    }

    @Override
    public void onSaveComplete(final CameraData data) {
        // If the client is not connected, the flag stays set, so a later save may still be sent.
        if (mSendToWatch) {
            if (GoogleServicesClient.getInstance(CameraApp.getInstance()).isConnected()) {
                if (Util.DEBUG) Log.d(TAG, "sending photo to wear device");
                // Cleared before sending so that only one picture per timer capture goes to the
                // watch.
                mSendToWatch = false;
                sendImageToWatch(data);
            }
        }
    }

    @Override
    public void onSaveError(final CameraData data) {
        // no-op
    }

    /**
     * The thumbnail lookup and JPEG encoding run on a new thread, keeping them off the caller's
     * thread.
     */
    private void sendImageToWatch(final CameraData data) {
        Thread wear = new Thread() {
            public void run() {
                Bitmap bitmap =
                        MediaStore.Images.Thumbnails.getThumbnail(
                                CameraApp.getInstance().getContentResolver(),
                                data.getId(),
                                MediaStore.Images.Thumbnails.MINI_KIND,
                                null);
                if (bitmap != null) {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // Quality 100 is the highest JPEG quality; on failure nothing is sent.
                    boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    if (success) {
                        Asset asset = Asset.createFromBytes(stream.toByteArray());
                        // Placed under EXTRA_IMAGE at PATH_POST_VIEW, where the watch side reads
                        // it.
                        PutDataMapRequest pub = PutDataMapRequest.create(PATH_POST_VIEW);
                        pub.getDataMap().putAsset(EXTRA_IMAGE, asset);
                        GoogleServicesClient.getInstance(CameraApp.getInstance())
                                .sendData(pub.asPutDataRequest());
                    }
                }
            }
        };
        wear.start();
    }

    @Override
    public void onCameraStateEntry(final States state) {
        switch(state) {
        // Arms the thumbnail send for the next completed save.
        case CAPTURE_TIMER : mSendToWatch = true; break;
        case CLOSE :
        case ERROR : mSendToWatch = false; break;
        default : break;
        }
    }

    @Override
    public void onCameraStateExit(final States state) {

    }

    /**
     * Returns true only when a timer-cancel event is dispatched and accepted. The capture path
     * leaves handled false and reports its result to the watch by message instead.
     */
    private boolean handleWearableMessage(final MessageEvent msg) {
        boolean handled = false;
        if (msg != null) {
            if (PATH_CAPTURE.equals(msg.getPath())) {
                String resp;
                // The dispatch result decides the reply: true sends PATH_CAPTURE_ACCEPT, false
                // sends PATH_CAPTURE_DENIED.
                if (mListener.dispatchEvent(createTakePictureEvent())) {
                    resp = PATH_CAPTURE_ACCEPT;
                } else {
                    resp = PATH_CAPTURE_DENIED;
                }
                GoogleServicesClient.getInstance(CameraApp.getInstance()).sendMsg(resp, null);
            } else if(PATH_TIMER_CANCEL.equals(msg.getPath())) {
                handled = mListener.dispatchEvent(new Event(Event.ACTION.CANCEL_CAPTURE));
            }
        }
        return handled;
    }

    private Event createTakePictureEvent() {
        // The synthetic tap location is the display centre; a 1080 by 1920 display gives 540, 960.
        Point size = CameraApp.getInstance().getDisplaySize();

        Bundle bundle = new Bundle();
        bundle.putSerializable("capture_trigger", Event.TriggerType.WEARABLE);
        bundle.putString("checkin_capture_trigger", "WATCH");
        // Requests a 3000 ms countdown before the picture is taken.
        bundle.putInt(Wearable.EXTRA_TIMER, 3000);
        bundle.putParcelable("location", new PointF(size.x / 2.0f, size.y / 2.0f));
        if (Util.KPI) {
            CameraApp
                    .getInstance()
                    .getCameraKpi()
                    .startKpiRecord(CameraKpi.KPI.TAP_TO_TAKE_PICTURE);
        }
        // Records the trigger time in the elapsed-realtime clock, which keeps counting through
        // deep sleep.
        bundle.putLong("on_down", SystemClock.elapsedRealtime());
        return new Event(
                Event.ACTION.MEDIA_CONTROL_TAKE_PICTURE, bundle);
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        if (Util.DEBUG && messageEvent != null) Log.d(TAG, "msg received: " + messageEvent.getPath());
        // Hands the event off to mHandler's thread rather than handling it on the thread that
        // delivered the callback. A null event is still posted and then ignored by
        // handleWearableMessage.
        mHandler.sendMessage(Message.obtain(mHandler, MSG_MESSAGE_RECEIVED, messageEvent));
    }
}
