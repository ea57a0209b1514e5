package com.motorola.camera.detector.runnables;

import android.os.SystemClock;

import com.motorola.camera.analytics.AlwaysAwareData;
import com.motorola.camera.detector.Detector;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.tidbit.Tidbit;

import java.nio.ByteBuffer;

/**
 * See {@link com.motorola.camera.detector.Detector}
 *
 * @param <T>
 *            class type for {@link #onScan()} results of T
 */
public abstract class DetectorRunnable<T> implements Runnable {

    public DetectorRunnable(final int position,
            final ByteBuffer frame, final ScanningEngine.FrameInfo frameInfo,
            final Detector.OnDetectionCompleteCallback resultCallback) {
        mFramePosition = position;
        // The frame buffer is kept by reference, so its contents must stay unchanged until run()
        // returns.
        mFrame = frame;
        mFrameInfo = new ScanningEngine.FrameInfo(frameInfo);
        mCallback = resultCallback;
        // Zero means "not recorded"; updateCheckinData skips the timing fields while either stays
        // zero.
        mScanStartTime = 0;
        mScanEndTime = 0;
    }

    /**
     *
     * @return log message tag
     */
    abstract public String getTag();

    /**
     * Do the detection/scan work. Typically this is just a wrapper for the
     * recognize (scan) method for each detector. This is to allow the detected
     * object to be merged (via {@link DetectorRunnable#onMerge(Object)}) and
     * parsed (via {@link DetectorRunnable#onParse(Object)}).
     *
     * @return what ever object was detected. Called by processing thread.
     */
    abstract public T onScan();

    /**
     * Merge current results with last known results. If this is a video based
     * detector that has shown some continuity (same question or same barcode).
     * Only merge if the results have the same key fields (contact id or type of
     * barcode, if same barcode type what data type is returned.) You must check
     * progress (see {@link #isCanceled()}) if doing any complicated work before
     * returning the result.
     *
     * @param currentResult
     *            current result from a previous onScan()
     * @return one of the following:
     *         null - if merging failed after receiving good results in the past
     *         currentResult - if the last result is null and this is the first
     *         successful scan. <br>
     *         Or a blend of both - this will get passed to onParse() subsequent
     *         to completing onMerge(). Called by processing thread.
     */
    abstract public T onMerge(T currentResult);

    /**
     * Takes the current results (normally from onScan() or onMerge()) and
     * creates a detector specific {@link Tidbit}. This object may contain some
     * common data or may be left empty. The implementor must check for
     * cancellation (see {@link #isCanceled()} at least once in this method if
     * performance is an issue. At this point the Detector's result should be
     * handled in the processing thread and tidbit returned for display in the
     * ui thread. Called by processing thread
     *
     * @param scanResult
     *            the result from previous onScan or onMerge call.
     * @return describes the result in a form that can be shown in a tray
     *         interface.
     */
    abstract public Tidbit onParse(final T scanResult);

    /**
     * After {@link #isCanceled()} returns true this results of work done thus
     * far will be abandoned.
     *
     * @return true if the current detection has been canceled
     */
    protected final boolean isCanceled() {
        // Cancellation is sticky. Once seen, later calls return true without consulting the
        // interrupt flag.
        if (!mIsCanceled && Thread.interrupted()) {
            mIsCanceled = true;
            // Thread.interrupted() clears the interrupt flag, so restore it
            Thread.currentThread().interrupt();
        }
        return mIsCanceled;
    }

    protected final void setScanStartTime() {
        mScanStartTime = SystemClock.uptimeMillis();
    }

    protected final void setScanEndTime() {
        mScanEndTime = SystemClock.uptimeMillis();
    }

    /**
     * Durations use uptimeMillis. For example, focus lock at 1000 and scan start at 1250 give a
     * focus-to-scan time of 250. mDetectionTime uses elapsedRealtime, which, unlike uptimeMillis,
     * keeps counting during deep sleep.
     */
    protected void updateCheckinData(final Tidbit tidbit, final @AlwaysAwareData.SCAN_RESULT int scanResult) {
        if (tidbit != null) {
            if (mScanStartTime != 0) {
                if (mFrameInfo.mFocusLockTime != 0) {
                    tidbit.mAlwaysAwareData.mFocScanTime = mScanStartTime - mFrameInfo.mFocusLockTime;
                }
                if (mScanEndTime != 0) {
                    tidbit.mAlwaysAwareData.mScanTime = mScanEndTime - mScanStartTime;
                }
            }

            tidbit.mAlwaysAwareData.mFrntCam = mFrameInfo.mFrontFacingCamera;
            tidbit.mAlwaysAwareData.mScanSuccess = scanResult;
            tidbit.mAlwaysAwareData.mDetectionTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Final so that subclasses cannot change the scan, merge, parse order or skip the completion
     * callback.
     */
    @Override
    public final void run() {
        T scanResult = null;
        T mergeResult = null;
        Tidbit tidbit = null;

        // Each stage that is skipped after cancellation leaves its value null, so a cancelled pass
        // reports a null tidbit.
        if (!isCanceled()) {
            setScanStartTime();
            scanResult = onScan();
            setScanEndTime();
        }
        if (!isCanceled()) {
            mergeResult = onMerge(scanResult);
        }
        if (!isCanceled()) {
            tidbit = onParse(mergeResult);
        }
        // Each run reports completion for its frame position once, with a null tidbit when
        // cancelled or when nothing was found.
        if (mCallback != null) {
            mCallback.onDetectionComplete(mFramePosition, tidbit);
        }
    }

    private boolean mIsCanceled;
    protected final int mFramePosition;
    protected final ByteBuffer mFrame;
    protected final ScanningEngine.FrameInfo mFrameInfo;
    protected final Detector.OnDetectionCompleteCallback mCallback;
    protected long mScanStartTime;
    protected long mScanEndTime;
}
