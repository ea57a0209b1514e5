/*
 * Centres the metering and focus areas on the raw display size, or clears both areas. It writes
 * parameters to the device only when setRoi reports a change. In portrait with a non-widescreen
 * preview, the point is shifted up by the y of getNavBarSize when hasSoftTSB is true.
 * performAction uses setRoi's result to choose between a write-only update through CameraService
 * and an immediate WRITE_PARAMS_COMPLETE. setRoi and isRoiAllowed are static and read only global
 * app settings, so other code can call them without an instance.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;
import com.motorola.camera.settings.TouchToFocusSetting;

/**
 * This is an OnEntry action that sets the metering and focus areas to the
 * center of the display, or clears them, and writes any change to the
 * camera device.
 *
 */
public class SetRoiOnEntry extends CameraStateOnEntryCallback
implements CameraListener
{
    private final static String TAG = SetRoiOnEntry.class.getSimpleName();
    private final BaseActions mBaseActions;
    private final boolean mEnable;

    /**
     * Halving each raw display dimension gives its centre; for example, 1080x1920 gives (540,
     * 960).
     */
    private static final float DISPLAY_CENTER_DIVISOR = 2.0f;

    public SetRoiOnEntry(CameraFSM cameraFSM, States state,
            BaseActions actions, boolean enable)
    {
        super(cameraFSM, state);
        mBaseActions = actions;
        mEnable = enable;
    }

    @Override
    public void performAction()
    {
        super.performAction();

        // Both paths end in WRITE_PARAMS_COMPLETE on success, so the next state gets the same
        // event whether or not the device was written.
        if (setRoi(mEnable)) {
            CameraService.updateParameters(this, true /* write only */);
        }
        else {
            // nothing to update, so complete immediately
            mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
        }
    }

    @Override
    public void onComplete(Void result)
    {
        mBaseActions.sendMessage(IState.EVENTS.WRITE_PARAMS_COMPLETE);
    }

    @Override
    public void onError(Exception exception)
    {
        // unhandled error from CameraService,
        // send this to the state where the error occurred for possible handling
        mBaseActions.sendMessage(IState.EVENTS.ERROR, mState);
    }

    /*
     * Returns:
     *    false - if nothing changed
     *     true - some changes made
     */
    public static boolean setRoi(boolean enable)
    {
        final AppSettings settings = CameraApp.getInstance().getSettings();
        MeteringAreasSetting meteringAreasSetting = settings.getMeteringAreasSetting();
        FocusAreasSetting focusAreasSetting = settings.getFocusAreasSetting();

        // Enabling when ROI is not allowed falls through to return false and leaves any existing
        // areas unchanged.
        if (enable) {
            if (isRoiAllowed()) {
                final CameraApp app = CameraApp.getInstance();
                final Point displaySize = app.getRawSize();

                // recompute the ROI region
                PointF loc = new PointF(displaySize.x / DISPLAY_CENTER_DIVISOR, displaySize.y
                        / DISPLAY_CENTER_DIVISOR);

                final boolean isPortrait = app.getResources().getConfiguration().orientation
                        == Configuration.ORIENTATION_PORTRAIT;
                final boolean isWidescreen = PreviewSize
                        .isAspectRatio(settings.getPreviewSizeSetting().getValue(),
                        PreviewSize.AspectRatio.HD_WIDESCREEN);
                // Example: portrait, non-widescreen preview, hasSoftTSB true, nav bar y of 144 on
                // 1080x1920 gives an offset of 144. In landscape, or with an HD_WIDESCREEN
                // preview, the offset is 0.
                final float softTsbOffset = isPortrait
                        && !isWidescreen ? (app.hasSoftTSB() ? app.getNavBarSize().y : 0) : 0;

                // A negative y offset moves the point up; with the numbers above, (540, 960)
                // becomes (540, 816).
                loc.offset(0, -softTsbOffset);

                if (Util.DEBUG) Log.d(TAG, "setRoi: " + loc);

                meteringAreasSetting.setAreaFromTouch(loc);
                focusAreasSetting.setAreaFromTouch(loc);
                return true;
            }
            else {
                if (Util.DEBUG) Log.d(TAG,
                        "ROI not allowed under the current settings, skipping ROI");
            }
        }
        else if (meteringAreasSetting.getValue() != null
                || focusAreasSetting.getValue() != null) {
            // Reached only when at least one area is set, so a repeated disable returns false and
            // skips the device write.
            if (Util.DEBUG) Log.d(TAG, "setRoi: " + null);

            meteringAreasSetting.setValue(null);
            focusAreasSetting.setValue(null);
            return true;
        }

        return false;
    }

    /**
     * ROI needs touch-to-focus on and a metering touch rect present, and must be outside panorama
     * mode and video service mode. Both Boolean values are unboxed, so they must be non-null.
     */
    public static boolean isRoiAllowed()
    {
        AppSettings settings = CameraApp.getInstance().getSettings();

        TouchToFocusSetting touchToFocusSetting = settings.getTouchToFocusSetting();
        MeteringAreasSetting meteringAreasSetting = settings.getMeteringAreasSetting();

        boolean roiTableShowing = touchToFocusSetting.getValue().booleanValue()
                && meteringAreasSetting.getTouchRect() != null;
        boolean panoramaMode = settings.getModeSetting().isPanoramaMode();

        return roiTableShowing && !panoramaMode
                && !settings.getCaptureIntentSetting().isVideoServiceMode().booleanValue();
    }
}
