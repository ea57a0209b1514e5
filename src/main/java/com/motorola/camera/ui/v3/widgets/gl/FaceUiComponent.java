/*
 * Draws an outline around each face the camera reports, using GL textures, and turns that drawing
 * on and off as camera states change. A fixed pool of face textures is built once and sized by the
 * face policy, which is five for the largest-first policy used here. Each FACE_DETECTED update
 * runs under this component's lock and goes to the policy, which places, colors and hides textures
 * and tells the touch-to-expose component whether any face is present. One shared 4x4 matrix maps
 * camera face coordinates onto the view; it is rebuilt when the view size, preview size, camera
 * facing or display orientation changes. Dragging a visible face hides the outlines and publishes
 * a FACE_MOVE notification with the touch point converted to camera orientation.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.content.res.Configuration;
import android.graphics.PointF;
import android.graphics.RectF;
import android.hardware.Camera;
import android.opengl.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.FacesDetectedListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.ModeSetting;
import com.motorola.camera.ui.v3.widgets.gl.textures.FaceTexture;
import com.motorola.camera.ui.v3.widgets.gl.textures.Texture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaceUiComponent extends iGlComponent implements Notifier.Listener {
    private static final String TAG = FaceUiComponent.class.getSimpleName();

    /**
     * Every texture and policy shares this as the hidden-face rectangle, and RectF is mutable, so
     * nothing may set values into it; the policies copy it with new RectF(EMPTY_RECT) instead.
     */
    public static final RectF EMPTY_RECT = new RectF();

    /**
     * Column-major 4x4 matrix in the android.opengl.Matrix layout; updateFaceMatrix rebuilds it
     * and hands it to every texture in the pool.
     */
    private final float[] mFaceMatrix;
    private final List<TouchFaceTexture> mFaceTextureList;
    private final FacePolicy mFacePolicy;
    /**
     * Holds the facing and orientation the current matrix was built with; checkForFaceMatrixUpdate
     * compares incoming face data against these two.
     */
    private int mCameraToDisplayOrientation;
    private int mCameraFacing;
    /**
     * Only y is ever non-zero; it is the renderer's vertical offset for non-widescreen previews
     * and is applied after the size scaling.
     */
    private PointF mPreviewOffset;
    private PreviewSize mViewSize;
    private PreviewSize mPreviewSize;

    /**
     * When enabled, this class can handle draw and ui events.
     */
    private volatile boolean mEnableDraw;

    /**
     * When enabled, this class can handle update events.
     */
    private boolean mEnableUpdates;

    /**
     * False in panorama mode; the next IDLE entry copies it into mEnableDraw and mEnableUpdates.
     */
    private volatile boolean mFaceEnabled;

    public FaceUiComponent(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mFaceTextureList = new ArrayList<TouchFaceTexture>();
        mPreviewSize = new PreviewSize();
        mViewSize = new PreviewSize();
        mFaceMatrix = new float[16];
        mPreviewOffset = new PointF();
        // The policy fixes the pool size, so it must exist before the loop below runs.
        mFacePolicy = new FacePolicyLargest(5);

        // The policies index mFaceTextureList from 0 up to getMaxNumberOfFaces() - 1, so the list
        // length must equal that count.
        for(int i = 0; i < mFacePolicy.getMaxNumberOfFaces(); i++) {
            TouchFaceTexture faceTexture = new TouchFaceTexture(textureManager, mRenderer, GlToolBox.Color.WHITE);
            mFaceTextureList.add(faceTexture);
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.loadTexture();
            faceTexture.setLineWidth(5.0f);
        }

        // The listener is registered only after every texture is loaded, so the first face update
        // finds them ready; CLOSE or ERROR entry removes it again.
        Notifier.getInstance().addListener(Notifier.TYPE.FACE_DETECTED, this);

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.unloadTexture();
        }

        //set the view size to 0 so when the surface is resumed it
        //recalculates we can draw it again.
        mViewSize.width = mPreviewSize.width = 0;
        mViewSize.height = mPreviewSize.height = 0;
    }

    @Override
    public synchronized boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        // onDraw checks the same flag again, because a face drag or an IDLE exit can clear it
        // between the two calls.
        return mEnableDraw;
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        if (mEnableDraw) {
            for (FaceTexture faceTexture : mFaceTextureList) {
                // Faces use the camera projection rather than the HUD projection, so they move
                // with the preview.
                faceTexture.draw(viewMatrix, cameraProjection);
            }
        }
    }

    @Override
    public synchronized void onRotate(int degree) {
        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.setDisplayOrientation(degree);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(PreviewSize viewSize) {
        // The preview size comes from settings, not from the caller, so a preview-size change is
        // only picked up on the next surface change.
        final PreviewSize previewSize = CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue();
        // After unloadTextures zeroes both sizes, this comparison fails on resume and the matrix
        // is rebuilt even if the surface size is unchanged.
        if (!mViewSize.equals(viewSize) || !mPreviewSize.equals(previewSize)) {
            mViewSize.set(viewSize);
            mPreviewSize.set(previewSize);
            mPreviewOffset.set(0, mRenderer.getYOffsetIfNotWideScreen());
            updateFaceMatrix();

            for (FaceTexture faceTexture : mFaceTextureList) {
                faceTexture.updateScreenSize(viewSize);
            }
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        switch (state) {
            case INIT_OPEN_CAMERA:
                updateFaceEnabledStatus();
                break;
            case CLOSE:
            case ERROR:
                // Once the camera closes or fails, no more face updates arrive, and the component
                // asks the renderer for a render.
                Notifier.getInstance().removeListener(Notifier.TYPE.FACE_DETECTED, this);
                mRenderer.requestRenderSurface();
                break;
            case IDLE:
                // On IDLE, drawing follows the mode check, and updates follow drawing, so panorama
                // mode blocks both.
                synchronized (this) {
                    mEnableDraw = mFaceEnabled;
                }
                mEnableUpdates = mEnableDraw;
                break;
            case MS_STOP_FACE_DETECT:
            case SETTINGS_UPDATE_STOP_FACE_DETECT:
            case EXPOSURE_STOP_FACE_DETECT:
            case DTFE_ENABLE_ROI_STOP_FACE_DETECT:
            case MODE_CHANGING_TEARDOWN:
                // Each stop-face-detect state and mode teardown tells every texture that detection
                // stopped.
                for (FaceTexture faceTexture : mFaceTextureList) {
                    faceTexture.onStopFaceDetected();
                }
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case IDLE:
                synchronized (this) {
                    // Leaving IDLE hides the outlines but leaves mEnableUpdates set, so the
                    // policies keep updating the textures while nothing is drawn.
                    mEnableDraw = false;
                }
                break;
            case MODE_UI:
            case INIT_START_FACE_DETECTION:
                // The panorama check is redone when the mode UI closes and when face detection
                // starts, because the mode may have changed.
                updateFaceEnabledStatus();
                break;
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object updateObject) {
        if (Notifier.TYPE.FACE_DETECTED.equals(type) && mEnableUpdates) {
            FacesDetectedListener.FaceData faceData = (FacesDetectedListener.FaceData) updateObject;
            synchronized (this) {
                if (!mFaceTextureList.isEmpty()) {
                    // Null faces skip the matrix check, but they still reach the policy, which
                    // clears every texture.
                    if (faceData.mFaces != null) {
                        checkForFaceMatrixUpdate(faceData.mCameraFacing, faceData.mDisplayOrientation);
                    }

                    mFacePolicy.handleFaceData(faceData);
                }
            }
        }
    }

    /**
     * Updates to see if the face texture is enabled based on the current mode
     */
    private void updateFaceEnabledStatus() {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        final ModeSetting modeSetting = settings.getModeSetting();
        mFaceEnabled = !modeSetting.isPanoramaMode();
    }

    private synchronized void clearFaces() {
        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.setFace(false, EMPTY_RECT, 0, 0);
        }
        sendFaceDetected(false);
    }

    /**
     * For example, a rear-camera update at 90 degrees followed by a front-camera update rebuilds
     * the matrix once; repeated front-camera updates at the same orientation rebuild nothing.
     */
    private void checkForFaceMatrixUpdate(int cameraFacing, int displayOrientation) {
        if (mCameraFacing != cameraFacing || mCameraToDisplayOrientation != displayOrientation) {
            mCameraFacing = cameraFacing;
            mCameraToDisplayOrientation = displayOrientation;
            updateFaceMatrix();
        }
    }

    private void updateFaceMatrix() {
        if (Util.DEBUG) {
            Log.d(TAG, "updateFaceMatrix");
        }

        Matrix.setIdentityM(mFaceMatrix, 0);

        final boolean mirror = mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        // The front camera keeps x (1) and the rear camera negates it (-1); a z scale of 0
        // flattens the outlines onto one plane.
        Texture.scale(mFaceMatrix, mirror ? 1f : -1f, 1f, 0f);
        Texture.rotate(mFaceMatrix, mCameraToDisplayOrientation, 0, 0, 1);

        final boolean isLandscape = CameraApp.getInstance().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Landscape negates both axes in the scale below, which matches a 180-degree turn.
        final float flipFaceScale = isLandscape ? -1 : 1;

        //correct the aspect ratio between the view and the preview.
        final float viewAspectRatio = mViewSize.getAspectRatio();
        final float previewAspectRatio = mPreviewSize.getAspectRatio();
        // Ratios within 0.03 count as equal. For example, with a preview ratio of 1.33 and a view
        // ratio of 1.78, 1.33 < 1.75, so a factor of 1/1.33 ≈ 0.75 is applied to width in
        // landscape or to height in portrait. With a view width of 1080 and no correction, x then
        // scales by 1080/2000 = 0.54.
        final float widthAspect =  isLandscape && (previewAspectRatio < (viewAspectRatio - 0.03f)) ? 1 / previewAspectRatio : 1;
        final float heightAspect = !isLandscape && (previewAspectRatio < (viewAspectRatio - 0.03f)) ? 1 / previewAspectRatio : 1;

        //in android faces are in a coordinate system of 2000x2000, so scale them to the view size.
        Texture.scale(mFaceMatrix, (mViewSize.width/2000f) * widthAspect * flipFaceScale, (mViewSize.height/2000f) * heightAspect * flipFaceScale, 1f);
        // The offset is applied only when it is non-zero, after the face coordinates have already
        // been scaled to view pixels.
        if (mPreviewOffset.x != 0 || mPreviewOffset.y != 0) {
            Texture.translate(mFaceMatrix, mPreviewOffset.x, mPreviewOffset.y, 0);
        }

        for (FaceTexture faceTexture : mFaceTextureList) {
            faceTexture.setFaceMatrix(mFaceMatrix);
            faceTexture.setMirror(mirror);
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent e) {
        boolean handled = false;
        // Touch goes to faces only while they are drawn and face beauty is not claiming them. The
        // first texture that handles the event stops the loop, so overlapping outlines favor the
        // lower index.
        if (mEnableDraw && !mFaceTextureList.isEmpty() && !isFaceBeautyEnabledWithFace()) {
            for (FaceTexture faceTexture : mFaceTextureList) {
                if (faceTexture.onUiEvent(e)) {
                    handled = true;
                    break;
                }
            }
        }

        return handled;
    }

    private void sendFaceDetected(boolean faceDetected) {
        // The component at TOUCH_TO_EXPOSE must implement TouchRoiFaceCallback, or this cast
        // throws ClassCastException.
        final TouchRoiFaceCallback touchRoiFaceCallback = (TouchRoiFaceCallback) mTextureManager.getComponent(TextureManager.DrawOrder.TOUCH_TO_EXPOSE);
        touchRoiFaceCallback.facesDetected(faceDetected);
    }

    private boolean isPhotoTapAnywhere() {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        return settings.getModeSetting().isPhotoMode() && settings.getCaptureActionSetting().isTapAnywhere();
    }

    private boolean isFaceBeautyEnabledWithFace() {
        final String value = CameraApp.getInstance().getSettings().getFaceBeautySetting().getValue();
        // "auto" returns true even with no face. "on" counts only while texture 0, the largest
        // face under the largest-first policy, is visible.
        return (mFaceTextureList.get(0).isVisible() && "on".equals(value)) || "auto".equals(value);
    }

    private class TouchFaceTexture extends FaceTexture {
        public TouchFaceTexture(@NonNull iTextureManager textureManager, @NonNull iRenderer renderer, GlToolBox.Color color) {
            super(textureManager, renderer, color);
        }

        @Override
        protected void onDrag(boolean drag, PointF positionRelativeToCenter, PointF delta, Vector3F glPosition, long downTime, long eventTime) {
            if (!isPhotoTapAnywhere()) {//touch should only work on face if not in photo mode w/ tap anywhere feature
                if (Util.VERBOSE) {
                    Log.v(TAG, "FaceTexture onDrag enable = " + drag + " origin:" + positionRelativeToCenter);
                }

                if (drag) {
                    //To get the position in the coordinate system expected by the camera API we have to account for 2 things.
                    // 1. We are computing the position relative to View center so we have to add half of the width to get the transformed position.
                    // 2. The camera API is always in landscape so we have to invert the y axis to fit the definition of the API.
                    final Bundle bundle = new Bundle();
                    // Worked example: with a 1080x1920 view, a touch 100 px right of center and
                    // 200 px above it gives x = 100 + 540 = 640 and y = -(200 - 960) = 760.
                    bundle.putFloat("x", positionRelativeToCenter.x + (mViewSize.width/2f));
                    bundle.putFloat("y", -(positionRelativeToCenter.y - (mViewSize.height/2f)));
                    synchronized (this) {
                        // Outlines stay hidden after a drag until the next IDLE entry copies
                        // mFaceEnabled back into mEnableDraw.
                        mEnableDraw = false;
                    }
                    Notifier.getInstance().notify(Notifier.TYPE.FACE_MOVE, bundle);
                }
            }
        }
    }

    /**
     * Orders faces by rectangle area, largest first, fills the first textures with them and
     * highlights the largest one.
     */
    private class FacePolicyLargest implements FacePolicy {
        private final int mMaxNumberOfFaces;

        private FacePolicyLargest(int maxFaces) {
            this.mMaxNumberOfFaces = maxFaces;
        }

        @Override
        public int getMaxNumberOfFaces() {
            return mMaxNumberOfFaces;
        }

        @Override
        public void handleFaceData(FacesDetectedListener.FaceData faceData) {
            boolean faceDetected = false;
            //temp rect to reuse
            final RectF rect = new RectF(EMPTY_RECT);
            if (faceData.mFaces != null) {
                // Arrays.asList is backed by the array, so sorting reorders faceData.mFaces
                // itself.
                final List<Camera.Face> faces = Arrays.asList(faceData.mFaces);
                //Sort by largest size first; null faces count as size 0.
                Collections.sort(faces, new Comparator<Camera.Face>() {
                    @Override
                    public int compare(Camera.Face lhs, Camera.Face rhs) {
                        // For example, a 200x300 face (area 60000) against a 100x100 face (area
                        // 10000) returns -1, so the larger face sorts first; null faces count as
                        // area 0.
                        final int lhsArea = lhs == null ? 0 : lhs.rect.width() * lhs.rect.height();
                        final int rhsArea = rhs == null ? 0 : rhs.rect.width() * rhs.rect.height();
                        int compareResult = 0;
                        if (lhsArea < rhsArea) {
                            compareResult = 1;
                        } else if (lhsArea > rhsArea) {
                            compareResult = -1;
                        }
                        return compareResult;
                    }
                });

                //notify the faces
                for (int i = 0; i < mMaxNumberOfFaces; i++) {
                    final FaceTexture faceTexture = mFaceTextureList.get(i);
                    final boolean visible = i < faces.size();
                    faceDetected |= visible;

                    //Only update the rect for visible faces
                    if (visible) {
                        // The one rect is overwritten on each visible pass.
                        rect.set(faces.get(i).rect.left, faces.get(i).rect.top, faces.get(i).rect.right, faces.get(i).rect.bottom);
                    }

                    faceTexture.setFace(visible, visible ? rect : EMPTY_RECT, faceData.mCameraFacing, faceData.mDisplayOrientation);
                    if (i == 0) {
                        // The largest face is yellow and the rest are white, and the color is
                        // reset on every update because the order can change.
                        faceTexture.setColor(GlToolBox.Color.YELLOW);
                    } else {
                        faceTexture.setColor(GlToolBox.Color.WHITE);
                    }
                    // Faces are draggable only when visible and not in photo mode with
                    // tap-anywhere, the same condition that onDrag checks.
                    faceTexture.setDraggable(visible && !isPhotoTapAnywhere());
                }
                sendFaceDetected(faceDetected);
            } else {
                clearFaces();
            }

        }
    }
    /**
     * Keeps faces in detector order and fades each later texture; five textures get alpha 1.0,
     * 0.85, 0.70, 0.55 and 0.40.
     */
    private class FacePolicyAll implements FacePolicy {
        private final int mMaxNumberOfFaces;

        private FacePolicyAll(int maxFaces) {
            this.mMaxNumberOfFaces = maxFaces;
        }

        @Override
        public int getMaxNumberOfFaces() {
            return mMaxNumberOfFaces;
        }

        @Override
        public void handleFaceData(FacesDetectedListener.FaceData faceData) {
            float alpha = 1.0f;
            boolean faceDetected = false;
            final RectF rect = new RectF(EMPTY_RECT);
            for (int i = 0; i < mMaxNumberOfFaces; i++) {
                final FaceTexture faceTexture = mFaceTextureList.get(i);
                // A null face array hides every texture and reports no face.
                final boolean visible = faceData.mFaces != null && i < faceData.mFaces.length;
                faceDetected |= visible;

                //Only update the rect for visible faces
                if (visible) {
                    rect.set(faceData.mFaces[i].rect.left, faceData.mFaces[i].rect.top, faceData.mFaces[i].rect.right, faceData.mFaces[i].rect.bottom);
                }
                faceTexture.setFace(visible, visible ? rect : EMPTY_RECT, faceData.mCameraFacing, faceData.mDisplayOrientation);
                faceTexture.setAlpha(alpha);
                alpha -= 0.15f;
            }
            sendFaceDetected(faceDetected);
        }
    }

    /**
     * Shows only the face with the highest score in texture 0. A face needs a score above 0 to
     * count, and on a tie the earliest index wins.
     */
    private class FacePolicyScore implements FacePolicy {
        @Override
        public int getMaxNumberOfFaces() {
            return 1;
        }

        @Override
        public void handleFaceData(FacesDetectedListener.FaceData faceData) {
            if (faceData.mFaces != null) {
                int index = -1;
                int largestSeen = 0;
                final RectF rect = new RectF(EMPTY_RECT);
                //pick the highest confidence value face
                for (int i = 0; i < faceData.mFaces.length; i++) {
                    final int score = faceData.mFaces[i].score;
                    if (score > largestSeen) {
                        index = i;
                        largestSeen = score;
                    }
                }

                //if we have a face display it.
                if (index != -1) {
                    rect.set(faceData.mFaces[index].rect.left, faceData.mFaces[index].rect.top, faceData.mFaces[index].rect.right, faceData.mFaces[index].rect.bottom);
                    mFaceTextureList.get(0).setFace(true, rect, faceData.mCameraFacing, faceData.mDisplayOrientation);
                    sendFaceDetected(true);
                } else {//not face?  Be sure to clear everything
                    // An empty array, or one where every score is 0, leaves index at -1 and clears
                    // all textures.
                    clearFaces();
                }
            } else {
                clearFaces();
            }
        }

    }
    /**
     * Callback told whether faces are currently detected.
     */
    public interface TouchRoiFaceCallback {
        void facesDetected(boolean faceDetected);
    }

    /**
     * Contract for face policies: getMaxNumberOfFaces sizes the texture pool at construction, and
     * handleFaceData runs under the component's lock from onUpdate.
     */
    public interface FacePolicy {
        int getMaxNumberOfFaces();
        void handleFaceData(FacesDetectedListener.FaceData faceData);
    }
}
