package com.motorola.camera.instrumentreport;

import com.motorola.camera.CameraApp;
import com.motorola.camera.DeviceProperties;
import com.motorola.camera.Util;

/**
 * Constants for the report types and checks for
 * whether the developer menu and reports are enabled.
 * */
public class DeveloperMenu {
    private static final String TAG = DeveloperMenu.class.getSimpleName();

    /**
     * Single-bit flags, except VIDEO_REPORT, which is 0x3, the same bits as KPI_REPORT |
     * CURRENT_REPORT.
     */
    public static final int NO_REPORTS = 0x00000000;
    public static final int KPI_REPORT = 0x00000001;
    public static final int CURRENT_REPORT = 0x00000002;
    public static final int VIDEO_REPORT = 0x00000003;
    public static final int FEATURE_CONFIG = 0x00000004;
    public static final int CALIBRATION_REPORT = 0x00000008;
    public static final int CPU_REPORT = 0x00000010;
    /**
     * 0x01 | 0x02 | 0x03 | 0x04 | 0x08 | 0x10 = 0x1F.
     */
    public static final int ALL_REPORTS = KPI_REPORT | CURRENT_REPORT |
                                          VIDEO_REPORT | FEATURE_CONFIG |
                                          CALIBRATION_REPORT | CPU_REPORT;

    public static final int ENABLED_REPORTS = ALL_REPORTS;

    /**
     * Matched by exact string equality against the ROOTED_DEVICE property.
     */
    private static final String ROOTED_PROP_RESULT = "qe 1/1";
    /**
     * Checks whether the developer menu/KPI indicators
     * and other instrumentation should be enabled.
     * @return : true if the developer menu/KPI indicators
     * and other instrumentation should be enabled
     */
    public static boolean isMenuEnabled() {
        boolean result = true;

        boolean secure = DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.SECURE_DEVICE)
                == 1 ? true
                : false;
        String rootedDevice = DeviceProperties.getString(DeviceProperties.DEV_PROP_STR.ROOTED_DEVICE);
        boolean rooted = rootedDevice.equals(ROOTED_PROP_RESULT) ? true : false;

        // Any one of these disables the menu: a monkey run, a non-test build where the CameraApp
        // user check fails, or a device that is both rooted and secure. Rooted alone or secure
        // alone leaves it on.
        if (CameraApp.getInstance().isUserAMonkey()
                || (!Util.TEST_BUILD && !CameraApp.getInstance().isUserAMotorolan())
                || ((rooted) && secure)) {
            result = false;
        }

        return result;
    }

    /**
     * Method used to check whether the given report is enabled or not.
     *
     * @param report : Pass one value from the certain report types:
     *        KPI_REPORT, CURRENT_REPORT, ...
     * @return Whether the given report is enabled or not.
     */
    public static boolean isReportEnabled(int report) {
        // True only when every bit of report is in ENABLED_REPORTS. For example, VIDEO_REPORT
        // (0x3) needs both 0x1 and 0x2. NO_REPORTS (0) passes whenever the menu is enabled.
        return isMenuEnabled() && (ENABLED_REPORTS & report) == report;
    }
}
