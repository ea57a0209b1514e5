package com.motorola.camera.capturedmediadata;

import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.util.Log;

import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.metadata.Metadata;
import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.BgProcessCallbackListener.SnapType;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.MakerNotes;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Data associated with a captured image
 */
public class CapturedImageMediaData extends CapturedMediaData {
    private static final String TAG = CapturedImageMediaData.class.getSimpleName();
    /**
     * processExif reads this through array(), so the buffer must be backed by an accessible array
     * holding the whole JPEG. array() ignores position and limit.
     */
    private final ByteBuffer mByteBuffer;
    private final Uri mExtraOutputUri;
    private Metadata mMetadata;
    private MakerNotes mMakerNotes;
    /**
     * This stays null until setBestShotData is called.
     */
    private BestShotData mBestShotData = null;
    private BgProcessCallbackListener.SnapType mSnapType;

    /**
     * Constructor
     *
     * @param pictureTakenData Jpeg data
     */
    public CapturedImageMediaData(
            ByteBuffer pictureTakenData,
            CaptureRecord captureRecord,
            Uri extraOutputUri,
            SnapType snapType
    ) {
        super(captureRecord);

        mByteBuffer = pictureTakenData;
        mExtraOutputUri = extraOutputUri;
        mSnapType = snapType;
    }

    public static class BestShotData {
        public String mUuid;
        public boolean mIsPrimary;
        public String mFilepath;

        public BestShotData(String uuid, boolean primary, String filepath) {
            mUuid = uuid;
            mIsPrimary = primary;
            mFilepath = filepath;
        }
    }

    public void setBestShotData(BestShotData data) {
        mBestShotData = data;
    }

    public BestShotData getBestShotData() {
        return mBestShotData;
    }

    /**
     * Constructor with an unknown snap type.
     *
     * @param pictureTakenData Jpeg data
     */
    public CapturedImageMediaData(
            ByteBuffer pictureTakenData,
            CaptureRecord captureRecord,
            Uri extraOutputUri
        ) {
        // Delegates with SnapType.UNKNOWN as the snap type.
        this(pictureTakenData, captureRecord, extraOutputUri, SnapType.UNKNOWN);
    }

    /**
     * Do all of our exif processing
     */
    public void processExif() {
        // Parsing is guarded by mMetadata only. If the EXIF read fails, mMetadata stays null and a
        // later call parses everything again, maker notes included.
        if (mMetadata == null) {
            // The KPI start and end bracket only the two parsing steps and run only when KPI
            // tracking is on.
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi().startKpiRecord(KPI.GET_MEDIA_DATA);
            }

            // The stream covers the entire backing array, not just the buffer's remaining bytes.
            InputStream in = new ByteArrayInputStream(mByteBuffer.array());
            Metadata tempMetadata = null;
            // A JpegProcessingException leaves metadata null and is logged only in debug builds.
            // Processing continues on to the maker notes.
            try {
                tempMetadata = JpegMetadataReader.readMetadata(in);
            } catch (JpegProcessingException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Failed to read exif info");
                }
            }
            mMetadata = tempMetadata;
            MakerNotes tempMakerNotes = new MakerNotes();
            // Any RuntimeException from maker-note parsing yields null maker notes, which
            // getMakerNotes reports. Metadata already read is kept.
            try {
                tempMakerNotes.processJpegForMakerNotes(mByteBuffer.array());
            } catch (RuntimeException e) {
                tempMakerNotes = null;
            }
            mMakerNotes = tempMakerNotes;
            if (Util.KPI) {
                CameraApp.getInstance().getCameraKpi(
                        ).endKpiRecord(KPI.GET_MEDIA_DATA);
            }
        }
    }

    /**
     * Get the image's maker notes.
     * @return Returns the maker notes or null if they could not be processed.
     */
    public MakerNotes getMakerNotes() {
        return mMakerNotes;
    }

    /**
     * Get the metadata associated with the picture.
     * @return Metadata instance; might be null
     */
    public Metadata getMetadata() {
        return mMetadata;
    }

    /**
     * Get the extra output uri that the caller wanted the image be saved into, like
     * MediaStore.ACTION_IMAGE_CAPTURE uses.
     * @return The extra output uri.
     */
    public Uri getExtraOutputUri() {
        return mExtraOutputUri;
    }

    /**
     * Get the ByteBuffer containing the jpeg data
     * @return the jpeg ByteBuffer
     */
    public ByteBuffer getByteBuffer() {
        return mByteBuffer;
    }

    /**
     * Helper to determine if this image was taken on the front camera
     * @return boolean true if taken on the front camera
     */
    public boolean isFrontCamera() {
        return (CameraInfo.CAMERA_FACING_FRONT == getCaptureRecord().mCameraFacing);
    }

    /**
     * Gets the snap type.
     * @return SnapType
     */
    public SnapType getSnapType() {
        return mSnapType;
    }
}
