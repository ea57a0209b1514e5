/*
 * Finds which app holds the camera and reports it. It runs `dumpsys media.camera` and takes the
 * process id from its output. It maps that id to a process name through ActivityManager, then
 * looks up the version and label through PackageManager. The stripped name and the version go to
 * analytics, and the label is kept for getAppName. evaluateProcessInfo must run off the UI thread
 * and before getAppName; until it succeeds, getAppName returns NOT_FOUND.
 */
package com.motorola.camera.device;

import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CameraDump consists of methods to obtain debugging information for reporting.
 */
public class CameraDump {

    private static final String TAG = "CameraDump";

    /**
     * Sentinel shared by every lookup that fails, so callers can compare results against this one
     * constant.
     */
    public static final String NOT_FOUND = "NOT_FOUND";
    private static final int INVALID_PID = -1;
    /**
     * Milliseconds to wait for dumpsys to exit; after that, whatever output is already buffered is
     * parsed anyway.
     */
    private static final int TIMEOUT = 800;

    private static final String PERM_CAMERA_DUMP = "com.motorola.permission.CAMERA_DUMP";
    private static final String CMD_DUMPSYS_MEDIA_CAMERA = "dumpsys media.camera";

    /**
     * Captures trailing digits on a line starting with "Client", e.g. "Client foo 1234" gives
     * "1234".
     */
    private static final String REGEX_CLIENT_PID = "^Client.*\\s(\\d+)$";
    /**
     * Drops the first dot-separated segment: "com.example.app" gives "example.app", while a string
     * with no dot is left unchanged.
     */
    private static final String REGEX_EXCLUDE_TLD = "^\\w+\\.(.*)$";

    private static final String ANDROID_FLASHLIGHT_PACKAGE_NAME = "com.android.systemui";

    /**
     * Stays NOT_FOUND until a lookup finds a package; later failed lookups do not reset it.
     */
    private String mAppName = NOT_FOUND;

    /**
     * retrieve the package name and version of the process that holds the camera lock.
     * Do not run this command on the UI thread since the command will block UI operation.
     */
    public void evaluateProcessInfo() {
        String packageName = NOT_FOUND;
        // Without this permission nothing is looked up, and both analytics and mAppName stay
        // untouched.
        if (CameraApp.getInstance().checkCallingOrSelfPermission(PERM_CAMERA_DUMP) ==
                PackageManager.PERMISSION_GRANTED) {
            int pid = getCameraLockPid();
            if (pid != INVALID_PID) {
                packageName = getPackageName(pid);
            }
            if (Util.DEBUG) Log.d(TAG, "process holding camera lock: " + packageName);

            // Identity comparison works because getPackageName returns this same constant object
            // when no process matches.
            if (packageName != NOT_FOUND) {
                String packageVersion = getPackageVersion(packageName);
                mAppName = getApplicationName(packageName);
                // Stripping comes last so that the version and label lookups above get the full
                // package name.
                packageName = stripTopLevelDomain(packageName);
                CameraApp.getInstance().getAnalytics().setCameraInUse(packageName, packageVersion);
            }
        }
    }

    public String getAppName() {
        return mAppName;
    }

    /**
     * find the process id of the process that is holding the lock
     * of the camera driver.  Do not run this method on the UI thread
     * because it will block UI operation.
     *
     * @return the process id or -1 if the pid could not be found
     */
    private int getCameraLockPid() {
        Process process = null;
        BufferedReader stdInput = null;
        int pid = INVALID_PID;
        String line;
        String match = null;
        Worker worker = null;
        try {
            Pattern pattern = Pattern.compile(REGEX_CLIENT_PID);
            process = Runtime.getRuntime().exec(CMD_DUMPSYS_MEDIA_CAMERA);
            worker = new Worker(process);

            try {
                worker.start();
                // The join is bounded, so a hung dumpsys delays this thread by at most TIMEOUT
                // before the output is read.
                worker.join(TIMEOUT);

                stdInput = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));

                // ready() stops the loop as soon as no buffered data remains, instead of blocking.
                // Each matching line overwrites match, so the last Client line wins.
                while (stdInput.ready() && (line = stdInput.readLine()) != null) {
                    Matcher m = pattern.matcher(line);
                    if (m.find()) {
                        match = m.group(1);
                    }
                }
                if (match != null) {
                    // A digit run too long for an int throws NumberFormatException, which is
                    // caught below, and pid stays -1.
                    pid = Integer.valueOf(match).intValue();
                }

            } catch (NumberFormatException e) {
                if (Util.DEBUG) Log.d(TAG, "pid was not a valid integer", e);
            } catch (InterruptedException e) {
                if (Util.DEBUG) Log.d(TAG, "dumpsys took too long to run", e);
                // Interrupting the worker makes its waitFor return so the thread can end.
                worker.interrupt();
            } finally {
                // Runs on every path once exec succeeded, including a timeout, so dumpsys is
                // ended.
                process.destroy();
            }

        } catch (IOException e) {
            if (Util.DEBUG) Log.d(TAG, "couldn't run dumpsys command", e);
        }

        return pid;
    }

    /**
     * Waits for the process to exit on its own thread, so the caller can bound that wait with
     * join.
     */
    private class Worker extends Thread {
        private final Process mProcess;

        private Worker(Process process) {
            mProcess = process;
        }

        @Override
        public void run() {
            try {
                mProcess.waitFor();
            } catch (InterruptedException ignore) {
            }
        }
    }

    private String getPackageName(int pid) {
        String packageName = NOT_FOUND;
        ActivityManager am = ((ActivityManager) CameraApp.getInstance().getSystemService(
                        CameraApp.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : procList) {
            // The first running process whose id matches wins; if none matches, NOT_FOUND is
            // returned.
            if (info.pid == pid) {
                packageName = info.processName;
                break;
            }
        }
        return packageName;
    }

    private String getPackageVersion(String packageName) {
        String versionName = NOT_FOUND;
        try {
            PackageInfo pInfo =
                    CameraApp.getInstance().getBaseContext().getPackageManager()
                            .getPackageInfo(packageName, 0);
            if (pInfo != null) {
                // versionName may be null, and that null is passed on to analytics as is.
                versionName = pInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            if (Util.DEBUG) Log.d(TAG, "NameNotFoundException:", e);
        }
        return versionName;
    }

    private String getApplicationName(String packageName) {
        String applicationName = NOT_FOUND;
        ApplicationInfo applicationInfo = null;

        // if it is Android flashlight, get it from resource.
        if (ANDROID_FLASHLIGHT_PACKAGE_NAME.equals(packageName)) {
            // This package gets its label from a string resource instead of PackageManager.
            applicationName = CameraApp.getInstance().getResources().getString(R.string.android_flashlight_app);
        } else {
            PackageManager packageManager = CameraApp.getInstance().getPackageManager();

            try {
                applicationInfo = packageManager.getApplicationInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (Util.DEBUG) Log.d(TAG, "NameNotFoundException for application name:", e);
            }
            // A missing package leaves applicationInfo null, so the result stays NOT_FOUND.
            if (applicationInfo != null) {
                CharSequence applicationSequence = packageManager.getApplicationLabel(applicationInfo);
                if (applicationSequence != null) {
                    applicationName = applicationSequence.toString();
                }
            }
        }

        return applicationName;
    }

    /**
     * remove the top level domain name (except if there is only one
     * top level domain)
     */
    private String stripTopLevelDomain(String s) {
        // Null passes through so the regex is never given null.
        if (s == null) {
            return null;
        }

        Pattern pattern = Pattern.compile(REGEX_EXCLUDE_TLD);
        Matcher m = pattern.matcher(s);
        if (m.find()) {
            s = m.group(1);
        }
        return s;
    }
}
