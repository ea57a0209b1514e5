package com.motorola.camera.detector;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mitavik.mobile.ocr4.AssetDataSource;
import com.mitavik.mobile.ocr4.DataSource;
import com.mitavik.mobile.ocr4.Engine;
import com.mitavik.mobile.ocr4.FileLicense;
import com.mitavik.mobile.ocr4.License;
import com.mitavik.mobile.ocr4.RecognitionConfiguration;
import com.mitavik.mobile.ocr4.RecognitionLanguage;
import com.mitavik.mobile.ocr4.RecognitionManager;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.detector.runnables.MitavikDetectorRunnable;
import com.motorola.camera.detector.runnables.DetectorRunnable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * OCR detector for business cards built on the MITAVIK engine. Its worker runnables report back
 * through onMergedResult, so results build up across frames.
 */
public class MitavikDetector extends Detector {
   private static final String TAG = MitavikDetector.class.getSimpleName();

   private static final String THREAD_NAME = "aware-ocr";

   private static final String LICENSE_FILE_NAME = "always_aware_bcr.license";

   private static final String MITAVIK_RESOURCE_FILE_EXTENSION = ".mp3";

   /**
    * Mitavik specific fields
    */
   private RecognitionManager mRecognitionManager;

   private PhoneNumberUtil phoneNumberUtil;

   /**
    * A non-null holder whose mResult is null means there is no result yet. Until a merged result
    * arrives, shouldProcessFrame falls back to the scan rate.
    */
   public MitavikDetector(Handler callbackHandler, int detectorId) {
      super(callbackHandler, detectorId);
      //for mitavik we want to initialize last result with null result
      mlastResult = new MergedResult(null);
   }

   @Override
   protected DetectorRunnable getDetectorRunnable(
         int index, ByteBuffer frame, ScanningEngine.FrameInfo frameInfo, OnDetectionCompleteCallback callback) {
      // The detector itself is passed in as the merge callback, along with the current last
      // result, so each job can build on what earlier frames recognized.
      return new MitavikDetectorRunnable(index, frame, frameInfo, callback, mRecognitionManager, this, mlastResult);
   }

   @Override
   protected String getTag() {
      return TAG;
   }

   @Override
   protected String getThreadName() {
      return THREAD_NAME;
   }

   /**
    * Once a merged result exists, the scan-rate limit is skipped and frames are taken as fast as
    * jobs finish. A new job still starts only when the previous one is done.
    */
   @Override
   protected boolean shouldProcessFrame() {
      /**
       * allow a frame to be processed if there is no current job or the current job is done
       * and if scanRateOk returns true or we have a valid last result
       */
      return (mCurrentJob == null || mCurrentJob.isDone()) &&
             (scanRateOk(mScanRateMap) || (mlastResult != null && mlastResult.mResult != null));
   }

   @Override
   protected boolean doInitialization() {
      Context context = CameraApp.getInstance().getBaseContext();
      DataSource assets = new AssetDataSource(context.getAssets());
      List<DataSource> searchPaths = new ArrayList<DataSource>();
      // The asset source is the only search path and also supplies the license file, which is
      // checked against this app's package name. All three data file kinds share one extension.
      searchPaths.add(assets);
      boolean initializationOK = false;
      try {
         // The native library has to be loaded before Engine.createInstance. An
         // UnsatisfiedLinkError is caught below and reported as a failed initialization.
         Engine.loadNativeLibrary();

         // Add assets to search path and use LICENSE_FILE_NAME value as license filename, resources extensions as appropriate
         Engine.createInstance(searchPaths,
               new FileLicense(assets, LICENSE_FILE_NAME, context.getPackageName()),
               new Engine.DataFilesExtensions(MITAVIK_RESOURCE_FILE_EXTENSION, MITAVIK_RESOURCE_FILE_EXTENSION, MITAVIK_RESOURCE_FILE_EXTENSION));
         RecognitionConfiguration recognitionConfiguration = new RecognitionConfiguration();
         recognitionConfiguration.setImageResolution(0);

         recognitionConfiguration.setImageProcessingOptions(130);
         Set<RecognitionLanguage> recognitionLanguages = new HashSet<RecognitionLanguage>();
         recognitionLanguages.add(RecognitionLanguage.English);
         recognitionConfiguration.setRecognitionLanguages(recognitionLanguages);
         mRecognitionManager = Engine.getInstance().getRecognitionManager(recognitionConfiguration);
         phoneNumberUtil = PhoneNumberUtil.getInstance();
         //we got here, so we are initialized
         initializationOK = true;
      }
      catch (UnsatisfiedLinkError e) {
         // After any caught failure, mRecognitionManager may stay null and false is returned.
         // Other runtime exceptions are not caught here.
         if (Util.DEBUG) Log.d(TAG, "Unable to load native library: " + e.toString());
      }
      catch (IOException e) {
         if (Util.DEBUG) Log.d(TAG, "IOException: " + e.toString());
      }
      catch (License.BadLicenseException e) {
         if (Util.DEBUG) Log.d(TAG, "License Error: " + e.toString());
      }
      return initializationOK;
   }

   @Override
   protected void doCleanup() {
      try {
         // This runs only when mInitialized is true, which for this class means doInitialization
         // succeeded, so mRecognitionManager is set. If close throws because recognition is still
         // running, the engine instance is not destroyed.
         mRecognitionManager.close();
         Engine.destroyInstance();
         phoneNumberUtil = null;
      }
      catch (IllegalStateException e){
         if (Util.DEBUG) Log.d(TAG, "Error, recogniton in progress:" + e.toString());
      }

   }
}
