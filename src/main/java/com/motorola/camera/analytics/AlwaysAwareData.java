package com.motorola.camera.analytics;

/* ************************************************************
 * POJO class holding the data for an object detection event.
 * ************************************************************/
public class AlwaysAwareData{

    // ********************************************************
    //  The following are just enum mappings to checkin values
    //  on server side. IF server changes values then these
    //  should be changed accordingly.
    // ********************************************************
    public enum OBJECT_SOURCE{
        /**
         * Reported values come from mCheckInData, not ordinal(), so reordering constants is
         * harmless but changing a number changes what the server receives.
         */
        AZTEC (3),
        BUSINESS_CARD (2),
        CODABAR (4),
        CODE_39 (5),
        CODE_93 (6),
        CODE_128 (7),
        DATA_MATRIX (8),
        EAN (9),
        EAN_13 (10),
        ITF (11),
        MAXICODE (12),
        PDF_417 (13),
        QR_CODE (14),
        RSS_14 (15),
        RSS_EXPANDED (16),
        UNKNOWN (1),
        UPC_A (17),
        UPC_E (18),
        UPC_EAN_EXTENSION (19);

        public final int mCheckInData;
        private OBJECT_SOURCE(int checkin){
            mCheckInData = checkin;
        }
    }

    public enum OBJECT_CONTENT{
        CALENDAR_EVENT (8),
        CONTACT (1),
        ISBN (10),
        LOCATION (6),
        MESSAGE (2),
        PHONE_NUMBER (7),
        PRODUCT (3),
        TEXT (5),
        UNKNOWN (0),
        URI (4),
        VIN (11),
        WIFI (9);

        public final int mCheckInData;
        private OBJECT_CONTENT(int checkin){
            mCheckInData = checkin;
        }
    }

    public enum Actions{
        UNKNOWN (0),
        ADD_CONTACT (1),
        ADD_EVENT (5),
        CALL (3),
        COPY (2),
        EMAIL (4),
        MAP (6),
        SEARCH (11),
        SHARE (7),
        SMS (8),
        WEB (9),
        WIFI (10);

        public final int mCheckInData;
        private Actions(int checkin){
            mCheckInData = checkin;
        }
    }

    /*******************************************************
     * SCAN RESULT constants
     *******************************************************/
    public static final int SCAN_SUCCESS = 0;
    public static final int SCAN_FAILURE = 1;

    public @interface SCAN_RESULT {}

    /*******************************************************
     * Data members
     *******************************************************/
    // Time taken to detect an object from the moment the
    // frame needs to be detected.
    public long mDetectionTime;
    // Time taken to scan a frame for objects
    public long mScanTime;
    // Type of the detected object
    private int mType;
    // Action performed wrt to the detected object
    public int mAction;
    // Flag indicating whether the scan was a success or a failure.
    // Defined by SCAN_RESULT.
    public int mScanSuccess;
    // Total number of fields in the detected object.
    public long mTotFields;
    // Total time taken by focus to focus on a candidate frame.
    public long mFocScanTime;
    // Flag to indicate whether were in front or back camera.
    public boolean mFrntCam;

    public AlwaysAwareData(){
        mDetectionTime = 0L;
        mScanTime = 0L;
        mAction = Actions.UNKNOWN.mCheckInData;
        // Starts as a failure, so a scan counts as a success only when a caller sets SCAN_SUCCESS.
        mScanSuccess = SCAN_FAILURE;
        mTotFields = 0;
        mFocScanTime = 0L;
        mFrntCam = false;
        // Default type is UNKNOWN/UNKNOWN, packed as (1 << 8) + 0 = 256.
        setType(OBJECT_SOURCE.UNKNOWN, OBJECT_CONTENT.UNKNOWN);
    }

    public void setType(OBJECT_SOURCE source, OBJECT_CONTENT content){
        // Packs source into the bits above the low 8 and content into the low 8, e.g. QR_CODE (14)
        // with URI (4) gives (14 << 8) + 4 = 3588. Content values must stay below 256 or they
        // spill into the source bits.
        mType = (source.mCheckInData << 8) + content.mCheckInData;
    }

    public int getType(){
        return mType;
    }
}
