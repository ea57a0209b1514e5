package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.motorola.camera.CameraApp;

import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the system's runtime-permission dialog (the permission controller's activity),
 * which Robolectric does not show: Robolectric only records what the app asked for. As on a phone,
 * the dialog covers the activity, so it pauses; the user's answer is recorded as the permissions'
 * grant state, the result goes back to the activity the way the system returns it (as the
 * activity result of the permission request), and the activity resumes.
 */
public final class HostPermissionDialog {

    private static final String REQUEST_PERMISSIONS_WHO = "@android:requestPermissions:";

    private HostPermissionDialog() {
    }

    /** The permissions of the app's last request, or null if it asked for none. */
    public static String[] requested(Host host) {
        ShadowActivity.PermissionsRequest request =
                shadowOf(host.activity()).getLastRequestedPermission();
        return request == null ? null : request.requestedPermissions;
    }

    /**
     * Answers the app's last request: the user allows the permissions named in granted and denies
     * the others.
     */
    public static void answer(Host host, String... granted) {
        Activity activity = host.activity();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            throw new IllegalStateException("the app asked for no permission");
        }
        host.controller().pause();
        host.run(100);

        List<String> allowed = Arrays.asList(granted);
        String[] names = request.requestedPermissions;
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            if (allowed.contains(names[i])) {
                shadowOf(CameraApp.getInstance()).grantPermissions(names[i]);
                results[i] = PackageManager.PERMISSION_GRANTED;
            } else {
                shadowOf(CameraApp.getInstance()).denyPermissions(names[i]);
                results[i] = PackageManager.PERMISSION_DENIED;
            }
        }
        Intent data = new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS);
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names);
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult(REQUEST_PERMISSIONS_WHO,
                request.requestCode, Activity.RESULT_OK, data);

        host.controller().resume();
    }
}
