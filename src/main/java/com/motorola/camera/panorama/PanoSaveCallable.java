/*
 * Builds the final stitched panorama and saves it as a rotated JPEG with EXIF date and GPS tags,
 * reporting progress to a PanoSaveListener while it works. call() must run on a
 * PanoramaService.PanoHandlerThread: it holds a partial wake lock and registers a
 * ReportProgressTask on that thread under its mLock, so PanoramaService.cancel can stop the
 * polling from another thread. generateFinalMosaic asks createMosaic for an NV21 buffer with a
 * width/height trailer, then postProcessMosaic encodes, rotates, writes a cache temp file for
 * correctExifInfo, and reads the bytes back. Every failure becomes an invalid MosaicJpeg, which
 * call() returns as an error instead of throwing.
 */
package com.motorola.camera.panorama;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Geographic;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.TimeZone;

public class PanoSaveCallable extends PanoCallable<Void> {

    private static final String TAG = PanoSaveCallable.class.getSimpleName();

    private static final String DATETIME_FORMAT_STR = "yyyy:MM:dd HH:mm:ss";
    /**
     * Writes the three EXIF GPS time rationals; 14:05:09 UTC becomes "14/1,05/1,09/1".
     */
    private static final String GPS_TIME_FORMAT_STR = "HH/1,mm/1,ss/1";
    private static final String GPS_DATE_FORMAT_STR = "yyyy:MM:dd";

    private final CaptureRecord mCaptureRecord;
    /**
     * Created in the constructor, acquired at the start of call() and released in its finally
     * block, so the CPU stays awake for the whole stitch and encode.
     */
    private PowerManager.WakeLock mPartialWakeLock;

    private DateFormat mGPSTimeStampFormat;
    private DateFormat mGPSDateStampFormat;
    private DateFormat mDateTimeStampFormat;

    public PanoSaveCallable(CaptureRecord captureRecord, PanoSaveListener listener) {
        super(listener);
        mCaptureRecord = captureRecord;

        PowerManager pm = (PowerManager) CameraApp.getInstance().getApplicationContext()
                .getSystemService(Context.POWER_SERVICE);

        mPartialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);

        // Only the GPS formats are switched to UTC; the DateTime format keeps the default time
        // zone, so TAG_DATETIME is written in local time.
        mGPSDateStampFormat = new SimpleDateFormat(GPS_DATE_FORMAT_STR);
        mGPSTimeStampFormat = new SimpleDateFormat(GPS_TIME_FORMAT_STR);
        mDateTimeStampFormat = new SimpleDateFormat(DATETIME_FORMAT_STR);

        TimeZone tzUTC = TimeZone.getTimeZone("UTC");
        mGPSDateStampFormat.setTimeZone(tzUTC);
        mGPSTimeStampFormat.setTimeZone(tzUTC);
    }

    @Override
    public PanoCallableReturn<Void> call() {
        mPartialWakeLock.acquire();

        // The cast fails unless call() runs on the panorama handler thread; the task is stored
        // under mLock because PanoramaService.cancel reads and cancels it from another thread.
        PanoramaService.PanoHandlerThread thread = (PanoramaService.PanoHandlerThread)Thread.currentThread();
        synchronized (thread.mLock) {
            thread.mReportProgressTask = new ReportProgressTask();
            // The thread pool lets the polling loop run alongside other AsyncTasks instead of
            // waiting behind them on the default serial executor.
            thread.mReportProgressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        try {
            long begin = SystemClock.elapsedRealtime();

            MosaicJpeg mosaic = generateFinalMosaic(mCaptureRecord);
            if (Util.DEBUG) {
                Log.d(TAG, "Final Mosaic generated, saving -> storageLocation:"
                        + mCaptureRecord.mFileLocation
                        + ", location: "
                        + mCaptureRecord.mGpsLocation
                        + ", orientation: " + mCaptureRecord.mOrientation);
            }

            // Cancellation (createMosaic returning null), native failure and any post-processing
            // error all arrive here as an invalid mosaic.
            if (mosaic == null || !mosaic.isValid) {
                Log.e(TAG, "Error creating hi res Mosaic image or operation was cancelled");
                return new PanoCallableReturn<Void>(
                        new Exception("Error creating hi res image"));
            }

            CapturedImageMediaData imageData = new CapturedImageMediaData(
                    ByteBuffer.wrap(mosaic.data), mCaptureRecord, null);

            long endTime = SystemClock.elapsedRealtime();
            // Recorded before saveImage runs, so SAVE_TIME covers stitching, JPEG and EXIF work in
            // milliseconds but not the storage write.
            mCaptureRecord.mMetaData.putLong("SAVE_TIME", endTime - begin);

            CameraApp.getInstance().getSaveHelper().saveImage(imageData, true);

            if (Util.DEBUG) {
                Log.d(TAG, "Saved hires mosaic image");
            }
        } finally {
            // Also covers the path where createMosaic throws before generateFinalMosaic reaches
            // its own cancelProgress; a second call is harmless because the field is already
            // cleared.
            cancelProgress();
            mPartialWakeLock.release();
        }

        return new PanoCallableReturn<Void>((Void)null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldLogExceptions() {
        // Exceptions handled properly
        return false;
    }

    /**
     * Polls the native mosaicer's progress about every 50 ms and relays it to the listener on the
     * UI thread, sending 0 first and 100 when stopped.
     */
    public class ReportProgressTask
        extends AsyncTask<Void, Integer, Void> {
        private final Object mWaitObject = new Object();

        @Override
        protected void onPreExecute() {
            // The listener can be gone by now, so each callback skips it when get() yields null.
            PanoSaveListener l = (PanoSaveListener) mListener.get();

            if (l != null) {
                l.onProgress(0);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The loop ends only through cancel(false), which does not interrupt the thread, so
            // the exit is seen at the next check after the current wait.
            while (!isCancelled()) {
                Integer mosaicProgress =
                    MosaicFrameProcessor.getInstance().reportProgress(true, false);
                publishProgress(mosaicProgress);

                try {
                    synchronized (mWaitObject) {
                        // Nothing notifies mWaitObject, so this timed wait acts as a 50 ms sleep
                        // between polls.
                        mWaitObject.wait(50);
                    }
                } catch (java.lang.InterruptedException e) {
                    throw new RuntimeException("Panorama reportProgress failed", e);
                }
            }

            if (isCancelled()) {
                MosaicFrameProcessor.getInstance().reportProgress(true, true);
            }

            return null;
        }

        /**
         * Because doInBackground returns only after cancellation, AsyncTask normally calls
         * onCancelled instead of this, and that is where 100 is reported.
         */
        @Override
        protected void onPostExecute(Void result) {
            PanoSaveListener l = (PanoSaveListener) mListener.get();

            if (l != null) {
                l.onProgress(100);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            PanoSaveListener l = (PanoSaveListener) mListener.get();

            if (l != null) {
                l.onProgress(values[0]);
            }
        }

        @Override
        protected void onCancelled() {
            PanoSaveListener l = (PanoSaveListener) mListener.get();

            if (l != null) {
                l.onProgress(100);
            }
        }
    }

    /**
     * Cancels and clears the thread's progress task under the same lock PanoramaService.cancel
     * uses; the null check makes repeated calls a no-op.
     */
    private void cancelProgress() {
        PanoramaService.PanoHandlerThread t = (PanoramaService.PanoHandlerThread)Thread.currentThread();
        synchronized (t.mLock) {
            if (t.mReportProgressTask != null) {
                t.mReportProgressTask.cancel(false);
                t.mReportProgressTask = null;
            }
        }
    }

    /**
     * Never returns null: a cancel, a null or invalid post-process result, or any exception yields
     * an invalid MosaicJpeg. Progress polling stops right after native stitching, before the
     * slower JPEG work.
     */
    private MosaicJpeg generateFinalMosaic(CaptureRecord captureRecord) {
        MosaicJpeg rtnMosaic = null;
        try {
            YuvImage finalMosaicNV21 = createMosaic(true);
            cancelProgress();
            if (finalMosaicNV21 == null) {
                rtnMosaic = new MosaicJpeg();
            } else {
                rtnMosaic = postProcessMosaic(finalMosaicNV21, captureRecord);
                if (rtnMosaic == null) {
                    // invalid Mosaic.
                    rtnMosaic = new MosaicJpeg();
                }
            }
        } catch (Exception e) {
            rtnMosaic = new MosaicJpeg(); // invalid Mosaic
        }

        return rtnMosaic;
    }

    private MosaicJpeg postProcessMosaic(YuvImage finalMosaicNV21, CaptureRecord captureRecord) {
        ByteArrayOutputStream jpgOut = new ByteArrayOutputStream();

        // Quality 100 over the full frame, so the only loss at this step is the NV21 to JPEG
        // encoding.
        finalMosaicNV21.compressToJpeg(
                new Rect(0, 0, finalMosaicNV21.getWidth(), finalMosaicNV21.getHeight()),
                100, // JPEG quality
                jpgOut);

        byte arrPano[] = jpgOut.toByteArray();
        Bitmap bmp = BitmapFactory.decodeByteArray(arrPano, 0, arrPano.length);
        Matrix m = new Matrix();
        // Rotate to the device orientation
        m.postRotate(captureRecord.mOrientation);
        // Rotating by mOrientation degrees swaps the sides at 90 or 270; for example, a 4000x1000
        // mosaic becomes 1000x4000, and those rotated sizes are what the metadata records.
        Bitmap rbmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), m, false);

        captureRecord.mMetaData.putInt("PANO_IMAGE_WIDTH", rbmp.getWidth());
        captureRecord.mMetaData.putInt("PANO_IMAGE_HEIGHT", rbmp.getHeight());

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        FileInputStream fis = null;
        OutputStream out = null;
        File tmpFile = null;

        try {
            // must write to file so that Exif information is saved.
            tmpFile = new File(CameraApp.getInstance().getApplicationContext().getCacheDir(), "tmp_"
                    + System.currentTimeMillis() + ".jpg");

            // The millisecond timestamp in the name gives each save its own cache file.
            out = new FileOutputStream(tmpFile);
            rbmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();

            // EXIF is edited only after the JPEG stream is closed, because ExifInterface reads and
            // rewrites the file by its path.
            correctExifInfo(tmpFile, captureRecord);

            fis = new FileInputStream(tmpFile);

            // copy temp file to captured record.
            byte[] b = new byte[1024];
            int noOfBytes = 0;

            // Copies the file back in 1 KB chunks so the returned bytes include the rewritten EXIF
            // block.
            while ((noOfBytes = fis.read(b)) != -1) {
                bout.write(b, 0, noOfBytes);
            }

            return new MosaicJpeg(bout.toByteArray(), rbmp.getWidth(), rbmp.getHeight());
        } catch (Exception e) {
            Log.e(TAG, "Exception in storing final mosaic", e);
            return new MosaicJpeg();
        } finally {
            Util.closeSilently(jpgOut);
            Util.closeSilently(fis);
            Util.closeSilently(bout);

            // The temp file is removed on both success and failure; a failed delete is only
            // logged.
            if (tmpFile != null && !tmpFile.delete()) {
                Log.w(TAG, "Unable to delete temp panorama file");
            }
        }
    }

    private void correctExifInfo(File pictureFile, CaptureRecord captureRecord)
            throws IOException {
        if (Util.DEBUG) {
            Log.v(TAG, "Correcting EXIF data for panorama");
        }
        ExifInterface exif = new ExifInterface(pictureFile.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_DATETIME,
                mDateTimeStampFormat.format(captureRecord.mCaptureTime));

        if (captureRecord.mGpsLocation != null) {
            double altitude = captureRecord.mGpsLocation.getAltitude();
            double longitude = captureRecord.mGpsLocation.getLongitude();
            double latitude = captureRecord.mGpsLocation.getLatitude();

            if (Util.DEBUG) {
                Log.v(TAG, "altitude: " + altitude + ", longitude: " + longitude + ", latitude: "
                        + latitude);
            }
            // Only magnitudes go into the coordinate tags and the sign moves to the REF tags;
            // latitude -33.5 is written as the DMS form of 33.5 with ref "S".
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE,
                    Geographic.decimalToDMS(Math.abs(latitude)));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE,
                    Geographic.decimalToDMS(Math.abs(longitude)));
            // A rational, the tag's type; a decimal string is not written.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE,
                    Math.round(Math.abs(altitude) * 1000) + "/1000");
            // "0" is above sea level and "1" is below sea level in EXIF.
            exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, altitude < 0 ? "1" : "0");

            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude > 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude > 0 ? "E" : "W");
            // GPS date and time come from the fix's own timestamp in UTC, not from mCaptureTime.
            exif.setAttribute(ExifInterface.TAG_GPS_DATESTAMP,
                    mGPSDateStampFormat.format(captureRecord.mGpsLocation.getTime()));
            exif.setAttribute(ExifInterface.TAG_GPS_TIMESTAMP,
                    mGPSTimeStampFormat.format(captureRecord.mGpsLocation.getTime()));
        }

        // Rewrites the temp file in place with the new tags.
        exif.saveAttributes();
    }

    /**
     * Immutable result holder; the no-argument form marks failure with null data and zero size,
     * and only the three-argument form sets isValid.
     */
    private static final class MosaicJpeg {
        public MosaicJpeg() {
            data = null;
            width = 0;
            height = 0;
            isValid = false;
        }

        public MosaicJpeg(byte[] d, int w, int h) {
            data = d;
            width = w;
            height = h;
            isValid = true;
        }

        public final boolean isValid;
        public final byte[] data;
        public final int width;
        public final int height;
    }

    static YuvImage createMosaic(final boolean highResMosaic) throws Exception {
        if (Util.DEBUG) {
            Log.d(TAG, "generateFinalMosaic highRes:" + highResMosaic);
        }

        final MosaicFrameProcessor mosaicFP = MosaicFrameProcessor.getInstance();

        // Return codes: -2 means the mosaicer was cancelled and gives null, -1 means no image and
        // throws, and other values continue to read the buffer.
        final int retcode = mosaicFP.createMosaic(highResMosaic);

        // -2: cancel the mosaicer
        if (retcode == -2) {
            return null;
        }

        // -1: didn't generating the final mosaic image
        if(retcode == -1){
            final Exception generateMosaicException = new Exception("Failed to generate image");
            throw generateMosaicException;
        }

        if (Util.DEBUG) {
            Log.d(TAG, "Getting final Mosaic");
        }

        // The NV21 mosaic contains the YUV buffer followed by 8 bytes:
        // 4 bytes (int) - Image Width
        // 4 bytes (int) - Image Height
        // Get NV21 buffer and resolution
        byte[] arrNv21 = mosaicFP.getFinalMosaicNV21();

        if (arrNv21 == null) {
            Log.e(TAG, "getFinalMosaicNV21() returned null.");
            throw new Exception("Failed to generate image");
        }

        int iWidth, iHeight, iImLength; // read resolution information
        // The last 8 bytes hold width then height as big-endian ints; a buffer shorter than 8
        // bytes gives a negative index and throws, which generateFinalMosaic catches.
        iImLength = arrNv21.length - 8;
        // Calculate specific index within byte array
        iWidth = ((arrNv21[iImLength] & 0xff) << 24)
                | ((arrNv21[iImLength + 1] & 0xff) << 16)
                | ((arrNv21[iImLength + 2] & 0xff) << 8)
                | (arrNv21[iImLength + 3] & 0xff);

        iHeight = ((arrNv21[iImLength + 4] & 0xff) << 24)
                | ((arrNv21[iImLength + 5] & 0xff) << 16)
                | ((arrNv21[iImLength + 6] & 0xff) << 8)
                | (arrNv21[iImLength + 7] & 0xff);
        // For debugging
        Log.v(TAG, "ImLength = " + iImLength + ", W = "
                + iWidth + ", H = " + iHeight);
        // sanity check
        if (iWidth <= 0 || iHeight <= 0) {
            Log.e(TAG, "width|height <= 0!!, len = "
                    + iImLength + ", W = " + iWidth + ", H = "
                    + iHeight);
            throw new Exception("Failed to generate image");
        }

        // Create new YuvImage with the whole image data
        return new YuvImage(arrNv21, ImageFormat.NV21, iWidth, iHeight,
                null);
    }
}
