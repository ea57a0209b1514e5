package host;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.motorola.camera.Camera;
import com.motorola.camera.CameraApp;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part in running the app under Robolectric, shared by the start and the tests: it
 * launches the activity as the launcher does, gives the GL view its surface, lets time pass on the
 * app's loopers, and watches the state machine.
 */
public final class Host {

    /** Simulated time that one step of {@link #runUntil} lets pass. */
    public static final long STEP_MS = 10;

    public static final String[] PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
    };

    private final ActivityController<Camera> mController;
    private final List<States> mEntered = Collections.synchronizedList(new ArrayList<>());
    private final CameraStateListener mListener;
    private volatile States mState;

    private Host(ActivityController<Camera> controller, CameraStateListener printer) {
        mController = controller;
        mListener = new CameraStateListener() {
            @Override
            public void onCameraStateEntry(States newState) {
                mState = newState;
                mEntered.add(newState);
                if (printer != null) {
                    printer.onCameraStateEntry(newState);
                }
            }

            @Override
            public void onCameraStateExit(States oldState) {
                if (printer != null) {
                    printer.onCameraStateExit(oldState);
                }
            }
        };
    }

    /** Grants the app's runtime permissions, as a user who accepted them before. */
    public static void grantPermissions() {
        shadowOf(CameraApp.getInstance()).grantPermissions(PERMISSIONS);
    }

    /**
     * Prepares the app as a returning user left it: the runtime permissions granted and the
     * first-use help seen (the app's own setting records that).
     */
    public static void returningUser() {
        grantPermissions();
        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(false);
    }

    /**
     * Launches the Camera activity with the intent (null: the launcher's), through onCreate,
     * onStart and onResume, and gives its GL view a surface of the screen's size.
     */
    public static Host launch(Intent intent, CameraStateListener printer) {
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        intent.setClassName(CameraApp.getInstance(), Camera.class.getName());
        ActivityController<Camera> controller = Robolectric.buildActivity(Camera.class, intent);
        controller.create();
        Host host = new Host(controller, printer);
        host.fsm().registerStateListener(host.mListener);
        controller.start().resume().visible();
        host.startSurface();
        return host;
    }

    public Camera activity() {
        return mController.get();
    }

    public ActivityController<Camera> controller() {
        return mController;
    }

    /** The app's state machine (held by the activity's Controller). */
    public CameraFSM fsm() {
        Object controller = ReflectionHelpers.getField(activity(), "mController");
        return ReflectionHelpers.getField(controller, "mCameraFsm");
    }

    /** The last state the state machine told its listeners it entered. */
    public States state() {
        return mState;
    }

    /** Every state entered so far, in order. */
    public List<States> entered() {
        synchronized (mEntered) {
            return new ArrayList<>(mEntered);
        }
    }

    public GLSurfaceView glView() {
        return activity().findViewById(com.motorola.camera.R.id.preview_surface);
    }

    /** Gives the GL view a surface, as the window does once it is laid out. */
    public void startSurface() {
        GLSurfaceView view = glView();
        if (view != null) {
            android.util.DisplayMetrics metrics = activity().getResources().getDisplayMetrics();
            int w = view.getWidth() > 0 ? view.getWidth() : metrics.widthPixels;
            int h = view.getHeight() > 0 ? view.getHeight() : metrics.heightPixels;
            HostGLSurfaceView.of(view).startSurface(w, h);
        }
    }

    /** Lets simulated time pass in steps until the condition holds; false if it never did. */
    public boolean runUntil(BooleanSupplier condition, long maxMs) {
        for (long t = 0; t <= maxMs; t += STEP_MS) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Lets simulated time pass for the given duration. */
    public void run(long ms) {
        for (long t = 0; t < ms; t += STEP_MS) {
            step();
        }
    }

    /** One step: the main looper runs what is due over STEP_MS, then the other threads catch up. */
    public void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(STEP_MS));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof android.os.HandlerThread && thread.isAlive()) {
                Looper looper = ((android.os.HandlerThread) thread).getLooper();
                if (looper != null && thread.isAlive()) {
                    try {
                        shadowOf(looper).idle();
                    } catch (RuntimeException e) {
                        // The thread quit meanwhile.
                    }
                }
            }
        }
        GLSurfaceView view = activity() != null ? glView() : null;
        if (view != null) {
            HostGLSurfaceView.of(view).awaitIdle(2000);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pauses, stops and destroys the activity and takes its surface away. */
    public void finish() {
        GLSurfaceView view = glView();
        Activity activity = activity();
        if (!activity.isFinishing()) {
            activity.finish();
        }
        mController.pause().stop().destroy();
        if (view != null) {
            HostGLSurfaceView.of(view).stopSurface();
        }
        run(100);
    }
}
