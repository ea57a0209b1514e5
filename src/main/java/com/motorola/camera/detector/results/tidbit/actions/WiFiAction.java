package com.motorola.camera.detector.results.tidbit.actions;

import android.os.Bundle;

/**
 * The wifi TidbitAction class
 *
 */
public class WiFiAction extends TidbitAction<Bundle> {
    /** The network security type */
    public static final String WIFI_NW_ENCRYPTION = "enctype";

    /** The SSID */
    public static final String WIFI_SSID = "ssid";

    /** The password */
    public static final String WIFI_PASSWORD = "password";

    /** Flag to indicate if the SSID is hidden */
    public static final String WIFI_HIDDEN = "hidden";

    /**
     * Constructor
     * @param data - the wifi data
     */
    public WiFiAction(Bundle data) {
        // Always of type WIFI_AP with the WIFI resource. Read the Bundle with the WIFI_* keys
        // above: hidden is a boolean, and the other values are strings that may be null.
        super(
                Type.WIFI_AP,
                Resource.WIFI,
                data);
    }
}
