/*
 * Reads an enable flag and a touch location from a Bundle held by another state and updates the
 * metering and focus area settings from them. It then lets the UpdateParametersOnEntry base write
 * the parameters to the device. The settings must change before super.performAction runs, because
 * that call starts the parameter update.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.BaseActions;
import com.motorola.camera.settings.AppSettings;
import com.motorola.camera.settings.FocusAreasSetting;
import com.motorola.camera.settings.MeteringAreasSetting;

/**
 * This is a base implementation of an OnEntry action that will
 * construct a pair of ROI based on the touch location passed to it.
 * <p>
 * It will then write these ROI settings to the camera device.
 *
 */
public class RoiAreasOnEntry extends UpdateParametersOnEntry
{
    private final static String TAG = RoiAreasOnEntry.class.getSimpleName();
    /**
     * State whose stored data is the Bundle with keys "enable" and "location"; it must be a Bundle
     * or the cast below throws.
     */
    private final States mStateHoldingBundle;

    public RoiAreasOnEntry(CameraFSM cameraFSM, States state, States stateHoldingBundle,
            BaseActions actions)
    {
        super(cameraFSM, state, actions);
        mStateHoldingBundle = stateHoldingBundle;
    }

    @Override
    public void performAction()
    {
        // Missing keys keep these defaults, so a bundle without "enable" clears both areas.
        boolean enable = false;
        PointF loc = null;

        Bundle sbundle = (Bundle) mStateHoldingBundle.getStateData();
        if (sbundle.containsKey("enable")) {
            enable = sbundle.getBoolean("enable");
        }
        if (sbundle.containsKey("location")) {
            loc = sbundle.getParcelable("location");
        }
        if (Util.DEBUG) Log.d(TAG, "enable:" + enable + " loc:" + loc);

        AppSettings settings = CameraApp.getInstance().getSettings();
        FocusAreasSetting focusAreasSetting = settings.getFocusAreasSetting();
        MeteringAreasSetting meteringAreasSetting = settings.getMeteringAreasSetting();
        if (enable) {
            // An area is set only where the device reports a maximum above 0; a maximum of 0
            // leaves that setting as it was.
            if (meteringAreasSetting.getMaxMeteringAreas() > 0) {
                meteringAreasSetting.setAreaFromTouch(loc);
            }

            if (focusAreasSetting.getMaxFocusAreas() > 0) {
                focusAreasSetting.setAreaFromTouch(loc);
            }
        }
        else {
            // remove the areas
            meteringAreasSetting.setAreaFromTouch(null);
            focusAreasSetting.setAreaFromTouch(null);
        }

        // Called last so the parameter update the base starts, with writeOnly false from the
        // three-argument constructor, includes the areas just set.
        super.performAction();
    }
}
