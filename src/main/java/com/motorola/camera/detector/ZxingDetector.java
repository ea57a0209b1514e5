/*
 * Wraps a ZXing MultiFormatReader as a Detector that decodes twelve barcode formats: six product
 * codes, five industrial codes and QR code. doInitialization builds the reader with those formats
 * as a hint, getDetectorRunnable hands each frame job the shared reader and the last result, and
 * shouldProcessFrame admits a frame only once the previous job has finished.
 */
package com.motorola.camera.detector;

import android.os.Handler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.motorola.camera.detector.runnables.DetectorRunnable;
import com.motorola.camera.detector.runnables.ZxingDetectorRunnable;

import java.nio.ByteBuffer;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class ZxingDetector extends Detector {

    private static final String THREAD_NAME = "aware-barcode";
    private static final Set<BarcodeFormat> PRODUCT_FORMATS = EnumSet.of(BarcodeFormat.UPC_A,
            BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.RSS_14,
            BarcodeFormat.RSS_EXPANDED);
    private static final Set<BarcodeFormat> INDUSTRIAL_FORMATS = EnumSet.of(BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF,
            BarcodeFormat.CODABAR);

    private static final String TAG = ZxingDetector.class.getSimpleName();

    private MultiFormatReader mReader;

    public ZxingDetector(Handler handler, int detectorId) {
        super(handler, detectorId);
    }

    /**
     * POSSIBLE_FORMATS limits decoding to the formats from getSupportedFormats, so other
     * symbologies are not attempted.
     */
    private Map<DecodeHintType, Object> getHints() {
        Map<DecodeHintType,Object> hints = new EnumMap<DecodeHintType,Object>(DecodeHintType.class);

        Collection<BarcodeFormat> formats = getSupportedFormats();

        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);

        return hints;
    }

    private Collection<BarcodeFormat> getSupportedFormats() {
        Collection<BarcodeFormat> formats = EnumSet.noneOf(BarcodeFormat.class);
        formats.addAll(PRODUCT_FORMATS);
        formats.addAll(INDUSTRIAL_FORMATS);
        formats.add(BarcodeFormat.QR_CODE);
        return formats;
    }

    @Override
    protected DetectorRunnable getDetectorRunnable(int buffNumber, ByteBuffer buff,
            ScanningEngine.FrameInfo ffi,
            OnDetectionCompleteCallback callback) {
        return new ZxingDetectorRunnable(buffNumber, buff, ffi, callback, mReader, this, mlastResult);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getThreadName() {
        return THREAD_NAME;
    }

    @Override
    protected boolean shouldProcessFrame() {
        // Besides a finished or absent job, a frame needs either a passing scan-rate check or a
        // last result holding a decoded value, so once something is found, frames are no longer
        // held back by the rate check.
        return (mCurrentJob == null || mCurrentJob.isDone()) &&
                (scanRateOk(mScanRateMap) || (mlastResult != null && mlastResult.mResult != null));
    }

    @Override
    protected boolean doInitialization() {
        mReader = new MultiFormatReader();
        mReader.setHints(getHints());
        return true;
    }

    @Override
    public void doCleanup() {
        if(mReader != null) {
            // The reset is queued on mExecutor, and mReader is set to null only when that task
            // runs, not when doCleanup returns.
            mExecutor.submit(new Runnable() {

                @Override
                public void run() {
                    mReader.reset();
                    mReader = null;
                }

            });
        }
    }
}
