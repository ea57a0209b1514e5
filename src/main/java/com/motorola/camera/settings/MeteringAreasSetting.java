package com.motorola.camera.settings;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.settings.behavior.CameraParamBehavior;
import com.motorola.camera.ui.v3.widgets.gl.RectWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Metering Areas Setting
 */
public class MeteringAreasSetting extends Setting<List<Camera.Area>> {
    // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
    private static final Rect MAX_RECT = new Rect(-1000, -1000, 1000, 1000);
    /**
     * Bracket edge in dp. It is scaled by display density, e.g. 80 * 3.0 gives 240 px.
     */
    private static final int BRACKET_MDPI_SIZE = 80;

    /**
     * 0 means metering areas are unsupported. A touch then clears the area instead of setting one.
     */
    private int mMaxMeteringAreas;

    private final float mBracketSize;

    RectF mTouchRect = null;
    RectF mNormalizedTouchRectF = new RectF();
    // Reused on every touch update instead of allocating new rects
    Rect mIntermediateRect = new Rect();
    Rect mFinalRect = new Rect();

    public MeteringAreasSetting() {
        super(AppSettings.SETTING.METERING_AREAS);

        setCameraBehavior(new CameraParamBehavior() {
            @Override
            protected void performRead(Camera.Parameters params, int cameraId) {
                // Re-read on every read, so a mode or camera change can turn support on or off.
                mMaxMeteringAreas = params.getMaxNumMeteringAreas();
                if (mMaxMeteringAreas == 0) {
                    if (Util.DEBUG) {
                        Log.d(MeteringAreasSetting.this.TAG, "Metering Areas aren't supported");
                    }
                } else {
                    try {
                        // A malformed areas string throws NumberFormatException, and the value
                        // falls back to null.
                        setValue(params.getMeteringAreas());
                    } catch (NumberFormatException nfe) {
                        if (Util.DEBUG) {
                            Log.d(MeteringAreasSetting.this.TAG, "Exception caught", nfe);
                        }
                        setValue(null);
                    }
                }
            }

            @Override
            protected void performWrite(Camera.Parameters params, int cameraId) {
                // Written only when supported. A null value is passed on, which resets the
                // camera's metering areas.
                if (mMaxMeteringAreas > 0) {
                    params.setMeteringAreas(getValue());
                }
            }
        });


        float scableFactor = CameraApp.getInstance().getResources().getDisplayMetrics().density;
        mBracketSize = BRACKET_MDPI_SIZE * scableFactor;
    }

    /**
     * @return The max supported metering areas by the current mode
     */
    public int getMaxMeteringAreas() {
        return mMaxMeteringAreas;
    }

    /**
     * Method to update the metering areas from a touch point on the preview
     */
    public void setAreaFromTouch(final PointF point) {

        // A null point or no support clears both the area and the bracket, returning the bracket
        // to its default position.
        if ((mMaxMeteringAreas != 0) && (point != null)) {
            if (mTouchRect == null) {
                mTouchRect = new RectF();
            }
            // Square bracket centred on the touch, e.g. touch (500,300) with a 240 px bracket
            // gives (380,180)-(620,420).
            mTouchRect.set(point.x - (mBracketSize / 2), point.y - (mBracketSize / 2),
                           point.x + (mBracketSize / 2), point.y + (mBracketSize / 2));

            // Maps screen pixels into driver coordinates of -1000..1000.
            Matrix invertedToCameraMatrix = getScreenToAreaMatrix();
            invertedToCameraMatrix.mapRect(mNormalizedTouchRectF, mTouchRect);

            // The float edges are truncated toward zero when converted to int.
            mIntermediateRect.set((int) mNormalizedTouchRectF.left, (int) mNormalizedTouchRectF.top,
                                  (int) mNormalizedTouchRectF.right, (int) mNormalizedTouchRectF.bottom);
            // Clipped to the driver range, so a touch near the screen edge does not produce
            // coordinates past ±1000.
            mFinalRect.setIntersect(MAX_RECT, mIntermediateRect);

            if (Util.DEBUG) {
                Log.v(TAG, "Setting area: " + mFinalRect);
            }
            List<Camera.Area> meteringAreas = new ArrayList<Camera.Area>();
            // Scale the exposure weight setting to the area weight
            int weightForArea = CameraApp.getInstance().getSettings().getExposureWeightSetting().getValue();
            // Only one area is sent, even when the camera allows more. Its weight is the exposure
            // weight times 10, e.g. 5 gives 50.
            Camera.Area meteringArea = new Camera.Area(mFinalRect, weightForArea * 10);
            meteringAreas.add(meteringArea);

            setValue(meteringAreas);
        } else {
            setValue(null);
            mTouchRect = null;
        }
    }

    /**
     * @return the current rect where the bracket is or null if this is in the
     *         default position
     */
    public RectF getTouchRect() {
        return mTouchRect;
    }

    /**
     * To be called to get the rect where the bracket should be drawn in the default position.
     *
     * @param offsetBracketButton vertical offset applied to the rect
     * @return a reactangle wrapper with the calculated default rect for the bracket
     */
    public RectWrapper getDefaultTouchRect(float offsetBracketButton) {
        // Centred on the origin with top above bottom, e.g. a 240 bracket gives (-120, 120, 120,
        // -120) before the vertical offset.
        RectF defaultRect = new RectF(-0.5f * mBracketSize, 0.5f * mBracketSize,
                0.5f * mBracketSize, -0.5f * mBracketSize);
        defaultRect.offset(0, offsetBracketButton);
        return new RectWrapper(defaultRect);
    }

    /** Getter for check_value */
    @Override
    public String getCheckValue() {
        String value = null;
        if (getValue() != null) {
            final StringBuilder valueString = new StringBuilder(128);
            valueString.append('[');
            for (Camera.Area area : getValue()) {
                valueString.append('(').append(area.rect).append(',').append(area.weight).append("),");
            }
            // Drops the trailing comma after the last area.
            valueString.deleteCharAt(valueString.length() - 1);
            valueString.append(']');
            value = valueString.toString();
        }
        return value;
    }

    @Override
    public void onPostModeChange(final int mode, final int preMode, final int cameraId) {
        // The touch area is reset after every mode change without going through the camera
        // behavior.
        setValueWithoutBehavior(null);
    }

    private Matrix getMatrix() {
        Matrix matrix = new Matrix();
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(-CameraApp.getInstance().getPreviewDisplayOrientation());
        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0, 0) to (width, height).
        Rect previewRect = CameraApp.getInstance().getPreviewRect();
        matrix.postScale(2000f / previewRect.width(), 2000f / previewRect.height());
        matrix.postTranslate(-1000f, -1000f);
        return matrix;
    }

    /**
     * Builds the driver-to-screen matrix and returns its inverse. Rotation and the front-camera
     * flip come first, while driver coordinates are still centred on the origin. Then the
     * 2000-unit range is scaled to the preview and shifted to its centre and origin. For example,
     * with a 1080x1920 preview at (0,0), driver (0,0) maps to (540,960).
     */
    private Matrix getScreenToAreaMatrix() {
        Matrix matrix = new Matrix();
        // This is the value for android.hardware.Camera.setDisplayOrientation.
        matrix.postRotate(CameraApp.getInstance().getPreviewDisplayOrientation());

        // Check if front facing, and apply the proper matrix transformation
        if (CameraApp.getInstance().getSettings().getCameraFacingSetting().getValue()
                == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // flip over x axis
            matrix.postScale(1f, -1f);
        }

        // Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
        // UI coordinates range from (0,0) to (width,height).

        // Multiple by the ratio, compared to camera size
        Rect previewRect = CameraApp.getInstance().getPreviewRect();
        matrix.postScale(previewRect.width() / 2000f, previewRect.height() / 2000f);

        matrix.postTranslate(previewRect.width() / 2f, previewRect.height() / 2f);
        matrix.postTranslate(previewRect.left, previewRect.top);

        // Invert
        final Matrix inverted = new Matrix();
        matrix.invert(inverted);
        return inverted;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<Camera.Area> getDefaultValue() {
        return null;
    }

    /**
     * Method to provide human readable string dump of the object
     */
    @Override
    public String toString() {
        StringBuilder temp = new StringBuilder(128);
        if (getValue() != null) {
            temp.append("[");
            for (Camera.Area area : getValue()) {
                temp.append(area.rect);
            }
            temp.append("]");
        } else {
            temp.append("null");
        }

        return String
            .format(Locale.US, "%-20s = %-15s maxFocusAreas:%d", (getKey() == null) ? "null" : getKey(),
                    (getValue() == null) ? "null" : temp.toString(), getMaxMeteringAreas());
    }
}
