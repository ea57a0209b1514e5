/*
 * A clickable GL button built from a background frame scaled to the view size and an icon drawn
 * over it at the same translation. Pressing tints the background with the pressed color, and
 * releasing clears it, with the observer told to redraw. setViewSize must be called before
 * loadTexture. unloadTexture clears the size, so it must be set again before the next load. Touch
 * events are untransformed before base dispatch, and a single tap calls onClick, which subclasses
 * can override.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ui.v3.widgets.gl.ListAdapter;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

public class AlwaysAwareActionButtonTexture extends Texture {

    private static final String TAG = AlwaysAwareActionButtonTexture.class.getSimpleName();
    
    /**
     * Resolved once when the class loads, so the app instance must already exist by then.
     */
    public static final int PRESSED_COLOR = CameraApp.getInstance().getColor(R.color.always_aware_pressed);

    private ResourceTexture mIcon;
    private FrameTexture mBackground;
    
    private PreviewSize mViewSize;
    private ListAdapter.DataSetObserver mObserver;


    public AlwaysAwareActionButtonTexture(iRenderer textureRenderer,       
            int imageResourceId) {
        super(textureRenderer);
        // Four zero color ints make the background fully transparent until pressed.
        mBackground = new FrameTexture(mRenderer, new int[]{0,0,0,0}, false);
        
        mIcon = new ResourceTexture(mRenderer, imageResourceId);
    }

    @Override
    public void loadTexture() {
        // view size must be set before loading
        if (mViewSize == null) {
            throw new RuntimeException("view size needs to be defined before loading");
        }

        mBackground.loadTexture();
        // scale the background to the view size
        mBackground.setPostScale(mViewSize.width / 2f, mViewSize.height / 2f, 1);
        mBackground.setVisibility(true);
        mBackground.setPostTranslation(0f, 0f, 0f);
        
        // load icon
        mIcon.loadTexture();
        mIcon.setVisibility(true);
        // Copies the background translation so the icon sits centered on it; this must follow the
        // background's translation being set.
        mIcon.setPostTranslation(mBackground.getPostTranslation());
        // we are clickable
        setClickable(true);
    }
    @Override
    public void unloadTexture() {
        mBackground.unloadTexture();
        mIcon.unloadTexture();
        // With the size cleared, loadTexture throws and getLayoutSize fails until setViewSize is
        // called again.
        mViewSize = null;
    }
    
    @Override
    protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);   
        // Children draw with this combined matrix, so they follow this button's model transform.
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);
        mBackground.draw(mMvpMatrix, projectionMatrix);
        mIcon.draw(mMvpMatrix, projectionMatrix);
    }
    
    @Override
    public void setDisplayOrientation(int displayOrientation) {
        super.setDisplayOrientation(displayOrientation);
    }

    @Override
    public PointF getLayoutSize() {
        return new PointF(mViewSize.width, mViewSize.height);
    }
    
    @Override
    public synchronized RectWrapper getRect() {
        // determined by the view size
        float halfWidth = getLayoutSize().x/2;
        float halfHeight = getLayoutSize().y/2;
        
        // Y grows upward here, so top is positive; a 200x100 view gives left -100, top 50, right
        // 100, bottom -50.
        return new RectWrapper(-halfWidth, halfHeight, halfWidth, -halfHeight );
    }

    public void setViewSize(PreviewSize size) {
        mViewSize = size;
    }

    public void setObserver(
            ListAdapter.DataSetObserver observer) {
        mObserver = observer;
    }
    
    @Override
    public boolean onUiEvent(MotionEvent event) {
        if (!isVisible() ) {
            return false;
        }
        
        // The untransformed copy is recycled right after dispatch, so base handlers must not keep
        // it.
        MotionEvent newEvent = undoMotionEventTransforms(event);
        boolean consumed = super.onUiEvent(newEvent);
        newEvent.recycle();
        
        return consumed;
    }
    @Override
    protected void onTouchDown(PointF loc, long time) {
        setPressed(true);
    }    
    @Override
    protected void onTouchUp(PointF loc, long downTime, long upTime) {
        setPressed(false);
    }
    
    public void setPressed(boolean selected) {
        if (selected) {
            // Every corner gets the same pressed color, giving a flat tint.
            mBackground.setColors(new int[] {PRESSED_COLOR, PRESSED_COLOR, PRESSED_COLOR, PRESSED_COLOR});
        }
        else {
            mBackground.setColors(new int[] {0,0,0,0});
        }
        // The observer is optional and only asked to redraw.
        if (mObserver != null) mObserver.onDirty();
    }
    
    @Override
    protected void onSingleTap(PointF loc, long downTime, long upTime) {
        onClick();
    }
    
    public void onClick() {
        //nothing by default
    }

    public void setResource(int resourceId) {
        mIcon.setResource(resourceId);
    }
    
    @Override
    public synchronized void setAlpha(float alpha) {
        super.setAlpha(alpha);
        mBackground.setAlpha(alpha);
        mIcon.setAlpha(alpha);
        // Alpha is pushed to both children so background and icon fade together.
        if (mObserver != null) mObserver.onDirty();
    }
}
