/*
 * Receives camera launch broadcasts and either starts the camera activity, notifies one that is
 * already running, or defers the launch until the running one stops. onReceive posts each intent
 * to a Handler, and mIntentEnqueued drops new broadcasts while one is pending. processIntent drops
 * the intent when the device is not provisioned, when the keyguard is locked and policy disables
 * the secure camera, or when a quick-draw launch arrives with that setting off. Otherwise it
 * branches on CameraApp's start and resume counts to onActivityRunning, onActivityStarted or
 * onActivityStopped, which subclasses may override. The stopped path vibrates, holds a timed wake
 * lock, resumes app switches by reflection and starts the activity.
 */
package com.motorola.camera;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.motorola.camera.env.SettingsSecure;
import com.motorola.camera.settings.QuickDrawSetting;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CameraIntentReceiver extends BroadcastReceiver {
    protected final String TAG = this.getClass().getSimpleName();
    private static final String STATIC_TAG = CameraIntentReceiver.class.getSimpleName();

    public static final String ACTION_CAM_START = "motorola.camera.intent.action.START";
    public static final String EXTRA_CALLER = "motorola.intent.extra.CALLER";
    public static final String EXTRA_CAMERA_LAUNCH_SOURCE = "com.android.systemui.camera_launch_source";
    public static final String LAUNCH_SOURCE_AFFORDANCE = "lockscreen_affordance";
    public static final String LAUNCH_SOURCE_PWR_DOUBLE_TAP = "power_double_tap";
    public static final String LAUNCH_SOURCE_QUICK_DRAW = "quick-draw";
    public static final String LAUNCH_SOURCE_WIGGLE = "wiggle_gesture";
    public static final String CATEGORY_QUICK_LAUNCH = "motorola.intent.category.QUICK_LAUNCH";
    private static final String CLS_AM_INTERFACE = "android.app.IActivityManager";
    private static final String CLS_AM_NATIVE = "android.app.ActivityManagerNative";
    private static final String MTD_DEFAULT = "getDefault";
    private static final String MTD_RESUME = "resumeAppSwitches";

    private static final int VIBRATE_LENGTH = 200;
    /**
     * Played once, as the repeat index -1 passed with it means no repeat; used only on devices
     * reporting the haptic feature.
     */
    private static final long[] VIBRATE_PATTERN = {0, 0, 113};
    private static final String SYSTEM_FEATURE_HAPTIC = "com.motorola.haptic";
    /**
     * Timeout in milliseconds for the partial wake lock, so it releases itself even if nothing
     * else does.
     */
    private static final long WAKE_LOCK_DUR = 3000;

    private PowerManager.WakeLock mWakeLock;
    /**
     * Stays true while a message is queued or while processIntent keeps deferring; it becomes
     * false once an intent is consumed.
     */
    private boolean mIntentEnqueued;

    private final Handler mHandler = new Handler(
            new Handler.Callback() {
                public boolean handleMessage(Message msg) {
                    // A false result means the intent was re-queued, so the flag stays set and
                    // later broadcasts are still ignored until the retry consumes it.
                    mIntentEnqueued = !processIntent((Intent) msg.obj);
                    return true;
                }
            });

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public final void onReceive(Context context, Intent intent) {
        if (Util.DEBUG) Log.d(TAG,"rx intent");
        // Only one intent is handled at a time; a broadcast that arrives while another is queued
        // is dropped, not merged.
        if (mIntentEnqueued) {
            if (Util.DEBUG) Log.d(TAG, "Already processing intent, ignoring...");
            return;
        }
        mIntentEnqueued = true;
        mHandler.sendMessage(mHandler.obtainMessage(1, intent));
    }

    //processIntent is not immediately blocking and will be called again if it returns false
    //true means we keep and consume the intent (since the intent addresses an event) while false will
    // enqueue the intent and try again later

    private final boolean processIntent(Intent intent) {
        // The checks run in order, and each early return of true consumes the intent, which clears
        // mIntentEnqueued in the handler callback.
        CameraApp cameraApp = CameraApp.getInstance();
        Context cxt = cameraApp.getBaseContext();

        String caller = intent.getStringExtra(EXTRA_CALLER);

        if (Util.KPI) {
            cameraApp.getCameraKpi().startKpiRecord(CameraKpi.KPI.CAMERA_RECEIVER);
        }

        if (Util.DEBUG) {
            Log.d(TAG, "processIntent");
            Util.dump(TAG, intent);

            // Useful if you want to see if our receiver being triggered from quick draw gesture intent
            if (LAUNCH_SOURCE_QUICK_DRAW.equals(caller)) {
                Util.logGestureData("GESTURE_RECEIVED");
            }
        }

        // Not provisioned, or locked with the secure camera disabled by policy: the intent is
        // dropped rather than retried.
        if (ignoreIncomingIntents(cxt, intent)) return true;

        if (LAUNCH_SOURCE_QUICK_DRAW.equals(caller)) {
            QuickDrawSetting setting = CameraApp.getInstance().getSettings().getQuickDrawSetting();
            // Re-read from storage each time so a change made elsewhere to the quick-draw setting
            // applies to the next gesture.
            setting.getPersistBehavior().performRead(setting);
            if (!setting.getValue()) {
                return true;
            }
        }

        boolean consume;
        if (cameraApp.isCameraActivityRunning()) {
            if (Util.DEBUG) Log.d(TAG, "activity is already running");
            Intent localIntent = new Intent(ACTION_CAM_START);
            // Tells the running activity, through an in-process broadcast, that a start was
            // requested, before the subclass hook decides whether to consume.
            LocalBroadcastManager.getInstance(cxt).sendBroadcast(localIntent);
            if (LAUNCH_SOURCE_QUICK_DRAW.equals(caller)) {
                Notifier.getInstance().postNotify(Notifier.TYPE.MEDIA_CONTROL, intent);
            }

            consume = onActivityRunning(cxt, intent);
        } else if (cameraApp.isCameraActivityStarted()) {
            if (Util.DEBUG) Log.d(TAG, "activity is already started, defer processing");
            consume = onActivityStarted(cxt, intent, mHandler);
        } else {
            consume = onActivityStopped(cxt, intent);
        }

        return consume;
    }

    //default behavior is to hold onto the intent until the camera activity is stopped (until this receiver gets called ~100ms later)
    //this could get stuck if camera is always running so subclasses should override onActivityStarted or onActivityRunning
    public boolean onActivityStarted(Context context, Intent intent, Handler handler) {
        //give other activities some time
        if (PermissionsManager.getInstance().isWaitingUserAction()) {
            //don't reenqueue until either activity stops or has permission for camera
            return true;
        }
        // The retry message is built from this receiver's own handler, so it re-enters
        // handleMessage and processIntent about 100 ms later and repeats until the activity stops
        // or resumes.
        handler.sendMessageDelayed(mHandler.obtainMessage(1, intent), 100);
        return false;
    }

    //default behavior is to ignore intents when the camera activity is running
    public boolean onActivityRunning(Context cxt, Intent intent) {
        // Returning true consumes the intent, so a running activity only gets the local broadcast
        // and, for quick draw, the notification.
        return true;
    }

    public boolean onActivityStopped(Context cxt, Intent intent){
        // The incoming intent itself is redirected to the Camera activity and becomes the launch
        // intent.
        Intent newIntent = createCameraIntent(intent, cxt.getPackageName(), Camera.class.getName());
        if (isSecureKeyGuardLocked(cxt)) {
            newIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        vibrateForQuickCapture(cxt);
        PowerManager pm;
        if (mWakeLock == null) {
            pm = (PowerManager) cxt.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.TAG);
        }
        // Releasing first means each launch gets a fresh 3000 ms timeout instead of stacking
        // acquisitions on the single lock.
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }

        if (Util.DEBUG) Log.d(TAG, "acquire wake lock");
        mWakeLock.acquire(WAKE_LOCK_DUR);
        // Asks the activity manager to resume app switches just before startActivity; any
        // reflection failure is only logged, and the launch still goes ahead.
        resumeAppSwitches();
        cxt.startActivity(newIntent);
        return true;
    }

    public static void vibrateForQuickCapture(Context cxt) {
        if (Util.DEBUG) Log.d(STATIC_TAG, "starting quick capture vibration");
        Vibrator vibrator = (Vibrator) cxt.getSystemService(Context.VIBRATOR_SERVICE);
        // Devices with the haptic feature play the short pattern once; others get a single 200 ms
        // vibration.
        if (cxt.getPackageManager().hasSystemFeature(SYSTEM_FEATURE_HAPTIC)) {
            vibrator.vibrate(VIBRATE_PATTERN,-1);
        } else {
            vibrator.vibrate(VIBRATE_LENGTH);
        }
    }

    //------------------------------------------------------------------------------------
    // Private methods
    //------------------------------------------------------------------------------------
    protected static Intent createCameraIntent(Intent intent, String pkg, String cls) {
        // With a null package or class the component is left as it was, but the category and flags
        // are still applied.
        if (pkg != null && cls != null) {
            intent.setClassName(pkg, cls);
        }
        intent.addCategory(CATEGORY_QUICK_LAUNCH);
        // setFlags replaces, rather than adds to, any flags already on the incoming intent.
        intent.setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NO_ANIMATION
        );
        return intent;
    }

    /**
     * Calls hidden framework methods by reflection, since they are not in the public SDK; each
     * failure type is caught and logged only in debug builds, so it never throws to the caller.
     */
    private static void resumeAppSwitches() {

        try {
            //Code below is equivalent to ActivityManagerNative.getDefault().resumeAppSwitches();
            Class ActivityManagerNative = Class.forName(CLS_AM_NATIVE);
            Class IActivityManager = Class.forName(CLS_AM_INTERFACE);

            Method getDefault = ActivityManagerNative.getDeclaredMethod(MTD_DEFAULT);
            Method resumeAppSwitches = IActivityManager.getDeclaredMethod(MTD_RESUME);

            //Get instance via getDefault(), then resumeAppSwitches
            Object instance = getDefault.invoke(null);
            resumeAppSwitches.invoke(instance);
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) {
                Log.e(STATIC_TAG, "illegal argument");
            }
        } catch (IllegalAccessException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "illegal access");
        } catch (ClassNotFoundException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "class not found");
        } catch (NoSuchMethodException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "no such method");
        } catch (InvocationTargetException e) {
            if (Util.DEBUG) Log.e(STATIC_TAG, "invoke exception");
            e.printStackTrace();
        }
    }

    private static boolean ignoreIncomingIntents(Context cxt, Intent intent) {
        // True means the intent must be dropped, either because setup is not complete or because
        // the keyguard camera is disabled.
        return !isProvisioned(cxt) || isCameraWidgetDisabled(cxt);
    }

    private static boolean isProvisioned(Context cxt) {
        boolean isSetupComplete = SettingsSecure.isSetupComplete(cxt.getContentResolver());
        if (!isSetupComplete) {
            if (Util.DEBUG) {
                Log.d(STATIC_TAG, "device not provisioned");
            }
        }
        return isSetupComplete;
    }

    /*
     * Returns true when the keyguard is locked and the device policy disables the
     * secure camera on the keyguard.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private static boolean isCameraWidgetDisabled(Context cxt) {
        // Below API 17 this always returns false. The mask test passes when the policy's
        // disabled-features bits include KEYGUARD_DISABLE_SECURE_CAMERA, whatever other bits are
        // also set. The null admin argument asks for the combined policy of all admins.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            KeyguardManager keyGuard = (KeyguardManager) cxt.getSystemService(Context.KEYGUARD_SERVICE);
            if (keyGuard.isKeyguardLocked()) {
                DevicePolicyManager policyManager = (DevicePolicyManager) cxt
                        .getSystemService(Context.DEVICE_POLICY_SERVICE);

                if ((policyManager.getKeyguardDisabledFeatures(null)
                        & DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) == DevicePolicyManager.KEYGUARD_DISABLE_SECURE_CAMERA) {
                    //TODO : if launched with counter, then allow camera through
                    if (Util.DEBUG) {
                        Log.d(STATIC_TAG, "keyguard camera widget disabled");
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Both a secure keyguard and a locked state are required, so a swipe-only lock screen does not
     * hide the launch from recents; below API 16 it returns false.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private static boolean isSecureKeyGuardLocked(Context cxt) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            KeyguardManager keyguard = (KeyguardManager) cxt.getSystemService(
                    Context.KEYGUARD_SERVICE);
            return keyguard.isKeyguardSecure() && keyguard.isKeyguardLocked();
        } else {
            return false;
        }
    }
}
