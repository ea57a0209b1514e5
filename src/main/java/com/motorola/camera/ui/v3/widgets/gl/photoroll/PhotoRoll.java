/*
 * Shows the strip of capture thumbnails laid out beside the camera preview and drives the view
 * across it, both by drags and by taps that open the gallery. Camera state entries and exits show,
 * hide, reset or tear down the strip, while save-complete callbacks, postview notifications and a
 * one-time last-capture query add or update thumbnails by sequence id. Scrolling moves
 * mCurrentPos, a view-matrix offset that is the negation of a photo's post-translation, and drag
 * ends snap it to a photo with a view animation. In secure mode a perpendicular drag can delete a
 * photo. Removed textures are released and tracked animations advanced in onPreDraw, and onDraw
 * draws whatever updateDrawList last selected.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.annotation.TargetApi;
import android.graphics.PointF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.settings.CameraFacingSetting;
import com.motorola.camera.ui.v3.widgets.gl.AnimationTracker;
import com.motorola.camera.ui.v3.widgets.gl.BatchDraw;
import com.motorola.camera.ui.v3.widgets.gl.CameraPreview;
import com.motorola.camera.ui.v3.widgets.gl.DragBehavior;
import com.motorola.camera.ui.v3.widgets.gl.GlToolBox;
import com.motorola.camera.ui.v3.widgets.gl.TextureManager;
import com.motorola.camera.ui.v3.widgets.gl.Vector3F;
import com.motorola.camera.ui.v3.widgets.gl.animations.Animation;
import com.motorola.camera.ui.v3.widgets.gl.animations.AnimationCallbackAdapter;
import com.motorola.camera.ui.v3.widgets.gl.animations.TranslateAnimation;
import com.motorola.camera.ui.v3.widgets.gl.animations.ViewMatrixAnimation;
import com.motorola.camera.ui.v3.widgets.gl.iGlComponent;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager;
import com.motorola.camera.ui.v3.widgets.gl.iTextureManager.Projection;
import com.motorola.camera.ui.v3.widgets.gl.textures.BatchDrawTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;
import com.motorola.camera.ui.v3.widgets.gl.textures.ThumbnailTexture;

import java.util.ArrayList;
import java.util.List;

/**
 * Glue class that facilitates the components required for the gallery
 */
public class PhotoRoll extends iGlComponent implements SaveHelper.SavingCompleteNotifier,
        PhotoRollInterface {
    private static final String TAG = PhotoRoll.class.getSimpleName();

    /**
     * Ordinals of these values are the keys under which animations are stored in
     * mAnimationTracker, and entering CLOSE or ERROR cancels the animation under each key.
     */
    private enum ANIMATION {
        VIEW,
        DELETE,
        FAILED_DELETE
    }

    /**
     * Capacity of the thumbnail queue in secure mode; outside secure mode initCaptureData builds
     * the queue with room for only one thumbnail.
     */
    private static final int MAX_SECURE_PHOTO_COUNT = 50;
    /**
     * Duration given to both TranslateAnimations, the slide after a delete and the return of a
     * photo whose delete drag was too slow.
     */
    private static final long DELETE_ANIMATION_DURATION = 200L;
    /**
     * Fraction of the view's extent along the roll axis used as the gap between thumbnails; with a
     * 1080-wide view in portrait, getPadding returns 54.
     */
    private static final float PADDING = 0.05f;
    /**
     * Drag-end velocities are clamped by absolute value into [1, 6] before they drive the view
     * animation, so -9 becomes 6 and 0.3 becomes 1.
     */
    private static final float ANIMATE_GALLERY_MIN_VELOCITY = 1.0f;
    private static final float ANIMATE_GALLERY_MAX_VELOCITY = 6.0f;
    /**
     * Multiplier on the view's extent along the roll axis that defines how far from the current
     * view position a thumbnail may be and still be loaded and drawn; 1080 gives a window of 3240.
     */
    private static final float VISIBLE_WINDOW_OFFSET = 3f;
    /**
     * A delete drag must end with an absolute average velocity above this value, or the photo is
     * animated back into place instead.
     */
    private static final float DRAG_DELETE_THRESHOLD = 3f;
    /**
     * Camera depth used when the view rests on a photo in secure or empty-gallery mode, where the
     * perspective projection is active.
     */
    private static final float EMPTY_GALLERY_Z_POSITION = -10f;

    /**
     * Holds the running view, delete and failed-delete animations; onPreDraw advances them each
     * frame with the current view matrix.
     */
    private AnimationTracker mAnimationTracker = new AnimationTracker();

    /**
     * Index 0 is the newest capture, and add(0, ...) returns any entry pushed out by the capacity
     * limit, which goes to mRemoveList.
     */
    private ThumbnailQueue<ThumbnailTexture> mPhotos;
    /**
     * Thumbnails already taken out of mPhotos whose textures are unloaded at the next onPreDraw
     * instead of at the moment of removal.
     */
    private List<ThumbnailTexture> mRemoveList = new ArrayList<ThumbnailTexture>();
    private BatchDraw mBatchDrawer = new BatchDraw();
    /**
     * updateDrawList fills this with postview, secure-lock and placeholder thumbnails to be drawn
     * one by one; every other visible thumbnail goes to mBatchDrawer.
     */
    private final List<BatchDrawTexture> mNormalDrawList = new ArrayList<BatchDrawTexture>();
    /**
     * onDraw draws nothing while false; set only through setPhotosVisibility, which relayouts on
     * each hidden-to-visible change.
     */
    private boolean mVisible;
    /**
     * Zero vector used only as a reference point; drag limits and all distance comparisons are
     * measured from it.
     */
    private static final Vector3F ORIGIN = new Vector3F();
    /**
     * Set on exit from CLOSE or ERROR and cleared by initCaptureData; while set, save results and
     * the last-capture query result are dropped.
     */
    private boolean mClosing;
    /**
     * True from drag start until the view animation ends or the drag ends with no movement;
     * onRotate only records the angle while this is set.
     */
    private boolean mDragging;
    /**
     * While an MS capture runs, only the latest saved CameraData is kept in mLastMsCameraData and
     * added when MS_POSTCAPTURE_CLEANUP is entered, so earlier shots of the burst never get
     * thumbnails from onSaveComplete.
     */
    private boolean mMsCapturing;
    private CameraData mLastMsCameraData;
    /**
     * Set when the gallery is requested for a thumbnail that has no CameraData yet; the next
     * matching onSaveComplete launches the gallery and clears it.
     */
    private boolean mLaunchGalleryOnSave;

    /**
     * Cleared in onPostExecute and cancelled on CLOSE or ERROR.
     */
    private QueryLastCaptureTask mQueryLastCaptureTask = null;

    /**
     * View-matrix offset, kept as the negation of the target photo's post-translation; the origin
     * means the camera preview is in view.
     */
    private Vector3F mCurrentPos = new Vector3F();
    /**
     * Snapshot of mCurrentPos taken at drag start, used to find the drag's start photo and
     * direction when it ends.
     */
    private Vector3F mLastPos = new Vector3F();

    /**
     * Rotation requested during a drag is stored here and replayed when GALLERY_SECURE_PHOTO is
     * entered.
     */
    private boolean mDeferredRotate;

    private int mDeferredOrientation;

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Constructor
     *
     * @param textureManager the texture manager to associate with this gallery
     * @param renderer the renderer
     */
    public PhotoRoll(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
    }

    /**
     * Maps each camera state entry to the roll's reaction; states not listed are ignored.
     */
    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case DRAG_GALLERY:
                // The break inside this block leaves the whole switch, so a drag on an empty roll
                // does nothing; the lock is released before the drag is forwarded.
                synchronized (this) {
                    if (mPhotos.isEmpty()) {
                        break;
                    }
                }
                setPhotosVisibility(true);
                // The state data carries the touch origin, the drag delta and an enable flag,
                // handed to the scrolling handler mDragBehavior defined further down.
                Bundle data = (Bundle) state.getStateData();
                mDragBehavior.drag((PointF) data.getParcelable("origin"),
                        data.getFloat("delta_value"),
                        data.getBoolean("enable"), this);
                break;
            case DRAG_GALLERY_DELETE:
                synchronized (this) {
                    if (mPhotos.isEmpty()) {
                        break;
                    }
                }
                Bundle deleteData = (Bundle) state.getStateData();
                // Same bundle keys as DRAG_GALLERY, but routed to mDragDelete, which moves one
                // photo across the roll axis.
                mDragDelete.drag((PointF) deleteData.getParcelable("origin"),
                        deleteData.getFloat("delta_value"),
                        deleteData.getBoolean("enable"), this);
                break;
            case GALLERY:
                Bundle tapData = (Bundle) state.getStateData();
                // With no tap location, launchGallery picks the photo closest to the current view
                // position instead of the one under the touch.
                PointF touchLocation = null;
                if (tapData != null) {
                    touchLocation =
                            (PointF) tapData.get("location");
                }
                if (!launchGallery(touchLocation)) {
                    // Clean up back to gallery
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRenderer.dispatchEvent(LAUNCH_FAILED_EVENT);
                        }
                    });
                }
                break;
            case GALLERY_CLEANUP:
                synchronized (this) {
                    // Restores the camera preview, hides the roll and puts the view back at the
                    // origin with an orthographic projection, undoing what a gallery drag may have
                    // left.
                    CameraPreview cameraPreview = ((CameraPreview) mTextureManager
                            .getComponent(TextureManager.DrawOrder.CAMERA_PREVIEW));
                    cameraPreview.setCameraView(true, true);

                    setPhotosVisibility(false);
                    mCurrentPos = new Vector3F();
                    mTextureManager.setViewMatrixOffsetFromOrigin(mCurrentPos);
                    mTextureManager.setProjection(Projection.ORTHO);
                }
                break;
            case INIT_OPEN_CAMERA:
                // Paired with the removeSaveListener call on CLOSE and ERROR, so save callbacks
                // only arrive between camera open and close.
                CameraApp.getInstance().getSaveHelper().addSaveListener(this);
                break;
            case CLOSE:
            case ERROR:
                // Cancels every tracked animation, stops the pending last-capture query without
                // interrupting it and stops thumbnail loading before save callbacks are dropped.
                for (ANIMATION a : ANIMATION.values()) {
                    mAnimationTracker.cancelAnimation(a.ordinal());
                }
                if (mQueryLastCaptureTask != null) {
                    mQueryLastCaptureTask.cancel(false);
                }
                ThumbnailManager.getInstance().cancelThumbnailTasks();
                CameraApp.getInstance().getSaveHelper().removeSaveListener(this);
                break;
            case BOUNCE_GALLERY_TAB:
                setPhotosVisibility(true);
                break;
            case PANO_WAIT_FOR_MEMORY:
                setPhotosVisibility(false);
                break;
            case MS_PRECAPTURE_SETUP:
                synchronized (this) {
                    mMsCapturing = true;
                }
                break;
            case MS_POSTCAPTURE_CLEANUP:
                synchronized (this) {
                    mMsCapturing = false;
                    // Only the data parked by onSaveComplete during the MS capture is added now,
                    // and the slot is cleared so it is not added twice.
                    if (mLastMsCameraData != null) {
                        addPhoto(mLastMsCameraData);
                        mLastMsCameraData = null;
                    }
                }
                break;
            case GALLERY_SECURE_PHOTO:
                synchronized (this) {
                    // Applies the rotation that onRotate stored while a drag was in progress.
                    if (mDeferredRotate) {
                        onRotate(mDeferredOrientation);
                        mDeferredRotate = false;
                    }
                }
                break;
        }
    }

    /**
     * On leaving CLOSE or ERROR the roll is marked closing, hidden and both view positions are
     * reset, so late save or query results are ignored until initCaptureData runs again.
     */
    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case CLOSE:
            case ERROR:
                synchronized (this) {
                    mClosing = true;
                    setPhotosVisibility(false);
                    mCurrentPos = new Vector3F();
                    mLastPos = new Vector3F();
                }
                break;
            case BOUNCE_GALLERY_TAB:
                setPhotosVisibility(false);
                break;
        }
    }

    /**
     * Builds a fresh queue, then in secure mode posts a single secure-lock thumbnail and a rotate
     * to lay it out; otherwise it starts the asynchronous last-capture query. It also starts
     * listening for postview frames and always reports success.
     */
    @Override
    protected synchronized boolean loadTexturesDeferred() {
        mCurrentPos = new Vector3F();
        initCaptureData();
        if (isSecure()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    addPhoto(ThumbnailType.SECURE_LOCK);
                    onRotate(mOrientation);
                }
            });
        } else {
            getLastCapture();
        }
        Notifier.getInstance().addListener(Notifier.TYPE.POSTVIEW, mNotifierListener);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            // Skipped when textures were never initialized, so no listener removal or texture
            // unload happens for a roll that was never loaded.
            Notifier.getInstance().removeListener(Notifier.TYPE.POSTVIEW, mNotifierListener);
            for (ThumbnailTexture photo : mPhotos.getList()) {
                photo.unloadTexture();
            }
            mPhotos.clear();
            mRemoveList.clear();
            mNormalDrawList.clear();
            mBatchDrawer.clearDrawList();
        }
    }

    /**
     * Unloads the textures of thumbnails removed since the last frame, then steps the tracked
     * animations; the true return value is unconditional.
     */
    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        if (!mRemoveList.isEmpty()) {
            for (ThumbnailTexture thumbnail : mRemoveList) {
                if (Util.VERBOSE) {
                    Log.v(TAG, "Deleting thumbnail: " + thumbnail);
                }
                thumbnail.unloadTexture();
            }
            mRemoveList.clear();
        }

        mAnimationTracker.animationUpdate(viewMatrix);

        return true;
    }

    /**
     * Thumbnails in mNormalDrawList are drawn individually first, then the rest in one batch.
     */
    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection,
            float[] hudProjection) {
        if (mVisible) {
            for (BatchDrawTexture tex : mNormalDrawList) {
                tex.draw(viewMatrix, cameraProjection);
            }
            mBatchDrawer.batchDraw(viewMatrix, cameraProjection);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        // One copy of the new size is shared by every thumbnail before positions are recomputed
        // for it.
        PreviewSize newSize = new PreviewSize(viewSize.width, viewSize.height);
        for (ThumbnailTexture photo : mPhotos.getList()) {
            photo.setViewSize(newSize);
        }
        reLayoutPhotos();
    }

    /**
     * Ignores callbacks while closing, before textures exist, while the roll is still empty or
     * when data is null. Otherwise it either parks the data for MS capture, launches a gallery
     * request that was waiting for this save, or adds or updates the thumbnail.
     */
    @Override
    public synchronized void onSaveComplete(CameraData data) {
        ThumbnailTexture thumb = null;
        int seqId = 0;

        if (!mClosing && isTexInitialized()) {
            if (!mPhotos.isEmpty()) {
                if (data != null) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onSaveComplete begin " + data);
                    }
                    if (mMsCapturing && !isSecure()) {
                        // If we are in MS mode, we have to defer updating
                        // the thumbnail until after MS has finished taking all
                        // of it's shots
                        mLastMsCameraData = data;
                    } else if (mLaunchGalleryOnSave) {
                        Bundle bundle = data.getBundle();
                        if (bundle != null) {
                            // Data without a bundle counts as sequence id 0.
                            seqId = bundle.getInt("SEQ_ID");
                        }
                        if (mPhotos.size() > 0) {
                            // Check if this is the most recent one
                            thumb = mPhotos.get(0);
                        }
                        // A pending launch is served only by the save of the newest thumbnail;
                        // with head seq 7 and saved seq 6 this returns early, and
                        // mLaunchGalleryOnSave stays set for a later save.
                        if (thumb != null && thumb.getSeqId() != seqId) {
                            // We have newer, scrap this one
                            return;
                        }

                        LaunchGalleryTask task = new LaunchGalleryTask(data, mRenderer);
                        task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
                        // Cleared only after a launch, so the next save adds a thumbnail again.
                        mLaunchGalleryOnSave = false;
                    } else {
                        addPhoto(data);
                    }
                    if (Util.DEBUG) {
                        Log.d(TAG, "onSaveComplete:" + data.getId() + " image list size: "
                                + mPhotos.size());
                    }
                }
            }
        }
    }

    @Override
    public void onSaveError(CameraData data) {
        // Stub
    }

    /**
     * During a drag on a loaded roll the angle is only recorded; otherwise each thumbnail is
     * re-oriented and rescaled, the roll is relaid out and the view is moved onto the same photo
     * at its new position.
     */
    @Override
    public synchronized void onRotate(int degree) {
        if (isTexInitialized() && mDragging) {
            mDeferredRotate = true;
            mDeferredOrientation = degree;
        } else {
            super.onRotate(degree);
            if (isTexInitialized() && mViewSize != null) {
                if (Util.DEBUG) {
                    Log.d(TAG, "onRotate:" + degree);
                }

                // Found before relayout, because relayout moves every photo along the new axis and
                // the old position would no longer match a photo.
                int currentIdx = getClosestPhotoTo(mCurrentPos);
                for (ThumbnailTexture photo : mPhotos.getList()) {
                    photo.setDisplayOrientation(degree);
                    photo.setPreRotation(degree, 0.0f, 0.0f, 1.0f);
                    photo.setPhotoScale(false);
                }
                reLayoutPhotos();

                // Index -1 keeps the view at the origin; otherwise the view takes the photo's new
                // translation, negated below to follow the view-offset convention.
                mCurrentPos = (currentIdx == -1) ? new Vector3F() : mPhotos.get(currentIdx)
                        .getPostTranslation();
                mCurrentPos.multiply(-1.0f);

                // We need to move camera so secure photo is viewable again
                if (currentIdx > -1) {
                    mCurrentPos.set(mCurrentPos.x, mCurrentPos.y, EMPTY_GALLERY_Z_POSITION);
                }

                if (mVisible) {
                    updateDrawList();
                }
                mRenderer.requestRenderSurface();
            }
        }
    }

    @Override
    public void requestRelayout() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                reLayoutPhotos();
            }
        });
    }

    /**
     * Dispatched through mHandler when launchGallery returns false, meaning the chosen thumbnail
     * was the empty placeholder.
     */
    static final Event LAUNCH_FAILED_EVENT = new Event(Event.ACTION.LAUNCH_GALLERY_EMPTY);
    /**
     * Returns false only when the chosen thumbnail is EMPTY. A thumbnail with CameraData, or the
     * secure lock even with null data, starts a LaunchGalleryTask; any other type defers the
     * launch until the save completes.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private boolean launchGallery(PointF location) {
        boolean succeeded = true;
        ThumbnailTexture photo;

        synchronized (this) {
            if (location != null) {
                // A tap chooses the photo under the finger; otherwise the photo nearest the
                // current view position is used.
                photo = mPhotos.get(getThumbnailIndexForTouchLocation(location));
            }else {
                photo = mPhotos.get(getClosestPhotoTo(mCurrentPos));
            }
            if (Util.DEBUG) {
                Log.d(TAG, "launchGallery on current photo: " + photo);
            }

            if (photo.getCameraData() != null
                    || photo.getThumbnailType() == ThumbnailType.SECURE_LOCK) {
                LaunchGalleryTask task = new LaunchGalleryTask(photo.getCameraData(), mRenderer);
                task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
            } else if (photo.getThumbnailType() != ThumbnailType.EMPTY) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Unable to launch gallery yet without camera data!");
                }
                // Not having the image yet is better than launching an empty
                // gallery
                // so we keep the graphics moving so the user knows...
                mLaunchGalleryOnSave = true;
            } else {
                succeeded = false;
            }
        }
        return succeeded;
    }

    /**
     * The task is created and started from a Runnable posted to mHandler; its result adds the last
     * capture, or an EMPTY placeholder when none is found, then relays out the roll, unless the
     * roll is closing or the task was cancelled.
     */
    private void getLastCapture() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mQueryLastCaptureTask = new QueryLastCaptureTask(CameraApp.getInstance()) {
                    @Override
                    protected void onPostExecute(CameraData cameraData) {
                        mQueryLastCaptureTask = null;
                        synchronized (PhotoRoll.this) {
                            if (!mClosing && !isCancelled()) {
                                if (cameraData != null) {
                                    if (Util.DEBUG) {
                                        Log.d(TAG,
                                                "QueryLastCaptureTask.onPostExecute: "
                                                        + cameraData.getFileName());
                                    }
                                    addPhoto(cameraData);
                                } else {
                                    addPhoto(ThumbnailType.EMPTY);
                                    if (Util.DEBUG) {
                                        Log.d(TAG, "QueryLastCaptureTask.onPostExecute: Empty");
                                    }
                                }
                                reLayoutPhotos();
                            }
                        }
                    }
                };
                // SERIAL_EXECUTOR runs this query in order with the LaunchGalleryTask instances,
                // which use the same executor.
                mQueryLastCaptureTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, (Void) null);
            }
        });
    }

    /**
     * Places photos in queue order along the axis of the current orientation, starting half a
     * screen plus padding from the origin. Portrait, width 1080, padding 54: stride starts at 594;
     * a 400-wide photo is centred at 794 and stride moves to 1048; a second 400-wide photo is
     * centred at 1248.
     */
    private synchronized void reLayoutPhotos() {
        if (Util.DEBUG) {
            Log.d(TAG, "reLayoutPhotos->orientation:" + mOrientation);
        }
        float padding = getPadding();
        // In portrait the starting offset uses half the width; at 90 or 270 it uses half the
        // height, while the step still uses each photo's scaled width.
        float stride = (mOrientation == 0 || mOrientation == 180) ?
                mViewSize.width / 2f + padding : mViewSize.height / 2f + padding;
        for (ThumbnailTexture photo : mPhotos.getList()) {
            float width = photo.getScaledWidth();
            if (Util.VERBOSE) {
                Log.v(TAG, "reLayoutPhotos->width:" + width);
            }

            stride += (width / 2f);
            // 0 and 90 lay photos toward positive x and y, 180 and 270 toward negative; any other
            // angle leaves translations untouched.
            switch (mOrientation) {
                case 0:
                    photo.setPostTranslation(stride, 0, 0);
                    break;
                case 90:
                    photo.setPostTranslation(0, stride, 0);
                    break;
                case 180:
                    photo.setPostTranslation(-stride, 0, 0);
                    break;
                case 270:
                    photo.setPostTranslation(0, -stride, 0);
                    break;
            }

            stride += (width / 2f) + padding;
        }
    }

    /**
     * Runs on each texture load, so a roll reloaded after close starts with an empty queue sized
     * for the current secure state and accepts results again.
     */
    private synchronized void initCaptureData() {
        if (Util.DEBUG) {
            Log.d(TAG, "isSecure: " + isSecure());
        }
        mClosing = false;
        mPhotos = new ThumbnailQueue<ThumbnailTexture>(isSecure() ?
                MAX_SECURE_PHOTO_COUNT : 1, isSecure());
    }

    private void addPhoto(ThumbnailType type) {
        addPhoto(type, null);
    }

    /**
     * Adds or updates a placeholder from saved data; outside MS capture it starts loading the
     * thumbnail image at once, and during MS capture it only releases the YUV-sized preview
     * thumbnail.
     */
    private void addPhoto(CameraData data) {
        ThumbnailTexture thumbnail = addPhoto(ThumbnailType.PLACE_HOLDER, data);
        if (thumbnail != null) {
            // Don't load the thumbnail right away if we're in MS mode
            if (!mMsCapturing) {
                // Begin loading thumbnail
                thumbnail.loadThumbnail();
            } else {
                // Make sure we release the preview Yuv sized thumbnail
                thumbnail.unloadYuvThumbnail();
            }
        }
    }

    /**
     * Looks up an existing entry with the same sequence id and attaches the new data to it;
     * otherwise it creates a thumbnail oriented for the current display and puts it at the head.
     * Either way it relays out the roll and rebuilds the draw list. It returns null only when a
     * newer capture makes this one stale.
     */
    private ThumbnailTexture addPhoto(final ThumbnailType type, final CameraData data) {
        if (Util.DEBUG) {
            Log.d(TAG, "addPhoto type:" + type + " data:" + data);
        }
        int seqId = 0;
        ThumbnailTexture thumbnail;
        Bundle bundle = (data != null) ? data.getBundle() : null;
        boolean bestShot = false;

        if (bundle != null) {
            seqId = bundle.getInt("SEQ_ID");
            bestShot = bundle.getBoolean("BEST_SHOT");
        }

        // Postview frames and later saves share SEQ_ID, so a save usually lands on the thumbnail
        // its postview created instead of adding a second one.
        thumbnail = mPhotos.getSeqId(seqId);
        if (thumbnail != null) {
            if (Util.DEBUG) {
                Log.d(TAG, "addPhoto: updating thumbnail(seqId:" + seqId + ") with bestShot:"
                        + bestShot);
            }
            thumbnail.setCameraData(data);
            thumbnail.setPhotoScale(false);
        } else {
            ThumbnailTexture thumb = null;
            if (mPhotos.size() > 0) {
                // Check if this is the most recent one
                thumb = mPhotos.get(0);
            }
            // The new capture is skipped only when its data type is TYPE_IMAGE and the head
            // already holds a higher sequence id.
            if (thumb != null && thumb.getSeqId() > seqId && data != null
                    && data.getDataType() == CameraData.TYPE_IMAGE) {
                // For example, head seq 9 and an image save with seq 8 return here, and the older
                // image gets no thumbnail.
                if (Util.DEBUG) {
                    Log.d(TAG, "Newer capture available, skipping...");
                }
                return null;
            }
            if (Util.DEBUG) {
                Log.d(TAG, "addPhoto: creating thumbnail bestShot:" + bestShot);
            }
            thumbnail = new ThumbnailTexture(mRenderer, seqId, type, this);
            thumbnail.setViewSize(new PreviewSize(mViewSize.width, mViewSize.height));
            if (data != null) {
                thumbnail.setCameraData(data);
            }
            thumbnail.setDisplayOrientation(mOrientation);
            thumbnail.setPreRotation(mOrientation, 0f, 0f, 1f);
            thumbnail.setPhotoScale(false);
            // With the single-slot queue of non-secure mode, each new thumbnail pushes out the
            // previous one, whose texture is released at the next onPreDraw.
            ThumbnailTexture remove = mPhotos.add(0, thumbnail);
            if (remove != null) {
                mRemoveList.add(remove);
            }
        }
        reLayoutPhotos();
        updateDrawList();
        return thumbnail;
    }

    /**
     * Handles a postview frame: the bundle carries raw bytes under DATA, plus BEST_SHOT and
     * SEQ_ID. An entry with the same sequence id gets the new image; otherwise a PHOTO thumbnail
     * with no CameraData is put at the head until its save arrives.
     */
    private synchronized ThumbnailTexture addPhoto(PreviewSize previewSize, int facing, Bundle bundle) {
        if (Util.DEBUG) {
            Log.d(TAG, "addPhoto previewSize:" + previewSize + " facing:" + facing + " bundle:" + bundle);
        }
        byte[] data = bundle.getByteArray("DATA");
        boolean bestShot = bundle.getBoolean("BEST_SHOT");
        int seqId = bundle.getInt("SEQ_ID");
        ThumbnailTexture thumbnail;

        thumbnail = mPhotos.getSeqId(seqId);
        if (thumbnail != null) {
            if (Util.DEBUG) {
                Log.d(TAG, "addPhoto: updating yuv thumbnail(seqId:" + seqId + ") with bestShot:"
                        + bestShot);
            }
            thumbnail.setYuv(data, previewSize, facing, ThumbnailType.PHOTO, bestShot, mOrientation);
            thumbnail.setPreRotation(mOrientation, 0f, 0f, 1f);
        } else {
            if (Util.DEBUG) {
                Log.d(TAG, "addPhoto: creating yuv thumbnail bestShot:" + bestShot);
            }
            thumbnail = new ThumbnailTexture(mRenderer, seqId, ThumbnailType.PHOTO, this);
            thumbnail.setViewSize(new PreviewSize(mViewSize.width, mViewSize.height));
            thumbnail.setDisplayOrientation(mOrientation);
            thumbnail.setYuv(data, previewSize, facing, ThumbnailType.PHOTO, bestShot, mOrientation);
            thumbnail.setPreRotation(mOrientation, 0f, 0f, 1f);
            ThumbnailTexture remove = mPhotos.add(0, thumbnail);
            if (remove != null) {
                mRemoveList.add(remove);
            }
        }
        reLayoutPhotos();
        updateDrawList();
        return thumbnail;
    }

    /**
     * Relayout happens only on a hidden-to-visible change, so repeated calls with the same value
     * cost nothing.
     */
    private synchronized void setPhotosVisibility(boolean visible) {
        if (Util.VERBOSE) {
            Log.v(TAG, "setPhotosVisibility: " + visible);
        }
        if (mVisible != visible) {
            if (visible) {
                reLayoutPhotos();
            }
            mVisible = visible;
        }
    }

    /**
     * Secure when the app reports a secure state or the folio setting is on; this picks the queue
     * size, the lock thumbnail and which launch events are sent.
     */
    private boolean isSecure() {
        return CameraApp.getInstance().isSecure()
                || CameraApp.getInstance().getSettings().getFolioSetting().getValue().booleanValue();
    }

    /**
     * Padding is 5% of the view extent along the roll axis; at 90 or 270 it is the height share
     * divided by the view's aspect ratio.
     */
    private float getPadding() {
        float aspectRatio = mViewSize.getAspectRatio();
        float widthOrHeight = (mOrientation == 0 || mOrientation == 180) ?
                mViewSize.width : mViewSize.height;
        float padding = widthOrHeight * PADDING;
        return padding * ((mOrientation == 0 ||
                mOrientation == 180) ? 1.0f : 1.0f / aspectRatio);
    }

    /**
     * Decides where a finished scroll drag settles and what event follows. With no movement, it
     * launches the current photo or reports failure at the origin. Otherwise it steps at most one
     * photo from the start photo in the drag's direction, snaps back on short drags and animates
     * the view there.
     */
    private synchronized void animateToClosestTarget(float averageVelocity) {
        Vector3F vector = new Vector3F(mCurrentPos);
        vector.subtract(mLastPos);
        vector.normalize();
        // The direction is negated because the view offset moves opposite to the photos; in
        // portrait, going from -800 to -500 gives (-1, 0, 0), one step back toward the camera.
        vector.multiply(-1f);
        if (vector.length2() == 0f) {
            final Event.ACTION action;
            // A tap-like drag that started at the origin means no photo was in view, so the drag
            // counts as failed.
            if (mLastPos.distance(new Vector3F()) == 0f) {
                action = Event.ACTION.DRAG_GALLERY_FAILED;
            } else if (isSecure()) {
                action = Event.ACTION.LAUNCH_SECURE_PHOTO;
            } else {
                action = Event.ACTION.LAUNCH_GALLERY;
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRenderer.dispatchEvent(new Event(action));
                }
            });

            mDragging = false;
        } else {
            int posStart = getClosestPhotoTo(mLastPos);
            // The int cast truncates, so a step happens only when the unit direction lies fully on
            // the roll axis; a direction of (0.8, 0.6) keeps posEnd equal to posStart.
            int posEnd = posStart + (int) ((mOrientation == 0) ? vector.x
                        : ((mOrientation == 90) ? vector.y :
                            ((mOrientation == 180) ?  -vector.x : -vector.y)));
            // Clamped into [-1, size - 1], where -1 stands for the camera preview at the origin.
            posEnd = Math.min(mPhotos.size() - 1, Math.max(-1, posEnd));

            final Vector3F start = posStart == -1 ? new Vector3F()
                    : mPhotos.get(posStart).getPostTranslation();
            Vector3F target = posEnd == -1 ? new Vector3F() : mPhotos.get(posEnd)
                    .getPostTranslation();

            Vector3F currFlipped = new Vector3F(mCurrentPos);
            currFlipped.multiply(-1f);
            currFlipped.set(currFlipped.x, currFlipped.y, 0);
            float distanceTraveled = start.distance(currFlipped);
            float distanceTarget = start.distance(target);

            // A drag under a quarter of the gap snaps back; with photos at 794 and 1248 the gap is
            // 454, so anything under 113.5 returns to the start photo.
            if (distanceTarget != 0f && distanceTraveled < distanceTarget / 4f) {
                // We are trying to move to another photo, but not very far yet.
                target = start;
                posEnd = posStart;
            }
            // Converted from photo translation into view-offset space.
            target.multiply(-1f);

            Event.ACTION action;
            if (isSecure()) {
                if (posEnd == -1) {
                    action = Event.ACTION.DRAG_GALLERY_FAILED;
                } else {
                    action = Event.ACTION.LAUNCH_SECURE_PHOTO;
                }
            } else if (posEnd == -1) {
                action = Event.ACTION.DRAG_GALLERY_FAILED;
            } else {
                action = Event.ACTION.LAUNCH_GALLERY;
            }

            if (Util.VERBOSE) {
                Log.v(TAG, "animateToClosestTarget" + '\n'
                        + "    mLastPos: " + mLastPos + " mCurrentPos: " + mCurrentPos
                        + " vector normalized: " + vector + '\n'
                        + "    posStart: " + posStart + " posEnd: " + posEnd
                        + " photos.size: " + mPhotos.size() + '\n'
                        + "    start pos: " + start + " target: " + target + '\n'
                        + "    distanceTraveled: " + distanceTraveled
                        + " distanceTarget: " + distanceTarget + '\n'
                        + "    chosen target: " + target
                        + " posEnd: " + posEnd + '\n'
                        + "    averageVelocity: " + averageVelocity);
            }

            // Speed is the absolute drag velocity clamped into [1, 6].
            float newAveageVelocity = Math.max(ANIMATE_GALLERY_MIN_VELOCITY, Math.min(
                    Math.abs(averageVelocity), ANIMATE_GALLERY_MAX_VELOCITY));
            Projection startProjection = Projection.ORTHO;
            Projection endProjection = Projection.ORTHO;

            // With an empty gallery or in secure mode the view moves in perspective, ending at
            // depth -10 on a photo or at depth 0 with an orthographic projection when returning to
            // the camera.
            if (mPhotos.get(0).getThumbnailType() == ThumbnailType.EMPTY ||
                    isSecure()) {
                Vector3F orthoPos = new Vector3F(mCurrentPos);
                orthoPos.set(orthoPos.x, orthoPos.y, 0);

                // The speed is scaled by the ratio of the full 3D distance to the planar distance,
                // so the added depth change does not slow the move; a zero planar distance uses a
                // ratio of 6.
                float vRatio = (orthoPos.distance(target) == 0) ? 6f :
                        newAveageVelocity / orthoPos.distance(target);

                startProjection = Projection.PERSPECTIVE;
                // Camera needs to be perspective in order to view photos
                endProjection = posEnd > -1 ? Projection.PERSPECTIVE : Projection.ORTHO;
                target.set(target.x, target.y, posEnd > -1 ? EMPTY_GALLERY_Z_POSITION : 0);
                newAveageVelocity = (mCurrentPos.distance(target)) * vRatio;
                if (Util.VERBOSE) {
                    Log.v(TAG, "new averageVelocity: " + newAveageVelocity + " vRatio: " + vRatio);
                }
            }

            animateView(newAveageVelocity, target, action, startProjection, endProjection);
        }
    }

    /**
     * Deletes only a PHOTO or VIDEO thumbnail whose drag ended faster than the threshold: the file
     * deletion runs on the thread pool while the roll slides closed. Any other case animates the
     * photo back.
     */
    private void deletePhoto(int position, float averageVelocity) {
        ThumbnailTexture photo;
        synchronized (this) {
            photo = mPhotos.get(position);
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "deletePhoto averageVelocity: "
                    + averageVelocity + " threshold: " + DRAG_DELETE_THRESHOLD);
        }

        ThumbnailType type = photo.getThumbnailType();
        if (Math.abs(averageVelocity) > DRAG_DELETE_THRESHOLD
                && (type == ThumbnailType.PHOTO || type == ThumbnailType.VIDEO)) {
            new DeletePhotoTask(photo.getCameraData()).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void) null);
            animateDelete(position);
        } else {
            animatePhotoBackIntoPlace(position);
        }
    }

    /**
     * Scrolling drag handler: remembers where the drag started, clamps each delta between the
     * origin and the last photo, and snaps to a photo when the drag ends or fails.
     */
    private DragBehavior mDragBehavior = new DragBehavior() {
        private Vector3F mPosN;

        @Override
        public void onDragStart(PointF origin) {
            mLastPos = new Vector3F(mCurrentPos);
            synchronized (PhotoRoll.this) {
                // The last photo is the farthest from the origin, and its negated translation is
                // the scroll limit.
                mPosN = mPhotos.get(mPhotos.size() - 1).getPostTranslation();
            }
            mPosN.multiply(-1f);
            mDragging = true;
        }

        @Override
        public void onDragApplyValue(float value) {
            Vector3F limitValue = new Vector3F(mCurrentPos);
            // In portrait the view offset runs from 0 down to mPosN.x, so with the last photo at
            // 1248 a delta of 100 from -1200 clamps to -1248; at 180 and 270 the bounds swap
            // because photos lie on the negative side.
            switch (mOrientation) {
                case 0:
                    limitValue.add(new Vector3F(-value, 0, 0));
                    limitValue.set(Math.min(ORIGIN.x, Math.max(mPosN.x, limitValue.x)),
                            limitValue.y, limitValue.z);
                    break;
                case 90:
                    limitValue.add(new Vector3F(0, value, 0));
                    limitValue.set(limitValue.x, Math.min(ORIGIN.y, Math.max(mPosN.y, limitValue.y)),
                            limitValue.z);
                    break;
                case 180:
                    limitValue.add(new Vector3F(-value, 0, 0));
                    limitValue.set(Math.min(mPosN.x, Math.max(ORIGIN.x, limitValue.x)),
                            limitValue.y, limitValue.z);
                    break;
                case 270:
                    limitValue.add(new Vector3F(0, value, 0));
                    limitValue.set(limitValue.x, Math.min(mPosN.y, Math.max(ORIGIN.y, limitValue.y)),
                            limitValue.z);
                    break;
            }
            if (Util.VERBOSE) {
                Log.v(TAG, "posN - " + mPosN + ", pos0 - " + ORIGIN + ", limitValue - "
                        + limitValue);
            }
            mCurrentPos.set(limitValue);
            updateDrawList();
        }

        @Override
        public void onDragEnd(float averageVelocity) {
            animateToClosestTarget(averageVelocity);
        }

        @Override
        public void onDragError() {
            // A failed drag still settles, using zero velocity, which the clamp raises to the
            // minimum speed.
            animateToClosestTarget(0f);
        }
    };

    /**
     * Converts a screen touch into a photo index by mapping it into world coordinates on the HUD
     * projection and negating the result into view-offset form for getClosestPhotoTo.
     */
    private int getThumbnailIndexForTouchLocation(PointF location) {
        // this is probably a literal for the distance between the camera and
        // the 0,0,0 in world space,
        // we need to give it this for GlToolBox to give an accurate translation
        float rz = 0.62523425f;
        float[] worldLoc = GlToolBox.mapTouchToWorldCoords(location.x, location.y, rz,
                mTextureManager.getViewMatrix(),
                mTextureManager.getHudProjectionMatrix(), mTextureManager.getViewPort());

        Vector3F position = new Vector3F(worldLoc[0], worldLoc[1], 0);
        position.multiply(-1);
        return getClosestPhotoTo(position);
    }

    /**
     * Delete drag handler: moves the touched photo across the roll axis and fades it, then deletes
     * or restores it by the drag's final velocity.
     */
    private DragBehavior mDragDelete = new DragBehavior() {
        private ThumbnailTexture mPhoto;
        private int mIdx;

        @Override
        public void onDragStart(PointF origin) {
            // The index is fixed at drag start and used again at drag end, so the same photo is
            // deleted or restored even though the view may change meanwhile.
            mIdx = getThumbnailIndexForTouchLocation(origin);
            synchronized (PhotoRoll.this) {
                mPhoto = mPhotos.get(mIdx);
                if (Util.VERBOSE) {
                    Log.v(TAG, "dragDelete origin: " + origin +
                            " mCurrentPos: " + mCurrentPos + " idx: " + mIdx);
                }
            }
        }

        @Override
        public void onDragApplyValue(float value) {
            Vector3F pos = mPhoto.getPostTranslation();
            // Cross-axis travel is limited to half the screen extent across the roll axis.
            float limit = ((mOrientation == 0) ||
                    (mOrientation == 180) ?
                    mViewSize.height : mViewSize.width) / 2f;
            switch (mOrientation) {
                case 0:
                    pos.add(new Vector3F(0, value, 0));
                    pos.set(pos.x, Math.min(limit, Math.max(pos.y, -limit)), pos.z);
                    break;
                case 90:
                    pos.add(new Vector3F(-value, 0, 0));
                    pos.set(Math.min(limit, Math.max(pos.x, -limit)), pos.y, pos.z);
                    break;
                case 180:
                    pos.add(new Vector3F(0, value, 0));
                    pos.set(pos.x, Math.min(limit, Math.max(pos.y, -limit)), pos.z);
                    break;
                case 270:
                    pos.add(new Vector3F(-value, 0, 0));
                    pos.set(Math.min(limit, Math.max(pos.x, -limit)), pos.y, pos.z);
                    break;
            }

            // Alpha falls linearly with cross-axis offset; with height 1920 the limit is 960, so
            // an offset of 480 gives alpha 0.5.
            float alpha = 1f - Math.abs((mOrientation == 0)
                    || (mOrientation == 180) ? pos.y : pos.x)
                    / Math.abs(limit);
            mPhoto.setPostTranslation(pos);
            mPhoto.setAlpha(alpha);
        }

        @Override
        public void onDragEnd(float averageVelocity) {
            deletePhoto(mIdx, averageVelocity);
        }

        @Override
        public void onDragError() {
            deletePhoto(mIdx, 0f);
        }
    };

    /**
     * Returns -1 when the position is the origin or the roll is empty. Otherwise it compares only
     * scalar distances from the origin and scans while the difference keeps shrinking; a run that
     * never turns back returns the last index.
     */
    private synchronized int getClosestPhotoTo(Vector3F newViewPosition) {
        int idx;
        Vector3F flippedView = new Vector3F(newViewPosition);
        flippedView.multiply(-1f);
        float originDistance = ORIGIN.distance(newViewPosition);

        if (originDistance == 0f || mPhotos.size() == 0) {
            idx = -1;
            if (Util.VERBOSE) {
                Log.v(TAG, "getClosestPhotoTo " + newViewPosition + " is -1");
            }
        } else {
            float closest = Float.MAX_VALUE;
            boolean found = false;
            // Distances 794, 1248, 1702 against 1200 give diffs 406, 48, 502; the scan stops at
            // index 2 and the loop increment leaves idx at 3.
            for (idx = 0; idx < mPhotos.size() && !found; idx++) {
                ThumbnailTexture photo = mPhotos.get(idx);
                float diff = Math.abs(photo.getDistanceToOrigin() - originDistance);
                if (Util.VERBOSE) {
                    Log.v(TAG, "getClosestPhotoTo idx:" + idx + " diff:" + diff);
                }
                if (closest > diff) {
                    closest = diff;
                } else {
                    // we've gone too far
                    found = true;
                }
            }
            if (found) {
                // Two are subtracted, one for the loop increment and one for the entry that was
                // worse, so the example returns index 1; an equal difference also ends the scan.
                idx -= 2;
            } else {
                // we see the end so return the last one
                idx = mPhotos.size() - 1;
            }
            if (Util.VERBOSE) {
                Log.v(TAG, "getClosestPhotoTo " + newViewPosition + " is " + idx);
            }
        }
        return idx;
    }

    /**
     * Animates the view offset from mCurrentPos to target at the given speed. Rendering is
     * continuous only while it runs; at the end the target becomes mCurrentPos, the drag ends, the
     * end projection is set and finishAction is dispatched through mHandler.
     */
    private void animateView(final float averageVelocity, final Vector3F target,
            final Event.ACTION finishAction, final Projection startProjection,
            final Projection endProjection) {
        if (Util.DEBUG) {
            Log.d(TAG, "animateView");
        }
        AnimationCallbackAdapter listener = new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mTextureManager.setProjection(startProjection);
                mRenderer.requestRenderContinuesly(PhotoRoll.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mCurrentPos = target;
                mDragging = false;
                mTextureManager.setProjection(endProjection);
                // At the origin the draw list is left as it was, since no photo is being viewed.
                if (mCurrentPos.distance(new Vector3F()) != 0) {
                    updateDrawList();
                }
                mRenderer.requestRenderWhenDirty(PhotoRoll.this);
                if (finishAction != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mRenderer.dispatchEvent(new Event(finishAction));
                        }
                    });
                }
            }
        };

        ViewMatrixAnimation anim = new ViewMatrixAnimation(listener, averageVelocity, mCurrentPos,
                target);
        // No texture is passed, because the animation moves the view matrix and not a texture.
        anim.startAnimation((Texture) Texture.class.cast(null), mOrientation);
        mAnimationTracker.addAnimation(anim, ANIMATION.VIEW.ordinal());
    }

    /**
     * Rebuilds which thumbnails are drawn from the current view distance. Those within the window
     * are loaded if they have data, and those outside are unloaded if loaded. The camera preview
     * shows only while the view is within the window of the origin.
     */
    private synchronized void updateDrawList() {
        final List<BatchDrawTexture> drawList = new ArrayList<BatchDrawTexture>();

        Vector3F position = new Vector3F(mCurrentPos);
        position.multiply(-1f);
        position.set(position.x, position.y, 0);
        if (Util.VERBOSE) {
            Log.v(TAG, "updateDrawList position: " + position);
        }

        float widthOrHeight = (mOrientation == 0 || mOrientation == 180) ?
                mViewSize.width : mViewSize.height;
        float windowWidth = widthOrHeight * VISIBLE_WINDOW_OFFSET;

        float positionDist = ORIGIN.distance(position);
        CameraPreview cameraPreview = ((CameraPreview) mTextureManager
                .getComponent(TextureManager.DrawOrder.CAMERA_PREVIEW));
        cameraPreview.setCameraView(positionDist < windowWidth, positionDist < windowWidth);

        for (ThumbnailTexture thumbnail : mPhotos.getList()) {
            float offset = Math.abs(thumbnail.getDistanceToOrigin() - positionDist);

            if (offset < windowWidth) {
                // un-paused the thumb
                if (thumbnail.getCameraData() != null &&
                        thumbnail.getThumbnailLoadState() ==
                        ThumbnailTexture.ThumbnailLoadState.UNLOADED) {
                    thumbnail.loadThumbnail();
                }

                // make visible
                drawList.add(thumbnail);

            } else {
                // unload thumb since we're far
                if (thumbnail.getThumbnailLoadState() != ThumbnailTexture.ThumbnailLoadState.UNLOADED) {
                    // A thumbnail leaving the window is unloaded but still drawn this time; once
                    // unloaded it is skipped by later rebuilds.
                    thumbnail.unloadThumbnail();
                    drawList.add(thumbnail);
                }
            }
        }

        mNormalDrawList.clear();
        for (BatchDrawTexture tex : drawList) {
            ThumbnailTexture thumbTex = (ThumbnailTexture)tex;
            // Postview, secure-lock and placeholder thumbnails go to the individual list and are
            // then removed from the batch list, so each thumbnail is drawn by only one path.
            if (tex != null && (thumbTex.isPostView()
                    || thumbTex.getThumbnailType() == ThumbnailType.SECURE_LOCK || thumbTex
                    .getThumbnailType() == ThumbnailType.PLACE_HOLDER)) {
                mNormalDrawList.add(thumbTex);
            }
        }
        drawList.removeAll(mNormalDrawList);

        mBatchDrawer.setDrawList(drawList);
        // The view offset is pushed here, so every scroll step and animation end that rebuilds the
        // list also moves the camera.
        mTextureManager.setViewMatrixOffsetFromOrigin(mCurrentPos);
    }

    /**
     * Removes the photo, queues its texture for release and slides every later photo back by its
     * width plus padding. When the slide ends the roll is relaid out and the view flies to the
     * nearest photo with LAUNCH_SECURE_PHOTO.
     */
    private synchronized void animateDelete(int position) {
        ThumbnailTexture thumbnail = mPhotos.remove(position);
        if (thumbnail != null) {
            mRemoveList.add(thumbnail);
            updateDrawList();

            float width = (mOrientation == 0 || mOrientation == 180) ?
                    thumbnail.getScaledWidth() : thumbnail.getScaledHeight();
            // For a 400-wide photo with padding 54, the later photos move 454 toward the origin
            // along the roll axis.
            float stride = width + getPadding();
            Vector3F offset = new Vector3F();
            switch (mOrientation) {
                case 0:
                    offset.set(-stride, 0, 0);
                    break;
                case 90:
                    offset.set(0, -stride, 0);
                    break;
                case 180:
                    offset.set(stride, 0, 0);
                    break;
                case 270:
                    offset.set(0, stride, 0);
                    break;
            }
            // After the removal, the entries from position onward are the ones that came after the
            // deleted photo.
            List<ThumbnailTexture> thumbnails = mPhotos.sublist(position, mPhotos.size());
            if (Util.DEBUG) {
                Log.d(TAG, "animateDelete: " + thumbnail);
                Log.d(TAG, "    offset: " + offset);
                Log.d(TAG, "    thumbnail count: " + thumbnails.size());
            }

            AnimationCallbackAdapter listener = new AnimationCallbackAdapter() {
                @Override
                public void onAnimationStart(Animation animation) {
                    mRenderer.requestRenderContinuesly(PhotoRoll.this);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    reLayoutPhotos();
                    // Moves the view onto the nearest remaining photo at perspective depth, posted
                    // to mHandler after this callback.
                    updateDrawList(); // only after all the photos have moved can we update the draw list
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ThumbnailTexture thumbnail;
                            synchronized (PhotoRoll.this) {
                                thumbnail = mPhotos.get(getClosestPhotoTo(mCurrentPos));
                            }
                            Vector3F pos = thumbnail.getPostTranslation();
                            pos.multiply(-1f);
                            pos.set(pos.x, pos.y, EMPTY_GALLERY_Z_POSITION);
                            animateView(ANIMATE_GALLERY_MAX_VELOCITY, pos,
                                    Event.ACTION.LAUNCH_SECURE_PHOTO,
                                    Projection.PERSPECTIVE,
                                    Projection.PERSPECTIVE);
                        }
                    });
                    mRenderer.requestRenderWhenDirty(PhotoRoll.this);
                }
            };

            TranslateAnimation anim = new TranslateAnimation(listener, DELETE_ANIMATION_DURATION,
                    offset, Animation.RepeatMode.RESTART, 0);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.startAnimation(thumbnails.toArray(new ThumbnailTexture[thumbnails.size()]),
                    mOrientation);
            mAnimationTracker.addAnimation(anim, ANIMATION.DELETE.ordinal());
        }
    }

    /**
     * Restores full opacity and slides the photo back onto the roll axis by zeroing its cross-axis
     * component; at the end it relays out and dispatches LAUNCH_SECURE_PHOTO.
     */
    private synchronized void animatePhotoBackIntoPlace(int position) {
        ThumbnailTexture photo = mPhotos.get(position);

        if (Util.DEBUG) {
            Log.d(TAG, "animatePhotoBackIntoPlace: " + photo);
        }

        photo.setAlpha(1f);
        Vector3F endPos = photo.getPostTranslation();
        endPos.set(
                (mOrientation == 0 || mOrientation == 180) ? endPos.x
                        : 0, (mOrientation == 0
                        || mOrientation == 180) ? 0 : endPos.y, endPos.z);

        AnimationCallbackAdapter listener = new AnimationCallbackAdapter() {
            @Override
            public void onAnimationStart(Animation animation) {
                mRenderer.requestRenderContinuesly(PhotoRoll.this);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mRenderer.requestRenderWhenDirty(PhotoRoll.this);
                reLayoutPhotos();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.dispatchEvent(new Event(Event.ACTION.LAUNCH_SECURE_PHOTO));
                    }
                });
            }
        };

        TranslateAnimation anim = new TranslateAnimation(listener, DELETE_ANIMATION_DURATION,
                photo.getPostTranslation(), endPos, Animation.RepeatMode.RESTART, 0);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.startAnimation(photo, mOrientation);
        mAnimationTracker.addAnimation(anim, ANIMATION.FAILED_DELETE.ordinal());
    }

    /**
     * Postview payloads are Bundles; the thumbnail is added through mHandler using the current
     * preview size and camera facing, then a render is requested.
     */
    Notifier.Listener mNotifierListener = new Notifier.Listener() {

        @Override
        public void onUpdate(Notifier.TYPE type, final Object bundle) {
            if (Notifier.TYPE.POSTVIEW == type) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Rx post view callback");
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        CameraApp app = CameraApp.getInstance();
                        PreviewSize previewSize = app.getSettings().getPreviewSizeSetting().getValue();
                        CameraFacingSetting cameraFacingSetting =
                                app.getSettings().getCameraFacingSetting();
                        addPhoto(previewSize, cameraFacingSetting.getValue().intValue(),
                                (Bundle) bundle);
                        mRenderer.requestRenderSurface();
                    }
                });
            }
        }
    };
}
