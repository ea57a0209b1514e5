/*
 * Draws a face-beauty slider as a GL overlay on the camera preview and turns its use into
 * beauty-level settings and events. Camera state entries decide whether the bar fades in, fades
 * out or is hidden at once. Fade-in happens only on the front camera with face beauty set to
 * "manual". Touches go to SliderBarTexture, which is built with this component. onSlide and
 * onSingleTap write the chosen level to the beauty setting and tell the renderer through events.
 * Drag events are posted through a Handler so that only the latest pending one is sent. The bar
 * dims once it has been left alone for two seconds, and hide saves its position and progress for
 * the next texture load.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.FadeAnimation;
import com.motorola.camera.ui.v3.widgets.gl.textures.SliderBarTexture;

public class FaceBeautySliderBar extends iGlComponent {
    /** tag for logging */
    private static final String TAG = FaceBeautySliderBar.class.getSimpleName();

    /** maximum alpha for this element */
    protected float mMaxAlpha;

    /**
     * Reset to false by clearCollision, together with mMaxAlpha.
     */
    protected boolean mCollisionClickDisable;

    /** Tracks the animations for the receiver */
    private AnimationTracker mAnimationTracker;

    /** slider bar element */
    private SliderBarTexture mTexture;

    /** Animation constants */
    private static final long DURATION = 200L;
    /**
     * Navigation bar height when the device has a soft TSB, otherwise 0; onSurfaceChanged adds it
     * to the bottom margin.
     */
    private float mTsbOffset;

    /**
     * Time of the last slide, tap or first draw; onPreDraw measures idle time from it.
     */
    private long mStartTime;
    private static final long NO_CHANGE_MAXTIME = 2000L;
    /**
     * Translation in GL space, with the origin at the screen centre and y growing upward.
     */
    private float mCenterX = 0f;
    private float mCenterY = 0f;
    /**
     * Last centre given in screen pixels, kept so that setCenterInScreen can skip repeated values.
     */
    private float mCenterXInScreen = 0f;
    private float mCenterYInScreen = 0f;
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;
    /**
     * Progress saved by hide and given back to the texture in loadTexturesDeferred.
     */
    private float mCurrentProgress = 0.5f;
    /**
     * Offset constants for calculating the bottom margin of the bar
     * */
    private static final float BOTTOM_MARGIN_TSB = 126.0f;

    public FaceBeautySliderBar(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mAnimationTracker = new AnimationTracker();
        mMaxAlpha = 1.0f;
        getScreenSize();
        mTexture = new SliderBarTexture (renderer, this);
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        // Returns false until the textures are loaded, so an early touch is not consumed.
        return isTexInitialized() && mTexture.onUiEvent(event);
    }

    @Override
    protected boolean loadTexturesDeferred() {
        final CameraApp app = CameraApp.getInstance();
        mTsbOffset = app.hasSoftTSB() ?  mRenderer.getNavBarSize().y : 0;
        mTexture.loadTexture();
        // Restores the progress saved by hide after a texture reload.
        mTexture.setProgressStart(mCurrentProgress);
        // The bar starts hidden; entering IDLE fades it in if it is supported.
        mTexture.setVisibility(false);
        return true;
    }

    @Override
    protected void unloadTextures() {
        if (isTexInitialized()) {
            mTexture.unloadTexture();
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case INIT_START_PREVIEW:
            case SWITCH_START_PREVIEW:
            case SETTINGS_UPDATE_PARAMS:
            case VID_PRECAPTURE_SETUP:
                // Restores full maximum alpha and clears the collision flag before the preview
                // starts.
                clearCollision();
                break;
            case IDLE:
                if(isBarSupported()){
                    animateShow();
                }
                else {
                    animateHide();
                }
                break;
            case DRAG_GALLERY:
            case MODE_UI:
                // Hides at once with no fade and records position and progress.
                hide();
                break;
            case SETTINGS_OPENED_HELP:
            case SS_PRECAPTURE_SETUP:
            case SETTINGS_DRAG_OPENING_START:
                if(isBarSupported()){
                    animateHide();
                }
                break;
            case SWITCH_CAMERA_CLOSE:
                if(isBarSupported()){
                    animateHide();
                }
                break;
            default :
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {

        mTexture.onPreDraw(viewMatrix, hudProjection);
        mAnimationTracker.animationUpdate(viewMatrix);
        long currentTime = System.currentTimeMillis();
        // Example: last slide at 10000 ms, frame at 12001 ms: 2001 > 2000, so the bar turns
        // translucent; within 2000 ms it is kept opaque with its text shown.
        if(currentTime -  mStartTime > NO_CHANGE_MAXTIME) {
            mTexture.setTranslucent();
        }
        else {
            mTexture.setAlpha(1f);
            mTexture.setTextVisibility(true);
        }
        return mTexture.isVisible();
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        // The first drawn frame starts the idle timer, so the bar stays opaque for two seconds
        // after it first appears.
        if(mIsFirstShow) {
            mStartTime = System.currentTimeMillis();
            mIsFirstShow = false;
        }
        mTexture.draw(viewMatrix, hudProjection);

    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        if (isTexInitialized()) {
            final CameraApp app = CameraApp.getInstance();
            mTsbOffset = app.hasSoftTSB() ?  mRenderer.getNavBarSize().y : 0;
            /* TSB offset adds to Y offset as it has been added to view height */
            float bottom = mRenderer.getSurfaceDensity() * BOTTOM_MARGIN_TSB;
            // Puts the bar a density-scaled margin above the bottom edge. Example: height 1920,
            // density 3, no TSB: bottom = 378, mCenterY = -960 + 378 = -582; mCenterX keeps its
            // last value.
            mCenterY =  -mViewSize.height / 2.0f + bottom +
                    mTsbOffset;
            mTexture.setPostTranslation(mCenterX, mCenterY, 0.0f);
        }
    }

    public void setCenterInScreen(float centerX, float centerY) {
        // Skips the update when both coordinates are within 1e-6 of the stored ones.
        if(Math.abs(mCenterXInScreen - centerX) <  0.000001 &&
                Math.abs(mCenterYInScreen - centerY) <  0.000001) {
            return;
        }
        mCenterXInScreen = centerX;
        mCenterYInScreen = centerY;
        // Screen y grows downward and GL y upward, hence the flip. Example: screen 1080x1920,
        // centre (540, 1500): mCenterX = 0, mCenterY = 960 - 1500 = -540.
        mCenterX =  centerX -  mScreenWidth / 2.0f;
        mCenterY =  mScreenHeight / 2.0f -  centerY ;
        mTexture.setPostTranslation(mCenterX, mCenterY, 0.0f);
    }

    /**
     * Reads the default display's pixel size and resets the stored screen centre to the middle of
     * the screen, which matches the initial zero translation.
     */
    public void getScreenSize() {
        final DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) CameraApp.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        mScreenWidth = dm.widthPixels;
        mScreenHeight = dm.heightPixels;
        mCenterXInScreen = mScreenWidth / 2.0f;
        mCenterYInScreen = mScreenHeight  / 2.0f;
    }

    /**
     * Animate the slider bar fade in (current alpha to mMaxAlpha)
     */
    public synchronized void animateShow() {

        if (!isTexInitialized()) {
            return;
        }

        // Already fully shown, so no animation is started.
        if (mTexture.isVisible() && mTexture.getAlpha() == 1.0f) {
            return;
        }

        // Show and hide both use slot 1, so cancelling it stops any running fade before this one
        // starts.
        mAnimationTracker.cancelAnimation(1);

        final FadeAnimation anim = new FadeAnimation(
                new AnimationCallbackAdapter() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Visibility and touch are turned on at the start, so the bar can be used
                        // while it fades in; rendering runs continuously until the fade ends.
                        synchronized (FaceBeautySliderBar.this) {
                            if (mTexture != null) {
                                mTexture.setVisibility(true);
                            }
                            enableClick();
                        }
                        mRenderer.requestRenderContinuesly(FaceBeautySliderBar.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRenderer.requestRenderWhenDirty(FaceBeautySliderBar.this);
                    }
                }, DURATION, mTexture.getAlpha(),
                mMaxAlpha, Animation.RepeatMode.RESTART, 0);

        anim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(anim, 1);
    }


    /**
     * Animate the slider bar alpha to zero.
     */
    private synchronized void animateHide() {

        // Nothing to fade when the texture is not loaded or the bar is already invisible.
        if (!isTexInitialized() || !mTexture.isVisible()) {
            return;
        }

        mAnimationTracker.cancelAnimation(1);

        final FadeAnimation anim = new FadeAnimation(
                new AnimationCallbackAdapter() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Touch is turned off at the start, but visibility only at the end, so the
                        // bar stays drawn while it fades but ignores touches.
                        disableClick();
                        mRenderer.requestRenderContinuesly(FaceBeautySliderBar.this);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        synchronized (FaceBeautySliderBar.this) {
                            if (mTexture != null) {
                                mTexture.setVisibility(false);
                            }
                        }
                        mRenderer.requestRenderWhenDirty(FaceBeautySliderBar.this);
                    }
                }, DURATION,
                mTexture.getAlpha(), 0f, Animation.RepeatMode.RESTART, 0);

        anim.startAnimation(mTexture, mOrientation);
        mAnimationTracker.addAnimation(anim, 1);
    }

    public void clearCollision() {
        mMaxAlpha = 1.0f;
        mCollisionClickDisable = false;
    }

    public synchronized void hide() {
        if (isTexInitialized()) {
            disableClick();
            mTexture.setVisibility(false);
            // Saves the current translation and progress so that a later texture load puts the bar
            // back the same way.
            mCenterX = mTexture.getPostTranslation().x;
            mCenterY = mTexture.getPostTranslation().y;
            mCurrentProgress = mTexture.getProgress();
        }
    }

    public synchronized void show() {
        if (isTexInitialized()) {
            enableClick();
            mTexture.setVisibility(true);
        }
    }

    public synchronized void enableClick() {
        mTexture.setTouchable(true);
    }

    public synchronized void disableClick() {
        mTexture.setTouchable(false);
    }

    /**
     * Turns queued messages into renderer events: BEAUTY_BAR_DRAG_MSG sends BEAUTY_BAR_DRAG with
     * drag_finish false, and any other message sends BEAUTY_BAR_DRAG_DONE with drag_finish true.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            final Bundle beautyBundle = new Bundle();
            if (BEAUTY_BAR_DRAG_MSG == msg.what) {
                beautyBundle.putBoolean("drag_finish", false);
                mRenderer.dispatchEvent(new Event(Event.ACTION.BEAUTY_BAR_DRAG, beautyBundle));
            } else {
                beautyBundle.putBoolean("drag_finish", true);
                mRenderer.dispatchEvent(new Event(Event.ACTION.BEAUTY_BAR_DRAG_DONE, beautyBundle));
            }
            return true;
        }
    });
    private static final int BEAUTY_BAR_DRAG_MSG = 1;
    private static final int BEAUTY_BAR_DRAG_DONE_MSG = 3;
    private boolean mIsFirstShow = true;
    private int mPreValue = -1;
    /**
     * While active, a value equal to the last one is ignored. Otherwise the setting is written,
     * and any pending drag message is removed before a new one is posted, so a fast drag sends
     * only the latest. On release, mPreValue goes back to -1 so the first value of the next drag
     * always passes. Each call that gets past the duplicate check restarts the idle timer and
     * makes the bar opaque.
     */
    public void onSlide(final int value, final boolean active) {
        if(active) {
            if(mPreValue == value)
                return;
            mPreValue = value;
            CameraApp.getInstance().getSettings()
                    .getBeautyLevelSetting().setValue(String.valueOf(value));
            mHandler.removeMessages(BEAUTY_BAR_DRAG_MSG);
            mHandler.sendMessage(mHandler.obtainMessage(BEAUTY_BAR_DRAG_MSG, active));
        }
        else {
            mPreValue = -1;
            mHandler.sendMessage(mHandler.obtainMessage(BEAUTY_BAR_DRAG_DONE_MSG, active));
        }
        mStartTime = System.currentTimeMillis();
        mTexture.setTextVisibility(true);
        mTexture.setAlpha(1f);
    }

    public void onSingleTap(final int value) {
        // A tap writes the level and sends BEAUTY_LEVEL at once, without going through the
        // Handler.
        CameraApp.getInstance().getSettings()
                    .getBeautyLevelSetting().setValue(String.valueOf(value));
        mRenderer.dispatchEvent(new Event(Event.ACTION.BEAUTY_LEVEL));
        mStartTime = System.currentTimeMillis();
        mTexture.setTextVisibility(true);
        mTexture.setAlpha(1f);
    }

    /**
     * True only for a camera that is not the back camera, with the face beauty setting exactly
     * "manual".
     */
    private boolean isBarSupported() {
     // Make sure this is front camera.
        final AppSettings settings = CameraApp.getInstance().getSettings();
        if (settings.getCameraFacingSetting().isBackCamera()) {
            return false;
        }

        if("manual".equals(settings
                .getFaceBeautySetting().getValue())){
            return true;
        }
        return false;
    }
}
