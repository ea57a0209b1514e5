/*
 * Fills the persistent analytics bundle for a single-shot image capture. postProcessData first
 * writes placeholder values, then overwrites them from the capture record's settings and metadata,
 * from the EXIF sub-IFD directory, and, when maker notes exist, from maker-note tags for HDR,
 * noise reduction, face count, camera calibration and JS fields. The REARCALIBRATION and
 * FRONTCALIBRATION session flags, together with the persistent FRNTCAM flag, decide whether
 * calibration fields are written, and the calibration step then removes those session flags. The
 * capture mode worked out from EXIF is also passed to the analytics shot-to-shot mode for the
 * record's session id.
 */
package com.motorola.camera.analytics;

import android.os.Bundle;
import android.util.Log;

import com.drew.metadata.Metadata;
import com.drew.metadata.MetadataException;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.MakerNotes;
import com.motorola.camera.makernotes.MotMakerNotesParser;
import com.motorola.camera.settings.AppSettings;

import java.util.Map;

/**
 * Logs an image post capture event.
 */
public class PostCaptureImageEvent extends PostCaptureEvent {
    private static final String STATIC_TAG = PostCaptureImageEvent.class.getSimpleName();

    /**
     * Date pattern handed to MakerNotes.getMnDateValue to format the OTP manufacture date; "NS" is
     * stored instead when that value is unavailable.
     */
    private static final String MANUFACTURE_DATE_FORMAT = "ddMMMyyyy";

    @Override
    protected void postProcessData(Bundle sessionData,
                                   Bundle persistentData,
                                   CapturedMediaData capturedMediaData) {
        // Casting null yields null, so the null check below still works; only SINGLE shots go on,
        // so other shot types add nothing to the bundle.
        CapturedImageMediaData data = (CapturedImageMediaData) capturedMediaData;
        if (data == null || data.getShotType() != ShotType.SINGLE) {
            return;
        }

        // Defaults must be written first because each later step only overwrites them; an
        // exception in any step stops the remaining steps, but values already put in the bundle
        // stay there.
        try {
            populateDefaultImageValues(sessionData, persistentData, data);
            populateOptionalImageValues(sessionData, persistentData, data);
            processExifData(sessionData, persistentData, data);

            // Without maker notes, the HDR, noise, face, calibration and JS fields keep their
            // placeholders, and the calibration session flags are not consumed.
            if (data.getMakerNotes() != null) {
                processMakerNotes(sessionData,persistentData, data);
                processJsValues(sessionData, persistentData, data);
            }

        } catch (MetadataException | NumberFormatException e) {
            // The exception is logged and swallowed, so the event still goes out with whatever mix
            // of defaults and real values was written before the failure.
            Log.e(STATIC_TAG, "Exception in postProcessData", e);
        }
    }

    /**
     * Sentinels mean "not read": -1 for numeric fields, "0" for exposure time, 0 for face count
     * and "INITIALIZED" for strings; FLASHFIRED and SUBJECTDISTANCE start at false and 0.0.
     */
    private static void populateDefaultImageValues(Bundle sessionData, Bundle persistentData,
            CapturedImageMediaData data) {
        persistentData.putBoolean("FLASHFIRED", false);
        persistentData.putDouble("SUBJECTDISTANCE", 0.0);
        persistentData.putInt("HDRAUTOGHSTDEC", -1);
        persistentData.putInt("HDRDYNRANGEDEC", -1);
        persistentData.putLong("HDRMRGSTATUS", -1L);
        persistentData.putLong("HDRMERGETIME", -1L);
        persistentData.putString("XPSRTIME", "0");
        persistentData.putInt("ISOSPEED", -1);
        persistentData.putInt("LGHTSRC", -1);
        persistentData.putString("HDRPOSTPROCMODE", "INITIALIZED");
        persistentData.putLong("HDRAUTOYHSTGRMGRP", -1L);
        persistentData.putString("SCNMODE", "INITIALIZED");
        persistentData.putInt("WNRENBLD", -1);
        persistentData.putLong("WNRPRCSSTME", -1L);
        persistentData.putInt("MORPHNOISENBLD", -1);
        persistentData.putInt("NUMFACEDET", 0);
    }

    private static void populateOptionalImageValues(Bundle sessionData, Bundle persistentData,
            CapturedImageMediaData data) {
        CaptureRecord actionData = data.getCaptureRecord();
        Map<AppSettings.SETTING, String> settingValues = actionData.mSettingValues;
        // Bundle.getBoolean returns false for a missing FRNTCAM, so a capture with no camera flag
        // counts as rear; processCalibrationIfRequired uses the same two conditions, so
        // placeholders and real values are written in the same cases.
        boolean rearCalibration = sessionData.containsKey("REARCALIBRATION")
                && !persistentData.getBoolean("FRNTCAM");
        boolean frontCalibration = sessionData.containsKey("FRONTCALIBRATION")
                && persistentData.getBoolean("FRNTCAM");

        // Default calibration values
        if (rearCalibration || frontCalibration) {
            // Placeholders of 0 and "NS" are replaced in processCalibrationIfRequired only when
            // maker notes exist.
            persistentData.putInt("ROLLOFF", 0);
            persistentData.putInt("COLOR", 0);
            persistentData.putInt("CAL", 0);
            persistentData.putInt("CIEOTP", 0);
            persistentData.putInt("AWBOTP", 0);
            persistentData.putInt("FOCCAL", 0);
            persistentData.putString("MANFCTID", "NS");
            persistentData.putString("MANFCTDATE", "NS");
            persistentData.putString("CALVER", "NS");
        }

        // Default JS tag values
        if (includeJsTags(data)) {
            // Only these four JS fields get defaults; JSSHOTTYP and JSDELTA appear only when
            // processJsValues runs with maker notes present.
            persistentData.putBoolean("JSBEST", false);
            persistentData.putBoolean("JSVIDEO", false);
            persistentData.putInt("JSTRIG", -1);
            persistentData.putInt("JSSTOP", -1);
        }


        // TIMERVAL is written only for a positive duration, so a missing TIMER_CHECKIN or a value
        // of 0 leaves the key absent.
        int timerDuration = actionData.mMetaData.getInt("TIMER_CHECKIN", 0);
        if (timerDuration > 0) {
            persistentData.putInt("TIMERVAL", timerDuration);
        }

        // Getting exposure compensation information
        persistentData.putString("XPSR",
                settingValues.get(AppSettings.SETTING.EXPOSURE_COMPENSATION));
    }

    /**
     * Reads only the EXIF sub-IFD directory; with no metadata or no such directory, MODE is not
     * set, the shot-to-shot mode is not updated, and the EXIF-based fields keep their defaults.
     */
    private static void processExifData(Bundle sessionData, Bundle persistentData, CapturedImageMediaData data)
            throws MetadataException {
        Metadata metaData = data.getMetadata();
        if (metaData == null) return;

        ExifSubIFDDirectory exifDirectory = metaData.getDirectory(ExifSubIFDDirectory.class);
        if (exifDirectory == null) {
            return;
        }

        // Calculate camera mode from the exif exposure mode
        String mode;
        // A missing exposure-mode tag reads as 0, so the mode falls through to getCaptureMode for
        // the shot type; only values 1 and 2 are mapped to fixed strings.
        int exposureMode = getExifIntValue(exifDirectory, ExifSubIFDDirectory.TAG_EXPOSURE_MODE, 0);
        if (exposureMode == 1) {
            mode = "DIS";
        } else if (exposureMode == 2) {
            mode = "HDR";
        } else {
            mode = getCaptureMode(data.getShotType());
        }

        persistentData.putString("MODE", mode);
        // Passes the same mode string to the shot-to-shot tracking under this capture's session
        // id.
        CameraApp.getInstance().getAnalytics().setShotToShotMode(data.getCaptureRecord().mSessionId, mode);

        // Was flash fired?
        boolean flashFired = sessionData.getBoolean("FLASHFIRED", false);
        // FLASHMODE must already be in the persistent bundle; any value other than "auto",
        // including null, forces false even if the session reported a flash. In auto mode a true
        // session flag wins; otherwise EXIF decides, e.g. a flash tag of 25 gives true, and any
        // other value or a missing tag (read as 0) gives false.
        String flashMode = persistentData.getString("FLASHMODE");
        if (!"auto".equals(flashMode)) {
            // If the flash mode is not auto leave as the default value.
            flashFired = false;
        } else if (!flashFired) {
            // If the flash mode is auto and !flashUsed then read from exif it the flash fired.
            int flashFlag = getExifIntValue(exifDirectory, ExifSubIFDDirectory.TAG_FLASH, 0x00);
            // 0x19: flash fired in auto mode
            flashFired = (flashFlag == 25);
        }

        persistentData.putBoolean("FLASHFIRED", flashFired);

        // Subject distance
        double subjectDistance = getExifDoubleValue(exifDirectory, ExifSubIFDDirectory.TAG_SUBJECT_DISTANCE,
                -1.0);
        // -1.0 marks a missing tag, which leaves the 0.0 default; rounding works as 1.236 →
        // round(123.6) = 124 → 1.24.
        if (subjectDistance != -1.0) {
            // Round to two decimal places
            subjectDistance = Math.round(100D * subjectDistance) / 100D;
            persistentData.putDouble("SUBJECTDISTANCE", subjectDistance);
        }

        // Exposure Time
        float exposureTime = getExifFloatValue(exifDirectory, ExifSubIFDDirectory.TAG_EXPOSURE_TIME,
                -1.0F);
        // Stored as text through Float.toString, e.g. 0.008 becomes "0.008"; a missing or
        // non-positive value keeps the "0" default.
        if (exposureTime > 0) {
            persistentData.putString("XPSRTIME", Float.toString(exposureTime));
        }

        // Iso value
        int isoSpeed = getExifIntValue(exifDirectory, ExifSubIFDDirectory.TAG_ISO_EQUIVALENT, -1);
        // A missing ISO tag reads as -1 and keeps the default.
        if (isoSpeed != -1) {
            persistentData.putInt("ISOSPEED", isoSpeed);
        }

        // Light Source
        int lightSource = getExifIntValue(exifDirectory, ExifSubIFDDirectory.TAG_WHITE_BALANCE, -1);
        // LGHTSRC is filled from the EXIF white-balance tag; a missing tag keeps -1.
        if (lightSource != -1) {
            persistentData.putInt("LGHTSRC", lightSource);
        }
    }
    /**
     * Each maker-note lookup uses the same fallback as its placeholder in
     * populateDefaultImageValues, so a missing tag gives the same value as the default;
     * NumberFormatException from a lookup propagates to postProcessData.
     */
    private static void processMakerNotes(Bundle sessionMetadata, Bundle persistentMetadata, CapturedImageMediaData data)
            throws NumberFormatException {
        MakerNotes makerNotes = data.getMakerNotes();

        // HDR_AUTO_GHOST_DECISION
        persistentMetadata.putInt("HDRAUTOGHSTDEC",
                MakerNotes.getMnIntValue(makerNotes,
                        MotMakerNotesParser.Tags.TAG_HDR_AUTO_GHOST_DECISION, -1));

        // HDR_DYNAMIC_RANGE_DECISION
        persistentMetadata.putInt("HDRDYNRANGEDEC",
                MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_HDR_DYNAMIC_RANGE_DECISION, -1));

        // HDR_MERGE_STATUS
        persistentMetadata.putLong("HDRMRGSTATUS",
                MakerNotes.getMnLongValue(makerNotes, MotMakerNotesParser.Tags.TAG_HDR_MERGE_STATUS, -1L));

        // HDR_MERGE_TIME
        persistentMetadata.putLong("HDRMERGETIME",
                MakerNotes.getMnLongValue(makerNotes, MotMakerNotesParser.Tags.TAG_HDR_MERGE_TIME, -1L));

        // HDR_POST_PROC_MODE
        persistentMetadata.putString("HDRPOSTPROCMODE",
                MakerNotes.getMnStringValue(makerNotes, MotMakerNotesParser.Tags.TAG_HDR_POST_PROC_MODE, "INITIALIZED"));

        // HDR_AUTO_Y_HISTOGRAM_GROUP
        persistentMetadata.putLong("HDRAUTOYHSTGRMGRP",
                MakerNotes.getMnLongValue(makerNotes, MotMakerNotesParser.Tags.TAG_HDR_AUTO_Y_HISTOGRAM_GROUP, -1L));

        // SCENEMODE
        persistentMetadata.putString("SCNMODE", MakerNotes.getMnStringValue(makerNotes, MotMakerNotesParser.Tags.TAG_SCENEMODE,
                "INITIALIZED"));

        // WNR_ENABLED
        persistentMetadata.putInt("WNRENBLD", MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_WNR_ENABLED,
                -1));

        // WNR_PROCESSING_TIME
        persistentMetadata.putLong("WNRPRCSSTME", MakerNotes.getMnLongValue(makerNotes,
                MotMakerNotesParser.Tags.TAG_WNR_PROCESSING_TIME, -1L));

        // MORPHO_NOISE_ENABLED
        persistentMetadata.putInt("MORPHNOISENBLD", MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_MORPHO_NOISE_ENABLED,
                -1));

        // Face Detection
        persistentMetadata.putInt("NUMFACEDET", MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_FD_NUMFACES,
                0));

        // Calibration runs last, after the generic maker-note fields have been written.
        processCalibrationIfRequired(sessionMetadata, persistentMetadata, data);
    }

    /**
     * Calibration fields are written only for the camera whose session flag is present: rear when
     * REARCALIBRATION is set on a non-front capture, front when FRONTCALIBRATION is set on a front
     * capture. Each tag falls back to 0 or "NS", matching the placeholders.
     */
    private static void processCalibrationIfRequired(Bundle sessionMetadata, Bundle persistentMetadata,
            CapturedImageMediaData data) throws NumberFormatException {
        MakerNotes makerNotes = data.getMakerNotes();

        boolean rearCalibration = sessionMetadata.containsKey("REARCALIBRATION")
                && !persistentMetadata.getBoolean("FRNTCAM");

        boolean frontCalibration = false;
        if (sessionMetadata.containsKey("FRONTCALIBRATION")
                && persistentMetadata.getBoolean("FRNTCAM")) {
            frontCalibration = true;
        }

        if (rearCalibration || frontCalibration) {

            // CAL_ROLLOFF_ENABLED
            persistentMetadata.putInt("ROLLOFF",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_CAL_ROLLOFF_ENABLED, 0));

            // CAL_COLOR_ENABLED
            persistentMetadata.putInt("COLOR",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_CAL_COLOR_ENABLED, 0));

            // CAL_CALSTATUS
            persistentMetadata.putInt("CAL",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_CAL_CALSTATUS, 0));

            // CAL_CHECK_CIE_OTP
            persistentMetadata.putInt("CIEOTP",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_CAL_CHECK_CIE_OTP, 0));

            // CAL_CHECK_AWB_OTP
            persistentMetadata.putInt("AWBOTP",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_CAL_CHECK_AWB_OTP, 0));

            // AF_CAL_INFO_VALID
            persistentMetadata.putInt("FOCCAL",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_AF_CAL_INFO_VALID, 0));

            // OTP_MANUFACTURE_ID
            persistentMetadata.putString("MANFCTID",
                    MakerNotes.getMnStringValue(makerNotes, MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_ID, "NS"));

            // OTP_MANUFACTURE_DATE
            persistentMetadata.putString("MANFCTDATE",
                    MakerNotes.getMnDateValue(makerNotes, MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_DATE,
                            MANUFACTURE_DATE_FORMAT, "NS"));

            // CAL_VERSION
            persistentMetadata.putString("CALVER",
                    MakerNotes.getMnStringValue(makerNotes, MotMakerNotesParser.Tags.TAG_CAL_VERSION,
                            "NS"));
        }

        // Removing the session flag and clearing the stored state means rear calibration values
        // are reported for only one rear capture.
        if (rearCalibration) {
            sessionMetadata.remove("REARCALIBRATION");
            CameraReadyEvent.clearCameraCalibration("REAR_CAMERA_CALIBRATED");
        }

        // A missing FRNTSPRT reads as false, so without front support the front flag is cleared on
        // any capture with maker notes, even when no front calibration was written.
        if (frontCalibration || !persistentMetadata.getBoolean("FRNTSPRT")) {
            sessionMetadata.remove("FRONTCALIBRATION");
            CameraReadyEvent.clearCameraCalibration("FRONT_CAMERA_CALIBRATED");
        }
    }

    /**
     * Applies the same includeJsTags gate as the placeholders. JSBEST and JSVIDEO come from the
     * capture record metadata (false when absent); the other four come from maker-note tags, with
     * -1 when a tag is missing.
     */
    private static void processJsValues(Bundle sessionMetadata, Bundle persistentMetadata, CapturedImageMediaData data)
            throws NumberFormatException {
        if (includeJsTags(data)) {
            Bundle actionData = data.getCaptureRecord().mMetaData;
            persistentMetadata.putBoolean("JSBEST", actionData.getBoolean("JS_BEST_SHOT"));
            persistentMetadata.putBoolean("JSVIDEO", actionData.getBoolean("JS_VIDEO"));

            MakerNotes makerNotes = data.getMakerNotes();
            persistentMetadata.putInt("JSSHOTTYP",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_VFW_SHOT_TYPE, -1));

            persistentMetadata.putInt("JSTRIG",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_VFW_BEST_SHOT_BIT_FIELD, -1));

            persistentMetadata.putInt("JSSTOP",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_VFW_SEQ_BIT_FIELD, -1));

            persistentMetadata.putInt("JSDELTA",
                    MakerNotes.getMnIntValue(makerNotes, MotMakerNotesParser.Tags.TAG_VFW_BEST_SHOT_SHUTTER_DELTA, -1));
        }
    }

    /**
     * containsTag keeps a missing tag from throwing and returns the default instead; a tag that is
     * present but cannot be converted makes metadata-extractor throw MetadataException, which
     * propagates to postProcessData.
     */
    private static int getExifIntValue(ExifSubIFDDirectory exifDirectory, int tag, int defaultValue)
            throws MetadataException {
        return exifDirectory.containsTag(tag) ? exifDirectory.getInt(tag) : defaultValue;
    }

    private static double getExifDoubleValue(ExifSubIFDDirectory exifDirectory, int tag, double defaultValue)
            throws MetadataException {
        return exifDirectory.containsTag(tag) ? exifDirectory.getDouble(tag) : defaultValue;
    }

    private static float getExifFloatValue(ExifSubIFDDirectory exifDirectory, int tag, float defaultValue)
            throws MetadataException {
        return exifDirectory.containsTag(tag) ? exifDirectory.getFloat(tag) : defaultValue;
    }

    /**
     * Both BACKGROUND_PROCESSING and VISIONFW must be exactly "on"; a missing setting gives null,
     * which "on".equals treats as false.
     */
    private static boolean includeJsTags(CapturedImageMediaData data) {
        CaptureRecord actionData = data.getCaptureRecord();

        return "on".equals(actionData.mSettingValues.get(
                AppSettings.SETTING.BACKGROUND_PROCESSING)) &&
                "on".equals(actionData.mSettingValues.get(
                        AppSettings.SETTING.VISIONFW));
    }
}
