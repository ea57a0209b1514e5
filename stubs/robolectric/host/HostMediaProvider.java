/*
 * Each media URI maps to the images or the video table, and item URIs narrow to their row by
 * putting _id first among the selection arguments. Observers are notified when rows change.
 * Thumbnails are decoded from the file that a row's _data names and are handed back as a JPEG. The
 * database opens on first use.
 */
package host;

import android.content.ClipDescription;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's media provider (authority "media") as the app knows it: the Images and
 * Video tables of external storage, with the columns the app writes and reads, kept in SQLite. As
 * on the phone, a row names its file by _data, and the provider derives the bucket (the folder)
 * from it. Robolectric's own media provider is the scoped-storage one, which refuses _data.
 */
public class HostMediaProvider extends ContentProvider {

    public static final String AUTHORITY = "media";

    private static final String IMAGES = "images";
    private static final String VIDEO = "video";

    private static final int IMAGES_DIR = 1;
    private static final int IMAGES_ID = 2;
    private static final int VIDEO_DIR = 3;
    private static final int VIDEO_ID = 4;

    private static final String COMMON_COLUMNS = "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "_data TEXT, _display_name TEXT, title TEXT, mime_type TEXT, _size INTEGER,"
            + "datetaken INTEGER, date_added INTEGER, latitude DOUBLE, longitude DOUBLE,"
            + "bucket_id TEXT, bucket_display_name TEXT";

    private final UriMatcher mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mHelper;

    /**
     * Only the external images and video paths match. The phone's provider also serves audio,
     * files and the internal volume, which here give null from query or an
     * IllegalArgumentException from insert, delete and update.
     */
    public HostMediaProvider() {
        mMatcher.addURI(AUTHORITY, "external/images/media", IMAGES_DIR);
        mMatcher.addURI(AUTHORITY, "external/images/media/#", IMAGES_ID);
        mMatcher.addURI(AUTHORITY, "external/video/media", VIDEO_DIR);
        mMatcher.addURI(AUTHORITY, "external/video/media/#", VIDEO_ID);
    }

    @Override
    public boolean onCreate() {
        // An in-memory database: the phone's media store as it is at boot, empty.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + IMAGES + " (" + COMMON_COLUMNS
                        + ", orientation INTEGER, width INTEGER, height INTEGER)");
                db.execSQL("CREATE TABLE " + VIDEO + " (" + COMMON_COLUMNS
                        + ", duration INTEGER, resolution TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** Attaches the provider to the application the first time it is used. */
    private synchronized SQLiteDatabase db() {
        // On the phone the system attaches the provider. Here the first query, insert, delete or
        // update does it, and attachInfo runs onCreate, which creates mHelper.
        if (mHelper == null) {
            ProviderInfo info = new ProviderInfo();
            info.authority = AUTHORITY;
            info.name = HostMediaProvider.class.getName();
            info.exported = true;
            attachInfo(RuntimeEnvironment.getApplication(), info);
        }
        return mHelper.getWritableDatabase();
    }

    private String table(int match) {
        switch (match) {
            case IMAGES_DIR:
            case IMAGES_ID:
                return IMAGES;
            case VIDEO_DIR:
            case VIDEO_ID:
                return VIDEO;
            default:
                return null;
        }
    }

    private static boolean isItem(int match) {
        return match == IMAGES_ID || match == VIDEO_ID;
    }

    /** The selection of the URI (an item's id as a parameter) joined with the caller's. */
    private static String selection(int match, String selection) {
        if (!isItem(match)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id = ?" : "_id = ? AND (" + selection + ")";
    }

    private static String[] selectionArgs(Uri uri, int match, String[] args) {
        if (!isItem(match)) {
            return args;
        }
        String id = uri.getLastPathSegment();
        if (args == null) {
            return new String[] { id };
        }
        String[] all = new String[args.length + 1];
        all[0] = id;
        System.arraycopy(args, 0, all, 1, args.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        int match = mMatcher.match(uri);
        String table = table(match);
        if (table == null) {
            return null;
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        Cursor cursor = builder.query(db(), projection, selection(match, selection),
                selectionArgs(uri, match, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (mMatcher.match(uri)) {
            case IMAGES_DIR:
                return "vnd.android.cursor.dir/image";
            case IMAGES_ID:
                return "vnd.android.cursor.item/image";
            case VIDEO_DIR:
                return "vnd.android.cursor.dir/video";
            case VIDEO_ID:
                return "vnd.android.cursor.item/video";
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = mMatcher.match(uri);
        String table = table(match);
        if (table == null || isItem(match)) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        ContentValues row = new ContentValues(values);
        String data = row.getAsString(MediaStore.MediaColumns.DATA);
        if (data != null) {
            // The bucket is the folder of the file, as the media scanner computes it.
            File parent = new File(data).getParentFile();
            if (parent != null) {
                row.put("bucket_id", String.valueOf(parent.toString().toLowerCase().hashCode()));
                row.put("bucket_display_name", parent.getName());
            }
        }
        row.put("date_added", System.currentTimeMillis() / 1000);
        long id = db().insertOrThrow(table, null, row);
        Uri inserted = ContentUris.withAppendedId(uri, id);
        getContext().getContentResolver().notifyChange(inserted, null);
        return inserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = mMatcher.match(uri);
        String table = table(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        int count = db().delete(table, selection(match, selection),
                selectionArgs(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = mMatcher.match(uri);
        String table = table(match);
        if (table == null) {
            throw new IllegalArgumentException("Unknown URL " + uri);
        }
        int count = db().update(table, values, selection(match, selection),
                selectionArgs(uri, match, selectionArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    /**
     * An image's or a video's thumbnail, as the phone's provider makes it from the image or from
     * the video's first frame, at the size asked for (ContentResolver.EXTRA_SIZE) or the mini size.
     */
    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts)
            throws FileNotFoundException {
        int match = mMatcher.match(uri);
        if (!isItem(match) || !ClipDescription.compareMimeTypes("image/jpeg", mimeTypeFilter)) {
            return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
        }
        String data = null;
        try (Cursor c = query(uri, new String[] {MediaStore.MediaColumns.DATA}, null, null,
                null)) {
            if (c != null && c.moveToFirst()) {
                data = c.getString(0);
            }
        }
        Point size = opts != null ? opts.getParcelable(ContentResolver.EXTRA_SIZE) : null;
        try {
            BufferedImage picture = data == null ? null : match == VIDEO_ID
                    ? HostVideoFrames.firstFrame(new File(data)) : ImageIO.read(new File(data));
            byte[] jpeg = picture == null ? null : HostVideoFrames.thumbnail(picture,
                    size != null ? size.x : 512, size != null ? size.y : 384);
            if (jpeg == null) {
                throw new FileNotFoundException("No thumbnail for " + uri);
            }
            File thumb = File.createTempFile("thumb", ".jpg", getContext().getCacheDir());
            Files.write(thumb.toPath(), jpeg);
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(thumb,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            thumb.delete();
            return new AssetFileDescriptor(pfd, 0, jpeg.length);
        } catch (IOException e) {
            FileNotFoundException fnf = new FileNotFoundException("No thumbnail for " + uri);
            fnf.initCause(e);
            throw fnf;
        }
    }
}
