package host;

import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start (mvn -B -Pstart verify): launches the app as Android does, with Robolectric as the
 * host and the host stand-ins of this folder as the device, for a returning user (permissions
 * granted, first-use help seen), prints the app's log and each state
 * the state machine enters, and ends when the app is idle with the preview running, or says where
 * it stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static final long MAX_START_MS = 20000;

    @Test
    public void start() {
        ShadowLog.stream = System.out;
        Host.returningUser();
        Host host = Host.launch(null, new CameraStateListener() {
            @Override
            public void onCameraStateEntry(States newState) {
                System.out.println("==> state " + newState);
            }

            @Override
            public void onCameraStateExit(States oldState) {
            }
        });
        boolean ready = host.runUntil(() -> host.state() == States.IDLE
                && HostCamera.previewing(), MAX_START_MS);
        if (ready) {
            System.out.println("==> the app is IDLE with the preview running (camera "
                    + HostCamera.openCamera() + ")");
        } else {
            System.out.println("==> the app stopped in " + host.state() + ", preview "
                    + (HostCamera.previewing() ? "running" : "not running")
                    + ", states entered " + host.entered());
            throw new AssertionError("the app did not reach IDLE with the preview running");
        }
    }
}
