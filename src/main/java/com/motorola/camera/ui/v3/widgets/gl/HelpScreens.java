/*
 * Draws a help overlay of one or more screens over the dimmed camera preview, each screen pairing
 * a header, a description and a button with, depending on the screen, an ROI ring, a static image
 * or a frame-by-frame animation. Camera state entries pick a screen sequence, button taps step
 * forward and back-key state data steps back. Finishing a sequence clears the matching first-use
 * setting and raises HELP_COMPLETE. show() is the single place that swaps screens and records
 * mCurrentScreenConfig and mCurrentScreenIdx, and delayed animation runnables compare against
 * those two fields so stale loops stop on their own. Textures must be loaded through
 * loadTexturesDeferred before any state entry has an effect.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.JsonConfig;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.SensorService;
import com.motorola.camera.Util;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;
import com.motorola.camera.ui.v3.widgets.gl.textures.AnimatedBitmapTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.NinePatchTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Region;
import com.motorola.camera.ui.v3.widgets.gl.textures.ResourceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.RoiTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

import java.util.ArrayList;
import java.util.List;

/**
 * HelpScreens class for show help dialog.
 */
public class HelpScreens extends iGlComponent {
    private final static String TAG = HelpScreens.class.getSimpleName();
    private static final String EMPTY = "";
    /**
     * Spacing in dp, scaled by mDensity wherever it is used, and applied to the screen edges and
     * the text wrap width.
     */
    private static final float PADDING = 16;
    /**
     * The offsets below are in dp and are multiplied by mDensity in positionTextures, with Y
     * increasing upward from the view centre.
     */
    private static final float PORT_HEADER_Y_OFFSET_DP = 58;
    private static final float PORT_BUTTON_Y_OFFSET_DP = 16;
    private static final float PORT_IMAGE_Y_OFFSET_DP = -30;
    private static final float LAND_HEADER_Y_OFFSET_DP = -22;
    private static final float LAND_HEADER_X_OFFSET_DP = 120;
    private static final float DESCRIPTION_Y_OFFSET_DP = 12;
    private static final float DESCRIPTION_LINE_SPACE_MULTI = 1.5f;
    private static final float PORT_LEFT_TEXT_PADDING_DP = 32;
    private static final float HEADER_TEXT_SIZE_SP = 24f;
    private static final float DESCRIPTION_TEXT_SIZE_SP = 16f;
    private static final float BUTTON_TEXT_SIZE_SP = 16f;
    private static final int BUTTON_TEXT_COLOR = Color.WHITE;
    private static final int DESCRIPTION_COLOR = Color.WHITE;
    /**
     * Preview alpha while a screen is shown. It equals BACKGROUND_ALPHA_MIN +
     * BACKGROUND_ALPHA_RANGE * 0.5, the value the light-control loop starts from, so that loop
     * begins without a jump.
     */
    private static final float BACKGROUND_ALPHA = 0.5f;
    /**
     * During the light-control loop the alpha is MIN + RANGE * value, so value 0 gives 0.3 and
     * value 1 gives 0.7.
     */
    private static final float BACKGROUND_ALPHA_RANGE = 0.4f;
    private static final float BACKGROUND_ALPHA_MIN = 0.3f;
    /**
     * Pause before each ROI move on the drag screen; SCREEN_1_ANIM_DUR_MS is the length of each
     * move.
     */
    private static final long SCREEN_1_ANIM_DELAY_MS = 1000;
    private static final long SCREEN_2_ANIM_DELAY_MS = 500;
    private static final long SCREEN_1_ANIM_DUR_MS = 400;
    private static final long SCREEN_2_ANIM_DUR_MS = 500;
    /**
     * Passed to the button nine-patch as its expandable region.
     */
    private static final Region NINE_PATCH_DISSECTION = new Region(0.5f, 0.14f, 0.64f, 0.79f);

    /**
     * Swapped in by ButtonNinePatchTexture.updateDrawableState as the button's pressed state
     * changes.
     */
    private static final int BUTTON_UNPRESSED_RES = Sprites.BTN_CLING_NORMAL9;
    private static final int BUTTON_PRESS_RES = Sprites.BTN_CLING_PRESSED9;

    /**
     * ROI waypoints in dp for portrait. Entry 0 is also the ROI's resting spot set in
     * positionTextures, and the drag loop visits 0, 1, 2, 3 and wraps back to 0.
     */
    private static final PointF PORT_SCREEN_1_POS_DP[] = new PointF[]{
            new PointF(0, -14), new PointF(-116, 50),
            new PointF(100, 10), new PointF(-61, -150)
    };

    private static final PointF LAND_SCREEN_1_POS_DP[] = new PointF[]{
            new PointF(0, 148), new PointF(120, 210),
            new PointF(45, 75), new PointF(-58, 222)
    };

    /**
     * Animation i runs from value i to value i+1 and the last wraps to value 0, giving the loop
     * 0.5→1.0, 1.0→0, 0→0.5.
     */
    private static final float SCREEN_2_PROGRESS_VALUES[] = new float[]{0.5f, 1.0f, 0f};

    /**
     * These fixed sequences are compared by reference in onSingleTap to choose which first-use
     * setting to clear. Arrays built by getHelpScreen match none of them.
     */
    private static final ScreenConfig DTFE_FIRST_USE_SCREENS[] = {
            ScreenConfig.SCREEN_DRAG_FOR_FOCUS, ScreenConfig.SCREEN_LIGHT_CONTROL
    };
    private static final ScreenConfig DTFE_FIRST_USE_TAP_ANYWHERE[] = {
            ScreenConfig.SCREEN_TAKE_PHOTO, ScreenConfig.SCREEN_DRAG_FOR_FOCUS
    };
    private static final ScreenConfig DTFE_FIRST_USE_PANORAMA[] = {
            ScreenConfig.SCREEN_TAKE_PANORAMA_PHOTO
    };

    private RoiTexture mRoiTex;
    private TextTexture mButtonTex;
    private TextTexture mHeaderTex;
    private TextTexture mDescriptionTex;
    private ButtonNinePatchTexture mNinePatchTexture;
    private ResourceTexture mResourceTex;
    private AnimatedBitmapTexture mAnimResourceTex;
    /**
     * Surface density, set in loadTexturesDeferred; every dp constant is multiplied by it.
     */
    private float mDensity;
    /**
     * Navigation bar height when the device has a soft TSB, else 0. Positions use half of it to
     * keep layouts centred in the area above the bar.
     */
    private float mTsbOffset;

    /**
     * Holds the running ROI and fade animations and advances them each frame from onPreDraw.
     * Clearing it stops the current screen's loop.
     */
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    /**
     * Non-null only while the tap-for-focus screen is shown. show() cancels it before switching
     * screens.
     */
    private TapFocusAnimation mTapFocusAnimation;
    /**
     * Sequence being shown, or null when the overlay is hidden.
     */
    private ScreenConfig[] mCurrentScreenConfig;
    /**
     * Index into mCurrentScreenConfig. It stays 0 while hidden, and checkBackKey reads it to
     * decide between closing and stepping back.
     */
    private int mCurrentScreenIdx; // display screen index

    /**
     * Constructor
     * @param textureManager texture manager
     * @param renderer render system
     */
    public HelpScreens(iTextureManager textureManager, iRenderer renderer) {
        // Only creates the textures with first-screen text. Sizing, orientation and GPU upload
        // wait for loadTexturesDeferred.
        super(textureManager, renderer);
        Resources res = CameraApp.getInstance().getResources();

        mRoiTex = new RoiTexture(mRenderer, null, null);
        mButtonTex = new TextTexture(mRenderer,
                res.getString(R.string.help_next).toUpperCase(), BUTTON_TEXT_SIZE_SP, BUTTON_TEXT_COLOR, 0);
        mNinePatchTexture = new ButtonNinePatchTexture(mRenderer);
        mHeaderTex = new TextTexture(mRenderer, res.getString(R.string.help_dtfe_1_header),
                HEADER_TEXT_SIZE_SP, res.getColor(R.color.app_theme), 0);
        mDescriptionTex = new TextTexture(mRenderer, res.getString(R.string.help_dtfe_1_summary),
                DESCRIPTION_TEXT_SIZE_SP, DESCRIPTION_COLOR, 0);
        mResourceTex = new ResourceTexture(mRenderer);
        mAnimResourceTex = new AnimatedBitmapTexture(mRenderer);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        // Density and TSB offset are read here rather than in the constructor because they come
        // from the renderer's surface.
        mDensity = mRenderer.getSurfaceDensity();

        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0.0f;

        mButtonTex.setVisibility(false);
        mButtonTex.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mButtonTex.setDisplayOrientation(mOrientation);
        mButtonTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);

        mNinePatchTexture.setResource(BUTTON_UNPRESSED_RES);
        mNinePatchTexture.setExpandableRegion(NINE_PATCH_DISSECTION);
        mNinePatchTexture.loadTexture();
        mNinePatchTexture.setVisibility(false);
        mNinePatchTexture.setLayoutPadding(new Region(26, 11, 26, 11));
        // Sizes the nine-patch around the label plus the layout padding so the button fits its
        // text. show() repeats this whenever the label changes.
        mNinePatchTexture.setContentSize(mButtonTex.getLayoutSize());
        mNinePatchTexture.relayoutTexture();
        mNinePatchTexture.setClickable(true);

        mHeaderTex.setVisibility(false);
        mHeaderTex.setTypeface(TextTexture.SANS_SERIF);
        mHeaderTex.setDisplayOrientation(mOrientation);
        mHeaderTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mHeaderTex.setTextAlign(Paint.Align.LEFT);
        // Initial wrap width is the view width minus padding on both sides. positionTextures
        // replaces it per orientation before any screen is drawn.
        mHeaderTex.setWordWrapWidth((int) (mViewSize.width - (PADDING * mDensity * 2)));

        mDescriptionTex.setVisibility(false);
        mDescriptionTex.setTypeface(TextTexture.SANS_SERIF);
        mDescriptionTex.setDisplayOrientation(mOrientation);
        mDescriptionTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mDescriptionTex.setTextAlign(Paint.Align.LEFT);
        mDescriptionTex.setWordWrapWidth((int) (mViewSize.width - (PADDING * mDensity * 2)));
        mDescriptionTex.setLineSpacingMultiplier(DESCRIPTION_LINE_SPACE_MULTI);
        mRoiTex.loadTexture();
        mRoiTex.setDisplayOrientation(mOrientation);
        mRoiTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mRoiTex.supportsExposureCompensation(true);
        mRoiTex.setRoiActive(false);
        mResourceTex.loadTexture();
        mResourceTex.setDisplayOrientation(mOrientation);
        mResourceTex.setRotation(mOrientation, 0.0f, 0.0f, 1.0f);

        mAnimResourceTex.loadTexture();
        mAnimResourceTex.setDisplayOrientation(mOrientation);
        mAnimResourceTex.setPreRotation(mOrientation, 0.0f, 0.0f, 1.0f);

        mButtonTex.loadTexture();
        // Starts hidden: full preview alpha, empty texts, no animations and a null sequence.
        show(null, 0);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        // Guarded so an unload before any load does not touch textures that were never uploaded.
        if (isTexInitialized()) {
            mAnimationTracker.clearAnimations();
            mHeaderTex.unloadTexture();
            mDescriptionTex.unloadTexture();
            mNinePatchTexture.unloadTexture();
            mButtonTex.unloadTexture();
            mRoiTex.unloadTexture();
            mResourceTex.unloadTexture();
            mAnimResourceTex.unloadTexture();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        // State entries before the textures load are ignored, so a help state entered too early
        // shows nothing.
        if (isTexInitialized()) {
            if (States.FIRST_USE_DTFE_HELP == state) {
                // For each help state, a back key carried in the state data steps back or closes
                // via checkBackKey. Any other entry starts that state's sequence at its first
                // screen.
                if (!checkBackKey(state)) {
                    show(DTFE_FIRST_USE_SCREENS, 0);
                }
            } else if (States.FIRST_USE == state) {
                if (!checkBackKey(state)) {
                    show(getHelpScreen(), 0);
                } else {
                    // After checkBackKey, the index is 0 both when help was closed from the first
                    // screen and when it stepped back onto the first screen. Either way the
                    // first-use flag is cleared. The DTFE and settings help states clear nothing
                    // here.
                    if (mCurrentScreenIdx == 0) {
                        CameraApp.getInstance().getSettings().getFirstTimeUseSetting()
                                .setValue(false);
                    }
                }
            } else if (States.SETTINGS_OPENED_HELP == state) {
                if (!checkBackKey(state)) {
                    show(getHelpScreen(), 0);
                }
            } else if (States.FIRST_USE_ANYWHERE_HELP == state) {
                if (!checkBackKey(state)) {
                    show(DTFE_FIRST_USE_TAP_ANYWHERE, 0);
                } else {
                    if (mCurrentScreenIdx == 0) {
                        CameraApp.getInstance().getSettings().getFirstTimeUseTapAnywhereSetting()
                                .setValue(false);
                    }
                }
            } else if (States.FIRST_USE_PANORAMA_HELP == state) {
                if (!checkBackKey(state)) {
                    show(DTFE_FIRST_USE_PANORAMA, 0);
                } else {
                    if (mCurrentScreenIdx == 0) {
                        CameraApp.getInstance().getSettings().getFirstTimePanoramaUseSetting()
                                .setValue(false);
                    }
                }
            } else if (States.CLOSE == state || States.ERROR == state) {
                // The sequence and index are reset directly, without show(). Any delayed animation
                // runnable still pending then finds a null sequence and does nothing.
                mCurrentScreenConfig = null;
                mCurrentScreenIdx = 0;
                mAnimationTracker.clearAnimations();
            }
        }
    }

    @Override
    public void onCameraStateExit(States state) {
    }

    /**
     * Builds the general help sequence from device capabilities in a fixed order. For example, a
     * device on API 23 or above with tap-anywhere capture, no camera-activate sensor and a
     * supported barcode detector gets TAKE_PHOTO, DRAG_FOR_FOCUS, ALWAYS_AWARE_BARCODE.
     */
    private ScreenConfig[] getHelpScreen() {
        List<ScreenConfig> helpList = new ArrayList<ScreenConfig>();

        AppSettings appSettings = CameraApp.getInstance().getSettings();

        // The first pair of screens depends on the capture action: tap-anywhere users learn
        // capture and drag-to-focus, others learn tap-to-focus and light control.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (appSettings.getCaptureActionSetting().isTapAnywhere()) {
                helpList.add(ScreenConfig.SCREEN_TAKE_PHOTO);
                helpList.add(ScreenConfig.SCREEN_DRAG_FOR_FOCUS);
            } else {
                helpList.add(ScreenConfig.SCREEN_TAP_FOR_FOCUS);
                helpList.add(ScreenConfig.SCREEN_LIGHT_CONTROL);
            }
        } else {
            Log.w(TAG, "System version is too low to show tap screen!");
        }

        if (SensorService.isSensorSupported("TYPE_CAMERA_ACTIVATE")) {
            helpList.add(ScreenConfig.SCREEN_QUICK_CAPTURE);
        } else {
            Log.w(TAG, "System does not support quick capture!");
        }

        if (appSettings.getAlwaysAwareSupported().isSupported(Detector.TYPE_BARCODE_QR_ZXING)
                || appSettings.getAlwaysAwareSupported().isSupported(Detector.TYPE_BCR_MITAVIK)) {
            helpList.add(ScreenConfig.SCREEN_ALWAYS_AWARE_BARCODE);
        } else {
            Log.w(TAG, "System does not support always aware!");
        }

        // The list can be empty on a device lacking all three features. show() then ends the help
        // at once instead of indexing into it.
        ScreenConfig result[] = new ScreenConfig[helpList.size()];
        return helpList.toArray(result);
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        // The button is visible exactly while a screen is shown, so animations advance and the
        // method returns true only then.
        if (mNinePatchTexture.mVisible) {
            mAnimationTracker.animationUpdate(viewMatrix);
        }
        if (mAnimResourceTex.mVisible) {
            mAnimResourceTex.onPreDraw(viewMatrix, hudProjection);
        }
        if (mRoiTex.mVisible) {
            mRoiTex.onPreDraw(viewMatrix, hudProjection);
        }
        return mNinePatchTexture.mVisible;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        // Draw order is fixed. The nine-patch is drawn before the button label so the label sits
        // over its background.
        mHeaderTex.draw(viewMatrix, hudProjection);
        mDescriptionTex.draw(viewMatrix, hudProjection);
        mNinePatchTexture.draw(viewMatrix, hudProjection);
        mButtonTex.draw(viewMatrix, hudProjection);
        mRoiTex.draw(viewMatrix, hudProjection);
        mResourceTex.draw(viewMatrix, hudProjection);
        mAnimResourceTex.draw(viewMatrix, hudProjection);
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        // Only the offset is refreshed. Positions are recomputed the next time show() calls
        // positionTextures.
        mTsbOffset = CameraApp.getInstance().hasSoftTSB() ? mRenderer.getNavBarSize().y : 0.0f;
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Touches go only to the button; taps are handled in ButtonNinePatchTexture.onSingleTap.
        return isTexInitialized() ? mNinePatchTexture.onUiEvent(event) : false;
    }

    @Override
    public void onRotate(int degree) {
        // Compared before super.onRotate, which updates mOrientation.
        boolean rotate = degree != mOrientation;
        super.onRotate(degree);

        // On a real orientation change with a screen shown, pending animation posts and tracked
        // animations are dropped. The same screen is then shown again so its layout and animation
        // restart for the new orientation.
        if (rotate && mCurrentScreenConfig != null) {
            mAnimationTracker.clearAnimations();
            mHandler.removeCallbacksAndMessages(null);

            show(mCurrentScreenConfig, mCurrentScreenIdx);
        }
    }

    /**
     * Returns true when the state's data is the back key and the press was consumed. Stepping back
     * from a later screen keeps the help open, while pressing back on the first screen hides it
     * and posts HELP_COMPLETE.
     */
    private boolean checkBackKey(States state) {
        boolean result = false;
        if (IState.EVENTS.BACK_KEY == (IState.EVENTS) state.getStateData()) {
            if (mCurrentScreenIdx == 0) {
                // fade out directly
                show(null, 0);
                // HELP_COMPLETE is posted through the app rather than dispatched inline, so it
                // reaches the renderer after this state-entry callback has returned.
                CameraApp.getInstance().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.dispatchEvent(new Event(Event.ACTION.HELP_COMPLETE));
                    }
                });
            } else {
                mCurrentScreenIdx--;
                show(mCurrentScreenConfig, mCurrentScreenIdx);
            }
            // Clearing the state data keeps the same back press from being handled again if this
            // state is entered once more.
            state.setStateData(null); // reset the back key action
            result= true;
        }
        return result;
    }

    /**
     * Switches to screens[idx], or hides everything when screens is null, then records both values
     * as the current ones. idx must be within screens when screens is non-null.
     */
    private synchronized void show(ScreenConfig[] screens, int idx) {
        // An empty sequence is treated like null, with HELP_COMPLETE posted so the caller's flow
        // still completes.
        if (screens != null && screens.length == 0) {
            // Nothing to show, so the help ends right away.
            screens = null;
            idx = 0;
            CameraApp.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    mRenderer.dispatchEvent(new Event(Event.ACTION.HELP_COMPLETE));
                }
            });
        }
        if (Util.DEBUG) {
            Log.d(TAG, "show screen:" + (screens != null ? screens[idx] : ScreenConfig.SCREEN_OFF));
        }
        Resources res = CameraApp.getInstance().getResources();
        // The tap-focus loop has its own handler and is not stopped by clearing the tracker, so it
        // is cancelled here before any screen switch.
        if (mTapFocusAnimation != null) {
            mTapFocusAnimation.cancelAnimation();
            mTapFocusAnimation = null;
        }
        if (screens == null) {
            // Hiding restores full preview alpha and the neutral exposure of 0.5 so the preview
            // returns to its normal look.
            setBackgroundAlpha(1f);
            mRoiTex.setExposure(0.5f);
            mAnimationTracker.clearAnimations();
            mRenderer.requestRenderWhenDirty(this);
            mHeaderTex.setText(EMPTY);
            mDescriptionTex.setText(EMPTY);
            mRoiTex.setRoiActive(false);
            mHeaderTex.setVisibility(false);
            mDescriptionTex.setVisibility(false);
            mNinePatchTexture.setVisibility(false);
            mButtonTex.setVisibility(false);
            mRoiTex.setVisibility(false);
            mResourceTex.setVisibility(false);
            mAnimResourceTex.setVisibility(false);
        } else {
            ScreenConfig screen = screens[idx];
            // Each shown screen starts from the same dimmed preview and mid exposure, which the
            // light-control loop then varies.
            setBackgroundAlpha(BACKGROUND_ALPHA);
            mRoiTex.setExposure(0.5f);
            mAnimationTracker.clearAnimations();
            mRoiTex.cancelAnimation();
            mHeaderTex.setVisibility(true);
            mDescriptionTex.setVisibility(true);
            mNinePatchTexture.setVisibility(true);
            mButtonTex.setVisibility(true);
            // Header, description and button are always visible on a screen. The ROI, static image
            // and animated image follow the screen's flags.
            mRoiTex.setVisibility(screen.mShowRoi);
            mResourceTex.setVisibility(screen.mShowResource);
            mAnimResourceTex.setVisibility(screen.mShowAnimResource);
            // -1 marks a screen with no static image. Otherwise the portrait image is used at 0°
            // and 180° and the landscape image at 90° and 270°.
            if (-1 != screen.mPortResourceTex) {
                mResourceTex.setResource(mOrientation == 0 || mOrientation == 180
                        ? screen.mPortResourceTex : screen.mLandResourceTex);
            }
            if (screen.mAnimBitmapRes != null) {
                mAnimResourceTex.setup(screen.mAnimBitmapRes, screen.mAnimDurations,
                        AnimatedBitmapTexture.RepeatMode.RESTART, AnimatedBitmapTexture.INFINITE);
                mAnimResourceTex.startAnimation();
            }
            mHeaderTex.setText(res.getString(screen.mHeaderRes));
            mDescriptionTex.setText(res.getString(screen.mDescriptionRes));

            // The last screen's button reads "got it" and the others read "next". In a two-screen
            // sequence, idx 0 gives next and idx 1 gives got it.
            String text = res.getString(idx < screens.length - 1
                        ? R.string.help_next
                        : R.string.dialog_got_it).toUpperCase();
            mButtonTex.setText(text);

            // The nine-patch must be resized to the new label before positionTextures, which
            // places the button from the nine-patch's layout size.
            mNinePatchTexture.setContentSize(mButtonTex.getLayoutSize());
            positionTextures();

            if (screen.mShowRoi) {
                startScreenAnimation(screen);
            }
        }

        // The runnables queued by postAnimation compare against these fields, so loops belonging
        // to a previous screen stop when they next fire.
        mCurrentScreenConfig = screens;
        mCurrentScreenIdx = idx;
    }

    private void positionTextures() {
        if (Util.VERBOSE) {
            Log.v(TAG, "mDensity:" + mDensity + " screen:" + mViewSize.width / mDensity + "x"
                    + mViewSize.height / mDensity + " dp tsbOffset:" + mTsbOffset);
        }
        // All textures take the same rotation so the whole screen turns together with the device.
        Rotation rot = new Rotation(mOrientation, 0.0f, 0.0f, 1.0f);
        mButtonTex.setPreRotation(rot);
        mNinePatchTexture.setPreRotation(rot);
        mHeaderTex.setPreRotation(rot);
        mDescriptionTex.setPreRotation(rot);
        mRoiTex.setPreRotation(rot);
        mResourceTex.setRotation(rot);
        mAnimResourceTex.setPreRotation(rot);

        // note that Y increases pointing upwards.
        float padding = PADDING * mDensity;
        // Height excludes the TSB so that half-sizes are measured within the area above the bar.
        float halfViewHeight = (mViewSize.height - mTsbOffset) / 2;
        float halfViewWidth = mViewSize.width / 2;
        // Slots: 0 button, 1 header, 2 description, 3 ROI rest spot, 4 static or animated image.
        Vector3F[] pos = new Vector3F[5];
        for (int i = 0; i < pos.length; ++i) {
            pos[i] = new Vector3F();
        }

        // Portrait places the button at the bottom right, with the header and description stacked
        // near the top and indented by leftPadding.
        if (mOrientation == 0 || mOrientation == 180) {
            float leftPadding = PORT_LEFT_TEXT_PADDING_DP * mDensity; // left
            // For example, a 1080-wide view at density 2 gets a wrap width of 1080 − 32 − 64 = 984
            // px.
            int wordWrapWidth = (int) (mViewSize.width - padding - leftPadding);
            mHeaderTex.setWordWrapWidth(wordWrapWidth);
            mDescriptionTex.setWordWrapWidth(wordWrapWidth);

            pos[0].y = -halfViewHeight + (PADDING * mDensity)
                    + (mNinePatchTexture.getLayoutSize().y / 2); // button
            pos[0].x = halfViewWidth - padding
                    - (mNinePatchTexture.getLayoutSize().x / 2);
            pos[1].y = halfViewHeight - (PORT_HEADER_Y_OFFSET_DP * mDensity)
                    - (mHeaderTex.getLayoutSize().y / 2); // header
            pos[1].x = -halfViewWidth + leftPadding
                    + (mHeaderTex.getLayoutSize().x / 2);
            // The description sits one header height plus DESCRIPTION_Y_OFFSET_DP below the
            // header's top offset, centred on its own half height.
            pos[2].y = halfViewHeight - (PORT_HEADER_Y_OFFSET_DP * mDensity)
                    - (mHeaderTex.getLayoutSize().y)
                    - (DESCRIPTION_Y_OFFSET_DP * mDensity)
                    - (mDescriptionTex.getLayoutSize().y / 2); // description
            pos[2].x = -halfViewWidth + leftPadding
                    + (mDescriptionTex.getLayoutSize().x / 2);
            pos[3].x = (PORT_SCREEN_1_POS_DP[0].x) * mDensity;
            pos[3].y = (PORT_SCREEN_1_POS_DP[0].y) * mDensity;
            pos[4].y = PORT_IMAGE_Y_OFFSET_DP * mDensity;
            pos[4].x = 0.0f;
        } else {
            float headerOffsetY = LAND_HEADER_Y_OFFSET_DP * mDensity;
            float headerOffsetX = LAND_HEADER_X_OFFSET_DP * mDensity;
            // In landscape the text runs along the view's height, so the wrap width comes from
            // half the height minus padding and the header offset.
            int wordWrapWidth = (int) (halfViewHeight - padding - Math.abs(headerOffsetY));
            mHeaderTex.setWordWrapWidth(wordWrapWidth);
            mDescriptionTex.setWordWrapWidth(wordWrapWidth);

            // Texture layout sizes are swapped here because the rotated textures lay their width
            // along Y and their height along X.
            pos[0].y = -halfViewHeight + (PADDING * mDensity)
                    + (mNinePatchTexture.getLayoutSize().x / 2);
            pos[0].x = -halfViewWidth + padding
                    + (mNinePatchTexture.getLayoutSize().y / 2);
            pos[1].y = headerOffsetY - (mHeaderTex.getLayoutSize().x / 2);
            pos[1].x = halfViewWidth - headerOffsetX
                    - (mHeaderTex.getLayoutSize().y / 2);
            pos[2].y = headerOffsetY - (mDescriptionTex.getLayoutSize().x / 2);
            pos[2].x = halfViewWidth - headerOffsetX
                    - mHeaderTex.getLayoutSize().y
                    - (DESCRIPTION_Y_OFFSET_DP * mDensity)
                    - (mDescriptionTex.getLayoutSize().y / 2);
            pos[3].x = (LAND_SCREEN_1_POS_DP[0].x) * mDensity;
            pos[3].y = (LAND_SCREEN_1_POS_DP[0].y) * mDensity;
            // The image is centred midway between the top edge and headerOffsetY. With
            // halfViewHeight 960 and headerOffsetY −44, y = 960 − 1004 / 2 = 458.
            pos[4].y = halfViewHeight - (halfViewHeight - headerOffsetY) / 2;
            pos[4].x = 0.0f;
        }

        for (Vector3F p : pos) {
            // Each position first shifts by half the TSB height, upward at 0° and 270° and
            // downward otherwise. It is then negated at 90° and 180°. For example, at 180° with
            // TSB 100, (100, 50) becomes (100, 0) and then (−100, 0).
            p.add(0.0f, mOrientation == 0 || mOrientation == 270 ? mTsbOffset / 2.0f
                    : mTsbOffset / -2.0f, 0.0f); // compensate TSB
            p.multiply(mOrientation == 0 || mOrientation == 270 ? 1.0f : -1.0f); // flip
        }

        mButtonTex.setPostTranslation(pos[0]);
        mNinePatchTexture.setPostTranslation(pos[0]);
        mHeaderTex.setPostTranslation(pos[1]);
        mDescriptionTex.setPostTranslation(pos[2]);
        mRoiTex.setPostTranslation(pos[3]);
        mResourceTex.setPostTranslation(pos[4]);
        mAnimResourceTex.setPostTranslation(pos[4]);
    }

    /**
     * Only ROI screens have animations. Drag-for-focus loops ROI moves, light control loops
     * exposure, and tap-for-focus hands off to TapFocusAnimation.
     */
    private void startScreenAnimation(ScreenConfig screen) {
        if (ScreenConfig.SCREEN_DRAG_FOR_FOCUS == screen) {
            PointF positionsDp[] = mOrientation == 0 || mOrientation == 180 ? PORT_SCREEN_1_POS_DP
                    : LAND_SCREEN_1_POS_DP;
            // Waypoints get the TSB correction only at 90°, then the same 90°/180° flip that
            // positionTextures applies.
            float tsbOffset = mOrientation == 90 ? mTsbOffset : 0.0f; // compensate TSB
            Vector3F[] positions = new Vector3F[positionsDp.length];
            for (int i = 0; i < positions.length; ++i) {
                positions[i] = new Vector3F(positionsDp[i].x * mDensity,
                        positionsDp[i].y * mDensity - tsbOffset, 0.0f);
                positions[i].multiply(mOrientation == 0 || mOrientation == 270 ? 1.0f : -1.0f); // flip
            }
            // The ROI starts inactive at the first waypoint, and the first move begins
            // SCREEN_1_ANIM_DELAY_MS later.
            mRoiTex.setPostTranslation(positions[0]);
            mRoiTex.setRoiActive(false);

            Animation[] animations = getScreen1Animations(positions);
            postAnimation(animations, 0, SCREEN_1_ANIM_DELAY_MS, ScreenConfig.SCREEN_DRAG_FOR_FOCUS);
        } else if (ScreenConfig.SCREEN_LIGHT_CONTROL == screen) {
            // The ROI keeps the rest spot set by positionTextures, and the exposure loop starts
            // with no delay.
            mRoiTex.setRoiActive(true);
            Animation[] animations = getScreen2Animations();
            postAnimation(animations, 0, 0, ScreenConfig.SCREEN_LIGHT_CONTROL);
        } else if (ScreenConfig.SCREEN_TAP_FOR_FOCUS == screen) {
            PointF positionsDp[] = mOrientation == 0 || mOrientation == 180 ? PORT_SCREEN_1_POS_DP
                    : LAND_SCREEN_1_POS_DP;
            float tsbOffset = mOrientation == 90 ? mTsbOffset : 0.0f; // compensate TSB
            Vector3F[] positions = new Vector3F[positionsDp.length];
            for (int i = 0; i < positions.length; ++i) {
                positions[i] = new Vector3F(positionsDp[i].x * mDensity,
                        positionsDp[i].y * mDensity - tsbOffset, 0.0f);
                positions[i].multiply(mOrientation == 0 || mOrientation == 270 ? 1.0f : -1.0f); // flip
            }
            // The ROI and the image texture are handed over. The image texture then acts as the
            // moving hand sprite for this screen.
            mTapFocusAnimation = new TapFocusAnimation(mResourceTex, mRoiTex, positions,
                    mOrientation, mDensity, mAnimationTracker, mRenderer, this);
            mTapFocusAnimation.startAnimation();
        }
    }

    /**
     * Builds a ring of moves: animation j goes from positions[j] to positions[j+1], the last
     * returns to positions[0], and each records the index to post next. With four waypoints the
     * ring is 0→1, 1→2, 2→3, 3→0 and repeats for as long as the screen stays current.
     */
    private Animation[] getScreen1Animations(final Vector3F[] positions) {
        RoiTranslateAnimation[] animations = new RoiTranslateAnimation[positions.length];
        for (int j = 0; j < positions.length; ++j) {
            animations[j] = new RoiTranslateAnimation(new AnimationCallbackAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Continuous rendering is needed only while a move runs. The end and cancel
                    // callbacks drop back to render-when-dirty.
                    mRenderer.requestRenderContinuesly(HelpScreens.this);
                    // The ROI is enabled as it leaves the rest spot, on the move toward index 1,
                    // and disabled on the move back toward index 0.
                    if (((RoiTranslateAnimation) animation).mNextIdx == 1) {
                        mRoiTex.animateEnable(true, true);
                    } else if (((RoiTranslateAnimation) animation).mNextIdx == 0) {
                        mRoiTex.animateEnable(false, true);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int nextIdx = ((RoiTranslateAnimation) animation).mNextIdx;
                    mRenderer.requestRenderWhenDirty(HelpScreens.this);
                    // The next move is queued only after this one ends, so moves never overlap and
                    // a delay separates each pair.
                    postAnimation(animations, nextIdx, SCREEN_1_ANIM_DELAY_MS,
                            ScreenConfig.SCREEN_DRAG_FOR_FOCUS);
                }

                @Override
                public void onAnimationCancel(Animation animation) {
                    mRenderer.requestRenderWhenDirty(HelpScreens.this);
                }
            }, SCREEN_1_ANIM_DUR_MS, positions[j], j == positions.length - 1 ? positions[0]
                    : positions[j + 1], Animation.RepeatMode.RESTART, 0,
                    j == animations.length - 1 ? 0 : j + 1);
            animations[j].setInterpolator(new DecelerateInterpolator());
        }
        return animations;
    }

    /**
     * Builds the three-step exposure ring from SCREEN_2_PROGRESS_VALUES. Each step lasts
     * SCREEN_2_ANIM_DUR_MS and is followed by a SCREEN_2_ANIM_DELAY_MS pause before the next.
     */
    private Animation[] getScreen2Animations() {
        RoiProgressAnimation[] animations = new RoiProgressAnimation[SCREEN_2_PROGRESS_VALUES.length];
        for (int i = 0; i < SCREEN_2_PROGRESS_VALUES.length; ++i) {
            animations[i] = new RoiProgressAnimation(new GeneralAnimation.GeneralAnimationCallback() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mRenderer.requestRenderContinuesly(HelpScreens.this);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    int nextIdx = ((RoiProgressAnimation) animation).mNextIdx;
                    mRenderer.requestRenderWhenDirty(HelpScreens.this);
                    postAnimation(animations, nextIdx, SCREEN_2_ANIM_DELAY_MS,
                            ScreenConfig.SCREEN_LIGHT_CONTROL);
                }

                @Override
                public void onAnimationCancel(Animation animation) {
                    mRenderer.requestRenderWhenDirty(HelpScreens.this);
                }

                @Override
                public void applyValue(Animation animation, float value) {
                    mRoiTex.setExposure(value);
                    // Exposure and preview dimming move together. Value 1.0 gives alpha 0.3 + 0.4
                    // = 0.7, and value 0 gives 0.3.
                    setBackgroundAlpha(BACKGROUND_ALPHA_MIN + BACKGROUND_ALPHA_RANGE * value);
                }
            }, SCREEN_2_ANIM_DUR_MS, SCREEN_2_PROGRESS_VALUES[i],
                    i == SCREEN_2_PROGRESS_VALUES.length - 1 ? SCREEN_2_PROGRESS_VALUES[0]
                    : SCREEN_2_PROGRESS_VALUES[i + 1], Animation.RepeatMode.RESTART, 0,
                    i == animations.length - 1 ? 0 : i + 1);
            animations[i].setInterpolator(new DecelerateInterpolator());
        }
        return animations;
    }

    /**
     * Queues one step of a loop on the shared handler after delay.
     */
    private void postAnimation(final Animation[] animations, final int idx, long delay,
            final ScreenConfig screen) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The step starts only if screen is still the current entry, which ends loops left
                // over from a previous screen, a rotation or a close.
                if (mCurrentScreenConfig != null && screen == mCurrentScreenConfig[mCurrentScreenIdx]) {
                    animations[idx].startAnimation(mRoiTex, mOrientation);
                    // Tracked under the screen's ordinal so the tracker can advance it each frame
                    // and clear it on the next screen switch.
                    mAnimationTracker.addAnimation(animations[idx], screen.ordinal());
                }
            }
        }, delay);
    }

    /**
     * Repeats a tap demonstration: after TAP_INTERVAL the hand appears at the next waypoint, after
     * DURATION it fades over FADE_HAND_DURATION, and then the ROI jumps to that waypoint and the
     * cycle is scheduled again. The timing runs on its own handler, separate from the outer
     * component's.
     */
    private static class TapFocusAnimation {
        private static final float MIN_ALPHA = 0.0f;
        private static final long TAP_INTERVAL = 1500;
        private static final long DURATION = 600;
        private static final int FADE_HAND_ID = 1;
        private static final long FADE_HAND_DURATION = 200;
        /**
         * Hand offsets in dp from the tapped point, one per orientation. Each is the 0° offset
         * turned another quarter turn, so the hand keeps the same place relative to the rotated
         * screen.
         */
        private static final PointF HAND_0_OFFSET = new PointF(10, -50);
        private static final PointF HAND_90_OFFSET = new PointF(50, 10);
        private static final PointF HAND_180_OFFSET = new PointF(-10, 50);
        private static final PointF HAND_270_OFFSET = new PointF(-50, -10);

        private enum Action {
            HAND_TAP, ADJUST_ORI
        };

        /**
         * The no-argument Handler binds to the looper of the thread that constructs this object.
         */
        private Handler mMyHandler = new Handler();
        private Action mAction = Action.HAND_TAP;
        private ResourceTexture mTapHand;
        private RoiTexture mRoi;
        private Vector3F[] mPositions;
        private int mOrientation;
        /**
         * Waypoint the ROI last moved to. It starts at 0, the rest spot.
         */
        private int mPositionId = 0;
        private float mDensity;
        private AnimationTracker mAnimationTracker;
        private iRenderer mRenderer;
        private iGlComponent mBase;

        /**
         * Constructor
         * @param handTex resource texture
         * @param roi roi texture
         * @param positions hand position
         * @param orientation hand orientation
         * @param density density
         * @param tracker Animation tracker
         * @param renderer renderer
         * @param base base glcomponent
         */
        public TapFocusAnimation(ResourceTexture handTex, RoiTexture roi, Vector3F[] positions,
                int orientation, float density, AnimationTracker tracker, iRenderer renderer,
                iGlComponent base) {

            mTapHand = handTex;
            mRoi = roi;
            mPositions = positions;
            mOrientation = orientation;
            mDensity = density;
            mAnimationTracker = tracker;
            mRenderer = renderer;
            mBase = base;
            init();
        }

        private void init() {
            // With no waypoints, nothing is placed. The hand starts hidden and the ROI starts
            // inactive at waypoint 0.
            if (mPositions == null || mPositions.length == 0) {
                return;
            }
            mTapHand.setVisibility(false);
            mRoi.setPostTranslation(mPositions[mPositionId]);
            mRoi.setRoiActive(false);
        }

        /**
         * Advances the waypoint index cyclically. With four waypoints it returns 1, 2, 3, 0, 1 and
         * so on.
         */
        private int getPositionId() {
            mPositionId++;
            if (mPositionId >= mPositions.length) {
                mPositionId = 0;
            }
            return mPositionId;
        }

        /**
         * start animation
         */
        public void startAnimation() {
            driveNext(TAP_INTERVAL, Action.HAND_TAP);
        }

        private void showAction() {
            // References are nulled by cancelAnimation, so a post that was already running returns
            // here without touching textures.
            if (mPositions == null || mTapHand == null || mRoi == null) {
                return;
            }
            switch (mAction) {
                case HAND_TAP:
                    mTapHand.setVisibility(true);
                    mTapHand.setAlpha(1.0f);
                    int id = getPositionId();
                    // On the wrap to 0 the hand shows again at the last waypoint, while the fade's
                    // end then returns the ROI to the rest spot and turns it inactive.
                    if (id == 0) {
                        id = mPositions.length - 1;
                    }
                    Vector3F handPos = new Vector3F(mPositions[id]);
                    PointF handOffset = getHandOffset();
                    handPos.add(handOffset.x * mDensity, handOffset.y * mDensity, 0.0f);
                    mTapHand.setPostTranslation(handPos);
                    // The fade is scheduled DURATION after the hand appears; the next tap is
                    // scheduled only when the fade ends.
                    driveNext(DURATION, Action.ADJUST_ORI);
                    break;

                case ADJUST_ORI:
                    fadeHand();
                    break;
            }
        }

        private PointF getHandOffset() {
            PointF offset = null;
            // Only the four right angles are mapped; any other orientation leaves the offset null.
            switch (mOrientation) {
                case 0:
                    offset = HAND_0_OFFSET;
                    break;
                case 90:
                    offset = HAND_90_OFFSET;
                    break;
                case 180:
                    offset = HAND_180_OFFSET;
                    break;
                case 270:
                    offset = HAND_270_OFFSET;
                    break;
            }
            return offset;
        }

        /**
         * Fade hand texture
         */
        public synchronized void fadeHand() {
            // Runs only while the hand is visible. A fade still in progress under the same id is
            // cancelled first so two fades never run together.
            if (mTapHand.isVisible()) {
                mAnimationTracker.cancelAnimation(FADE_HAND_ID);
                FadeAnimation animation = new FadeAnimation(new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        mRenderer.requestRenderContinuesly(mBase);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mTapHand.setVisibility(false);
                        mRoi.setPostTranslation(mPositions[mPositionId]);
                        // The ROI is active at every waypoint except 0, the rest spot.
                        mRoi.setRoiActive(mPositionId != 0 ? true : false);
                        mRoi.setLensMoving(false);
                        driveNext(TAP_INTERVAL, Action.HAND_TAP);
                        mRenderer.requestRenderWhenDirty(mBase);
                    }
                }, FADE_HAND_DURATION, mTapHand.getAlpha(), MIN_ALPHA,
                        Animation.RepeatMode.RESTART, 0);
                animation.startAnimation(mTapHand, mOrientation);
                mAnimationTracker.addAnimation(animation, FADE_HAND_ID);
            }
        }

        /**
         * mAction is set before posting and read when the runnable fires, so showAction sees the
         * newest action.
         */
        private void driveNext(long delay, final Action act) {
            mAction = act;
            mMyHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showAction();
                }
            }, delay);
        }

        /**
         * Cancel the animation. It is useful when you don't need it anymore and want to stop it
         * asap.
         */
        public void cancelAnimation() {
            // The hand texture is shared with static-image screens, so its alpha is restored
            // before the reference is dropped.
            if (mTapHand.getAlpha() != 1f) {
                mTapHand.setAlpha(1f);
            }
            // Removing all pending posts stops the cycle, and nulling the references makes any
            // runnable already executing return early.
            mMyHandler.removeCallbacksAndMessages(null);
            mAnimationTracker = null;
            mRenderer = null;
            mPositions = null;
            mTapHand = null;
            mRoi = null;
            mBase = null;
        }
    }

    /**
     * Inner class so a tap can read and advance the outer sequence and index directly.
     */
    private class ButtonNinePatchTexture extends NinePatchTexture {
        public ButtonNinePatchTexture(iRenderer renderer) {
            super(renderer);
        }

        @Override
        public void onSingleTap(PointF location, long downTime, long eventTime) {
            if (mCurrentScreenConfig != null) {
                // Tapping past the last screen clears the first-use flag that belongs to the
                // sequence, hides the overlay and dispatches HELP_COMPLETE inline. Any other tap
                // shows the next screen.
                ++mCurrentScreenIdx;
                if (mCurrentScreenIdx >= mCurrentScreenConfig.length) {
                    if (DTFE_FIRST_USE_SCREENS == mCurrentScreenConfig) {
                        CameraApp.getInstance().getSettings().getFirstTimeDtfeSetting().setValue(
                                false);
                    } else if (DTFE_FIRST_USE_TAP_ANYWHERE == mCurrentScreenConfig) {
                        CameraApp.getInstance().getSettings()
                                .getFirstTimeUseTapAnywhereSetting().setValue(false);
                    } else if (DTFE_FIRST_USE_PANORAMA == mCurrentScreenConfig) {
                        CameraApp.getInstance().getSettings()
                                .getFirstTimePanoramaUseSetting().setValue(false);
                    } else {
                        CameraApp.getInstance().getSettings().getFirstTimeUseSetting().setValue(
                                false);
                    }
                    show(null, 0);
                    mRenderer.dispatchEvent(new Event(Event.ACTION.HELP_COMPLETE));
                } else {
                    show(mCurrentScreenConfig, mCurrentScreenIdx);
                }
            }
        }

        @Override
        protected void updateDrawableState() {
            // mNinePatchTexture is null until the outer constructor assigns it, so the check skips
            // any call made before then.
            if (mNinePatchTexture != null) {
                mNinePatchTexture.setResource(isPressed() ? BUTTON_PRESS_RES
                        : BUTTON_UNPRESSED_RES);
            }
        }
    }

    /**
     * Dims the camera preview beneath the overlay, from 0 to 1. The preview component is looked up
     * from the texture manager on every call.
     */
    private void setBackgroundAlpha(float alpha) {
        CameraPreview cameraPreview = (CameraPreview) mTextureManager
                .getComponent(TextureManager.DrawOrder.CAMERA_PREVIEW);
        cameraPreview.setPreviewAlpha(alpha);
    }

    /**
     * Each constant fixes a screen's header and description strings, its portrait and landscape
     * image or animated frames, and flags for showing the ROI, static image and animated image. -1
     * means no resource.
     */
    private enum ScreenConfig{
        SCREEN_TAKE_PHOTO(R.string.help_header_1, R.string.help_desc_1,
                Sprites.HELP_TOUCH_ANYWHERE_PORT, Sprites.HELP_TOUCH_ANYWHERE_PORT, false, true,
                false),
        SCREEN_TAKE_PANORAMA_PHOTO(R.string.help_header_4,  R.string.help_desc_4,
                Sprites.HELP_PANORAMA_INDICATOR, Sprites.HELP_PANORAMA_INDICATOR, false, true,
                false),
        SCREEN_ZOOM(R.string.help_header_2, R.string.help_desc_2,
                Sprites.HELP_DRAG_TO_ZOOM_PORT, Sprites.HELP_DRAG_TO_ZOOM_PORT, false, true, false),
        /**
         * Five frames with one duration each, in ms, looping every 750 + 250 + 250 + 250 + 1500 =
         * 3000 ms. The static image resources are left at -1.
         */
        SCREEN_QUICK_CAPTURE(R.string.help_header_3,  R.string.help_desc_3,
                new int[] { Sprites.HELP_GESTURE_BACK, Sprites.HELP_GESTURE_FRONT,
                        Sprites.HELP_GESTURE_BACK, Sprites.HELP_GESTURE_FRONT,
                        Sprites.HELP_GESTURE_BACK},
                new long[] { 750, 250, 250, 250, 1500 }, false, false, true),

        SCREEN_DRAG_FOR_FOCUS(R.string.help_dtfe_1_header, R.string.help_dtfe_1_summary,
                -1, -1, true, false, false),
        SCREEN_LIGHT_CONTROL(R.string.help_dtfe_2_header, R.string.help_dtfe_2_summary,
                -1, -1, true, false, false),
        SCREEN_TAP_FOR_FOCUS(R.string.help_dtfe_1_header, R.string.help_dtfe_no_tapanywhere_summary,
                Sprites.HELP_TOUCH_ANYWHERE_PORT, Sprites.HELP_TOUCH_ANYWHERE_PORT, true, true,
                false),
        /**
         * The flag is read once when the enum initialises. True selects the later header, summary
         * and HELP_SCAN_2 arguments; false selects the no_bcard strings with HELP_SCAN_1.
         */
        SCREEN_ALWAYS_AWARE_BARCODE(JsonConfig.supportsAlwaysAwareBcr(),
                R.string.help_dtfe_3_header_no_bcard, R.string.help_dtfe_3_summary_no_bcard,
                R.string.help_dtfe_3_header, R.string.help_dtfe_3_summary,
                Sprites.HELP_SCAN_1, Sprites.HELP_SCAN_1,
                Sprites.HELP_SCAN_2, Sprites.HELP_SCAN_2, false, true, false),

        /**
         * Logged as the current screen in debug output when the overlay is hidden.
         */
        SCREEN_OFF(-1, -1, -1, -1, false, false, false);

        private int mHeaderRes;
        private int mDescriptionRes;
        private int mPortResourceTex;
        private int mLandResourceTex;
        private boolean mShowRoi;
        private boolean mShowResource;
        private boolean mShowAnimResource;
        private int[] mAnimBitmapRes;
        private long[] mAnimDurations;

        ScreenConfig(int headerRes, int descriptionRes, int portBitmapRes,
                int landBitmapRes, boolean showRoi, boolean showResource, boolean showAnimResource) {
            mHeaderRes = headerRes;
            mDescriptionRes = descriptionRes;
            mPortResourceTex = portBitmapRes;
            mLandResourceTex = landBitmapRes;
            mShowRoi = showRoi;
            mShowResource = showResource;
            mShowAnimResource = showAnimResource;

            mAnimBitmapRes = null;
            mAnimDurations = null;
        }

        /**
         * Chooses between two sets of strings and images by usebackup, taking the second set when
         * it is true.
         */
        ScreenConfig(boolean usebackup, int headerRes, int descriptionRes,
                int headerbackup, int descriptionbackup, int portBitmapRes,
                int landBitmapRes, int portbackup, int landbackup,
                boolean showRoi, boolean showResource, boolean showAnimResource) {
            if (usebackup) {
                mHeaderRes = headerbackup;
                mDescriptionRes = descriptionbackup;
                mPortResourceTex = portbackup;
                mLandResourceTex = landbackup;
            } else {
                mHeaderRes = headerRes;
                mDescriptionRes = descriptionRes;
                mPortResourceTex = portBitmapRes;
                mLandResourceTex = landBitmapRes;
            }
            mShowRoi = showRoi;
            mShowResource = showResource;
            mShowAnimResource = showAnimResource;

            mAnimBitmapRes = null;
            mAnimDurations = null;
        }

        /**
         * For animated-frame screens: static images are fixed at -1, so show() skips setResource
         * and uses the frame list and durations instead.
         */
        ScreenConfig(int headerRes, int descriptionRes, int[] animBitmapRes, long[] durations,
                boolean showRoi, boolean showResource, boolean showAnimResource) {
            mHeaderRes = headerRes;
            mDescriptionRes = descriptionRes;
            mPortResourceTex = -1;
            mLandResourceTex = -1;
            mAnimBitmapRes = animBitmapRes;
            mAnimDurations = durations;
            mShowRoi = showRoi;
            mShowResource = showResource;
            mShowAnimResource = showAnimResource;
        }
    }

    /**
     * Carries the index of the step to post after this one, which the shared callback reads in
     * onAnimationEnd.
     */
    private static class RoiProgressAnimation extends GeneralAnimation {
        private final int mNextIdx;

        public RoiProgressAnimation(GeneralAnimationCallback cb, long duration, float start,
                float end, RepeatMode repeat, int repeated, final int nextIdx) {
            super(cb, duration, start, end, repeat, repeated);
            mNextIdx = nextIdx;
        }
    }

    /**
     * Same as RoiProgressAnimation but for ROI moves. mNextIdx is also read at start to enable or
     * disable the ROI.
     */
    private static class RoiTranslateAnimation extends TranslateAnimation {
        private final int mNextIdx;

        public RoiTranslateAnimation(AnimationCallback cb, long duration, Vector3F start,
                Vector3F end, RepeatMode repeat, int repeated, final int nextIdx) {
            super(cb, duration, start, end, repeat, repeated);
            mNextIdx = nextIdx;
        }
    }
}
