/*
 * Ends a capture and builds the low-resolution mosaic shown to the user. call() first detaches the
 * preview callback and the progress listener, so no more frames or progress arrive.
 * getPreviewMosaic() then has MosaicFrameProcessor stitch the frames, reads back NV21 bytes
 * through createMosaic(), converts them via JPEG into a Bitmap and rotates it to the camera
 * orientation. A null result with no exception means the handler thread's cancel flag was set, and
 * callback() turns that into onCancelled instead of onComplete.
 */
package com.motorola.camera.panorama;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.util.Log;

import com.android.camera.MosaicFrameProcessor;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;

import java.io.ByteArrayOutputStream;

public class PanoGetPreviewCallable extends PanoCallable<Bitmap> {

    private static final String TAG = PanoGetPreviewCallable.class.getSimpleName();
    private final Camera.CameraInfo mCameraInfo;

    public PanoGetPreviewCallable(PanoGetPreviewListener panoListener) {
        super(panoListener);

        final CameraApp app = CameraApp.getInstance();
        // Camera info is looked up once, from the facing setting at construction time; a null
        // result makes getPreviewMosaic fail later.
        mCameraInfo = app.getCameraInfo(
                app.getSettings().getCameraFacingSetting().getValue().intValue());
    }

    @Override
    public PanoCallableReturn<Bitmap> call() {
        // Stop waiting for callbacks
        CameraService.setPreviewCallback(null, false, false, null);
        // Clear the progress listener
        MosaicFrameProcessor.getInstance().setProgressListener(null);

        try {
            // Any Exception, including a ClassCastException from isCancelled() on another thread,
            // becomes an error result instead of escaping run().
            return new PanoCallableReturn<Bitmap>(getPreviewMosaic());
        } catch (Exception e) {
            return new PanoCallableReturn<Bitmap>(e);
        }
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void callback(PanoCallableReturn<Bitmap> result) {
        // null is returned when isCancelled() returns true
        if (result.value == null && result.exception == null) {
            final PanoGetPreviewListener listener = (PanoGetPreviewListener) mListener.get();
            if (listener != null) {
                listener.onCancelled();
            }
        }
        // Handle result normally
        else {
            super.callback(result);
        }
    }

    private Bitmap getPreviewMosaic() throws Exception {
        if (Util.DEBUG) Log.d(TAG, "Creating low res Mosaic for display");
        final YuvImage image = createMosaic(false);
        // Checked before the null test, so a mosaic the processor cancelled (code -2, image null)
        // counts as cancelled only if the thread flag is also set; otherwise the null image below
        // becomes an error.
        if (isCancelled()) {
            return null;
        }

        final Bitmap postCameraBitmap;

        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        if (image == null) {
            throw new Exception("Exception in generating preview image");
        }

        // The NV21 data reaches a Bitmap by compressing it to JPEG at quality 100 over the whole
        // image and decoding that again.
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, out);
        out.close();

        byte[] data = out.toByteArray();

        postCameraBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        if (postCameraBitmap == null) {
            throw new Exception("Exception in generating preview image");
        }

        // Rotate image by the camera orientation
        if (mCameraInfo == null) {
            throw new Exception("Exception in generating preview image");
        }

        Matrix m = new Matrix();
        // The image is rotated first and mirrored after that, so the flip is across the vertical
        // axis of the rotated image; at 90 or 270 degrees the output's width and height are
        // swapped.
        m.postRotate(mCameraInfo.orientation);

        // Flip horizontal in the case of the front camera
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            m.postScale(-1, 1);    // Flip horizontal
        }

        final Bitmap finalPostCameraBitmap =
                Bitmap.createBitmap(postCameraBitmap, 0, 0, postCameraBitmap.getWidth(),
                                    postCameraBitmap.getHeight(), m, false);

        if (finalPostCameraBitmap == null) {
            throw new Exception("Exception in generating preview image");
        }

        // A second check throws away the finished bitmap if cancel was requested during the
        // conversion.
        return isCancelled() ? null : finalPostCameraBitmap;
    }

    /**
     * Creates the mosaic image from the frames processed so far.
     * @param highRes boolean true if the high res mosaic should be created, false otherwise.
     */
    static YuvImage createMosaic(final boolean highRes) throws Exception {

        final String TAG = PanoGetPreviewCallable.class.getSimpleName();

        if (Util.DEBUG) Log.d(TAG, "generateFinalMosaic highRes:" + highRes);

        YuvImage image = null;

        // Runs the stitching; the returned code is compared only with -2 and -1, and any other
        // value is treated as success.
        int mosaicReturnCode = MosaicFrameProcessor.getInstance().createMosaic(highRes);

        // -2 means cancelled, -1 means error
        if (mosaicReturnCode != -2) {
            if (mosaicReturnCode == -1) {
                throw new Exception("Failed to generate image");
            }

            if (Util.DEBUG) Log.d(TAG, "Getting final Mosaic");
            byte[] imageData = MosaicFrameProcessor.getInstance().getFinalMosaicNV21();
            if (imageData == null) {
                Log.e(TAG, "getFinalMosaicNV21() returned null.");
                throw new Exception("Failed to generate image");
            }

            // The NV21 data is followed by width and height as two big-endian ints in the last 8 bytes
            int len = imageData.length - 8;
            // Example: trailing bytes 00 00 05 00 give a width of 1280; the & 0xff masks stop
            // negative bytes from sign-extending before the shift.
            int imageWidth = ((imageData[len] & 0xff) << 24)
                             +((imageData[len + 1] & 0xff) << 16)
                             +((imageData[len + 2] & 0xff) << 8)
                             +(imageData[len + 3] & 0xff);
                           // len now points at the height field, so len - 4 in the logs below
                           // equals imageData.length - 8, the length of the NV21 data.
                           len += 4;
            int imageHeight= ((imageData[len] & 0xff) << 24)
                             +((imageData[len + 1] & 0xff) << 16)
                             +((imageData[len + 2] & 0xff) << 8)
                             +(imageData[len + 3] & 0xff);

            Log.v(TAG, "ImLength = " + (len - 4)
                    + ", W = " + imageWidth
                    + ", H = " + imageHeight);

            // A top byte of 0x80 or more makes the decoded int negative, so this check also
            // rejects sizes with the sign bit set.
            if (imageWidth <= 0 || imageHeight <= 0) {
                Log.e(TAG, "width|height <= 0!!, len = " + (len - 4)
                        + ", W = " + imageWidth
                        + ", H = " + imageHeight);
                throw new Exception("Failed to generate image");
            }

            // The whole array is passed, including the 8 trailing size bytes; with null strides
            // YuvImage works out the row strides from the width and format.
            image = new YuvImage(imageData, ImageFormat.NV21, imageWidth, imageHeight, null);
        }
        // else cancelled
        return image;
    }
}
