package com.motorola.camera;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.PointF;
import android.os.BatteryManager;
import android.provider.MediaStore;

import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.ModeSwitch;
import com.motorola.camera.ui.v3.widgets.gl.ModesComponent;
import com.motorola.camera.ui.v3.widgets.gl.PreviewSurfaceView;
import com.motorola.camera.ui.v3.widgets.gl.ShutterButton;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import host.Host;
import host.HostCamera;
import host.HostUser;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user of the video jobs does: taps on the GL controls where they are drawn (the finger
 * lands on the screen through the activity's touch path), and picks video mode from the mode list.
 * It also collects the toasts the app shows.
 */
public final class VideoUser {

    public final Host host;
    public final HostUser hand;
    /** The toasts shown: string resource ids, or texts. */
    public final List<Object> toasts = new ArrayList<>();
    private final Notifier.Listener mToastListener = (type, value) -> toasts.add(value);

    private VideoUser(Host host) {
        this.host = host;
        hand = new HostUser(host);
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
        Host.returningUser();
        Host host = Host.launch(intent, null);
        if (!host.runUntil(() -> (host.state() == States.IDLE || host.state() == States.VID_IDLE)
                && HostCamera.previewing(), 20000)) {
            throw new AssertionError("did not start: " + host.entered());
        }
        host.run(500);
        return new VideoUser(host);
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

    /** The GL component of the given type. */
    public <T> T component(Class<T> type) {
        Object manager = ((PreviewSurfaceView) host.glView()).getTextureManager();
        Object[] components = ReflectionHelpers.getField(manager, "mComponents");
        for (Object c : components) {
            if (type.isInstance(c)) {
                return type.cast(c);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A finger tap at the given point of the GL world (origin at the centre, y up). */
    public void tap(Vector3F world) {
        Object manager = ((PreviewSurfaceView) host.glView()).getTextureManager();
        PointF p = GlToolBox.convertToTouchCoords(world,
                ReflectionHelpers.getField(manager, "mViewSize"));
        hand.tap(p.x, p.y);
    }

    public void tapShutter() {
        tap(component(ShutterButton.class).getPosition());
    }

    /** The button at the bottom right: the mode list, or the snapshot while recording. */
    public void tapModeSwitch() {
        tap(component(ModeSwitch.class).getPosition());
    }

    /** Opens the mode list and picks video, as the user does; ends in VID_IDLE. */
    public void switchToVideo() {
        tapModeSwitch();
        if (!host.runUntil(() -> host.state() == States.MODE_UI, 3000)) {
            throw new AssertionError("mode list did not open: " + host.entered());
        }
        // The list slides in before its items take touches.
        host.run(1000);
        ModesComponent modes = component(ModesComponent.class);
        Texture list = ReflectionHelpers.getField(modes, "mListTexture");
        List<?> items = ReflectionHelpers.getField(modes, "mAdapter");
        for (Object item : items) {
            if ((int) ReflectionHelpers.getField(item, "mMode") == 1) {
                Vector3F l = list.getPostTranslation();
                Vector3F i = ((Texture) item).getPostTranslation();
                tap(new Vector3F(l.x + i.x, l.y + i.y, 0));
            }
        }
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
