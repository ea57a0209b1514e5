package com.motorola.camera.provider;

import android.net.Uri;

/**
 * Settings Store holding constants for the Camera Settings for use with the
 * Settings Provider.
 */
public class SettingsStore {

    /** The AUTHORITY of the settings provider. */
    public static final String AUTHORITY = "com.motorola.cameraone";
    /**
     * The CONTENT_AUTHORITY, to avoid duplication reusing AUTHORITY. Must be
     * updated if AUTHORITY changes
     */
    private static final String CONTENT_AUTHORITY_SLASH = "content://"
            + AUTHORITY + "/";
    /** The COLUMN name used for GEO TAGGING Status. */
    public static final String GEO_TAG = "geo_tag";
    /** The COLUMN name used for QUICK DRAW CAPTURE/CAMERA Status. */
    public static final String QUICK_CAPTURE = "quick_capture";

    /** Path to settings table */
    static final String SETTINGS = "settings";

    /**
     * The contentURI associated to the Settings. This is what is used to access
     * using the Settings provider.
     */
    public static final Uri CONTENT_URI = Uri.parse(CONTENT_AUTHORITY_SLASH
            + SETTINGS);

}
