/*
 * Reads the open camera's current parameters into the shared camera data, then feeds them into the
 * app settings for the current camera id. Optionally it also sets the settings up for that camera,
 * and optionally reloads persisted preferences between two listener hooks. With no open camera, or
 * when the settings reader throws IllegalAccessException, an error result is returned and the
 * listener hooks are skipped.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.ReadParametersListener;
import com.motorola.camera.settings.AppSettings;

/**
 * Retrieves the configuration parameters from the HAL camera settings
 */
public class ReadParamsCallable extends CameraCallable<Void> {
    private static final String TAG = ReadParamsCallable.class.getSimpleName();
    /**
     * When true and the listener is still reachable, persisted settings are reloaded after the
     * parameters are read.
     */
    private final boolean mApplySettings;
    /**
     * When true, setupForCamera is run against the freshly read parameters.
     */
    private final boolean mSetupForCamera;

    /**
     * Enables reading parameters for the current camera settings
     * @param readParametersListener notified after the command completes
     * @param applySettings read settings from the preferences and apply them
     * @param setupForCamera set up the settings for the current camera parameters
     */
    public ReadParamsCallable(ReadParametersListener readParametersListener,
        boolean applySettings, boolean setupForCamera) {
        super(readParametersListener);
        mApplySettings = applySettings;
        mSetupForCamera = setupForCamera;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        // Fails fast so no settings code runs against a null camera.
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
        }
        // Replaces the shared parameter snapshot; later callables write into and read from this
        // same object.
        getCameraData().mParameters = camera.getParameters();
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
        }

        try {
            AppSettings settings = CameraApp.getInstance().getSettings();
            settings.readParametersIntoSettings(getCameraData().mParameters, getCameraData().mCameraId);

            // Runs after readParametersIntoSettings, so setup sees the settings already updated
            // from the camera.
            if (mSetupForCamera) {
                CameraApp.getInstance().getSettings().setupForCamera(
                    getCameraData().mParameters, getCameraData().mCameraId);
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Init parameters failed", e);
            return  new CallableReturn<Void>(e);
        }

        // The listener is fetched through a reference that can return null, and is cast back to
        // the ReadParametersListener type the constructor accepted.
        ReadParametersListener readListener = (ReadParametersListener) mCameraListener.get();
        if (mApplySettings && readListener != null) {
            // The pre and post hooks bracket readPersistedSettings so the listener can react
            // before and after stored values overwrite the ones just read.
            readListener.onPreReadSettings();
            CameraApp.getInstance().getSettings().readPersistedSettings();
            readListener.onPostReadSettings();
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
