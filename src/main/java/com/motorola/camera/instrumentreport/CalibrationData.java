/*
 * Stores the calibration metadata from an image's maker notes in the database, one set of rows per
 * camera, and stores it again when the build or the AWB, AF or lens shading settings change.
 * setMediaMetaData records which camera took the image. If that camera has no stored set yet, it
 * starts a thread whose UpdateDBRunnable calls checkDB and then writeToDB under a class-wide lock.
 * Static volatile flags, shared by all instances, carry the per-camera and rewrite state. Entering
 * the DEBUG_UI state snapshots the three settings; leaving it compares them and, on a change,
 * clears every calibration row and resets the flags.
 */
package com.motorola.camera.instrumentreport;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.fsm.CameraStateListener;
import com.motorola.camera.fsm.States;
import com.motorola.camera.makernotes.MakerNotes;
import com.motorola.camera.makernotes.MotMakerNotesParser;
import com.motorola.camera.settings.AppSettings;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class CalibrationData implements CameraStateListener {
    private static final String TAG = CalibrationData.class.getSimpleName();

    //preference key holding the build fingerprint for which the calibration data was stored
    private static String CALIBRATION_BUILD_STRING = "CALIBRATION_BUILD_STRING";

    //these flags are used to distinguish the back and front images and the one time calibration
    // data update
    private static volatile boolean mOneTimeCalibrationUpdatedBack = false;

    /**
     * True once writeToDB has stored the front camera's rows; cleared again when setMediaMetaData
     * sees the build flag set or when checkSettingsChange detects a change.
     */
    private static volatile boolean mOneTimeCalibrationUpdatedFront = false;

    /**
     * Set on every capture from CapturedImageMediaData.isFrontCamera; checkDB and writeToDB read
     * it when they run to choose FRONT_CAM_TAG or BACK_CAM_TAG, so they act on the camera of the
     * most recent capture.
     */
    private static volatile boolean mFrontCamUsed = false;

    /**
     * writeToDB stores nothing unless this is true; setMediaMetaData sets it before starting a
     * write for a camera with no recorded write and clears it when the camera in use already has
     * one.
     */
    private static volatile boolean mOneTimeCalibrationNotUpdated = true;

    /**
     * Starts true, so the first capture after a new build rewrites the table. The constructor
     * clears it when the saved fingerprint equals Build.FINGERPRINT, and checkDB clears it once
     * the old rows are deleted. checkSettingsChange sets it again.
     */
    private static volatile boolean mBuildUpdated = true;

    /**
     * These accessors only read or write the volatile fields, so a value set on the capture path
     * is visible to the background write thread.
     */
    private static boolean isOneTimeCalibrationUpdatedBack() {
        return mOneTimeCalibrationUpdatedBack;
    }

    private static void setOneTimeCalibrationUpdatedBack(boolean BackCamCalibrationUpdated) {
        mOneTimeCalibrationUpdatedBack = BackCamCalibrationUpdated;
    }

    private static boolean isOneTimeCalibrationUpdatedFront() {
        return mOneTimeCalibrationUpdatedFront;
    }

    private static void setOneTimeCalibrationUpdatedFront(boolean FrontCamCalibrationUpdated) {
        mOneTimeCalibrationUpdatedFront = FrontCamCalibrationUpdated;
    }

    private static boolean isFrontCamUsed() {
        return mFrontCamUsed;
    }

    private static void setFrontCamUsed(boolean FrontCamUsed) {
        mFrontCamUsed = FrontCamUsed;
    }

    private static boolean isOneTimeCalibrationNotUpdated() {
        return mOneTimeCalibrationNotUpdated;
    }

    private static void setOneTimeCalibrationNotUpdated(boolean CalibrationNotUpdated) {
        mOneTimeCalibrationNotUpdated = CalibrationNotUpdated;
    }

    private static boolean isBuildUpdated() {
        return mBuildUpdated;
    }

    private static void setBuildUpdated(boolean buildUpdated) {
        mBuildUpdated = buildUpdated;
    }

    //The names of the various calibration data items
    private static final String SENSOR_NAME = "Sensor Name";

    /**
     * Each label goes into the keytag column of a row, paired with its decoded value in
     * calbrtnvalue.
     */
    private static final String CALIBRATION_STATUS = "Calibration Status";

    private static final String FOCUS_CALIBRATION = "Focus Calibration";

    private static final String LSC_CALIBRATION_ENABLED = "LSC Calibration Enabled";

    private static final String CIE_OTP = "CIE OTP";

    private static final String OTP_CALIBRATION_VERSION = "OTP Calibration Version";

    private static final String AWB_OTP = "AWB OTP";

    private static final String COLOR_CALIBRATION = "Color Calibration";

    private static final String ACTUATOR_CALIBRATION_VERSION = "Actuator Calibration Version";

    private static final String SENSOR_REVISION = "Sensor Revision";

    private static final String ACTUATOR_INFINITY_DAC = "Actuator Infinity DAC";

    private static final String ACTUATOR_MACRO_DAC = "Actuator Macro DAC";

    private static final String ACTUATOR_INFINITY_DAC_SENSOR =
            "Actuator Infinity DAC (Sensor)";

    private static final String ACTUATOR_MACRO_DAC_SENSOR = "Actuator Macro DAC (Sensor)";

    private static final String ACTUATOR_ID = "Actuator ID";

    private static final String MANUFACTURE = "Manufacture";

    private static final String LENS = "Lens";

    private static final String MANUFACTURE_DATE = "Manufacture Date";

    //these are the different id's which distinguishes the captured image is of back camera or
    // front camera
    private static final String BACK_CAM_TAG = "CalibrationBackCam";

    private static final String FRONT_CAM_TAG = "CalibrationFrontCam";

    private static final String DATE_FORMAT = "ddMMMyyyy";

    private static final String DELIMITER = ",";

    /**
     * Selects the labels stored for one camera, with the camera tag bound to the single
     * placeholder.
     */
    private static final String COLLECTION_RAWQUERY = "select keytag from events "
            + "WHERE keytype = ? ";

    /**
     * Yields one row per camera type among the calibration rows, with keytype in column 0, which
     * is the only column checkDB reads to learn which cameras already have rows.
     */
    private static final String CALIBRATION_GROUP_RAWQUERY = "select keytype, "
            + "calbrtnvalue, _id from events "
            + "WHERE calibrationkeytype =? group by keytype";

    /**
     * Decodes numeric maker note codes into display text; SparseArray.get returns null for a code
     * with no entry, and fillContentValues then adds no row for that item.
     */
    private static final SparseArray<String> mCalibrationMap;

    private static final SparseArray<String> mCalibrationStatusMap;

    private static final SparseArray<String> mCalibrationVersionMap;

    private static final SparseArray<String> mLscCalibrationMap;

    /**
     * Keyed by symbol strings taken from the maker notes; an unknown or null symbol yields null,
     * and the item is left out.
     */
    private static final HashMap<String, String> mLensIdMap;

    private static final HashMap<String, String> mSensorNameMap;

    private static final HashMap<String, String> mManufactureSymbolMap;

    //this holds the current awb, af and lsc settings status of the camera
    private String mAwb = null;

    /**
     * Snapshot taken on DEBUG_UI entry; while a field is still null, checkSettingsChange skips the
     * comparison for that setting.
     */
    private String mAf = null;

    private String mLsc = null;

    /**
     * Holds the maker notes of one capture and writes them off the calling thread; the camera to
     * write for is not kept here but read from the shared flag when the runnable runs.
     */
    private class UpdateDBRunnable implements Runnable {

        //Reference to makerNotes which contains calibration metadata for a captured image
        private final MakerNotes mMakerNotes;

        private UpdateDBRunnable(MakerNotes makerNotes) {
            mMakerNotes = makerNotes;
        }

        @Override
        public void run() {
            // Locking the class object makes the check and the write one step across all threads
            // and instances, so two runnables for the same camera cannot both find no rows and
            // both insert.
            synchronized (CalibrationData.class) {
                if (checkDB()) {
                    writeToDB();
                }
            }
        }

        /**
         * Deletes the rows of the camera in use, then inserts one row per calibration item that
         * decodes to a value; an item whose tag is missing or whose code has no map entry is
         * skipped. It also saves the build fingerprint.
         */
        private void writeToDB() {

            Bundle dbData = new Bundle();
            String strDBKeyType;
            if (isFrontCamUsed()) {
                strDBKeyType = FRONT_CAM_TAG;
            } else {
                strDBKeyType = BACK_CAM_TAG;
            }
            // The same one-element array binds the camera tag in both the label query and the
            // delete below.
            final String[] WHERE_VALUES = new String[] { strDBKeyType };
            dbData.putString("RAW_SQL", COLLECTION_RAWQUERY);
            dbData.putStringArray("SELECTION_ARGS", WHERE_VALUES);
            // The whole write is skipped if the flag was cleared after this runnable was started.
            if (isOneTimeCalibrationNotUpdated()) {
                //store the build fingerprint for which the calibration data is written
                SharedPreferences prefs = CameraApp.getInstance().getDebugReportPreferences();
                // The fingerprint is saved before the rows are written, so a later instance's
                // constructor treats this build as already stored.
                if (prefs != null) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString(CALIBRATION_BUILD_STRING, Build.FINGERPRINT);
                    editor.apply();
                }
                ArrayList<ContentValues> bulkCvArrayList = new ArrayList<ContentValues>();
                // These defaults apply when a tag is missing: code 0 decodes to CLASS or Not
                // Supported, and version 3 decodes to undef. For example, a missing calibration
                // status tag leaves value at 0, and Not Supported is stored.
                int color = 0;
                int value = 0;
                int version = 3;
                int rollOff = 0;
                int focus = 0;

                String colorValue = null;
                String calibrationStatus = null;
                String actuatorInfDac = null;
                String actuatorInfDacOrg = null;
                String actuatorMacroDac = null;
                String actuatorMacroDacOrg = null;
                String calibrationVersion = null;
                String lensCalibration = null;
                try {

                    colorValue = mMakerNotes.getTag(MotMakerNotesParser.Tags.TAG_CAL_COLOR_ENABLED);
                    calibrationStatus = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_CAL_CALSTATUS);
                    actuatorInfDac = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC);
                    actuatorInfDacOrg = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC_ORG);
                    actuatorMacroDac = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC);
                    actuatorMacroDacOrg = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC_ORG);
                    calibrationVersion = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_CAL_VERSION);
                    lensCalibration = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_CAL_ROLLOFF_ENABLED);

                    // The null checks only cover a missing tag; non-numeric text makes
                    // Integer.valueOf throw. A color tag of 1 gives color 1, later decoded to
                    // UNIT.
                    if (colorValue != null) {
                        color = Integer.valueOf(colorValue);
                    }
                    if (calibrationStatus != null) {
                        value = Integer.valueOf(calibrationStatus);
                    }
                    if (calibrationVersion != null) {
                        version = Integer.valueOf(calibrationVersion);
                    }
                    if (lensCalibration != null) {
                        rollOff = Integer.valueOf(lensCalibration);
                    }
                } catch (NumberFormatException nfe) {
                    // the failing value and the ones after it keep their defaults
                }
                boolean newFocusCalExists = false;
                // Integer.valueOf(null) also throws NumberFormatException, so a missing valid-info
                // tag falls through to the DAC comparison below, as a non-numeric one does.
                try {
                    String newFocusCalInfo = mMakerNotes
                            .getTag(MotMakerNotesParser.Tags.TAG_AF_CAL_INFO_VALID);
                    focus = Integer.valueOf(newFocusCalInfo);
                    newFocusCalExists = true;
                } catch (NumberFormatException nfe) {
                    if (Util.VERBOSE) {
                        Log.v(TAG, "Exception:" + nfe);
                    }
                }

                // Focus becomes 1 (UNIT) only when both current DAC values are present and equal
                // their _ORG values, for example infinity 300 and 300 and macro 600 and 600; any
                // difference or missing value keeps 0 (CLASS).
                if (!newFocusCalExists) {
                    //if inf and macro dac along with sensor values are same then it is a valid
                    //focus calibration

                    if (actuatorInfDac != null && actuatorInfDac.equals(actuatorInfDacOrg)) {
                        if (actuatorMacroDac != null && actuatorMacroDac.equals(actuatorMacroDacOrg)) {
                            focus = 1;
                        }
                    }
                }
                // Every row of the camera in use is removed before the insert, so the table holds
                // at most one set per camera.
                dbData.putString("WHERE_CLAUSE", "keytype = ?");
                dbData.putStringArray("WHERE_ARGS", WHERE_VALUES);
                final int rows = InstrumentReportDBAccessor.getInstance().deleteData(dbData);
                if (Util.VERBOSE) {
                    Log.v(TAG,
                            "Calibration data deleted rows = " + rows);
                }
                String sensorNameString = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_CAL_SENSOR_NAME);
                // Only the second comma-separated field names the sensor. For example, " x,
                // imx230" becomes "x,imx230", and the symbol IMX230 is looked up in
                // mSensorNameMap. A value with no comma, or an unmapped symbol, stores no sensor
                // row.
                if (sensorNameString != null && !sensorNameString.isEmpty()) {
                    sensorNameString = sensorNameString.replace(" ", "");
                    String sensorNameArray[] = sensorNameString.split(DELIMITER);
                    if (sensorNameArray.length > 1) {
                        String sensorSymbol = sensorNameArray[1]
                                .toUpperCase(Locale.ENGLISH);
                        String sensorNameValue = mSensorNameMap.get(sensorSymbol);
                        fillContentValues(sensorNameValue,
                                bulkCvArrayList, strDBKeyType, SENSOR_NAME,
                                sensorNameValue, true);
                    }
                }
                // color uses the CLASS/UNIT map: 0 stores CLASS, 1 stores UNIT, and any other code
                // stores nothing.
                String calibration = mCalibrationMap.get(color);
                fillContentValues(calibration, bulkCvArrayList, strDBKeyType,
                        COLOR_CALIBRATION, calibration, true);
                // Codes 0 to 12 have text, for example 4 stores Module mismatch; a code such as 13
                // stores no status row.
                String calibrationStatusString = mCalibrationStatusMap.get(value);
                fillContentValues(calibrationStatusString, bulkCvArrayList,
                        strDBKeyType, CALIBRATION_STATUS,
                        calibrationStatusString, true);
                // The CIE and AWB checks are stored as raw tag text, with no decoding.
                String cie = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_CAL_CHECK_CIE_OTP);
                fillContentValues(cie, bulkCvArrayList, strDBKeyType, CIE_OTP, cie, true);
                String awb = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_CAL_CHECK_AWB_OTP);
                fillContentValues(awb, bulkCvArrayList, strDBKeyType, AWB_OTP, awb, true);

                String calibrationlLscString = mLscCalibrationMap.get(rollOff);
                fillContentValues(calibrationlLscString, bulkCvArrayList,
                        strDBKeyType, LSC_CALIBRATION_ENABLED,
                        calibrationlLscString, true);
                String calibrationVersionString = mCalibrationVersionMap.get(version);
                fillContentValues(calibrationVersionString, bulkCvArrayList,
                        strDBKeyType, OTP_CALIBRATION_VERSION,
                        calibrationVersionString, true);

                // focus shares the CLASS/UNIT map with color, so a valid-info value of 2 finds no
                // entry and no focus row is written.
                String str = mCalibrationMap.get(focus);
                fillContentValues(str, bulkCvArrayList, strDBKeyType,
                        FOCUS_CALIBRATION, str, true);
                String actuatorCalibrationVersion = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_CAL_VER);
                fillContentValues(actuatorCalibrationVersion, bulkCvArrayList,
                        strDBKeyType, ACTUATOR_CALIBRATION_VERSION,
                        actuatorCalibrationVersion, true);
                String sensorRevision = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_HW_REV);
                fillContentValues(sensorRevision, bulkCvArrayList, strDBKeyType,
                        SENSOR_REVISION, sensorRevision, true);

                // The four DAC items are stored as raw text; the two "(Sensor)" labels hold the
                // _ORG tags compared above.
                actuatorInfDac = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC);
                fillContentValues(actuatorInfDac, bulkCvArrayList, strDBKeyType,
                        ACTUATOR_INFINITY_DAC, actuatorInfDac, true);
                actuatorMacroDac = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC);
                fillContentValues(actuatorMacroDac, bulkCvArrayList,
                        strDBKeyType, ACTUATOR_MACRO_DAC,
                        actuatorMacroDac, true);
                actuatorInfDacOrg = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_INF_DAC_ORG);
                fillContentValues(actuatorInfDacOrg, bulkCvArrayList,
                        strDBKeyType, ACTUATOR_INFINITY_DAC_SENSOR,
                        actuatorInfDacOrg, true);
                actuatorMacroDacOrg = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_MACRO_DAC_ORG);
                fillContentValues(actuatorMacroDacOrg, bulkCvArrayList,
                        strDBKeyType, ACTUATOR_MACRO_DAC_SENSOR,
                        actuatorMacroDacOrg, true);
                String actuatorIdString = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_ACTUATOR_ACTUATOR_ID);
                fillContentValues(actuatorIdString, bulkCvArrayList,
                        strDBKeyType, ACTUATOR_ID,
                        actuatorIdString, true);
                String manufactureString = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_ID);
                // HashMap.get returns null for a null or unknown two-letter code, and then no
                // Manufacture row is written; the Lens lookup below behaves the same way.
                fillContentValues(mManufactureSymbolMap.get(manufactureString),
                        bulkCvArrayList, strDBKeyType, MANUFACTURE,
                        mManufactureSymbolMap.get(manufactureString), true);
                String lensIdString = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_OTP_LENS_ID);
                fillContentValues(mLensIdMap.get(lensIdString), bulkCvArrayList,
                        strDBKeyType, LENS,
                        mLensIdMap.get(lensIdString), true);
                String manufactureDateString = mMakerNotes
                        .getTag(MotMakerNotesParser.Tags.TAG_OTP_MANUFACTURE_DATE);
                // A date that is absent or fails strict parsing leaves out the Manufacture Date
                // row.
                if (isDateValid(manufactureDateString)) {
                    fillContentValues(manufactureDateString, bulkCvArrayList,
                            strDBKeyType,
                            MANUFACTURE_DATE, manufactureDateString, true);
                }
                InstrumentReportDBAccessor.getInstance().bulkInsert(bulkCvArrayList);
                // The camera's flag is set even when no item decoded and the list was empty, so
                // that camera is not written again until the flags are reset.
                if (isFrontCamUsed()) {
                    setOneTimeCalibrationUpdatedFront(true);
                    if (Util.DEBUG) {
                        Log.d(TAG, "updated the DB for front Camera");
                    }
                } else {
                    setOneTimeCalibrationUpdatedBack(true);
                    if (Util.DEBUG) {
                        Log.d(TAG, "updated the DB for Back Camera");
                    }
                }
            }
        }

    }

    public CalibrationData() {
        // Clearing the build flag here keeps the next checkDB from deleting rows already stored
        // for this build; an absent preference reads as the empty default.
        if (isOneTimeCalibrationNotUpdated()) {
            //Mark the build as unchanged if the calibration data was stored for this build.
            final SharedPreferences prefs = CameraApp.getInstance().getDebugReportPreferences();
            if (prefs != null) {
                final String buildString = prefs.getString(CALIBRATION_BUILD_STRING, "");
                if (buildString.equals(Build.FINGERPRINT)) {
                    setBuildUpdated(false);
                }
            }
        }
    }

    // this returns false if calibration data for the camera in use is already stored
    private Boolean checkDB() {

        // The cursor is closed in finally on every return path, including the early return when
        // the build flag is set.
        Cursor cursor = null;
        try {
            cursor = groupDBquery(false);
            // When the build flag is set, every calibration row for both cameras is deleted once,
            // the flag is cleared and true is returned without reading the cursor, so the camera
            // in use is written again.
            if (isBuildUpdated()) {
                Cursor deleted = groupDBquery(true);
                if (deleted != null) {
                    deleted.close();
                }
                setBuildUpdated(false);
                return true;
            }
            // Returns false as soon as a group row matches the camera in use, for example a front
            // capture with a CalibrationFrontCam row; a row for the other camera is passed over.
            if (cursor != null) {
                for (int i = 0; i < cursor.getCount(); i++) {
                    cursor.moveToPosition(i);

                    String tag = cursor.getString(0);
                    if (tag.equals(BACK_CAM_TAG) && !isFrontCamUsed()) {
                        return false;
                    }

                    if (tag.equals(FRONT_CAM_TAG) && isFrontCamUsed()) {
                        return false;
                    }
                }
            }
        } catch (IllegalStateException e) {
            // A cursor error is logged and treated as if no rows were stored, so a write still
            // follows.
            Log.e(TAG, "Exception;" + e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return true;
    }

    private Cursor groupDBquery(Boolean delete) {
        //this does the group query based on the calibration key type and returns a cursor

        Bundle dbData = new Bundle();
        // The bound value selects rows whose calibrationkeytype flag is set, which writeToDB gives
        // every row it inserts through fillContentValues.
        final String[] calibrationValues = new String[] {
            "1"
        };
        dbData.putString("RAW_SQL", CALIBRATION_GROUP_RAWQUERY);
        dbData.putStringArray("SELECTION_ARGS", calibrationValues);
        // The query runs before any delete; callers that pass true only close the returned cursor.
        Cursor cursor = InstrumentReportDBAccessor.getInstance().rawQueryData(dbData);

        // delete the data based on whether true or false
        if (delete) {
            // On delete, the same Bundle gains a where clause that removes the calibration rows of
            // both cameras.
            dbData.putString("WHERE_CLAUSE", "calibrationkeytype = ?");
            dbData.putStringArray("WHERE_ARGS", calibrationValues);
            InstrumentReportDBAccessor.getInstance().deleteData(dbData);
            if (Util.DEBUG) {
                Log.d(TAG, "Deleted the Calibration data");
            }
        }
        return cursor;

    }

    private static void fillContentValues(String key,
            ArrayList<ContentValues> bulkCvArrayList, String Cameratype,
            String tag, String value, boolean calibrationData) {
        // key only decides whether a row is added; every caller here passes the same string as key
        // and value, so a null value never produces a row.
        if (key != null) {
            ContentValues cv = new ContentValues();
            cv.put("keytype", Cameratype);
            cv.put("keytag", tag);
            cv.put("calbrtnvalue", value);
            cv.put("calibrationkeytype", calibrationData);
            bulkCvArrayList.add(cv);
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Entering DEBUG_UI records the AWB, AF and lens shading values so that leaving it can
        // tell whether any of them changed there.
        switch (state) {
        case DEBUG_UI:
            // set the current af,awb and lsc statuses
            mAwb = CameraApp.getInstance().getSettings().getAwbSetting().getValue();

            mAf = CameraApp.getInstance().getSettings().getAfSetting().getValue();

            mLsc = CameraApp.getInstance().getSettings().getLensShadingSetting().getValue();
            if (Util.DEBUG) {
                Log.d(TAG, "mAwb:" + mAwb + ", mAf:" + mAf + ", mLsc:" + mLsc);
            }
            break;
        default:
            break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        switch (state) {
        case DEBUG_UI:
            // Leaving DEBUG_UI compares the current settings with the snapshot taken on entry.
            checkSettingsChange();
            break;
        default:
            break;
        }
    }

    private void checkSettingsChange() {
        // check whether current afawb and lsc statuses are changed or not
        AppSettings settings = CameraApp.getInstance().getSettings();

        String prefStr = settings.getAwbSetting().getValue();
        String prefStrAf = settings.getAfSetting().getValue();
        String prefStrLsc = settings.getLensShadingSetting().getValue();
        // A change in any one of the three settings counts, for example an AWB value on exit that
        // differs from its value on entry; a null snapshot skips that setting.
        if ((mAwb != null && !mAwb.contentEquals(prefStr))
                || (mAf != null && !mAf.contentEquals(prefStrAf))
                || (mLsc != null && !mLsc.contentEquals(prefStrLsc))) {
            if (Util.DEBUG) {
                Log.d(TAG, " settings changed");
            }
            // Rows of both cameras are deleted at once, and the flags are reset so the next
            // capture from each camera writes again. The build flag also makes the next checkDB
            // return true without reading rows.
            Cursor deleted = groupDBquery(true);
            if (deleted != null) {
                deleted.close();
            }
            setBuildUpdated(true);
            setOneTimeCalibrationUpdatedBack(false);
            setOneTimeCalibrationUpdatedFront(false);
            setOneTimeCalibrationNotUpdated(true);
        }
    }

    //Retrieves calibration data from the MakerNotes of a captured image and updates the
    // database if necessary
    public void setMediaMetaData(CapturedImageMediaData media) {
        // check whether the image captured from front camera or back camera

        setFrontCamUsed(media.isFrontCamera());

        // A set build flag resets both camera flags, so each camera is written once after a build
        // or settings change; the first checkDB afterwards clears the build flag.
        if (isBuildUpdated()) {
            setOneTimeCalibrationUpdatedBack(false);
            setOneTimeCalibrationUpdatedFront(false);
            setOneTimeCalibrationNotUpdated(true);
        }

        // check whether one time calibration updated for this camera or not
        if ((!isOneTimeCalibrationUpdatedBack() && !isFrontCamUsed())
                || (!isOneTimeCalibrationUpdatedFront() && isFrontCamUsed())) {
            // Reached when the camera in use has no recorded write: a back capture with the back
            // flag false, or a front capture with the front flag false.
            setOneTimeCalibrationNotUpdated(true);
            if (isOneTimeCalibrationNotUpdated() && media != null) {
                MakerNotes makerNotes = media.getMakerNotes();
                if (makerNotes != null) {
                    // Each qualifying capture starts a new named thread; the class lock and
                    // checkDB keep repeated captures from writing a camera twice.
                    Thread backgroundThread = new Thread(new UpdateDBRunnable(makerNotes));
                    backgroundThread.setName("calibration");
                    backgroundThread.start();
                }
            }
        } else {
            // Clearing the flag here also makes any runnable still waiting for the lock skip its
            // write.
            setOneTimeCalibrationNotUpdated(false);
        }
    }

    /**
     * Non-lenient parsing rejects out-of-range fields such as day 32, and null returns false. This
     * SimpleDateFormat uses Locale.ENGLISH, so the month abbreviation must be English.
     */
    private static boolean isDateValid(String dateString) {
        if (dateString != null) {
            try {
                DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH);
                dateFormat.setLenient(false);
                dateFormat.parse(dateString);
            } catch (ParseException e) {
                return false;
            }
            return true;
        }
        return false;
    }

    static {
        // Code 3 maps to undef, which is also writeToDB's default when the version tag is missing
        // or unreadable.
        mCalibrationVersionMap = new SparseArray<String>();
        mCalibrationVersionMap.put(0, "0x3030");
        mCalibrationVersionMap.put(1, "0x3031");
        mCalibrationVersionMap.put(2, "0x3032");
        mCalibrationVersionMap.put(3, "undef");

        mCalibrationStatusMap = new SparseArray<String>();
        mCalibrationStatusMap.put(0, "Not Supported");
        mCalibrationStatusMap.put(1, "Valid. Being used");
        mCalibrationStatusMap.put(2, "Valid Placeholder");
        mCalibrationStatusMap.put(3, "Missing");
        mCalibrationStatusMap.put(4, "Module mismatch");
        mCalibrationStatusMap.put(5, "Corrupt");
        mCalibrationStatusMap.put(6, "Invalid");
        mCalibrationStatusMap.put(7, "File failed");
        mCalibrationStatusMap.put(8, "CRC data failed");
        mCalibrationStatusMap.put(9, "RG ratio failed");
        mCalibrationStatusMap.put(10, "BG ratio failed");
        mCalibrationStatusMap.put(11, "Temprature check failed");
        mCalibrationStatusMap.put(12, "Forced to Class");

        // Shared by the color and focus items, so both decode 0 and 1 the same way.
        mCalibrationMap = new SparseArray<String>();
        mCalibrationMap.put(0, "CLASS");
        mCalibrationMap.put(1, "UNIT");

        mLscCalibrationMap = new SparseArray<String>();
        mLscCalibrationMap.put(0, "CLASS");
        mLscCalibrationMap.put(1, "UNIT");

        mManufactureSymbolMap = new HashMap<String, String>();
        mManufactureSymbolMap.put("SH", "SHARP");
        mManufactureSymbolMap.put("LI", "LITEON");
        mManufactureSymbolMap.put("PR", "PRIMAX");
        mManufactureSymbolMap.put("SU", "SUNNY");
        mManufactureSymbolMap.put("SE", "SEMCO");
        mManufactureSymbolMap.put("OF", "Ofilm");

        mLensIdMap = new HashMap<String, String>();
        mLensIdMap.put("KT", "Kantatsu");
        mLensIdMap.put("GS", "Genius");
        mLensIdMap.put("LN", "Largon");
        mLensIdMap.put("SE", "Semco Lens");

        // The keys are upper case because writeToDB upper-cases the sensor symbol, with
        // Locale.ENGLISH, before the lookup.
        mSensorNameMap = new HashMap<String, String>();
        mSensorNameMap.put("IMX230", "IMX230 (Sony)");
        mSensorNameMap.put("IMX214", "IMX214 (Sony)");
        mSensorNameMap.put("IMX338", "IMX338 (Sony)");
        mSensorNameMap.put("S5K5E2", "S5K5E2 (Samsung)");
        mSensorNameMap.put("OV5693", "OV5693 (Omnivision)");
        mSensorNameMap.put("S5K3M2", "S5K3M2 (Samsung)");
    }
}
