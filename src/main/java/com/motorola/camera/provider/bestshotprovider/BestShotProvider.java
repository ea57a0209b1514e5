package com.motorola.camera.provider.bestshotprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Log;

import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This Content provider provides information about best shot related images
 * in the media store, along with names, descriptions and icons for their
 * special types.
 */
public class BestShotProvider extends ContentProvider {
    /** The path expressions supported by this provider. */
    public static final String PATH_TYPE = "type";
    public static final String PATH_DATA = "data";
    public static final String PATH_ICON = "icon";
    public static final String PATH_DELETE = "delete";

    /** Constants defining the supported action types. */
    public static final String SPECIAL_TYPE_BESTSHOT =
            SpecialType.BestShotType.name();

    private static final String TAG = BestShotProvider.class.getSimpleName();

    private static final String MATCH_REMAINDER = "/*";
    private static final String MATCH_PATH_TYPE =
            PATH_TYPE + MATCH_REMAINDER;
    private static final String MATCH_PATH_DATA =
            PATH_DATA + MATCH_REMAINDER;
    private static final String MATCH_PATH_DELETE_BY_ID = PATH_DELETE + "/#";

    private static final int QUERY_TYPE = 1;
    private static final int QUERY_DATA = 2;
    private static final int LOAD_ICON_SMALL = 3;
    private static final int LOAD_ICON_DIALOG = 4;
    private static final int DELETE_BY_ID = 5;

    /** Index of the resource ID segment in icon URI paths. */
    private static final int RESOURCE_ID_PATH_INDEX = 1;

    /**
     * Media store image table column indices for queries that need file names.
     */
    private static final int INDEX_ID = 0;
    private static final int INDEX_DATA = 1;
    private static final String READ_MODE = "r";

    /** The column names for the special type data query results. */
    private static final String SPECIAL_TYPE_NAME = "special_type_name";
    private static final String SPECIAL_TYPE_DESCRIPTION = "special_type_description";
    private static final String SPECIAL_TYPE_ICON_URI = "special_type_icon_uri";

    /** The activity column names for the special type data query results. */
    private static final String EDIT_ACTIVITY_PACKAGE_NAME = "edit_activity_package_name";
    private static final String EDIT_ACTIVITY_CLASS_NAME = "edit_activity_class_name";
    private static final String INTERACT_ACTIVITY_PACKAGE_NAME = "interact_activity_package_name";
    private static final String INTERACT_ACTIVITY_CLASS_NAME = "interact_activity_class_name";

    private static final String SPECIAL_TYPE_CONFIGURATION = "configuration";

    /**
     * Projection for reading the special type id from the database.
     */
    private static final String[] TYPE_ID_PROJECTION = {
            "special_type_id"
    };
    /** The special type constants. */
    public enum SpecialType {
        Unknown,
        None,
        BestShotType,
        OriginalType
    };

    /** Media store image table column names for queries that need file names. */
    private static final String[] FILE_NAME_PROJECTION = {
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.DATA,
    };

    /** The utility class to verify whether this app can access bestshot info. */
    private TrustedPartners mTrustedPartners;

    private String mAuthority;
    private UriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        super.attachInfo(context, info);

        // Load the trusted partner certificates.
        Set<String> trustedCertificates = new HashSet<>(Arrays.asList(context.getResources()
                .getStringArray(R.array.trusted_certificates)));
        mTrustedPartners = new TrustedPartners(context, trustedCertificates);

        // Save away the authority, it is used to build icon URIs.
        mAuthority = info.authority;

        // Save away the URI matcher for later queries.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(mAuthority, MATCH_PATH_TYPE, QUERY_TYPE);
        mUriMatcher.addURI(mAuthority, MATCH_PATH_DATA, QUERY_DATA);
        mUriMatcher.addURI(mAuthority,
                BestShotProviderUtils.getBadgeIconPathMatchExpression(),
                LOAD_ICON_SMALL);
        mUriMatcher.addURI(mAuthority,
                BestShotProviderUtils.getDialogIconPatchMatchExpression(),
                LOAD_ICON_DIALOG);
        mUriMatcher.addURI(mAuthority, MATCH_PATH_DELETE_BY_ID, DELETE_BY_ID);
    }

    @Override
    @Nullable
    public Cursor query(Uri uri,
                        String[] projection,
                        String selection,
                        String[] selectionArgs,
                        String sortOrder) {
        validateCallingPackage();

        switch (mUriMatcher.match(uri)) {
            case QUERY_TYPE:
                return queryType(uri);
            case QUERY_DATA:
                return queryData(uri, projection);
            case LOAD_ICON_SMALL:
            case LOAD_ICON_DIALOG:
            default:
                return null;
        }
    }

    private Cursor queryType(Uri uri) {
        // Log if needed.
        if (Util.DEBUG) {
            Log.d(TAG, "Query type for uri = " + uri);
        }

        // Extract the media store ID from the URI.
        long mediaStoreId =
                BestShotProviderUtils.getMediaStoreIdFromQueryTypeUri(uri);

        // Get writable database, a scan may update it.
        TypeIDDatabase database = TypeIDDatabase.get(getContext());
        SQLiteDatabase db = database.getWritableDatabase();

        // Query the table.
        return queryOrScanAndQuery(db, mediaStoreId);
    }

    private Cursor queryData(Uri uri, String[] projection) {
        // Log if needed.
        if (Util.DEBUG) {
            Log.d(TAG, "Query data uri = " + uri);
        }

        // Extract the special type id from the URI.
        String specialTypeIdString =
                BestShotProviderUtils.getSpecialTypeIdFromQueryDataUri(uri);

        // Map the string back into its corresponding enum member.
        SpecialType specialType = SpecialType.valueOf(specialTypeIdString);

        // Build an empty cursor with all of the requested fields holding null.
        MatrixCursor cursor = new MatrixCursor(projection);
        Object[] row = new Object[projection.length];

        // Make sure we fill in the requested information.
        for (int i = 0; i < projection.length; i++) {
            final String column = projection[i];
            switch (column) {
                case SPECIAL_TYPE_NAME:
                    if (specialType == SpecialType.BestShotType) {
                        row[i] = getContext().getString(R.string.best_shot_name);
                    } else if (specialType == SpecialType.OriginalType) {
                        row[i] = getContext().getString(R.string.original_shot_name);
                    }
                    break;

                case SPECIAL_TYPE_DESCRIPTION:
                    if (specialType == SpecialType.BestShotType) {
                        row[i] = getContext().getString(R.string.best_shot_desc_new);
                    } else if (specialType == SpecialType.OriginalType) {
                        row[i] = getContext().getString(R.string.orignal_shot_desc);
                    }
                    break;

                case SPECIAL_TYPE_ICON_URI:
                    row[i] = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT)
                            .authority(mAuthority).appendPath(PATH_ICON)
                            .appendPath(String.valueOf(R.drawable.ic_just_shot_18dp));
                    break;

                case SPECIAL_TYPE_CONFIGURATION:
                    row[i] = "badge";
                    break;

                case EDIT_ACTIVITY_PACKAGE_NAME:
                case EDIT_ACTIVITY_CLASS_NAME:
                case INTERACT_ACTIVITY_PACKAGE_NAME:
                case INTERACT_ACTIVITY_CLASS_NAME:
                    row[i] = "";
                    break;

                default:
                    throw new IllegalArgumentException("Unrecognized column in projection: "
                            + column);
            }
        }

        // Insert the row and return it to caller.
        cursor.addRow(row);
        return cursor;
    }

    private Cursor queryOrScanAndQuery(SQLiteDatabase db, long mediaStoreId) {
        // Query the table for the given media store ID.
        SpecialType type = queryTypeFromDb(db, mediaStoreId);

        // If we couldn't find it in the database, then that means cursor should have been empty.
        // So we will scan MediaStore for this URI, update our database, and try to query again.
        if (type == SpecialType.Unknown) {
            // Scan for the URI.
            scanUriAndUpdateDb(db, mediaStoreId);

            // Try to re-query the database.
            type = queryTypeFromDb(db, mediaStoreId);
        }

        // Create a matrix cursor and add the row if it is of one of the special types.
        MatrixCursor result = new MatrixCursor(new String[] {
                "special_type_id"
        });
        if (type != SpecialType.None && type != SpecialType.Unknown) {
            result.addRow(new Object[] {
                    type.name()
            });
        }

        // Return the result to the caller.
        return result;
    }

    private void scanUriAndUpdateDb(SQLiteDatabase db, long mediaStoreId) {
        // Detect what special type this URI is in.
        SpecialType specialType = detectSpecialType(mediaStoreId);
        if (specialType == SpecialType.Unknown) {
            return;
        }

        // Create the content values for the insert.
        ContentValues values = new ContentValues();
        values.put("media_store_id",
                mediaStoreId);
        values.put("special_type_id",
                specialType.name());

        // And let's insert the result into our database.
        db.replace("special_types_mapper", null, values);
    }

    private SpecialType detectSpecialType(long mediaStoreId) {
        // Create a storage image URI out of the given media store ID.
        ContentResolver resolver = getContext().getContentResolver();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                .buildUpon()
                .appendPath(String.valueOf(mediaStoreId))
                .build();

        // Query the file path from MediaStore for this image.
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri,
                    FILE_NAME_PROJECTION,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                // Get the path.
                String filePath = cursor.getString(INDEX_DATA);

                // An alternate shot whose best shot exists is the original.
                // A best shot whose alternate exists is the best shot.
                // Else, set the type to None.
                if (BestShotProviderUtils.hasBestShot(filePath)) {
                    return SpecialType.OriginalType;
                } else if (BestShotProviderUtils.hasAlternateShot(filePath)) {
                    return SpecialType.BestShotType;
                } else {
                    return SpecialType.None;
                }
            }
        } catch (SecurityException e) {
            Log.d(TAG, "Security exception while trying to query");
            return SpecialType.Unknown;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return SpecialType.None;
    }

    private SpecialType queryTypeFromDb(SQLiteDatabase db, long mediaStoreId) {
        SpecialType type;

        // Query the type.
        Cursor cursor = db.query("special_types_mapper",
                TYPE_ID_PROJECTION, "media_store_id=?",
                new String[] { String.valueOf(mediaStoreId)
                }, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                String specialTypeName = cursor.getString(cursor
                        .getColumnIndexOrThrow("special_type_id"));
                type = SpecialType.valueOf(specialTypeName);
            } else {
                type = SpecialType.Unknown;
            }
        } finally {
            cursor.close();
        }
        return type;
    }

    @Override
    @Nullable
    public String getType(Uri uri) {
        validateCallingPackage();

        throw new UnsupportedOperationException();
    }

    @Override
    @Nullable
    public Uri insert(Uri uri, ContentValues values) {
        validateCallingPackage();

        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        validateCallingPackage();
        switch (mUriMatcher.match(uri)) {
            case DELETE_BY_ID:
                BestShotProviderUtils.checkArgument(selection == null);
                BestShotProviderUtils.checkArgument(selectionArgs == null);
                return handleDelete(uri.getLastPathSegment());
            default:
                throw new IllegalArgumentException("Unrecognized uri : " + uri);
        }
    }

    private int handleDelete(String lastPathSegment) {
        TypeIDDatabase database = TypeIDDatabase.get(getContext());
        SQLiteDatabase db = database.getReadableDatabase();
        SpecialType type =
                queryTypeFromDb(db, Long.parseLong(lastPathSegment));
        if (type == SpecialType.BestShotType) {
            removeMappingFromDb(lastPathSegment);
        }

        return 1;
    }

    private void removeMappingFromDb(String mediaStoreId) {
        TypeIDDatabase database = TypeIDDatabase.get(getContext());
        SQLiteDatabase db = database.getWritableDatabase();

        // Remove the mapping.
        db.delete("special_types_mapper",
                "media_store_id=?",
                new String[] {mediaStoreId});
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        validateCallingPackage();

        throw new UnsupportedOperationException();
    }

    private void validateCallingPackage() {
        if (!mTrustedPartners.isTrustedApplication(getCallingPackage())) {
            throw new SecurityException();
        }
    }

    @Override
    @Nullable
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {
        validateCallingPackage();

        if (Util.DEBUG) {
            Log.d(TAG, "LoadIcon uri = " + uri);
        }

        // We only care about the read only mode.
        if (!READ_MODE.equals(mode)) {
            throw new IllegalArgumentException("Unsupported mode: " + mode);
        }

        // Here are the acceptable URI formats we are looking for:
        // 1. content://$authority/icon/$resource-id/badge
        // 2. content://$authority/icon/$resource-id/dialog
        //
        // Each one indicates the directly loadable resource ID.
        int type = mUriMatcher.match(uri);
        switch (type) {
            case LOAD_ICON_SMALL:
            case LOAD_ICON_DIALOG:
                return loadIcon(uri, type);

            default:
                throw new IllegalArgumentException("Unrecognized format: " + uri);
        }
    }

    /**
     * The method to load the icon for the given content URI.
     *
     * @param uri The input URI.
     * @param matchId The URI match type, badge or dialog.
     * @return A file descriptor to the file containing the icon.
     * @throws java.io.FileNotFoundException If unable to open the local icon file.
     */
    @Nullable
    private ParcelFileDescriptor loadIcon(Uri uri, int matchId) throws FileNotFoundException {
        // Extract the resource ID and load the resource from resources.
        List<String> path = uri.getPathSegments();
        String fileName = path.get(RESOURCE_ID_PATH_INDEX);
        int resourceId = Integer.parseInt(fileName);
        Resources resources = getContext().getResources();
        Drawable dw = resources.getDrawable(resourceId, null);
        BitmapDrawable bd = (BitmapDrawable) dw;

        // Scale the bitmap to the size of the given resource.
        int iconSize = resources.getDimensionPixelSize(R.dimen.badge_icon_size);
        Bitmap bitmap = Bitmap.createScaledBitmap(bd.getBitmap(), iconSize, iconSize, false);

        // If this is for dialog, recolor the icon.
        if (matchId == LOAD_ICON_DIALOG) {
            Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                    bitmap.getConfig());
            Canvas canvas = new Canvas(resultBitmap);
            Paint paint = new Paint();
            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(new float[] {
                    // Change every color to black, keeping the alpha.
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 0, 0,
                    0, 0, 0, 1, 0
            });
            paint.setColorFilter(filter);
            canvas.drawBitmap(bitmap, 0, 0, paint);
            bitmap = resultBitmap;
        }

        // Compress and then cache the bitmap into a temporary file.
        OutputStream stream = null;
        ParcelFileDescriptor descriptor;
        File cachedFile = new File(getContext().getCacheDir(), fileName);
        synchronized (this) {
            try {
                stream = new BufferedOutputStream(new FileOutputStream(cachedFile));
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
                stream.close();
            } catch (FileNotFoundException e) {
                throw e;
            } catch (IOException e) {
                throw new FileNotFoundException(e.getMessage());
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                        // Ignored
                    }
                }
            }

            // Open the cached file, then unlink it so the next request writes a new file.
            descriptor = ParcelFileDescriptor.open(cachedFile,
                    ParcelFileDescriptor.MODE_READ_ONLY);
            cachedFile.delete();
        }

        // Return the file descriptor for the opened cached file.
        return descriptor;
    }
}
