package com.motorola.camera.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.settings.LocationEulaSetting;
import com.motorola.camera.settings.LocationSetting;
import com.motorola.camera.settings.QuickDrawSetting;
import com.motorola.camera.settings.behavior.PersistBooleanBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the provider to access and manipulate a limited set of camera
 * settings.
 *
 * The settings include:
 * - Geo tagging
 * - Quick draw capture
 */
public class SettingsProvider extends ContentProvider {

    /** The class tag for use with the Log class. */
    private static final String TAG = SettingsProvider.class.getSimpleName();

    /** This is the mime type of the data provided. */
    private static final String SETTINGS_TYPE = "vnd.android.cursor.dir/settings";

    /**
     * This is a column string map that has to be sync with actual settings
     * columns.
     */
    private static final String[] SETTINGS_COLS = {
        SettingsStore.GEO_TAG,
        SettingsStore.QUICK_CAPTURE
    };

    /**
     * The URI constants map for access
     */
    private static final UriMatcher URI_MATCHER = new UriMatcher(
            UriMatcher.NO_MATCH);

    private static final int SETTINGS_IDX = 100;

    static {
        URI_MATCHER.addURI(SettingsStore.AUTHORITY,
                SettingsStore.SETTINGS,
                SETTINGS_IDX);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(final Uri uri, final String[] projection,
                        final String selection, final String[] selectionArgs,
                        final String sortOrder) {

        if (Util.DEBUG) {
            Log.d(TAG, "query uri:" + uri + " projection:" +
                    Arrays.toString(projection) + " selection:" + selection +
                    " args:" + Arrays.toString(selectionArgs));
        }

        MatrixCursor cursor = null;
        if (URI_MATCHER.match(uri) == SETTINGS_IDX) {
            String[] tblSelects = null;
            if (projection == null) {
                tblSelects = SETTINGS_COLS;
            } else {
                tblSelects = verifyColumnNames(projection);
            }
            if (tblSelects.length >= 1) {
                cursor = new MatrixCursor(tblSelects);
                this.buildSettingsCursor(cursor);
            }
        }
        return cursor;
    }

    @Override
    public String getType(final Uri uri) {
        if (Util.DEBUG) {
            Log.d(TAG, "getType: " + uri);
        }

        int uIdx = URI_MATCHER.match(uri);
        String type = null;
        switch (uIdx) {
            case SETTINGS_IDX:
                type = SETTINGS_TYPE;
                break;
            default:
                type = null;
        }

        return type;
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    @Override
    public int delete(final Uri uri, final String selection,
                      final String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(final Uri uri, final ContentValues values,
                      final String selection, final String[] selectionArgs) {
        int updateCnt = 0;
        boolean updated = false;
        if (Util.DEBUG) {
            Log.d(TAG, "update uri:" + uri + " selection:" + selection +
                    " args:" + Arrays.toString(selectionArgs) + " values:" +
                    values);
        }

        if (URI_MATCHER.match(uri) == SETTINGS_IDX) {
            // We currently supporting Geo Tagging and QuickDrawCapture
            // settings. These are the columns to the settings provide and we
            // should really update them here.

            if (values.containsKey(SettingsStore.GEO_TAG)) {
                // sets whether this is Geo Tagging set or not.
                Boolean geo = values.getAsBoolean(SettingsStore.GEO_TAG);
                // A null value is not written.
                if (geo != null) {
                    LocationSetting ls = new LocationSetting();
                    ls.getPersistBehavior().performWrite(ls, geo);
                    updated = true;

                    // We also need to set the Eula present if geo tag has been set
                    if (geo) {
                        LocationEulaSetting eula = new LocationEulaSetting();
                        eula.getPersistBehavior().performWrite(eula, true);
                    }
                }
            }

            if (values.containsKey(SettingsStore.QUICK_CAPTURE)) {
                // set whether this is Quick Draw Capture
                Boolean quick = values.getAsBoolean(SettingsStore.QUICK_CAPTURE);
                if (quick != null) {
                    QuickDrawSetting lqd = new QuickDrawSetting();
                    lqd.getPersistBehavior().performWrite(lqd, quick);
                    updated = true;
                }
            }
            updateCnt = updated ? 1 : 0;

        }

        return updateCnt;
    }

    /**
     * helper function to verify projection points to one of the known valid
     * settings column names
     *
     * @param askCols the column of settings to get.
     * @return the valid columns or empty if none are found.
     */
    private String[] verifyColumnNames(final String[] askCols) {
        List<String> rtnCols = new ArrayList<String>();
        List<String> intCols = Arrays.asList(SETTINGS_COLS);
        for (String col: askCols) {
            if (intCols.contains(col)) {
                rtnCols.add(col);
            }
        }

        return rtnCols.toArray(new String[rtnCols.size()]);
    }

    /**
     * This function handles actually reading the current setting value for the
     * items requested and inserting into the provided cursor.
     * @param sCur the cursor to write into.
     */
    private void buildSettingsCursor(final MatrixCursor sCur) {
        List<String> axCol = Arrays.asList(sCur.getColumnNames());
        MatrixCursor.RowBuilder bldr = sCur.newRow();
        for (String col: axCol) {
            if (SettingsStore.GEO_TAG.equals(col)) {
                LocationSetting ls = new LocationSetting();
                PersistBooleanBehavior persi = (PersistBooleanBehavior)ls.getPersistBehavior();
                persi.performRead(ls);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bldr.add(col,ls.getValue());
                } else {
                    bldr.add(ls.getValue());
                }
            } else if (SettingsStore.QUICK_CAPTURE.equals(col)) {
                QuickDrawSetting gqd = new QuickDrawSetting();
                PersistBooleanBehavior persq = (PersistBooleanBehavior)gqd.getPersistBehavior();
                persq.performRead(gqd);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    bldr.add(col,gqd.getValue());
                } else {
                    bldr.add(gqd.getValue());
                }
            }
        }
    }
}
