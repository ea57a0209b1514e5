/*
 * Keeps one SQLite table that maps a media store row id to a special type string, opened through a
 * single shared helper instance per process. Schema changes are handled by dropping and recreating
 * the table, so stored mappings do not survive a version change.
 */
package com.motorola.camera.provider.bestshotprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TypeIDDatabase extends SQLiteOpenHelper {

    /**
     * The media store id is the integer primary key, so the table holds at most one type string
     * per id.
     */
    private static final String DB_CREATE_SQL = "CREATE TABLE " +
            TypeIDDatabase.TABLE_NAME +
            " (" +
            TypeIDDatabase.MEDIA_STORE_ID +
            " INTEGER PRIMARY KEY, " +
            TypeIDDatabase.SPECIAL_TYPE_ID +
            " TEXT NOT NULL)";
    private static final String DB_DROP_SQL = "DROP TABLE IF EXISTS " + TypeIDDatabase.TABLE_NAME;
    private static final String DB_NAME = "bestshot_provider.db";
    /**
     * Raising this value makes onUpgrade run on existing databases, which discards every stored
     * row.
     */
    private static final int DB_VERSION = 2;
    public static final String MEDIA_STORE_ID = "media_store_id";
    public static final String SPECIAL_TYPE_ID = "special_type_id";
    public static final String TABLE_NAME = "special_types_mapper";
    private static volatile TypeIDDatabase mHelper = null;

    /**
     * Double-checked locking on the volatile field builds the helper at most once, and only the
     * context from the first successful call reaches the constructor.
     */
    public static TypeIDDatabase get(Context ctxt) {
        if (mHelper == null) {
            synchronized (TypeIDDatabase.class) {
                if (mHelper == null) {
                    mHelper = new TypeIDDatabase(ctxt);
                }
            }
        }
        return mHelper;
    }

    TypeIDDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(DB_CREATE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        // The drop ignores oldVer and newVer, so an upgrade from any earlier version ends with an
        // empty table.
        db.execSQL(DB_DROP_SQL);
        db.execSQL(DB_CREATE_SQL);
    }
}
