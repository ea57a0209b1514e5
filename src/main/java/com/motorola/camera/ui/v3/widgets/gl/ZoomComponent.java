/*
 * Shows a zoom ratio indicator as a GL texture and decides when it is visible from camera state
 * changes and zoom notifications. The zoom setting's value is used as an index into its list of
 * ratios, and the looked-up ratio drives the label text, the zoom rectangle and visibility.
 * loadTexturesDeferred registers for ZOOM notifications and unloadTextures removes that
 * registration. mCurrentState, mCurrentRatio and mDelayVisibility are shared between the state
 * callbacks, the notifier callback and a delayed Handler task.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.device.listeners.SmoothZoomListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.settings.ZoomSetting;
import com.motorola.camera.ui.v3.widgets.gl.textures.ZoomTexture;

import java.util.List;

public class ZoomComponent extends iGlComponent
                            implements Notifier.Listener {
    private static final String TAG = ZoomComponent.class.getSimpleName();

    /**
     * Delay in milliseconds for Handler.postDelayed when showing the indicator has been deferred.
     */
    private static final long VISIBILITY_DELAY = 200;

    /**
     * Fallback ratio used when the ratio list is empty; at 100 it is not above
     * ZOOM_RATIO_MIN_VALUE, so the indicator stays hidden.
     */
    private static final int ZOOM_RATIO_DISABLED = 100;
    /**
     * The indicator is shown only for ratios strictly above this: a ratio of 110 hides it and 120
     * shows it.
     */
    private static final int ZOOM_RATIO_MIN_VALUE = 110;

    private static final String ZOOM_BOUNDS = "0,0X";

    private static final float PADDING = 8f;

    private static final int TEXT_SHADOW_COLOR = 0xaf000000;

    protected ZoomTexture mZoomTexture;

    /**
     * Last ratio passed to the texture, starting at 0; lets setZoomRatio skip label and rectangle
     * updates when the ratio has not changed.
     */
    private int mCurrentRatio;
    /**
     * Latest entered state, read again by the delayed task when it runs.
     */
    private States mCurrentState;
    /**
     * Set when zoom returns to index 0 or before single or multi capture setup; the next idle-type
     * entry then posts the visibility change instead of applying it, and that posted task clears
     * the flag.
     */
    private boolean mDelayVisibility;

    protected ZoomComponent(iTextureManager texMgr, iRenderer renderer) {
        super(texMgr, renderer);
        mZoomTexture = new ZoomTexture(mRenderer, this);

    }

    @Override
    protected String getTag() {
        return TAG;
    }

    /**
     * Returning true lets the base class mark textures INITIALIZED. The indicator starts hidden
     * and takes the orientation stored by onRotate.
     */
    @Override
    synchronized public boolean loadTexturesDeferred() {
        mZoomTexture.loadTexture();
        mZoomTexture.setVisibility(false);
        mZoomTexture.setDisplayOrientation(mOrientation);
        Notifier.getInstance().addListener(Notifier.TYPE.ZOOM, this);

        return true;
    }

    /**
     * Removes the listener only when initialized, which matches the state in which
     * loadTexturesDeferred registered it.
     */
    @Override
    synchronized protected void unloadTextures() {
        if (isTexInitialized()) {
            mZoomTexture.unloadTexture();
            Notifier.getInstance().removeListener(Notifier.TYPE.ZOOM, this);
        }
    }

    /**
     * Returning the texture's visibility means a hidden indicator is not drawn.
     */
    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] projMatrix,
            float[] hudMatrix) {
        mZoomTexture.onPreDraw(viewMatrix, hudMatrix);
        return mZoomTexture.mVisible;
    }

    @Override
    synchronized public void onDraw(float[] viewMatrix, float[] projMatrix,
            float[] hudMatrix) {
        mZoomTexture.draw(viewMatrix, hudMatrix);

    }

    @Override
    synchronized public void onSurfaceChanged(PreviewSize viewSize) {
        // Resets the post translation to a default vector before recomputing the layout for the
        // new surface.
        mZoomTexture.setPostTranslation(new Vector3F());
        mZoomTexture.updateUi();

    }

    @Override
    public void onCameraStateEntry(States state) {
        mCurrentState = state;
        switch (state) {
            case VID_ZOOM_START:
            case ZOOM_START:
                // Animates from 0 to 1 and, once loaded, shows the label for the current zoom
                // index.
                mZoomTexture.enableZoomAnimate(0f, 1f, false);
                if (isTexInitialized()) {
                    setZoomRatio(getZoomSettingValue());
                }
                break;

            case VID_ZOOM_END:
                // Ending at index 0 flags a deferred visibility change, and the 1 to 0 animation
                // receives that flag.
                if (getZoomSettingValue() == 0) {
                    mDelayVisibility = true;
                }
                mZoomTexture.enableZoomAnimate(1f, 0f, mDelayVisibility);
                break;

            case VID_SETUP_START:
            case VID_POST_STOP_PREVIEW:
                if (isTexInitialized()) {
                    mZoomTexture.updateUi();
                }
                break;

            case VID_IDLE:
            case IDLE:
            case VID_CAPTURING:
            case VID_SNAPSHOT:
            case VID_PAUSED:
                if (isTexInitialized()) {
                    synchronized (this) {
                        int ratio = ZOOM_RATIO_DISABLED;
                        ZoomSetting setting = CameraApp.getInstance().getSettings().getZoomSetting();
                        List<Integer> ratios = setting.getZoomRatios();
                        // If the ratio list is empty the fallback of 100 hides the indicator;
                        // otherwise, at index 3, ratios.get(3) decides.
                        if (!ratios.isEmpty()) {
                            ratio = ratios.get(getZoomSettingValue());
                        }
                        if (!mDelayVisibility) {
                            mZoomTexture.setVisibility(ratio > ZOOM_RATIO_MIN_VALUE);
                        } else {
                            final int delayedRatio = ratio;
                            // When the task runs it shows or hides the indicator only if the state
                            // is then IDLE or VID_CAPTURING; the flag is cleared in every case.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mCurrentState == States.IDLE || mCurrentState
                                            == States.VID_CAPTURING) {
                                        mZoomTexture.setVisibility(
                                                delayedRatio > ZOOM_RATIO_MIN_VALUE);
                                    }
                                    mDelayVisibility = false;
                                }
                            }, VISIBILITY_DELAY);
                        }
                    }
                }
                break;

            case SS_PRECAPTURE_SETUP:
            case MS_PRECAPTURE_SETUP:
                synchronized (this) {
                    // Makes the idle-type entry that follows capture defer its visibility change.
                    mDelayVisibility = true;
                }
                break;

            case EXPOSURE_START:
            case EXPOSURE_COMP_DISABLE_FLASH:
                if (isTexInitialized()) {
                    int ratio = ZOOM_RATIO_DISABLED;
                    ZoomSetting setting = CameraApp.getInstance().getSettings().getZoomSetting();
                    List<Integer> ratios = setting.getZoomRatios();
                    if (!ratios.isEmpty()) {
                        ratio = ratios.get(getZoomSettingValue());
                    }
                    mZoomTexture.setVisibility(ratio > ZOOM_RATIO_MIN_VALUE);
                }
                break;
            case CLOSE:
            case ERROR:
                synchronized (this) {
                    if (isTexInitialized()) {
                        mZoomTexture.setVisibility(false);
                    }
                }
                // Requests a frame so that hiding the indicator reaches the screen.
                mRenderer.requestRenderSurface();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
            case VID_IDLE:
            case IDLE:
            case VID_CAPTURING:
                synchronized (this) {
                    if (isTexInitialized()) {
                        // Leaving the idle or recording states hides the indicator until a later
                        // state shows it again.
                        mZoomTexture.setVisibility(false);
                    }
                }
                break;
            // Photo zoom end is handled on exit, whereas video zoom end is handled on entry in
            // onCameraStateEntry.
            case ZOOM_END:
                if (getZoomSettingValue() == 0) {
                    mDelayVisibility = true;
                }
                mZoomTexture.enableZoomAnimate(1f, 0f, mDelayVisibility);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRotate(int degree) {
        super.onRotate(degree);
        if (isTexInitialized()) {
            // The superclass has already stored the degree, so a later texture load still applies
            // the rotation when textures are not ready now.
            mZoomTexture.setDisplayOrientation(degree);
            mZoomTexture.updateUi();
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object bundle) {
        if (Notifier.TYPE.ZOOM == type) {
            // mValue is used as an index into the zoom ratio list.
            SmoothZoomListener.ZoomData zoomData = (SmoothZoomListener.ZoomData) bundle;
            if (isTexInitialized()) {
                setZoomRatio(zoomData.mValue);
            }
        }

    }

    /**
     * Changes to a new ratio when the list is not empty: it updates the label and the zoom
     * rectangle against the list's last entry, then shows the indicator. With an unchanged ratio
     * it shows only for a nonzero index, so index 0 leaves visibility as it is.
     */
    private void setZoomRatio(int value) {
        ZoomSetting setting = CameraApp.getInstance().getSettings().getZoomSetting();
        if (!setting.getZoomRatios().isEmpty()) {
            int ratio = setting.getZoomRatios().get(value);
            if (mCurrentRatio != ratio) {
                mCurrentRatio = ratio;
                mZoomTexture.updateLabelText(ratio);
                if (!setting.getZoomRatios().isEmpty()) {
                    mZoomTexture.updateZoomRect(ratio, setting.getZoomRatios().get(
                            setting.getZoomRatios().size() - 1));
                }
                mZoomTexture.setVisibility(true);
            } else {
                if (value != 0) {
                    mZoomTexture.setVisibility(true);
                }
            }
        }
    }

    /**
     * Returns the current zoom index, not a ratio.
     */
    private int getZoomSettingValue() {
        return CameraApp.getInstance().getSettings().getZoomSetting().getValue();
    }
}
