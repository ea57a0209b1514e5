/*
 * Saves captured JPEG images and registers them with the MediaStore on two background threads.
 * saveImage puts an image on a queue that tracks the total size of its pending byte arrays, then
 * posts a task to the service thread. That task reads the image's EXIF data, picks a file name
 * suffix, writes the file (adding XMP for best-shot and burst frames), and posts a MediaStore
 * insert to a second MediaStoreThread. That thread retries the insert and reports success or
 * failure to the listener. A byte budget derived from the device memory class drives canSave, and
 * a refused caller later gets onMemoryAvailable once enough queued bytes have been written out.
 */
package com.motorola.camera.saving;

import android.app.ActivityManager;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.drew.metadata.Directory;
import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.ExifThumbnailDirectory;
import com.motorola.camera.BurstShotFileUtils;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.fsm.actions.MultiShotActions;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.instrumentreport.CalibrationData;
import com.motorola.camera.instrumentreport.DeveloperMenu;
import com.motorola.camera.makernotes.MakerNotes;
import com.motorola.camera.makernotes.MotMakerNotesParser;
import com.motorola.camera.provider.bestshotprovider.BestShotProvider;
import com.motorola.camera.saving.xmp.OemXmpBuilder;
import com.motorola.camera.saving.xmp.XmpUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Two HandlerThreads serialize the work: image writing runs on the service thread, and MediaStore
 * inserts and queued video inserts run on the media store thread, so each kind runs in the order
 * it was posted.
 */
public final class SaveImageService {

    /**
     * A LinkedList whose offer, poll and clear keep mMemoryUsed equal to the summed byte array
     * lengths of the queued images. They lock on the queue itself, the same lock that canSave and
     * processImage take, so the size and the total are read consistently.
     */
    private static class SaveQueue extends LinkedList<ImageContainer> {
        private volatile long mMemoryUsed;

        public SaveQueue() {
        }

        synchronized public long getMemoryUsed() {
            return mMemoryUsed;
        }

        @Override
        synchronized public boolean offer(ImageContainer o) {
            boolean ret = super.offer(o);
            if (ret) {
                // The full backing array length is counted, not the buffer's remaining bytes. poll
                // subtracts the same expression, so the total falls back by exactly what was added
                // when the image leaves the queue.
                mMemoryUsed += o.mMediaData.getByteBuffer().array().length;
                if (Util.VERBOSE) {
                    Log.v(TAG, "SaveQueue::put - used: " + mMemoryUsed + " queue size: " + size());
                }
            }
            return ret;
        }

        @Override
        synchronized public ImageContainer poll() {
            ImageContainer ret = super.poll();
            if (ret != null) {
                mMemoryUsed -= ret.mMediaData.getByteBuffer().array().length;
                if (Util.VERBOSE) {
                    Log.v(TAG, "SaveQueue::take - used: " + mMemoryUsed + " queue size: " + size());
                }
            }
            return ret;
        }

        @Override
        synchronized public void clear() {
            // Items removed by clear never pass through poll, so the total has to be reset here.
            super.clear();
            mMemoryUsed = 0;
        }
    }

    private static final String TAG = SaveImageService.class.getSimpleName();

    /**
     * Bundle keys shared by processForMediaStore, insertFileInMediaStore and sendNotifications.
     */
    private static final String FILE_PATH = "file_path";
    private static final String TITLE = "title";
    private static final String CAPTURE_TIME = "capture_time";
    private static final String LOCATION = "location";
    private static final String ORIENTATION = "orientation";
    private static final String JPEG_SIZE = "jpeg_size";
    private static final String WIDTH = "width";
    private static final String HEIGHT = "height";
    private static final String URI = "uri";
    private static final String SEQ_ID = "seq_id";
    private static final String SNAP_TYPE = "snap_type";
    private static final String THUMB_DATA = "thumb_data";
    private static final String SEND_BROADCAST = "send_broadcast";
    private static final String AUTHORITY_MEDIA = "media";

    /**
     * String.split takes a regular expression, so the dot must be escaped to match a literal
     * period.
     */
    private static final String REGEX_DOT = "\\.";
    private static final String PERIOD = ".";

    /**
     * Selection used to delete any row already holding the same file path before an insert is
     * retried.
     */
    private static final String DELETE_SELECTION = MediaStore.Images.ImageColumns.DATA + " = ?";

    /**
     * Name markers placed before the extension. Each ends in a dot, which replaces the dot removed
     * when the name is split.
     */
    private static final String EXT_HDR = "_HDR.";
    private static final String EXT_DIS = "_DIS.";
    private static final String EXT_ALTM = "_ALT.";

    /**
     * The service handler acts only on SAVE_IMAGE_MSG. The media store handler runs
     * MEDIA_STORE_MSG tasks and shuts down on RELEASE_CLIENT_MSG.
     */
    private static final int SAVE_IMAGE_MSG = 2;
    private static final int MEDIA_STORE_MSG = 3;
    private static final int RELEASE_CLIENT_MSG = 4;

    /**
     * Maximum number of MediaStore insert attempts for one image.
     */
    private static final int RETRY_COUNT = 5;

    private static final long MB = 1024 * 1024;

    /**
     * Each saveImage call adds exactly one item and posts exactly one task that polls one item, so
     * queue entries and tasks stay paired.
     */
    private final SaveQueue mSaveQueue = new SaveQueue();
    /**
     * Video insert requests. Offers and polling tasks are paired one to one, and the tasks run in
     * order on the media store thread.
     */
    private final LinkedBlockingQueue<UpdateContainer> mUpdateQueue =
            new LinkedBlockingQueue<UpdateContainer>();

    /**
     * Byte budget for queued images, fixed once in the constructor.
     */
    private long mMaxAvailableMemory;

    /**
     * Volatile because the handlers are assigned in startService and then read from whatever
     * threads call the save methods.
     */
    private volatile Handler mServiceHandler;
    private volatile Handler mMediaStoreHandler;

    /**
     * Holds at most one refused request, guarded by the mSaveQueue lock. A later refusal replaces
     * an earlier one, so only the latest caller is told when memory frees up.
     */
    private MemoryAvailableListener mMemoryAvailableListener;

    /**
     * Per-image state filled in by parseExifInfo and read by writeJpeg and processForMediaStore.
     * mFile starts as the requested name and is replaced by the final URI in processForMediaStore.
     * The listener is held weakly so a queued image does not keep it alive.
     */
    private static class ImageContainer {
        private final WeakReference<SaveServiceListener> mListener;
        private Uri mFile;
        private boolean mSendBroadcast;
        byte[] mThumbData = null;
        /**
         * -1 means the EXIF exposure mode tag was absent. Value 2 selects the HDR suffix, and
         * value 1 selects the DIS suffix on test builds.
         */
        int mExposureMode = -1;
        int mAltmAttempted;
        int mOrientation;
        int mWidth;
        int mHeight;
        private CapturedImageMediaData mMediaData;

        private ImageContainer(CapturedImageMediaData mediaData, SaveServiceListener listener,
                               boolean sendBroadcast) {
            mFile = mediaData.getFileName();
            mListener = new WeakReference<SaveServiceListener>(listener);
            mSendBroadcast = sendBroadcast;
            mMediaData = mediaData;
        }
    }

    /**
     * Remembers the size of a refused canSave request, so processImage can tell when picSize ×
     * numPics fits again.
     */
    private static class MemoryAvailableListener {
        private final int mPicSize;
        private final int mNumPics;
        private final WeakReference<SaveServiceListener> mListener;

        private MemoryAvailableListener(int picSize, int numPics, SaveServiceListener listener) {
            mPicSize = picSize;
            mNumPics = numPics;
            mListener = new WeakReference<SaveServiceListener>(listener);
        }
    }

    /**
     * One video insert request, run later by updateMediaStorePriv.
     */
    private static class UpdateContainer {
        private final ContentValues mContentValues;
        private final WeakReference<SaveServiceListener> mListener;
        private final int mSeqId;
        private final Uri mUri;

        private UpdateContainer(int seqId, Uri uri, ContentValues values,
                                SaveServiceListener listener) {
            mSeqId = seqId;
            mUri = uri;
            mContentValues = values;
            mListener = new WeakReference<SaveServiceListener>(listener);
        }
    }

    /**
     * Derives the queue budget from the app memory class, then starts both threads so the handlers
     * exist before any save call arrives.
     */
    public SaveImageService() {
        ActivityManager am = (ActivityManager) CameraApp.getInstance().
            getSystemService(Context.ACTIVITY_SERVICE);
        int memoryClass = am.getMemoryClass();
        // The cast applies to the whole sum before multiplying by MB. For memory class 256:
        // 65536/450 ≈ 145.6, 256/50.0 = 5.12, plus 10 gives 160.75, truncated to 160, so the
        // budget is 160 MB. For class 128: about 36.4 + 2.56 + 10 = 48.97, giving 48 MB.
        mMaxAvailableMemory = (long)(
            Math.pow(memoryClass, 2) / 450 + memoryClass / 50.0 + 10) * MB;

        if (Util.DEBUG) {
            Log.d(TAG, "Max image queue size: " + mMaxAvailableMemory +
                       " for memory class:" + memoryClass);
        }

        startService();
    }

    void startService() {
        if (Util.DEBUG) {
            Log.d(TAG, "startService");
        }

        // Each call creates new threads; the handler fields then point at the newest ones.
        HandlerThread serviceThread = new HandlerThread(TAG);
        serviceThread.start();

        Looper looper = serviceThread.getLooper();
        mServiceHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (SAVE_IMAGE_MSG == msg.what) {
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                }

                return true;
            }
        });

        // MediaStoreThread holds the ContentProviderClient. insertMediaStore casts the current
        // thread to it, so inserts must run on this looper.
        HandlerThread mediaStoreThread = new MediaStoreThread();
        mediaStoreThread.start();

        looper = mediaStoreThread.getLooper();
        mMediaStoreHandler = new Handler(looper, new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (MEDIA_STORE_MSG == msg.what) {
                    Runnable runnable = (Runnable) msg.obj;
                    runnable.run();
                } else if (RELEASE_CLIENT_MSG == msg.what) {
                    // The cast holds because this callback only runs on the MediaStoreThread's
                    // looper.
                    MediaStoreThread mediaStore = (MediaStoreThread) Thread.currentThread();

                    mediaStore.releaseContentClient();

                    if (Util.DEBUG) {
                        Log.d(TAG, "Shutting down media store service handler");
                    }
                    // quitSafely lets messages that are already due run before the looper stops,
                    // and drops anything sent afterwards.
                    mMediaStoreHandler.getLooper().quitSafely();
                }
                return true;
            }
        });
    }

    /**
     * The image must be queued before the task is posted, because the task only polls the queue
     * and does not carry the image.
     */
    void saveImage(CapturedImageMediaData mediaData, boolean sendBroadcast,
                   SaveServiceListener listener) {
        mSaveQueue.offer(new ImageContainer(mediaData, listener, sendBroadcast));
        addSaveRunnable(new Runnable() {
            @Override
            public void run() {
                processImage();
            }
        });
    }

    /**
     * Same pairing as saveImage: the request is queued first, and the posted task polls it on the
     * media store thread.
     */
    void updateMediaStoreAsync(final int seqId, final Uri uri,
                               final ContentValues contentValues, SaveServiceListener listener) {
        mUpdateQueue.offer(new UpdateContainer(seqId, uri, contentValues, listener));
        addMediaStoreRunnable(new Runnable() {
            @Override
            public void run() {
                // updateMediaStorePriv does nothing and returns null if the poll finds no request.
                updateMediaStorePriv(mUpdateQueue.poll());
            }
        });
    }

    /**
     * Runs on the caller's thread and inserts through the app ContentResolver, so it does not
     * depend on the MediaStoreThread client.
     */
    Uri updateMediaStoreSync(int seqId, Uri uri, ContentValues contentValues,
                             SaveServiceListener listener) {
        return updateMediaStorePriv(new UpdateContainer(seqId, uri, contentValues, listener));
    }

    /**
     * Checks whether picSize × numPics more bytes fit in the budget. For example, with a 160 MB
     * budget, 150 MB queued and three 4 MB pictures, 10 MB is not greater than 12 MB. The request
     * is refused and the listener is stored for a later onMemoryAvailable.
     */
    boolean canSave(int picSize, int numPics, SaveServiceListener listener) {
        synchronized (mSaveQueue) {
            if (Util.VERBOSE) {
                Log.v(TAG, "canSave - " + picSize + "x" + numPics + "=" + picSize * numPics +
                           " used:" + mSaveQueue.getMemoryUsed() +
                           " max:" + mMaxAvailableMemory);
            }

            boolean availableMemory =
                (mMaxAvailableMemory - mSaveQueue.getMemoryUsed() > 1L * picSize * numPics);

            if (!availableMemory) {
                mMemoryAvailableListener = new MemoryAvailableListener(picSize, numPics, listener);
            }

            return availableMemory;
        }
    }

    /**
     * Locks the queue so the count is consistent with concurrent offer and poll calls.
     */
    int getSaveQueueSize() {
        synchronized (mSaveQueue) {
            return mSaveQueue.size();
        }
    }

    private void addSaveRunnable(Runnable runnable) {
        mServiceHandler.sendMessage(mServiceHandler.obtainMessage(SAVE_IMAGE_MSG, runnable));
    }

    private void addMediaStoreRunnable(Runnable runnable) {
        // Runs the task on the media store thread after any tasks posted earlier.
        mMediaStoreHandler.sendMessage(mServiceHandler.obtainMessage(MEDIA_STORE_MSG, runnable));
    }

    /**
     * Takes the oldest image and, while still holding the lock, checks whether a refused request
     * now fits. The slow EXIF parsing and file writing happen after the lock is released, so
     * canSave callers are not blocked during I/O.
     */
    private void processImage() {
        ImageContainer imageData;
        synchronized (mSaveQueue) {
            imageData = mSaveQueue.poll();
            // The pending listener is cleared once enough room remains, so onMemoryAvailable is
            // posted only once per refused request.
            if (mMemoryAvailableListener != null &&
                mMaxAvailableMemory - mSaveQueue.getMemoryUsed() >
                (1L * mMemoryAvailableListener.mPicSize * mMemoryAvailableListener.mNumPics)) {

                // The listener is read from the weak reference once and captured strongly by the
                // posted task. The callback goes through CameraApp.postRunnable rather than
                // running on the service thread.
                final SaveServiceListener listener = mMemoryAvailableListener.mListener.get();
                mMemoryAvailableListener = null;
                if (listener != null) {
                    CameraApp.getInstance().postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            listener.onMemoryAvailable();
                        }
                    });
                }
            }
        }

        addImage(imageData);

    }

    /**
     * EXIF parsing has to come first: writeJpeg uses the exposure mode and ALTM flag for the file
     * suffix, and the MediaStore step uses orientation, size and thumbnail.
     */
    private void addImage(ImageContainer imageData) {
        CapturedImageMediaData mediaData = imageData.mMediaData;
        CaptureRecord captureRecord = imageData.mMediaData.getCaptureRecord();

        parseExifInfo(imageData);

        // The calibration object only receives the image metadata, and only when that developer
        // report is enabled.
        if (DeveloperMenu.isReportEnabled(DeveloperMenu.CALIBRATION_REPORT)) {
            CalibrationData cd = new CalibrationData();
            cd.setMediaMetaData(mediaData);
        }

        try {
            writeJpeg(imageData, mMediaStoreHandler);
            // Analytics are logged only after the write succeeded, for single and panorama shots
            // whose capture record asks for it.
            if ((ShotType.SINGLE == mediaData.getShotType() ||
                ShotType.PANORAMA == mediaData.getShotType()) &&
                captureRecord.mAnalyticsLog) {
                CameraApp.getInstance().getAnalytics().logPostCapture(mediaData);
            }
        } catch (IOException e) {
            SaveServiceListener listener = imageData.mListener.get();
            if (listener != null) {
                listener.onFileSaveError(new CameraData(null, imageData.mFile.getPath(),
                        CameraData.TYPE_IMAGE));
            }
        }
    }

    /**
     * Fills exposure mode, orientation in degrees, size, ALTM flag and thumbnail from the parsed
     * metadata. Missing tags take defaults. A MetadataException stops the first block part way,
     * leaving later fields at their earlier values, but ALTM and thumbnail parsing still run.
     */
    private static void parseExifInfo(ImageContainer imageContainer) {
        CapturedImageMediaData imageMediaData = imageContainer.mMediaData;
        CaptureRecord captureRecord = imageMediaData.getCaptureRecord();
        imageMediaData.processExif();
        Metadata metadata = imageMediaData.getMetadata();
        if (metadata != null) {
            try {
                imageContainer.mExposureMode = getExifIntValue(metadata, ExifSubIFDDirectory.class,
                        ExifSubIFDDirectory.TAG_EXPOSURE_MODE, -1);

                imageContainer.mOrientation = getExifIntValue(metadata, ExifIFD0Directory.class,
                        ExifIFD0Directory.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL);
                // Converts the EXIF orientation code to degrees. Codes other than the four plain
                // rotations, such as the flipped ones, become 0.
                imageContainer.mOrientation = getOrientationFromExif(imageContainer.mOrientation);

                // Panorama dimensions come from the capture record's metadata rather than from
                // EXIF.
                if (ShotType.PANORAMA.equals(captureRecord.mShotType)) {
                    imageContainer.mWidth =
                            captureRecord.mMetaData.getInt("PANO_IMAGE_WIDTH");
                    imageContainer.mHeight =
                        captureRecord.mMetaData.getInt("PANO_IMAGE_HEIGHT");
                } else {
                    imageContainer.mWidth = getExifIntValue(metadata, ExifSubIFDDirectory.class,
                        ExifSubIFDDirectory.TAG_EXIF_IMAGE_WIDTH, 0);
                    imageContainer.mHeight = getExifIntValue(metadata, ExifSubIFDDirectory.class,
                        ExifSubIFDDirectory.TAG_EXIF_IMAGE_HEIGHT, 0);
                }
            } catch (MetadataException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Failed to read exif info");
                }
            }

            MakerNotes makerNotes = imageMediaData.getMakerNotes();
            if (makerNotes != null) {
                try {
                    // A non-numeric or null tag throws NumberFormatException, which is ignored, so
                    // mAltmAttempted stays 0.
                    imageContainer.mAltmAttempted = Integer.parseInt(
                        makerNotes.getTag(MotMakerNotesParser.Tags.TAG_ALTM_ATTEMPTED));
                    if (Util.DEBUG) {
                        Log.d(TAG, "ALTM attempted");
                    }
                } catch (NumberFormatException e) {
                }
            }

            // The embedded EXIF thumbnail, if present, is passed on in both the MediaStore bundle
            // and the listener bundle.
            ExifThumbnailDirectory exifThumbnailDirectory =
                metadata.getDirectory(ExifThumbnailDirectory.class);
            if (exifThumbnailDirectory != null) {
                imageContainer.mThumbData = exifThumbnailDirectory.getThumbnailData();
            }
        }
    }

    /**
     * Three outcomes. With no extra output URI, the file goes to the suffixed name, with XMP when
     * applicable, and is registered. With an extra output URI, the bytes are written there first.
     * Further work happens only when that URI is a content URI outside the "media" authority.
     */
    private static void writeJpeg(ImageContainer imageContainer,
                            Handler mediaStoreHandler) throws IOException {
        CapturedImageMediaData imageMediaData = imageContainer.mMediaData;
        Uri externalUri = imageMediaData.getExtraOutputUri();
        byte[] byteBuffer = imageMediaData.getByteBuffer().array();

        Uri filePath = appendSuffixToUri(imageContainer.mMediaData.getCaptureRecord(),
                                         imageContainer.mFile,
                                         imageContainer.mExposureMode,
                                         imageContainer.mAltmAttempted,
                                         imageMediaData.getSnapType());

        if (externalUri != null) {
            ensureDirectoryExists(externalUri);
            writeToFile(byteBuffer, externalUri);

            // A file URI or a media-authority URI is written once and goes no further: no
            // MediaStore insert, broadcast or listener callback happens in that case.
            if (ContentResolver.SCHEME_CONTENT.equals(externalUri.getScheme()) &&
                !AUTHORITY_MEDIA.equals(externalUri.getAuthority())) {

                String path = externalUri.getPath();
                // A path containing DCIM is registered as written. Any other path also gets a
                // second copy at the suffixed local name, and that copy is the one registered.
                if (path != null && path.contains(Environment.DIRECTORY_DCIM)) {
                    imageMediaData.setFinalFileUri(externalUri);
                    processForMediaStore(imageContainer, mediaStoreHandler);
                } else {
                    imageMediaData.setFinalFileUri(filePath);
                    ensureDirectoryExists(filePath);
                    writeToFile(byteBuffer, filePath);
                    processForMediaStore(imageContainer, mediaStoreHandler);
                }
            }
        } else {
            // Only this branch embeds XMP. The extra-output branches write the raw bytes.
            imageMediaData.setFinalFileUri(filePath);
            ensureDirectoryExists(filePath);
            embedXmpAndWriteToFile(imageContainer, filePath);
            processForMediaStore(imageContainer, mediaStoreHandler);
        }
    }

    private static void embedXmpAndWriteToFile(ImageContainer imageContainer,
                                               Uri filePath) throws IOException {
        CapturedImageMediaData imageMediaData = imageContainer.mMediaData;
        byte[] byteBuffer = imageMediaData.getByteBuffer().array();
        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi()
                    .startKpiRecord(CameraKpi.KPI.SAVE_IMAGE_FILE);
            Log.d(TAG, "Writing image to: " + filePath.getPath());
        }
        // If building the XMP fails, getXmp returns null and the plain bytes are written instead,
        // so the file is still saved.
        if (hasXmp(imageContainer)) {
            XMPMeta xmpMeta = getXmp(imageContainer);
            if (xmpMeta != null) {
                XmpUtil.writeXMP(byteBuffer, xmpMeta, filePath);
            } else {
                writeToFile(byteBuffer, filePath);
            }
        } else {
            writeToFile(byteBuffer, filePath);
        }
        if (Util.DEBUG) {
            CameraApp.getInstance().getCameraKpi()
                    .endKpiRecord(CameraKpi.KPI.SAVE_IMAGE_FILE);
        }
    }

    /**
     * Uses the same two conditions as getXmp's branches, so a null from getXmp can only come from
     * a build failure.
     */
    private static boolean hasXmp(ImageContainer imageContainer) {
        return (imageContainer.mMediaData.getBestShotData() != null
                || imageContainer.mMediaData.getCaptureRecord().mShotType == ShotType.MULTI);
    }

    private static XMPMeta getXmp(ImageContainer imageContainer) {
        XMPMeta xmp = null;

        CapturedImageMediaData.BestShotData bsData =
                imageContainer.mMediaData.getBestShotData();
        if (bsData != null) {
            OemXmpBuilder builder = new OemXmpBuilder();
            // Best-shot frames are tagged with the best-shot type id, their burst UUID and whether
            // they are the primary frame.
            builder.setSpecialTypeId(BestShotProvider.SPECIAL_TYPE_BESTSHOT);
            builder.setBurstId(bsData.mUuid);
            builder.setIsPrimaryInBurst(bsData.mIsPrimary);
            try {
                xmp = builder.build();
            } catch (XMPException e) {
                Log.e(TAG, "Error while building XMP meta for just shoot");
            }
        } else if (imageContainer.mMediaData
                       .getCaptureRecord().mShotType == ShotType.MULTI) {
            MultiShotActions.CaptureRecordMultiShot record =
                (MultiShotActions.CaptureRecordMultiShot) imageContainer.mMediaData.getCaptureRecord();
            OemXmpBuilder builder = new OemXmpBuilder();
            builder.setBurstId(record.mUUID);
            // Only the first frame of a burst (burst index 0) is marked primary; the others leave
            // the flag unset.
            if (record.mBurstIndex == 0) {
                builder.setIsPrimaryInBurst(true);
            }
            try {
                xmp = builder.build();
            } catch (XMPException e) {
                Log.e(TAG, "Error while building XMP meta for burst shots");
            }
        }
        return xmp;
    }

    /**
     * Copies everything the insert needs into bundles on the service thread. The task posted to
     * the media store thread reads only those bundles and the listener, never the container.
     */
    private static void processForMediaStore(ImageContainer imageContainer,
                                             Handler mediaStoreHandler) {
        CaptureRecord captureRecord = imageContainer.mMediaData.getCaptureRecord();
        CapturedImageMediaData imageMediaData = imageContainer.mMediaData;

        // If no final URI was set, nothing is queued for the MediaStore and no callback follows.
        if (imageMediaData.getFinalFileUri() != null) {
            imageContainer.mFile = imageMediaData.getFinalFileUri();

            String path = imageContainer.mFile.getPath();
            File photoFile = new File(path);

            final Bundle msBundle = new Bundle();
            msBundle.putLong(CAPTURE_TIME, captureRecord.mCaptureTime);
            msBundle.putParcelable(LOCATION, captureRecord.mGpsLocation);
            msBundle.putInt(ORIENTATION, imageContainer.mOrientation);
            msBundle.putInt(WIDTH, imageContainer.mWidth);
            msBundle.putInt(HEIGHT, imageContainer.mHeight);
            msBundle.putInt(JPEG_SIZE, imageMediaData.getByteBuffer().array().length);
            msBundle.putParcelable(URI, imageMediaData.getFinalFileUri());
            msBundle.putInt(SEQ_ID, captureRecord.mSeqId);
            msBundle.putInt(SNAP_TYPE, imageMediaData.getSnapType().mIdx);
            msBundle.putString(FILE_PATH, imageContainer.mFile.getPath());
            msBundle.putString(TITLE, getTitle(photoFile.getName()));
            msBundle.putByteArray(THUMB_DATA, imageContainer.mThumbData);

            // This second bundle uses its own upper-case keys and becomes the extras of the
            // CameraData given to the listener.
            final Bundle sendBundle = new Bundle();
            sendBundle.putInt("SEQ_ID", msBundle.getInt(SEQ_ID));

            BgProcessCallbackListener.SnapType st =
                    BgProcessCallbackListener.SnapType.fromIdx(msBundle.getInt(SNAP_TYPE));

            sendBundle.putBoolean("BEST_SHOT", (BgProcessCallbackListener.SnapType.BEST_SHOT == st));
            sendBundle.putByteArray("THUMB_DATA", imageContainer.mThumbData);
            sendBundle.putString(FILE_PATH, imageContainer.mFile.getPath());
            sendBundle.putBoolean(SEND_BROADCAST, imageContainer.mSendBroadcast);

            final SaveServiceListener listener = imageContainer.mListener.get();

            mediaStoreHandler.sendMessage(mediaStoreHandler.obtainMessage(MEDIA_STORE_MSG,
                new Runnable() {
                @Override
                public void run() {
                    // A null result means every insert attempt failed, and the listener gets a
                    // save error carrying the file path.
                    Uri uri = insertFileInMediaStore(msBundle);
                    if (uri == null) {
                        Log.e(TAG, "Unable to connect to MediaStore");
                        if (listener != null) {
                            listener.onFileSaveError(
                                    new CameraData(null, sendBundle.getString(FILE_PATH),
                                            CameraData.TYPE_IMAGE));
                        }
                    } else {
                        sendBundle.putParcelable(URI, uri);
                        sendNotifications(sendBundle, listener);
                    }
                }
            }));
        }
    }

    /**
     * Creates any missing parent directories of the target path. The result of mkdirs is not
     * checked.
     */
    private static void ensureDirectoryExists(Uri filePath) {
        if (filePath.getPath() != null) {
            File photoFile = new File(filePath.getPath());
            if (photoFile.getParent() != null) {
                File parentFile = new File(photoFile.getParent());
                if (!parentFile.isDirectory()) {
                    parentFile.mkdirs();
                }
            }
        }
    }

    /**
     * At most one main marker is chosen: snap type suffix, else HDR for exposure mode 2, else on
     * test builds DIS for mode 1 or ALT when ALTM was attempted. Burst frames then add "_" plus
     * the burst suffix and a dot. For example, IMG_1.jpg with mode 2 becomes IMG_1_HDR.jpg.
     */
    private static Uri appendSuffixToUri(CaptureRecord captureRecord,
                                               Uri filePath, int exposureMode,
                                               int altmAttempted,
                                               BgProcessCallbackListener.SnapType snapType) {
        StringBuilder suffixBuilder = new StringBuilder("");

        if (snapType.hasSuffix()) {
            suffixBuilder.append(snapType.mSuffix + PERIOD);
        } else if (exposureMode == 2) {
            suffixBuilder.append(EXT_HDR);
        } else if (Util.TEST_BUILD) {
            if (exposureMode == 1) {
                suffixBuilder.append(EXT_DIS);
            } else if (altmAttempted == 1) {
                suffixBuilder.append(EXT_ALTM);
            }
        }

        // Burst shots get a further "_" plus burst suffix; the primary flag passed is true only
        // for burst index 0.
        if (captureRecord.mShotType == ShotType.MULTI) {
            MultiShotActions.CaptureRecordMultiShot multiRecord =
                    (MultiShotActions.CaptureRecordMultiShot) captureRecord;

            suffixBuilder.append("_");
            // The second argument is true only for burst index 0, matching the primary flag set in
            // getXmp.
            suffixBuilder.append(BurstShotFileUtils.getInstance()
                                         .generateBurstSuffix(multiRecord.mBurstIndex,
                                                                multiRecord.mBurstIndex == 0));
            suffixBuilder.append(PERIOD);
        }

        String fileSuffix = suffixBuilder.toString();

        // The URI string is split at dots, and the suffix, which carries its own trailing dot,
        // goes between the first and second pieces. A burst frame IMG_1.jpg with burst suffix S
        // becomes IMG_1_S.jpg.
        if (!TextUtils.isEmpty(fileSuffix)) {
            String[] splitName = filePath.toString().split(REGEX_DOT);
            StringBuilder stringBuilder = new StringBuilder(128);
            stringBuilder.append(splitName[0]).append(fileSuffix).append(splitName[1]);
            if (Util.DEBUG) {
                Log.d(TAG, "Rename to filename: " + stringBuilder.toString());
            }
            return Uri.parse(stringBuilder.toString());
        } else {
            return filePath;
        }
    }

    /**
     * Drops the text from the last dot onward: IMG_1_HDR.jpg gives IMG_1_HDR. A name with no dot
     * is returned unchanged.
     */
    private static String getTitle(String filePath) {
        int i = filePath.lastIndexOf(PERIOD);
        return i >= 0 ? filePath.substring(0, i) : filePath;
    }

    /**
     * Writes the given bytes to the given file.
     *
     * @param data           image bytes to be written to permanent storage
     * @throws IOException if the file cannot be opened or written
     */
    public static void writeToFile(byte[] data, Uri filePath) throws IOException {
        BufferedOutputStream out = null;

        try {
            // Opening through the ContentResolver accepts both file and content URIs.
            out = new BufferedOutputStream(
                CameraApp.getInstance().getContentResolver().openOutputStream(filePath));
            out.write(data);
            // The flush is inside the try, so a failure while writing the buffered bytes reaches
            // the caller as an IOException.
            out.flush();
        } finally {
            Util.closeSilently(out);
        }
    }

    /**
     * Builds the image row from the bundle. DISPLAY_NAME is the title plus ".jpg", and latitude
     * and longitude are added only when a location was captured.
     */
    private static Uri insertFileInMediaStore(Bundle bundle) {
        if (Util.DEBUG) {
            Log.d(TAG, "Insert in MS: " + bundle);
        }

        ContentValues values = new ContentValues(9);
        values.put(MediaStore.Images.ImageColumns.TITLE, bundle.getString(TITLE));
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, bundle.getString(TITLE) + ".jpg");
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, bundle.getLong(CAPTURE_TIME));
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, bundle.getInt(ORIENTATION));
        values.put(MediaStore.Images.ImageColumns.DATA, bundle.getString(FILE_PATH));
        values.put(MediaStore.Images.ImageColumns.SIZE, bundle.getInt(JPEG_SIZE));
        // Width and height are put under plain string column names.
        values.put("width", bundle.getInt(WIDTH));
        values.put("height", bundle.getInt(HEIGHT));

        Location loc = bundle.getParcelable(LOCATION);
        if (loc != null) {
            values.put(MediaStore.Images.ImageColumns.LATITUDE, loc.getLatitude());
            values.put(MediaStore.Images.ImageColumns.LONGITUDE, loc.getLongitude());
        }

        return insertMediaStore(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Makes up to RETRY_COUNT insert attempts with this thread's provider client. After each
     * failure it reconnects and deletes any row already holding the same file path, so a retry
     * does not leave a duplicate. For example, if the first insert throws DeadObjectException, the
     * client reconnects, and a successful second attempt ends the loop at i = 1.
     */
    private static Uri insertMediaStore(Uri uri, ContentValues contentValues) {
        MediaStoreThread mediaStore = (MediaStoreThread) Thread.currentThread();
        Uri insertedUri = null;
        boolean retry = true;

        ContentProviderClient contentClient = mediaStore.getContentClient();

        // An attempt with a null client still counts toward the limit.
        for (int i = 0; i < RETRY_COUNT && retry; i++) {
            if (contentClient != null) {
                try {
                    insertedUri = contentClient.insert(uri, contentValues);
                } catch (DeadObjectException ex) {
                    Log.e(TAG, "Failed to insert MediaStore, provider isn't available!");
                } catch (RemoteException ex) {
                    Log.e(TAG, "Failed to insert MediaStore", ex);
                }
            }

            if (insertedUri == null) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Failed to insert in media store, trying again");
                }
                // The client is reconnected after every failure, including when it was null.
                mediaStore.reconnectContentClient();
                contentClient = mediaStore.getContentClient();

                if (contentClient != null) {
                    try {
                        int count = contentClient.delete(uri,
                            DELETE_SELECTION, new String[] { (String) contentValues.get(
                                MediaStore.Images.ImageColumns.DATA) });
                        if (Util.DEBUG) {
                            Log.d(TAG, "Deleted entry count:" + count);
                        }
                    } catch (RemoteException ignore) {
                    }
                }
            } else {
                retry = false;
            }
        }

        if (Util.DEBUG) {
            Log.d(TAG, "Inserted in MS: " + (insertedUri == null ? "FAILED" :
                    insertedUri));
        }

        return insertedUri;
    }

    /**
     * Sends the new-picture broadcasts only when the caller asked for them. The listener's
     * onFileSaved is posted through CameraApp.postRunnable rather than called on the media store
     * thread.
     */
    private static void sendNotifications(Bundle bundle, final SaveServiceListener listener) {
        Uri uri = bundle.getParcelable(URI);
        if (bundle.getBoolean(SEND_BROADCAST)) {
            CameraApp.getInstance().sendBroadcast(new Intent(
                    "android.hardware.action.NEW_PICTURE", uri));
            CameraApp.getInstance().sendBroadcast(new Intent(
                    "com.android.camera.NEW_PICTURE", uri));
        }
        if (uri != null && listener != null) {
            final CameraData data =
                    new CameraData(uri, bundle.getString(FILE_PATH), CameraData.TYPE_IMAGE, bundle);
            CameraApp.getInstance().postRunnable(new Runnable() {
                @Override
                public void run() {
                    listener.onFileSaved(data);
                }
            });
        }
    }

    /**
     * Inserts the values into the video table and broadcasts the new video. Any exception leaves
     * the URI null. The media scan of the file path runs whether or not the insert succeeded. The
     * listener is called only when an insert URI exists.
     */
    private static Uri updateMediaStorePriv(UpdateContainer updateContainer) {
        Uri videoUri = null;
        if (updateContainer != null) {
            Context context = CameraApp.getInstance();
            try {
                videoUri = context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        updateContainer.mContentValues);
                context.sendBroadcast(new Intent("android.hardware.action.NEW_VIDEO", videoUri));
            } catch (Exception e) {
                videoUri = null;
            } finally {
                if (Util.VERBOSE) {
                    Log.v(TAG, "Current video URI: " + videoUri);
                }
            }

            // Reads the path stored under the DATA column name in the supplied values.
            final String fileName = updateContainer
                                .mContentValues.get(MediaStore.Images.ImageColumns.DATA).toString();
            MediaScannerConnection.scanFile(context,
                    new String[]{fileName}, null, null);
            final SaveServiceListener listener = updateContainer.mListener.get();
            if (videoUri != null && listener != null) {
                final Uri uri = videoUri;
                final Bundle bundle = new Bundle();
                bundle.putInt("SEQ_ID", updateContainer.mSeqId);
                CameraApp.getInstance().postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        CameraData data =
                                new CameraData(uri, fileName, CameraData.TYPE_VIDEO, bundle);
                        listener.onFileSaved(data);
                    }
                });
            }
            if (Util.DEBUG) {
                Log.d(TAG, "Updated MediaStore for: " + videoUri);
            }
        }
        return videoUri;
    }

    /**
     * Returns the default when the directory or tag is missing. A present tag that cannot be read
     * as an int throws MetadataException to the caller.
     */
    private static int getExifIntValue(Metadata metaData,
                                       @SuppressWarnings("rawtypes") Class dirClass,
                                       int tag,
                                       int defaultValue) throws MetadataException {
        Directory dir = metaData.getDirectory(dirClass);

        return (dir != null && dir.containsTag(tag)) ? dir.getInt(tag) : defaultValue;
    }

    /**
     * Maps the four plain rotation codes to degrees. Every other code, including flips and
     * transposes, maps to 0.
     */
    private static int getOrientationFromExif(int orientation) {
        int degrees = 0;
        switch (orientation) {
        case ExifInterface.ORIENTATION_NORMAL:
            degrees = 0;
            break;
        case ExifInterface.ORIENTATION_ROTATE_90:
            degrees = 90;
            break;
        case ExifInterface.ORIENTATION_ROTATE_180:
            degrees = 180;
            break;
        case ExifInterface.ORIENTATION_ROTATE_270:
            degrees = 270;
            break;
        default:
            break;
        }
        return degrees;
    }
}
