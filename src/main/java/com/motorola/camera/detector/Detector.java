package com.motorola.camera.detector;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.runnables.DetectorRunnable;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

/**
 * The base class for all detectors. Handles thread scheduling and cancellation of scheduled threads.
 */
public abstract class Detector implements OnMergeCallback {
   /**
    * Read-only list of all detector type ids, in the order ZXing then MITAVIK.
    */
   public static final List<Integer> mDetectorTypeList;

   public static final int TYPE_ALL = -1;

   public static final int TYPE_BARCODE_QR_ZXING = 1;

   public static final int TYPE_BCR_MITAVIK = 2;

   static {
      List<Integer> types = new ArrayList<Integer>();
      types.add(TYPE_BARCODE_QR_ZXING);
      types.add(TYPE_BCR_MITAVIK);
      mDetectorTypeList = Collections.unmodifiableList(types);
   }

   /**
    * Priority given to the detector worker threads.
    */
   protected static final int AVOID_BIGCORE_PRIORITY = 2;

   /**
    * Rows must be in ascending start-time order, because scanRateOk uses the last row whose start
    * has passed. Example: 5 s after initialize, scans need 800 ms between them; after 20 s they
    * need 5000 ms.
    */
   protected int[][] mScanRateMap = { // format: Array[i] = {x, y} where x is number of seconds from start to scan at y rate
         {0, 800}, {20, 5000}
   };

   protected long mStartTime;

   protected long mLastScanTime;

   protected boolean mInitialized;

   protected ExecutorService mExecutor;

   protected Future mCurrentJob;

   protected final int mDetectorId;

   protected MergedResult mlastResult;

   /**
    * Instantiates a new Detector with the given id.
    * @param callbackHandler
    * @param detectorId
    */
   public Detector(Handler callbackHandler, int detectorId) {
      super();
      // This is called from the constructor, so getThreadName and getPoolSize overrides run before
      // subclass fields are assigned and must not depend on them.
      ThreadFactory dtf = new ThreadFactory() {
         public Thread newThread(Runnable r) {
            Thread t = new Thread(r, getThreadName());
            t.setPriority(AVOID_BIGCORE_PRIORITY);
            return t;
         }
      };
      mExecutor = Executors.newFixedThreadPool(getPoolSize(), dtf);
      mDetectorId = detectorId;
      mInitialized = false;
   }

   /**
    * Called from worker threads. It replaces the result that later frames merge with and that
    * shouldProcessFrame may test.
    */
   public synchronized void onMergedResult(MergedResult mergedResult) {
      mlastResult = mergedResult;
   }

   public int getDetectorId() {
      return mDetectorId;
   }

   public final void initialize() {
      boolean wasSuccessful = false;
      // The scan-rate clock restarts on every call, even when the detector is already initialized.
      mStartTime = SystemClock.uptimeMillis();
      mLastScanTime = mStartTime;
      long startTime = 0;
      if (Util.VERBOSE) startTime = SystemClock.uptimeMillis();
      if (!mInitialized) {
         wasSuccessful = doInitialization();
         // If a subclass provides an initialization runnable, the detector is marked initialized
         // whatever doInitialization returned.
         Runnable r = getInitializationRunnable();
         if (r != null) {
            r.run();
            mInitialized = true;
         }
         else {
            mInitialized = wasSuccessful;
         }
      }
      if (Util.VERBOSE) Log.v(getTag(), "init complete: " + (SystemClock.uptimeMillis() - startTime) + "ms");
   }

   public final void cleanup() {
      long startTime = 0;
      if (Util.VERBOSE) startTime = SystemClock.uptimeMillis();
      if (mInitialized) {
         // Order matters: stop the current job before the subclass frees its engine, then shut the
         // pool down. The executor is created only in the constructor, so after this any submit is
         // rejected and processFrame returns false.
         cancelProcessing();
         doCleanup();
         mExecutor.shutdown();
         mInitialized = false;
      }
      if (Util.VERBOSE) Log.v(getTag(), "cleanup complete: " + (SystemClock.uptimeMillis() - startTime) + "ms");
   }

   public void cancelProcessing() {
      if (mCurrentJob != null) {
         // Only the most recent job is tracked. cancel(true) interrupts it if it is running.
         mCurrentJob.cancel(true);
      }
   }

   protected boolean doInitialization() {
      return false;
   }

   protected void doCleanup() {
   }

   public Runnable getInitializationRunnable() {
      return null;
   }

   /**
    * May decide not to process if scan rate if not ok or already processing.
    * @param detectorFrame
    * @param frameIndex
    * @param frameInfo
    * @param detectorInt
    * @return true if processing has started
    */
   public final boolean processFrame(
         DetectorFrameHolder detectorFrame, int frameIndex, ScanningEngine.FrameInfo frameInfo, OnDetectionCompleteCallback detectorInt) {
      boolean processingStarted = false;
      if (!mInitialized) {
         if (Util.DEBUG) Log.d(getTag(), "not initialized");
      }
      else if (shouldProcessFrame()) {
         // Checkout raises the frame's use count before submission. If the pool rejects the job,
         // the frame is checked back in below so the buffer is not left busy.
         ByteBuffer frameData = detectorFrame.checkout(frameIndex);
         // This is set even when the submit is rejected, so the next rate check counts from this
         // attempt.
         mLastScanTime = SystemClock.uptimeMillis();
         try {
            mCurrentJob = mExecutor.submit(getDetectorRunnable(frameIndex, frameData, frameInfo, detectorInt));
            processingStarted = true;
         }
         catch (RejectedExecutionException rex) {
            if (Util.DEBUG) Log.d(getTag(), "Executor not allowing any more.", rex);
            //if the runnable gets rejected after checkout, it needs to be checked back in
            detectorFrame.checkIn(frameIndex);
         }
      }
      return processingStarted;
   }

   /**
    * Override this in the subclass to decide if a frame should be processed for that subclass type. 
    * @return true if this frame should be processed.
    */
   protected abstract boolean shouldProcessFrame();

   /**
    * Returns the tag for the subclass of this detector, used for logging.
    * @return the tag for the subclass of this detector, used for logging.
    */
   protected abstract String getTag();

   /**
    * Returns the name of the thread pool for the subclass of this detector, used for identifying thread state.
    * @return the name of the thread pool for the subclass of this detector, used for identifying thread state.
    */
   protected abstract String getThreadName();

   /**
    * Returns the max number of threads can be running to process frames pushed in from the camera.
    * @return the max number of threads can be running, default is 1.
    */
   protected int getPoolSize() {
      return 1;
   }

   /**
    * Returns true if the scan rate is ok at that point in time.  Some subclasses may
    * override this and provide a different map than the default.
    * @param scanRateMap
    * @return true if this at an ok point in time to scan the frame.
    */
   protected boolean scanRateOk(int[][] scanRateMap) {
      long curTime = SystemClock.uptimeMillis();
      long scanningTime = curTime - mStartTime;
      long timeSinceLastScan = curTime - mLastScanTime;
      boolean scanOK = false;
      // The rows are walked from last to first so that the row with the latest passed start wins.
      for (int i = scanRateMap.length - 1; i >= 0; i--) {
         if (scanningTime > (scanRateMap[i][0] * 1000)) {
            scanOK = (timeSinceLastScan >= scanRateMap[i][1]);
            break;
         }
      }
      return scanOK;
   }

   /**
    * Override this as needed to return the detector runnable for the subclass.
    * @param frameIndex
    * @param frameData
    * @param frameInfo
    * @param detectorInt
    * @return detectorRunnable suited to the subclass implementation.
    */
   protected abstract DetectorRunnable getDetectorRunnable(
         int frameIndex, ByteBuffer frameData, ScanningEngine.FrameInfo frameInfo, OnDetectionCompleteCallback detectorInt);

   public interface OnDetectionCompleteCallback {
      public void onDetectionComplete(int index, Tidbit tidbit);
   }

}
