/*
 * Shows one photo-roll item as a GL texture that holds four child textures: a padded placeholder
 * icon, a decoded bitmap, a camera YUV post view and a video play icon. setResource, setBitmap and
 * setYuv choose the content, and setState keeps exactly one of the icon, bitmap and YUV children
 * visible; the play icon is visible only for VIDEO. setPhotoScale fits the current image into the
 * view-finder size, so setViewSize must run before setBitmap or setYuv. Drawing goes either
 * through onDraw or through the batch path onPreDraw, onProgramSetup, onRender, onPostDraw, which
 * share the per-frame flags. Most state changes are synchronized on this object.
 */
package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.callables.SetDisplayOrientationCallable;
import com.motorola.camera.ui.v3.widgets.gl.Rotation;
import com.motorola.camera.ui.v3.widgets.gl.Shader;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.PhotoRollInterface;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailManager;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.ThumbnailType;
import com.motorola.camera.ui.v3.widgets.gl.photoroll.iThumbnail;
import com.motorola.camera.ui.v3.widgets.gl.textureatlas.Sprites;

import java.lang.ref.WeakReference;

/**
 * This class represents the Thumbnail Texture
 */
public class ThumbnailTexture extends BatchDrawTexture implements iThumbnail {
    private static final String TAG = ThumbnailTexture.class.getSimpleName();

    /**
     * Fixed reference point that setPostTranslation measures mDistanceToOrigin from.
     */
    private static final Vector3F ORIGIN = new Vector3F();

    /**
     * Opaque ARGB color painted behind the placeholder icon.
     */
    private static final int ICON_BACKGROUND_COLOR = 0xFF222222;

    /**
     * View-finder size; setPhotoScale and setViewSize dereference it, so it must be set before
     * either runs.
     */
    private PreviewSize mViewSize;
    private ThumbnailType mType;
    /**
     * Layout size of the last bitmap, so UNLOADED_BITMAP can still report a size. It is set in
     * setBitmap, the only place that enters LOADED_BITMAP, so UNLOADED_BITMAP never sees it null.
     */
    private PointF mCachedLayoutSize;

    private ResourceTexture mPlayTex;
    private PaddedResourceTexture mIconTex;
    private BitmapTexture mBmpThumbnailTex;
    private PostViewTexture mYuvThumbnailTex;

    /**
     * Which child is shown; change it only through setState so visibility stays in step.
     */
    private TextureState mTextureState;
    private ThumbnailLoadState mThumbLoadState = ThumbnailLoadState.UNLOADED;

    /**
     * False until loadTexture runs, which onDraw and onPreDraw then do on first use.
     */
    private boolean mTextureLoaded;
    /**
     * Per-frame flags written by onPreDraw and read by onProgramSetup and onRender in the same
     * frame.
     */
    private boolean mThumbnailPreDraw;
    private boolean mIconPreDraw;
    private boolean mPlayPreDraw;
    /**
     * Cached distance, updated on every post translation.
     */
    private float mDistanceToOrigin;
    private int mSeqId;
    private CameraData mData;
    private boolean mIsBestShot;
    /**
     * Weak reference, so this texture does not keep the photo roll reachable; it starts empty and
     * get() may return null.
     */
    private WeakReference<PhotoRollInterface> mPhotoRollInterface = new WeakReference<PhotoRollInterface>(null);

    /**
     * There are 4 different states we can be in:
     * RESOURCE - Showing a fixed resource (i.e. secure icon)
     *
     * LOADED_BITMAP - A loaded bitmap resource
     *
     * UNLOADED_BITMAP - An unloaded bitmap resource
     *
     * LOADED_YUV - A loaded NV21 post view
     */
    private enum TextureState {
        /**
         * Initial state and the state after unloadTexture; every content child is hidden.
         */
        UNKNOWN,
        RESOURCE,
        LOADED_BITMAP,
        /**
         * Bitmap released from the GPU but its size kept in mCachedLayoutSize; nothing is drawn.
         */
        UNLOADED_BITMAP,
        LOADED_YUV,
    }

    /**
     * Defines the Thumbnail Loading State
     */
    public enum ThumbnailLoadState {
        UNLOADED,
        LOADING,
        LOADED
    }

    /**
     * Builds all four children up front and starts in RESOURCE with a locked or empty placeholder,
     * chosen by type.
     */
    public ThumbnailTexture(iRenderer renderer, int seqId, ThumbnailType type, PhotoRollInterface photoRollInterface) {
        super(renderer);
        mType = type;
        mSeqId = seqId;

        mBmpThumbnailTex = new BitmapTexture(renderer);
        mYuvThumbnailTex = new PostViewTexture(renderer);

        // Video play icon
        mPlayTex = new ResourceTexture(renderer);
        // The play sprite never changes; setState only toggles its visibility.
        mPlayTex.setResource(Sprites.BTN_PLAY);

        mIconTex = new PaddedResourceTexture(renderer);

        mPhotoRollInterface = new WeakReference<PhotoRollInterface>(photoRollInterface);

        // Default to no post view
        setState(TextureState.UNKNOWN);

        // Default to thumbnail missing
        setResource(ThumbnailType.SECURE_LOCK == type ? Sprites.PLACEHOLDER_LOCKED
                : Sprites.PLACEHOLDER_EMPTY, type);
    }

    /**
     * Sets the Resource Texture
     */
    private synchronized void setResource(int resource, ThumbnailType type) {
        // Both photo textures are unloaded so only the icon is left to show; mType is set before
        // setState because setState reads it for the play icon.
        mType = type;
        mBmpThumbnailTex.unloadTexture();
        mYuvThumbnailTex.unloadTexture();
        mIconTex.setResource(resource);
        mIconTex.setBackgroundColor(ICON_BACKGROUND_COLOR);
        setState(TextureState.RESOURCE);
        setVisibility(true);
    }

    /**
     * Sets the bitmap to be displayed.
     */
    @Override
    public synchronized void setBitmap(Bitmap bitmap, ThumbnailType type) {
        // Switches to the bitmap child and rescales to fit the view; requires mViewSize to be set.
        mType = type;
        // The post view is dropped so only the bitmap stays loaded.
        mYuvThumbnailTex.unloadTexture();
        mBmpThumbnailTex.setBitmap(bitmap);
        setState(TextureState.LOADED_BITMAP);
        mThumbLoadState = ThumbnailLoadState.LOADED;
        // Saved now so the size survives a later unloadThumbnail.
        mCachedLayoutSize = mBmpThumbnailTex.getLayoutSize();
        if (Util.DEBUG) {
            Log.d(TAG, "Setting cached image size: " + mCachedLayoutSize);
        }
        // Runs after setState because getImageSize reads mTextureState; true asks the photo roll
        // to relayout if the scale changed.
        setPhotoScale(true);
        setVisibility(true);
    }

    /**
     * Set the NV21 YUV data from the camera
     *
     * @param data YUV data
     * @param size Picture size
     * @param facing Camera facing
     */
    public synchronized void setYuv(byte[] data, PreviewSize size, int facing, ThumbnailType type, boolean isBestShot, int captureOrientation) {
        // Stays 1 unless the front-camera case below flips it.
        float scale = 1;
        mType = type;
        setState(TextureState.LOADED_YUV);
        mThumbLoadState = ThumbnailLoadState.LOADED;
        mIsBestShot = isBestShot;

        CameraApp cameraApp = CameraApp.getInstance();
        // The display orientation comes from the camera info for the given facing;
        // captureOrientation is stored by PostViewTexture before the data is handed on.
        mYuvThumbnailTex.setYuvData(data, size.width, size.height,
                SetDisplayOrientationCallable.getDisplayOrientation(cameraApp.getCameraInfo(facing)), captureOrientation);
        setPhotoScale(true);

        // Front camera only: at display orientation 0 or 180 both x and y are scaled by -1; at 90
        // or 270 the scale is reset to 1, undoing any earlier flip.
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == facing) {
            if (0 == mDisplayOrientation || 180 == mDisplayOrientation) {
                scale = -1;
            }

            mYuvThumbnailTex.setScale(scale, scale, 1);
        }

        setVisibility(true);
    }

    /**
     * Get the image layout size
     */
    public synchronized PointF getImageSize() {
        // Unscaled size of the visible child; UNLOADED_BITMAP answers from the cache and UNKNOWN
        // gives 0x0.
        PointF size;

        switch (mTextureState) {
            case RESOURCE:
                size = mIconTex.getLayoutSize();
                break;
            case LOADED_BITMAP:
                size = mBmpThumbnailTex.getLayoutSize();
                break;
            case UNLOADED_BITMAP:
                size = mCachedLayoutSize;
                break;
            case LOADED_YUV:
                size = mYuvThumbnailTex.getLayoutSize();
                break;
            default:
                size = new PointF(0, 0);
                break;
        }
        return size;
    }

    /**
     * Returns the scaled width of the photo currently displayed
     */
    @Override
    public synchronized float getScaledWidth() {
        // Child width times this texture's own post scale. Example: icon 100 wide with post scale
        // 2 gives 200. Math.abs keeps the result positive if a negative scale is set.
        Vector3F scale = getPostScale();
        float width;

        switch (mTextureState) {
            case RESOURCE:
                width = mIconTex.getLayoutSize().x;
                break;
            case LOADED_BITMAP:
                width = mBmpThumbnailTex.getScaledWidth();
                break;
            case UNLOADED_BITMAP:
                width = mCachedLayoutSize.x;
                break;
            case LOADED_YUV:
                width = mYuvThumbnailTex.getScaledWidth();
                break;
            default:
                width = 0;
                break;
        }
        return Math.abs(scale.x * width);
    }

    /**
     * Returns the scaled height of the photo currently displayed
     */
    @Override
    public synchronized float getScaledHeight() {
        // Same as getScaledWidth but for height and the y scale.
        Vector3F scale = getPostScale();
        float height;

        switch (mTextureState) {
            case RESOURCE:
                height = mIconTex.getLayoutSize().y;
                break;
            case LOADED_BITMAP:
                height = mBmpThumbnailTex.getScaledHeight();
                break;
            case UNLOADED_BITMAP:
                height = mCachedLayoutSize.y;
                break;
            case LOADED_YUV:
                height = mYuvThumbnailTex.getScaledHeight();
                break;
            default:
                height = 0;
                break;
        }
        return Math.abs(scale.y * height);
    }

    @Override
    public synchronized void loadTexture() {
        // Loads all four children whatever the state; hidden ones are simply not drawn.
        mBmpThumbnailTex.loadTexture();
        mYuvThumbnailTex.loadTexture();
        mPlayTex.loadTexture();
        mIconTex.loadTexture();
        mTextureLoaded = true;
    }

    @Override
    public synchronized void unloadTexture() {
        mBmpThumbnailTex.unloadTexture();
        mYuvThumbnailTex.unloadTexture();
        mPlayTex.unloadTexture();
        mIconTex.unloadTexture();
        // Deletes the bitmap, play and icon textures after unloading them.
        deleteTexture();
        // Hides every child; mTextureLoaded is cleared so the next draw reloads.
        setState(TextureState.UNKNOWN);
        mTextureLoaded = false;

        mThumbLoadState = ThumbnailLoadState.UNLOADED;
    }

    /**
     * Deletes the bitmap, play and icon child textures; the YUV child is only unloaded, not
     * deleted here.
     */
    public synchronized void deleteTexture() {
        mBmpThumbnailTex.deleteTexture();
        mPlayTex.deleteTexture();
        mIconTex.deleteTexture();
    }

    @Override
    protected synchronized void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Lazy load on the GL draw path.
        if (!mTextureLoaded) {
            loadTexture();
        }

        // Model matrix times view matrix; the projection is passed to each child separately.
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        // Draw the texture
        mBmpThumbnailTex.draw(mMvpMatrix, projectionMatrix);
        // Children are drawn in this order, so the play icon goes last.
        mYuvThumbnailTex.draw(mMvpMatrix, projectionMatrix);
        mIconTex.draw(mMvpMatrix, projectionMatrix);
        mPlayTex.draw(mMvpMatrix, projectionMatrix);
    }

    @Override
    public synchronized boolean onPreDraw() {
        // Only the bitmap, icon and play children take part in the batch path; the YUV post view
        // has no flag here and is drawn only through onDraw.
        boolean doDraw = false;

        if (!mTextureLoaded) {
            loadTexture();
        }

        // The && skips a child's onPreDraw when it is hidden.
        mThumbnailPreDraw = mBmpThumbnailTex.mVisible && mBmpThumbnailTex.onPreDraw();
        mIconPreDraw = mIconTex.mVisible && mIconTex.onPreDraw();
        mPlayPreDraw = mPlayTex.mVisible && mPlayTex.onPreDraw();

        // True if at least one child needs drawing this frame.
        if (mThumbnailPreDraw || mIconPreDraw || mPlayPreDraw) {
            doDraw = true;
        }

        return doDraw;
    }

    @Override
    public synchronized Shader onProgramSetup() {
        Shader shader;
        if (mThumbnailPreDraw) {
            shader = mBmpThumbnailTex.onProgramSetup();
        } else if (mIconPreDraw) {
            shader = mIconTex.onProgramSetup();
        } else {
            shader = mPlayTex.onProgramSetup();
        }
        return shader;
    }

    @Override
    public synchronized void onRender(Shader shader, float[] viewMatrix, float[] projectionMatrix) {
        Matrix.setIdentityM(mMvpMatrix, 0);
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        // Draw the texture
        if (mThumbnailPreDraw) {
            mBmpThumbnailTex.onRender(shader, mMvpMatrix, projectionMatrix);
        }
        if (mIconPreDraw) {
            mIconTex.onRender(shader, mMvpMatrix, projectionMatrix);
        }
        if (mPlayPreDraw) {
            mPlayTex.onRender(shader, mMvpMatrix, projectionMatrix);
        }
    }

    @Override
    public synchronized void onPostDraw(Shader shader) {
        // Only the icon child gets the post-draw call.
        mIconTex.onPostDraw(shader);
    }

    @Override
    public synchronized void setAlpha(float alpha) {
        // Alpha is pushed to every child so fades apply to whatever is shown.
        super.setAlpha(alpha);
        mBmpThumbnailTex.setAlpha(alpha);
        mYuvThumbnailTex.setAlpha(alpha);
        mIconTex.setAlpha(alpha);
        mPlayTex.setAlpha(alpha);
    }

    /**
     * Keeps the distance to the origin up to date
     */
    @Override
    public void setPostTranslation(float x, float y, float z) {
        // Routes through the Vector3F overload so the distance is always recomputed.
        setPostTranslation(new Vector3F(x, y, z));
    }

    @Override
    public void setPostTranslation(Vector3F xyz) {
        super.setPostTranslation(xyz);
        // Euclidean distance from the origin, e.g. (3, 4, 0) gives 5.
        mDistanceToOrigin = ORIGIN.distance(xyz);
    }

    /**
     * We have to ensure we pass through the orientation stuff
     */
    @Override
    public void setPreRotation(float rot, float x, float y, float z) {
        // Routes through the Rotation overload so the YUV child gets the rotation too.
        setPreRotation(new Rotation(rot, x, y, z));
    }

    @Override
    public void setPreRotation(Rotation rot) {
        super.setPreRotation(rot);
        // The post view then replaces the angle with its own capture-based one.
        mYuvThumbnailTex.setPreRotation(rot);
    }

    /**
     * Invert the scale on the play texture to keep it a consistent size
     */
    @Override
    public void setPostScale(float x, float y, float z) {
        // Routes through the Vector3F overload so the play icon's inverse scale stays in step.
        setPostScale(new Vector3F(x, y, z));
    }

    @Override
    public void setPostScale(Vector3F xyz) {
        super.setPostScale(xyz);
        // Undoes this texture's x and y scale on the play icon, e.g. a thumbnail scale of 4 gives
        // the icon 0.25, so it keeps one size; z is passed through, and setPhotoScale passes 0
        // there.
        mPlayTex.setPostScale(1/xyz.x, 1/xyz.y, xyz.z);
    }

    @Override
    public void setDisplayOrientation(int displayOrientation) {
        super.setDisplayOrientation(displayOrientation);
        // The post view needs the orientation for its own rotation.
        mYuvThumbnailTex.setDisplayOrientation(displayOrientation);
    }

    @Override
    public CameraData getCameraData() {
        return mData;
    }

    @Override
    public int getSeqId() {
        return mSeqId;
    }

    @Override
    public boolean isBestShot() {
        return mIsBestShot;
    }

    @Override
    public synchronized boolean isPostView() {
        // True only while the YUV post view is the shown content.
        return TextureState.LOADED_YUV == mTextureState;
    }

    @Override
    public synchronized boolean isSaveThumb() {
        // True whether the bitmap is on the GPU or only its size is cached.
        return TextureState.LOADED_BITMAP == mTextureState || TextureState.UNLOADED_BITMAP == mTextureState;
    }

    /**
     * Sets the camera data; if it carries thumbnail data, that is decoded and shown
     *
     * @param data camera data of the captured item
     */
    public void setCameraData(CameraData data) {
        // The bundle must be non-null. When it holds THUMB_DATA bytes, they are decoded and shown
        // as a PHOTO through setBitmap; otherwise the current content stays.
        mData = data;
        mIsBestShot = mData.getBundle().getBoolean("BEST_SHOT");
        byte[] thumb = mData.getBundle().getByteArray("THUMB_DATA");

        if (thumb != null) {
            if (Util.DEBUG) {
                Log.d(TAG, "Found thumbnail data");
            }
            Bitmap bmp = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
            setBitmap(bmp, ThumbnailType.PHOTO);
        }
    }

    /**
     * Set the view-finder size for this thumbnail
     */
    public void setViewSize(PreviewSize viewSize) {
        // The icon padding is sized so icon plus padding spans 75% of the view. Example: view
        // 1000x800, icon 100x100, density 2 gives paddingX (750-100)/4 = 162.5 and paddingY
        // (600-100)/4 = 125. Dividing by density keeps the padding density-independent.
        mViewSize = viewSize;

        // Set the padding of the icon to be centered
        PointF iconSize = mIconTex.getScaledSize();
        float density = mRenderer.getSurfaceDensity();
        float paddingY = ((mViewSize.height * 0.75f) - iconSize.y) / (2 * density);
        float paddingX = ((mViewSize.width * 0.75f) - iconSize.x) / (2 * density);
        mIconTex.setPadding(new Region(paddingX, paddingY, paddingX, paddingY));
    }

    /**
     * Ask ThumbnailManager to load.
     */
    public synchronized void loadThumbnail() {
        // Skipped only when a bitmap is already shown; from UNLOADED_BITMAP, RESOURCE or the post
        // view it marks LOADING and hands this thumbnail to ThumbnailManager.
        if (mTextureState != TextureState.LOADED_BITMAP) {
            if (Util.VERBOSE) {
                Log.v(TAG, "loadThumbnail " + this);
            }
            mThumbLoadState = ThumbnailLoadState.LOADING;
            ThumbnailManager.getInstance().getBitmap(this);
        }
    }

    /**
     * Cancel loading thumbnail.
     */
    public void cancelThumbnail() {
        // Not synchronized; it only calls ThumbnailManager.
        ThumbnailManager.getInstance().cancelThumbnail(this);
    }

    /**
     * Unload Bitmap. Cancel if it is being loaded.
     */
    public synchronized void unloadThumbnail() {
        // No-op when already UNLOADED; a pending load is cancelled first.
        if (ThumbnailLoadState.UNLOADED != mThumbLoadState) {
            if (Util.VERBOSE) {
                Log.v(TAG, "unloadThumbnail " + this);
            }
            if (ThumbnailLoadState.LOADING == mThumbLoadState) {
                cancelThumbnail();
            }
            // The bitmap leaves the GPU but the state keeps its cached size for layout.
            if (TextureState.LOADED_BITMAP == mTextureState) {
                mBmpThumbnailTex.unloadTexture();
                setState(TextureState.UNLOADED_BITMAP);
            }
            mThumbLoadState = ThumbnailLoadState.UNLOADED;
        }
    }

    /**
     * Unload YUV texture.
     */
    public synchronized void unloadYuvThumbnail() {
        // The texture state is left unchanged; only the load state resets.
        mYuvThumbnailTex.unloadTexture();
        mThumbLoadState = ThumbnailLoadState.UNLOADED;
    }

    /**
     * Set the photo size to the view-finder size
     */
    public void setPhotoScale(boolean doLayout) {
        // The old scale is read first so a change can be detected afterwards.
        Vector3F scale = getPostScale();
        int orientation = getDisplayOrientation();
        PointF size = getImageSize();

        float xScale;
        // At 90 or 270 the view's width and height swap roles. Example: view 1080x1440 at 90 gives
        // xScale 1440 and yScale 1080.
        if (orientation == 0 || orientation == 180) {
            xScale = mViewSize.width;
        } else {
            xScale = mViewSize.height;
        }
        float yScale;
        if (orientation == 0 || orientation == 180) {
            yScale = mViewSize.height;
        } else {
            yScale = mViewSize.width;
        }

        // Uniform fit inside the view: a 400x400 image with xScale 1440 and yScale 1080 gets
        // min(3.6, 2.7) = 2.7.
        float scaleTo = Math.min(xScale / size.x, yScale / size.y);

        Vector3F newScale = new Vector3F(scaleTo, scaleTo, 0);
        // Goes through the override, so the play icon is counter-scaled too.
        setPostScale(scaleTo, scaleTo, 0);
        PhotoRollInterface photoRollInterface = mPhotoRollInterface.get();
        // Relayout is asked for only when the scale changed, the photo roll is still reachable and
        // the caller wants it.
        if (!scale.equals(newScale) && photoRollInterface != null && doLayout) {
            photoRollInterface.requestRelayout();
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "setPhotoScale - bitmap:" + size + ", scale:" + getPostScale()
                    + ", final scaled size:" + getScaledWidth() + "x" + getScaledHeight());
        }
    }

    /**
     * Not synchronized; it returns the value from the last post translation.
     */
    public float getDistanceToOrigin() {
        return mDistanceToOrigin;
    }

    public ThumbnailLoadState getThumbnailLoadState() {
        // Locked so readers see the load state set by the synchronized methods.
        synchronized (this) {
            return mThumbLoadState;
        }
    }

    public ThumbnailType getThumbnailType() {
        return mType;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {

        // Uses an empty string when no camera data has been set yet.
        return new StringBuilder().append(TAG).append("( ").
                append(mData != null ? mData.getUri() : "").
                append(", seqId: ").
                append(mSeqId).
                append(", Type: ").
                append(mType).
                append(", ViewSize: ").
                append(mViewSize).
                append(", state: ").
                append(mTextureState).
                append(", LoadState: ").
                append(mThumbLoadState).
                append(")").
                toString();
    }

    /**
     * Changes the state of the thumbnail
     *
     * @param textureState TextureState of thumbnail
     */
    private synchronized void setState(TextureState textureState) {
        // Each state sets all three content children explicitly, so visibility never depends on
        // the previous state. Play visibility is recomputed from mType on every call.
        mTextureState = textureState;
        if (Util.VERBOSE) {
            Log.v(TAG, "setState: " + this + " to " + textureState);
        }

        switch (mTextureState) {
            case RESOURCE:
                mBmpThumbnailTex.setVisibility(false);
                mYuvThumbnailTex.setVisibility(false);
                mIconTex.setVisibility(true);
                break;
            case LOADED_BITMAP:
                mBmpThumbnailTex.setVisibility(true);
                mYuvThumbnailTex.setVisibility(false);
                mIconTex.setVisibility(false);
                break;

            case UNLOADED_BITMAP:
                mBmpThumbnailTex.setVisibility(false);
                mYuvThumbnailTex.setVisibility(false);
                mIconTex.setVisibility(false);
                break;
            case LOADED_YUV:
                mBmpThumbnailTex.setVisibility(false);
                mYuvThumbnailTex.setVisibility(true);
                mIconTex.setVisibility(false);
                break;
            default:
                mBmpThumbnailTex.setVisibility(false);
                mYuvThumbnailTex.setVisibility(false);
                mIconTex.setVisibility(false);
                break;
        }

        // Set the play texture
        mPlayTex.setVisibility(mType == ThumbnailType.VIDEO);
    }

    /**
     * The Post View Texture
     */
    private static class PostViewTexture extends YuvTexture {
        /**
         * Capture orientation in degrees, stored by setYuvData; it drives both the rotation and
         * the width/height swap.
         */
        private int mCaptureOrientation;

        public PostViewTexture(iRenderer renderer) {
            super(renderer);
        }

        @Override
        public void setPreRotation(float rotation, float x, float y, float z) {
            setPreRotation(new Rotation(rotation, x, y, z));
        }

        @Override
        public void setPreRotation(Rotation rotation) {
            // The incoming angle is ignored and the axis kept; capture 90 with offset 0 gives -90.
            rotation.mRot = -mCaptureOrientation - getOrientationOffset();
            super.setPreRotation(rotation);
        }

        @Override
        public PointF getLayoutSize() {
            PointF layout = super.getLayoutSize();
            // At 90 or 270 the frame is shown sideways, so width and height swap: 640x480 becomes
            // 480x640.
            if (0 != mCaptureOrientation && 180 != mCaptureOrientation) {
                // Width and Height need to be reversed
                layout = new PointF(layout.y, layout.x);
            }
            return layout;
        }

        public synchronized void setYuvData(byte[] data, int width, int height, int displayOrientation, int captureOrientation) {
            // Stored before the parent call so layout and rotation see the new orientation.
            mCaptureOrientation = captureOrientation;
            super.setYuvData(data, width, height, displayOrientation);
        }
    }
}
