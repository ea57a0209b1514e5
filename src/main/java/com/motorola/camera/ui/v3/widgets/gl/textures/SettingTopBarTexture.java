/*
 * Draws a top bar as wide as the view and 48 dp high, made of a background frame, a touch-feedback
 * frame and up to four icon buttons; only the first mCurrentSize buttons are drawn, placed and
 * hit-tested. Callers must set the view size before loadTexture. Icon ids and labels are stored
 * whenever they are set, but they reach the button textures only once mLoaded is true. Orientation
 * changes start one rotation animation per shown icon in the shared mAnimationTracker, which
 * onPreDraw advances every frame, and then re-place the icons. Taps on a button come back to
 * onSingleTap with that button's slot index.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

/**
 * Texture showing a top bar of setting icons placed left to right.
 * It takes care of enabling and disabling each setting.
 */
@SuppressWarnings("FieldCanBeLocal")
public class SettingTopBarTexture extends Texture{
    //----------------------------------------------------------------
    // Inner classes
    //----------------------------------------------------------------
     private static final class SettingHolder {
        /**
         * Created once in the constructor and reused across load and unload cycles; its slot index
         * in mSettings is also its tap token.
         */
        SettingTopBarButtonTexture mSettingTex;
        /** View resource id representing the icon */
         int mSprite = UNSPECIFIED;
        /**
         * Copied from LabelHolder.mDisable; onUiEvent skips a disabled slot, so it gets no touch
         * feedback and no taps.
         */
        boolean mDisable;
        /** Alpha */
         float mAlpha = 1;
    }
    /**
     * Per-icon state passed to setLabels; mInvisible only matters when mDisable is set, and mDark
     * only when it is not.
     */
    public static final class LabelHolder{
        /** Is this a disabled setting? */
         public boolean mDisable;
        /** Fully transparent when disabled */
         public boolean mInvisible = false;
        /** Dark semitransparent when enabled */
         public boolean mDark = false;

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("LabelHolder").append("{");
            sb.append(", mDisable=").append(mDisable).append("}");
            return sb.toString();
        }
    }

    //----------------------------------------------------------------
    // Static members
    //----------------------------------------------------------------
     private static final String TAG = SettingTopBarTexture.class.getSimpleName();
     /** All setting buttons texture object draw rotation animation duration. */
     private static final long ROTATE_ANIM_DURATION = 300;
    /** Touch slop of the setting buttons in dp */
     private static final int TOUCH_SLOP = 30;
    /** Used to initialize data variables */
     private static final int UNSPECIFIED = -1;

    //----------------------------------------------------------------
    // Constants
    //----------------------------------------------------------------
    /** Top bar height in dp, independent of orientation */
     public static final int BG_HEIGHT= 48;
    /** Maximum number of icons allowed by the widget */
     private static final int TEXTURE_BUTTON_MAX_NUMBER = 4;

    //----------------------------------------------------------------
    // Animation tracking
    //----------------------------------------------------------------
    /** Rotation animation tracker. Used by all icons */
     protected AnimationTracker mAnimationTracker = new AnimationTracker();

    //----------------------------------------------------------------
    // Textures and Animations
    //----------------------------------------------------------------
    /** Background frame */
     private FrameTexture mBackgroundTex;
    /** Feedback frame on touch */
     private TouchFeedbackTexture mTouchTex;
    /** Icon array*/
     private SettingHolder[] mSettings;

    //----------------------------------------------------------------
    // Environment
    //----------------------------------------------------------------
    /** Parent */
    private iGlComponent mSettingBar;
    /** Number of settings currently shown */
    private int mCurrentSize;

    //----------------------------------------------------------------
    // Data members
    //----------------------------------------------------------------
    /** Dependent on geometry */
     private PreviewSize mViewSize;
    /** Dependent on touch */
     private boolean mClickable;
    /** Background color */
    private int mBgColor = 0;
    /** Not transparent value */
    private float mNotTransparent = 1f;
    /** Dark semitransparent value */
    private float mDarkSemitransparent = 0.6f;
     /** Light semitransparent value */
     private float mLightSemitransparent = 0.3f;
    /** Transparent value */
    private float mTransparent = 0.0f;
     /** True once the textures are loaded */
     private boolean mLoaded;

     //----------------------------------------------------------------
    // Constructors
    //----------------------------------------------------------------
    public SettingTopBarTexture(iRenderer renderer, iGlComponent settingsBar, int maxNumberSettings) {
        // Each slot gets a button here, but loops that use mCurrentSize index mSettings directly,
        // so maxNumberSettings must not exceed TEXTURE_BUTTON_MAX_NUMBER.
        super(renderer);

        mSettingBar = settingsBar;

        // Create the background frame
        mBackgroundTex = new FrameTexture(mRenderer, new int[] {
                mBgColor,
                mBgColor,
                mBgColor,
                mBgColor,
            }, false);

        mTouchTex = new TouchFeedbackTexture(mRenderer);

        // Icon array
        mSettings = new SettingHolder[TEXTURE_BUTTON_MAX_NUMBER];
        // All four slots are built regardless of maxNumberSettings, so updateSettingSize can later
        // raise mCurrentSize without allocating.
        for (int i = 0; i < mSettings.length; i++) {
            mSettings[i] = new SettingHolder();
            // The slot index is passed as the button's token, so a tap arrives at onSingleTap with
            // the slot number.
            mSettings[i].mSettingTex = new SettingTopBarButtonTexture(mRenderer, i) {
                @Override protected void onSingleTap(PointF tapLocation, int token) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onSingleTap idx:" + token);
                    }
                    SettingTopBarTexture.this.onSingleTap(tapLocation, token);
                }
            };
        }

        // Settings start out all shown; setIcons and setLabels then require arrays of exactly this
        // length.
        mCurrentSize = maxNumberSettings;
    }

    //----------------------------------------------------------------
    // Texture Support
    //----------------------------------------------------------------
    @Override
    synchronized public void loadTexture() {
        // setViewSize must be called before each load, because unloadTexture clears mViewSize.
        if (mViewSize == null) {
            throw new RuntimeException("view size needs to be defined before loading");
        }

        // The height is converted from dp to pixels; for example, density 3 gives 48 * 3 = 144.
        mScaledSize.set(mViewSize.width,
                mRenderer.getSurfaceDensity() * BG_HEIGHT);

        // Background
        mBackgroundTex.loadTexture();
        mBackgroundTex.setPostScale(getLayoutSize().x / 2.f, getLayoutSize().y / 2.f, 1f);
        mBackgroundTex.setVisibility(true);
        // Icons
        // The widest icon sizes the touch feedback frame.
        float stripSize = 0;
        // Every slot is loaded, not just the shown ones, so hidden slots are ready if the size
        // grows; slots with no sprite get no icon and do not count toward the widest width.
        for (SettingHolder setting : mSettings) {
            setting.mSettingTex.loadTexture();
            if (setting.mSprite != UNSPECIFIED) {
                setting.mSettingTex.setIcon(setting.mSprite);
                stripSize = Math.max(stripSize, setting.mSettingTex.getLayoutSize().x);
            }
            // Slop is 30 dp in pixels, for example 60 at density 2.
            setting.mSettingTex.setTouchSlop(TOUCH_SLOP * mRenderer.getSurfaceDensity());
        }
        // The feedback frame is 60 dp wider than the widest icon; at density 2 with a 48 px icon
        // that is 120 + 48 = 168 px, and its height matches the bar.
        mTouchTex.setViewSize(new PreviewSize((int)(60f * mRenderer.getSurfaceDensity() + stripSize),
                (int)getLayoutSize().y));
        mTouchTex.setPreScale(1f, 1f, 1f);
        mTouchTex.loadTexture();
        mTouchTex.setVisibility(true);
        mTouchTex.setInitialAlpha(0.6f);

        // Touch state
        setClickable(true);

        // Set last, so setIcons, setBackgroundColor, setLabelPriv and updatePlacement begin
        // pushing values to the loaded textures only after everything above is ready.
        mLoaded = true;
    }

    @Override
    public void unloadTexture() {
        // Background frame
        mBackgroundTex.unloadTexture();
        mTouchTex.unloadTexture();
        // Icons
        for (SettingHolder settingHolder:mSettings) {
            settingHolder.mSettingTex.unloadTexture();
        }

        // Cleared so that a reload without a new setViewSize throws in loadTexture.
        mViewSize = null;
        mLoaded = false;
    }

    @Override
    synchronized protected void onDraw(float[] actualViewMatrix, float[] projMatrix) {

        // The child textures are drawn with this combined model-view matrix, so they move with the
        // bar.
        Matrix.setIdentityM(mMvpMatrix, 0);

        multiplyMatrix(mMvpMatrix, mMMatrix, actualViewMatrix);

        // Draw the background and then the icons
        mBackgroundTex.draw(mMvpMatrix, projMatrix);
        // Drawn after the background and before the icons, so the feedback appears under the
        // pressed icon.
        mTouchTex.draw(mMvpMatrix, projMatrix);
        // Slots at or beyond mCurrentSize stay loaded but are not drawn.
        for (int i = 0; i < mCurrentSize; i++) {
            mSettings[i].mSettingTex.draw(mMvpMatrix, projMatrix);
        }
    }

    @Override
    public void onPreDraw(float[] actualViewMatrix, float[] projMatrix) {
        super.onPreDraw(actualViewMatrix, projMatrix);
        mTouchTex.onPreDraw(actualViewMatrix, projMatrix);
        // Steps each icon's rotation animation on every frame.
        mAnimationTracker.animationUpdate(actualViewMatrix);
    }

    @Override
    public RectWrapper getRect() {
        // The rect is centred on the post-translation; the second and fourth arguments are the y +
        // half and y − half edges.
        Vector3F pos = getPostTranslation();
        PointF size = getLayoutSize();
        float widthHalf = size.x / 2f;
        float heightHalf = size.y / 2f;
        return new RectWrapper(pos.x - widthHalf, pos.y + heightHalf, pos.x + widthHalf, pos.y - heightHalf);
    }

    @Override
    public void setDisplayOrientation(int orientation) {
        super.setDisplayOrientation(orientation);
        // Refresh all icons
        for (int i = 0; i < mCurrentSize; i++) {
            // Only shown slots are rotated; the keys 100 + i give each slot its own key in the
            // shared tracker.
            mSettings[i].mSettingTex.setDisplayOrientation(orientation);
            applyRotationAnimation(mSettings[i].mSettingTex, 100 + i);
        }
        // Icons are re-placed afterwards, which does nothing until the textures are loaded.
        updatePlacement();
    }

    private void applyRotationAnimation(final SettingTopBarButtonTexture iconTexture, int idx) {
        // Picks the shorter way round: with start 270 and orientation 0, end becomes -270, then
        // 90, then 90 + 270 = 360, a +90 turn; with start 0 and orientation 270, end becomes 270,
        // then -90, a -90 turn.
        float start = iconTexture.getPreRotation().mRot;
        float end = mDisplayOrientation - start;
        end = end >= 0 ? end : 360 + end;
        end = end > 180 ? end - 360 : end;
        end = end + start;

        RotateAnimation rotate = new RotateAnimation(new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Renders continuously while the icon turns, and returns to dirty-only rendering
                // when it ends.
                mRenderer.requestRenderContinuesly(mSettingBar);
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(mSettingBar);
                // Pin the final rotation once the animation is over
                iconTexture.setPreRotation(mDisplayOrientation, 0, 0, 1f);
            }
        },
            ROTATE_ANIM_DURATION, start, end, Animation.RepeatMode.RESTART, 0);
        rotate.startAnimation(iconTexture, mDisplayOrientation);
        mAnimationTracker.addAnimation(rotate, idx);
    }

    @Override
    synchronized public void setAlpha(float alpha) {
        // Each icon gets the bar alpha times its own label alpha; for example, 0.5 * 0.6 = 0.3.
        super.setAlpha(alpha);
        mBackgroundTex.setAlpha(alpha);
        for (SettingHolder settingHolder : mSettings) {
            float alphaNow = alpha * settingHolder.mAlpha;
            settingHolder.mSettingTex.setAlpha(alphaNow);
        }
    }

    @Override
    public void setClickable(boolean clickable) {
        // Applied to every slot, including hidden ones.
        mClickable = clickable;
        super.setClickable(clickable);
        for (SettingHolder settingHolder : mSettings) {
            settingHolder.mSettingTex.setClickable(clickable);
        }
    }

    //----------------------------------------------------------------
    // Accessors
    //----------------------------------------------------------------
    public void setViewSize(PreviewSize viewSize) {
        this.mViewSize = viewSize;
    }

    synchronized public void setIcons(int[] ids) {
        // The length must equal mCurrentSize; before load, ids are only stored in mSprite, and
        // loadTexture applies them.
        if (ids.length != mCurrentSize) {
            throw new RuntimeException("Wrong number of array elements");
        }
        for(int i=0; i< ids.length;i++) {
            mSettings[i].mSprite = ids[i];
            if (mLoaded) {
                mSettings[i].mSettingTex.setIcon(ids[i]);
            }
        }
    }

    synchronized public void setBackgroundColor(int color) {
        // Before load, the color is only stored; otherwise the new color goes to all four frame
        // corners.
        mBgColor = color;
        if (mLoaded) {
            mBackgroundTex.setColors(new int[]{
                    mBgColor,
                    mBgColor,
                    mBgColor,
                    mBgColor,
            });
        }
    }

    synchronized public void setLabels(LabelHolder[] labels, boolean animate, float animationStartAlpha) {
        // The length must equal mCurrentSize.
        if (mCurrentSize != labels.length) {
            throw new RuntimeException("Wrong number of array elements");
        }

        for(int i=0; i< labels.length; i++){
            setLabelPriv(i, labels[i], animate, animationStartAlpha);
        }
        updatePlacement();
    }

    //----------------------------------------------------------------
    // Event handling
    //----------------------------------------------------------------
    @Override
    public boolean onUiEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }

        // If the base texture rejects the event, the buttons never see it.
        if (!super.onUiEvent(event)) {
            return false;
        }

        // Button hit-tests run in this texture's local coordinates.
        MotionEvent transEvent = undoMotionEventTransforms(event);

        // Return on first element detecting that it owns the event
        for (int i = 0; i < mCurrentSize; i++) {
            SettingHolder settingHolder = mSettings[i];
            if (!settingHolder.mDisable) {
                if (settingHolder.mSettingTex.onUiEvent(transEvent)) {
                    // ACTION_DOWN moves the feedback frame onto the owning icon, and ACTION_UP
                    // releases it; other actions leave it unchanged.
                    if (transEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        mTouchTex.setPostTranslation(settingHolder.mSettingTex.getPostTranslation());
                        mTouchTex.onDown();
                    }
                    else if (transEvent.getAction() == MotionEvent.ACTION_UP) {
                        mTouchTex.onUp();
                    }
                    break;
                }
            }
        }

        // Every path after the transform reaches this point, including the break.
        transEvent.recycle();
        // Returns true once the base texture accepts the event, even when no button owned it.
        return true;
    }

    /**
     * Called with the slot index for taps on enabled buttons; it does nothing here.
     */
    protected void onSingleTap(PointF tapLocation, int idx) {
        // Overridden by subclasses
    }

    //----------------------------------------------------------------
    // Private Methods
    //----------------------------------------------------------------

    private void setLabelPriv(int idx, LabelHolder label, boolean animate, float animationStartAlpha) {
        // The disable flag applies even before load, but alpha is worked out only once loaded, so
        // labels set earlier leave alpha unchanged until they are set again.
        mSettings[idx].mDisable = label.mDisable;
        if (mLoaded) {
            float alpha;
            // Disabled and invisible gives 0, disabled gives 0.3, enabled and dark gives 0.6, and
            // anything else gives 1.
            if (label.mDisable) {
                if (label.mInvisible) {
                    alpha = mTransparent;
                }
                else {
                    alpha = mLightSemitransparent;
                }
            } else {
                if (label.mDark)
                    alpha = mDarkSemitransparent;
                else
                    alpha = mNotTransparent;
            }
            mSettings[idx].mAlpha = alpha;
            // Otherwise the alpha is only stored in mAlpha and takes effect at the next setAlpha
            // call; here it is set directly, not multiplied by the bar alpha.
            if (animate || animationStartAlpha == mNotTransparent) {
                mSettings[idx].mSettingTex.setAlpha(alpha);
            }
        }
        if (Util.DEBUG) {
            StringBuilder sb = new StringBuilder();
            sb.append("setLabel ").append(idx).append(" to ").append(label);
            Log.d(TAG, sb.toString());
        }
    }

    synchronized private void updatePlacement() {
        // Without a load, mViewSize and the button sizes are not ready, so placement waits.
        if (!mLoaded) {
            return;
        }
        PointF[] iconSizes = new PointF[mCurrentSize];
        float totalSize = 0;
        for (int i = 0; i < mCurrentSize; i++) {
            iconSizes[i] = mSettings[i].mSettingTex.getLayoutSize();
            totalSize += iconSizes[i].x;
        }
        float stripSize = mViewSize.width - totalSize;
        // The free width is split into one indent on each side of every icon.
        float indent = stripSize / (mCurrentSize *2);

        // Worked example: width 1080 with four 120-wide icons gives a strip of 600 and an indent
        // of 75; x starts at -540, and the centres come out at -405, -135, 135 and 405.
        float evalPos = mViewSize.width / -2.f;
        for (int i = 0; i < mCurrentSize; i++) {
            // Center each icon in its slot, with equal spacing on both sides
            evalPos = evalPos + iconSizes[i].x / 2.f + indent;
            mSettings[i].mSettingTex.setPostTranslation(evalPos, 0, 0);
            evalPos = evalPos + iconSizes[i].x / 2.f + indent;
        }

    }

    //----------------------------------------------------------------
    // External Methods
    //----------------------------------------------------------------
    public void updateSettingSize(int size, int orientation) {
        // Setting the orientation again rotates and places the icons for the new count.
        mCurrentSize = size;
        setDisplayOrientation(orientation);
    }
}
