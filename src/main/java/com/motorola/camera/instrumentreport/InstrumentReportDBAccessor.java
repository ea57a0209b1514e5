package com.motorola.camera.instrumentreport;

import static android.provider.BaseColumns._ID;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.util.ArrayList;

/**
 * This class is used as helper class to insert and
 * retrieve the kpi data from the data base
 *
 */
public class InstrumentReportDBAccessor {
    private static final String TAG = InstrumentReportDBAccessor.class.getSimpleName();
    private InstrumentReportDBHelper mInstrumentReportDBHelper;
    /**
     * Opened lazily by the data methods, closed by stop, and used only inside synchronized
     * methods.
     */
    SQLiteDatabase mDB;

    private static InstrumentReportDBAccessor sInstrumentReportDBAccessor;

    // Constants to be used when performing data request on the DB
    public static final String COLUMNS = "COLUMNS";
    public static final String ROW_SELECTION = "ROW_SELECTION";
    public static final String SELECTION_ARGS = "SELECTION_ARGS";
    public static final String GROUP_BY = "GROUP_BY";
    public static final String HAVING = "HAVING";
    public static final String ORDER_BY = "ORDER_BY";
    public static final String RAW_SQL = "RAW_SQL";

    // Constants to be used when accessing the DB
    public static final String WHERE_CLAUSE = "WHERE_CLAUSE";
    public static final String WHERE_ARGS = "WHERE_ARGS";

    // order by clause:
    // when the row limit for a kpi is reached
    // by inserting a new kpi then the row being overwritten
    // is the one with the minimum "timestamp" value
    private static final String INSERTQUERY_ORDERBY = "timestamp ASC";

    // columns to use inside of the insert query
    // "as a part of overwriting the old kpis" and "checking the row limit"
    private static final String[] INSERTQUERY_COLUMNS = {
        _ID,
        "timestamp",
    };

    /**
     * Volatile because start() is not synchronized. While set, insert, delete and both queries
     * return their defaults without touching the database. bulkInsert does not consult it.
     */
    private volatile boolean mStopped;

    /**
     * Gets the instrument report database accessor instance
     */
    public synchronized static InstrumentReportDBAccessor getInstance() {
        if(null == sInstrumentReportDBAccessor) {
            sInstrumentReportDBAccessor  = new InstrumentReportDBAccessor();
        }
        return sInstrumentReportDBAccessor;
    }

    private InstrumentReportDBAccessor() {
        Context context = CameraApp.getInstance();
        mInstrumentReportDBHelper = new InstrumentReportDBHelper(context);
    }

    /**
     * Method is used to start this class
     */
    public void start() {
        // Only clears the flag; the next data call reopens the connection.
        mStopped = false;
    }

    /**
     * Method is called to stop the class/close the DB
     */
    public synchronized void stop() {
        // Set before closing, so calls made afterwards return defaults instead of reopening the
        // database.
        mStopped = true;

        if((null != mDB) && mDB.isOpen()) {
            mDB.close();

            if (Util.DEBUG) {
                Log.d(TAG, "DB is closed");
            }
        }

        // The helper is closed too; a later getWritableDatabase reopens it.
        mInstrumentReportDBHelper.close();
    }

    /**
     * Method to insert data into sqlite data base
     *
     * @param dataRequest content values containing info to be inserted
     * @return id of the inserted row, or the number of rows updated
     *         when an old row was overwritten; -1 on failure
     */
    public synchronized long insertData(ContentValues dataRequest) {
        long id = -1;

        if(!mStopped) {
            // Reopens after stop or an external close. If opening fails, the method returns -1.
            if((null == mDB) || !mDB.isOpen()) {
                try {
                    mDB = mInstrumentReportDBHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    Log.e(TAG, "Exception getting DB connection:" + e);
                    return id;
                }
            }

            // Set on every insert, so an overwritten row gets a fresh time and becomes the newest
            // for its keytag.
            dataRequest.put("timestamp", System.currentTimeMillis());

            // From here, an SQL failure returns 0, not -1. The value -1 means stopped or no
            // connection.
            id = 0;

            Cursor res = null;
            try {
                String selection = "keytag = ?";
                // A missing keytag becomes the text "null", which matches rows whose keytag is
                // that string.
                String[] selectionArgs = {
                        String.valueOf(dataRequest.getAsString("keytag"))
                };

                // Get the number of rows in database for provided kpi name
                res = mDB.query("events", INSERTQUERY_COLUMNS, selection,
                        selectionArgs, null, null, INSERTQUERY_ORDERBY);

                // check if the limit is already reached
                if (res != null && res.getCount() >= 10) {
                    // if so get the id of row with min time stamp value
                    // and it's value has already been retrieved by above query result
                    res.moveToFirst();
                    // Rows are sorted oldest first, so the first one is overwritten. This caps
                    // each keytag at 10 rows: the 11th insert replaces the oldest, and the count
                    // stays at 10.
                    int rowId = res.getInt(res.getColumnIndex(_ID));
                    // update the data of the row
                    String[] rowToDelete = {
                            String.valueOf(rowId)
                    };
                    // Returns the number of rows changed, 1, not a row id.
                    id = mDB.update("events", dataRequest, _ID + "=?",
                            rowToDelete);
                } else {
                    // if limit has not been reached, then add a new row
                    id = mDB.insertOrThrow("events", null, dataRequest);
                }
            } catch (SQLException e) {
                Log.e(TAG, "Error inserting data:" + e);
            } finally {
                if (res != null) {
                    res.close();
                }
            }

        }
        return id;
    }

    /**
     * Bulk insert external data
     * @param list list of content values
     * @return id of the last inserted row, or -1 on failure
     */
    public synchronized long bulkInsert(ArrayList<ContentValues> list) {
        // An empty list returns 0 after committing an empty transaction.
        long id = 0;

        if((null == mDB) || !mDB.isOpen()) {
            try {
                mDB = mInstrumentReportDBHelper.getWritableDatabase();
            } catch (SQLiteException e) {
                Log.e(TAG, "Exception getting DB connection:" + e);
                return -1;
            }
        }

        try {
            // One transaction for all rows. On failure, endTransaction runs without
            // setTransactionSuccessful, so none of the rows are kept.
            mDB.beginTransaction();

            for (ContentValues cv : list) {
                // Rows are inserted as given, with no timestamp added and no 10-row cap.
                id = mDB.insertOrThrow("events", null, cv);
            }

            mDB.setTransactionSuccessful();
        } catch (SQLiteException e) {
            Log.e(TAG, "Exception getting DB connection:" + e);
            return -1;
        } finally {
            mDB.endTransaction();
        }

        return id;
    }

    /**
     * Method to delete the specified data from the DB
     *
     * @param dataRequest bundle containing the where clause info
     * @return number of rows deleted
     */
    public synchronized int deleteData(Bundle dataRequest) {
        // Returns 0 when stopped or when the database cannot be opened. A missing WHERE_CLAUSE
        // passes null, which deletes every row in events.
        int res = 0;

        if(!mStopped) {
            if((null == mDB) || !mDB.isOpen()) {
                try {
                    mDB = mInstrumentReportDBHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    Log.e(TAG, "Exception getting DB connection:" + e);
                    return res;
                }
            }

            // Delete
            res = mDB.delete("events",
                    dataRequest.getString(WHERE_CLAUSE), dataRequest.getStringArray(WHERE_ARGS));
        }
        return res;
    }

    /**
     * Method to deal with queries
     * @param dataRequest bundle containing info based on which query will be performed
     * @return Cursor object pointing to the return data
     */
    public synchronized Cursor queryData(Bundle dataRequest) {
        // The caller owns the returned cursor and must close it. It is null when stopped or when
        // the connection fails.
        Cursor res = null;

        if(!mStopped) {
            if((null == mDB) || !mDB.isOpen()) {
                try {
                    mDB = mInstrumentReportDBHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    Log.e(TAG, "Exception getting DB connection:" + e);
                    return res;
                }
            }

            // Missing bundle keys pass null, meaning all columns, all rows, and no grouping,
            // filter or ordering.
            res = mDB.query("events",
                    dataRequest.getStringArray(COLUMNS),
                    dataRequest.getString(ROW_SELECTION),
                    dataRequest.getStringArray(SELECTION_ARGS),
                    dataRequest.getString(GROUP_BY),
                    dataRequest.getString(HAVING),
                    dataRequest.getString(ORDER_BY));

        }

        return res;
    }

    /**
     * Method will perform a raw query on the data base
     * @param dataRequest bundle containing info needed for the raw sql query
     * @return Cursor object pointing to the return data
     */
    public synchronized Cursor rawQueryData(Bundle dataRequest) {
        Cursor res = null;

        if(!mStopped) {
            if((null == mDB) || !mDB.isOpen()) {
                try {
                    mDB = mInstrumentReportDBHelper.getWritableDatabase();
                } catch (SQLiteException e) {
                    Log.e(TAG, "Exception getting DB connection:" + e);
                    return res;
                }
            }

            // RAW_SQL must be present. SELECTION_ARGS fill its ? placeholders in order. The caller
            // closes the cursor.
            res = mDB.rawQuery(dataRequest.getString(RAW_SQL),
                    dataRequest.getStringArray(SELECTION_ARGS));
        }

        return res;
    }
}
