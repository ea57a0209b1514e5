/*
 * Runs business-card OCR on one camera preview frame and turns the outcome into a Tidbit, keeping
 * continuity with the card recognized on earlier frames. The base run() calls onScan, onMerge and
 * onParse in turn on the processing thread. onScan wraps the frame as an NV21 image and hands it
 * to the RecognitionManager, and onMerge folds the new card into the card carried over from the
 * previous frame. onParse builds the tidbit with a frame bitmap cropped around the recognized
 * text. The resulting card goes back through the OnMergeCallback so the next runnable can start
 * from it, and an interrupted thread stops recognition through the progress callback.
 */
package com.motorola.camera.detector.runnables;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;

import com.mitavik.mobile.ocr4.ImageLoadingFailedException;
import com.mitavik.mobile.ocr4.NV21Image;
import com.mitavik.mobile.ocr4.RecognitionFailedException;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.mitavik.mobile.ocr4.layout.MocrBusinessCard;
import com.mitavik.mobile.ocr4.layout.MocrPrebuiltLayoutInfo;
import com.android.camera.Mosaic;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.detector.MergedResult;
import com.motorola.camera.detector.MocrBusinessCardExt;
import com.motorola.camera.detector.OnMergeCallback;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.MitavikResultParser;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

public class MitavikDetectorRunnable extends DetectorRunnable<MocrBusinessCardExt>
        implements RecognitionManager.RecognitionCallback {

    private static final String TAG = MitavikDetectorRunnable.class.getSimpleName();

    private RecognitionManager mRecognitionManager;
    /**
     * Card carried over from the previous frame; null when there is none or after a failed merge.
     */
    private MocrBusinessCardExt mLastResult;
    OnMergeCallback mMergeCallback;

    public MitavikDetectorRunnable(final int position,
            final ByteBuffer frame, final ScanningEngine.FrameInfo frameInfo,
            final Detector.OnDetectionCompleteCallback resultCallback,
            final RecognitionManager manager, final OnMergeCallback callback,
            final MergedResult lastResult) {
        super(position, frame, frameInfo, resultCallback);
        mRecognitionManager = manager;
        mMergeCallback = callback;
        if (lastResult != null) {
            // The stored result must be a MocrBusinessCardExt; any other type throws
            // ClassCastException here.
            mLastResult = (MocrBusinessCardExt) lastResult.mResult;
        }
    }

    protected Class getDetectorParser() {
        return MitavikResultParser.class;
    }

    @Override
    public MocrBusinessCardExt onScan() {
        MocrBusinessCardExt mocrResult = null;
        // Any exception from recognition or from wrapping the card is logged in debug builds and
        // becomes a null result, which onMerge and onParse then pass along.
        try {
            MocrBusinessCard scanResult = scanForBusinessCard();
            if (scanResult != null) {
                mocrResult = new MocrBusinessCardExt(scanResult);
            }
        } catch (Exception e) {
            if (Util.DEBUG)
                Log.e(TAG, "failed to scan", e);
        }
        return mocrResult;
    }

    @Override
    public MocrBusinessCardExt onMerge(
            final MocrBusinessCardExt currentResult) {
        // No carried card yet: the new result is used as is, and it may itself be null.
        if (mLastResult == null) {
            return currentResult;
        }
        // merge() folds the new card into mLastResult in place. When it reports failure,
        // continuity is broken, so the carried card is dropped, the holder is told to forget it,
        // and this call returns null.
        if (!mLastResult.merge(currentResult)) {
            mLastResult = null;
            mMergeCallback.onMergedResult(null);
        }
        return mLastResult;
    }

    @Override
    public Tidbit onParse(final MocrBusinessCardExt scanResult) {
        Tidbit tidbit = null;
        try {
            if (scanResult != null) {
                tidbit = MitavikResultParser.createTidbit(scanResult);
                if (tidbit != null) {
                    List<Rect> rects = scanResult.getRects();
                    // Bounding box of all recognized text rectangles, starting from an inverted
                    // box the size of the frame; for example, rects (10,20,50,60) and (30,5,80,40)
                    // give (10,5,80,60).
                    if (rects.size() > 0) {
                        int left = mFrameInfo.mSize.width;
                        int right = 0;
                        int top = mFrameInfo.mSize.height;
                        int bottom = 0;
                        for (Rect r : rects) {
                            left = Math.min(left, r.left);
                            right = Math.max(right, r.right);
                            top = Math.min(top, r.top);
                            bottom = Math.max(bottom, r.bottom);
                        }
                        tidbit.setCroppedImage(getBitmapFromYuv(), new Rect(left, top, right, bottom),
                                mFrameInfo.mDeviceOrientation);
                    } else {
                        // With no rectangles, the whole frame becomes the image.
                        tidbit.setImage(getBitmapFromYuv(), mFrameInfo.mDeviceOrientation);
                    }
                    Log.d(TAG, "Update mLastResult to scanResult");
                    // The card is published as the new last result even when no tidbit is returned
                    // below.
                    mMergeCallback.onMergedResult(new MergedResult<MocrBusinessCardExt>(scanResult));
                    // Only a card that has been merged at least once is shown. A card seen on a
                    // single frame yields null, so a later frame has to confirm it.
                    if (scanResult.mTimesMerged > 0) {
                        if (rects.isEmpty()) {
                            tidbit.setImage(getBitmapFromYuv(), mFrameInfo.mDeviceOrientation);
                        }
                        updateCheckinData(tidbit, AlwaysAwareData.SCAN_SUCCESS);
                    } else {
                        tidbit = null;
                    }
                } else {
                    // The parser produced nothing, so the carried result is cleared.
                    mMergeCallback.onMergedResult(null);
                }
            }
        } catch (Exception e) {
            // On an exception, the tidbit is returned as it stood when the exception was thrown.
            if (Util.DEBUG)
                Log.e(TAG, "failed to scan", e);
        }

        return tidbit;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    private MocrBusinessCard scanForBusinessCard() {
        MocrBusinessCard result = null;
        // The rotation passed to the engine is the sensor and device angles combined modulo 360;
        // for example, sensor 90 plus device 270 gives 0.
        int orientation = (mFrameInfo.mSensorOrientation + mFrameInfo.mDeviceOrientation) % 360;
        try {
            NV21Image image = new NV21Image(mFrame, mFrameInfo.mSize.width,
                    mFrameInfo.mSize.height, orientation);
            // Passing this object as the callback lets onRecognitionProgress abort a long
            // recognition.
            result = mRecognitionManager.recognizeBusinessCard(image, this);
        } catch (RecognitionFailedException ex) {
            // Do nothing.
        } catch (IOException ex) {
            if (Util.DEBUG)
                Log.d(TAG, "IO Exception", ex);
        } catch (ImageLoadingFailedException ex) {
            if (Util.DEBUG)
                Log.d(TAG, "ImageLoadingFailedException", ex);
        }
        return result;
    }

    /**
     * Rx Interface: Called to report recognition progress.
     *
     * @return true if recognition should be stopped
     */
    @Override
    public boolean onRecognitionProgress(int totalSteps, int currentStep) {
        // Returning true stops recognition once the worker thread has been interrupted. isCanceled
        // keeps the flag set, so the later steps in run() are skipped too.
        return isCanceled();
    }

    /**
     * Rx Interface: Called to determine image orientation.
     *
     * @param rotationType
     *            Rotation type
     */
    @Override
    public void onRotationTypeDetected(RecognitionManager.RotationType rotationType) {}

    /**
     * Rx Interface: Called when preliminary recognition results are available
     *
     * @param info
     *            pre-layout data
     */
    @Override
    public void onPrebuiltWordsInfoReady(MocrPrebuiltLayoutInfo info) {}

    private Bitmap getBitmapFromYuv() {
        Bitmap frameBitmap = null;
        Mosaic mosaic = new Mosaic();

        // The frame buffer must be array-backed. The whole frame is converted here, and any
        // cropping is left to the tidbit.
        int[] rgbFrame = mosaic.yuvToRgb(mFrame.array(),
                mFrameInfo.mSize.width, mFrameInfo.mSize.height);
        try {
            frameBitmap = Bitmap.createBitmap(rgbFrame, mFrameInfo.mSize.width,
                    mFrameInfo.mSize.height, Bitmap.Config.ARGB_8888);
        } catch (IllegalArgumentException ex) {
            if (Util.DEBUG)
                Log.d(TAG, "failed to create bitmap", ex);
        } catch (ArrayIndexOutOfBoundsException ex) {
            if (Util.DEBUG)
                Log.d(TAG, "failed to create bitmap", ex);
        }
        // Null when the pixel array does not match the frame size or the bitmap cannot be created.
        return frameBitmap;
    }
}
