/*
 * Receives media control intents, queues them, and turns each one into a camera event dispatched
 * to the parent handler. Entering INIT_OPEN_CAMERA resets the queue, seeds it with the launching
 * intent when that intent is a quick-launch media action, and subscribes to MEDIA_CONTROL
 * notifications until CLOSE. Each notification appends an intent and dequeues one, and each entry
 * into IDLE or IDLE_FOLIO also dequeues one. Dequeued intents are posted to a Handler, so
 * handleIntent runs later on the handler's thread rather than inside the notification or state
 * callback.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraIntentReceiver;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.MediaControlReceiver;
import com.motorola.camera.Notifier;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.CaptureIntentSetting;

import java.util.ArrayDeque;

/**
 * The component that handles intents from Media Control.
 */
public class MediaControlComponent extends AbstractComponent implements
        Notifier.Listener{
    private static final String TAG = MediaControlComponent.class.getSimpleName();
    /**
     * Self-timer delay in milliseconds used for media-control captures when the timer setting is
     * 0.
     */
    public static final int DEFAULT_TIMER = 3000;

    // Pending media control intents, processed in arrival order.
    private ArrayDeque<Intent> mIntentList = new ArrayDeque<Intent>();

    /**
     * Returns whether the event built from the intent was accepted by the event handler.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            return handleIntent((Intent)msg.obj);
        }
    });

    public MediaControlComponent(View view, EventListener parent) {
        super(view, parent);
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case INIT_OPEN_CAMERA:
                // Queue the launching intent if it is a quick-launch media action
                mIntentList.clear();
                // The launching intent is queued only when its action is a media action and it
                // carries the quick-launch category. It is then handled at the next dequeue, which
                // comes from an IDLE entry or from a notification.
                CaptureIntentSetting captureIntentSetting =
                        CameraApp.getInstance().getSettings().getCaptureIntentSetting();
                Intent intent = captureIntentSetting.getValue();
                String action = captureIntentSetting.getAction();
                if (MediaControlReceiver.isMediaAction(action) &&
                        intent.hasCategory("motorola.intent.category.QUICK_LAUNCH")) {
                    mIntentList.add(intent);
                }
                Notifier.getInstance().addListener(Notifier.TYPE.MEDIA_CONTROL, this);
                break;
            case IDLE:
            case IDLE_FOLIO:
                processNextItem();
                break;
            case CLOSE:
                Notifier.getInstance().removeListener(Notifier.TYPE.MEDIA_CONTROL, this);
                break;
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object object) {
        // Notifications are handled in any state, so an intent can be dispatched before the camera
        // is idle. The head of the queue is the one posted, which is not necessarily the intent
        // just added.
        if (Notifier.TYPE.MEDIA_CONTROL.equals(type)) {
            Intent intent = (Intent)object;
            mIntentList.add(intent);
            processNextItem();
        }
    }

    /**
     * Takes at most one intent per call. An empty queue makes this a no-op, which also keeps
     * remove() from throwing NoSuchElementException.
     */
    private void processNextItem() {
        if (!mIntentList.isEmpty()) {
            mHandler.sendMessage(
                    mHandler.obtainMessage(1,mIntentList.remove()));
        }
    }

    /**
     * Builds an event from the intent action and dispatches it; an unknown action yields no event
     * and returns false. The secure-camera action returns early so that it vibrates only when
     * dispatch succeeds.
     */
    private boolean handleIntent(Intent intent) {
        boolean retValue = false;
        String action = intent.getAction();
        Event event = null;
        if ("motorola.camera.intent.action.SWITCH_CAMERA".equals(action)) {
            // Switch camera intent was received so send a switch camera event
            Bundle data = new Bundle();
            data.putInt("switch_type", Event.SwitchType.AOV.ordinal());
            event = new Event(Event.ACTION.MEDIA_CONTROL_SWITCH_CAMERA, data);
        } else if ("motorola.camera.intent.action.TAKE_PICTURE".equals(action)) {
            // Take picture intent was received so send a take event
            event = createTakePictureEvent();
        }
        else if ("motorola.camera.intent.action.TAKE_SELFIE".equals(action))
        {
            // Determine which camera preference was set
            int facing = CameraApp.getInstance().getSettings().
                    getCameraFacingSetting().getValue().intValue();
            // When the facing setting equals the front camera id, a picture is taken directly.
            // Otherwise a switch event is sent and a TAKE_PICTURE intent is queued behind it, to
            // be handled at the next dequeue, such as the next IDLE entry.
            if (CameraApp.getInstance().getFrontCameraId() == facing)
            {
                // Believe that it is already open at the front camera
                event = createTakePictureEvent();
            }
            else
            {
                // Set up that the foreground needs to change camera
                // and queue a take picture intent to be processed afterwards
                event = new Event(Event.ACTION.MEDIA_CONTROL_SWITCH_CAMERA);
                mIntentList.add(new Intent("motorola.camera.intent.action.TAKE_PICTURE"));
            }
        }
        else if ("android.media.action.STILL_IMAGE_CAMERA_SECURE".equals(action)) {
            // Secure Camera Event.
            Bundle data = new Bundle();
            data.putInt("switch_type", Event.SwitchType.GESTURE.ordinal());
            event = new Event(Event.ACTION.MEDIA_CONTROL_SWITCH_CAMERA, data);
            retValue = mEventHandler.dispatchEvent(event);
            if (retValue) {
                // Signal QuickCapture with a vibration
                CameraIntentReceiver.vibrateForQuickCapture(CameraApp.getInstance());
            }
            return retValue;
        }

        if (event != null) {
            retValue = mEventHandler.dispatchEvent(event);
        }
        return retValue;
    }

    /**
     * Builds a capture event aimed at the screen centre. The timer setting is treated as seconds,
     * so a value of 5 becomes 5000 ms, while 0 falls back to DEFAULT_TIMER.
     */
    private Event createTakePictureEvent() {
        Point screenSize = CameraApp.getInstance().getDisplaySize();
        Bundle bundle = new Bundle();
        bundle.putSerializable("capture_trigger", Event.TriggerType.MEDIA_CONTROL);
        int timerValue = CameraApp.getInstance().getSettings().getTimerSetting().getValue();
        if (timerValue != 0) {
            timerValue *= 1000;
            bundle.putInt("timer", timerValue);
        } else {
            bundle.putInt("timer", DEFAULT_TIMER);
        }
        bundle.putString("checkin_capture_trigger", "AOV");
        // The division is done on ints before conversion, so a 1080x1921 display gives (540, 960).
        PointF pointF = new PointF(screenSize.x / 2, screenSize.y / 2);
        bundle.putParcelable("location", pointF);
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.TAP_TO_TAKE_PICTURE);
        }
        // Stamps the synthetic tap with the current elapsed-realtime clock as its press time.
        bundle.putLong("on_down", SystemClock.elapsedRealtime());
        return new Event(Event.ACTION.MEDIA_CONTROL_TAKE_PICTURE, bundle);
    }
}
