/*
 * Draws a row of quick-setting slots (HDR, flash, timer, face beauty, video stabilization) as a GL
 * HUD bar, with the slot set chosen from camera facing and capture mode. Camera state entries
 * choose a TopBarState. updateSettingContent turns it into parallel arrays of setting types and
 * icons. getUpdatedIcons and getUpdatedLabels then read the current values from AppSettings and
 * push them into a SettingTopBarTexture. A tap on a slot dispatches events that open or close that
 * setting's list, and mIndex remembers the open slot so the other labels are darkened. Fades run
 * through an AnimationTracker, with mShowCount guarding a posted hide against a newer show.
 * Notifier updates switch "auto" flash and HDR icons to indication sprites while the texture is
 * loaded.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ISetting;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.collision.FadeCollisionPolicy;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.SettingTopBarTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.List;

public class SettingTopBar extends iGlComponent {
    private static final String TAG = SettingTopBar.class.getSimpleName();

    private static final float MAX_ALPHA = 1.0f;
    public static final String TAG_OPEN_LIST_CONTINUOUS = "open_list_continuous";
    public static final String TOTAL_CONTROLS = "total-controls";
    public static final String CURRENT_CONTROL = "current-control";
    /**
     * Resolved once at class initialization through the CameraApp singleton, so the application
     * instance must exist before this class is first loaded.
     */
    private static final int BACKGROUND_COLOR = CameraApp.getInstance().getColor(
            R.color.topbar_list_background);
    /**
     * Length handed to GeneralAnimation for both the fade-in and the fade-out.
     */
    private static final long FADE_DURATION = 200;
    /**
     * Marks that no slot's list is open; mIndex holds it whenever no tap-opened list is tracked.
     */
    private static final int DEFAULT_ID = -1;

    /**
     * Keys under which each fade is registered in mAnimationTracker, so animateShow and
     * animateHide can ask whether the opposite fade is still running.
     */
    private static final int ANIM_FADE_IN = 1;
    private static final int ANIM_FADE_OUT = 2;

    private AnimationTracker mAnimationTracker = new AnimationTracker();

    /**
     * Counts fade-ins started by animateShow, so a posted hide can tell whether a fade-in began
     * after its fade-out.
     */
    private int mShowCount;

    /**
     * Slot index into mSettingTypes whose list was last opened by a tap. getUpdatedLabels darkens
     * every other slot while this is not DEFAULT_ID, and layout changes and video capture states
     * reset it.
     */
    private int mIndex = DEFAULT_ID;
    /**
     * Last state passed to onCameraStateEntry; toggleSetting reads it to learn whether the setting
     * list is currently open.
     */
    private States mCurrentState;
    /**
     * mSettingIcons[i] is the icon for mSettingTypes[i], and mSettingSize equals both lengths;
     * updateSettingContent replaces all three together.
     */
    private int[] mSettingIcons;
    private int mSettingSize;
    private AppSettings.SETTING[] mSettingTypes;
    /**
     * Target alpha for fade-ins and the value passed with labels. The collision policy lowers it,
     * and leaving CLOSE restores it to MAX_ALPHA.
     */
    private float mMaxAlpha = MAX_ALPHA;

    /**
     * Set only while the matching setting is "auto" and the last Notifier update reported true.
     * Both flags are cleared on the preview-start and mode-change states.
     */
    private boolean mAutoFlashIndication;
    private boolean mAutoHDRIndication;

    /**
     * Layout last applied by updateSetting; starts null, so the first updateSetting call always
     * rebuilds. Panorama sets UNKNOWN, so the next IDLE entry rebuilds instead of being skipped as
     * unchanged.
     */
    private TopBarState mViewState;

    /**
     * When the policy fades the bar, applyAlpha also stores the alpha in mMaxAlpha, so a later
     * animateShow fades only up to that dimmed value.
     */
    private FadeCollisionPolicy mFadeCollisionPolicy = new FadeCollisionPolicy() {

        @Override
        protected void applyAlpha(float alpha) {
            mMaxAlpha = alpha;
            mTexture.setAlpha(alpha);
        }

        @Override
        protected Texture getTexture() {
            return mTexture;
        }

        @Override
        protected void setClickEnable(boolean enable) {
            mTexture.setClickable(enable);
        }
    };

    /**
     * Registered for ENV_FLASH_NEEDED and ENV_HDR only. A flag changes only while its setting is
     * "auto". A stale flag is harmless, because getUpdatedIcons consults it only for an "auto"
     * value.
     */
    Notifier.Listener mNotifierListener = new Notifier.Listener() {
        @Override
        public void onUpdate(Notifier.TYPE type, Object value) {
            AppSettings appSettings = CameraApp.getInstance().getSettings();
            if (Notifier.TYPE.ENV_FLASH_NEEDED == type) {
                ISetting currentFlashSetting = appSettings.get(AppSettings.SETTING.FLASH);
                if (currentFlashSetting != null) {
                    String flashValue = (String) currentFlashSetting.getValue();
                    if (flashValue != null && flashValue.equals("auto")) {
                        // For these notifier types the value must be a non-null Boolean, since it
                        // is cast and unboxed here.
                        mAutoFlashIndication = (Boolean) value;
                    }
                }
            } else if (Notifier.TYPE.ENV_HDR == type) {
                ISetting currentHDRSetting = appSettings.get(AppSettings.SETTING.HDR);
                if (currentHDRSetting != null) {
                    String hdrValue = (String) currentHDRSetting.getValue();
                    if (hdrValue != null && hdrValue.equals("auto")) {
                        mAutoHDRIndication = (Boolean) value;
                    }
                }
            }
            // Icons are refreshed on every update of either type, even when no flag changed.
            mTexture.setIcons(getUpdatedIcons());
        }
    };

    /**
     * Created in the constructor; every other method dereferences it without a null check.
     */
    private SettingTopBarTexture mTexture;
    /**
     * Scratch lists reused by updateSettingContent to gather icons and settings before they are
     * copied into fresh fixed-size arrays; each call clears them first.
     */
    private ArrayList<Integer> mScratchIcons = new ArrayList<Integer>();
    private ArrayList<AppSettings.SETTING> mScratchSettings = new ArrayList<AppSettings.SETTING>();

    public SettingTopBar(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        // Must run before the texture is built, because SettingTopBarTexture is sized from
        // mSettingSize; the bar starts with the rear-photo slot set.
        updateSettingContent(TopBarState.REAR_PHOTO_TOP_BAR);
        mTexture = new SettingTopBarTexture(mRenderer, this, mSettingSize) {
            @Override
            protected void onSingleTap(PointF point, int id) {
                // Ids at or beyond the current slot count are ignored; with 3 slots, an id of 3
                // does nothing.
                if (id < mSettingSize) {
                    toggleSetting(id);
                }
            }
        };
        // Routes collision fades through mFadeCollisionPolicy, which drives alpha, clickability
        // and mMaxAlpha.
        setCollisionPolicy(mFadeCollisionPolicy);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Order matters: the view size is set before loading, and icons and color after it. The bar
     * starts hidden until a state entry fades it in. Notifier listeners are added only now, so
     * onUpdate never calls setIcons before this point.
     */
    @Override
    protected boolean loadTexturesDeferred() {
        mTexture.setViewSize(mViewSize);
        mTexture.loadTexture();
        mTexture.setBackgroundColor(BACKGROUND_COLOR);
        mTexture.setIcons(getUpdatedIcons());
        mTexture.setVisibility(false);
        mTexture.setDisplayOrientation(mOrientation);
        Notifier.getInstance().addListener(Notifier.TYPE.ENV_FLASH_NEEDED, mNotifierListener);
        Notifier.getInstance().addListener(Notifier.TYPE.ENV_HDR, mNotifierListener);
        return true;
    }

    @Override
    protected void unloadTextures() {
        // Removal happens only when the texture was initialized, mirroring registration in
        // loadTexturesDeferred.
        if (isTexInitialized()) {
            Notifier.getInstance().removeListener(Notifier.TYPE.ENV_FLASH_NEEDED,
                    mNotifierListener);
            Notifier.getInstance().removeListener(Notifier.TYPE.ENV_HDR, mNotifierListener);
            mTexture.unloadTexture();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        // mCurrentState is assigned after the switch, so inside it mCurrentState still holds the
        // previous state.
        switch (state) {
            case IDLE:
                AppSettings appSettings = CameraApp.getInstance().getSettings();
                // In panorama, the view state becomes UNKNOWN and the bar fades out instead of
                // being rebuilt.
                if (!appSettings.getModeSetting().isPanoramaMode()) {
                    // Back camera with pro mode gives REAR_PHOTO_PRO_TOP_BAR and back camera
                    // otherwise REAR_PHOTO_TOP_BAR. Front camera with pro mode gives
                    // FRONT_PHOTO_PRO_TOP_BAR and front camera otherwise FRONT_PHOTO_TOP_BAR.
                    updateSetting(
                            appSettings.getCameraFacingSetting().isBackCamera() ? appSettings
                                    .getModeSetting().isProMode() ? TopBarState.REAR_PHOTO_PRO_TOP_BAR
                                    : TopBarState.REAR_PHOTO_TOP_BAR
                                    : appSettings.getModeSetting().isProMode() ? TopBarState.FRONT_PHOTO_PRO_TOP_BAR
                                            : TopBarState.FRONT_PHOTO_TOP_BAR,
                            false);
                    preShowAnimation(state);
                } else {
                    mViewState = TopBarState.UNKNOWN;
                    animateHide();
                }
                break;

            case VID_IDLE:
                // When video mode offers none of the listed controls, nothing changes here and the
                // bar keeps its previous visibility.
                if (showInVideoMode()) {
                    AppSettings mAppSettings = CameraApp.getInstance().getSettings();
                    // In MODE_VIDEO, HDR video and stabilization are toggled on when entering
                    // VID_IDLE and off when entering VID_PREPARE_CAPTURE.
                    if (mAppSettings.getModeSetting().getValue() == ModeSetting.MODE_VIDEO) {
                        mAppSettings.mHdrVideoSetting.toggle(true);
                        mAppSettings.getVideoStabilizationSetting().toggle(true);

                    }
                    // Runs after the toggles, so the rebuilt icons and labels read the toggled
                    // values.
                    updateSetting(getVideoTopBarState(), true);
                    preShowAnimation(state);
                }
                break;

            case VID_PREPARE_CAPTURE:
                if (showInVideoMode()) {
                    AppSettings mAppSettings = CameraApp.getInstance().getSettings();
                    if (mAppSettings.getModeSetting().getValue() == ModeSetting.MODE_VIDEO) {
                        mAppSettings.mHdrVideoSetting.toggle(false);
                        mAppSettings.getVideoStabilizationSetting().toggle(false);
                    }
                    // Recording is about to start, so any open-slot darkening is dropped before
                    // labels are refreshed.
                    if (mIndex != DEFAULT_ID) {
                        mIndex = DEFAULT_ID;
                    }
                    // Labels are refreshed with the same false flag used by updateSetting's
                    // unchanged-layout branch.
                    mTexture.setLabels(getUpdatedLabels(), false, mMaxAlpha);
                    preShowAnimation(state);
                }
                break;

            case VID_CAPTURING:
            case VID_PAUSED:
                // The index is cleared even when the bar is not shown in this video mode.
                if (mIndex != DEFAULT_ID) {
                    mIndex = DEFAULT_ID;
                }
                if (showInVideoMode()) {
                    preShowAnimation(state);
                }
                break;

            case SPECIAL_UPDATE_PARAMETERS:
                // Refresh icons with the updated parameters.
                mTexture.setIcons(getUpdatedIcons());
                break;

            case SETTING_BAR_LIST_OPENED:
                // The bundle is created when the state carries none, so listeners of this state
                // always find TOTAL_CONTROLS and CURRENT_CONTROL. With 3 slots and the flash slot
                // at index 1 open, they get 3 and 1.
                Bundle b = (Bundle) state.getStateData();
                if (b == null) {
                    b = new Bundle();
                }
                b.putInt(TOTAL_CONTROLS, mSettingSize);
                b.putInt(CURRENT_CONTROL, mIndex);
                state.setStateData(b);
                // With mIndex set, every label except the open slot's is darkened.
                mTexture.setLabels(getUpdatedLabels(), true, mMaxAlpha);
                break;
            // States in which the bar fades out; animateHide returns early if it is already hidden
            // with no fade-in running.
            case SETTINGS_DRAG_OPENING_START:
            case BOUNCE_GALLERY_TAB:
            case BOUNCE_SETTING_TAB:
            case SETTINGS_PRO_WHEEL_OPENED:
            case MS_CHECK_PRECONDITIONS:
            case CAPTURE_TIMER:
            case PANO_WAIT_FOR_MEMORY:
            case SS_PRE_KPI:
            case SWITCH_CAMERA_CLOSE:
                animateHide();
                break;
            case DRAG_GALLERY:
            case MODE_UI:
                // Hidden at once without a fade.
                mTexture.setVisibility(false);
                break;

            case SWITCH_START_PREVIEW:
            case INIT_START_PREVIEW:
            case VID_PRE_START_PREVIEW:
            case VID_POST_START_PREVIEW:
            case MODE_CHANGING_SETUP:
                // Reset auto flash and HDR indication to default when state change.
                mAutoFlashIndication = false;
                mAutoHDRIndication = false;
                mTexture.setIcons(getUpdatedIcons());
                break;
        }
        mCurrentState = state;
    }

    /**
     * MODE_SLOW_MOTION shows the bar only when flash offers "torch". Other modes show it when any
     * of HDR, torch or stabilization is available.
     */
    private boolean showInVideoMode() {
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        if (appSettings.getModeSetting().getValue() == ModeSetting.MODE_SLOW_MOTION) {
            return appSettings.getFlashSetting().getAllowedSupportedValues()
                    .contains("torch");
        } else {
            // HDR and stabilization count when they have any supported value. Torch counts only
            // when it is among flash's allowed supported values.
            return (appSettings.getHdrSetting().getSupportedValues().size() != 0)
                    || appSettings.getFlashSetting().getAllowedSupportedValues()
                            .contains("torch")
                    || (appSettings.getVideoStabilizationSetting().getSupportedValues().size() != 0);
        }
    }

    /**
     * MODE_SLOW_MOTION with the front camera gives FRONT_SLOW_MOTION_VIDEO_TOP_BAR, and any other
     * mode with the back camera gives REAR_VIDEO_TOP_BAR.
     */
    private TopBarState getVideoTopBarState() {
        TopBarState videoBarState;
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        int value = appSettings.getModeSetting().getValue();
        videoBarState = value == ModeSetting.MODE_SLOW_MOTION
                ? TopBarState.REAR_SLOW_MOTION_VIDEO_TOP_BAR
                : TopBarState.REAR_VIDEO_TOP_BAR;
        TopBarState frontVideoBarState = value == ModeSetting.MODE_SLOW_MOTION
                ? TopBarState.FRONT_SLOW_MOTION_VIDEO_TOP_BAR
                : TopBarState.FRONT_VIDEO_TOP_BAR;
        // Both candidates are computed first and facing picks between them; front camera in
        // MODE_VIDEO gives FRONT_VIDEO_TOP_BAR.
        videoBarState = appSettings.getCameraFacingSetting().isBackCamera() ? videoBarState
                : frontVideoBarState;
        return videoBarState;
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case IDLE:
            case VID_IDLE:
            case VID_PREPARE_CAPTURE:
            case VID_CAPTURING:
            case VID_PAUSED:
                // Leaving an idle or video state clears TAG_OPEN_LIST_CONTINUOUS in its data, so
                // the next entry fades the bar in again unless toggleSetting sets the flag again.
                if (state != null && state.getStateData() != null) {
                    Bundle bundle = (Bundle) state.getStateData();
                    bundle.putBoolean(TAG_OPEN_LIST_CONTINUOUS, false);
                }
                break;
            case CLOSE:
                // Restores full alpha so a value dimmed by the collision policy does not carry
                // over.
                mMaxAlpha = MAX_ALPHA;
                break;
        }
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        // Only the HUD projection is used; the bar is drawn in screen space and the camera
        // projection is ignored.
        mTexture.draw(viewMatrix, hudProjection);
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        // Texture state is prepared before the tracker advances fades for this frame; the returned
        // visibility reports false for a hidden bar.
        mTexture.onPreDraw(viewMatrix, hudProjection);
        mAnimationTracker.animationUpdate(viewMatrix);
        return mTexture.isVisible();
    }

    @Override
    public void onSurfaceChanged(PreviewSize previewSize) {
        if (isTexInitialized()) {
            // The vertical offset is half the preview height minus half the bar height. For a
            // height of 1920 and a layout height of 160, it is 960 - 80 = 880.
            mTexture.setPostTranslation(0, ((float) previewSize.height / 2 - mTexture
                    .getLayoutSize().y / 2), 0);
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        return mTexture.onUiEvent(event);
    }

    @Override
    public void onRotate(int degree) {
        super.onRotate(degree);
        // Before initialization the texture is not touched; loadTexturesDeferred applies
        // mOrientation when it loads.
        if (isTexInitialized()) {
            mTexture.setDisplayOrientation(degree);
        }
    }

    @Override
    public Vector3F getPosition() {
        return mTexture.getPostTranslation();
    }

    @Override
    public PointF getLayoutSize() {
        return mTexture.getLayoutSize();
    }

    /**
     * A fade-in is skipped only when the state data carries TAG_OPEN_LIST_CONTINUOUS true, which
     * toggleSetting sets when switching straight from one slot's list to another.
     */
    private void preShowAnimation(States state) {
        if (state.getStateData() == null
                || !((Bundle) state.getStateData()).getBoolean(TAG_OPEN_LIST_CONTINUOUS)) {
            animateShow();
        }
    }

    /**
     * Synchronized with animateHide and the posted hide runnable, so mShowCount and the tracked
     * animations change under one lock.
     */
    public synchronized void animateShow() {
        if (!isTexInitialized()) {
            return;
        }
        // Nothing to do when the bar is already visible at full MAX_ALPHA with no fade-out
        // pending; a bar dimmed below MAX_ALPHA still goes on to a new fade.
        if (mTexture.isVisible() && Math.abs(mTexture.getAlpha() - MAX_ALPHA) < EPSILON
                && !mAnimationTracker.hasAnimation(ANIM_FADE_OUT)) {
            return;
        }
        // Any running fade is cancelled first, so two fades never drive alpha at once.
        mAnimationTracker.cancelAnimations();
        // Bumping the count makes any hide posted by an earlier fade-out see a mismatch and leave
        // the texture visible.
        mShowCount++;
        // The fade starts from the current alpha; a bar caught at 0.4 by a cancelled fade-out
        // rises from 0.4 to mMaxAlpha, not from 0.
        GeneralAnimation showAnimation = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {

                    @Override
                    public void onAnimationStart(Animation anim) {
                        // Visibility and clickability are set at start; continuous rendering is
                        // requested for the fade and dropped back to render-when-dirty at its end.
                        mTexture.setVisibility(true);
                        mTexture.setClickable(mCollisionPolicy.isClickEnabled());
                        mRenderer.requestRenderContinuesly(SettingTopBar.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        mRenderer.requestRenderWhenDirty(SettingTopBar.this);
                    }

                    @Override
                    public void applyValue(Animation anim, float newValue) {
                        mTexture.setAlpha(newValue);
                    }
                }, FADE_DURATION, mTexture.getAlpha(), mMaxAlpha,
                Animation.RepeatMode.RESTART,
                0);
        showAnimation.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(showAnimation, ANIM_FADE_IN);
    }

    private synchronized void animateHide() {
        if (!isTexInitialized()) {
            return;
        }
        // Returns early when the bar is already hidden and no fade-in is pending; a fade-in still
        // counts even if the texture has not yet been made visible.
        if (!mTexture.isVisible() && !mAnimationTracker.hasAnimation(ANIM_FADE_IN)) {
            return;
        }
        mAnimationTracker.cancelAnimations();
        // Snapshot of the show counter, compared later to detect an animateShow that ran after
        // this fade-out began.
        final int showCount = mShowCount;
        GeneralAnimation hideAnim = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {
                    @Override
                    public void onAnimationStart(Animation anim) {
                        // Taps are disabled as soon as the fade-out starts, so the fading bar
                        // cannot open a list.
                        mTexture.setClickable(false);
                        mRenderer.requestRenderContinuesly(SettingTopBar.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation anim) {
                        // Only a fade-out that ran to completion hides the texture, via a post to
                        // mHandler under the component lock. If the snapshot was 4 and animateShow
                        // has since raised the count to 5, the bar stays visible.
                        if (!anim.isCanceled()) {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    synchronized (SettingTopBar.this) {
                                        if (showCount == mShowCount) {
                                            mTexture.setVisibility(false);
                                        }
                                    }
                                }
                            });
                        }
                        mRenderer.requestRenderWhenDirty(SettingTopBar.this);
                    }

                    @Override
                    public void applyValue(Animation anim, float newValue) {
                        mTexture.setAlpha(newValue);
                    }
                }, FADE_DURATION, mTexture.getAlpha(), 0.0f, Animation.RepeatMode.RESTART,
                0);
        hideAnim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(hideAnim, ANIM_FADE_OUT);
    }

    /**
     * Rebuilds the slot set only when the texture exists and the layout differs from mViewState;
     * otherwise it refreshes icons and labels for the current slots. inVideoCapture is used only
     * in the debug log.
     */
    private void updateSetting(TopBarState state, boolean inVideoCapture) {
        if (Util.DEBUG) {
            Log.d(TAG, "updateSetting state:" + state + " videoCapture:" + inVideoCapture);
        }
        if (isTexInitialized() && !(mViewState == state)) {
            if (mIndex != DEFAULT_ID) {
                mIndex = DEFAULT_ID;
            }
            mViewState = state;
            // The texture is resized only when the slot count changes. Going from a 3-slot rear
            // photo bar to a 3-slot rear video bar keeps the size, and only icons and labels
            // change.
            int lastSettingCount = mSettingSize;
            updateSettingContent(state);
            if (lastSettingCount != mSettingSize)
                mTexture.updateSettingSize(mSettingSize, mOrientation);
            mTexture.setIcons(getUpdatedIcons());
            mTexture.setLabels(getUpdatedLabels(), true, mMaxAlpha);
        } else {
            if (mIndex != DEFAULT_ID) {
                mIndex = DEFAULT_ID;
            }
            mTexture.setIcons(getUpdatedIcons());
            mTexture.setLabels(getUpdatedLabels(), false, mMaxAlpha);
        }
    }

    /**
     * Walks every slot and asks AppSettings for its setting, so each type in mSettingTypes must
     * resolve to a non-null ISetting. The array filled in place is mSettingIcons itself, and the
     * same reference is returned and handed to the texture.
     */
    private int[] getUpdatedIcons() {

        if (Util.DEBUG) {
            Log.d(TAG, "getUpdatedIcons");
        }
        for (int i = 0; i < mSettingTypes.length; i++) {
            ISetting setting = CameraApp.getInstance().getSettings().get(mSettingTypes[i]);
            if (mSettingTypes[i] == AppSettings.SETTING.FLASH
                    && "auto".equals(setting.getValue())) {
                // With flash on "auto", the indication sprite shows while the environment reports
                // flash needed; otherwise the setting's default icon shows.
                mSettingIcons[i] = mAutoFlashIndication ? Sprites.IC_FLASH_AUTO_INDICATION
                        : setting.getDefaultIcon();
            } else if (mSettingTypes[i] == AppSettings.SETTING.HDR
                    && "auto".equals(setting.getValue())) {
                mSettingIcons[i] = mAutoHDRIndication ? Sprites.IC_HDR_AUTO_INDICATION
                        : setting.getDefaultIcon();
            } else {
                mSettingIcons[i] = setting.getDefaultIcon();
            }
        }
        return mSettingIcons;
    }

    /**
     * Builds a fresh label array on every call. A slot is disabled when its setting has fewer than
     * 2 allowed values, since there is nothing to switch between. With mIndex 1 of 3 slots, labels
     * 0 and 2 are darkened.
     */
    private SettingTopBarTexture.LabelHolder[] getUpdatedLabels() {
        if (Util.DEBUG) {
            Log.d(TAG, "getUpdatedLabels");
        }
        SettingTopBarTexture.LabelHolder[] labels = new SettingTopBarTexture.LabelHolder[mSettingSize];
        for (int i = 0; i < mSettingTypes.length; i++) {
            ISetting setting = CameraApp.getInstance().getSettings().get(mSettingTypes[i]);
            List vals = setting.getAllowedSupportedValues();
            labels[i] = new SettingTopBarTexture.LabelHolder();
            // In pro mode an HDR slot is both disabled and made invisible, regardless of its
            // allowed values.
            if (CameraApp.getInstance().getSettings().getModeSetting().isProMode()
                    && mSettingTypes[i].equals(AppSettings.SETTING.HDR)) {
                labels[i].mDisable = true;
                labels[i].mInvisible = true;
            } else {
                labels[i].mDisable = vals.size() < 2;
            }
            if (mIndex != DEFAULT_ID && mIndex != i) {
                labels[i].mDark = true;
            }
        }
        return labels;
    }

    /**
     * A tap on a new slot closes any open list with the continuous flag set, records the slot and
     * opens its list. A tap on the already-recorded slot while the list is open only closes it.
     * The bundle carries the setting's enum ordinal under "setting".
     */
    private void toggleSetting(int index) {
        if (Util.DEBUG) {
            Log.d(TAG, "toggleSetting:" + index);
        }
        AppSettings.SETTING setting = mSettingTypes[index];
        Bundle b = new Bundle();
        b.putInt("setting", setting.ordinal());
        if (mIndex != index) {
            if (mCurrentState.equals(States.SETTING_BAR_LIST_OPENED)) {
                // The same bundle, continuous flag included, then goes with the open action, so
                // the state entered next skips its fade-in.
                b.putBoolean(TAG_OPEN_LIST_CONTINUOUS, true);
                mRenderer.dispatchEvent(new Event(
                        Event.ACTION.SETTING_BAR_LIST_CLOSE_ACTION, b));
            }
            mIndex = index;
            mRenderer.dispatchEvent(new Event(
                    Event.ACTION.SETTING_BAR_LIST_OPEN_ACTION, b));
        } else {
            if (mIndex == index && mCurrentState.equals(States.SETTING_BAR_LIST_OPENED)) {
                // This close carries no bundle, so no continuous flag reaches the states that
                // follow.
                mRenderer.dispatchEvent(
                        new Event(Event.ACTION.SETTING_BAR_LIST_CLOSE_ACTION));
            }
        }
    }

    /**
     * Collects supported settings in a fixed order for the given layout, then copies them into
     * fresh arrays assigned to mSettingIcons, mSettingTypes and mSettingSize together. UNKNOWN has
     * no case and leaves all three unchanged. A rear photo layout with HDR unsupported but flash
     * and timer supported yields [FLASH, TIMER] and size 2.
     */
    private void updateSettingContent(TopBarState state) {
        mScratchIcons.clear();
        mScratchSettings.clear();
        AppSettings appSettings = CameraApp.getInstance().getSettings();
        switch (state) {
            case REAR_PHOTO_TOP_BAR:
                // On Rear Camera Bar, HDR and Flash icons, if supported
                if (appSettings.getHdrSetting().getSupportedValues().size() != 0) {
                    // Each slot's icon here is only a placeholder; getUpdatedIcons replaces it
                    // with the setting's current icon.
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_HDR_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.HDR);
                }
                if (appSettings.getFlashSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_FLASH_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FLASH);
                }

                // On timer, if supported
                if (appSettings.getTimerSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_TIMER_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.TIMER);
                }

                // Arrays are allocated at the collected count, so an unsupported setting leaves no
                // empty slot.
                int[] REAR_CAMERA_ICONS = new int[mScratchIcons.size()];
                AppSettings.SETTING[] REAR_CAMERA_SETTINGS = new AppSettings.SETTING[mScratchSettings
                        .size()];

                for (int i = 0; i < mScratchIcons.size(); i++) {
                    REAR_CAMERA_ICONS[i] = mScratchIcons.get(i);
                    REAR_CAMERA_SETTINGS[i] = mScratchSettings.get(i);
                }

                mSettingIcons = REAR_CAMERA_ICONS;
                mSettingTypes = REAR_CAMERA_SETTINGS;
                mSettingSize = REAR_CAMERA_SETTINGS.length;
                break;
            case REAR_PHOTO_PRO_TOP_BAR:
                // The rear pro layout has no HDR slot; only flash and timer are considered.
                if (appSettings.getFlashSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_FLASH_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FLASH);
                }
                if (appSettings.getTimerSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_TIMER_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.TIMER);
                }

                int[] REAR_CAMERA_PRO_ICONS = new int[mScratchIcons.size()];
                AppSettings.SETTING[] REAR_CAMERA_PRO_SETTINGS = new AppSettings.SETTING[mScratchSettings
                        .size()];

                for (int i = 0; i < mScratchIcons.size(); i++) {
                    REAR_CAMERA_PRO_ICONS[i] = mScratchIcons.get(i);
                    REAR_CAMERA_PRO_SETTINGS[i] = mScratchSettings.get(i);
                }
                mSettingIcons = REAR_CAMERA_PRO_ICONS;
                mSettingTypes = REAR_CAMERA_PRO_SETTINGS;
                mSettingSize = REAR_CAMERA_PRO_SETTINGS.length;
                break;
            case REAR_VIDEO_TOP_BAR:
                if (appSettings.getHdrSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_HDR_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.HDR);
                }
                // The flash slot is added when the back video flash setting has more than one
                // allowed value, but the slot itself is bound to the FLASH setting.
                if (appSettings.mFlashVideoBackSetting.getAllowedSupportedValues().size() > 1) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_FLASH_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FLASH);
                }

                if (appSettings.getVideoStabilizationSetting().getSupportedValues().size() != 0) {
                    // Stabilization starts with the anti-shake-on icon until getUpdatedIcons reads
                    // the real value.
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_ANTI_SHAKE_ON);
                    mScratchSettings.add(mScratchSettings.size(),
                            AppSettings.SETTING.VIDEO_STABILIZATION);
                }

                int[] REAR_VIDEO_ICONS = new int[mScratchIcons.size()];
                AppSettings.SETTING[] REAR_VIDEO_SETTINGS = new AppSettings.SETTING[mScratchSettings
                        .size()];

                for (int i = 0; i < mScratchIcons.size(); i++) {
                    REAR_VIDEO_ICONS[i] = mScratchIcons.get(i);
                    REAR_VIDEO_SETTINGS[i] = mScratchSettings.get(i);
                }
                mSettingIcons = REAR_VIDEO_ICONS;
                mSettingTypes = REAR_VIDEO_SETTINGS;
                mSettingSize = REAR_VIDEO_SETTINGS.length;
                break;
            // Both slow-motion layouts share a flash-only slot set.
            case REAR_SLOW_MOTION_VIDEO_TOP_BAR:
            case FRONT_SLOW_MOTION_VIDEO_TOP_BAR:
                if (appSettings.getFlashSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_FLASH_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FLASH);
                }

                int[] SLOW_MOTION_VIDEO_ICONS = new int[mScratchIcons.size()];
                AppSettings.SETTING[] SLOW_MOTION_VIDEO_SETTINGS = new AppSettings.SETTING[mScratchSettings
                        .size()];

                for (int i = 0; i < mScratchIcons.size(); i++) {
                    SLOW_MOTION_VIDEO_ICONS[i] = mScratchIcons.get(i);
                    SLOW_MOTION_VIDEO_SETTINGS[i] = mScratchSettings.get(i);
                }

                mSettingIcons = SLOW_MOTION_VIDEO_ICONS;
                mSettingTypes = SLOW_MOTION_VIDEO_SETTINGS;
                mSettingSize = SLOW_MOTION_VIDEO_SETTINGS.length;
                break;
            case FRONT_PHOTO_TOP_BAR:
                // On Front Camera Bar, HDR and Flash icons
                if (appSettings.getHdrSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_HDR_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.HDR);
                }
                if (appSettings.getFlashSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_FLASH_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FLASH);
                }

                // Face beauty appears only in the front photo layout, and only with more than one
                // allowed value.
                if (appSettings.getFaceBeautySetting().getAllowedSupportedValues().size() > 1) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_BEAUTY_AUTO);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FACE_BEAUTY);
                }

                // On timer, if supported
                if (appSettings.getTimerSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_TIMER_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.TIMER);
                }

                int[] FRONT_PHOTO_ICONS = new int[mScratchIcons.size()];
                AppSettings.SETTING[] FRONT_PHOTO_SETTINGS = new AppSettings.SETTING[mScratchSettings
                        .size()];
                for (int i = 0; i < mScratchIcons.size(); i++) {
                    FRONT_PHOTO_ICONS[i] = mScratchIcons.get(i);
                    FRONT_PHOTO_SETTINGS[i] = mScratchSettings.get(i);
                }
                mSettingIcons = FRONT_PHOTO_ICONS;
                mSettingTypes = FRONT_PHOTO_SETTINGS;
                mSettingSize = FRONT_PHOTO_SETTINGS.length;
                break;
            case FRONT_PHOTO_PRO_TOP_BAR:
                // The front pro layout likewise drops HDR and face beauty.
                if (appSettings.getFlashSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_FLASH_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FLASH);
                }
                if (appSettings.getTimerSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_TIMER_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.TIMER);
                }

                int[] FRONT_PHOTO_PRO_ICONS = new int[mScratchIcons.size()];
                AppSettings.SETTING[] FRONT_PHOTO_PRO_SETTINGS = new AppSettings.SETTING[mScratchSettings
                        .size()];
                for (int i = 0; i < mScratchIcons.size(); i++) {
                    FRONT_PHOTO_PRO_ICONS[i] = mScratchIcons.get(i);
                    FRONT_PHOTO_PRO_SETTINGS[i] = mScratchSettings.get(i);
                }
                mSettingIcons = FRONT_PHOTO_PRO_ICONS;
                mSettingTypes = FRONT_PHOTO_PRO_SETTINGS;
                mSettingSize = FRONT_PHOTO_PRO_SETTINGS.length;
                break;
            case FRONT_VIDEO_TOP_BAR:
                if (appSettings.getHdrSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_HDR_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.HDR);
                }
                // Unlike the rear video layout, the front flash slot depends only on FLASH having
                // any supported value.
                if (appSettings.getFlashSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_FLASH_OFF);
                    mScratchSettings.add(mScratchSettings.size(), AppSettings.SETTING.FLASH);
                }

                if (appSettings.getVideoStabilizationSetting().getSupportedValues().size() != 0) {
                    mScratchIcons.add(mScratchIcons.size(), Sprites.IC_ANTI_SHAKE_ON);
                    mScratchSettings.add(mScratchSettings.size(),
                            AppSettings.SETTING.VIDEO_STABILIZATION);
                }

                int[] FRONT_VIDEO_ICONS = new int[mScratchIcons.size()];
                AppSettings.SETTING[] FRONT_VIDEO_SETTINGS = new AppSettings.SETTING[mScratchSettings
                        .size()];

                for (int i = 0; i < mScratchIcons.size(); i++) {
                    FRONT_VIDEO_ICONS[i] = mScratchIcons.get(i);
                    FRONT_VIDEO_SETTINGS[i] = mScratchSettings.get(i);
                }
                mSettingIcons = FRONT_VIDEO_ICONS;
                mSettingTypes = FRONT_VIDEO_SETTINGS;
                mSettingSize = FRONT_VIDEO_SETTINGS.length;
                break;

        }
    }

    /**
     * Reports the texture's visibility flag, which stays true during a fade-out until the posted
     * hide runs.
     */
    public boolean isVisible() {
        return mTexture.isVisible();
    }

    /**
     * Slot layouts chosen by onCameraStateEntry. UNKNOWN is only assigned in panorama, so the next
     * real layout compares unequal and is rebuilt.
     */
    private enum TopBarState {
        UNKNOWN,
        REAR_PHOTO_TOP_BAR,
        REAR_PHOTO_PRO_TOP_BAR,
        REAR_VIDEO_TOP_BAR,
        REAR_SLOW_MOTION_VIDEO_TOP_BAR,
        FRONT_PHOTO_TOP_BAR,
        FRONT_PHOTO_PRO_TOP_BAR,
        FRONT_VIDEO_TOP_BAR,
        FRONT_SLOW_MOTION_VIDEO_TOP_BAR;
    }
}
