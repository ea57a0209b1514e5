/*
 * Decodes a barcode from one camera preview frame with a ZXing MultiFormatReader and reports it as
 * a Tidbit only when the same text was decoded on the previous frame. onScan first tries the frame
 * as captured. Failing that, it tries the luminance plane turned a quarter turn clockwise and
 * records the switch, so result points can be mapped back. onMerge passes results through
 * unchanged. onParse compares the text with the result carried in from the previous runnable,
 * publishes the new result through the OnMergeCallback, and crops the RGB frame around the result
 * points for display.
 */
package com.motorola.camera.detector.runnables;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.android.camera.Mosaic;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.detector.MergedResult;
import com.motorola.camera.detector.OnMergeCallback;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.ZxingResultParser;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.nio.ByteBuffer;

public class ZxingDetectorRunnable extends DetectorRunnable<Result> {

    private static final String TAG = ZxingDetectorRunnable.class.getSimpleName();

    private final MultiFormatReader mReader;
    /**
     * Set when the rotated frame was scanned; result points are then in rotated coordinates.
     */
    private boolean mUsedRotatedFrame;
    /**
     * Result decoded on a previous frame, passed in through the constructor; null at the start of
     * a new sequence.
     */
    private Result mLastResult;
    private OnMergeCallback mMergeCallback;

    public ZxingDetectorRunnable(final int position,
            final ByteBuffer frame, final ScanningEngine.FrameInfo frameInfo,
            final Detector.OnDetectionCompleteCallback resultCallback,
            final MultiFormatReader reader, final OnMergeCallback callback,
            final MergedResult lastResult) {
        super(position, frame, frameInfo, resultCallback);
        mReader = reader;
        mUsedRotatedFrame = false;
        mMergeCallback = callback;
        if (lastResult != null) {
            mLastResult = (Result) lastResult.mResult;
        }
    }

    protected Class getDetectorParser() {
        return ZxingResultParser.class;
    }

    @Override
    public Result onScan() {
        // Restamps the scan start time just before decoding.
        setScanStartTime();

        int width = mFrameInfo.mSize.width;
        int height = mFrameInfo.mSize.height;

        Result scanResult;
        // scan() returns null when no barcode is found or the luminance source cannot be built.
        scanResult = scan(mFrame.array(), width, height);
        if (scanResult == null) {
            // Retry on the frame rotated a quarter turn clockwise, so width and height are passed
            // swapped.
            scanResult = scan(rotate(mFrame.array(), width, height), height, width);
            mUsedRotatedFrame = true;
        }
        return scanResult;
    }

    @Override
    public Result onMerge(Result currentResult) {
        // No merging, the result is passed through as is
        return currentResult;
    }

    @Override
    public Tidbit onParse(Result scanResult) {
        Tidbit tidbit = null;
        if (scanResult != null) {
            Result previousResult = mLastResult;
            // First sighting: the result is stored for the next frame and nothing is shown yet.
            if (previousResult == null) {
                mMergeCallback.onMergedResult(new MergedResult<Result>(scanResult));
            } else if (previousResult.getText().equals(scanResult.getText())) {
                tidbit = ZxingResultParser.createTidbit(scanResult);
                updateCheckinData(tidbit, AlwaysAwareData.SCAN_SUCCESS);
                ResultPoint[] points = scanResult.getResultPoints();
                if (mUsedRotatedFrame) {
                    // Points from the rotated scan are mapped back to the coordinates of the
                    // captured frame.
                    points = correctResults(points);
                }

                Rect cropRect;
                // Two or more points give a box around them, and a line-shaped box is widened.
                // With fewer points, the whole frame is used.
                if (points.length > 1) {
                    cropRect = getRectAroundResult(points);
                    if (cropRect.isEmpty()) {
                        inflateEmptyRect(cropRect, mFrameInfo.mSize);
                    }
                } else {
                    cropRect = new Rect(0, 0, mFrameInfo.mSize.width, mFrameInfo.mSize.height);
                }

                Mosaic mosaic = new Mosaic();
                int[] rgbFrame = mosaic.yuvToRgb(mFrame.array(), mFrameInfo.mSize.width, mFrameInfo.mSize.height);
                try {
                    Bitmap frameBitmap = Bitmap.createBitmap(rgbFrame, mFrameInfo.mSize.width,
                            mFrameInfo.mSize.height, Bitmap.Config.ARGB_8888);
                    tidbit.setCroppedImage(frameBitmap, cropRect,
                            mFrameInfo.mDeviceOrientation);
                } catch (IllegalArgumentException ex) {
                    if (Util.DEBUG)
                        Log.d(TAG, "failed to create bitmap", ex);
                } catch (ArrayIndexOutOfBoundsException ex) {
                    if (Util.DEBUG)
                        Log.d(TAG, "failed to create bitmap", ex);
                }
                // Stored again so the next frame compares against this same text.
                mMergeCallback.onMergedResult(new MergedResult<Result>(scanResult));
            } else {
                mMergeCallback.onMergedResult(null);
            }
        }
        return tidbit;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private Result scan(byte[] frame, int width, int height) {
        Result result = null;
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                frame, width, height, 0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            result = mReader.decodeWithState(bitmap);
        } catch (NotFoundException ex) {
            // Do nothing.
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG)
                Log.d(TAG, "could not create LuminanceSource", e);
        }
        return result;
    }

    private byte[] rotate(byte[] frame, int width, int height) {
        // Only the first width*height bytes, the luminance plane, are moved; the rest of the copy
        // stays zero.
        byte[] rotated = new byte[frame.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Source pixel (x, y) lands at row x, column height-1-y of an image that is height
                // pixels wide, a clockwise quarter turn; with width 4 and height 2, pixel (3,1)
                // goes to index 6.
                rotated[x * height + height - y - 1] = frame[x + y * width];
            }
        }
        return rotated;
    }

    private ResultPoint[] correctResults(final ResultPoint[] source) {
        ResultPoint[] corrected = new ResultPoint[source.length];
        for (int i = 0; i < source.length; i++) {
            ResultPoint point = source[i];
            // Inverse of rotate(): a rotated point (x', y') came from (y', height-1-x'); with
            // height 480, (100, 50) maps to (50, 379).
            ResultPoint newPoint = new ResultPoint(point.getY(),
                    mFrameInfo.mSize.height - 1 - point.getX());
            corrected[i] = newPoint;
        }
        return corrected;
    }

    private static Rect getRectAroundResult(final ResultPoint[] points) {
        float left = 0;
        float right = 0;
        float top = 0;
        float bottom = 0;
        for (ResultPoint point : points) {
            // A bound equal to 0 counts as unset and is taken from the next point.
            if (left == 0 || left > point.getX()) {
                left = point.getX();
            }
            if (right == 0 || right < point.getX()) {
                right = point.getX();
            }
            if (top == 0 || top > point.getY()) {
                top = point.getY();
            }
            if (bottom == 0 || bottom < point.getY()) {
                bottom = point.getY();
            }
        }
        // Float coordinates are truncated toward zero.
        return new Rect((int)left, (int)top, (int)right, (int)bottom);
    }

    private static void inflateEmptyRect(final Rect r, final PreviewSize size) {
        // A zero-width box is widened by half its height on each side, clamped to the frame; for
        // example, (100,50,100,150) becomes (50,50,150,150). A zero-height box is grown vertically
        // the same way, and a box with both sides zero is left as is.
        if (r.width() == 0 && r.height() > 0) {
            r.left = Math.max(r.left - r.height() / 2, 0);
            r.right = Math.min(r.right + r.height() / 2, size.width);
        } else if (r.height() == 0 && r.width() > 0) {
            r.top = Math.max(r.top - r.width() / 2, 0);
            r.bottom = Math.min(r.bottom + r.width() / 2, size.height);
        }
    }
}
