package com.motorola.camera.settings;

/**
 * Immutable holder. Per the constructor doc, only the flag drawable may be INVALID.
 */
final public class SettingMedia {
    public static final int INVALID = -1; 
    public final int mFlagDrawable;
    public final int mDrawable;
    public final int mString;

    /**
     * Utility class that bundles together a flag drawable, a drawable and a string.
     * 
     * @param flagDrawable int drawable flag resource, may be {@value #INVALID}
     * @param drawable int drawable resource
     * @param string int string resource
     */
    SettingMedia(final int flagDrawable, final int drawable, final int string) {
        mFlagDrawable = flagDrawable;
        mDrawable = drawable;
        mString = string;
    }
}
