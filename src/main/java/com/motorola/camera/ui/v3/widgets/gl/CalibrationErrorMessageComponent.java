/*
 * Shows a red text label over the preview naming calibration faults reported through Notifier as
 * ENV_CAL_STATUS bit masks. loadTexturesDeferred loads the texture hidden and registers for
 * updates, onUpdate builds the text and shows the label, and onRotate and onSurfaceChanged
 * re-place it for the current orientation. unloadTextures undoes both the load and the
 * registration.
 */
package com.motorola.camera.ui.v3.widgets.gl;

import android.graphics.Color;
import android.graphics.PointF;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.TextTexture;

public class CalibrationErrorMessageComponent extends iGlComponent implements Notifier.Listener {
    private static final String TAG = CalibrationErrorMessageComponent.class
            .getSimpleName();

    private static final String COMMA_SEPARATOR = " , ";

    private static final float EDGE_TEXT_PADDING = 25f;

    private static final float RECORD_BUTTON_HEIGHT = 90f;

    /**
     * Display density, used to turn the dp constants into pixels.
     */
    private final float mDensity;

    private TextTexture mLabelTexture;

    private static final String DEFAULT_ERROR_MSG="This imaging sensor on this unit has calibration issues ";

    private static final String mErrorMessage = "Camera issue due to ";

    public CalibrationErrorMessageComponent(iTextureManager texManager, iRenderer renderer) {
        super(texManager, renderer);
        mDensity = CameraApp.getInstance()
                .getResources().getDisplayMetrics().density;
        mLabelTexture = new TextTexture(mRenderer, DEFAULT_ERROR_MSG, 12f,
                Color.RED, 0);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public void onCameraStateEntry(States fsmState) {
    }

    @Override
    public void onCameraStateExit(States fsmState) {
    }

    @Override
    public void onDraw(float[] viewMatrix, float[] proj, float[] hud) {
        mLabelTexture.draw(viewMatrix, hud);
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        return !mLabelTexture.getText().isEmpty();
    }

    @Override
    public void onSurfaceChanged(PreviewSize size) {
        // Reuses onRotate with the current orientation to recompute the label position.
        onRotate(mOrientation);
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mLabelTexture.setTypeface(TextTexture.SANS_SERIF_BOLD);
        mLabelTexture.loadTexture();
        mLabelTexture.setShadowLayer(1.0f, 1.0f, 1.0f, Color.BLACK);
        mLabelTexture.setVisibility(false);
        // The label stays hidden until onUpdate receives a positive status.
        mLabelTexture.setDisplayOrientation(mOrientation);
        mLabelTexture.setPreRotation(mOrientation, 0, 0, 1);
        mLabelTexture.setPostTranslation(getErrorMessageLocation());

        // Registered after the texture is loaded; unloadTextures removes it only when
        // isTexInitialized() is true.
        Notifier.getInstance().addListener(Notifier.TYPE.ENV_CAL_STATUS, this);
        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            mLabelTexture.unloadTexture();
            Notifier.getInstance().removeListener(Notifier.TYPE.ENV_CAL_STATUS, this);
        }
    }

    @Override
    public synchronized void onRotate(int degrees) {
        super.onRotate(degrees);
        if (isTexInitialized()) {
            mLabelTexture.setDisplayOrientation(degrees);
            mLabelTexture.setPreRotation(degrees, 0, 0, 1);
            mLabelTexture.setPostTranslation(getErrorMessageLocation());
        }
    }

    @Override
    public synchronized void onUpdate(Notifier.TYPE key, Object bundle) {
        if (isTexInitialized() && Notifier.TYPE.ENV_CAL_STATUS.equals(key)) {
            // bundle must be a non-null Integer, or the cast and unboxing throw. Zero or negative
            // values change nothing, and only loadTexturesDeferred hides the label, so a shown
            // message stays until the next load.
            int value = (Integer) bundle;
            if (value > 0) {
                String errorMsg = mErrorMessage + getErrorMessage(value);
                mLabelTexture.setText(errorMsg);
                mLabelTexture.setVisibility(true);
            }
        }
    }

    private Vector3F getErrorMessageLocation() {
        Vector3F errorMessageOffset = new Vector3F();

        // Before textures are ready, and for any orientation other than 0, 90, 180 and 270, the
        // offset stays (0, 0, 0).
        if (isTexInitialized()) {
            PointF tsbOffset = mRenderer.getTsbOffsetBasedOnOrientation();

            final PointF textureSize = mLabelTexture.getLayoutSize();
            final float offsetX = textureSize.x / 2;
            final float offsetY = textureSize.y / 2;

            final float edgePadding = EDGE_TEXT_PADDING * mDensity;

            // At 0 and 180 the size's x and y swap roles: a size of (300, 40) at density 2 gives
            // (20, 250) at 0.
            switch (mOrientation) {
                case 0:
                    final float bottomOfScreenOffsetX = offsetY;
                    final float bottomOfScreenOffsetY = textureSize.x - edgePadding;
                    errorMessageOffset.set(bottomOfScreenOffsetX, bottomOfScreenOffsetY, 0);
                    break;

                case 90:
                    final float leftEdgeOffsetX = -offsetX + edgePadding;
                    final float leftEdgeOffsetY = 0;
                    errorMessageOffset.set(leftEdgeOffsetX, leftEdgeOffsetY, 0);
                    break;

                case 180:
                    final float topOfScreenOffsetX = -offsetY;
                    // Example: density 2, tsbOffset.y 30 and width 300 give 180 + 30 - 300 = -90.
                    final float topOfScreenOffsetY = RECORD_BUTTON_HEIGHT * mDensity
                            + tsbOffset.y - textureSize.x;
                    errorMessageOffset.set(topOfScreenOffsetX, topOfScreenOffsetY, 0);
                    break;

                case 270:
                    final float rightEdgeOffsetX = offsetX;
                    final float rightEdgeOffsetY = 0;
                    errorMessageOffset.set(rightEdgeOffsetX, rightEdgeOffsetY, 0);
                    break;
            }
        }

        return errorMessageOffset;
    }

    private String getErrorMessage(int val){
        String errMsg = "";
        // Bits are tested from bit 0 upward and each set bit is cleared, so the loop stops after
        // the highest set bit. A value of 3 yields the AWB text, a separator, then the AF text; 4
        // yields an empty string, leaving only the prefix.
        int position = 0;
        while (val > 0)
        {
            int flag = val & (1 << position);
            position += 1;
            switch (flag){
                case 1:
                    errMsg += "bad AWB calibration";
                    val = val & ~1;
                    break;

                case 2:
                    errMsg += "bad AF calibration";
                    val = val & ~2;
                    break;

                default:
                    val = val & ~flag;
                    break;
            }
            // A separator is added only after some text and while known bits remain, so there is
            // no leading or trailing comma.
            if ((val & 3) != 0 && !errMsg.isEmpty()) errMsg += COMMA_SEPARATOR;
        }
        return errMsg;
    }
}
