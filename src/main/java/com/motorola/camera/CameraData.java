/*
 * Holds the metadata of one captured image or video in a Bundle keyed by the string constants, so
 * the record can travel wherever a Bundle can. The constructors fill the type, file name, media id
 * and URI, plus an optional date taken or extra fields, and the getters read them back, giving 0
 * or null for keys that were never set.
 */
package com.motorola.camera;

import android.content.ContentUris;
import android.net.Uri;
import android.os.Bundle;

public class CameraData {
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public static final String ID = "ID";
    public static final String SEQ_ID = "SEQ_ID";
    public static final String DATA_TYPE = "DATE_TYPE";
    public static final String DATE_TAKEN = "DATE_TAKEN";
    public static final String FILE_NAME = "FILE_NAME";
    public static final String ORIENTATION = "ORIENTATION";
    public static final String THUMB_DATA = "THUMB_DATA";
    public static final String BEST_SHOT = "BEST_SHOT";
    public static final String URI = "URI";

    private Bundle mBundle = new Bundle();

    /**
     * ID is parsed from the last path segment of the URI; with a null URI no ID is stored and
     * getId returns 0, while URI is still stored as null.
     */
    public CameraData(Uri uri, String displayName, int type) {
        mBundle.putInt(DATA_TYPE, type);
        mBundle.putString(FILE_NAME, displayName);

        if (uri != null) {
            mBundle.putLong(ID, ContentUris.parseId(uri));
        }

        mBundle.putParcelable(URI, uri);
    }

    public CameraData(Uri uri, String displayName, int type, Bundle bundle) {
        this(uri, displayName, type);

        // Applied after the base fields, so any matching key in the supplied bundle, such as ID or
        // URI, overwrites the value derived from the arguments.
        mBundle.putAll(bundle);
    }

    public CameraData(Uri uri, String displayName, long dateTaken, int type) {
        this(uri, displayName, type);
        mBundle.putLong(DATE_TAKEN, dateTaken);
    }


    public int getDataType() {
        return mBundle.getInt(DATA_TYPE);
    }

    public long getId() {
        return mBundle.getLong(ID);
    }

    public String getFileName() {
        return mBundle.getString(FILE_NAME);
    }

    public long getDateTaken() {
        // Returns 0 unless the dateTaken constructor or a supplied bundle set DATE_TAKEN.
        return mBundle.getLong(DATE_TAKEN);
    }

    public int getOrientation() {
        return mBundle.getInt(ORIENTATION);
    }

    public Uri getUri() {
        return (Uri) mBundle.getParcelable(URI);
    }

    public Bundle getBundle() {
        // Returns the live Bundle, so changes made through it alter this object.
        return mBundle;
    }

    @Override
    public String toString() {
        return "CameraData(" + mBundle + ")";
    }
}
