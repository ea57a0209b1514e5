/*
 * A base class for capture GL components. It picks the capture animation type from the settings,
 * advances an AnimationTracker on every pre-draw, and maps touch-to-focus points into
 * centre-origin view coordinates, with y pointing up, to place textures. applyTouchOffset moves a
 * point by a fixed physical distance that depends on orientation, then clamps it inside the view.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.TouchToFocusSetting;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

public abstract class CaptureComponent extends iGlComponent
{
    //
    // The 3 different animation definitions
    //
    public static final int CAP_ANIM_TYPE_SHUTTER      = 0;
    public static final int CAP_ANIM_TYPE_IND_SHUTTER  = 1;
    public static final int CAP_ANIM_TYPE_BLACK_BLINK  = 2;

    // Base animations used by components
    protected static final int FOCUS_ANIM       = 1;
    protected static final int MULTI_SHOT_ANIM  = 2;

    // Touch offset based on pixel density, so a fixed value in inches.
    private static final float TOUCH_OFFSET_PCT = .65f;
    protected DisplayMetrics mDisplayMetrics;
    /**
     * Last mapped touch point, in centre-origin coordinates with y up; reset to (0,0) when nothing
     * can be mapped.
     */
    protected PointF mTouch = new PointF();
    protected AnimationTracker mAnimationTracker;

    /**
     * Returns IND_SHUTTER only when the framework default for background processing is "on" and
     * ZSL is not "on"; every other case returns BLACK_BLINK, and CAP_ANIM_TYPE_SHUTTER is never
     * returned here.
     */
    public static int getAnimationType(){

        AppSettings settings = CameraApp.getInstance().getSettings();
        boolean bgProcOn = "on".equals(settings.getBackgroundProcessingSetting().getFrameworkDefaultValue());
        boolean zslOn = "on".equals(settings.getQcZslSetting().getValue());

        if(bgProcOn && !zslOn){
            return CAP_ANIM_TYPE_IND_SHUTTER;
        }else{
            return CAP_ANIM_TYPE_BLACK_BLINK;
        }
    }

    public CaptureComponent(iTextureManager textureManager, iRenderer renderer)
    {
        super(textureManager, renderer);
        mAnimationTracker = new AnimationTracker();
        mDisplayMetrics = CameraApp.getInstance().getResources().getDisplayMetrics();
    }

    @Override
    public synchronized boolean onPreDraw(final float[] viewMatrix, final float[] cameraProjectionMatrix, final float[] hudOSD)
    {
        mAnimationTracker.animationUpdate(viewMatrix);
        return false;
    }

    protected PointF applyTouchOffset(PointF touch, float offset){
        PointF offsetTouch = new PointF(touch.x, touch.y);

        // Moves the point by 0.65 inch along the axis set by orientation; for example, at ydpi 480
        // and orientation 0, y grows by 312 px, and orientations other than these four leave it
        // unmoved.
        switch (mOrientation)
        {
            case 0:
                offsetTouch.y += mDisplayMetrics.ydpi * TOUCH_OFFSET_PCT;
                break;
            case 90:
                offsetTouch.x -= mDisplayMetrics.xdpi * TOUCH_OFFSET_PCT;
                break;
            case 180:
                offsetTouch.y -= mDisplayMetrics.ydpi * TOUCH_OFFSET_PCT;
                break;
            case 270:
                offsetTouch.x += mDisplayMetrics.xdpi * TOUCH_OFFSET_PCT;
                break;
        }

        float halfWidth = mViewSize.width / 2.0f;
        float halfHeight = mViewSize.height / 2.0f;

        // Clamps so the point stays at least offset from each edge, with the lower y bound raised
        // by the TSB offset; for a width of 1080 and an offset of 100, x stays within [-440, 440].
        offsetTouch.x = Math.min(halfWidth - offset, Math.max(-halfWidth + offset, offsetTouch.x));
        offsetTouch.y = Math.min(halfHeight - offset, Math.max(-halfHeight + offset + mRenderer.getTsbOffsetBasedOnOrientation().y, offsetTouch.y));

        return offsetTouch;
    }

    protected synchronized void setTouchLocation(PointF touch, final Texture[] texs)
    {
        if(!isTexInitialized())
        {
            return;
        }
        
        // In this branch the textures are not moved; only mTouch is reset to the centre.
        if (texs == null || texs.length == 0 || texs[0].isVisible() || mViewSize == null || touch == null)
        {
            mTouch.x = 0;
            mTouch.y = 0;
        }
        else
        {
            AppSettings settings = CameraApp.getInstance().getSettings();

            MeteringAreasSetting meteringAreasSetting = settings.getMeteringAreasSetting();
            TouchToFocusSetting touchToFocusSetting = settings.getTouchToFocusSetting();

            boolean isTouchToFocusOn = touchToFocusSetting.getValue();

            RectF rawTouchRect = meteringAreasSetting.getTouchRect();

            // Without a metering touch rect, touch-to-focus is treated as off; otherwise the given
            // touch is overwritten with the rect's centre.
            if (rawTouchRect == null)
            {
                isTouchToFocusOn = false;
            }
            else
            {
                touch.set(rawTouchRect.centerX(), rawTouchRect.centerY());
            }

            // Converts from screen coordinates (origin top-left, y down) to centre-origin with y
            // up; for 1080x1920, (540, 480) maps to (0, 480). Given the operator precedence, when
            // touch-to-focus is off y is 0 plus the TSB offset if not widescreen.
            mTouch.x = isTouchToFocusOn ? touch.x - mViewSize.width / 2.0f : 0;
            mTouch.y = isTouchToFocusOn ? -touch.y + mViewSize.height / 2.0f : 0 + mRenderer.getTsbOffsetIfNotWideScreen();

            for (Texture tex : texs)
            {
                tex.setPostTranslation(mTouch.x, mTouch.y, 0);
            }

            if (Util.DEBUG)
                Log.d(getTag(), "touch: " + touch + " mapped to: " + mTouch);
        }
    }
}
