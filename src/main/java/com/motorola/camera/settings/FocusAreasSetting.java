/*
 * Holds the camera's focus area list and turns a screen touch into a single camera area. A camera
 * read records how many areas the hardware accepts and copies the current areas. A write applies
 * them only when that count is above zero. setAreaFromTouch centres a density-scaled square on the
 * touch and maps it into the -1000..1000 area space through an inverted area-to-preview transform.
 * It then clips the result and stores it with weight 1000. The touch rect and work rects are
 * reused across calls, and a mode change clears the value without going through the camera
 * behavior.
 */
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

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Camera Focus Areas parameter.
 */
@SuppressWarnings("unchecked")
public class FocusAreasSetting extends Setting<List<Camera.Area>>
{
    /**
     * Side length of the touch square in density-independent pixels. The constructor multiplies it
     * by display density, so 80 at density 2.0 gives 160 screen pixels.
     */
    private static final int BRACKET_MDPI_SIZE = 80;
    /**
     * Bounds of the camera focus area coordinate space, used to clip mapped touch squares.
     */
    private static final Rect MAX_RECT = new Rect(-1000, -1000, 1000, 1000);

    /**
     * Zero means focus areas are unsupported. It stays zero until the first camera read.
     */
    private int mMaxFocusAreas;

    /**
     * Last touch square in screen coordinates, or null when no area is set; returned by
     * getTouchRect.
     */
    RectF mTouchRect = null;
    RectF mNormalizedTouchRectF = new RectF();
    Rect mIntermediateRect = new Rect();
    Rect mFinalRect = new Rect();

    private final float mBracketSize;

    public FocusAreasSetting()
    {
        super(AppSettings.SETTING.FOCUS_AREAS);

        setCameraBehavior( new CameraParamBehavior() {

            @Override
            protected void performRead( Camera.Parameters params , int cameraId ) {

                mMaxFocusAreas = params.getMaxNumFocusAreas();
                // With no focus area support, the value is left as it was.
                if ( mMaxFocusAreas == 0 ) {
                    if (Util.DEBUG) { Log.d( TAG, "Focus Areas aren't supported"); }
                }
                else {
                    // If parsing the areas from the parameters throws NumberFormatException, the
                    // value falls back to null.
                    try
                    {
                        setValue( params.getFocusAreas() );
                    }
                    catch( NumberFormatException nfe )
                    {
                        if (Util.DEBUG) { Log.d( TAG, "Exception caught", nfe); }
                        setValue( null );
                    }
                }

            }

            @Override
            protected void performWrite( Camera.Parameters params, int cameraId ) {
                // Skipped when the camera reported no focus area support, so no areas are written
                // to it.
                if ( mMaxFocusAreas > 0 )
                    params.setFocusAreas( getValue() );
            }
        });

        float scale = CameraApp.getInstance().getResources().getDisplayMetrics().density;
        mBracketSize = BRACKET_MDPI_SIZE * scale;
    }


    public int getMaxFocusAreas() {
        return mMaxFocusAreas;
    }


    public void setAreaFromTouch( PointF point ) {
        // No support or no touch point clears both the area value and the touch square.
        if ( (mMaxFocusAreas == 0) || (point == null) ) {
            setValue( null );
            mTouchRect = null;
        }
        else {
            if ( mTouchRect == null )
                mTouchRect = new RectF();

            // Square of side mBracketSize centred on the touch. A touch at (500,300) with a 160 px
            // bracket gives (420,220,580,380).
            mTouchRect.set( point.x - mBracketSize/2,
                            point.y - mBracketSize/2,
                            point.x + mBracketSize/2,
                            point.y + mBracketSize/2 );

            // Screen to camera-area coordinates via the inverse built in getScreenToAreaMatrix.
            getScreenToAreaMatrix().mapRect(mNormalizedTouchRectF, mTouchRect);

            // The int casts truncate toward zero, so fractional edges are cut off.
            mIntermediateRect.set( (int)(mNormalizedTouchRectF.left),
                                   (int)(mNormalizedTouchRectF.top),
                                   (int)(mNormalizedTouchRectF.right),
                                   (int)(mNormalizedTouchRectF.bottom) );

            // Clips the mapped square to the -1000..1000 bounds the area space uses.
            mFinalRect.setIntersect( MAX_RECT, mIntermediateRect );

            if ( Util.DEBUG ) { Log.v(TAG, "Setting area: " + mFinalRect); }
            List<Camera.Area> areaList = new ArrayList<Camera.Area>();
            // A single area with weight 1000 in a new list replaces any earlier areas.
            Camera.Area area = new Camera.Area( mFinalRect, 1000 );
            areaList.add( area );
            setValue( areaList );
        }
    }


    @Override
    public String getCheckValue() {
        String checkValue = null;

        // A null value gives a null check string. A non-null list is written as pairs like
        // [(rect,1000)].
        if ( getValue() != null ) {
            StringBuilder sb = new StringBuilder(128);
            sb.append('[');
            for (Camera.Area a : getValue()) {
                sb.append('(');
                sb.append(a.rect);
                sb.append(',');
                sb.append(a.weight);
                sb.append("),");
            }
            // Drops the comma after the last entry, so "[(r,1000)," becomes "[(r,1000)" before the
            // closing bracket.
            sb.deleteCharAt(sb.length()-1);
            sb.append(']');

            checkValue = sb.toString();
        }

        return checkValue;
    }


    @Override
    public void onPostModeChange( int newMode, int prevMode, int newCameraId ) {
        // A mode change forgets any focus area without going through the camera behavior.
        setValueWithoutBehavior(null);
    }


    private Matrix getMatrix() {
        Matrix matrix = new Matrix();
        matrix.postRotate(-CameraApp.getInstance().getPreviewDisplayOrientation());

        Rect previewRect = CameraApp.getInstance().getPreviewRect();
        matrix.postScale(2000f / previewRect.width(),
                         2000f / previewRect.height());

        // Now the coordinate is between (-1000, -1000) and (1000, 1000).
        matrix.postTranslate(-1000, -1000);
        return matrix;
    }


    /**
     * Builds the area-to-screen transform, then returns its inverse. The forward steps are: rotate
     * by display orientation, mirror for the front camera, scale 2000 units to the preview size,
     * shift the origin to the preview centre, then offset by the preview's top-left. With no
     * rotation, the back camera and a 1000x2000 preview at (0,0), area point (0,0) maps to
     * (500,1000). The inverse therefore sends a touch at (500,1000) to (0,0).
     */
    private Matrix getScreenToAreaMatrix() {
        Matrix matrix = new Matrix();

        matrix.postRotate( CameraApp.getInstance().getPreviewDisplayOrientation() );

        AppSettings settings = CameraApp.getInstance().getSettings();
        CameraFacingSetting facingSetting = settings.getCameraFacingSetting();
        // Mirroring comes after rotation, so it flips the already rotated y axis.
        if ( facingSetting.getValue() == Camera.CameraInfo.CAMERA_FACING_FRONT )
            matrix.postScale(1,-1);

        Rect previewRect = CameraApp.getInstance().getPreviewRect();
        matrix.postScale((previewRect.width() / 2000f),
                          previewRect.height() / 2000f );

        // Maps focus area coordinates to preview coordinates; inverted below.
        matrix.postTranslate( previewRect.width()/2f, previewRect.height()/2f );

        matrix.postTranslate( previewRect.left, previewRect.top );


        Matrix inverse = new Matrix();
        matrix.invert(inverse);

        return inverse;
    }


    public RectF getTouchRect() {
        return mTouchRect;
    }


    /**
     * Null means no focus area is set.
     */
    @Override
    public List<Camera.Area> getDefaultValue() {
        // No Pref equivalent
        return null;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        if ( getValue() != null ) {
            sb.append("[");
            for (Camera.Area a : getValue()) {
                sb.append(a.rect);
            }
            sb.append("]");
        }
        else {
            sb.append("null");
        }

        // Pads the key to 20 characters and the value to 15; Locale.US fixes how the count is
        // formatted.
        return String.format(Locale.US, "%-20s = %-15s maxFocusAreas:%d",
                            (getKey() == null ? "null" : getKey()),
                            (getValue() == null ? "null" : sb.toString()),
                            getMaxFocusAreas() );
    }
}
