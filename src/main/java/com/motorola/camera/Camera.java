/*
 * Hosts the camera's main activity. It sets up a full-screen window that can show over the lock
 * screen, passes lifecycle, key, focus, orientation and permission events to a Controller, and
 * carries out the Controller's requests to close, ask for permissions or start other activities.
 * checkIntent reads launch intents in onStart. It sets the capture-intent and facing settings and
 * records quick-launch and secure-launch state, which onResume, onWindowFocusChanged and
 * startActivity read later. While the activity is resumed, one receiver handles camera-button,
 * wireless-display and folio broadcasts. Folio changes update FolioSetting, recentre the folio
 * bounds to the picture aspect ratio and notify the Controller. Missing reflective window fields
 * are skipped silently.
 */
package com.motorola.camera;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.env.IRemoteCallback;
import com.motorola.camera.env.IntentReflection;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.settings.BrightnessAllowedSetting;
import com.motorola.camera.settings.FolioSetting;
import com.motorola.camera.settings.PictureSizeSetting;
import com.motorola.camera.wear.GoogleServicesClient;

import java.lang.reflect.Field;

public class Camera extends ActivityBase implements Controller.ActivityCallbackInterface
{
    /**
     * Value written by adjustScreenBrightness into the reflected brightness-adjustment field of
     * the window layout params.
     */
    private static final float AMP_UP_SCREEN_BRIGHTNESS = 0.5f;
    private static final String SCREEN_BRIGHTNESS = "screenAutoBrightnessAdjustment";
    /**
     * Bit OR-ed into the reflected privateFlags field by disableStatusBarGesture; the bit chosen
     * depends on whether the platform is API 23 or newer.
     */
    public static final int PRIVATE_MOT_FLAG_DISABLE_SYSTEM_GESTURE_TOP_DOWN = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                                                              ? 0x08000000 :
                                                                                0x00001000;

    /** folio intent constants **/
    private static final String ACTION_FOLIO = "com.motorola.intent.ACTION_FOLIO_STATE_CHANGED";
    /**
     * Extra keys read by handleFolioIntent: the lid-state boolean plus left, top, width and
     * height, which are combined into a Rect.
     */
    private static final String EXTRA_FOLIO_LID_OPEN = "FOLIO_STATE";
    private static final String EXTRA_FOLIO_LEFT_POSITION = "FOLIO_LEFT_POSITION";
    private static final String EXTRA_FOLIO_TOP_POSITION = "FOLIO_TOP_POSITION";
    private static final String EXTRA_FOLIO_WIDTH = "FOLIO_WIDTH";
    private static final String EXTRA_FOLIO_HEIGHT = "FOLIO_HEIGHT";
    /**
     * Both the permission the folio sender must hold and the permission onResume looks up to find
     * the declaring package.
     */
    private static final String FOLIO_PERMISSION = "com.motorola.permission.SEND_FOLIO_STATE_CHANGED";

    /** Wireless Display intent constants **/
    private static final String ACTION_WIFI_DISPLAY_STATE = "com.motorola.wirelessdisplay.service.WIRELESS_DISPLAY_MIRRORING_STATE_CHANGED";
    /**
     * Integer extra read in mActivityForegroundReceiver; a missing extra reads as 0.
     */
    private static final String EXTRA_WIFI_DISPLAY_STATE = "wireless_display_mirroring_state";

    private static final String TAG = "MotoCamera";

    // Whitelist app flag
    private static final String LAYOUT_PARAMS_PRIVATE_FLAGS = "privateFlags";

    // disable window rotation constants
    private static final String CLS_DISABLE_WINDOW_ROTATION = "com.android.server.wm.AppWindowToken";
    /**
     * Class and field looked up only to test for support in disableWindowRotation on API 17 and
     * lower; their values are never read or written.
     */
    private static final String FLD_DISABLE_WINDOW_ROTATION = "mDisableRotationAnimation";

    // test activity ux/behaviors
    public static boolean mGestureLogging = false;
    /**
     * Static and public so other classes can read or set it; onResume resets it to false on every
     * resume.
     */
    public static boolean mPictureTaken = false;
    private static final String MOT_CAMERA = "motcamera";

    /**
     * Static flag that onResume resets and onPause reads to choose which gesture label to log.
     */
    private static boolean mTimedOut = false;

    /**
     * Static, so it outlives a single activity instance; checkIntent sets it from the launch
     * intent's category.
     */
    private static boolean mQuickLaunched = false;

    private static boolean isQuickLaunched()
    {
        return mQuickLaunched;
    }

    private static void setQuickLaunched(boolean quickLaunched)
    {
        mQuickLaunched = quickLaunched;
    }

    /**
     * Shared static filters; the camera-button filter is used with LocalBroadcastManager, the
     * other two with system-wide registerReceiver.
     */
    private static final IntentFilter mCameraButtonIntentFilter = new IntentFilter("motorola.camera.intent.action.START");
    private static final IntentFilter mWirelessDisplayIntentFilter = new IntentFilter(ACTION_WIFI_DISPLAY_STATE);
    private static final IntentFilter mFolioIntentFilter = new IntentFilter(ACTION_FOLIO);

    private Controller mController;

    /**
     * Dismissed in onPause when non-null so the dialog does not outlive the visible activity.
     */
    private AlertDialog mErrorDialog = null;
    /**
     * Last orientation seen; set in onResume and compared in onConfigurationChanged so the
     * Controller is told only about real changes.
     */
    private int mOrientation;
    /**
     * Read in onPause to decide whether the keyguard flags set while focused should be cleared.
     */
    private boolean mWindowHasFocus;
    /**
     * True when the launch action is one of the two secure MediaStore capture actions. It gates
     * the unlock request in startActivity, the screen-off finish in onResume and the stowed check
     * in onWindowFocusChanged.
     */
    private boolean mSecureLaunch = false;
    /**
     * Set when the gallery is launched. While it is true, onPause keeps cached settings and the
     * nav bar colour so the camera looks unchanged on return.
     */
    private boolean mGalleryReview = false;
    /**
     * Set through the incomingCall callback so onPause keeps cached settings when a call
     * interrupts the camera.
     */
    private boolean mIncomingCall = false;

    /**
     * One receiver for three sources, registered in onResume and unregistered in onPause.
     * Camera-button broadcasts arrive locally, wireless-display broadcasts arrive system-wide, and
     * folio broadcasts arrive system-wide with a sender permission.
     */
    private final BroadcastReceiver mActivityForegroundReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();
                if ("motorola.camera.intent.action.START".equals(action))
                {
                    // A camera-button start while already running re-applies the keyguard flags so
                    // the window can appear over the lock screen.
                    disableKeyGuard(getWindow(), true);
                }
                else if (ACTION_WIFI_DISPLAY_STATE.equals(action))
                {
                    int wfdState = intent.getIntExtra(EXTRA_WIFI_DISPLAY_STATE, 0);
                    // State value 2 locks the screen to landscape; any other value, including the
                    // default 0 for a missing extra, requests a fixed no-sensor orientation.
                    if (wfdState == 2)
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    else
                    {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    }
                }
                else if (ACTION_FOLIO.equals(action))
                {
                    // broadcast=true tells Controller.setFolio that the change came from a live
                    // broadcast, not from the sticky intent replayed in onResume.
                    handleFolioIntent(intent, true);
                }
            }
        }
    };

    /**
     * Registered in onResume only for quick or secure launches, so turning the screen off ends a
     * camera session opened from the lock screen.
     */
    private final BroadcastReceiver mSecureLaunchReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    };

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Started before the KPI check so the preview-frame timing is always recorded; onResume
        // starts it again only if it is not already running.
        CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.STARTUP_PREVIEW_FRAME_O);
        if (Util.KPI)
        {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.ON_CREATE);
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.START_TO_HAL_OPEN);
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.TOTAL_STARTUP_O);
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.TOTAL_STARTUP_W_CAF_O);
            CameraApp.getInstance().getCameraKpi().endKpiRecord(KPI.CAMERA_RECEIVER);
        }

        if (Util.DEBUG)
        {
            // Debug-only StrictMode: thread violations are logged, and VM violations are logged
            // and then kill the process.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().penaltyLog().penaltyDeath().build());
        }

        // Window features must be requested before setContentView, so the order super.onCreate,
        // requestWindowFeature, setContentView must be kept.
        super.onCreate(savedInstanceState);

        if (Util.DEBUG)
        {
            Log.d(TAG, "onCreate - enter");
        }
        // Camera info is loaded before the Controller, which is built below, needs it.
        CameraApp.getInstance().initCameraInfo();
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        getActionBar().hide();
        Window window = getWindow();
        // Full screen with no layout limits lets content extend under the system bars;
        // adjustLayoutToRealScreenSize then sizes the views to match.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Turns the screen on and keeps it on while the activity is in front.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Extra window flag added only on API 19 and 20.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            window.addFlags(0x08000000);
        }

        setContentView(R.layout.camera);

        if (Util.DEBUG)
        {
            Log.d(TAG, "contentView set");
        }

        // Must run after setContentView because it looks up R.id.main and R.id.sub_main, and
        // before the Controller is built on R.id.main.
        adjustLayoutToRealScreenSize();

        mController = new Controller(this, (ViewGroup) findViewById(R.id.main));

        // Both reflective helpers change this attributes object in place; an unsupported device
        // just leaves it unchanged.
        WindowManager.LayoutParams params = window.getAttributes();

        // Whitelist the app
        setWhiteListAppFlag(params);

        disableStatusBarGesture(params);

        // Clears cached settings on a fresh create so a new launch does not inherit values from
        // the previous session.
        clearCachedSettings();

        if (Util.KPI)
        {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(KPI.ON_CREATE);
        }

        if (Util.DEBUG)
        {
            Log.d(TAG, "onCreate - exit");
        }

    }

    @Override
    protected void onStart()
    {
        // checkIntent runs before mController.onStart so the capture-intent, facing and
        // launch-mode state from the intent is set before the Controller starts.
        CameraApp app = CameraApp.getInstance();
        app.getUserType();
        checkIntent(getIntent());

        // For Analytics
        app.getAnalytics().setCallingActivity(getCallingActivity());

        PermissionsManager pr = PermissionsManager.getInstance();
        // Refreshes permission state so the Controller sees current grants, which may have changed
        // while the activity was stopped.
        pr.updatePermissions(this);

        mController.onStart(this);

        // Reads the persisted brightness setting and applies it just before the window becomes
        // visible.
        adjustScreenBrightness();

        super.onStart();

        // Connects the services client; onResume sends its show-notification message once
        // connected, and onStop disconnects it.
        GoogleServicesClient.getInstance(this).connect();

    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        // Guard against restarting a timer that onCreate already started. It restarts only when
        // the activity resumes without a fresh create, for example after returning from the
        // gallery.
        if (!CameraApp.getInstance().getCameraKpi().contains(KPI.STARTUP_PREVIEW_FRAME_O))
        {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.STARTUP_PREVIEW_FRAME_O);
        }

        if (Util.DEBUG)
        {
            Log.d(TAG, "onResume - enter");
            Log.d(TAG, "version: " + CameraApp.getInstance().getAppVersion());
        }

        if (Util.KPI)
        {
            if (!CameraApp.getInstance().getCameraKpi().contains(KPI.TOTAL_STARTUP_O))
            {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.TOTAL_STARTUP_O);
            }
            if (!CameraApp.getInstance().getCameraKpi().contains(KPI.TOTAL_STARTUP_W_CAF_O))
            {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.TOTAL_STARTUP_W_CAF_O);
            }
            // The ON_RESUME record brackets this method; it ends just before the exit log.
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.ON_RESUME);
        }
        super.onResume();

        boolean secure = false;
        KeyguardManager keyGuard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
        {
            // Secure means the keyguard is showing and protected by a PIN, pattern or password.
            // Below API 16 the check is skipped and the value stays false.
            secure = (keyGuard.isKeyguardLocked() && keyGuard.isKeyguardSecure()) ? true : false;
        }
        CameraApp.getInstance().setSecure(secure);

        /** folio controlled resolution **/

        PackageManager pm = getPackageManager();
        try
        {
            // Finds which package declares the folio permission. If that package is a system app,
            // the folio receiver is registered with the permission required of senders, so only
            // holders can deliver folio state.
            PermissionInfo scp = pm.getPermissionInfo(FOLIO_PERMISSION, PackageManager.GET_META_DATA);
            String packageName = scp.packageName;
            PackageInfo pi = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            ApplicationInfo ai = pi.applicationInfo;
            if (ai != null)
            {
                if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM)
                {
                    Intent folioIntent = null;
                    if (Util.DEBUG)
                    {
                        Log.d(TAG, "Folio app with permissions found, registering receiver.");
                    }
                    // registerReceiver returns the current sticky broadcast if one exists, so the
                    // folio state at resume time is applied at once with broadcast=false.
                    folioIntent =
                        registerReceiver(mActivityForegroundReceiver, mFolioIntentFilter,
                            FOLIO_PERMISSION, null);
                    if (folioIntent != null)
                    {
                        handleFolioIntent(folioIntent, false);
                    }
                }
            }
        }
        catch (PackageManager.NameNotFoundException e1)
        {
            if (Util.DEBUG)
            {
                Log.d(TAG, "Unable to find Folio app with permissions, skipping registration of Folio intent receiver.");
            }
        }

        // The Controller resumes before the quick-launch window setup and the receiver
        // registrations below.
        mController.onResume();

        if (isQuickLaunched() || mSecureLaunch)
        {
            if (Util.DEBUG)
            {
                Log.d(TAG, "quick launch use case");
            }
            // Quick and secure launches come from the lock screen. The screen is turned on, the
            // camera is shown over the keyguard, and the activity finishes when the screen goes
            // off.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            disableKeyGuard(getWindow(), true);
            IntentFilter sf = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            // High priority puts this receiver ahead of normal-priority receivers in ordered
            // delivery of the screen-off broadcast.
            sf.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            registerReceiver(mSecureLaunchReceiver, sf);
        }

        mOrientation = getResources().getConfiguration().orientation;
        // Per-session flags are reset on every resume so state left over from a gallery visit or
        // call is not reused.
        mGalleryReview = false;
        mPictureTaken = false;
        mTimedOut = false;
        mIncomingCall = false;

        // Once gesture logging is on it stays on until onPause logs and clears it; a quick launch
        // only turns it on.
        if (!mGestureLogging)
        {
            mGestureLogging = isQuickLaunched();
        }

        // The same receiver is registered twice: with LocalBroadcastManager for in-app
        // camera-button events and with the context for the system wireless-display broadcast.
        // onPause unregisters both.
        LocalBroadcastManager.getInstance(this).registerReceiver(mActivityForegroundReceiver,
            mCameraButtonIntentFilter);
        registerReceiver(mActivityForegroundReceiver, mWirelessDisplayIntentFilter);

        Intent intent = new Intent(this, SensorService.class);
        // Started on every resume; startService on a running service only delivers another start
        // command.
        startService(intent);

        // Skipped in video-service capture mode; the message is queued until the services client
        // is connected.
        if (!CameraApp.getInstance().getSettings().getCaptureIntentSetting().isVideoServiceMode())
        {
            GoogleServicesClient.getInstance(this).sendMsgWhenConnected("/notification/show", null);
        }

        if (Util.KPI)
        {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(KPI.ON_RESUME);
        }

        if (Util.DEBUG)
        {
            Log.d(TAG, "onResume - exit");
        }
    }

    @Override
    protected void onPause()
    {
        if (Util.DEBUG)
        {
            Log.d(TAG, "onPause - enter");
        }
        if (Util.KPI)
        {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.ON_PAUSE);
        }
        // The Controller pauses after super.onPause, the reverse of onResume, where it resumed
        // after super.onResume.
        super.onPause();
        mController.onPause();
        // Matches the show message sent in onResume so the remote notification is cancelled while
        // the camera is paused.
        GoogleServicesClient.getInstance(this).sendMsg("/notification/cancel", null);
        if (mErrorDialog != null)
        {
            mErrorDialog.dismiss();
        }

        // Debug-only gesture telemetry: a timed-out session is logged as FALSE_POSITIVE, any other
        // pause as AMBIGIOUS, and logging is turned off either way.
        if (Util.DEBUG && mGestureLogging)
        {
            if (mTimedOut)
            {
                Util.logGestureData("FALSE_POSITIVE");
                mGestureLogging = false;
            }
            else
            {
                Util.logGestureData("AMBIGIOUS");
                mGestureLogging = false;
            }
        }

        // Cached settings are kept across a gallery review or incoming call so the same session
        // resumes; any other pause resets them for the next launch.
        if (!mGalleryReview && !mIncomingCall)
        {
            if (Util.DEBUG)
            {
                Log.d(TAG, "Not in gallery review, resetting panorama & slow motion settings");
            }
            clearCachedSettings();
        }

        // Keyguard flags are only cleared when the window still has focus. disableKeyGuard also
        // keeps them while the folio is closed.
        if (mWindowHasFocus)
        {
            disableKeyGuard(getWindow(), false);
        }

        // One context unregister removes the receiver for both system-wide filters, wireless
        // display and folio; the local manager needs its own call.
        unregisterReceiver(mActivityForegroundReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mActivityForegroundReceiver);

        if (!mGalleryReview)
        {
            // go back to the default nav bar color when leaving Camera
            new StatusBarManager().resetNavBarBackgroundColor(this);
        }

        if (Util.KPI)
        {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(KPI.ON_PAUSE);
        }

        if (Util.DEBUG)
        {
            Log.d(TAG, "onPause - exit");
        }
    }

    @Override
    protected void onStop()
    {
        // Disconnects before super.onStop, the reverse of onStart, which connects after
        // super.onStart.
        GoogleServicesClient.getInstance(this).disconnect();
        super.onStop();
        mController.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Dropped so the destroyed activity no longer holds the Controller; no callback may use
        // mController after this.
        mController = null;
        try
        {
            // Only quick or secure launches register this receiver in onResume, so other sessions
            // reach the catch.
            unregisterReceiver(mSecureLaunchReceiver);
        }
        catch (IllegalArgumentException e)
        {
            // receiver was not registered
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The Controller handles the key first; the platform default runs only when it returns
        // false.
        return mController.onKeyDown(event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        return mController.onKeyUp(event) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        return mController.onKeyLongPress(event) || super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Configuration changes that keep the same orientation, for example a keyboard or locale
        // change, are not passed to the Controller.
        if (newConfig.orientation != mOrientation)
        {
            if (Util.DEBUG)
            {
                Log.d(TAG, "orientation config change: " + newConfig.orientation);
            }
            mOrientation = newConfig.orientation;
            mController.orientationChanged(mOrientation);
        }
    }

    /**
     * Callback with the result of a permission request. Refreshes the permission state and
     * dispatches a PERMISSION_GRANTED event if no critical permission was denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        if (Util.DEBUG)
        {
            for (int i = 0; i < permissions.length; i++)
            {
                // Logs each result using the platform rule that grantResults matches permissions
                // index for index.
                Log.d(TAG, "Permission: " + permissions[i] + ", Granted: " + (grantResults[i] == PackageManager.PERMISSION_GRANTED));
            }
        }
        PermissionsManager pr = PermissionsManager.getInstance();
        // State is refreshed from the system before the request code is recorded, so
        // criticalPermissionsDenied reads current grants.
        pr.updatePermissions(this);
        pr.permissionRequestResult(requestCode);
        if (!pr.criticalPermissionsDenied())
        {
            // PERMISSION_GRANTED is dispatched only when no critical permission is still denied; a
            // refusal of only non-critical permissions also dispatches it.
            mController.dispatchEvent(new Event(Event.ACTION.PERMISSION_GRANTED));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        mWindowHasFocus = hasFocus;
        if (Util.DEBUG)
        {
            Log.d(TAG, "window has focus: " + mWindowHasFocus);
        }
        if (mWindowHasFocus)
        {
            // The Controller is told first; the stowed check below may then finish the activity.
            mController.windowHasFocus();
            // Only a secure launch that did not come through the quick-launch path is closed when
            // the device is stowed. A toast explains the close before finish.
            if (mSecureLaunch && !isQuickLaunched() && SensorService.isStowed())
            {
                Toast.makeText(this, R.string.dialog_stowed_and_closing, Toast.LENGTH_LONG).show();
                if (Util.DEBUG)
                {
                    Log.d(TAG, "device is stowed. closing camera");
                }
                finish();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent)
    {
        super.onNewIntent(newIntent);
        if (Util.DEBUG)
        {
            Log.d(TAG, "new intent received");
        }
        // Replaces the stored intent so the next onStart, which calls checkIntent on getIntent(),
        // reads this intent rather than the old one.
        setIntent(newIntent);
        // A new launch may come from the lock screen, so the keyguard flags are re-applied.
        disableKeyGuard(getWindow(), true);
        clearCachedSettings();
    }

    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        if (Util.DEBUG)
        {
            Log.d(TAG, "onTrimMemory: " + level);
        }
    }

    public void checkIntent(Intent intent)
    {
        // Stores a copy made by the Intent copy constructor, so removing the category below does
        // not change the stored value.
        CameraApp.getInstance().getSettings().getCaptureIntentSetting().setValue(new Intent(intent));
        final String action = intent.getAction();

        if (Util.DEBUG)
        {
            Util.dump(TAG, intent);
        }

        // we set the camera facing to the front for this action
        if ("motorola.camera.intent.action.TAKE_SELFIE".equals(intent.getAction()))
        {
            // The selfie action forces facing value 1 before the Controller starts in onStart;
            // other actions leave the stored facing unchanged.
            CameraApp.getInstance().getSettings().getCameraFacingSetting().setValue(1);
        }

        // The quick-launch category is read, then removed from the live intent below. A later
        // onStart that re-reads the same intent, for example after returning from the gallery,
        // therefore sets quick launch to false.
        setQuickLaunched(intent.hasCategory("motorola.intent.category.QUICK_LAUNCH"));
        // Secure launch covers both the secure still-image-capture action and the secure
        // still-image-camera action.
        mSecureLaunch =
            MediaStore.ACTION_IMAGE_CAPTURE_SECURE.equals(action)
            || MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA_SECURE.equals(action);
        intent.removeCategory("motorola.intent.category.QUICK_LAUNCH");
    }

    private void disableKeyGuard(Window window, boolean disable)
    {
        if (Util.DEBUG)
        {
            Log.d(TAG, "disable keyguard: " + disable);
        }
        // A secure keyguard cannot be dismissed, so the window is shown over it; an insecure
        // keyguard is dismissed outright.
        if (disable)
        {
            KeyguardManager keyGuard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            if (keyGuard.isKeyguardSecure())
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            }
            else
            {
                window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
        else
        {
            // The folio setting holds true when the lid is closed; the flags are kept then so the
            // camera can stay usable over the lock screen.
            boolean folioClosed = CameraApp.getInstance().getSettings().getFolioSetting().getValue();
            if (!folioClosed)
            {
                // folio is open, clear flags
                window.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                window.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }
        }
    }

    @Override
    public void closeApplication(Util.ReturnResult rr)
    {
        int result = rr.getResult();
        Intent resultIntent = rr.getResultIntent();
        // A result intent is attached only when the Controller supplies one; otherwise only the
        // result code is returned to the caller.
        if (resultIntent != null)
        {
            setResult(result, resultIntent);
        }
        else
        {
            setResult(result);
        }
        finish();
    }

    @Override
    public void checkPermission(int requestCode)
    {
        PermissionsManager pm = PermissionsManager.getInstance();
        pm.requestPermission(this, requestCode);
    }

    /**
     * Calls from mController to start some external activity (e.g. gallery) and
     * sets up animation bundle based on the Build Version
     */
    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo alri)
    {
        if (alri != null)
        {
            // A class name sets an explicit component within this app's own package; without it
            // the intent resolves as given.
            if (alri.className != null)
            {
                alri.intent.setClassName(getPackageName(), alri.className);
            }

            // Fade-in/fade-out options on API 16 and newer, otherwise null; passed to every start
            // call below.
            Bundle bundle = getActivityAnimationBundle();

            switch (alri.requestCode)
            {
                // NONE starts the activity without waiting for a result. On a secure launch on API
                // 21 and newer, an unlock request is broadcast first so the target can appear
                // after the lock screen is dismissed.
                case NONE:
                    try
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            if (mSecureLaunch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                final IBinder cb = new MyRemoteCallback().asBinder();
                                requestUnlock(this, cb);
                            }
                            // bundle will be null except for JB and above
                            startActivity(alri.intent, bundle);
                        }
                        else
                        {
                            // bundle was null
                            startActivity(alri.intent);
                        }
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // no activity found for the intent
                        Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                            R.string.dialog_activity_not_found);
                    }
                    break;
                // Gallery review is marked before the start attempt, so onPause keeps cached
                // settings and the nav bar colour even if the start fails.
                case GALLERY:
                    mGalleryReview = true;
                    try
                    {
                        Intent intent = alri.intent;
                        // A nonzero orientation means the camera is not in its natural
                        // orientation. If rotation can be suppressed, EXTRA_UID is added with this
                        // app's tag value so the gallery can tell where the launch came from.
                        if (alri.orientation != 0)
                        {
                            if (disableWindowRotation())
                            {
                                intent.putExtra(Intent.EXTRA_UID, MOT_CAMERA);
                            }
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            if (mSecureLaunch && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                            {
                                final IBinder cb = new MyRemoteCallback().asBinder();
                                requestUnlock(this, cb);
                                startActivity(intent, bundle);
                            }
                            else
                            {
                                startActivity(intent, bundle);
                            }
                        }
                        else
                        {
                            startActivity(intent);
                        }
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // no activity found for the intent
                        Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                            R.string.dialog_activity_not_found);
                    }
                    break;
                // Any other request code starts for a result, with the enum's ordinal as the
                // integer code; onActivityResult maps it back with fromInt.
                default:
                    try
                    {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            startActivityForResult(alri.intent, alri.requestCode.ordinal(),
                                bundle);
                        }
                        else
                        {
                            startActivityForResult(alri.intent, alri.requestCode.ordinal());
                        }
                    }
                    catch (ActivityNotFoundException e)
                    {
                        // no activity found for the intent
                        Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                            R.string.dialog_activity_not_found);
                    }
                    break;
            }
        }
    }

    private boolean disableWindowRotation()
    {
        // Returns true only when a rotation change was applied, which tells the gallery path
        // whether to tag the intent.
        boolean disableCalled = false;
        // API 17 and lower: the reflective lookups only prove support; the actual change is a
        // special requested-orientation value. Newer APIs use the public jump-cut rotation
        // animation instead.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {
            try
            {
                // Checks whether the field supporting rotation disable exists before
                // requesting it
                Class<?> clsWinRot = Class.forName(CLS_DISABLE_WINDOW_ROTATION);
                clsWinRot.getDeclaredField(FLD_DISABLE_WINDOW_ROTATION);

                // 0xDEADBEE1 to flag that it's time to suppress sensor
                // orientation
                int noSensor = 0xDEADBEE1;
                setRequestedOrientation(noSensor);
                disableCalled = true;
            }
            catch (ClassNotFoundException | NoSuchFieldException ex)
            {
                // rotation disable not supported on this device
                disableCalled = false;
            }
        }
        else
        {
            WindowManager.LayoutParams params = this.getWindow().getAttributes();
            // Jump-cut swaps to the new orientation with no rotation animation; setAttributes must
            // be called for the window to apply the changed params.
            params.rotationAnimation = WindowManager.LayoutParams.ROTATION_ANIMATION_JUMPCUT;
            this.getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
            disableCalled = true;
        }

        return disableCalled;
    }

    @Override
    public void incomingCall()
    {
        mIncomingCall = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only the request code is recorded, mapped back to the enum. The result code and data are
        // not read here.
        CameraApp.getInstance().setActivityRequestCode(
            Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.fromInt(requestCode));
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private Bundle getActivityAnimationBundle()
    {
        // ActivityOptions.makeCustomAnimation exists only from API 16. Callers on older releases
        // receive null and use the start methods that take no bundle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            ActivityOptions options =
                ActivityOptions.makeCustomAnimation(this, R.anim.fade_in, R.anim.fade_out);
            return options.toBundle();
        }
        return null;
    }

    /**
     * Since we use the new Activity fullscreen mode, we must adjust the layouts to match the real
     * bounds of the bottom screen.
     */
    private void adjustLayoutToRealScreenSize()
    {
        // get absolute size of the bottom screen
        Display display = getWindowManager().getDefaultDisplay();
        // getRealSize includes the navigation bar, while getSize excludes system decorations. For
        // example, a 1080x1920 panel with a 144-pixel nav bar gives main 1080x1920 and sub_main
        // 1080x1776.
        Point sizeWithNavBar = new Point();
        Point sizeWithoutNavBar = new Point();
        display.getRealSize(sizeWithNavBar);
        display.getSize(sizeWithoutNavBar);

        // set parent layout to absolute screen size so we can use the bottom nav bar for edge to
        // edge UX
        // next parent should have sizeWithoutNavBar
        RelativeLayout parentLayout = (RelativeLayout) findViewById(R.id.main);
        ViewGroup.LayoutParams params = parentLayout.getLayoutParams();

        params.width = sizeWithNavBar.x;
        params.height = sizeWithNavBar.y;
        parentLayout.setLayoutParams(params);

        // set sub-parent layout to absolute screen size MINUS the bottom nav bar so that it is
        // rendered in full screen mode
        RelativeLayout subParentLayout = (RelativeLayout) findViewById(R.id.sub_main);
        ViewGroup.LayoutParams subParams = subParentLayout.getLayoutParams();

        subParams.width = sizeWithoutNavBar.x;
        subParams.height = sizeWithoutNavBar.y;
        subParentLayout.setLayoutParams(subParams);
    }

    /**
     * Sets the {@link android.view.WindowManager.LayoutParams#screenAutoBrightnessAdjustment}
     * var just before Camera becomes visible to the user
     * <p>
     * Uses reflection to access a non-public field of the window layout params. If present,
     * it is set to 0.5f.
     * </p>
     */
    private void adjustScreenBrightness()
    {
        BrightnessAllowedSetting brightnessAllowedSetting = CameraApp.getInstance().getSettings().getBrightnessAllowedSetting();
        // Reloads the persisted value first so a change saved elsewhere since the last read is
        // applied on this start.
        brightnessAllowedSetting.getPersistBehavior().performRead(brightnessAllowedSetting);

        // Adjustment is allowed only if the feature is not limited and the stored value is not
        // "off"; the &= makes both conditions required.
        boolean isAllowBrightAdjust = !FeatureLimiter.isFeatureLimited(FeatureLimiter.FeatureType.BRIGHTNESS);
        isAllowBrightAdjust &= !"off".equals(brightnessAllowedSetting.getValue());
        if (isAllowBrightAdjust)
        {
            try
            {
                // Override non-public display amp up field in LayoutParams via reflection
                Window mywindow = getWindow();
                WindowManager.LayoutParams mywindowparams = mywindow.getAttributes();

                Field ampupfield =
                    mywindowparams.getClass().getDeclaredField(SCREEN_BRIGHTNESS);
                // No setAccessible call is made; if reflection refuses the write,
                // IllegalAccessException is caught and brightness is left unchanged.
                ampupfield.setFloat(mywindowparams, AMP_UP_SCREEN_BRIGHTNESS);
            }
            catch (NoSuchFieldException | IllegalAccessException ex)
            {
                if(Util.DEBUG)
                {
                    Log.d(TAG, "No display amp up for this device:" + ex);
                }
            }
        }
    }


    private void setWhiteListAppFlag(android.view.WindowManager.LayoutParams params)
    {
        // Hack to set whitelist app flag through reflection
        try
        {
            // Applied only above API 18; older releases leave the params untouched.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                Class class_ = params.getClass();
                Field field = class_.getDeclaredField(LAYOUT_PARAMS_PRIVATE_FLAGS);
                field.setAccessible(true);
                // The flag is OR-ed with the current privateFlags value so bits already set are
                // kept.
                int result = com.motorola.camera.env.WindowManager.LayoutParams.FLAG_WHITELIST_APP;
                result |= field.getInt(params);
                field.setInt(params, result);
            }
        }
        catch (NoSuchFieldException e)
        {
            if (Util.DEBUG){
                Log.d(TAG, "No such field to set as Whitelist app: " + e);
            }
        }
        catch (IllegalAccessException e)
        {
            if (Util.DEBUG){
                Log.d(TAG, "Illegal access for field to set as whitelist app:" + e);
            }
        }

    }

    private void disableStatusBarGesture(android.view.WindowManager.LayoutParams params)
    {
        // Hack to disable status bar gesture through reflection
        try
        {
            // Same reflective OR into privateFlags as setWhiteListAppFlag, with the API-dependent
            // gesture bit, so both flags end up set together.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                Class class_ = params.getClass();
                Field field = class_.getDeclaredField(LAYOUT_PARAMS_PRIVATE_FLAGS);
                field.setAccessible(true);
                int result = Camera.PRIVATE_MOT_FLAG_DISABLE_SYSTEM_GESTURE_TOP_DOWN;
                result |= field.getInt(params);
                field.setInt(params, result);
            }
        }
        catch (NoSuchFieldException e)
        {
            if (Util.DEBUG){
                Log.d(TAG, "No such field to disable system gesture for status bar: " + e);
            }
        }
        catch (IllegalAccessException e)
        {
            if (Util.DEBUG){
                Log.d(TAG, "Illegal access for field to disable system gesture for status bar:" + e);
            }
        }

    }

    /**
     * call settings to clear any cached settings for next launch
     */
    private void clearCachedSettings()
    {
        if (Util.DEBUG)
        {
            Log.d(TAG, "clearCachedSettings");
        }
        // Called from onCreate, onNewIntent and most onPause paths. The settings object decides
        // which cached values are reset.
        CameraApp.getInstance().getSettings().clearCachedSettings();
    }

    private void handleFolioIntent(Intent folioIntent, boolean broadcast)
    {
        // A missing lid extra reads as false, which is treated as a closed lid. Bounds are built
        // only when closed: for left 10, top 20, width 400, height 300 the Rect is (10, 20, 410,
        // 320).
        boolean folioClosed = !folioIntent.getBooleanExtra(EXTRA_FOLIO_LID_OPEN, false);
        Rect folioBounds = null;
        if (folioClosed)
        {
            folioBounds =
                new Rect(folioIntent.getIntExtra(EXTRA_FOLIO_LEFT_POSITION, 0), folioIntent
                    .getIntExtra(EXTRA_FOLIO_TOP_POSITION, 0),
                    folioIntent.getIntExtra(EXTRA_FOLIO_LEFT_POSITION, 0)
                        + folioIntent.getIntExtra(EXTRA_FOLIO_WIDTH, 0), folioIntent.getIntExtra(
                        EXTRA_FOLIO_TOP_POSITION, 0)
                        + folioIntent.getIntExtra(EXTRA_FOLIO_HEIGHT, 0));
        }
        if (Util.DEBUG)
        {
            Log.d(TAG, "Folio intent received," + folioBounds);
        }
        FolioSetting folioSetting = CameraApp.getInstance().getSettings().getFolioSetting();
        // Nothing happens when the lid state is unchanged, so repeated or replayed broadcasts do
        // not resize or notify the Controller again.
        if (folioSetting.getValue() != folioClosed)
        {
            // state has changed, reset and restart or stop
            folioSetting.setValue(folioClosed);

            // ensure folio bounds are correct aspect ratio
            if (folioBounds != null)
            {
                PreviewSize fakoVfbResolution =
                    new PreviewSize(folioBounds.width(), folioBounds.height());
                PictureSizeSetting previewSizeSetting =
                    CameraApp.getInstance().getSettings().getPictureSizeSetting();
                // Reads the persisted picture size so the aspect ratio compared is the last one
                // the user chose.
                previewSizeSetting.getPersistBehavior().performRead(previewSizeSetting);
                PreviewSize psle = previewSizeSetting.getValue();
                // A size of 0 means no usable stored size, so the preview size for the default
                // aspect ratio is used instead.
                if (psle.getSize() == 0)
                {
                    if (previewSizeSetting.getDefaultAspectRatio() == PreviewSize.AspectRatio.HD_WIDESCREEN)
                    {
                        psle = PreviewSize.HD_WIDESCREEN_PREVIEW_SIZE;
                    }
                    else
                    {
                        psle = PreviewSize.STANDARD_PREVIEW_SIZE;
                    }
                }

                if (!fakoVfbResolution.isSameAspectRatio(psle))
                {
                    // folio vfb's aspect ratio is different than last
                    // selected image resolution
                    // calculate new width/height maintaining center positioning

                    // if we have to resize horizontally, adjust the left and
                    // right values while maintaining center
                    // else adjust the top and bottom values while maintaining
                    // center
                    float aspectRatio = psle.getAspectRatio();
                    // Both candidates use aspectRatio. Example: bounds 400x300 with aspectRatio
                    // 1.5 give width 200 and height 600. Width 200 is not over 400, so the else
                    // branch trims (400-200)/2=100 from left and right. With aspectRatio 0.5,
                    // width 600 exceeds 400, so (300-200)/2=50 is trimmed from top and bottom.
                    int width = (int) ((float) folioBounds.height() / aspectRatio);
                    int height = (int) ((float) folioBounds.width() * aspectRatio);
                    if (width > folioBounds.width())
                    {
                        int delta = (folioBounds.height() - height) / 2;
                        folioBounds =
                            new Rect(folioBounds.left, folioBounds.top + delta, folioBounds.right,
                                folioBounds.bottom - delta);
                    }
                    else
                    {
                        int delta = (folioBounds.width() - width) / 2;
                        folioBounds =
                            new Rect(folioBounds.left + delta, folioBounds.top, folioBounds.right
                                - delta, folioBounds.bottom);
                    }
                }
            }
            // Stored even when null (lid open) and flagged for resize; setFolio then applies the
            // change, passing whether it came from a live broadcast.
            folioSetting.setFolioSize(folioBounds);
            folioSetting.setResizeRequired(true);
            mController.setFolio(broadcast);
        }
    }

    /**
     * Binder whose sendResult ignores its result; requestUnlock passes it to the unlock request as
     * the callback handle.
     */
    protected class MyRemoteCallback extends IRemoteCallback.Stub
    {
        @Override
        public void sendResult(Bundle result) throws RemoteException
        {
        }
    }

    /**
     * Broadcasts a request to unlock the keyguard, passing the given callback binder.
     *
     * @return true if the request was sent
     */
    public synchronized boolean requestUnlock(Context ctx, IBinder cbBinder)
    {
        // Synchronized on the activity. Returns true once the broadcast is sent, which does not
        // confirm that the unlock happened; a null context or binder sends nothing and returns
        // false.
        boolean bReqSent = false;
        if (ctx != null && cbBinder != null) {
            Intent intent = new Intent("com.motorola.internal.policy.impl.REQUEST_UNLOCK");
            // The binder is added through IntentReflection. The collapse and dismiss booleans are
            // sent alongside it as plain extras.
            IntentReflection.putExtra(intent, "callback", cbBinder);
            intent.putExtra("collapse", true);
            intent.putExtra("dismiss", true);
            ctx.sendBroadcast(intent);
            bReqSent = true;
        }
        else {
            Log.d(TAG, "requestUnlock() -- ctx=" + ctx + "  OR cbBinder=" + cbBinder + " NULL");
        }
        if (com.motorola.camera.Util.DEBUG == true) {
            Log.d(TAG, "requestUnlock() request sent = " + bReqSent);
        }
        return bReqSent;
    }
}
