package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.ModesComponent;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.RotateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ScaleAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A Texture that shows a mode item: an icon with its backgrounds and a text label.
 *
 * The translations and rotations of the composing textures are coordinated inside this class.
 */
public class ModeItemTexture extends Texture {

    /**
     * Message sent when the press scale animation ends after a single tap; AnimationDoneHandler
     * then switches to this item's mode.
     */
    private static final int MSG_SWITCH_MODE = 1;

    /**
     * Static, so the value is shared by every ModeItemTexture: a press on any item within 300 ms
     * of a press on another item is ignored by onTouchDown.
     */
    private static long mPressTime;
    /**
     * Reset to false on touch down and set to true by onSingleTap; it gates the pressed colors and
     * the deferred mode switch.
     */
    private boolean mSingleTap;

    private static final int NORMAL_ICON_COLOR =
            CameraApp.getInstance().getResources().getColor(R.color.mode_list_normal_icon_color);
    private static final int FOCUS_ICON_COLOR = Color.WHITE;
    private static final int NORMAL_TEXT_COLOR = Color.WHITE;

    /**
     * Multiplied by the surface density in the constructor, e.g. 12 at density 3.0 gives a slop of
     * 36.
     */
    private static final int TOUCH_SLOP = 12;
    private static final float TEXT_SIZE_SP = 14.f;
    private static final float TEXT_ICON_PADDING = 16.f; // dp

    private static final int FOCUS_TEXT_COLOR =
            CameraApp.getInstance().getResources().getColor(R.color.app_accent);

    private static final long ROTATE_ANIM_DURATION = 300; // ms
    /**
     * Scaled by (index + 1) in animateScale, so later list items animate longer: index 0 takes 35
     * ms, index 4 takes 175 ms.
     */
    private static final int LIST_ANIM_DURATION = 35; // ms
    private static final int LIST_MASK_ANIM_DURATION = 300; // ms

    /** Mode switch component's access to its related GL thread */
    private final iRenderer mRenderer;

    /** The foreground of this texture. Typically an icon */
    private final int mFgResId;

    /** The background of this texture */
    private final int mBgResId;

    /** The background of this texture when pressed */
    private final int mBgPressedResId;

    /** The background of this texture when pressed with alpha */
    private final int mBgPressedAlphaResId;

    /** The text of this texture. */
    private final String mText;

    /** The imageTexture of the foreground */
    private ResourceTexture mFgTexture;

    /** The imageTexture of the background */
    private ResourceTexture mBgTexture;

    /** The imageTexture of the background when pressed */
    private ResourceTexture mBgPressedTexture;

    /** The imageTexture of the background when pressed for animation usage only*/
    private ResourceTexture mBgAlphaPressedTexture;

    /** The imageTexture of the text */
    private TextTexture mTextTexture;

    /** The last rotation degree configured using {@link #onRotate(int, AnimationTracker)} */
    private int mDegree;

    /** The mode for this item */
    private final int mMode;

    /** Parent component */
    private final ModesComponent mComponent;

    /** Tracker for animations */
    private final AnimationTracker mTracker;

    /** Configured to true when the element is loaded */
    AtomicBoolean mInitialized = new AtomicBoolean(false);

    /** Configured to true if the mode switcher for this item was pressed */
    private boolean mIsSelected = false;

    /** Configured to true if the mode switcher for this item is in temp selection */
    private boolean mTempSelection = false;

    /** Handler that switches the mode once the press animation is done */
    private final Handler mHandler = new Handler(new AnimationDoneHandler());

    /**
     * Constructor for ModeItemTexture.
     *
     * @param component - component related to this texture
     * @param renderer - the renderer handling this texture
     * @param text - The text for this texture.
     * @param fgResId - The foreground resource ID. Typically an icon.
     * @param bgResId - The resource ID of the background of this texture.
     * @param bgPressResId - The resource ID of the background of this texture when it is
     *            pressed.
     * @param bgAlphaPressResId - The resource ID of the background of this texture used for the
     *            press animation.
     * @param mode - the mode for this item
     * @param tracker - tracker for animations
     */
    public ModeItemTexture(ModesComponent component, iRenderer renderer, String text, int fgResId,
            int bgResId, int bgPressResId, int bgAlphaPressResId, int mode, AnimationTracker tracker) {
        super(renderer);

        mComponent = component;
        mRenderer = renderer;
        mText = text;
        mFgResId = fgResId;
        mBgResId = bgResId;
        mBgPressedResId = bgPressResId;
        mBgPressedAlphaResId = bgAlphaPressResId;

        // The texture objects are created here; their resources are loaded later in loadTexture().
        mFgTexture = new ResourceTexture(mRenderer);
        mBgTexture = new ResourceTexture(mRenderer);
        mBgAlphaPressedTexture = new ResourceTexture(mRenderer);
        mBgPressedTexture = new ResourceTexture(mRenderer);

        mTextTexture =
                new TextTexture(mRenderer, mText, TEXT_SIZE_SP, NORMAL_TEXT_COLOR, Typeface.NORMAL);

        mMode = mode;
        mTracker = tracker;

        setClickable(true);

        setTouchSlop(TOUCH_SLOP * renderer.getSurfaceDensity());
    }

    /* (non-Javadoc)
     * Called from gl thread only.
     * @see
     * com.motorola.camera.ui.v3.widgets.gl.textures.Texture#loadTexture()
     */
    @Override
    public void loadTexture() {
        mFgTexture.setResource(mFgResId);
        mBgTexture.setResource(mBgResId);
        mBgPressedTexture.setResource(mBgPressedResId);
        mBgAlphaPressedTexture.setResource(mBgPressedAlphaResId);
        mTextTexture.setTypeface(TextTexture.SANS_SERIF);

        // Initialize the textures. Even if they are not setup to be drawn, they must be initialized
        mFgTexture.loadTexture();
        mBgTexture.loadTexture();
        mBgPressedTexture.loadTexture();
        mBgAlphaPressedTexture.loadTexture();
        // The press-effect background stays hidden until the scale animation starts, and the
        // animation hides it again when it ends.
        mBgAlphaPressedTexture.setVisibility(false);
        mTextTexture.loadTexture();

        // Set last, so getLayoutSize keeps returning null until every composing texture is loaded.
        mInitialized.set(true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {

        // The composing textures get this combined matrix as their view matrix, so their own
        // translations are relative to this item.
        Matrix.setIdentityM(mMvpMatrix,0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        // The pressed background is drawn both for a lasting selection and for a temporary press.
        if (!mIsSelected && !mTempSelection) {
            mBgTexture.draw(mMvpMatrix, projectionMatrix);
        } else {
            mBgPressedTexture.draw(mMvpMatrix, projectionMatrix);
        }
        // Drawn after the background and before the icon, so the press effect sits between them.
        mBgAlphaPressedTexture.draw(mMvpMatrix, projectionMatrix);
        mFgTexture.draw(mMvpMatrix, projectionMatrix);
        if (mTextTexture.isVisible()) {
            mTextTexture.draw(mMvpMatrix, projectionMatrix);
        }
    }

    /*
     * Called from gl thread only.
     * @see
     * com.motorola.camera.ui.v3.widgets.gl.textures.Texture#unloadTexture()
     */
    @Override
    public void unloadTexture() {
        mBgTexture.unloadTexture();
        mBgPressedTexture.unloadTexture();
        mBgAlphaPressedTexture.unloadTexture();

        mTextTexture.unloadTexture();

        mFgTexture.unloadTexture();
    }

    /* (non-Javadoc)
     * @see com.motorola.camera.ui.v3.widgets.gl.textures.Texture#getLayoutSize()
     */
    @Override
    public PointF getLayoutSize() {
        PointF size = null;
        // Null until loadTexture has finished; callers must check for it, as
        // ModeListTexture.layout does.
        if (!mInitialized.get()) {
            size = null;
        } else {
            float padding = TEXT_ICON_PADDING * mRenderer.getSurfaceDensity();

            // We get the width of the widest element. Either the bg or the fg. Much easier to
            // do the math this way then having to deal with arbitrary translations.
            float width = Math.max(mBgTexture.getLayoutSize().x, mFgTexture.getLayoutSize().x);
            float height = mTextTexture.getLayoutSize().y;
            if (height < mFgTexture.getLayoutSize().y) {
                height = mFgTexture.getLayoutSize().y;
            }
            if (height < mBgTexture.getLayoutSize().y) {
                height = mBgTexture.getLayoutSize().y;
            }

            // Example: background 48, text 100, padding 16 dp at density 2.0 (32) gives a width of
            // 48 + 100 + 32 = 180.
            if (mTextTexture.isVisible()) {
                // return the full width of this element + the size of the text + padding
                size =
                        new PointF(
                                width + mTextTexture.getLayoutSize().x + padding,
                                height);
            } else {
                // return the full width of this element
                size = new PointF(width, height);
            }
        }
        return size;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getScaledWidth() {
        throw new UnsupportedOperationException(
                "Please override getScaledWidth in your texture");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public float getScaledHeight() {
        throw new UnsupportedOperationException(
                "Please override getScaledHeight in your texture");
    }

    /*
     * (non-Javadoc)
     * @see com.motorola.camera.ui.v3.widgets.gl.textures.Texture#getRect()
     */
    @Override
    synchronized public RectWrapper getRect() {
        // Centered on the origin. Valid only after loadTexture, because getLayoutSize is null
        // before that.
        float left = -getLayoutSize().x / 2.0f;
        float top = getLayoutSize().y / 2.0f;
        float right = getLayoutSize().x / 2.0f;
        float bottom = -getLayoutSize().y / 2.0f;
        return new RectWrapper(left, top, right, bottom);
    }

    /**
     * Set the isSelected
     * @param selection
     */
    synchronized public void setSelection(boolean selection) {
        // mIsSelected persists, while updatePressedState also sets the temporary flag, so both are
        // changed together here.
        mIsSelected = selection;
        updatePressedState(selection);
    }

    /**
     * Updates the colors of the icon and the text according to the pressed state.
     * @param isSelected - whether the item is shown as pressed
     */
    private void updatePressedState(boolean isSelected) {
        mTempSelection = isSelected;
        mFgTexture.setMask(true);
        mFgTexture.setColorChange(true);
        if (isSelected) {
            mFgTexture.setBackgroundColor(FOCUS_ICON_COLOR);
            mTextTexture.setTextColor(FOCUS_TEXT_COLOR);
        } else {
            mFgTexture.setBackgroundColor(NORMAL_ICON_COLOR);
            mTextTexture.setTextColor(NORMAL_TEXT_COLOR);
        }
    }

    /**
     * Initialize the current rotation state, it contains clearing all the translations for each texture and set the
     * visibility/pre-rotation according to the new rotation degree value.
     * @param degree - the rotation degree of this texture. <= 0 < 360.
     */
    private void initRotation(int degree) {
        // Translations from the previous orientation are cleared before layout() applies new ones.
        mBgTexture.clearTranslation();
        mBgPressedTexture.clearTranslation();
        mFgTexture.clearTranslation();
        mTextTexture.clearTranslation();
        mBgAlphaPressedTexture.clearTranslation();

        // Must run before layout(), because layout() branches on whether the text is visible.
        setVisibility(degree);
        // At 90 and 270 degrees the text is hidden, so its pre-rotation is left unchanged.
        if (degree == 0 || degree == 180) {
            mTextTexture.setPreRotation(degree, 0.0f, 0.0f, 1.0f);
        }

        layout();
    }

    /**
     * Sets the alpha of this texture and of the textures that compose it.
     * @param alpha The alpha value to apply
     */
    @Override
    synchronized public void setAlpha(float alpha) {
        mAlpha = alpha;
        if (mBgTexture != null) {
            mBgTexture.setAlpha(mAlpha);
        }

        if (mBgPressedTexture != null) {
            mBgPressedTexture.setAlpha(mAlpha);
        }

        if (mFgTexture != null) {
            mFgTexture.setAlpha(mAlpha);
        }

        if (mTextTexture != null) {
            mTextTexture.setAlpha(mAlpha);
        }
    }

    /**
     * Sets the render state of the text texture.
     * @param degree - the rotation state that this texture should be in.
     */
    private void setVisibility(int degree) {
        if (degree == 90 || degree == 270) {
            mTextTexture.setVisibility(false);
        } else {
            mTextTexture.setVisibility(true);
        }
    }

    /**
     * Rotate the textures that compose this texture. The text is shown only at 0 and 180 degrees
     * and is pre-rotated by the same amount. The foreground is rotated directly when no tracker
     * is given, otherwise through a rotation animation.
     *
     * @param degree - the rotation degree of this texture
     * @param animationTracker - the tracker used to animate the rotation, or null for no animation
     */
    public void onRotate(int degree, AnimationTracker animationTracker){
        // Stored so onTouchDown can start the press animation at the current orientation.
        mDegree = degree;
        initRotation(degree);
        // Without a tracker the icon turns at once. With a tracker its pre-rotation is set only in
        // the animation's end callback.
        if (animationTracker == null) {
            mFgTexture.setPreRotation(degree, 0.0f, 0.0f, 1.0f);
        } else {
            applyRotationAnimation(animationTracker, degree);
        }
    }

    /**
     * Lay out the elements that compose this texture. When the text is visible it is placed on
     * the left and the icon with its backgrounds on the right; otherwise everything is centered.
     */
    public void layout() {
        // Example: total width 180, text 100, padding 32. The text center is -90 + 50 = -40, so
        // its left edge is at -90. The icon group center is 50 + 16 = 66, so a 48-wide icon ends
        // at 90.
        if (mTextTexture.isVisible()) {
            float padding = TEXT_ICON_PADDING * mRenderer.getSurfaceDensity();

            mTextTexture.setPostTranslation(
                    -getLayoutSize().x / 2.0f + mTextTexture.getLayoutSize().x / 2.0f, 0.0f, 0.0f);
            mFgTexture.setPostTranslation(
                    mTextTexture.getLayoutSize().x / 2.0f + padding / 2.0f, 0.0f, 0.0f);
            mBgTexture
                    .setPostTranslation(
                            mTextTexture.getLayoutSize().x / 2.0f + padding / 2.0f, 0.0f, 0.0f);
            mBgAlphaPressedTexture.setPostTranslation(mTextTexture.getLayoutSize().x / 2.0f + padding / 2.0f,
                    0.0f, 0.0f);
            mBgPressedTexture.setPostTranslation(
                    mTextTexture.getLayoutSize().x / 2.0f + padding / 2.0f, 0.0f, 0.0f);
        } else {
            // The text keeps the translation cleared in initRotation, so only the icon and the
            // backgrounds are centered.
            mFgTexture
                    .setPostTranslation(0.0f, 0.0f, 0.0f);
            mBgTexture
                    .setPostTranslation(0.0f, 0.0f, 0.0f);
            mBgPressedTexture
                    .setPostTranslation(0.0f, 0.0f, 0.0f);
            mBgAlphaPressedTexture
                    .setPostTranslation(0.0f, 0.0f, 0.0f);
        }
    }

    /**
     * Method to apply the rotation animation to the foreground texture
     * @param animationTracker The AnimationTracker that manages the animation to be created
     * @param degree           The degree to where the texture will be rotated
     */
    private void applyRotationAnimation(AnimationTracker animationTracker,final int degree) {
        // start is the degree set at the end of the previous rotation, because the pre-rotation is
        // updated only then.
        float start = mFgTexture.getPreRotation().mRot;
        // Gets the shortest difference in between two rotation states
        float aux = degree - start;
        // Maps the difference into (-180, 180]. Example: from 350 to 10, the difference is -340,
        // which becomes 20, so end is 370. From 0 to 270 it becomes -90.
        aux = (aux >= 0.0f) ? aux : 360.0f + aux;
        aux = (aux > 180.0f) ? -360.0f + aux : aux;

        float end = start + aux;

        RotateAnimation animation = new RotateAnimation(new AnimationCallbackAdapter(){

            @Override
            public void onAnimationStart(Animation aAnimation) {
                mRenderer.requestRenderContinuesly(mComponent);
            }

            @Override
            public void onAnimationEnd(Animation aAnimation) {
                mRenderer.requestRenderWhenDirty(mComponent);
                // The orientation is update only when the rotation animation is finished
                mFgTexture.setPreRotation(degree, 0.0f, 0.0f, 1.0f);

            }
        }, ROTATE_ANIM_DURATION, start, end, Animation.RepeatMode.RESTART, 0);

        animation.startAnimation(mFgTexture,degree);
        animationTracker.addAnimation(animation, mFgTexture.hashCode());
    }

    /**
     * Method the scale animation to the texture mBgAlphaPressedTexture
     * @param animationTracker The AnimationTracker that manages the animation to be created
     * @param degree           The degree to where the texture will be rotated
     */
    private void applyScaleAnimation(AnimationTracker animationTracker,final int degree) {
        // Cancels any running press animation on this background, so repeated presses never stack
        // two animations.
        animationTracker.cancelAnimation(mBgAlphaPressedTexture.hashCode());
        ScaleAnimation animation = new ScaleAnimation(new AnimationCallbackAdapter(){

            @Override
            public void onAnimationStart(Animation aAnimation) {
                mBgAlphaPressedTexture.setVisibility(true);
                mRenderer.requestRenderContinuesly(mComponent);
            }

            @Override
            public void onAnimationEnd(Animation aAnimation) {
                mBgAlphaPressedTexture.setVisibility(false);
                // The switch runs here only if the single tap came before the animation ended. Any
                // queued message is dropped first, so exactly one switch is posted.
                if (mSingleTap) {
                    if(mHandler.hasMessages(MSG_SWITCH_MODE)) {
                        mHandler.removeMessages(MSG_SWITCH_MODE);
                    }
                    mHandler.sendEmptyMessage(MSG_SWITCH_MODE);
                }
                mRenderer.requestRenderWhenDirty(mComponent);
            }
        }, ROTATE_ANIM_DURATION, 0, 1.0f,Animation.RepeatMode.RESTART, 0);

        animation.startAnimation(mBgAlphaPressedTexture, degree);
        animation.setInterpolator(new LinearInterpolator());
        animationTracker.addAnimation(animation, mBgAlphaPressedTexture.hashCode());
    }

    /**
     * Method the scale animation to the texture mFgTexture, mBgTexture, mBgPressedTexture
     * @param animationTracker The AnimationTracker that manages the animation to be created
     * @param degree           The degree to where the texture will be rotated
     * @param index           The index of the texture
     * @param listSize        The size of the list of texture
     */
    public void animateScale(AnimationTracker animationTracker,final int degree,
            final int index, final int listSize) {
        // Requires 0 <= index < listSize, otherwise the divisor is zero or negative. Example:
        // listSize 5 gives start 0.1; the first scale is 0.1 / 5 = 0.02 for index 0 and 0.1 / 1 =
        // 0.1 for index 4.
        float start = 0.5f / listSize;
        // The key depends on position and list size, so re-animating the same slot cancels its
        // previous animation.
        int id = 1 * listSize + index;
        animationTracker.cancelAnimation(id);
        ScaleAnimation animation = new ScaleAnimation(new AnimationCallbackAdapter(){
        }, LIST_ANIM_DURATION * (index + 1), start / (listSize - index), 1.0f, Animation.RepeatMode.RESTART, 0);

        animation.startAnimation(new Texture[] {mFgTexture, mBgTexture, mBgPressedTexture}, degree);
        animationTracker.addAnimation(animation, id);


    }

    /* (non-Javadoc)
     * @see com.motorola.camera.ui.v3.widgets.gl.textures.Texture#onSingleTap(android.graphics.PointF, long, long)
     */
    @Override
    protected void onSingleTap(PointF point, long elapsedTime, long timestamp) {
        // A quick tap (under 300 ms since touch down) is switched by the press animation's end
        // callback. A slower one arrives after that callback has already seen mSingleTap false, so
        // it switches here. Either way the mode switches once.
        mSingleTap = true;
        if (System.currentTimeMillis() - mPressTime > 300) {
            mComponent.switchMode(mMode);
        }
    }

    /* (non-Javadoc)
     * @see com.motorola.camera.ui.v3.widgets.gl.textures.Texture#onTouchDown()
     */
    @Override
    protected void onTouchDown(PointF location, long timestamp) {
        mSingleTap = false;
        // A press within 300 ms of the last accepted press neither restarts the timer nor
        // animates, but it still clears mSingleTap.
        if (System.currentTimeMillis() - mPressTime < 300) {
            return;
        } else {
            mPressTime = System.currentTimeMillis();
            applyScaleAnimation(mTracker, mDegree);
        }
    }
    /**
     * {@inheritDoc}
     */
    @Override
    protected void updateDrawableState() {
        // A selected item keeps its pressed colors regardless of touch state.
        if (!mIsSelected) {
            if (isPressedNotUp()) {
                updatePressedState(true);
            } else {
                updatePressedState(false);
            }
        }
    }

    private boolean isPressedNotUp() {
        // The pressed look applies only after a single tap is confirmed, not on the bare touch
        // down.
        return isPressed() && mSingleTap;
    }

    private class AnimationDoneHandler implements Handler.Callback {
        @Override
        public boolean handleMessage(Message msg) {
            if (MSG_SWITCH_MODE == msg.what) {
                mComponent.switchMode(mMode);
            }
            return true;
        }
    }

    /* (non-Javadoc)
     * @see com.motorola.camera.ui.v3.widgets.gl.textures.Texture#onUiEvent(android.view.MotionEvent)
     */
    @Override
    public boolean onUiEvent(MotionEvent event) {
        if (!isVisible()) {
            return false;
        } else {
            // The event is mapped into this texture's local space. The copy is recycled right
            // after dispatch, so it must not be kept.
            MotionEvent newEvent = undoMotionEventTransforms(event);
            boolean handled = super.onUiEvent(newEvent);
            newEvent.recycle();
            return handled;
        }
    }
}
