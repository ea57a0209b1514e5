/*
 * Draws a zoom indicator on a GL surface from child textures: a label with the zoom ratio, a slide
 * line, two fixed outline rectangles, and a third rectangle that is resized between them as the
 * zoom changes. loadTexture loads each child and then calls updateUi, which places the label,
 * slide line and fixed rectangles as offsets from the surface centre, using the renderer's maximum
 * surface size. Placement also depends on the display orientation and on whether the camera is in
 * video mode. updateZoomRect relies on the anchor stored by updateUi. enableZoomAnimate fades the
 * slide line, and optionally the label, through the shared animation tracker that onPreDraw
 * advances each frame.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.Matrix;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.GeneralAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class ZoomTexture extends Texture {
    /**
     * Length of the fade that enableZoomAnimate passes to GeneralAnimation.
     */
    private static final long ZOOM_ANIM_DURATION = 200L;

    /**
     * Tracker slot for the fade; a new fade cancels whatever occupies this slot, so only one runs
     * at a time.
     */
    private final static int ZOOM_ANIM_IDX = 1;
    /**
     * Zoom ratio at which the zoom rectangle matches the min rectangle; at maxZoomRatio it matches
     * the max rectangle.
     */
    private static final int FIRST_ZOOM_RATIO = 100;

    /**
     * Sample text measured once so the label keeps a fixed boundary while its digits change.
     */
    private static final String ZOOM_LABEL_EXAMPLE = "0.0X";
    // Extra offset in pixels applied in video mode to keep clear of the video progress.
    private static final int OFFSET_VALUE_FOR_VIDEO_PROGRESS = 80;
   
    private static final String TAG = ZoomTexture.class.getSimpleName();
    private AnimationTracker mAnimationTracker = new AnimationTracker();
    private final String mZoomPattern;
    
    /**
     * Pixel dimensions read once from resources when the object is built.
     */
    float mTopbarPadding = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.help_topbar_offset);
    float mMinRectWidth = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_min_rect_width);
    float mMinRectHeight = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_min_rect_height);
    float mMaxRectWidth = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_max_rect_width);
    float mMaxRectHeight = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_max_rect_height);
    float mRectPadding = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_rect_Padding);
    float mLabelPaddingLeft = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_rect_padding_left);
    float mLabelPadding = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_label_Padding);
    float mSlideLinePadding = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_slide_line_padding);
    
    /**
     * Field initializers run after super(renderer), so mRenderer is already set when the child
     * textures are created here.
     */
    private TextTexture mLabelTex = new TextTexture(mRenderer, "", 15, Color.WHITE, 0);
    private ZoomSlideTexture mSlideTex = new ZoomSlideTexture(mRenderer);
    private RectangleTexture mMinRectTex = new RectangleTexture(mRenderer, Color.WHITE);
    private RectangleTexture mMaxRectTex = new RectangleTexture(mRenderer, Color.WHITE);
    private RectangleTexture mZoomRectTex = new RectangleTexture(mRenderer, Color.WHITE);
    
    // Calculated text size with max fix text.
    private Point mTextSize = mLabelTex.getLayoutSize(ZOOM_LABEL_EXAMPLE);
    /**
     * Top-right anchor of all three rectangles; it is null until updateUi runs, so updateZoomRect
     * must not be called before that.
     */
    private Vector3F mRectPosition;
    private iGlComponent mGlComponent;
    
    public ZoomTexture(iRenderer renderer, iGlComponent glComponent) {
        super(renderer);
        mZoomPattern = CameraApp.getInstance().getResources().getString(R.string.zoom_pattern);
        mGlComponent = glComponent;
    }


    @Override
    public void loadTexture() {
        loadLabelTexture();
        loadBoundaryRectTexture();
        loadZoomRectTexture();
        // Runs after the children are loaded so that the positions and rectangles apply to loaded
        // textures.
        updateUi();
        setRectVisibility(true);
    }
    
    private void loadLabelTexture(){
        //zoom label
        mLabelTex.loadTexture();
        mLabelTex.setShadowLayer(1, 1, 1, Color.BLACK);
        mLabelTex.setTextAlign(Paint.Align.RIGHT);
        // Pins the label to the size of the sample text so layout does not shift between ratios.
        mLabelTex.setFixedBoundarySize(mTextSize);
        mLabelTex.setVisibility(true);
        //slide line
        mSlideTex.loadTexture();
        mSlideTex.setAlign(Paint.Align.CENTER);
        mSlideTex.setVisibility(true);
    }
    
    private void loadBoundaryRectTexture(){
        //air rect
        mMinRectTex.loadTexture();
        mMaxRectTex.loadTexture();
        float width = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_rect_line_width);
        mMinRectTex.setLineWidth(width);
        mMaxRectTex.setLineWidth(width);
    }
    
    private void loadZoomRectTexture(){
        mZoomRectTex.loadTexture();
        mZoomRectTex.setLineWidth(CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.zoom_rect_line_width));
    }
    
    public void updateUi(){
        mLabelTex.setPostTranslation(getLabelPosition());
        mSlideTex.setPostTranslation(getSlideLinePosition());
        mRectPosition = getMinRectPosition();
        // Each rectangle hangs left and down from the anchor, with its right edge at anchor x and
        // its top at anchor y, since y decreases downward here.
        mMinRectTex.setRect(new RectWrapper(mRectPosition.x - mMinRectWidth, mRectPosition.y,
                mRectPosition.x, mRectPosition.y - mMinRectHeight));
        mMaxRectTex.setRect(new RectWrapper(mRectPosition.x - mMaxRectWidth, mRectPosition.y,
                mRectPosition.x, mRectPosition.y - mMaxRectHeight));
    }

    @Override
    public void unloadTexture() {
        mLabelTex.unloadTexture();
        mMinRectTex.unloadTexture();
        mZoomRectTex.unloadTexture();
        mMaxRectTex.unloadTexture();
        mSlideTex.unloadTexture();
    }

    @Override
    public void onPreDraw(float[] viewMatrix, float[] projectionMatrix) {
        mAnimationTracker.animationUpdate(viewMatrix);
    }
    
    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Combines this texture's model matrix with the view matrix, and each child receives the
        // result as its own view matrix. The zoom rectangle is drawn between the min and max
        // rectangles.
        Matrix.setIdentityM(mMvpMatrix, 0);
        Texture.multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mLabelTex.draw(mMvpMatrix, projectionMatrix);
        mSlideTex.draw(mMvpMatrix, projectionMatrix);
        mMinRectTex.draw(mMvpMatrix, projectionMatrix);
        mZoomRectTex.draw(mMvpMatrix, projectionMatrix);
        mMaxRectTex.draw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public synchronized void setAlpha(float alpha){
        super.setAlpha(alpha);
        if(mLabelTex!=null){
            mLabelTex.setAlpha(alpha);
        }
        if(mMinRectTex!=null){
            mMinRectTex.setAlpha(alpha);
        }
        if(mZoomRectTex!=null){
            mZoomRectTex.setAlpha(alpha);
        }
        if(mMaxRectTex!=null){
            mMaxRectTex.setAlpha(alpha);
        }
        if(mSlideTex!=null){
            mSlideTex.setAlpha(alpha);
        }
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        super.setDisplayOrientation(displayOrientation);
        
        // Rotates the label about the z axis; its translation is recomputed because width and
        // height swap with orientation.
        mLabelTex.setRotation(displayOrientation, 0, 0, 1);
        mLabelTex.setPostTranslation(getLabelPosition());
        
        mSlideTex.setDisplayOrientation(displayOrientation);
        mSlideTex.setRotation(displayOrientation, 0, 0, 1);
        mSlideTex.setPostTranslation(getSlideLinePosition());
    }
    
    // Offset label position in portrait/reverse-portrait/Landscape/reverse-landscape orientation.
    private Vector3F getLabelPosition(){
        Vector3F position = new Vector3F();
        Point p = mRenderer.getMaxSurfaceSize();
        float halfWidth = p.x/2.0f;
        float halfHeight = p.y/2.0f;
        float offsetY = mTopbarPadding + mRectPadding;
        // At 90 or 270 the text is rotated, so the measured width and height swap roles.
        float textWidth = (mDisplayOrientation == 0
                || mDisplayOrientation == 180) ? mTextSize.x : mTextSize.y;
        float textHeight = (mDisplayOrientation == 0
                || mDisplayOrientation == 180) ? mTextSize.y : mTextSize.x;
        // Worked example at orientation 0: a 1080x1920 surface, top bar plus rect padding of 40,
        // text 60x20 and left padding 10 give offsetX 40, offsetY 50, position (-500, 910).
        float offsetX = textWidth/2.0f + mLabelPaddingLeft;
        offsetY += textHeight/2.0f;
        boolean isVideoMode = isVideoMode();
        // 270 anchors the label to the right edge; other orientations anchor it to the left edge.
        if(mDisplayOrientation == 270){
            position.set(halfWidth - offsetX, halfHeight - offsetY, 0.0f);
        } else if(mDisplayOrientation == 90) {
            // In video mode the extra offset shifts the label sideways at 90 and downward at 0,
            // 180 or any other value; 270 gets no extra offset.
            offsetX = (isVideoMode) ? (offsetX + OFFSET_VALUE_FOR_VIDEO_PROGRESS) : offsetX;
            position.set(offsetX - halfWidth, halfHeight - offsetY, 0.0f);
        } else {
            offsetY = (isVideoMode) ? (offsetY + OFFSET_VALUE_FOR_VIDEO_PROGRESS) : offsetY;
            position.set(offsetX - halfWidth, halfHeight - offsetY, 0.0f);
        }
        return position;
    }
    
    // Calculate the position to display slide line in all orientation 
    private Vector3F getSlideLinePosition(){
        Vector3F position = new Vector3F();
        Point p = mRenderer.getMaxSurfaceSize();
        float halfWidth = p.x/2.0f;
        float halfHeight = p.y/2.0f;
        float offsetY = mTopbarPadding + mRectPadding;
        
        // The slide texture's layout height sets how far the line sits from the label.
        Rect layout = mSlideTex.getLayout();
        float textWidth = (mDisplayOrientation == 0
                || mDisplayOrientation == 180) ? mTextSize.x : mTextSize.y;
        float textHeight = (mDisplayOrientation == 0
                || mDisplayOrientation == 180) ? mTextSize.y : mTextSize.x;
        float offsetX = 0.0f;
        boolean isVideoMode = isVideoMode();
        switch (mDisplayOrientation) {
        
            case 0:
            case 180:
                // At 0 and 180 the line sits below the label: the full text height, then padding,
                // then half the line's height.
                offsetX = textWidth/2.0f + mLabelPaddingLeft;
                offsetY = offsetY + textHeight;
                offsetY =  offsetY  + mSlideLinePadding + layout.height()/2.0f + ((isVideoMode)?OFFSET_VALUE_FOR_VIDEO_PROGRESS:0);
                break;
                
            case 270:
                // At 270 the line sits beside the label near the right edge; the negated
                // expression equals halfWidth - offsetX.
                offsetX =  textWidth +  layout.height()/2 + mLabelPaddingLeft + mSlideLinePadding;
                offsetY = offsetY + textHeight/2.0f;
                position.set(- (offsetX - halfWidth), halfHeight - offsetY, 0.0f);
                return position;
                
            case 90:
                // At 90 the line sits beside the label near the left edge, with the video offset
                // added horizontally.
                offsetX = textWidth +  layout.height()/2 + mLabelPaddingLeft;
                offsetX = offsetX + mSlideLinePadding + ((isVideoMode)?OFFSET_VALUE_FOR_VIDEO_PROGRESS:0);
                offsetY = offsetY + textHeight/2.0f;
                break;

            default:
                // Any other orientation leaves both offsets at zero, which places the line at the
                // top-left corner.
                offsetY = 0.0f;
                break;
        }
        
        position.set(offsetX - halfWidth, halfHeight - offsetY, 0.0f);
        return position;
    }
    
    // Air rect position.
    private Vector3F getMinRectPosition(){
        Vector3F position = new Vector3F();
        Point p = mRenderer.getMaxSurfaceSize();
        float halfWidth = p.x/2.0f;
        float halfHeight = p.y/2.0f;
        float offsetY = mTopbarPadding + mLabelPadding;
        // The anchor is inset from the right edge by mLabelPadding and from the top by the top bar
        // plus mLabelPadding, whatever the orientation.
        position.set(halfWidth - mLabelPadding, halfHeight - offsetY, 0.0f);
        return position;
    }
    
    public void updateLabelText(int zoomRatio){
        if(Util.DEBUG) {
            Log.d(TAG, "zoom ratio:  " + zoomRatio);
        }
        // Drops to tenths: 235 becomes 23, giving pattern arguments 2 and 3, and the slide gets
        // 230.
        zoomRatio /= 10;
        if (mLabelTex != null) {
            mLabelTex.setText(String.format(mZoomPattern, zoomRatio / 10, zoomRatio
                    % 10));
            if (mSlideTex != null) {
                // Passes the rendered width of the current label text so the slide line can fit
                // itself to it.
                mSlideTex.setTextWidth(mLabelTex.getLayout(mLabelTex.getText()).getWidth());
                mSlideTex.setRatio(zoomRatio * 10);
            }
        }
    }
    
    public void updateZoomRect(int zoomRatio, int maxZoomRatio){
        // maxZoomRatio must differ from FIRST_ZOOM_RATIO. Example: min width 100, max width 300,
        // ratio 200, max ratio 400 gives distance 1 - 100/300 ≈ 0.667 and left edge x - 300 +
        // 200*0.667 ≈ x - 166.7.
        float distance = 1.0f - (float)(zoomRatio - FIRST_ZOOM_RATIO) / (float)(maxZoomRatio - FIRST_ZOOM_RATIO);
        float minX = mRectPosition.x - mMaxRectWidth + (mMaxRectWidth - mMinRectWidth) * distance;
        float minY = mRectPosition.y - mMaxRectHeight + (mMaxRectHeight - mMinRectHeight) * distance;
        // Like the fixed rectangles, the zoom rectangle keeps the shared top-right anchor and
        // grows left and down.
        mZoomRectTex.setRect(new RectWrapper(minX, mRectPosition.y,mRectPosition.x, minY));
    }

    public void setRectVisibility(boolean visibility) {
        // Only the slide line is toggled; the rectangles and label keep their own visibility.
        mSlideTex.setVisibility(visibility);
    }

    public synchronized void enableZoomAnimate(float fromAlpha, float toAlpha, boolean isAlphaForLabel){
        if (Util.DEBUG) {
            Log.d(TAG, "enableZoomAnimate enable : " + fromAlpha + " : " + toAlpha);
        }
        // Cancels any running fade first so two fades never fight over the alpha.
        if (mAnimationTracker.hasAnimation(ZOOM_ANIM_IDX)) {
            mAnimationTracker.cancelAnimation(ZOOM_ANIM_IDX);
        }
        GeneralAnimation animation = new GeneralAnimation(
                new GeneralAnimation.GeneralAnimationCallback() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // Keeps the renderer drawing every frame while the fade runs, then returns
                        // it to on-demand drawing when the fade ends.
                        mRenderer.requestRenderContinuesly(mGlComponent);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mRenderer.requestRenderWhenDirty(mGlComponent);
                    }

                    @Override
                    public void applyValue(Animation animation, float value) {
                        mSlideTex.setAlpha(value);
                        // When the label is excluded from the fade, it is held fully opaque.
                        if (isAlphaForLabel) {
                            mLabelTex.setAlpha(value);
                        } else {
                            mLabelTex.setAlpha(1.0f);
                        }
                    }
                }, ZOOM_ANIM_DURATION, fromAlpha, toAlpha, Animation.RepeatMode.REVERSE, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.startAnimation(mSlideTex, mDisplayOrientation);
        // Registered in the tracker so that onPreDraw advances the fade each frame.
        mAnimationTracker.addAnimation(animation, ZOOM_ANIM_IDX);
    }

    private boolean isVideoMode() {
        // Read on every call, so positions reflect the mode current when updateUi or
        // setDisplayOrientation last ran.
        return CameraApp.getInstance().getSettings().getModeSetting().isVideoMode();
    }
}
