/*
 * Loads photo and video thumbnails off the main thread, one AsyncTask per media URI, and hands
 * each result to the iThumbnail that asked for it. getBitmap starts a task and records it in a
 * URI-keyed map. onPostExecute or onCancelled removes the entry again, so a URI can be requested
 * anew once its task ends. Photos try the EXIF-embedded thumbnail first, turned to the EXIF
 * orientation, and fall back to the MediaStore mini thumbnail. Videos use the MediaStore video
 * mini thumbnail.
 */
package com.motorola.camera.ui.v3.widgets.gl.photoroll;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.Util;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Thumbnail loading
 */
public class ThumbnailManager {
    private static final String TAG = ThumbnailManager.class.getSimpleName();
    /**
     * Single shared instance, created eagerly in the static initializer below; the constructor is
     * private, so getInstance is the only way to reach it.
     */
    private static final ThumbnailManager sInstance;
    /**
     * Tasks still in flight, keyed by media URI; a key present here blocks a second load of the
     * same URI until that task's completion callback removes it.
     */
    private Map<Uri, GetPhotoBitmap> mGetPhotoBitmapTaskMap;
    /**
     * Constant switch that makes image loads try the EXIF thumbnail before the MediaStore one.
     */
    private static final boolean USE_EXIF_INTERFACE = true;

    private ThumbnailManager() {
        mGetPhotoBitmapTaskMap = new HashMap<Uri, GetPhotoBitmap>();
    }

    public static ThumbnailManager getInstance() {
        return sInstance;
    }

    static {
        sInstance = new ThumbnailManager();
    }

    /**
     * Starts a load unless one for the same URI is already pending; a repeated call while the
     * first task runs does nothing, and the earlier task's result still goes to its own
     * iThumbnail.
     */
    public void getBitmap(final iThumbnail thumbnail) {
        if (!mGetPhotoBitmapTaskMap.containsKey(
                thumbnail.getCameraData().getUri())) {
            if (Util.DEBUG) {
                Log.d(TAG, "getBitmap: " + thumbnail.getCameraData().getUri());
            }
            GetPhotoBitmap getPhotoBitmap = new GetPhotoBitmap(thumbnail);
            // The cast supplies one null Void argument for the varargs signature; the thread pool
            // executor lets several thumbnails decode in parallel.
            getPhotoBitmap.executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR, (Void) Void.class.cast(null));
            // The entry is removed only in onPostExecute or onCancelled, both of which run on the
            // main thread.
            mGetPhotoBitmapTaskMap.put(
                    thumbnail.getCameraData().getUri(), getPhotoBitmap);
        }
    }

    /**
     * cancel(false) does not interrupt a decode already running; it only keeps the result from
     * being delivered, and onCancelled then drops the map entry. A URI with no pending task is
     * ignored.
     */
    public void cancelThumbnail(iThumbnail thumbnail) {
        GetPhotoBitmap getPhotoBitmap =
                mGetPhotoBitmapTaskMap.get(thumbnail.getCameraData().getUri());
        if (getPhotoBitmap != null) {
            getPhotoBitmap.cancel(false);
        }
    }

    /**
     * Cancels every pending task without clearing the map; each entry goes away as its own
     * onCancelled runs.
     */
    public void cancelThumbnailTasks() {
        if (Util.DEBUG) {
            Log.d(TAG, "cancelThumbnailTasks");
        }
        for (GetPhotoBitmap task : mGetPhotoBitmapTaskMap.values()) {
            task.cancel(false);
        }
    }

    /**
     * Loads one thumbnail: doInBackground runs on a pool thread, and the two completion callbacks
     * run on the main thread.
     */
    private class GetPhotoBitmap extends AsyncTask<Void, Void, Bitmap> {

        private final iThumbnail mThumbnail;

        public GetPhotoBitmap(iThumbnail thumbnail) {
            mThumbnail = thumbnail;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            final long start = SystemClock.uptimeMillis();
            Bitmap b = null;
            if (Util.DEBUG) {
                Log.d(TAG, "GetPhotoBitmap.doInBackground");
            }

            final BitmapFactory.Options options = new BitmapFactory.Options();

            // TYPE_IMAGE is a photo and TYPE_VIDEO a video. Any other type yields null and no
            // bitmap is set.
            if (mThumbnail.getCameraData().getDataType() == CameraData.TYPE_IMAGE) {
                if (USE_EXIF_INTERFACE) {
                    b = getThumbnailFromExif();
                }

                // A null from the EXIF path, such as no embedded thumbnail or an unreadable file,
                // falls back to the MediaStore mini thumbnail looked up by row id.
                if (b == null) {
                    b = MediaStore.Images.Thumbnails.getThumbnail(
                            CameraApp.getInstance().getContentResolver(),
                            mThumbnail.getCameraData().getId(),
                            MediaStore.Images.Thumbnails.MINI_KIND,
                            options);
                }
            } else if (mThumbnail.getCameraData().getDataType() == CameraData.TYPE_VIDEO) {
                b = MediaStore.Video.Thumbnails.getThumbnail(
                        CameraApp.getInstance().getContentResolver(),
                        mThumbnail.getCameraData().getId(),
                        MediaStore.Video.Thumbnails.MINI_KIND,
                        options);
            }

            final long dur = SystemClock.uptimeMillis() - start;
            if (Util.DEBUG) {
                Log.d(TAG, "GetPhotoBitmap.doInBackground dur(" + dur + ")");
            }
            return b;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (Util.DEBUG) {
                Log.d(TAG, "GetPhotoBitmap.onPostExecute: " +
                        mThumbnail.getCameraData().getUri());
            }
            // Removed before the checks so that a null or cancelled result still frees the URI for
            // a later request.
            mGetPhotoBitmapTaskMap.remove(mThumbnail.getCameraData().getUri());

            // A null bitmap leaves the thumbnail unchanged.
            if (bitmap != null && !isCancelled()) {
                if (Util.DEBUG) {
                    Log.d(TAG, "GetPhotoBitmap.onPostExecute bitmap " +
                            bitmap.getWidth() + "x" + bitmap.getHeight());
                }
                // Any data type other than TYPE_IMAGE is treated as VIDEO here.
                final ThumbnailType type =
                        mThumbnail.getCameraData().getDataType() == CameraData.TYPE_IMAGE ?
                                ThumbnailType.PHOTO :
                                ThumbnailType.VIDEO;

                mThumbnail.setBitmap(bitmap, type);
            }
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            if (Util.DEBUG) {
                Log.d(TAG, "GetPhotoBitmap.onCancelled: " +
                        mThumbnail.getCameraData().getUri());
            }
            mGetPhotoBitmapTaskMap.remove(mThumbnail.getCameraData().getUri());
        }

        /**
         * Decodes the JPEG thumbnail stored in the file's EXIF block and rotates it by the EXIF
         * orientation. Example: a 160x120 thumbnail tagged ROTATE_90 comes back as a 120x160
         * bitmap.
         */
        private Bitmap getThumbnailFromExif() {
            Bitmap bm = null;
            try {
                final ExifInterface exif = new ExifInterface(mThumbnail.getCameraData().getFileName());
                final byte[] thumbByteArray = exif.getThumbnail();
                if (thumbByteArray != null) {
                    bm = BitmapFactory.decodeByteArray(thumbByteArray, 0, thumbByteArray.length);
                }

                if (bm == null) {
                    return null;
                }

                int orien = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                if (Util.DEBUG) {
                    Log.d(TAG, "exif orien:" + orien);
                }

                // An absent orientation tag also lands here through the NORMAL default, and the
                // decoded bitmap is returned as is.
                if (ExifInterface.ORIENTATION_NORMAL == orien) {
                    return bm;
                }

                // Orientation values other than the three rotations, such as the mirrored ones,
                // leave the angle at 0, so the copy made below is unrotated.
                float rotDegree = 0;
                if (ExifInterface.ORIENTATION_ROTATE_90 == orien) {
                    rotDegree = 90;
                } else if (ExifInterface.ORIENTATION_ROTATE_180 == orien) {
                    rotDegree = 180;
                } else if (ExifInterface.ORIENTATION_ROTATE_270 == orien) {
                    rotDegree = 270;
                }

                final Matrix matrixRotate = new Matrix();
                matrixRotate.postRotate(rotDegree);
                // For 90 and 270 the rotated copy has width and height swapped; the last argument
                // turns on filtering.
                bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(),
                        matrixRotate, true);
            } catch (IOException e) {
                // Only the ExifInterface constructor here declares IOException, so bm is still
                // null when this runs, and the caller falls back to MediaStore.
                Log.w(TAG, "GetPhotoBitmap - Thumbnail not available from exif");
            }

            return bm;
        }
    }
}
