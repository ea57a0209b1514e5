package com.motorola.camera.settings;

import android.graphics.Point;

/**
 * Size of the preview surface in pixels, set by the surface view once it is laid out. It lives in
 * memory only.
 */
public class SurfaceSizeSetting extends Setting<Point>
{
    public SurfaceSizeSetting()
    {
        super(AppSettings.SETTING.SURFACE_SIZE);
    }

    @Override
    public Point getDefaultValue()
    {
        // An empty size until the surface reports its own; readers use x and y directly.
        return new Point(0, 0);
    }
}
