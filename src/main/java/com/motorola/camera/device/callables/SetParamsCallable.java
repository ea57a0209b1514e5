/*
 * Writes the app settings into the shared camera parameters and pushes them to the camera. Unless
 * write-only, it reads them back, finds settings the hardware did not keep, and retries once after
 * moving focus to continuous picture when focus is among them. The one-argument constructor then
 * sets the display orientation from camera info chosen by the current facing setting. Exceptions
 * during setup are logged, cancel the orientation step, and still end in a success result.
 */
package com.motorola.camera.device.callables;

import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusModeSetting;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Replaces the configuration parameters from the HAL camera settings
 */
public class SetParamsCallable extends CameraCallable<Void> {
    private static final String TAG = SetParamsCallable.class.getSimpleName();
    /**
     * Not final because a setup failure in call() clears it to skip orientation.
     */
    private boolean mSetOrientation;
    private final boolean mWriteOnly;
    /**
     * Null in write-only mode, where orientation is never computed.
     */
    private final Camera.CameraInfo mCameraInfo;
    private static final boolean DUMP_PARAMS = false;
    private static final boolean TIMING_REPORT = false;
    /**
     * Enables replacing parameters for the current camera settings
     * @param updateParametersListener notified after the command completes
     */
    public SetParamsCallable(CameraListener updateParametersListener) {
        super(updateParametersListener);
        mSetOrientation = true;
        mWriteOnly = false;
        CameraApp app = CameraApp.getInstance();
        // Camera info is resolved from the facing setting when the callable is built, not when
        // call() runs.
        mCameraInfo = app.getCameraInfo(app.getSettings(). getCameraFacingSetting().getValue());
    }

    /**
     * Enables replacing parameters for the current camera settings
     * @param updateParametersListener notified after the command completes
     * @param writeOnly just write parameters. Do not read back. Do not check to see if parameters
     *                  were properly written. Do not correct for vagaries in camera hardware.
     *                  Do not set orientation.
     */
    public SetParamsCallable(CameraListener updateParametersListener, boolean writeOnly) {
        super(updateParametersListener);
        mSetOrientation = false;
        mWriteOnly = writeOnly;
        mCameraInfo = null;
    }

    @Override
    public CallableReturn<Void> call() {
        Camera camera = getCameraData().mCamera;
        if (camera == null) {
            return new CallableReturn<Void>(new Exception("Camera isn't opened"));
        }

        // Both caught exceptions only log and switch off orientation; the result still reports
        // success.
        try {
            setupCameraParameters();
        } catch (RuntimeException re) {
            Log.w(TAG, "exception when settings parameters", re);
            mSetOrientation = false;
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception when settings parameters", e);
            mSetOrientation = false;
        }

        if (Util.DEBUG) {
            Log.d(TAG, "device: connect device async task:setup parameters complete");
        }

        if (mSetOrientation) {
            CameraHandlerThread.CameraData data = getCameraData();
            // Both the shared field and the camera receive the same computed orientation.
            data.mDisplayOrientation = SetDisplayOrientationCallable.getDisplayOrientation(mCameraInfo);
            camera.setDisplayOrientation(data.mDisplayOrientation);

            if (Util.DEBUG) {
                Log.d(TAG, "device: StartPreview async task:set preview display complete");
            }
        }
        return new CallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private void setupCameraParameters() throws IllegalAccessException {
        int cameraId = getCameraData().mCameraId;
        AppSettings settings = CameraApp.getInstance().getSettings();
        // In write-only mode the check map stays empty and no comparison runs.
        Map<AppSettings.SETTING, String> checkMap = Collections.emptyMap();

        if (!mWriteOnly) {
            // Snapshot of the intended values, taken before writing so they can be compared with
            // what the camera reports back.
            checkMap = settings.pullSettingsForCheck();
        }
        // Settings are written into the existing parameter object in place before it is pushed to
        // the camera.
        settings.writeSettingsIntoParameters(getCameraData().mParameters, cameraId);

        writeParameters();

        if (!mWriteOnly) {
            // The snapshot is replaced by what the camera actually accepted, then copied back into
            // the settings.
            getCameraData().mParameters = readParameters();

            settings.readParametersIntoSettings(getCameraData().mParameters, cameraId);

            // Holds each setting whose read-back value differs from the snapshot; for example, a
            // rejected focus mode puts FOCUS in the set.
            Set<AppSettings.SETTING> checkSet = settings.checkSettings(checkMap);
            if (checkSet.size() > 0) {
                Log.w(TAG, "Failed to write settings: " + checkSet);
                // Only FOCUS is corrected; any other mismatch is just logged.
                if (checkSet.contains(AppSettings.SETTING.FOCUS)) {
                    Log.w(TAG, "Fixing FOCUS");
                    // One retry only: after changing focus the full write, read and settings
                    // update repeat, but the result is not checked again.
                    fixFocusHack();
                    settings.writeSettingsIntoParameters(getCameraData().mParameters, cameraId);
                    writeParameters();
                    getCameraData().mParameters = readParameters();
                    settings.readParametersIntoSettings(getCameraData().mParameters, cameraId);
                }
            }
        }
    }

    private void writeParameters() throws IllegalAccessException {
        Camera camera = getCameraData().mCamera;

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_SET_PARAMS);
        }

        // Pushes what getCameraParameters returns, timed under the HAL_SET_PARAMS KPI when
        // enabled.
        camera.setParameters(getCameraParameters());

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_SET_PARAMS);
        }
    }

    private Camera.Parameters readParameters() throws IllegalAccessException {
        Camera camera = getCameraData().mCamera;

        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
        }
        // Returns a fresh parameter object from the camera; the caller decides whether it replaces
        // the shared one.
        Camera.Parameters params = camera.getParameters();
        if (Util.KPI) {
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI.HAL_GET_PARAMS);
        }

        return params;
    }

    private void fixFocusHack() {
        FocusModeSetting focusModeSetting = CameraApp.getInstance().getSettings().getFocusModeSetting();
        // Focus changes only when continuous picture is supported; otherwise the retry writes the
        // same rejected value again.
        if (focusModeSetting.getSupportedValues().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            focusModeSetting.setValue(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
    }
}
