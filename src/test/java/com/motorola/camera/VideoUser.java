package com.motorola.camera;

import android.content.Intent;
import android.database.Cursor;
import android.os.BatteryManager;
import android.provider.MediaStore;

import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;

import host.Host;
import host.Touch;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user of the video jobs does, through {@link Touch}: taps on the GL controls where they
 * are drawn, and picks video mode from the mode list. It also collects the toasts the app shows.
 */
public final class VideoUser {

    public final Host host;
    public final Touch touch;
    /** The toasts shown: string resource ids, or texts. */
    public final List<Object> toasts = new ArrayList<>();
    private final Notifier.Listener mToastListener = (type, value) -> toasts.add(value);

    private VideoUser(Touch touch) {
        this.touch = touch;
        host = touch.host();
        Notifier.getInstance().addListener(Notifier.TYPE.SHOW_TOAST, mToastListener);
    }

    /** The battery state the phone broadcasts (sticky, as the system keeps it). */
    public static void battery(int percent) {
        CameraApp.getInstance().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    /**
     * Starts the app with the intent (null: from the launcher) as a returning user, with the
     * battery well charged, and waits until its preview runs.
     */
    public static VideoUser launch(Intent intent) {
        battery(80);
        Touch touch = Touch.start(intent);
        touch.host().run(500);
        return new VideoUser(touch);
    }

    /** The row of the media store's video table whose file is the given path, or null. */
    public static Cursor videoRow(String path) {
        Cursor c = CameraApp.getInstance().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Video.Media.DATA + " = ?", new String[] {path}, null);
        if (c != null && c.moveToFirst()) {
            return c;
        }
        return null;
    }

    /** Waits until the clip at the given path is in the media store (saved in the background). */
    public Cursor awaitVideoRow(String path) {
        if (!host.runUntil(() -> videoRow(path) != null, 3000)) {
            throw new AssertionError("not in the media store: " + path);
        }
        return videoRow(path);
    }

    public void tapShutter() {
        touch.tap(touch.button(TextureManager.DrawOrder.SHUTTER_BUTTON));
    }

    /** The button at the bottom right: the mode list, or the snapshot while recording. */
    public void tapModeSwitch() {
        touch.tap(touch.button(TextureManager.DrawOrder.MODE_SWITCH));
    }

    /** Opens the mode list and picks video, as the user does; ends in VID_IDLE. */
    public void switchToVideo() {
        touch.openModeList();
        touch.tapMode(ModeSetting.MODE_VIDEO);
        if (!host.runUntil(() -> host.state() == States.VID_IDLE, 10000)) {
            throw new AssertionError("video mode not reached: " + host.entered());
        }
        host.run(500);
    }

    /** Taps the shutter and waits until the recording runs. */
    public void startRecording() {
        tapShutter();
        if (!host.runUntil(() -> host.state() == States.VID_CAPTURING, 5000)) {
            throw new AssertionError("recording did not start: " + host.entered());
        }
    }

    /** Lets the state machine settle in the given state. */
    public boolean await(States state, long ms) {
        return host.runUntil(() -> host.state() == state, ms);
    }
}
