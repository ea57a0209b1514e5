package com.motorola.camera.saving.xmp;

/** This class defines the XMP namespace and properties needed for OEM extensions. */
public final class OemXmpConstants {
    /**
     * Constants holder; the private constructor keeps it from ever being instantiated.
     */
    private OemXmpConstants() {}

    static final String NAMESPACE_PREFIX = "GCamera";
    static final String NAMESPACE_URI = "http://ns.google.com/photos/1.0/camera/";

    static final String PROPERTY_SPECIAL_TYPE_ID = "SpecialTypeID";
    static final String PROPERTY_BURST_ID = "BurstID";
    static final String PROPERTY_BURST_PRIMARY = "BurstPrimary";
}
