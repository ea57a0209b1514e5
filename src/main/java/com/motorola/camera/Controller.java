/*
 * Connects the hosting activity to the camera state machine. It forwards activity lifecycle calls,
 * key events and UI events into CameraFSM, and it reacts to the states the machine enters and
 * leaves. onStart must come first: it creates the helper components and the UI and registers state
 * listeners, then ends with initFsm, which resets the machine if an earlier CLOSE or ERROR asked
 * for it and sends INIT. Hardware and service listeners are registered on entry to
 * INIT_OPEN_CAMERA and released on CLOSE or ERROR. Leaving EXIT or ERROR closes the application
 * through the activity callback.
 */
package com.motorola.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.instrumentreport.CalibrationData;
import com.motorola.camera.instrumentreport.CurrentDrain;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.instrumentreport.InstrumentReportDBAccessor;
import com.motorola.camera.instrumentreport.MeasureKpi;
import com.motorola.camera.instrumentreport.VideoAnalysis;
import com.motorola.camera.limitfunctionality.FeatureLimiter;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.settings.FolioSetting;
import com.motorola.camera.ui.UI;
import com.motorola.camera.ui.UILoader;
import com.motorola.camera.ui.v3.BgProcTouchManager;
import com.motorola.camera.ui.v3.widgets.AlertPopup;
import com.motorola.camera.wear.Wearable;

public class Controller implements EventListener, CameraStateListener, SaveHelper.SavingCompleteNotifier {
    private static final String TAG = "MotoCameraController";
    /**
     * Version number handed to UILoader.loadUI when the UI is first built.
     */
    private static final int UI_VERSION = 3;

    private Activity mActivityContext = null;
    private UI mUI = null;
    private ViewGroup mRootView = null;
    private final CameraFSM mCameraFsm;
    private ActivityCallbackInterface mActivityCallback = null;
    /**
     * Prefix of the package: URI used to open this app's details page in system settings.
     */
    private final static String URI_PACKAGE = "package:";
    private OrientationEvent mOrientationEventListener = null;
    private LocationManager mLocation;
    private Battery mBattery;
    private Telephony mTelephony;
    /**
     * True between registerListeners and unregisterListeners. Repeated INIT_OPEN_CAMERA, CLOSE or
     * ERROR entries therefore never register or release the same listeners twice.
     */
    private boolean mRegistered = false;
    private BgProcTouchManager mBgProcTouchManager;
    private CalibrationData mCalibrationData;
    private CurrentDrain mCurrentDrain;
    private MeasureKpi mMeasureKpi;
    private VideoAnalysis mVideoAnalysisData;
    /**
     * Starts true, so the first initFsm resets the machine. Entering CLOSE or ERROR sets it again,
     * so the next onStart or onResume starts the machine from a reset.
     */
    private boolean mResetFsm = true;
    /**
     * Built with no looper argument, so it posts to the thread that constructs the Controller.
     * onSaveError uses it to raise ERROR on that thread rather than on the saving thread.
     */
    private Handler mHandler = new Handler();
    private Wearable mWearable;

    /**
     * The controller registers as a state listener right away, so its entry and exit hooks see
     * every transition from the first one.
     */
    public Controller(Activity appContext, ViewGroup rootContainer) {
        if(Util.DEBUG)
            Log.d(TAG, "constructor - enter");
        mRootView = rootContainer;
        mCameraFsm = new CameraFSM();
        mBgProcTouchManager = new BgProcTouchManager();

        // Register generic events
        registerForStateChangeEvents(this);

        // Save the current application context
        mActivityContext = appContext;
    }

    /**
     * createComponents must run before the registrations below. mWearable and the report objects
     * are only created there, and otherwise null would be registered.
     */
    public void onStart(ActivityCallbackInterface callback) {
        if(Util.DEBUG)
            Log.d(TAG, "start() - enter");

        mActivityCallback = callback;

        // Set the MotoCamera's parameters for a given device.
        setScreenParameters();

        if(Util.VERBOSE)
            Log.v(TAG, "stateMachine started");

        createComponents();

        // The UI is loaded and registered only once, however many times onStart runs, while
        // mUI.start is called on every onStart.
        if (mUI == null) {
            mUI = UILoader.loadUI(this, mRootView, UI_VERSION);

            // Register for events of interest
            registerForStateChangeEvents((CameraStateListener) mUI);
        }

        // starting UI
        mUI.start();

        // Only register scanning engine if not in service mode.
        if (!CameraApp.getInstance().getSettings().getCaptureIntentSetting().isServiceMode()) {
            // Register for events of interest
            registerForStateChangeEvents(ScanningEngine.getInstance());
        }

        registerForStateChangeEvents(CameraApp.getInstance().getAnalytics());
        registerForStateChangeEvents(mWearable);

        CameraApp.getInstance().getSaveHelper().addSaveListener(this);

        FeatureLimiter.start();

        // The report objects exist only when createComponents saw this report enabled. The same
        // check guards their registration here and their release in onStop.
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)){
            registerForStateChangeEvents(mCalibrationData);
            registerForStateChangeEvents(mCurrentDrain);
            registerForStateChangeEvents(mMeasureKpi);
            registerForStateChangeEvents(mVideoAnalysisData);
            CameraApp.getInstance().getCameraKpi().setKpiListener(
                    mMeasureKpi,MeasureKpi.mKpiList);
            InstrumentReportDBAccessor.getInstance().start();
        }
        
        if (Util.DEBUG) {
            Log.d(TAG, "controller UI manager created.");
            Log.d(TAG, "start() - exit");
        }

        // Runs last, so every listener registered above sees the INIT handling.
        initFsm();
    }

    /**
     * The machine gets ACTIVITY_PAUSE and then CLOSE_APP before the UI is paused.
     */
    public void onPause() {
        mCameraFsm.handleEvent(IState.EVENTS.ACTIVITY_PAUSE, null);
        mCameraFsm.handleEvent(IState.EVENTS.CLOSE_APP, null);
        if (mUI != null)
            mUI.pause();
    }

    /**
     * The UI resumes before the machine is initialized again. The listeners are rebuilt by the
     * machine's own transitions, not here.
     */
    public void onResume() {
        if (mUI != null)
            mUI.resume();
        initFsm();
    }

    /**
     * Undoes onStart's per-start registrations. The controller and the UI stay registered, since
     * they are registered only once and reused on the next onStart.
     */
    public void onStop() {
        mCameraFsm.handleEvent(IState.EVENTS.CLOSE_APP, null);

        deregisterForStateChangeEvents(ScanningEngine.getInstance());
        deregisterForStateChangeEvents(CameraApp.getInstance().getAnalytics());
        deregisterForStateChangeEvents(mWearable);

        CameraApp.getInstance().getSaveHelper().removeSaveListener(this);

        FeatureLimiter.stop();

        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)){
            deregisterForStateChangeEvents(mCalibrationData);
            deregisterForStateChangeEvents(mCurrentDrain);
            deregisterForStateChangeEvents(mMeasureKpi);
            deregisterForStateChangeEvents(mVideoAnalysisData);
            CameraApp.getInstance().getCameraKpi().unsetKpiListener(
                    mMeasureKpi,MeasureKpi.mKpiList);
            InstrumentReportDBAccessor.getInstance().stop();
        }
    }

    /**
     * Example: after ERROR sets mResetFsm, the next call resets the machine and then sends INIT. A
     * call with no CLOSE or ERROR entry in between sends INIT to the machine as it stands.
     */
    private void initFsm() {
        if (mResetFsm) {
            mCameraFsm.reset();
            mResetFsm = false;
        }
        mCameraFsm.handleEvent(IState.EVENTS.INIT, null);
    }

    /**
     * Each component is created only while its field is null, so later onStart calls reuse the
     * same instances. Report components are built only when the current-drain report is enabled.
     */
    private void createComponents() {
        if (mLocation == null)
            mLocation = new LocationManager();
        if (mOrientationEventListener == null)
            mOrientationEventListener = new OrientationEvent(mActivityContext);
        if (mBattery == null)
            mBattery = new Battery(this);
        if (mTelephony == null)
            mTelephony = new Telephony(this);
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CURRENT_REPORT)) {
            if (mCalibrationData == null)
                mCalibrationData = new CalibrationData();
            if (mCurrentDrain == null)
                mCurrentDrain = new CurrentDrain();
            if (mMeasureKpi == null)
                mMeasureKpi = new MeasureKpi();
            if (mVideoAnalysisData == null)
                mVideoAnalysisData = new VideoAnalysis();
        }

        if (mWearable == null)
            mWearable = new Wearable(this);
    }

    public interface Actions {
        void start(Context context);
        void stop(Context context);
    }

    /**
     * Called when the machine enters INIT_OPEN_CAMERA. The storage listener reports back to this
     * controller as its SavingCompleteNotifier.
     */
    private void registerListeners() {
        if (!mRegistered) {
            mLocation.startLocationUpdates(CameraApp.getInstance());
            mOrientationEventListener.enable();
            registerForRotationEvents(ScanningEngine.getInstance());
            mBattery.registerForEvents(CameraApp.getInstance());
            CameraApp.getInstance().getSaveHelper().startStorageListener(
                                            CameraApp.getInstance(), this);
            mTelephony.registerForEvents(CameraApp.getInstance());
            mRegistered=true;
            mWearable.start(CameraApp.getInstance());
        }
    }

    /**
     * Called when the machine enters CLOSE or ERROR. The rotation listener is removed before the
     * orientation source is disabled.
     */
    private void unregisterListeners() {
        if (mRegistered) {
            mLocation.stopLocationUpdates();
            deregisterForRotationEvents(ScanningEngine.getInstance());
            mOrientationEventListener.disable();
            mBattery.unregisterForEvents(CameraApp.getInstance());
            CameraApp.getInstance().getSaveHelper().stopStorageListener(CameraApp.getInstance());
            mTelephony.unregisterForEvents(CameraApp.getInstance());
            mRegistered=false;
            mWearable.stop(CameraApp.getInstance());
        }
    }

    /**
     * realSize is always the full physical display size. With the folio setting on, both size and
     * rawSize take the folio rectangle. Otherwise rawSize comes from Display.getSize and size
     * equals realSize. The current rotation is stored along with them.
     */
    private void setScreenParameters() {
        Display display = mActivityContext.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point rawSize = new Point();
        Point realSize = new Point();
        display.getRealSize(realSize);
        FolioSetting folioSetting = CameraApp.getInstance().getSettings().getFolioSetting();
        if (folioSetting.getValue()) {
            Rect rect = folioSetting.getFolioSize();
            rawSize.set(rect.width(), rect.height());
            size.set(rawSize.x, rawSize.y);
        } else {
            display.getSize(rawSize);
            size.set(realSize.x, realSize.y);
        }

        CameraApp.getInstance().setScreenParameters(size, rawSize, realSize, display.getRotation());
    }

    /**
     * Returns false while no UI is loaded, leaving the key to the activity's default handling.
     */
    public boolean onKeyDown(KeyEvent event) {
        return (mUI != null && mUI.onKeyDown(event));
    }

    public boolean onKeyUp(KeyEvent event) {
        return (mUI != null && mUI.onKeyUp(event));
    }

    public boolean onKeyLongPress(KeyEvent event) {
        return (mUI != null && mUI.onKeyLongPress(event));
    }

    public void windowHasFocus() {
        if (mUI != null)
            mUI.windowHasFocus();
    }

    private void registerForStateChangeEvents(CameraStateListener listener) {
        mCameraFsm.registerStateListener(listener);
    }

    private void deregisterForStateChangeEvents(CameraStateListener listener) {
        mCameraFsm.unregisterStateListener(listener);
    }

    public void registerForRotationEvents(OrientationEvent.OnRotationChangeListener listener) {
        mOrientationEventListener.addOnRotationChangeListener(listener);
    }

    public void deregisterForRotationEvents(OrientationEvent.OnRotationChangeListener listener) {
        mOrientationEventListener.removeOnRotationChangeListener(listener);
    }

    /**
     * Screen parameters are recomputed first, so the dispatched event and the UI already see the
     * new dimensions. The orientation source is told about the display change last.
     */
    public void orientationChanged(int rotation) {
        setScreenParameters();
        dispatchEvent(new Event(Event.ACTION.ACTIVITY_ORIENTATION_CHANGE));
        if (mUI != null)
            mUI.orientationChanged(rotation);
        if (mOrientationEventListener != null)
            mOrientationEventListener.displayChanged();
    }

    /*
     * This interface is used for callbacks from the Controller to the Activity.
     */
    public interface ActivityCallbackInterface {
        /**
         * Close the application
         * @param result Result to associate with the application
         */
        void closeApplication(Util.ReturnResult result);

        /**
         * Start an activity
         * @param info Information about the activity to start
         */
        void startActivity(Util.ActivityLaunchRequestInfo info);

        /**
         * Check for the provided permission with the user
         * @param requestCode Permission request code to check
         */
        void checkPermission(int requestCode);

        /**
         * Tell the activity that there is an incoming phone call
         */
        void incomingCall();
    }

    /**
     * An incoming call informs the activity as well as reaching the machine. The return value is
     * the machine's handled flag for the event.
     */
    @Override
    public boolean dispatchEvent(Event event) {
        if (Event.ACTION.INCOMING_CALL == event.getAction() && mActivityCallback != null) {
            mActivityCallback.incomingCall();
        }

        return mCameraFsm.handleUIEvent(event);
    }

    /**
     * Needs mActivityCallback, which onStart sets, so this must not be reached before onStart.
     */
    @Override
    public void startActivity(Util.ActivityLaunchRequestInfo launchRequest) {
        mActivityCallback.startActivity(launchRequest);
    }

    @Override
    public void checkPermission(int permRequestCode) {
        mActivityCallback.checkPermission(permRequestCode);
    }

    @Override
    public BgProcTouchManager getBgProcTouchManager()
    {
        return mBgProcTouchManager;
    }

    /**
     * Runs for every state the machine enters, because the constructor registered the controller.
     */
    @Override
    public void onCameraStateEntry(States newState) {
        switch(newState) {
            case INIT_OPEN_CAMERA:
                registerListeners();
                break;
            case PERMISSIONS:
                // The request code comes from the state's Bundle under the key
                // "perm_request_code".
                int permissionCheckCode = ((Bundle) newState.getStateData()).getInt(
                        "perm_request_code");

                PermissionsManager permissionsManager = PermissionsManager.getInstance();

                // When critical permissions are denied, the device is secure, or the user chose
                // not to be asked again, no new request is made. Instead a popup offers the app's
                // settings page. Otherwise a request goes out only if none is already awaiting the
                // user's answer.
                if (permissionsManager.criticalPermissionsDenied()
                        || CameraApp.getInstance().isSecure()
                        || permissionsManager.doNotShowAgain(permissionCheckCode,mActivityContext)) {

                    AlertPopup.AlertPopupData alertData = new AlertPopup.AlertPopupData();

                    alertData.title = R.string.perm_required_alert_title;
                    alertData.message = R.string.perm_required_alert_msg;
                    alertData.setPositiveButton(R.string.perm_required_alert_button_app_info,
                            new AlertPopup.OnClickListener() {
                                @Override
                                public void onClick(AlertPopup popup) {
                                    Intent appInfoIntent = new Intent(
                                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    // FLAG_ACTIVITY_NEW_TASK starts the settings screen in its own
                                    // task.
                                    appInfoIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    appInfoIntent.setData(Uri.parse(URI_PACKAGE + mActivityContext.getPackageName()));
                                    Controller.this.startActivity(new Util.ActivityLaunchRequestInfo(appInfoIntent,
                                            null, Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE, 0));
                                }
                            });

                    Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP, alertData);
                } else if (!permissionsManager.isWaitingUserAction()) {
                    checkPermission(permissionCheckCode);
                }
                break;
            // Both states release the listeners and mark the machine for reset on the next
            // initFsm.
            case CLOSE:
            case ERROR:
                unregisterListeners();
                mResetFsm = true;
                break;
            default:
                break;
        }
    }

    /**
     * Leaving EXIT or ERROR ends the app with the return result held by CameraApp.
     */
    @Override
    public void onCameraStateExit(States oldState) {
        switch (oldState) {
            case EXIT:
            case ERROR:
                mActivityCallback.closeApplication(CameraApp.getInstance().getReturnResult());
                break;
            default:
                break;
        }
    }

    /**
     * Example: changeEvent true with the folio now closed leaves screen parameters unchanged and
     * dispatches FOLIO_CLOSED. changeEvent false recomputes parameters and dispatches nothing.
     */
    public void setFolio(boolean changeEvent) {
        boolean isFolioClosed = CameraApp.getInstance().getSettings()
                .getFolioSetting().getValue();

        // Do not set screen parameters when a change event closes the folio.
        if (!changeEvent || !isFolioClosed)
            setScreenParameters();

        if (changeEvent) {
            if (isFolioClosed) {
                dispatchEvent(new Event(Event.ACTION.FOLIO_CLOSED));
            } else {
                dispatchEvent(new Event(Event.ACTION.FOLIO_OPENED));
            }
        }
    }

    /**
     * May be called off the handler's thread, so the ERROR event is posted there instead of
     * dispatched inline.
     */
    @Override
    public void onSaveError(CameraData taskInfo) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchEvent(
                        new Event(Event.ACTION.ERROR));
            }
        });
    }

    /**
     * A completed save needs no action from the controller.
     */
    @Override
    public void onSaveComplete(CameraData taskInfo) {
    }
}
