/*
 * Report screen for the "Current Drain" group. newInstance stores the message in the arguments
 * under EXTRA_MESSAGE, and the check-box state is read from the debug report preferences keyed by
 * TAG, defaulting to checked when unset.
 */
package com.motorola.camera.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.motorola.camera.CameraApp;

public class CurrentReportFragment extends ReportFragment {

    private static final String REPORT_GROUP = "Current Drain";

    public static ReportFragment newInstance(String message) {
        final ReportFragment fragment = new CurrentReportFragment();

        final Bundle bundle = new Bundle(2);
        bundle.putString("EXTRA_MESSAGE", message);
        fragment.setArguments(bundle);
        
        return fragment;
    }

    @Override
    protected String getGroup() {
        return REPORT_GROUP;
    }

    @Override
    protected boolean retrieveCheckBoxStatus() {
        final SharedPreferences pref = CameraApp.getInstance().getDebugReportPreferences();
        return pref.getBoolean(TAG, true);
    }
}
