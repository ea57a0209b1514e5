/*
 * Drives the pro-mode big-wheel panel: five circular seek bars for exposure compensation, ISO,
 * shutter time, white balance and manual focus, each paired with a flag view that shows its
 * current value. Camera state callbacks inflate, show, hide and reset the panel, while the wheel
 * listener callbacks turn an angle between -mMarkDegree and +mMarkDegree into a setting value,
 * refresh the matching flag and dispatch SETTINGS_PRO_WHEEL_UPDATE_PARAM. The getXRotation methods
 * turn stored settings back into angles and also store the per-step interval fields, which the
 * update and flag methods then read, so a rotation method has to run before its wheel's bucket
 * search. Flag labels are also kept in the public static mMapKey2Resource and mBarWbFlag. The
 * Bundle held as SETTINGS_PRO_WHEEL_OPENED state data carries the clicked wheel index and the
 * reset and need-show booleans.
 */
package com.motorola.camera.ui;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ExposureCompSetting;
import com.motorola.camera.settings.FocusModeSetting;
import com.motorola.camera.settings.IsoSetting;
import com.motorola.camera.settings.QcExposureTimeSetting;
import com.motorola.camera.settings.QcManualFocusSetting;
import com.motorola.camera.settings.SettingMedia;
import com.motorola.camera.settings.WhiteBalanceSetting;
import com.motorola.camera.ui.v3.uicomponents.AbstractComponent;
import com.motorola.camera.ui.v3.widgets.RotateImageView;
import com.motorola.camera.ui.v3.widgets.RotateTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ProSettingWheelUI extends AbstractComponent implements
        BigCircleSeekBarView.OnBigWheelBarChangeListener {
    /**
     * Keys into mMapKey2Resource for the four wheels whose flag is text; white balance has no key
     * because its flag is an image tracked through mBarWbFlag.
     */
    public static final String ISO_WHEEL = "ISO";
    public static final String SHUTTER_WHEEL = "SHUTTER";
    public static final String EXP_WHEEL = "EXP";
    public static final String MF_WHEEL = "MF";
    /**
     * Keys read from or written into the SETTINGS_PRO_WHEEL_OPENED state Bundle: the clicked index
     * is read on state entry, and the reset and need-show booleans are written by
     * setProWheelOpenStateValues.
     */
    public static final String M_CLICK_INDEX = "Current_click_index";
    public static final String M_RESET = "Reset_update_parameters";
    public static final String M_NEED_SHOW = "Need_Show";

    /**
     * Wheel numbers as carried under M_CLICK_INDEX, where 0 means the whole panel. Each number
     * minus one is the wheel's position in mBigWheel and mBigWheelFlag, because initViewIfNeed
     * adds them in the order EXP, ISO, SHUTTER, WB, MF.
     */
    public static final int M_INT_EXP_WHEEL = 1;
    public static final int M_INT_ISO_WHEEL = 2;
    public static final int M_INT_SHUTTER_WHEEL = 3;
    public static final int M_INT_WB_WHEEL = 4;
    public static final int M_INT_MF_WHEEL = 5;

    /**
     * Holds the mString field of the SettingMedia for the white balance bucket last shown on the
     * flag, or 91 after a reset or when no bucket matched the angle.
     */
    public static int mBarWbFlag = 91;

    public static final String SPACE = " ";

    /**
     * Static map built when the class loads, so CameraApp must already exist by then. It starts
     * with "0.0" for exposure and the auto string for the other three wheels, the same values
     * resetSidebarDefaultValue writes back later.
     */
    public static final HashMap<String, String> mMapKey2Resource = new HashMap<String, String>() {
        {
            put(EXP_WHEEL, getExposureCompString(0));
            put(ISO_WHEEL, CameraApp.getInstance().getString(R.string.pro_side_bar_auto));
            put(SHUTTER_WHEEL, CameraApp.getInstance().getString(R.string.pro_side_bar_auto));
            put(MF_WHEEL, CameraApp.getInstance().getString(R.string.pro_side_bar_auto));
        }
    };


    private static final String TAG = ProSettingWheelUI.class
            .getSimpleName();

    private RelativeLayout bigWheelRootLayout = null;
    private BigCircleSeekBarView mBigWheelWB = null;
    private BigCircleSeekBarView mBigWheelISO = null;
    private BigCircleSeekBarView mBigWheelEXP = null;
    private BigCircleSeekBarView mBigWheelShutter = null;
    private BigCircleSeekBarView mBigWheelMF = null;
    private ArrayList<BigCircleSeekBarView> mBigWheel = null;
    private ArrayList<View> mBigWheelFlag = null;
    private RotateImageView mBigWheelWBFlag = null;
    private RotateTextView mBigWheelISOFlag = null;
    private RotateTextView mBigWheelEXPFlag = null;
    private RotateTextView mBigWheelShutterFlag = null;
    private RotateTextView mBigWheelMFFlag = null;
    private RotateImageView mBigWheelReset = null;
    private RotateImageView mBigWheelClose = null;
    /**
     * True when the panel was opened for a single wheel, meaning a click index from 1 to 5. Reset
     * then clears only that wheel, and touch-up leaves the other wheels hidden.
     */
    private boolean mIsSingleShow = false;
    /**
     * Set the first time the whole panel is shown after entering the opened state, so that all
     * wheels and flags are made visible only once per full-panel session. It is cleared by a
     * single-wheel open, MODE_SETUP and cleanUp.
     */
    private boolean mIsFirstShow = false;

    /**
     * The interval fields give the degrees between neighbouring supported values. Each is written
     * only by its getXRotation method and then read by the bucket searches in the update methods
     * and in changeSettingFlag.
     */
    private float mIntervalDegreeShutter;
    private ExposureCompSetting mExposureCompSetting;
    private WhiteBalanceSetting mWhiteBalanceSetting;
    private QcExposureTimeSetting mExposureTimeSetting;
    private float mIntervalDegreeWB;
    private float mIntervalDegreeIso;
    /**
     * Half the arc, read with getDimensionPixelSize so it is an integer. It stays 0 until
     * rotationView or updateMF loads it, and until then every interval is 0 and no bucket can
     * match.
     */
    private int mMarkDegree;
    private boolean mIsMFDisable = false;
    /**
     * -1 when no index has been set, 0 for the whole panel, and 1 to 5 for a single wheel as
     * numbered by the M_INT_* constants.
     */
    private int mCurBigIndex = -1;

    /**
     * The only state in which the view stub is inflated, as returned by viewStubInflationStates.
     */
    private static final List<States> sInflationStates;
    static {
        List<States> states = new ArrayList<States>();
        states.add(States.SETTINGS_PRO_WHEEL_OPENED);
        sInflationStates = Collections.unmodifiableList(states);
    }

    public ProSettingWheelUI(View parent, EventListener eventHandler) {
        super(parent, eventHandler);
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    /**
     * Inflates the panel layout and drops the stub reference, then looks up every wheel, flag and
     * button and restores the default labels. Most other methods dereference these view fields
     * without checks, so this has to run before any wheel callback.
     */
    @Override
    protected void inflateViewStub() {
        mParentView = mViewStub.inflate();
        mViewStub = null;
        initViewIfNeed();
        resetSidebarDefaultValue();
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);

        switch (state) {
            // The sound player is initialized on preview start and mode setup only in pro mode,
            // while CLOSE uninitializes it whatever the mode.
            case INIT_START_PREVIEW:
                if(isProMode()) {
                    SettingSoundPlayer.getInstance().initSettingSoundPlayer(
                            CameraApp.getInstance().getApplicationContext());
                }
                break;
            // Clears the flags, labels and saved open-state Bundle before positioning the wheels.
            // rotationView also reloads mMarkDegree and recomputes every interval.
            case MODE_SETUP:
                if (isProMode()) {
                    SettingSoundPlayer.getInstance().initSettingSoundPlayer(
                            CameraApp.getInstance().getApplicationContext());
                    initDefaultValue();
                    rotationView();
                }
                break;
            // Resets both the wheels and the settings themselves, since each reset method also
            // writes its default value through the matching update method.
            case ERROR:
                if (isProMode()) {
                    resetAllDefaultValue();
                }
                break;
            case IDLE:
                if (isProMode()) {
                    cleanProMode();
                }
                break;
            case SWITCH_CAMERA_CLOSE:
                if (isProMode()) {
                    cleanUp();
                }
                break;
            case EXPOSURE_COMP_SET:
            case EXPOSURE_COMP_CANCEL_AUTO_FOCUS:
                if (isProMode()) {
                    updateExposureCompStringFromSetting();
                    updateSettingFlag();
                }
                break;
            case SETTINGS_PRO_WHEEL_OPENED:
                // Without a Bundle the index stays -1 and the whole panel is shown. With a Bundle
                // that lacks M_CLICK_INDEX, Bundle.getInt returns 0, which also selects the whole
                // panel.
                mCurBigIndex = -1;
                Bundle bundle = (Bundle)state.getStateData();
                if (bundle != null) {
                    for(BigCircleSeekBarView view : mBigWheel) {
                        view.initMark();
                    }
                    mCurBigIndex = bundle.getInt(M_CLICK_INDEX);
                }

                animateShow();
                showOrHideMF();
                showProModePanel();

                // In whole-panel mode, all wheels and flags are made visible only on the first
                // entry, and later entries just re-angle the wheels and refresh the flags. For
                // example, a click index of 3 sets mIsSingleShow and calls showSideBarItem(2),
                // which shows only the shutter wheel and its flag.
                if (isWholeShowBigWheel()) {
                    if(!mIsFirstShow) {
                        showOrHideBigWheelView(true);
                        showOrHideBigWheelFlag(true);
                        mIsFirstShow  = true;
                    }

                    rotationView();
                    updateSettingFlag();
                } else {
                    mIsFirstShow = false;
                    if (mCurBigIndex == 0) {
                        mIsSingleShow = false;
                    } else {
                        mIsSingleShow = true;
                    }
                    updateSettingFlag();
                    showSideBarItem(mCurBigIndex - 1);
                }
                break;
            // Hides the panel only if it was ever inflated, because before that the view fields
            // are still null.
            case CLOSE:
                SettingSoundPlayer.getInstance().uninitSettingSoundPlayer();
                if (isViewStubInflated()) {
                    animateHide();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);
        switch(state) {
        case SETTINGS_PRO_WHEEL_OPENED:
            if (isViewStubInflated()) {
                animateHide();
            }
            break;
        case DTFE_DISABLE_ROI_CLEAR_AREAS:
        case SINGLE_TAP_FOCUS_START:
            if (isProMode()) {
                updateExposureCompStringFromSetting();
                updateSettingFlag();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void rotate (int orientation) {
        super.rotate(orientation);

        if (mBigWheelWBFlag != null) {
            mBigWheelWBFlag.setOrientation(orientation);
        }

        if (mBigWheelISOFlag != null) {
            mBigWheelISOFlag.setOrientation(orientation);
        }

        if (mBigWheelEXPFlag != null) {
            mBigWheelEXPFlag.setOrientation(orientation);
        }

        if (mBigWheelShutterFlag != null) {
            mBigWheelShutterFlag.setOrientation(orientation);
        }

        if (mBigWheelMFFlag != null) {
            mBigWheelMFFlag.setOrientation(orientation);
        }
    }

    /**
     * Raises the panel root above its siblings and shows the reset button, but only when the root
     * layout was found.
     */
    private void showProModePanel() {
        if (bigWheelRootLayout != null) {
            bigWheelRootLayout.bringToFront();
            if (mBigWheelReset != null) {
                mBigWheelReset.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters: flag views and shared labels go back to their defaults first, and then
     * cleanProMode drops the single-wheel state and the saved Bundle.
     */
    private void initDefaultValue() {
        mIsMFDisable = false;
        mIsFirstShow = false;
        resetFlagDefaultValue();
        resetSidebarDefaultValue();
        cleanProMode();

    }

    /**
     * Clearing the state data makes the next open without a fresh Bundle show the whole panel. It
     * also turns setProWheelOpenStateValues into a no-op until new data is set.
     */
    private void cleanProMode() {
        mIsSingleShow = false;
        mCurBigIndex = -1;
        Bundle bundle = (Bundle)States.SETTINGS_PRO_WHEEL_OPENED.getStateData();
        if (bundle != null) {
            States.SETTINGS_PRO_WHEEL_OPENED.setStateData(null);
        }
    }

    /**
     * Unlike initDefaultValue, this also writes default values back into every setting through
     * resetAllDefaultValue.
     */
    private void cleanUp() {
        mIsMFDisable = false;
        mIsFirstShow = false;
        resetAllDefaultValue();
    }

    /**
     * Returns false when the settings object or its mode setting is missing, so callers can use it
     * before settings exist.
     */
    public static boolean isProMode() {
        AppSettings settings = CameraApp.getInstance().getSettings();
        if (settings != null && settings.getModeSetting() != null
                && settings.getModeSetting().isProMode()) {
             return true;
        }

        return false;
    }

    /**
     * True for -1 (no index) and 0 (whole panel); every other index selects a single wheel.
     */
    private boolean isWholeShowBigWheel() {
        if ((-1 == mCurBigIndex) || mCurBigIndex == 0) {
            return true;
        }
        return false;
    }

    /**
     * Always true for the back camera. For another camera it returns false only when the focus
     * mode setting exists and lists "fixed" among its supported values. The settings object itself
     * is not null-checked here, unlike in isProMode.
     */
    public static boolean isFrontSupportMF() {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        final FocusModeSetting focusModeSetting = settings.getFocusModeSetting();
        if (settings.getCameraFacingSetting().isBackCamera()) {
            return true;
        }

        if (focusModeSetting == null || !focusModeSetting.getSupportedValues().contains(
                "fixed")) {
            return true;
        }

        return false;
    }

    /**
     * Hiding the MF wheel sets mIsMFDisable, which the show methods and showSideBarItem read to
     * skip MF. The flag is not cleared here when MF becomes supported again, only by
     * initDefaultValue and cleanUp.
     */
    private void showOrHideMF() {
        if (mBigWheelMF != null) {
            if (!isFrontSupportMF()) {
                mIsMFDisable = true;
                mBigWheelMF.setVisibility(View.INVISIBLE);
                mBigWheelMFFlag.setVisibility(View.INVISIBLE);
            } else if (mIsMFDisable) {
                mBigWheelMF.setVisibility(View.VISIBLE);
                mBigWheelMFFlag.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Each rotation call is evaluated before changeSettingFlag runs, so the interval field that
     * the flag's bucket search reads is fresh for the current list of supported values.
     */
    private void updateSettingFlag() {
        changeSettingFlag(mBigWheelEXP, getExposureRotation());
        changeSettingFlag(mBigWheelISO, getISORotation());
        changeSettingFlag(mBigWheelMF, getMFRotation());
        changeSettingFlag(mBigWheelWB, getWBRotation());
        changeSettingFlag(mBigWheelShutter, getShutterRatation());
    }

    /**
     * The argument is mCurBigIndex minus one. When MF is disabled the loop stops one short, so the
     * MF entry, which is last in the list, keeps the hidden state that showOrHideMF gave it. Index
     * 0 (EXP), for example, shows the exposure wheel, turns it to the stored exposure angle and
     * hides the others.
     */
    private void showSideBarItem(int curIndex) {
        if (mBigWheel != null) {
            int size = mBigWheel.size();
            if (mIsMFDisable) {
                size--;
            }
            for(int i = 0; i < size; i++) {
                if (i == curIndex) {
                    mBigWheel.get(curIndex).setVisibility(View.VISIBLE);
                    mBigWheelFlag.get(curIndex).setVisibility(View.VISIBLE);
                    switch(mCurBigIndex) {
                    case M_INT_EXP_WHEEL:
                        mBigWheel.get(curIndex).rotationBarView(getExposureRotation());
                        break;
                    case M_INT_ISO_WHEEL:
                        mBigWheel.get(curIndex).rotationBarView(getISORotation());
                        break;
                    case M_INT_SHUTTER_WHEEL:
                        mBigWheel.get(curIndex).rotationBarView(getShutterRatation());
                        break;
                    case M_INT_WB_WHEEL:
                        mBigWheel.get(curIndex).rotationBarView(getWBRotation());
                        break;
                    case M_INT_MF_WHEEL:
                        mBigWheel.get(curIndex).rotationBarView(getMFRotation());
                        break;
                    default:
                        break;
                    }

                } else {
                    mBigWheel.get(i).setVisibility(View.INVISIBLE);
                    mBigWheelFlag.get(i).setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Reloads the half-arc size from resources before positioning each wheel, because every
     * rotation method scales by it.
     */
    public void rotationView() {
        mMarkDegree = CameraApp.getInstance().getResources().getDimensionPixelSize(
                R.dimen.big_circle_seekbar_mark_start_degree);
        if (mBigWheelWB != null) {
            mBigWheelWB.rotationBarView(getWBRotation());
        }

        if (mBigWheelISO != null) {
            mBigWheelISO.rotationBarView(getISORotation());
        }

        if (mBigWheelEXP != null) {
            mBigWheelEXP.rotationBarView(getExposureRotation());
        }

        if (mBigWheelShutter != null) {
            mBigWheelShutter.rotationBarView(getShutterRatation());
        }

        if (mBigWheelMF != null) {
            mBigWheelMF.rotationBarView(getMFRotation());
        }
    }

    /**
     * A null or default manual focus value puts the wheel at the left end. Otherwise the position
     * is linear: rotate = 2*mark*(mf-min)/(max-min) - mark. For example, with mark 60, min 0, max
     * 100 and mf 25, this gives 30-60 = -30. A value that is not an integer makes Integer.valueOf
     * throw NumberFormatException.
     */
    private float getMFRotation() {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        final QcManualFocusSetting manualFocusSetting = settings.getQcManualFocusSetting();
        final FocusModeSetting focusModeSetting = settings.getFocusModeSetting();
        float rotate;
        int mf;
        String currentMF = manualFocusSetting.getValue();
        String focusMode = focusModeSetting.getValue();

        if (Util.DEBUG) {
            Log.d(TAG, "focusMode: " + focusMode + ",currentMF = " + currentMF);
        }

        if (currentMF == null || manualFocusSetting.getDefaultValue().equals(currentMF)) {
            rotate = -mMarkDegree;
        } else {
            mf =  Integer.valueOf(currentMF);
            rotate = ((mMarkDegree * (mf - Float.valueOf(manualFocusSetting.getMinValue())) * 2)
                    / (Float.valueOf(manualFocusSetting
                    .getMaxValue()) - Float.valueOf(manualFocusSetting.getMinValue())))
                    - mMarkDegree;
            if (Util.DEBUG) {
                Log.d(TAG, "getMFRotation: " + rotate + "  [mf] " + mf);
            }
        }

        return rotate;
    }

    /**
     * The interval is 2*mark divided by (count-1), with Math.max keeping a single-value list from
     * dividing by zero. For example, mark 60 and 7 values give an interval of 20, and index 3 maps
     * to 0, the centre. A value not in the list has index -1 and lands at -mark-interval. The
     * interval is stored for getShutterValue and the shutter flag.
     */
    private float getShutterRatation() {
        String mCurrentET;
        float rotation;
        mExposureTimeSetting = CameraApp.getInstance().getSettings()
                .getQcExposureTimeSetting();
        mCurrentET = mExposureTimeSetting.getValue();
        mIntervalDegreeShutter = mMarkDegree * 2
                / Math.max(1.0f, (mExposureTimeSetting.getAllowedSupportedValues()
                        .size() - 1.0f));
        rotation =  -mMarkDegree + mIntervalDegreeShutter
                * mExposureTimeSetting.getAllowedSupportedValues().indexOf(mCurrentET);

        return rotation;
    }

    /**
     * Same mapping as the shutter wheel but with no guard on the divisor: mark 60 and 5 values
     * give an interval of 30, so index 0 sits at -60 and index 4 at +60. The interval is stored
     * for updateISO and the ISO flag.
     */
    private float getISORotation() {
        final IsoSetting setting = CameraApp.getInstance().getSettings().getIsoSetting();
        String mCurrentISO = setting.getValue();
        int isoCount = setting.getAllowedSupportedValues().size();
        float rotation;
        mIntervalDegreeIso = mMarkDegree * 2 / (float) (isoCount - 1);
        rotation =  -mMarkDegree
                + mIntervalDegreeIso * setting.getAllowedSupportedValues().indexOf(mCurrentISO);
        return rotation;
    }

    /**
     * Same mapping as ISO. The interval is stored for updateWhiteBalanceAt and the white balance
     * flag, so this has to run before those read mIntervalDegreeWB.
     */
    private float getWBRotation() {
        final WhiteBalanceSetting setting = CameraApp.getInstance().getSettings().
                getWhiteBalanceSetting();
        final String mCurrentWb = setting.getValue();
        final List<String> allowedSupportedValues =
                setting.getAllowedSupportedValues();
        int wbCount = allowedSupportedValues.size();

        float rotation;
        mIntervalDegreeWB = mMarkDegree * 2 / (float) (wbCount - 1);
        rotation =  -mMarkDegree + mIntervalDegreeWB
                * allowedSupportedValues.indexOf(mCurrentWb);

        return rotation;
    }

    /**
     * Maps the compensation index linearly onto the arc. For example, with mark 60, min -12 and
     * max 12, the interval is 120/24 = 5, so index 0 gives -60+12*5 = 0. On a symmetric range zero
     * compensation therefore sits at the centre, which is the position resetExp uses.
     */
    private float getExposureRotation() {
        mExposureCompSetting = CameraApp.getInstance().getSettings()
                .getExposureCompSetting();
        int currentExposure = mExposureCompSetting.getValue().intValue();
        int minEx = mExposureCompSetting.getMinValue().intValue();
        int maxEx = mExposureCompSetting.getMaxValue().intValue();
        float intervalDegreeExp = mMarkDegree * 2
                / Math.max(1.0f, (float)(maxEx - minEx));
        float rotation =  -mMarkDegree + (currentExposure - minEx)
                * intervalDegreeExp;
        return rotation;
    }

    /**
     * The lists are rebuilt on every call, but a view is added to them only when its field is
     * still null. The add order EXP, ISO, SHUTTER, WB, MF must stay aligned with the M_INT_*
     * numbers minus one, because showSideBarItem and resetSingleSideBar index the lists by that
     * offset.
     */
    private void initViewIfNeed() {
        mBigWheel = new ArrayList<BigCircleSeekBarView>();
        mBigWheelFlag = new ArrayList<View>();

        if (bigWheelRootLayout == null) {
            bigWheelRootLayout = (RelativeLayout)
                    mParentView.findViewById(R.id.camera_setting_big_wheel_root_layout);
        }

        if (mBigWheelEXP == null) {
            mBigWheelEXP = (BigCircleSeekBarView) mParentView
                   .findViewById(R.id.cameraSettingBigWheelExposure);
            mBigWheel.add(mBigWheelEXP);
        }
        mBigWheelEXP.setOnBigWheelBarChangeListener(this);

        if (mBigWheelISO == null) {
            mBigWheelISO = (BigCircleSeekBarView) mParentView.
                    findViewById(R.id.cameraSettingBigWheelISO);
            mBigWheel.add(mBigWheelISO);
        }
        mBigWheelISO.setOnBigWheelBarChangeListener(this);

        if (mBigWheelShutter == null) {
            mBigWheelShutter = (BigCircleSeekBarView) mParentView.
                    findViewById(R.id.cameraSettingBigWheelShutter);
            mBigWheel.add(mBigWheelShutter);
        }
        mBigWheelShutter.setOnBigWheelBarChangeListener(this);

        if (mBigWheelWB == null) {
            mBigWheelWB = (BigCircleSeekBarView) mParentView.
                    findViewById(R.id.cameraSettingBigWheelWB);
            mBigWheel.add(mBigWheelWB);
        }
        mBigWheelWB.setOnBigWheelBarChangeListener(this);

        if (mBigWheelMF == null) {
            mBigWheelMF = (BigCircleSeekBarView) mParentView.
                    findViewById(R.id.cameraSettingBigWheelMF);
            mBigWheel.add(mBigWheelMF);
        }
        mBigWheelMF.setOnBigWheelBarChangeListener(this);

        if (mBigWheelEXPFlag == null) {
            mBigWheelEXPFlag = (RotateTextView) mParentView.
                    findViewById(R.id.camera_bigwheel_exposure_flag);
            mBigWheelFlag.add(mBigWheelEXPFlag);
        }

        if (mBigWheelISOFlag == null) {
            mBigWheelISOFlag = (RotateTextView) mParentView.
                    findViewById(R.id.camera_bigwheel_iso_flag);
            mBigWheelFlag.add(mBigWheelISOFlag);
        }

        if (mBigWheelShutterFlag == null) {
            mBigWheelShutterFlag = (RotateTextView) mParentView.
                    findViewById(R.id.camera_bigwheel_shutter_flag);
            mBigWheelFlag.add(mBigWheelShutterFlag);
        }

        if (mBigWheelWBFlag == null) {
            mBigWheelWBFlag = (RotateImageView) mParentView.
                    findViewById(R.id.camera_bigwheel_whiteblance);
            mBigWheelFlag.add(mBigWheelWBFlag);
        }

        if (mBigWheelMFFlag == null) {
            mBigWheelMFFlag = (RotateTextView) mParentView.
                    findViewById(R.id.camera_bigwheel_mp_flag);
            mBigWheelFlag.add(mBigWheelMFFlag);
        }

        if (mBigWheelReset == null) {
            mBigWheelReset = (RotateImageView) mParentView.
                    findViewById(R.id.bigWheelReset);
        }

        // The click listeners are set on every call, replacing any earlier ones.
        mBigWheelReset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onResetClick(v);
            }
        });

        if (mBigWheelClose == null) {
            mBigWheelClose = (RotateImageView) mParentView.
                    findViewById(R.id.bigWheelClose);
        }

        mBigWheelClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onCloseClick(v);
            }
        });
    }

    /**
     * Ignores clicks while the button is not visible. Otherwise it resets either the single shown
     * wheel or all of them, marks the reset in the open-state Bundle, and dispatches an update
     * event that always names ISO as the setting. Afterwards the panel counts as whole-panel mode.
     */
    private void onResetClick(View v) {
        int nVisibility = v.getVisibility();

        if (nVisibility == View.VISIBLE) {
            resetDefaultValue();
            setProWheelOpenStateValues(M_RESET, true);
            Bundle bundle = new Bundle();
            bundle.putInt("setting_style", Event.SettingStyle.SETTING_WHEEL.ordinal());
            bundle.putSerializable("setting", AppSettings.SETTING.ISO);
            mEventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_PRO_WHEEL_UPDATE_PARAM, bundle));
            mIsSingleShow = false;
        }
    }

    /**
     * The shared labels are reset only when every wheel already sits at its default angle; the
     * closed event is dispatched either way.
     */
    private void onCloseClick(View v) {
        mIsSingleShow = false;
        resetSideBarMapValue();
        mEventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_PRO_WHEEL_CLOSED));
    }

    /**
     * Unlike resetDefaultValue, this ignores single-wheel mode and always resets all five wheels
     * and their settings.
     */
    private void resetAllDefaultValue() {
        resetSidebarDefaultValue();
        resetExp();
        resetISO();
        resetShutterSpeed();
        resetMF();
        resetWB();
    }

    /**
     * Compares exact float angles: exposure must sit at the centre (0) and the others at the left
     * end. Each call also refreshes that wheel's interval field as a side effect.
     */
    private void resetSideBarMapValue() {
        if (getExposureRotation() == 0 && getISORotation() == -mMarkDegree &&
                getShutterRatation() == -mMarkDegree && getMFRotation() == -mMarkDegree
                && getWBRotation() == -mMarkDegree) {
            resetSidebarDefaultValue();
        }
    }

    /**
     * Updating with angle 0 stores round(min + (max-min)*0.5). For example, a range from -12 to 12
     * gives 0.
     */
    private void resetExp() {
        if (mBigWheelEXP != null) {
            mBigWheelEXP.rotationBarView(0);
            updateExposureComp(0);
        }
        if (mBigWheelEXPFlag != null) {
            mBigWheelEXPFlag.setText(getExposureCompString(0));
        }

    }

    /**
     * -mark falls in bucket 0, so the first allowed ISO value is stored. If mIntervalDegreeIso is
     * still 0, every bucket is empty and "auto" is stored instead.
     */
    private void resetISO() {
        if (mBigWheelISO != null) {
            mBigWheelISO.rotationBarView(-mMarkDegree);
            updateISO(-mMarkDegree);
        }
        if (mBigWheelISOFlag != null) {
            mBigWheelISOFlag.setText(CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
        }
    }

    /**
     * -mark maps to the first allowed shutter value. If mIntervalDegreeShutter is still 0, no
     * bucket matches and "0" is stored.
     */
    private void resetShutterSpeed() {
        if (mBigWheelShutter != null) {
            mBigWheelShutter.rotationBarView(-mMarkDegree);
            updateShutterSpeed(-mMarkDegree);
        }
        if (mBigWheelShutterFlag != null) {
            mBigWheelShutterFlag.setText(CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
        }
    }

    /**
     * updateMF(-mark) gives beginDegree 0 and so stores the minimum focus value. It also selects
     * continuous-picture when that mode is supported.
     */
    private void resetMF() {
        if (mBigWheelMF != null) {
            mBigWheelMF.rotationBarView(-mMarkDegree);
            updateMF(-mMarkDegree);
        }
        if (mBigWheelMFFlag != null) {
            mBigWheelMFFlag.setText(CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
        }
    }

    /**
     * Passes the integer -mark through updateWhiteBalance, so the first allowed white balance
     * value is stored when the interval has been computed, and "auto" when it has not.
     */
    private void resetWB() {
        if (mBigWheelWB != null) {
            mBigWheelWB.rotationBarView(-mMarkDegree);
            updateWhiteBalance(-mMarkDegree);
        }
        if (mBigWheelWBFlag != null) {
            mBigWheelWBFlag.setImageResource(R.drawable.camera_pro_setting_flag_auto);
        }
    }

    /**
     * In single-wheel mode only the wheel at mCurBigIndex is reset. Otherwise the labels and all
     * five wheels and settings go back to their defaults.
     */
    private void resetDefaultValue() {
        if (mIsSingleShow) {
            resetSingleSideBar();
        } else {
            resetSidebarDefaultValue();
            resetExp();
            resetISO();
            resetShutterSpeed();
            resetMF();
            resetWB();
        }
    }

    /**
     * Touches only the static labels and mBarWbFlag; neither the views nor the settings change.
     */
    private void resetSidebarDefaultValue() {
        if (mMapKey2Resource != null) {
            mMapKey2Resource.put(EXP_WHEEL, getExposureCompString(0));
            mMapKey2Resource.put(ISO_WHEEL, CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
            mMapKey2Resource.put(SHUTTER_WHEEL, CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
            mMapKey2Resource.put(MF_WHEEL, CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
        }
        mBarWbFlag = 91;
    }

    /**
     * Touches only the flag views, not the static map or the settings.
     */
    private void resetFlagDefaultValue() {
        if (mBigWheelEXPFlag != null) {
            mBigWheelEXPFlag.setText(getExposureCompString(0));
        }
        if (mBigWheelISOFlag != null) {
            mBigWheelISOFlag.setText(CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
        }
        if (mBigWheelShutterFlag != null) {
            mBigWheelShutterFlag.setText(CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
        }
        if (mBigWheelMFFlag != null) {
            mBigWheelMFFlag.setText(CameraApp.getInstance().
                    getString(R.string.pro_side_bar_auto));
        }
        if (mBigWheelWBFlag != null) {
            mBigWheelWBFlag.setImageResource(R.drawable.camera_pro_setting_flag_auto);
        }
    }

    /**
     * The loop only finds position mCurBigIndex-1, so an index outside 1 to 5 resets nothing.
     * White balance has no map entry, so its case restores mBarWbFlag instead.
     */
    private void resetSingleSideBar() {
        if (mBigWheel != null) {
            for(int i = 0; i < mBigWheel.size(); i++) {

                if (i == (mCurBigIndex - 1)) {
                    switch(mCurBigIndex) {
                    case M_INT_EXP_WHEEL:
                        mMapKey2Resource.put(EXP_WHEEL, getExposureCompString(0));
                        resetExp();
                        break;
                    case M_INT_ISO_WHEEL:
                        mMapKey2Resource.put(ISO_WHEEL, CameraApp.getInstance().
                                getString(R.string.pro_side_bar_auto));
                        resetISO();
                        break;
                    case M_INT_SHUTTER_WHEEL:
                        mMapKey2Resource.put(SHUTTER_WHEEL, CameraApp.getInstance().
                                getString(R.string.pro_side_bar_auto));
                        resetShutterSpeed();
                        break;
                    case M_INT_WB_WHEEL:
                        mBarWbFlag = 91;
                        resetWB();
                        break;
                    case M_INT_MF_WHEEL:
                        mMapKey2Resource.put(MF_WHEEL, CameraApp.getInstance().
                                getString(R.string.pro_side_bar_auto));
                        resetMF();
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }

    /**
     * The degree is bucketed with mIntervalDegreeShutter as left by the last getShutterRatation
     * call.
     */
    public void updateShutterSpeed(final float seekerDegree) {
        mExposureTimeSetting = CameraApp.getInstance().getSettings()
                .getQcExposureTimeSetting();
        String shutterValue = getShutterValue(seekerDegree);
        mExposureTimeSetting.setValue(shutterValue);
    }

    /**
     * Bucket i is centred at -mark + interval*i and spans half an interval each way, including the
     * low end. For example, with mark 60 and interval 20, degree 9 falls in bucket 3, [-10, 10).
     * Returns "0" when the degree is outside every bucket.
     */
    private String getShutterValue(float seekerDegree) {
        final QcExposureTimeSetting setting = CameraApp.getInstance().getSettings()
                .getQcExposureTimeSetting();
        final List<String> allowedSupportedValues =
                setting.getAllowedSupportedValues();
        for (int i = 0; i < allowedSupportedValues.size(); ++i) {
            float startDegree = -mMarkDegree + mIntervalDegreeShutter * i;
            if (seekerDegree >= (startDegree - mIntervalDegreeShutter / 2)
                    && seekerDegree < (mIntervalDegreeShutter / 2 + startDegree)) {
                return allowedSupportedValues.get(i);
            }
        }
        return "0";
    }

    /**
     * Uses integer arithmetic, the inverse of getMFRotation: MF = (deg+mark)*(max-min)/(2*mark) +
     * min, truncated. For example, with mark 60, min 0, max 100 and deg -30, this gives 30*100/120
     * = 25. The left end alone selects continuous-picture when that mode is supported; any other
     * angle selects manual.
     */
    public void updateMF(final int seekerDegree) {
        final CameraApp app = CameraApp.getInstance();
        final QcManualFocusSetting manualFocusSetting = app.getSettings()
                .getQcManualFocusSetting();
        final FocusModeSetting focusModeSetting = app.getSettings().getFocusModeSetting();
        mMarkDegree = app.getResources().getDimensionPixelSize(
                R.dimen.big_circle_seekbar_mark_start_degree);
        int beginDegree = (seekerDegree + mMarkDegree);
        int arcMax = 2 * mMarkDegree;
        int mf_max = Integer.valueOf(manualFocusSetting.getMaxValue());
        int mf_min = Integer.valueOf(manualFocusSetting.getMinValue());
        int mf_delta = mf_max - mf_min;
        int MF_Value = beginDegree * mf_delta / arcMax + mf_min;
        if (Util.DEBUG) {
            Log.d(TAG, "MF_Value: " + MF_Value);
        }
        if (focusModeSetting.getSupportedValues().contains("continuous-picture")) {
            if (seekerDegree == -mMarkDegree) {
                focusModeSetting.setValue("continuous-picture");
            } else {
                focusModeSetting.setValue("manual");
            }
        } else {
            // Without continuous focus, fall back to the default focus mode.
            final String defaultFocusMode = focusModeSetting.getDefaultValue();
            if (focusModeSetting.getSupportedValues().contains(defaultFocusMode)) {
                focusModeSetting.setValue(defaultFocusMode);
            }
        }
        // The manual focus value is written in every branch, even when the focus mode is
        // continuous-picture.
        manualFocusSetting.setValue(Integer.toString(MF_Value));
    }

    /**
     * Returns quietly when no exposure setting exists. Otherwise it stores the index computed from
     * the wheel angle.
     */
    public synchronized void updateExposureComp(float exposureDegree) {
        mExposureCompSetting = CameraApp.getInstance().getSettings()
                .getExposureCompSetting();
        if (mExposureCompSetting == null) {
            if (Util.DEBUG) {
                Log.d(TAG, "updateExposureComp mExposureCompSetting == null");
            }
            return;
        }
        if (Util.DEBUG) {
            Log.d(TAG, "before: " + mExposureCompSetting.getValue());
        }
        mExposureCompSetting
               .setValue(getExposureCompIndexFromWheelPos(exposureDegree));
    }

    /**
     * Integer entry point used by resetWB; the wheel callback calls updateWhiteBalanceAt with the
     * float directly.
     */
    public void updateWhiteBalance(int seekerDegree) {
        updateWhiteBalanceAt(seekerDegree);
    }

    private void updateWhiteBalanceAt(float seekerDegree) {
        String WBValue = "auto";
        final WhiteBalanceSetting setting = CameraApp.getInstance().getSettings()
                    .getWhiteBalanceSetting();
        final List<String> allowedSupportedValues =
                setting.getAllowedSupportedValues();
        // Uses the same bucket rule as updateISO, with "auto" when nothing matches. The degree
        // keeps its fraction, so it matches the bucket the flag uses.
        for (int i = 0; i < allowedSupportedValues.size(); ++i) {
            float startDegree = -mMarkDegree + mIntervalDegreeWB * i;
            if (seekerDegree >= (startDegree - mIntervalDegreeWB / 2)
                    && seekerDegree < (mIntervalDegreeWB / 2 + startDegree)) {
                // Neighbouring buckets are half-open and touch without overlapping, so at most one
                // matches when the interval is positive.
                WBValue = allowedSupportedValues.get(i);
            }
         }
        if (Util.DEBUG) {
            Log.d(TAG, "before: " + setting.getValue());
        }
        setting.setValue(WBValue);
    }

    /**
     * Same bucket rule as the shutter wheel, with mIntervalDegreeIso from the last getISORotation
     * call. "auto" is stored when the degree is outside every bucket or the interval is still 0.
     */
    public void updateISO(float seekerDegree) {
        String ISOValue = "auto";
        final IsoSetting setting = CameraApp.getInstance().getSettings()
                        .getIsoSetting();
        final List<String> allowedSupportedValues =
                setting.getAllowedSupportedValues();
        for (int i = 0; i < allowedSupportedValues.size(); ++i) {
            float startDegree = -mMarkDegree + mIntervalDegreeIso * i;
            if (seekerDegree >= (startDegree - mIntervalDegreeIso / 2)
                    && seekerDegree < (mIntervalDegreeIso / 2 + startDegree)) {
                ISOValue = allowedSupportedValues.get(i);
            }
        }
        if (Util.DEBUG) {
            Log.d(TAG, "before: " + setting.getValue());
        }
        setting.setValue(ISOValue);
    }

    /**
     * Throttle state: the uptime of the last update that went through and the angle it used.
     */
    long mStartTime = 0;
    float mLastValue = 0;
    @Override
    public void onBigWheelBarChanging(View seekBar, float value) {
        long endTime = SystemClock.uptimeMillis();
        // Throttle updates while the wheel is moving
        if ((endTime - mStartTime > 600) && (Math.abs(value - mLastValue) > 0.5)) {
            if (Util.DEBUG) {
                Log.d(TAG, "onBigWheelBarChanging: in " + SystemClock.uptimeMillis());
            }
            changeSettingFlag(seekBar, value);
            onBigWheelBarChanged(seekBar, value);
            mStartTime = endTime;
            mLastValue = value;
        }
        if (Util.DEBUG) {
            Log.d(TAG, "ProDeBug00 onBigWheelBarChanging");
        }

    }

    @Override
    public void onBigWheelBarChanged(View seekBar, float value) {
        // Hides all five wheels and then shows only the one being turned. MF receives the
        // truncated int position because its update method takes an int.
        mBigWheelWB.setVisibility(View.INVISIBLE);
        mBigWheelISO.setVisibility(View.INVISIBLE);
        mBigWheelEXP.setVisibility(View.INVISIBLE);
        mBigWheelShutter.setVisibility(View.INVISIBLE);
        mBigWheelMF.setVisibility(View.INVISIBLE);
        int step = (int) value;
        switch (seekBar.getId()) {
         case R.id.cameraSettingBigWheelExposure:
             mBigWheelEXP.setVisibility(View.VISIBLE);
             updateExposureComp(value);
             break;
         case R.id.cameraSettingBigWheelISO:
             mBigWheelISO.setVisibility(View.VISIBLE);
             updateISO(value);
             break;
         case R.id.cameraSettingBigWheelShutter:
             mBigWheelShutter.setVisibility(View.VISIBLE);
             updateShutterSpeed(value);
             break;
         case R.id.cameraSettingBigWheelWB:
             mBigWheelWB.setVisibility(View.VISIBLE);
             updateWhiteBalanceAt(value);
             break;
         case R.id.cameraSettingBigWheelMF:
             mBigWheelMF.setVisibility(View.VISIBLE);
             updateMF(step);
             break;
         default:
             break;
         }

         // The event is dispatched with ISO as the setting on every call, whatever wheel changed
         // and even for an unknown view id.
         Bundle bundle = new Bundle();
         bundle.putInt("setting_style", Event.SettingStyle.SETTING_WHEEL.ordinal());
         bundle.putSerializable("setting", AppSettings.SETTING.ISO);
         mEventHandler.dispatchEvent(new Event(Event.ACTION.SETTINGS_PRO_WHEEL_UPDATE_PARAM, bundle));
     }

    /**
     * Hides every wheel and flag, then shows only the touched pair. Clearing the need-show flag in
     * the open-state Bundle does nothing when no Bundle is set.
     */
    @Override
    public void onBigWheelTouchDown(View seekBar) {
        mBigWheelWB.setVisibility(View.INVISIBLE);
        mBigWheelISO.setVisibility(View.INVISIBLE);
        mBigWheelEXP.setVisibility(View.INVISIBLE);
        mBigWheelShutter.setVisibility(View.INVISIBLE);
        mBigWheelMF.setVisibility(View.INVISIBLE);
        mBigWheelWBFlag.setVisibility(View.INVISIBLE);
        mBigWheelISOFlag.setVisibility(View.INVISIBLE);
        mBigWheelEXPFlag.setVisibility(View.INVISIBLE);
        mBigWheelShutterFlag.setVisibility(View.INVISIBLE);
        mBigWheelMFFlag.setVisibility(View.INVISIBLE);
        switch (seekBar.getId()) {
            case R.id.cameraSettingBigWheelExposure:
                mBigWheelEXP.setVisibility(View.VISIBLE);
                mBigWheelEXPFlag.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelISO:
                mBigWheelISO.setVisibility(View.VISIBLE);
                mBigWheelISOFlag.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelShutter:
                mBigWheelShutter.setVisibility(View.VISIBLE);
                mBigWheelShutterFlag.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelWB:
                mBigWheelWB.setVisibility(View.VISIBLE);
                mBigWheelWBFlag.setVisibility(View.VISIBLE);
                break;
            case R.id.cameraSettingBigWheelMF:
                mBigWheelMF.setVisibility(View.VISIBLE);
                mBigWheelMFFlag.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
        setProWheelOpenStateValues(M_NEED_SHOW, false);
    }

    /**
     * In whole-panel mode, and in single mode only if mIsFirstShow is still set, all wheels and
     * flags come back once the finger lifts. The flag is recomputed from the final angle, and
     * single mode writes need-show back into the open-state Bundle.
     */
    @Override
    public void onBigWheelTouchUp(View seekBar, float value) {
        if (!mIsSingleShow || mIsFirstShow ) {
            showOrHideBigWheelView(true);
            showOrHideBigWheelFlag(true);
        }
        changeSettingFlag(seekBar, value);
        if (mIsSingleShow) {
            setProWheelOpenStateValues(M_NEED_SHOW, true);
        }
    }

    /**
     * Changes only an existing Bundle, so after cleanProMode or with no open data the call does
     * nothing. The style and setting entries are rewritten each time along with the given key.
     */
    private void setProWheelOpenStateValues(String putKey, boolean value) {
        Bundle bundle = (Bundle)States.SETTINGS_PRO_WHEEL_OPENED.getStateData();
        if (bundle != null) {
            bundle.putInt("setting_style", Event.SettingStyle.SETTING_WHEEL.ordinal());
            bundle.putBoolean(putKey, value);
            bundle.putSerializable("setting", AppSettings.SETTING.ISO);
            States.SETTINGS_PRO_WHEEL_OPENED.setStateData(bundle);
        }
    }

    /**
     * When showing, the MF wheel is skipped while mIsMFDisable is set; when hiding, it is hidden
     * regardless. isShown also checks the ancestors, so a wheel under a hidden parent is set
     * visible again.
     */
    private void showOrHideBigWheelView(boolean isShow) {
        if (isShow) {
            if (mBigWheelEXP != null) {
                if (!mBigWheelEXP.isShown()) {
                    mBigWheelEXP.setVisibility(View.VISIBLE);
                }
            }

            if (mBigWheelISO != null) {
                if (!mBigWheelISO.isShown()) {
                    mBigWheelISO.setVisibility(View.VISIBLE);
                }
            }

            if (mBigWheelShutter != null) {
                if (!mBigWheelShutter.isShown()) {
                    mBigWheelShutter.setVisibility(View.VISIBLE);
                }
            }

            if (!mIsMFDisable) {
                if (mBigWheelMF != null) {
                    if (!mBigWheelMF.isShown()) {
                        mBigWheelMF.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (mBigWheelWB != null) {
                if (!mBigWheelWB.isShown()) {
                    mBigWheelWB.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mBigWheelEXP != null) {
                if (mBigWheelEXP.isShown()) {
                    mBigWheelEXP.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelISO != null) {
                if (mBigWheelISO.isShown()) {
                    mBigWheelISO.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelShutter != null) {
                if (mBigWheelShutter.isShown()) {
                    mBigWheelShutter.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelMF != null) {
                if (mBigWheelMF.isShown()) {
                    mBigWheelMF.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelWB != null) {
                if (mBigWheelWB.isShown()) {
                    mBigWheelWB.setVisibility(View.INVISIBLE);
                }
              }
        }
    }

    /**
     * Mirrors showOrHideBigWheelView for the flags, with the same MF rule.
     */
    private void showOrHideBigWheelFlag(boolean isShow) {
        if (isShow) {
            if (mBigWheelEXPFlag != null) {
                if (!mBigWheelEXPFlag.isShown()) {
                    mBigWheelEXPFlag.setVisibility(View.VISIBLE);
                }
            }

            if (mBigWheelISOFlag != null) {
                if (!mBigWheelISOFlag.isShown()) {
                    mBigWheelISOFlag.setVisibility(View.VISIBLE);
                }
            }

            if (mBigWheelShutterFlag != null) {
                if (!mBigWheelShutterFlag.isShown()) {
                    mBigWheelShutterFlag.setVisibility(View.VISIBLE);
                }
            }

            if (!mIsMFDisable) {
                if (mBigWheelMFFlag != null) {
                    if (!mBigWheelMFFlag.isShown()) {
                        mBigWheelMFFlag.setVisibility(View.VISIBLE);
                    }
                }
            }

            if (mBigWheelWBFlag != null) {
                if (!mBigWheelWBFlag.isShown()) {
                    mBigWheelWBFlag.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (mBigWheelEXPFlag != null) {
                if (mBigWheelEXPFlag.isShown()) {
                    mBigWheelEXPFlag.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelISOFlag != null) {
                if (mBigWheelISOFlag.isShown()) {
                    mBigWheelISOFlag.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelShutterFlag != null) {
                if (mBigWheelShutterFlag.isShown()) {
                    mBigWheelShutterFlag.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelMFFlag != null) {
                if (mBigWheelMFFlag.isShown()) {
                    mBigWheelMFFlag.setVisibility(View.INVISIBLE);
                }
            }

            if (mBigWheelWBFlag != null) {
                if (mBigWheelWBFlag.isShown()) {
                    mBigWheelWBFlag.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    private void changeSettingFlag(View seekBar, float value) {
        if (seekBar == null) return;
            // Each case uses the same half-open buckets as the matching update method and reads
            // the interval fields, so those must already be computed. When no bucket matches, the
            // ISO and shutter labels become empty strings.
            switch (seekBar.getId()) {
             case R.id.cameraSettingBigWheelExposure:
                 updateExposureCompStringFromWheel(value);
                 mBigWheelEXPFlag.setText(mMapKey2Resource.get(EXP_WHEEL));
                 break;
             case R.id.cameraSettingBigWheelISO:
                 String strIsoFlag = "";
                 final CameraApp app = CameraApp.getInstance();
                 final IsoSetting setting = app.getSettings().getIsoSetting();
                 final List<String> allowedSupportedValues =
                         setting.getAllowedSupportedValues();
                 for (int i = 0; i < allowedSupportedValues.size(); ++i) {
                     float f1 = -mMarkDegree + mIntervalDegreeIso * i
                             - mIntervalDegreeIso / 2;
                     float f2 = -mMarkDegree + mIntervalDegreeIso * i
                             + mIntervalDegreeIso / 2;
                     if (value >= f1 && value < f2) {
                         strIsoFlag = app.getString(setting
                                 .getAllowedSupportedStrings().get(i));
                     }
                 }
                 mBigWheelISOFlag.setText(strIsoFlag);
                 mMapKey2Resource.put(ISO_WHEEL, strIsoFlag);
                 break;
             case R.id.cameraSettingBigWheelShutter:
                 String strShutterFlag = "";
                 final CameraApp cameraApp = CameraApp.getInstance();
                 final QcExposureTimeSetting shutterSetting = cameraApp.getSettings()
                         .getQcExposureTimeSetting();
                 final List<String> shutterValues =
                         shutterSetting.getAllowedSupportedValues();
                 for (int i = 0; i < shutterValues.size(); ++i) {
                     float f1 = -mMarkDegree + mIntervalDegreeShutter * i
                             - mIntervalDegreeShutter / 2;
                     float f2 = -mMarkDegree + mIntervalDegreeShutter * i
                             + mIntervalDegreeShutter / 2;
                     if (value >= f1 && value < f2) {
                         strShutterFlag = cameraApp.getString(shutterSetting
                                 .getAllowedSupportedStrings().get(i));
                     }
                 }
                 mBigWheelShutterFlag.setText(strShutterFlag);
                 mMapKey2Resource.put(SHUTTER_WHEEL, strShutterFlag);
                 break;
             case R.id.cameraSettingBigWheelWB:
                 // The defaults stay when no bucket matches, so the image is set from -1 and
                 // mBarWbFlag gets 91.
                 int tempResID = -1;
                 int bar_wb_flag = 91;
                 final WhiteBalanceSetting wbSetting =
                         CameraApp.getInstance().getSettings().getWhiteBalanceSetting();
                 final List<String> wbValues =
                         wbSetting.getAllowedSupportedValues();
                 for (int i = 0; i < wbValues.size(); ++i) {
                     float f1 = -mMarkDegree + mIntervalDegreeWB * i
                             - mIntervalDegreeWB / 2;
                     float f2 = -mMarkDegree + mIntervalDegreeWB * i
                             + mIntervalDegreeWB / 2;

                     if (value >= f1 && value < f2) {
                         SettingMedia media = WhiteBalanceSetting.getSettingMedia(wbValues.get(i));
                         tempResID = media.mFlagDrawable;
                         bar_wb_flag = media.mString;
                     }
                 }
                 mBigWheelWBFlag.setImageResource(tempResID);
                 mBarWbFlag = bar_wb_flag;
                 break;
             case R.id.cameraSettingBigWheelMF:
                 String strMFFlag = "";
                 // Exact float comparisons: the left end shows the auto label, angles strictly
                 // inside the arc show the manual label, and the right end shows the max label.
                 // Anything outside the arc leaves an empty label.
                 if (value == -mMarkDegree) {
                     strMFFlag = CameraApp.getInstance().
                             getString(R.string.pro_side_bar_auto);
                 } else if (value > -mMarkDegree && value < mMarkDegree) {
                     strMFFlag = CameraApp.getInstance().
                             getString(R.string.pro_side_bar_mf_m_flag);
                 } else if (value == mMarkDegree) {
                     strMFFlag = CameraApp.getInstance().
                             getString(R.string.pro_side_bar_mf_max_flag);
                 }
                 mBigWheelMFFlag.setText(strMFFlag);
                 mMapKey2Resource.put(MF_WHEEL, strMFFlag);
                 break;
             default:
                 break;
             }
    }

    // Map wheel position to EV compensation index
    private int getExposureCompIndexFromWheelPos(float wheelPos) {
        // The angle becomes a fraction of the arc, which is then scaled onto the index range and
        // rounded. For example, with mark 60, min -12, max 12 and position 30, percentValue is
        // 0.75, giving -12+18 = 6.
        ExposureCompSetting setting =
                CameraApp.getInstance().getSettings().getExposureCompSetting();
        int minEx = setting.getMinValue().intValue();
        int maxEx = setting.getMaxValue().intValue();
        float percentValue = (mMarkDegree + wheelPos) / (2 * mMarkDegree);
        return Math.round(minEx + ((maxEx - minEx) * percentValue));
    }

    // Map wheel position to EV compensation string, get the index first
    private void updateExposureCompStringFromWheel(float wheelPos) {
        ExposureCompSetting setting =
                CameraApp.getInstance().getSettings().getExposureCompSetting();
        // Multiplying the index by the exposure step gives the displayed value. For example, index
        // 6 with a step of 0.5 gives the label "3.0".
        float expValue = getExposureCompIndexFromWheelPos(wheelPos) * setting.getExposureStep();
        mMapKey2Resource.put(EXP_WHEEL, getExposureCompString(expValue));
    }

    // Map exposure compensation value to round off value to 2 digits
    private void updateExposureCompStringFromSetting() {
        ExposureCompSetting setting =
                CameraApp.getInstance().getSettings().getExposureCompSetting();
        // Rebuilds the label from the stored index rather than a wheel angle, so it stays correct
        // after compensation changes outside the wheel.
        mMapKey2Resource.put(EXP_WHEEL, getExposureCompString(
                setting.getValue().intValue() * setting.getExposureStep()));
    }

    // Round off value to 2 digits
    public static String getExposureCompString(float expValue) {
        // Multiplies by 100, rounds and divides back, so 0.3333 becomes "0.33". Whole numbers keep
        // Java's double formatting, so 0 gives "0.0" and 2 gives "2.0".
        double newValue = ((double) Math.round(expValue * 100.0)) / 100;
        return String.valueOf(newValue);
    }
}
