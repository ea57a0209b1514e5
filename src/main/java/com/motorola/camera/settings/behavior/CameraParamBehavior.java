package com.motorola.camera.settings.behavior;

import android.hardware.Camera.Parameters;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Base for behaviors driven by camera parameters. The three public entry points are final and only
 * forward to the protected hooks, so subclasses override the hooks. Every hook is empty here.
 */
public class CameraParamBehavior {
    protected static final String         TAG                          = CameraParamBehavior.class
                                                                               .getSimpleName();
    private static final String           REGEX_COMMA                  = ",";
    /**
     * Shared instance that does nothing on setup, read or write. It has no fields, so sharing it
     * is harmless.
     */
    public static final CameraParamBehavior VOID_CAMERA_PARAM_BEHAVIOR = new CameraParamBehavior();

    /**
     * Perform this operation any time the parameters need to be initialized.
     * 
     * @param params
     *            The camera parameters.
     * @param cameraId
     *            The camera ID.
     */
    public final void performCameraSetup(Parameters params, int cameraId) throws IllegalAccessException
    {
        performInitialSetup(params, cameraId);
    }

    /**
     * Perform this operation any time values for whose primary source is the
     * camera parameters need to be read.
     * 
     * @param params
     *            The camera parameters.
     * @param cameraId
     *            The camera ID.
     */
    public final void performCameraRead(Parameters params, int cameraId) throws IllegalAccessException
    {
        performRead(params, cameraId);
    }

    /**
     * Perform this operation any time values for whose primary source is the
     * camera parmaters need to be set.
     * 
     * @param params
     *            The camera parameters.
     * @param cameraId
     *            The camera ID.
     */
    public final void performCameraWrite(Parameters params, int cameraId) throws IllegalAccessException
    {
        performWrite(params, cameraId);
    }

    protected void performInitialSetup(Parameters params, int cameraId)
    {

    }

    protected void performRead(Parameters params, int cameraId)
    {

    }

    protected void performWrite(Parameters params, int cameraId)
    {

    }

    /**
     * A key absent from the parameters gives an empty list rather than null.
     */
    protected List<String> parseParameters(Parameters params, String key)
    {
        return parseList(params.get(key));
    }

    protected List<String> parseList(String list)
    {
        List<String> parameters;
        if (list != null && !list.isEmpty())
        {
            // Values are not trimmed, and trailing empty entries are dropped: "a, b," gives ["a",
            // " b"], while "a,,b" keeps the empty middle entry.
            String[] array = list.split(REGEX_COMMA);
            // The result is fixed-size here and immutable in the empty case, so callers must copy
            // it before adding or removing.
            parameters = Arrays.asList(array);
        }
        else
        {
            parameters = Collections.emptyList();
        }
        return parameters;
    }
}
