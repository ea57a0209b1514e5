package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.PointF;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.collision.CollisionPolicy;
import com.motorola.camera.ui.v3.widgets.gl.collision.NoCollisionPolicy;

/**
 * Base for GL components: tracks texture load state, defers surface changes until textures load,
 * and merges collision checks.
 */
public abstract class iGlComponent implements CameraStateListener {

    /**
     * Gap between 1.0f and the next float, 2^-23 (about 1.19e-7).
     */
    protected static final float EPSILON = Math.ulp(1f);

    /**
     * One instance shared as the default policy of every component.
     */
    private static final NoCollisionPolicy NO_COLLISION_POLICY = new NoCollisionPolicy();

    protected final iTextureManager mTextureManager;
    protected final iRenderer mRenderer;
    protected PreviewSize mViewSize;

    protected int mOrientation;

    protected Handler mHandler;

    public enum TextureInitState {
        UNINITIALIZED, INITIALIZE, INITIALIZED
    }

    public enum CaptureType {
        SINGLE(1), MULTI(3), VIDEO(0), NONE(0);

        public int mNumFrames;

        CaptureType(int frames) {
            mNumFrames = frames;
        }
    }

    /**
     * volatile so a state written on one thread is seen on others without locking.
     */
    protected volatile TextureInitState mTexInitState = TextureInitState.UNINITIALIZED;

    protected CollisionPolicy mCollisionPolicy;

    protected abstract String getTag();

    public iGlComponent(iTextureManager textureMgr, iRenderer renderer){
        // A Handler made this way binds to the constructing thread's Looper; Android throws if
        // that thread has none.
        mHandler = new Handler();
        mTextureManager =  textureMgr;
        mRenderer = renderer;
        mCollisionPolicy = NO_COLLISION_POLICY;
    }

    public void onRotate(int degree) {
        mOrientation = degree;
    }

    public void doLoadTextures(){
        if (Util.VERBOSE)
            Log.v(getTag(), "doLoadTextures");
        // The default loadTextures returns false, so the state reaches INITIALIZED only if a
        // subclass overrides it and succeeds.
        if (loadTextures()){
            mTexInitState = TextureInitState.INITIALIZED;
        }
    }

    /*
     * Resolve dependency on TextureAtlas or other textures
     * and defer initialization until they are loaded.
     */
    public void doLoadTexturesDeferred(){
        if (Util.VERBOSE)
            Log.v(getTag(), "doLoadTexturesDeferred");
        if (loadTexturesDeferred()){
            mTexInitState = TextureInitState.INITIALIZED;

            /*
             * Check to see if viewSize is non-null, which indicates surface
             * has changed, and is necessary for some initializations.
             * Then call onSurfaceChanged() after initialization since it
             * was not called as texture was not initialized
             */
            if (mViewSize != null){
                doSurfaceChanged(mViewSize);
            }
        }
    }

    protected boolean loadTextures(){ return false; }
    protected boolean loadTexturesDeferred(){ return false; }

    public void doUnloadTextures(){
        unloadTextures();
        // The state is reset even when unloadTextures did nothing.
        mTexInitState = TextureInitState.UNINITIALIZED;
    }

    protected void unloadTextures(){
    }

    // statics
    public static PointF getNormalizedTouchCoords(int[] viewport, float x, float y){
        // normalize to -1..1
        float nX = (x / viewport[2])*2 -1 ;
        // Uses width and height only (indices 2 and 3); e.g. x=540 of 1080 gives 0, and y=0 of
        // 1920 gives -1, then 1 after inversion.
        float nY = (y / viewport[3])*2 -1 ;

        // Invert Y - 0,0 is upper-left according to android
        nY *= -1f;
        return new PointF(nX, nY);
    }

    /** Return this components TextureInitState. */
    public TextureInitState getTextureInitState() {
        return mTexInitState;
    }

    /**
     * Sets the TextureInitState of this component.
     *
     * @param state state to set the component's TextureInitState to.
     */
    public void setTextureInitState(TextureInitState state) {
        if (Util.DEBUG) {
            Log.d(getTag(), "setTextureInitState: " + state);
        }
        mTexInitState = state;
    }

    protected final boolean isTexInitialized() {
        return TextureInitState.INITIALIZED == mTexInitState;
    }

    /**
     * PreDraw callback.
     *
     * @return <code>true</code> if draw is called,
     *                          <code>false</code> otherwise
     */
    public abstract boolean onPreDraw(float[] viewMatrix, float[] projectionMatrix, float[] hudMatrix);

    public abstract void onDraw(float[] viewMatrix, float[] projectionMatrix, float[] hudMatrix);

    public void onDrawFbo(float[] viewMatrix, float[] projectionMatrix, float[] hudMatrix){
        // no-op
    }


    // called through doSurfaceChanged once textures are initialized
    public abstract void onSurfaceChanged(PreviewSize viewSize);

    protected void doSurfaceChanged(PreviewSize viewSize){
        mViewSize = viewSize;
        // The size is stored first so doLoadTexturesDeferred can replay it once textures load.
        if (isTexInitialized())   onSurfaceChanged(viewSize);
        //otherwise, defer until texture load
    }

    /**
     * Event receiver for UI events.
     *
     * @param evAdjusted  MotionEvent to handle
     * @return <code>true</code> consumes the event and <code>false</code> has no effect
     */
    public boolean onUiEvent(MotionEvent evAdjusted){
        return false;
    }

    /**
     * Event receiver for key events.
     *
     * @return true if handled, otherwise false
     */
    public boolean onKeyEvent(int keyCode, KeyEvent event){
        return false;
    }

    /*
     * Set the CollisionPolicy for this component to indicate its state
     * for having collisions checked.
     */
    protected void setCollisionPolicy(CollisionPolicy policy) {
        mCollisionPolicy = policy;
    }

    /*
     * Check for collision with iGlComponents within compsList, merging
     * the results. Notes:
     *
     * - compsList cannot contain null entries
     * - iGlComponent MUST be registered with iTextureManager
     *   to match compsList
     */
    protected boolean checkCollision(
            TextureManager.DrawOrder[] compsList, RectWrapper rect) {
        boolean collision = false;
        for (TextureManager.DrawOrder comp : compsList) {
            // |= does not short-circuit, so every listed component is checked even after a hit;
            // getComponent must not return null.
            collision |= mTextureManager.getComponent(comp).onCollisionCheck(
                    this, rect);
        }
        return collision;
    }

    /*
     * Is there a collision between 'src' and this component's collision
     * bounding box? Return true if there is a collision, otherwise false
     */
    public boolean onCollisionCheck(iGlComponent src, RectWrapper rect) {
        // Check if must do collision, otherwise return default action
        if (isTexInitialized() && mCollisionPolicy != null) {
            // A null policy or unloaded textures always report no collision.
            return mCollisionPolicy.onCollisionCheck(src, rect);
        } else {
            return false;
        }
    }

    /**
     * Get the size of bounding rect in layout.
     * <p>
     * Default: Size of zero.
     *
     * @return the size of the bounding rect in layout.
     */
    public PointF getLayoutSize() {
        // Empty, but assume the user should implement
        return new PointF();
    }

    /**
     * Get the position at the center of the bounding rect.
     * <p>
     * Default: default position according to {@code Vector3F}
     *
     * @return the center position.
     */
    public Vector3F getPosition() {
        // Empty, but assume the user should implement
        return new Vector3F();
    }

    /**
     * Get the bounding rect of the component.
     * <p>
     * Default: Layout rect based on center position (see {@link #getPosition()})
     * and layout size (see {@link #getLayoutSize()}).
     *
     * @return the bounding rect of the component.
     */
    public RectWrapper getLayoutRect() {
        PointF layoutSize = getLayoutSize();
        Vector3F position = getPosition();
        // RectWrapper starts with top left (x grows to the right - y grows down)
        return new RectWrapper(position.x - (layoutSize.x/2),
                position.y + (layoutSize.y/2), position.x + (layoutSize.x/2),
                position.y - (layoutSize.y/2));
    }
}
