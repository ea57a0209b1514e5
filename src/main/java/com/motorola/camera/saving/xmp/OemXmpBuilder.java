package com.motorola.camera.saving.xmp;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;

/**
 * Builds the XMP block of the OEM camera namespace (OemXmpConstants) for a saved image. Only the
 * properties that were set are written, so a reader can tell an absent property from a false
 * one.
 */
public class OemXmpBuilder {
    private String mSpecialTypeId;
    private String mBurstId;
    private Boolean mIsPrimaryInBurst;

    public OemXmpBuilder() {
    }

    /**
     * The special type of the image, e.g. BestShotProvider.SPECIAL_TYPE_BESTSHOT.
     */
    public void setSpecialTypeId(String specialTypeId) {
        mSpecialTypeId = specialTypeId;
    }

    /**
     * The id shared by every image of one burst.
     */
    public void setBurstId(String burstId) {
        mBurstId = burstId;
    }

    /**
     * Whether this image is the one a gallery shows for its burst.
     */
    public void setIsPrimaryInBurst(boolean isPrimary) {
        mIsPrimaryInBurst = isPrimary;
    }

    public XMPMeta build() throws XMPException {
        // Registering an already registered namespace with the same prefix is a no-op.
        XMPMetaFactory.getSchemaRegistry().registerNamespace(
                OemXmpConstants.NAMESPACE_URI, OemXmpConstants.NAMESPACE_PREFIX);

        XMPMeta meta = XMPMetaFactory.create();
        if (mSpecialTypeId != null) {
            meta.setProperty(OemXmpConstants.NAMESPACE_URI,
                    OemXmpConstants.PROPERTY_SPECIAL_TYPE_ID, mSpecialTypeId);
        }
        if (mBurstId != null) {
            meta.setProperty(OemXmpConstants.NAMESPACE_URI,
                    OemXmpConstants.PROPERTY_BURST_ID, mBurstId);
        }
        if (mIsPrimaryInBurst != null) {
            meta.setPropertyBoolean(OemXmpConstants.NAMESPACE_URI,
                    OemXmpConstants.PROPERTY_BURST_PRIMARY, mIsPrimaryInBurst);
        }
        return meta;
    }
}
