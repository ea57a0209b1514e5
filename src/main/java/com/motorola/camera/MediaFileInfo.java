/*
 * Holds a media item's URI and MIME type in two final public fields.
 */
package com.motorola.camera;

import android.net.Uri;

public class MediaFileInfo {
    public final Uri mUri;
    public final String mMimeType;

    public MediaFileInfo(Uri uri, String mimeType) {
        mUri = uri;
        mMimeType = mimeType;
    }
}
