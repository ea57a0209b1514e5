package com.motorola.camera.settings;

import android.graphics.Rect;

/**
 * Plain Boolean setting with no camera or persist behavior. It also holds the folio size and the
 * resize flag.
 */
public class FolioSetting extends Setting<Boolean> {

    private Rect mFolioSize;
    private boolean mResizeRequired;

    public FolioSetting() {
        super(AppSettings.SETTING.FOLIO);

        setSupportedValues(sBooleanArray);
        setAllowedValues(sBooleanArray);

        // Starts as an empty rect. setFolioSize stores the caller's Rect itself, so later changes
        // to it show here.
        mFolioSize = new Rect();
        mResizeRequired = false;
    }


    @Override
    public Boolean getDefaultValue() {
        return false;
    }


    /**
     * Set the Folio Size to be used if there is a Folio.
     */
    public void setFolioSize(Rect r) { mFolioSize = r; }


    public Rect getFolioSize() {
        return mFolioSize;
    }


    /**
     *  Used to specify if current cover mode requires a folio resize.
     */
    public void setResizeRequired(boolean resize) {
        mResizeRequired = resize;
    }


    public boolean getResizeRequired() {
        return mResizeRequired;
    }


}
