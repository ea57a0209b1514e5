package com.motorola.camera.instrumentreport;

import android.content.Context;
import android.database.Cursor;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi.KPI;
import com.motorola.camera.R;

import java.util.HashMap;

/**
 * This class is used to get cached strings used while
 * rendering the camera debug reports
 *
 */
public class DebugReportDisplayStrings {
    /**
     * Fixed English label rather than a resource, so it is not localized.
     */
    private static final String PANORAMA_SAVE_TIME = "Panorama save time";
    /**
     * Compared exactly and case-sensitively with the hdr, flash, panorama and focus column values.
     */
    private static final String DB_ON = "on";
    private static final String EMPTY_STRING = "";

    // Hash map to store the strings for camera
    private HashMap<Boolean, String> mCameraStringMap =
            new HashMap<Boolean, String>();

    // Hash map to store the strings for cold start
    private HashMap<Boolean, String> mColdStartStringMap =
            new HashMap<Boolean, String>();

    // Hash map to store the different translate objects
    // for different kpis
    private HashMap<String, BaseTranslateObject> mTranslateObjectMap =
            new HashMap<String, BaseTranslateObject>();

    /**
     * Built on the first getInstance call and reused afterwards. Every string below is resolved
     * once, at construction, so later resource or locale changes are not picked up.
     */
    private static DebugReportDisplayStrings sInstance;

    /**
     * Private ctor
     */
    private DebugReportDisplayStrings() {
        // CameraApp must already be set up, because all labels are read from its resources here.
        Context context = CameraApp.getInstance();
        mCameraStringMap.put(true, context.getString(R.string.front));
        mCameraStringMap.put(false, context.getString(R.string.rear));

        mColdStartStringMap.put(true, context.getString(R.string.cold));
        mColdStartStringMap.put(false, context.getString(R.string.warm));

        // Keys are KPI enum names. The fourth argument adds a front/rear suffix. The fifth adds
        // a cold/warm suffix.
        mTranslateObjectMap.put(KPI.HAL_FOCUS_CALLBACK.name(),
                new TranslateObject(KPI.HAL_FOCUS_CALLBACK.name(),
                context.getString(R.string.focus_callback_report),false,false));
        mTranslateObjectMap.put(KPI.HAL_GET_PARAMS.name(),
                new TranslateObject(KPI.HAL_GET_PARAMS.name(),
                context.getString(R.string.get_params_report),false,false));
        mTranslateObjectMap.put(KPI.HAL_SET_PARAMS.name(),
                new TranslateObject(KPI.HAL_SET_PARAMS.name(),
                context.getString(R.string.set_params_report),false,false));
        mTranslateObjectMap.put(KPI.HAL_SHUTTER_CALLBACK.name(),
                new TranslateObject(KPI.HAL_SHUTTER_CALLBACK.name(),
                context.getString(R.string.shutter_callback_report),false,false));
        mTranslateObjectMap.put(KPI.HAL_PICTURE_CALLBACK_JPEG.name(),
                new TranslateObject(KPI.HAL_PICTURE_CALLBACK_JPEG.name(),
                context.getString(R.string.jpeg_callback_report),false,false));
        mTranslateObjectMap.put(KPI.PANORAMA_SAVE.name(),
                new TranslateObject(KPI.PANORAMA_SAVE.name(),
                PANORAMA_SAVE_TIME,false,false));
        mTranslateObjectMap.put(KPI.MR_STOP.name(),
                new TranslateObject(KPI.MR_STOP.name(),
                context.getString(R.string.media_recorder_stop_report),true,false));
        // ShotToShot variant: child rows show the active capture modes instead of this label.
        mTranslateObjectMap.put(KPI.SHOT_TO_SHOT_O.name(),
                new ShotToShotTranslateObject(KPI.SHOT_TO_SHOT_O.name(),
                context.getString(R.string.shot_to_shot_report),true,false));
        mTranslateObjectMap.put(KPI.START_PREVIEW.name(),
                new TranslateObject(KPI.START_PREVIEW.name(),
                context.getString(R.string.start_preview_report),false,false));
        mTranslateObjectMap.put(KPI.START_TO_HAL_OPEN.name(),
                new TranslateObject(KPI.START_TO_HAL_OPEN.name(),
                context.getString(R.string.start_to_hal_open_report),false,true));
        mTranslateObjectMap.put(KPI.STARTUP_PREVIEW_FRAME_O.name(),
                new TranslateObject(KPI.STARTUP_PREVIEW_FRAME_O.name(),
                context.getString(R.string.start_preview_to_first_frame_report),false,false));
        // Two resources are joined with no separator, and the camera suffix is added after them.
        mTranslateObjectMap.put(KPI.TOGGLE_CAMERA_O.name(),
                new TranslateObject(KPI.TOGGLE_CAMERA_O.name(),
                context.getString(R.string.camera_switch_report) + context.getString(R.string.to),true,false));
        mTranslateObjectMap.put(KPI.TOTAL_STARTUP_O.name(),
                new TranslateObject(KPI.TOTAL_STARTUP_O.name(),
                context.getString(R.string.camera_startup_report),false,true));
        mTranslateObjectMap.put(KPI.TOTAL_STARTUP_W_CAF_O.name(),
                new TranslateObject(KPI.TOTAL_STARTUP_W_CAF_O.name(),
                context.getString(R.string.camera_startup_to_focus_lock_report),false,true));
        // From here the keys are localized report titles, so callers must look them up with the
        // same resource under the same locale. Tag and display text are identical.
        mTranslateObjectMap.put(context.getString(R.string.viewfinder),
                new TranslateObject(context.getString(R.string.viewfinder),
                context.getString(R.string.viewfinder),true,false));
        mTranslateObjectMap.put(context.getString(R.string.video_record_report),
                new TranslateObject(context.getString(R.string.video_record_report),
                context.getString(R.string.video_record_report),true,false));
        mTranslateObjectMap.put(context.getString(R.string.singleshot_capture_report),
                new ShotToShotTranslateObject(context.getString(R.string.singleshot_capture_report),
                context.getString(R.string.singleshot_capture_report),true,false));
        mTranslateObjectMap.put(context.getString(R.string.multishot_capture_report),
                new TranslateObject(context.getString(R.string.multishot_capture_report),
                context.getString(R.string.multishot_capture_report),true,false));
        mTranslateObjectMap.put(context.getString(R.string.panorama_capture_report),
                new TranslateObject(context.getString(R.string.panorama_capture_report),
                context.getString(R.string.panorama_capture_report),false,false));
        mTranslateObjectMap.put(context.getString(R.string.hal_open_report),
                new TranslateObject(context.getString(R.string.hal_open_report),
                context.getString(R.string.hal_open_report),false,false));
        mTranslateObjectMap.put(KPI.VIDEO_COMPLETION.name(),
                new TranslateObject(KPI.VIDEO_COMPLETION.name(),
                context.getString(R.string.video_completion),true,false));
        mTranslateObjectMap.put(KPI.MULTI_SHOT_TO_SHOT.name(),
                new TranslateObject(KPI.MULTI_SHOT_TO_SHOT.name(),
                context.getString(R.string.multi_shot_to_shot),true,false));
        mTranslateObjectMap.put(KPI.MULTI_SHOT_AVG.name(),
                new TranslateObject(KPI.MULTI_SHOT_AVG.name(),
                context.getString(R.string.multi_shot_avg),true,false));
        mTranslateObjectMap.put(KPI.MULTI_SHOT_COUNT.name(),
                new TranslateObject(KPI.MULTI_SHOT_COUNT.name(),
                context.getString(R.string.multi_shot_count),true,false));
    }

    public static DebugReportDisplayStrings getInstance() {
        if (null == sInstance) {
            sInstance  = new DebugReportDisplayStrings();
        }
        return sInstance;
    }

    /**
     * Method used to get the display string for a specific kpi
     * @param keyTag: The kpi
     * @param cursor: The cursor which can be used to extract the necessary info
     * @param child: Flag which indicates whether we need to display the string for the child or not
     * @return String containing the kpi display tag
     */
    public String getDisplayString(String keyTag, Cursor cursor, boolean child) {
        // keyTag must be one of the keys registered in the constructor. Any other tag gets null
        // from the map, and the call throws NullPointerException.
        return mTranslateObjectMap.get(keyTag).getDisplayString(keyTag, cursor, child);
    }

    /**
     * Base class which contains info about the mapping tag as well
     *
     */
    private class BaseTranslateObject {
        protected String mTag;
        protected String mMappedTag;

        public BaseTranslateObject(String tag, String mappedTag) {
            mTag = tag;
            mMappedTag = mappedTag;
        }

        /**
         * Ignores every argument and returns the mapped text unchanged; subclasses append to it.
         */
        public String getDisplayString(String childTag, Cursor cursor, boolean child) {
            return mMappedTag;
        }
    }

    /**
     * Translate object used for most of the kpi strings
     *
     */
    private class TranslateObject extends BaseTranslateObject {
        protected boolean mTranslateCamera;
        protected boolean mTranslateColdStart;

        public TranslateObject(String tag, String mappedTag, boolean translateCamera,
                boolean translateColdStart) {
            super(tag, mappedTag);
            mTranslateCamera = translateCamera;
            mTranslateColdStart = translateColdStart;
        }

        @Override
        public String getDisplayString(String childTag, Cursor cursor, boolean child) {
            // The result is the mapped text, then the cold-start suffix, then the camera suffix.
            // Example: mapped "X", coldstart=1, frontcamera=0, cold-start and camera flags set
            // gives "X - <cold> - <rear>".
            String displayString = super.getDisplayString(childTag, cursor, child);
            boolean coldStart = false;
            boolean frontCamera = false;

            try {
                // Throws IllegalArgumentException when the report has no such column; it is
                // caught, and the value stays false.
                int keyColumnIndex = cursor.getColumnIndexOrThrow("coldstart");
                // SQL NULL is checked first so it stays false instead of being read as 0. Only the
                // integer 1 counts as true.
                if(null != cursor.getString(keyColumnIndex)) {
                    coldStart = (1 == cursor.getInt(keyColumnIndex));
                }
            } catch (IllegalArgumentException iae) {
                //I am purposefully ignoring this as some reports will not have this info
            }

            // The suffix depends only on this flag. A missing or NULL coldstart column falls
            // back to the warm string.
            if (mTranslateColdStart) {
                displayString += " - " + mColdStartStringMap.get(coldStart);
            }

            try {
                int keyColumnIndex = cursor.getColumnIndexOrThrow("frontcamera");
                if(null != cursor.getString(keyColumnIndex)) {
                    frontCamera = (1 == cursor.getInt(keyColumnIndex));
                }
            } catch (IllegalArgumentException iae) {
                //I am purposefully ignoring this as some reports will not have this info
            }

            // The suffix depends only on this flag. A missing or NULL frontcamera column falls
            // back to the rear string.
            if (mTranslateCamera) {
                displayString += " - " + mCameraStringMap.get(frontCamera);
            }

            return displayString;
        }
    }

    /**
     * Translate object used for shot to shot kpis
     *
     */
    private class ShotToShotTranslateObject extends TranslateObject {
        public ShotToShotTranslateObject(String tag, String mappedTag, boolean translateCamera,
                boolean translateColdStart) {
            super(tag, mappedTag, translateCamera, translateColdStart);
        }

        @Override
        public String getDisplayString(String childTag, Cursor cursor, boolean child) {
            // Child rows list active modes in the fixed order hdr, flash, panorama, focus. The
            // labels are concatenated with no separator added here.
            String displayString = EMPTY_STRING;
            if (child) {

                try {
                    int hdr_index = cursor.getColumnIndexOrThrow("hdr");
                    String hdr = cursor.getString(hdr_index);
                    // A null value, or anything other than exactly "on", adds nothing.
                    if (DB_ON.equals(hdr)) {
                        displayString += CameraApp.getInstance().
                                getString(R.string.debug_report_hdr);
                    }
                } catch (IllegalArgumentException iae) {
                    //I am purposefully ignoring this as some reports will not have this info
                }

                try {
                    int flash_index = cursor.getColumnIndexOrThrow("flash");
                    String flash = cursor.getString(flash_index);
                    if (DB_ON.equals(flash)) {
                        displayString += CameraApp.getInstance().
                                getString(R.string.debug_report_flash);
                    }
                } catch (IllegalArgumentException iae) {
                    //I am purposefully ignoring this as some reports will not have this info
                }

                try {
                    int panorama_index = cursor.getColumnIndexOrThrow("panorama");
                    String panorama = cursor.getString(panorama_index);
                    if (DB_ON.equals(panorama)) {
                        displayString += CameraApp.getInstance().
                                getString(R.string.debug_report_panorama);
                    }
                } catch (IllegalArgumentException iae) {
                    //I am purposefully ignoring this as some reports will not have this info
                }

                try {
                    int ttf_index = cursor.getColumnIndexOrThrow("focus");
                    String ttf = cursor.getString(ttf_index);
                    if (DB_ON.equals(ttf)) {
                        displayString += CameraApp.getInstance().
                                getString(R.string.debug_report_ttf);
                    }
                } catch (IllegalArgumentException iae) {
                    //I am purposefully ignoring this as some reports will not have this info
                }

                // When no mode is on, or none of these columns exist, the auto label is shown
                // instead.
                if (displayString.equals(EMPTY_STRING)) {
                    displayString = CameraApp.getInstance().
                            getString(R.string.debug_report_auto);
                }
            } else {
                // Parent rows use the TranslateObject cold-start and camera suffix logic.
                displayString = super.getDisplayString(childTag, cursor, child);
            }
            return displayString;
        }

    }
}
