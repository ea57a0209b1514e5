/*
 * Report screen for the "KPI" group. newInstance stores the given message in the fragment
 * arguments under EXTRA_MESSAGE, and getGroup supplies the group name.
 */
package com.motorola.camera.fragments;

import android.os.Bundle;

public class KpiReportFragment extends ReportFragment {

    private static final String REPORT_GROUP = "KPI";

    public static ReportFragment newInstance(String message) {
        ReportFragment fragment = new KpiReportFragment();

        final Bundle bundle = new Bundle(2);
        bundle.putString("EXTRA_MESSAGE", message);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected String getGroup() {
        return REPORT_GROUP;
    }

}
