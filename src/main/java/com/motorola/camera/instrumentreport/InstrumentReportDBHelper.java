/*
 * Defines the SQLite schema of a single events table that holds KPI and current-drain measurement
 * rows, and drives its lifecycle through the SQLiteOpenHelper callbacks. The framework calls
 * onCreate when the database has no table yet, and calls onUpgrade or onDowngrade when the stored
 * version differs from DATABASE_VERSION. Both of those paths drop the table and build it again, so
 * any version change discards every recorded row. The column and key-type constants are public so
 * that writers and readers elsewhere build ContentValues and queries against the same names and
 * the same keytype values.
 */
package com.motorola.camera.instrumentreport;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.motorola.camera.Util;

public class InstrumentReportDBHelper extends SQLiteOpenHelper {
    private static final String TAG = InstrumentReportDBHelper.class.getSimpleName();

    //Database Name and version
    public static final int DATABASE_VERSION = 11; //Increase version if change to
                                                   // existing db tables/columns.
    public static final String DATABASE_NAME = "KPIAndCurrentDrain.db";

    //Table and columns
    public static final String TABLE_EVENTS = "events";
    /**
     * This is the platform's standard _id column name, which cursor adapters expect as the row
     * identifier.
     */
    public static final String COLUMN_NAME_REC_NO = BaseColumns._ID;
    public static final String COLUMN_NAME_KEY_TAG = "keytag";
    public static final String COLUMN_NAME_KEY_VALUE = "keyvalue";
    public static final String COLUMN_NAME_KEY_TYPE = "keytype";
    public static final String COLUMN_NAME_TAG_LEVEL = "taglevel";
    public static final String COLUMN_NAME_PARENT_TAG = "parenttag";
    public static final String COLUMN_NAME_RESOLUTION = "resolution";
    public static final String COLUMN_NAME_HDR = "hdr";
    public static final String COLUMN_NAME_FLASH = "flash";
    public static final String COLUMN_NAME_PANORAMA = "panorama";
    public static final String COLUMN_NAME_FOCUS = "focus";
    public static final String COLUMN_NAME_VIDEO_MODE = "videomode";
    public static final String COLUMN_NAME_CAMERA = "camera";
    public static final String COLUMN_NAME_GEOTAG = "geotag";
    public static final String COLUMN_NAME_SHUTTER_TONE = "shutterttone";
    public static final String COLUMN_NAME_FRONT_CAMERA = "frontcamera";
    public static final String COLUMN_NAME_COLD_START = "coldstart";
    public static final String COLUMN_NAME_LAUNCH_TYPE = "launchtype";
    public static final String COLUMN_NAME_TIME_STAMP = "timestamp";
    public static final String COLUMN_NAME_USECASE_DURATION = "usecaseduration";
    public static final String COLUMN_NAME_CALIBRATION_VALUE = "calbrtnvalue";
    public static final String COLUMN_NAME_CALIBRATION_KEY_TYPE = "calibrationkeytype";
    public static final String COLUMN_NAME_BATTERY_TEMPERATURE = "batterytemp";
    public static final String COLUMN_NAME_BATTERY_LEVEL = "batterylevel";
    public static final String COLUMN_NAME_MEDIA_SERVER_USAGE = "mediaserver";
    public static final String COLUMN_NAME_QCDAEMON_USAGE = "qcdaemon";
    public static final String COLUMN_NAME_MOT_CAMERA_USAGE = "motcam";
    public static final String COLUMN_NAME_CURRENT_DRAIN = "currentdrain";

    //Key Types
    public static final String KEY_TYPE_KPI = "KPI";
    /**
     * Along with KEY_TYPE_KPI, these are the values written to the keytype column, which is NOT
     * NULL, so every insert must supply one of them.
     */
    public static final String KEY_TYPE_CURRENT_DRAIN = "Current Drain";
    public static final String KEY_TYPE_CALIBRATION_BACK_CAM = "CalibrationBackCam";
    public static final String KEY_TYPE_CALIBRATION_FRONT_CAM = "CalibrationFrontCam";
    public static final String KEY_TYPE_VIDEO_ANALYSIS = "VideoAnalysis";

    /**
     * AUTOINCREMENT keeps _id values from being reused after deletes, and keytag and keytype are
     * NOT NULL, so an insert without either one fails. SQLite treats declared types such as
     * DOUBLE, LONG and BOOLEAN only as column affinities, so it does not reject values of other
     * types.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + TABLE_EVENTS + " ( " +
            COLUMN_NAME_REC_NO + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
            COLUMN_NAME_KEY_TAG + " TEXT NOT NULL, " +
            COLUMN_NAME_KEY_VALUE + " DOUBLE, " +
            COLUMN_NAME_KEY_TYPE + " TEXT NOT NULL, " +
            COLUMN_NAME_TAG_LEVEL + " INTEGER, " +
            COLUMN_NAME_PARENT_TAG + " TEXT, " +
            COLUMN_NAME_USECASE_DURATION + " LONG, " +
            COLUMN_NAME_HDR + " TEXT, " +
            COLUMN_NAME_FLASH + " TEXT, " +
            COLUMN_NAME_PANORAMA + " BOOLEAN, " +
            COLUMN_NAME_FOCUS + " TEXT, " +
            COLUMN_NAME_GEOTAG + " BOOLEAN, " +
            COLUMN_NAME_SHUTTER_TONE + " BOOLEAN, " +
            COLUMN_NAME_VIDEO_MODE + " TEXT, " +
            COLUMN_NAME_CAMERA + " TEXT, " +
            COLUMN_NAME_RESOLUTION + " TEXT, " +
            COLUMN_NAME_FRONT_CAMERA + " BOOLEAN, " +
            COLUMN_NAME_COLD_START + " BOOLEAN, " +
            COLUMN_NAME_LAUNCH_TYPE + " TEXT, " +
            COLUMN_NAME_TIME_STAMP + " long," +
            COLUMN_NAME_CALIBRATION_VALUE + " TEXT," +
            COLUMN_NAME_CALIBRATION_KEY_TYPE + " BOOLEAN, " +
            COLUMN_NAME_BATTERY_TEMPERATURE + " TEXT, " +
            COLUMN_NAME_BATTERY_LEVEL + " TEXT, " +
            COLUMN_NAME_MEDIA_SERVER_USAGE + " TEXT, " +
            COLUMN_NAME_QCDAEMON_USAGE + " TEXT, " +
            COLUMN_NAME_MOT_CAMERA_USAGE + " TEXT, " +
            COLUMN_NAME_CURRENT_DRAIN + " TEXT" +
            " );";

    /**
     * IF EXISTS lets the drop succeed even when the table is absent, for example after a create
     * that failed.
     */
    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + TABLE_EVENTS;

    /**
     * A null CursorFactory selects the default cursor. The file is not opened here; it is opened
     * on the first call to getReadableDatabase or getWritableDatabase, and those calls trigger the
     * callbacks below.
     */
    public InstrumentReportDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        if (Util.DEBUG) Log.d(TAG, "constructor");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        if (Util.DEBUG) Log.d(TAG, "onCreate");

        // A failed CREATE is only logged, not rethrown, so opening the database still goes ahead.
        try {
            db.execSQL(SQL_CREATE_ENTRIES);
            if (Util.DEBUG) Log.d(TAG, "DB created " + db.getPath());
        } catch (SQLException e) {
            Log.e(TAG, "Error " + e + " creating sql database using query " + SQL_CREATE_ENTRIES);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Util.DEBUG) Log.d(TAG, "onUpgrade");
        // The drop has to run before onCreate, because CREATE TABLE has no IF NOT EXISTS clause
        // and fails while the old table still exists.
        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (Util.DEBUG) Log.d(TAG, "onDowngrade");
        // A downgrade reuses the drop-and-recreate path; without this override the base class
        // would throw on a lower version.
        onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        if (Util.DEBUG) Log.d(TAG, "onOpen");
        super.onOpen(db);
    }

}
