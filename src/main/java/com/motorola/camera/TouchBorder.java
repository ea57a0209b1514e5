/*
 * Decides whether a touch is far enough from the preview surface edges to be accepted.
 */
package com.motorola.camera;

import android.graphics.Point;
import android.graphics.RectF;
import android.util.Log;

public class TouchBorder {

    private static final String TAG = TouchBorder.class.getSimpleName();
    private static final int DEAD_ZONE_PADDING = 10;

    private TouchBorder() {
    }

    /**
     * The allowed area is the surface shrunk by 10 dp on each side. On a 1080x1920 surface at
     * density 3, the padding is 30 px, giving (30,30)-(1050,1890), so a touch at (20,500) is
     * rejected.
     */
    public static boolean isTouchAllowed(float xPos, float yPos) {
        Point size = CameraApp.getInstance().getSettings().getSurfaceSizeSetting()
                .getValue();
        RectF allowedTouch = new RectF(0, 0, size.x, size.y);

        float padding = DEAD_ZONE_PADDING * CameraApp.getInstance().getResources()
                .getDisplayMetrics().density;
        allowedTouch.inset(padding, padding);

        if (Util.VERBOSE) {
            Log.v(TAG, "allowed: " + allowedTouch + ", padding: " + DEAD_ZONE_PADDING
                    + ", touch: " + xPos + "x" + yPos);
        }

        return allowedTouch.contains(xPos, yPos);
    }
}
