/*
 * Keeps process-wide camera state for the app. onCreate registers the singleton that getInstance
 * returns and probes every camera once to record the back and front ids. It then builds the
 * settings, features, analytics and save helpers, reads the package version code and restores a
 * ringer mode left persisted by an earlier run. Activities report their lifecycle through the
 * onActivity* calls, which keep the start and resume reference counts read by
 * isCameraActivityStarted and isCameraActivityRunning. Screen geometry, preview orientation,
 * preview and touch rectangles, the launch request code and the return result are stored here as
 * the same objects the activity passes in, so other components can read them.
 */
package com.motorola.camera;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera.CameraInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.motorola.camera.Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE;
import com.motorola.camera.Util.ReturnResult;
import com.motorola.camera.analytics.AnalyticsHelper;
import com.motorola.camera.env.SettingsGlobal;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.RingerModeSetting;

public class CameraApp extends Application {
    public static final String TAG = CameraApp.class.getSimpleName();

    public static final String FEATURE_CONFIG_PREF_NAME = "com.motorola.camera_config";
    public static final String DEBUG_REPORT_PREF = "com.motorola.camera_debug_report";
    public static final String CHECKIN_REPORT_PREF = "com.motorola.camera_checkin";

    public static final String SETTINGS_PREF_NAME = "com.motorola.camera_preferences";

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created; every
     * getter that goes through getInstance depends on this.
     */
    private static CameraApp sInstance = null;

    /**
     * One entry per camera index as reported by the framework, filled by initCameraInfo and
     * scanned by getCameraInfo; it stays null until initCameraInfo has run.
     */
    private CameraInfo[] mInfo = null;

    /**
     * True from process start until the first onActivityPause, so only the first activity session
     * after launch sees a cold start.
     */
    public boolean mIsColdStart;

    private CameraKpi mCameraKpi;

    // -1 == invalid value
    private int mBackCameraId = -1;
    /**
     * Stays -1 when initCameraInfo finds no camera facing this way.
     */
    private int mFrontCameraId = -1;
    private int mVersionNo = -1;

    /**
     * Count of started activities that have not yet stopped; onActivityStop clamps it at zero, so
     * an unmatched stop cannot drive it negative.
     */
    private int mStartRefCount;
    private int mResumeRefCount;
    private int mPreviewDisplayOrientation;
    private int mDisplayRotation;

    private Point mRawSize = new Point();
    private Point mRealRawSize = new Point();
    private Point mDisplaySize = new Point();

    private Rect mPreviewRect = new Rect();
    private Rect mTouchKeepOut = new Rect();

    private AppSettings mAppSettings;
    private AppFeatures mAppFeatures;
    private AnalyticsHelper mAnalytics;
    private SaveHelper mSaveHelper;
    private ReturnResult mReturnResult;
    private Handler mHandler = new Handler();
    private LAUNCH_REQUEST_CODE mActivityRequestCode = LAUNCH_REQUEST_CODE.NONE;

    private boolean mSecure;
    private boolean mMotorolaUser;
    private boolean mMonkeyUser;

    /**
     * Order matters: the singleton is set before AppFeatures is built from getInstance(), and
     * mAppSettings must exist before checkRingerMode reads the ringer setting from it. A missing
     * package name only leaves mVersionNo at -1.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        setInstance(this);

        mStartRefCount = 0;
        mResumeRefCount = 0;
        mSecure = false;
        mIsColdStart = true;

        initCameraInfo();

        mAppFeatures = new AppFeatures(getInstance());
        mAppSettings = new AppSettings();
        mAnalytics = new AnalyticsHelper();
        mSaveHelper = new SaveHelper();

        try {
            mVersionNo = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (NameNotFoundException e) {
            if(Util.VERBOSE){Log.v(TAG, "Exception", e);}
        }

        checkRingerMode();
    }

    public static CameraApp getInstance() {
        return sInstance;
    }

    private static void setInstance(CameraApp app) {
        sInstance = app;
    }

    public CameraKpi getCameraKpi() {
        // Created lazily on first use without locking, so the first callers should be on one
        // thread.
        if (mCameraKpi == null) {
            mCameraKpi = new CameraKpi();
        }

        return mCameraKpi;
    }

    public void onActivityCreate() {
    }

    public void onActivityDestroy() {
    }

    public void onActivityStart() {
        mStartRefCount++;
    }

    public void onActivityStop() {
        mStartRefCount--;
        // Clamps to zero so an extra stop, for example 0 − 1 = −1, is treated as "no activity
        // started" and not left negative.
        if (mStartRefCount <= 0) {
            mStartRefCount = 0;
        }
    }

    public void onActivityResume() {
        mResumeRefCount++;
    }

    public void onActivityPause() {
        mResumeRefCount--;
        if (mResumeRefCount <= 0) {
            mResumeRefCount = 0;
        }
        // Any pause ends the cold-start period and clears the launch request code, so the next
        // resume starts with NONE unless it is set again.
        mIsColdStart = false;

        mActivityRequestCode = LAUNCH_REQUEST_CODE.NONE;
    }

    // Recompute frontCameraId,backCameraId
    void initCameraInfo()
    {
        // When several cameras face the same way, the later index wins because each match
        // overwrites the id; for cameras 0 back, 1 front and 2 back, the back id ends as 2.
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        if (Util.DEBUG)
            Log.d(TAG, "getNumberOfCameras:" + numberOfCameras);

        mInfo = new CameraInfo[numberOfCameras];
        for (int i = 0; i < numberOfCameras; i++) {
            mInfo[i] = new CameraInfo();
            android.hardware.Camera.getCameraInfo(i, mInfo[i]);
            if (Util.DEBUG) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Log.d(TAG, "found device-> ID: " + i + " facing: " + mInfo[i].facing
                            + " orien: " + mInfo[i].orientation + " disableShutter: "
                            + mInfo[i].canDisableShutterSound);
                } else {
                    Log.d(TAG, "found device-> ID: " + i + " facing: " + mInfo[i].facing
                            + " orien: " + mInfo[i].orientation);
                }
            }
            if(mInfo[i].facing == CameraInfo.CAMERA_FACING_BACK)
            {
                mBackCameraId = i;
            }
            if(mInfo[i].facing == CameraInfo.CAMERA_FACING_FRONT)
            {
                mFrontCameraId = i;
            }
        }
    }

    /**
     * Returns a new CameraInfo holding the fields of the last camera with the given facing, so
     * callers cannot change the cached array. If nothing matches, the fields keep CameraInfo's
     * defaults. mInfo must already be filled by initCameraInfo, which onCreate does.
     */
    public CameraInfo getCameraInfo(int facing) {
        CameraInfo cameraInfo = new CameraInfo();

        for (CameraInfo info : mInfo) {
            if (info.facing == facing) {
                cameraInfo.canDisableShutterSound = info.canDisableShutterSound;
                cameraInfo.facing = info.facing;
                cameraInfo.orientation = info.orientation;
            }
        }

        return cameraInfo;
    }

    public int getBackCameraId() {
        return mBackCameraId;
    }

    public int getFrontCameraId() {
        return mFrontCameraId;
    }

    public boolean isCameraActivityRunning() {
        return mResumeRefCount > 0;
    }

    public boolean isCameraActivityStarted() {
        return mStartRefCount > 0;
    }

    public void setScreenParameters(Point rawSize, Point displaySize,
                                 Point realRawSize, int displayRotation) {
        // realRawSize is stored as given, with no null fallback, unlike the other two points.
        mRealRawSize = realRawSize;

        mDisplayRotation = displayRotation;

        mDisplaySize = (displaySize != null) ? displaySize : new Point();

        // A raw size that is null or has a zero side falls back to the display size itself. For
        // example, (0, 1920) with display (1080, 1776) yields raw = display, which makes
        // hasSoftTSB false.
        mRawSize = (rawSize != null && rawSize.x != 0 && rawSize.y != 0) ?
                rawSize : mDisplaySize;

        if (Util.DEBUG) {
            Log.d(TAG, "setScreenParameters - > RealRawSize:" + mRealRawSize
                    + " RawSize:" + mRawSize
                    + " DisplaySize:" + mDisplaySize
                    + " DisplayRotation:" + mDisplayRotation);
        }
    }

    public LAUNCH_REQUEST_CODE getActivityRequestCode() {
        return mActivityRequestCode;
    }

    public int getRotation() {
        return mDisplayRotation;
    }

    public Point getDisplaySize() {
        return mDisplaySize;
    }

    public Point getRawSize() {
        return mRawSize;
    }

    public Point getRealRawSize() {
        return mRealRawSize;
    }

    public boolean hasSoftTSB() {
        // True whenever raw and display sizes differ in either axis; for raw (1080, 1920) and
        // display (1080, 1776) it returns true.
        return !(mRawSize.x == mDisplaySize.x && mRawSize.y == mDisplaySize.y);
    }

    public void setPreviewDisplayOrientation(int displayOrientation) {
        mPreviewDisplayOrientation = displayOrientation;
    }

    public void setActivityRequestCode(LAUNCH_REQUEST_CODE requestCode) {
        mActivityRequestCode = requestCode;
    }

    public int getPreviewDisplayOrientation() {
        return mPreviewDisplayOrientation;
    }

    public void setPreviewRect(Rect previewRect) {
        // Null becomes an empty Rect so getPreviewRect never returns null; the same holds for
        // setTouchKeepOut.
        mPreviewRect = previewRect != null ? previewRect : new Rect();
    }

    public Rect getPreviewRect() {
        return mPreviewRect;
    }

    public void setTouchKeepOut(Rect touchKeepOutRect) {
        mTouchKeepOut = (touchKeepOutRect != null) ? touchKeepOutRect : new Rect();
    }

    public Rect getTouchKeepOut() {
        return mTouchKeepOut;
    }

    /* Shared Preferences */
    public SharedPreferences getPreferences() {
        // Each of the four getters opens a separate private preferences file named by its
        // constant, resolved through the singleton.
        return CameraApp.getInstance().getSharedPreferences(SETTINGS_PREF_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getConfigPreferences() {
        return CameraApp.getInstance().getSharedPreferences(FEATURE_CONFIG_PREF_NAME, Context.MODE_PRIVATE);
    }

    public SharedPreferences getDebugReportPreferences() {
        return CameraApp.getInstance().getSharedPreferences(DEBUG_REPORT_PREF, Context.MODE_PRIVATE);
    }

    public SharedPreferences getCheckinReportPreferences() {
        return CameraApp.getInstance().getSharedPreferences(CHECKIN_REPORT_PREF, Context.MODE_PRIVATE);
    }

    /* Settings */
    public AppSettings getSettings() {
        return mAppSettings;
    }

    /* Analytics */
    public AnalyticsHelper getAnalytics() {
        return mAnalytics;
    }

    /* SaveHelper */
    public SaveHelper getSaveHelper() {
        return mSaveHelper;
    }

    public AppFeatures getAppFeatures() {
        return mAppFeatures;
    }

    public void setReturnResult(ReturnResult result) {
        mReturnResult = result;
    }

    public ReturnResult getReturnResult() {
        // When no result has been stored, a fresh ReturnResult is built on every call and not
        // kept, so changes to it are lost.
        return (mReturnResult == null) ? new ReturnResult() : mReturnResult;
    }

    public boolean isInstantOnSupported() {
        return false;
    }

    public boolean isMicrophoneMute() {
        AudioManager manager = (AudioManager) (CameraApp.getInstance()).getSystemService(
                                       Context.AUDIO_SERVICE);
        return manager.isMicrophoneMute();
    }

    public boolean isUserAMonkey() {
        return mMonkeyUser;
    }

    public boolean isUserAMotorolan() {
        return mMotorolaUser;
    }

    public void setSecure(boolean enable) {
        mSecure = enable;
    }

    public boolean isSecure() {
        return mSecure;
    }

    public void postRunnable(Runnable r) {
        mHandler.post(r);
    }

    /**
     * Fills the flags read by isUserAMonkey and isUserAMotorolan; both stay false until this is
     * called, since onCreate does not call it.
     */
    public void getUserType() {
        ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE) ;
        mMonkeyUser = ActivityManager.isUserAMonkey();
        AuthManager util = new AuthManager(this);
        mMotorolaUser = util.isUserAMotorolan();

    }

    /**
     * x comes from the framework dimen "navigation_bar_width" and y from "navigation_bar_height",
     * both in pixels; a resource that does not exist leaves its axis at 0.
     */
    public Point getNavBarSize() {
        Point navBarSize = new Point();
        Resources res = getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            navBarSize.set(0, res.getDimensionPixelSize(id));
        }
        id = res.getIdentifier("navigation_bar_width", "dimen", "android");
        if (id > 0) {
            navBarSize.set(res.getDimensionPixelSize(id), navBarSize.y);
        }
        return navBarSize;
    }

    public int getAppVersion() {
        return mVersionNo;
    }

    /**
     * Reads the persisted ringer value. If it differs from the default, the setting is reset to
     * the default first, and the stored mode is reapplied only when the device is still in the
     * silenced state: zen mode "no interruptions" where zen mode exists, otherwise the audio
     * ringer mode silent. A null value or one equal to the default leaves everything unchanged.
     */
    private void checkRingerMode(){
        RingerModeSetting ringerSetting = mAppSettings.getRingerModeSetting();
        ringerSetting.getPersistBehavior().performRead(ringerSetting);
        Integer persistedRingerMode = ringerSetting.getValue();

        if ((persistedRingerMode != null) && !(persistedRingerMode.equals(ringerSetting.getDefaultValue()))) {
            ringerSetting.setValue(ringerSetting.getDefaultValue());
            if (Util.DEBUG) {
                Log.d(TAG, "Found persisted RingerModeSetting, restoring ringer mode.");
            }
            if (RingerModeSetting.ZEN_MODE_AVAILABLE) {
                int zenMode = SettingsGlobal.getZenMode(getInstance());
                if (SettingsGlobal.ZEN_MODE_NO_INTERRUPTIONS == zenMode) {
                    SettingsGlobal.setZenMode(getInstance(), persistedRingerMode, TAG);
                }
            } else {
                AudioManager manager = (AudioManager) (CameraApp.getInstance()).getSystemService(
                                               Context.AUDIO_SERVICE);
                if (manager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
                    manager.setRingerMode(persistedRingerMode);
                }
            }
        }
    }

    public synchronized Uri getResourceUri(int resourceId) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(ContentResolver.SCHEME_ANDROID_RESOURCE);
        builder.encodedAuthority(getPackageName());
        builder.appendEncodedPath(String.valueOf(resourceId));

        return builder.build();
    }

}
