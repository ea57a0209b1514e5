/*
 * Handles the camera callbacks for one capture and hands the resulting JPEGs to the save helper.
 * On the direct path, onJpegCallback takes the record out of the FSM's capture FIFO, saves the
 * image and sends JPEG_COMPLETE. On the background path, JPEG buffers collect per SnapType in
 * mBgJpegData. Two flags in mConditions, one for the background shutter and one for done, gate
 * processReceivedData, which the later of the two callbacks runs (a cancel runs it at once). That
 * method saves each buffer, grouping them under a burst group ID when a best shot exists. It then
 * media-scans or deletes the side files that createJsFiles opened.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.content.ContentResolver;
import android.location.Location;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.motorola.camera.BurstShotFileUtils;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.OrientationEvent;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.Data;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.SnapType;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.actions.CaptureActions;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.LocationSetting;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The default implementation for capture record.
 */
public class CaptureRecordDefault extends CaptureRecord {

	/**
	 * Bundle keys of the POSTVIEW notification built in sendPostViewNotify.
	 */
	public static final String BEST_SHOT = "BEST_SHOT";
	public static final String DATA = "DATA";
	public static final String SEQ_ID = "SEQ_ID";

	/**
	 * Subfolder of the storage path that receives the NORMAL shot when a best-shot group is saved.
	 */
	public static final String ALTERNATE_FOLDER = "Alternate";
	private static final String TAG = CaptureRecordDefault.class.getSimpleName();

	private static final String MODE_W = "w";

	/**
	 * String.split takes a regex, so the dot is escaped; an unescaped dot would match every
	 * character.
	 */
	private static final String REGEX_DOT = "\\.";

	private static final int SHUTTER_RX_IDX = 0;
	private static final int DONE_RX_IDX = 1;
	
    /**
     * Indexed by SHUTTER_RX_IDX and DONE_RX_IDX; processReceivedData runs from the callbacks only
     * once both entries are true.
     */
    private boolean[] mConditions = new boolean[2];

	private BurstShotFileUtils mBurstUtils = BurstShotFileUtils.getInstance();

	protected final CameraFSM mCameraFsm;
	protected final CaptureActions mActions;

    /**
     * One buffer per SnapType, so a second callback for the same type replaces the first; an
     * EnumMap iterates in the enum's declaration order.
     */
    protected EnumMap<SnapType, ByteBuffer> mBgJpegData = new EnumMap<SnapType, ByteBuffer>(
            SnapType.class);

	/**
	 * Stay null for MULTI shots and until createJsFiles runs.
	 */
	protected BgProcFile mJSVideoFile;
	protected BgProcFile mJSMetaFile;

	public CaptureRecordDefault(int sessionId, boolean recordExtendedInfo,
			CameraFSM fsm, CaptureActions actions) {
		super(sessionId, recordExtendedInfo);
		mCameraFsm = fsm;
		mActions = actions;
		mShotType = getShotType();
	}

	/**
	 * The field initializers still run for the copy, so it starts with an empty JPEG map, fresh
	 * condition flags and no JS files.
	 */
	public CaptureRecordDefault(CaptureRecordDefault rhs) {
		super(rhs);
		mCameraFsm = rhs.mCameraFsm;
		mActions = rhs.mActions;
	}

	/**
	 * Uses mStorageLocation and mCaptureTime, so both must be set first; if opening fails, the
	 * descriptor getters return null.
	 */
	public void createJsFiles() {
	    if (!ShotType.MULTI.equals(mShotType)) {
    		Uri videoFile = Storage.createFileName(
    				Storage.STORAGE_TYPE.JS_VIDEO, mStorageLocation,
    				mCaptureTime);
    		Uri metaFile = Storage.createFileName(
    				Storage.STORAGE_TYPE.JS_METADATA, mStorageLocation, mCaptureTime);
    
    		mJSVideoFile = new BgProcFile(videoFile);
    		mJSMetaFile = new BgProcFile(metaFile);
    
    		mJSVideoFile.open();
    		mJSMetaFile.open();
	    }
	}

	/**
	 * For non-MULTI shots this needs createJsFiles to have run first, because it dereferences both
	 * files.
	 */
	public void closeJsFiles() {
	    if (!ShotType.MULTI.equals(mShotType)) {
    	    mJSVideoFile.close();
    	    mJSMetaFile.close();
	    }
	}

	/**
	 * Returns null for MULTI shots, and also when the video file could not be opened.
	 */
	public FileDescriptor getJsVideoFileDescriptor() {
        return ShotType.MULTI.equals(mShotType) ? null : mJSVideoFile.getFileDescriptor();
	}

	public FileDescriptor getJsMetaFileDescriptor() {
        return ShotType.MULTI.equals(mShotType) ? null : mJSMetaFile.getFileDescriptor();
	}

    @Override
    public String toString() {
        return super.toString() + ", mBgJpegData=" + mBgJpegData.size();
    }

	@Override
	protected ShotType getCaptureType() {
		return mShotType;
	}

	@Override
	protected Location getGpsLocation() {
		// The location is returned only while the location setting is on; otherwise the result is
		// null.
		LocationSetting locationSetting = CameraApp.getInstance()
				.getSettings().getLocationSetting();
		Location location = null;
		if (locationSetting.getValue()) {
			location = locationSetting.getLocation();
		}
		return location;
	}

	@Override
	protected int getOrientation() {
		CameraApp camApp = CameraApp.getInstance();
		// The device orientation is corrected against the sensor orientation of the camera facing
		// that is currently selected.
		int cameraFacing = camApp.getSettings().getCameraFacingSetting().getValue();
		int orientationConfig = OrientationEvent.getOrientation();

		return Util.correctOrientationRelativeToSensor(orientationConfig,
				cameraFacing, camApp.getCameraInfo(cameraFacing).orientation);
	}

	@Override
	protected Uri getStoragePath() {
		return CameraApp.getInstance().getSaveHelper().getStoragePath();
	}

	protected ShotType getShotType() {
		return mActions.getShotType();
	}

	@Override
	protected void onPostViewCallback(ByteBuffer data) {
	    if (Util.DEBUG) {
	        Log.d(TAG, "POSTVIEW callback data: " + data);
	    }
	    sendPostViewNotify(data, false);
	}

	/**
     * {@inheritDoc}
     */
	@Override
	protected void onRawCallback(ByteBuffer data) {
	    if (Util.DEBUG) {
            Log.d(TAG, "RAW callback data: " + data);
        }
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onJpegCallback(ByteBuffer data) {
		if (Util.DEBUG) {
			Log.d(TAG, "JPEG callback data: " + data);
			Log.d(TAG, toString());
		}

		// A missing record means this JPEG has no matching capture, so an ERROR event is sent and
		// nothing is saved or completed.
		try {
			// Remove capture record from FIFO
			mCameraFsm.getFsmData().removeCaptureRecord(mSeqId);
		} catch (NoSuchElementException exp) {
			Log.w(TAG, "Received JPEG capture without capture record in queue!");
			mActions.sendMessage(IState.EVENTS.ERROR);
			return;
		}

		// A backing array of 0 or 1 byte counts as empty; JPEG_COMPLETE is still sent below in
		// that case.
		if (data.array().length > 1) {
		    // Set analytics flag
		    mAnalyticsLog = true;
			// Send the encoded JPEG image and the corresponding CaptureRecord for storage
			CapturedImageMediaData imageMedia = new CapturedImageMediaData(data, this, null);
			CameraApp.getInstance().getSaveHelper().saveImage(imageMedia, true);
		} else {
			Log.w(TAG, "Capture JPEG is empty!");
		}

		mActions.sendMessage(IState.EVENTS.JPEG_COMPLETE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onShutterCallback() {
	    if (Util.DEBUG) {
            Log.d(TAG, "SHUTTER callback");
        }
	    Notifier.getInstance().postNotify(Notifier.TYPE.SHUTTER, null);
	}

	@Override
	protected void onBgShutterCallback() {
		if (Util.DEBUG) {
			Log.d(TAG, "BG SHUTTER callback");
		}
		Notifier.getInstance().postNotify(Notifier.TYPE.SHUTTER, null);
		// JPEG_COMPLETE goes out at shutter time, before the background JPEGs arrive, so the FSM
		// can move on while processing continues.
		mActions.sendMessage(IState.EVENTS.JPEG_COMPLETE);
	    mConditions[SHUTTER_RX_IDX] = true;
	    if (areConditionsMet(mConditions)) {
	        processReceivedData();
	    }
	}

	@Override
    protected void onBgJpegCallback(Data data) {
        if (Util.DEBUG) {
            Log.d(TAG, "BG JPEG callback data: " + data);
        }
        mBgJpegData.put(data.mSnapType, data.mData);

        // If best shot, then set true
        if (SnapType.BEST_SHOT == data.mSnapType) {
            // Records in the metadata that this capture produced a best shot.
            mMetaData.putBoolean(JS_BEST_SHOT, true);
        }
    }

	@Override
    protected void onBgPostViewCallback(Data data) {
        if (Util.DEBUG) {
            Log.d(TAG, "BG POSTVIEW callback data: " + data);
        }
        sendPostViewNotify(data.mData, SnapType.BEST_SHOT == data.mSnapType);
    }

	@Override
	protected void onBgVideoCallback(Data data) {
		if (Util.DEBUG) {
			Log.d(TAG, "BG VIDEO callback");
		}

		if (mJSVideoFile != null) {
			// Marking the video file as received keeps processReceivedData from deleting it and
			// makes it media-scan the file.
			mJSVideoFile.setUpdateRx(true);	
			// Set analytics flag
			mMetaData.putBoolean(JS_VIDEO, true);
		}
	}

	@Override
	protected void onBgMetaDataCallback(Data data) {
		if (Util.DEBUG) {
			Log.d(TAG, "BG METADATA callback");
		}
		if (mJSMetaFile != null) {
			mJSMetaFile.setUpdateRx(true);
		}
	}

	@Override
	protected void onBgDoneCallback(Data data) {
		if (Util.DEBUG) {
			Log.d(TAG, "BG DONE callback data: " + data);
		}
		mConditions[DONE_RX_IDX] = true;
		if (areConditionsMet(mConditions)) {
			processReceivedData();
		}
	}

	@Override
	protected void onBgCancelCapture() {
	    // Runs without checking mConditions, so only the JPEGs collected so far are saved.
	    processReceivedData();
	}

	/**
	 * Must run once per record, because it takes the record out of the FIFO and a second run would
	 * hit the ERROR branch.
	 */
	protected void processReceivedData() {
		try {
			// Remove capture record from FIFO
			mCameraFsm.getFsmData().removeCaptureRecord(mSeqId);
		}
		catch (NoSuchElementException exp) {
			Log.w(TAG, "Received JPEG capture without capture record in queue!");
			mActions.sendMessage(IState.EVENTS.ERROR);
			return;
		}

		// If there is a best shot, then also generate a group ID
		boolean isGroup = mBgJpegData.containsKey(SnapType.BEST_SHOT);
		String bestShotGrpId = null;
		if (isGroup) {
			// Only if a best shot exists
			bestShotGrpId = mBurstUtils.generateBurstGroupID();
		}

		Iterator<Map.Entry<SnapType, ByteBuffer>> iterator =  mBgJpegData.entrySet().iterator();
		CaptureRecordDefault record = null;
		boolean bestShot = false;
		boolean normal = false;
		while (iterator.hasNext()) {
			// Reset on each pass so that, outside a group, every save uses this record unchanged.
			record = this;

			Map.Entry<SnapType, ByteBuffer> bgData = iterator.next();
			ByteBuffer data = bgData.getValue();
			bestShot = (SnapType.BEST_SHOT == bgData.getKey());
			normal = (SnapType.NORMAL == bgData.getKey());
			if (data != null) {
				if (data.array().length > 1) {
					if (isGroup)  {
						// Need to create a new instance so we have different data and can modify it.
						record = new CaptureRecordDefault(this);
						// NORMAL goes to the Alternate folder with burst suffix index 1; every
						// other snap type goes to the main storage path with index 0.
						if (normal) {
							// Update the location to "Alternates" folder
							record.mFileLocation = Storage
									.createFileName(
											Storage.STORAGE_TYPE.JS_IMAGE,
											// If normal, then we have alternate
											Uri.withAppendedPath(getStoragePath(), ALTERNATE_FOLDER),
											record.mCaptureTime,
											mBurstUtils.generateBurstSuffix(1, false));
						}
						else {
							// Don't append anything (i.e. show as the regular shot)
							record.mFileLocation = Storage
									.createFileName(
											Storage.STORAGE_TYPE.JS_IMAGE,
											getStoragePath(),
											record.mCaptureTime,
											mBurstUtils.generateBurstSuffix(0, false));
						}
					}

					// Set analytics flag for Best Shot and for Normal Shot 
					record.mAnalyticsLog = (isGroup && bestShot) || !isGroup;

					// Send the encoded JPEG image and the corresponding CaptureRecord for storage
					CapturedImageMediaData imageMedia = new CapturedImageMediaData(data, record, null, bgData.getKey());

					if (isGroup) {
					    // Only the best shot's path gets the snap-type suffix through
					    // appendSuffixToUri; the other grouped images keep their location's path.
					    if (bestShot) {
					        imageMedia.setBestShotData(new CapturedImageMediaData.BestShotData(
					                bestShotGrpId, true, appendSuffixToUri(
					                        record.mFileLocation,
					                        imageMedia.getSnapType()).getPath()));
					    } else {
					        imageMedia.setBestShotData(new CapturedImageMediaData.BestShotData(
					                bestShotGrpId, false, record.mFileLocation.getPath()));
					    }
					}

					CameraApp.getInstance().getSaveHelper().saveImage(imageMedia,
							true);

				} else {
					Log.w(TAG, "Capture JPEG is empty!");
				}
			} else {
				// A null buffer sends ERROR, but the loop still saves the remaining entries.
				Log.e(TAG, "BG processing done but NO JPEG was received!");
				mActions.sendMessage(IState.EVENTS.ERROR);
			}
		}

		// We always want to send analytics if no JPEG was received and it was an exit before done.
		if ((mBgJpegData.isEmpty()) && mExitBeforeDone && ((ShotType.SINGLE == mShotType) || (ShotType.MULTI == mShotType) || (ShotType.PANORAMA == mShotType))) {
			mAnalyticsLog = true;
			// Just send a null bgJPEG
			CapturedImageMediaData imageMedia = new CapturedImageMediaData(null, this, null, SnapType.NORMAL);
			CameraApp.getInstance().getAnalytics().logPostCapture(imageMedia);
		}

		if (mJSVideoFile != null) {
			// The video file is scanned only if its data arrived; deleteIfNoUpdate then removes it
			// only if none arrived. The metadata file is never scanned.
			if (mJSVideoFile.mUpdateRx) {
				mJSVideoFile.mediaScan();
			}
			mJSVideoFile.deleteIfNoUpdate();
		}

		if (mJSMetaFile != null) {
			mJSMetaFile.deleteIfNoUpdate();
		}
	}

	/**
	 * Renames the uri by appending the snap type suffix to it,
	 * preserving the actual file extension at the end.
	 * @param file the Android file to act upon.
	 * @param type the snap type whose suffix will be applied.
	 * @return the @param file with the appropriate suffix based on @param type.
	 */
	private static Uri appendSuffixToUri(Uri file, SnapType type)
	{
		String suffix = null;

		if (type.hasSuffix()) {
			suffix = type.mSuffix + ".";
		}

		String[] splitName = file.toString().split(REGEX_DOT);

		StringBuilder newFileName = new StringBuilder(128);
		newFileName.append(splitName[0])
		.append(suffix)
		.append(splitName[1]);

		if (Util.DEBUG) {
			Log.d(TAG, "Rename to filename: " + newFileName.toString());
		}

		return Uri.parse(newFileName.toString());
	}

	/**
	 * ANDs every flag, so {true, false} gives false, and an empty array gives true.
	 */
	protected static boolean areConditionsMet(boolean[] conditions) {
		boolean rv = true;
		for (boolean test : conditions) {
			rv &= test;
		}
		return rv;
	}

	protected void sendPostViewNotify(ByteBuffer data, boolean isBestShot) {
        // The sequence ID lets listeners match the postview image to its capture.
        Bundle b = new Bundle();
        b.putInt(SEQ_ID, mSeqId);
        b.putByteArray(DATA, data.array());
        b.putBoolean(BEST_SHOT, isBestShot);
        Notifier.getInstance().postNotify(Notifier.TYPE.POSTVIEW, b);
    }

	/**
	 * A side file that background processing writes through the descriptor. mUpdateRx records
	 * whether data for the file arrived, which decides whether it is scanned or deleted.
	 */
	private static class BgProcFile {
		private boolean mUpdateRx;
		public ParcelFileDescriptor mFd;
		public File mFile;

		public BgProcFile(Uri path) {
			mFile = new File(path.getPath());
		}

		private void ensureDirectoryExists(Uri uri) {
			File f = new File(uri.getPath());
			File parent = new File(f.getParent());
			if (!parent.exists()) {
				// A mkdirs failure is only logged, so the open that follows throws and is handled
				// there.
				if (!parent.mkdirs()) {
					Log.e(TAG, "Unable to create storage path");
				}
			}
		}

		public void open() {
			try {
				Uri uri = Uri.fromFile(mFile);
				ensureDirectoryExists(uri);
				ContentResolver resolver = CameraApp.getInstance().getContentResolver();
				// Opens in write mode through the content resolver; on FileNotFoundException mFd
				// stays unset and getFileDescriptor returns null.
				mFd = resolver.openFileDescriptor(uri, MODE_W);
			} catch (FileNotFoundException exp) {
				Log.e(TAG, "Unable to open: " + mFile, exp);
				close();
			}
		}

		public FileDescriptor getFileDescriptor() {
			return mFd == null ? null : mFd.getFileDescriptor();
		}

		public void setUpdateRx(boolean updated) {
			mUpdateRx = updated;
		}

		/**
		 * Deletes the file only when no update was received; a failed delete is logged only in
		 * debug builds.
		 */
		public void deleteIfNoUpdate() {
			if (!mUpdateRx) {
				if(mFile.delete()) {
					if (Util.DEBUG) {
						Log.d(TAG, "File deleted:" + mFile);
					}
				}
				else {
					if (Util.DEBUG) {
						Log.e(TAG, "Unable to delete file:" + mFile);
					}
				}
			}
		}

		public void close() {
			// mFd is not cleared after closing, so getFileDescriptor can still return the closed
			// descriptor.
			if (mFd != null) {
				try {
					mFd.close();
				} catch (IOException e) {
					Log.e(TAG, "Unable to close: " + mFile);
				}
			}
		}

		public void mediaScan() {
			// Scans just this path, with no MIME type and no completion callback.
			MediaScannerConnection.scanFile(CameraApp.getInstance(), new String [] { mFile.getPath() }, null, null);
		}
	}
}
