/*
 * Turns a finished capture's CapturedMediaData into one post-capture analytics record. addData
 * reads the CaptureRecord's setting map and metadata bundle and writes each value under a short
 * key into the container bundle. It then calls the subclass's postProcessData and tags lost
 * captures last. Private helpers format the time of day, tap point, tap dimension, ROI centre and
 * lux value, and getCaptureTrigger maps the trigger type to a short code. Every record reports
 * event type POST_CAPTURE and version "3.3".
 */
package com.motorola.camera.analytics;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.format.Time;
import android.view.KeyEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event.TriggerType;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.analytics.Attributes.Attribute;
import com.motorola.camera.analytics.Attributes.IntegerAttribute;
import com.motorola.camera.analytics.Attributes.StringAttribute;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.capturedmediadata.CapturedMediaData;
import com.motorola.camera.fsm.actions.callbacks.CaptureRecord;
import com.motorola.camera.makernotes.MakerNotes;
import com.motorola.camera.makernotes.MotMakerNotesParser;
import com.motorola.camera.settings.AppSettings.SETTING;

import java.util.Locale;
import java.util.Map;

public abstract class PostCaptureEvent extends LogEvent {

    /**
     * Default tap location written when the metadata holds no touch point.
     */
    protected static final String ZERO_COMMA_ZERO = "0,0";
    protected static final String ZERO = "0";
    /**
     * Values written under LOSTCAP by processLostCaptures: 1 when the image bytes are absent, 2
     * when the HDR merge produced no result.
     */
    protected static final int LOST_CAPTURE = 1;
    protected static final int LOST_HDR_IMAGE = 2;
    protected static final String CAPTURE = "capture";
    /**
     * Holds "180"; rotation values equal to ZERO or this one map to LANDSCAPE, and any other
     * value, including null, maps to PORTRAIT.
     */
    protected static final String ONE_HUNDRED_EIGHT = "180";
    protected static final String PORTRAIT = "PORT";
    protected static final String LANDSCAPE = "LAND";

    /**
     * Returned by getEventVersion for every record this class and its subclasses produce.
     */
    private static final String EVENT_VERSION = "3.3";

    /**
     * Bundle keys, visible within the package so subclasses and other analytics classes can write
     * values under the same names.
     */
    static final String EXPOSURE = "XPSR";
    static final String EXPOSURETIME = "XPSRTIME";
    static final String NUMOFVIDEOSNAPSHOTS = "VIDEOSNAPSHOTS";
    static final String WNRENABLED = "WNRENBLD";
    static final String WNRPROCESSINGTIME = "WNRPRCSSTME";
    static final String HDRPOSTPROCMODE = "HDRPOSTPROCMODE";
    static final String HDRDYNRANGEDECISION = "HDRDYNRANGEDEC";
    static final String HDRAUTOYHISTOGRAMGROUP = "HDRAUTOYHSTGRMGRP";
    static final String HDRAUTOGHOSTDECISION = "HDRAUTOGHSTDEC";
    static final String MORPHONOISEENABLED = "MORPHNOISENBLD";
    static final String GEOTAGON = "GTAG";
    static final String LIGHTSOURCE = "LGHTSRC";
    static final String PAUSECOUNT = "PAUSCNT";
    static final String PAUSEDURATION = "PAUSDUR";
    static final String HDRMERGETIME = "HDRMERGETIME";
    static final String PANSAVETIME = "PANSAVETIME";
    static final String JSBEST = "JSBEST";
    static final String JSDELTA = "JSDELTA";
    static final String JSSHOTTYPE = "JSSHOTTYP";
    static final String MANUFACTUREID = "MANFCTID";
    static final String SUBJECTDISTANCE = "SUBJECTDISTANCE";
    static final String CALIBERATIONVERSION = "CALVER";
    static final String VIDEODURATION = "VIDLNGTH";
    static final String MANUFACTUREDATE = "MANFCTDATE";
    static final String HDRMERGESTATUS = "HDRMRGSTATUS";
    static final String ROILOCATION = "ROILOC";
    static final String AWBOTP = "AWBOTP";
    static final String CIEOTP = "CIEOTP";
    static final String HDRLUXINDEX = "HDRLUXINDX";
    static final String FOCUSLENGTH = "FOCLNGTH";

    static final String RESOLUTION = "RESOLN";
    static final String TOUCH_DURATION = "TOUCHTME";
    static final String ZOOM = "ZOOM";
    static final String STORAGETYPE = "STRG";
    static final String SHUTTERTONE = "SHTRTONE";
    static final String FOCUSFAILURE = "FOCFAIL";
    static final String CAFFAILURE = "CAFFAIL";
    static final String AUTOFOCUSUSED = "AUTOFOC";
    static final String FLASHFIREDONAUTO = "FLASHFIRED";
    static final String NUMOFPICSINBURSTMODE = "BURSTMODEPICS";
    static final String TAPTOFOCUSCOUNT = "TAPTOFOC";
    static final String COLORENABLED = "COLOR";
    static final String ORIENTATION = "ORNT";
    static final String FLASHMODE = "FLASHMODE";
    static final String VOLUMEKEYFUNCTION = "VOLKEY";
    static final String TIMETOFOCUS = "FOCTIME";
    static final String FACEDETECTENABLED = "FACEDET";
    static final String NUMBEROFFACESDETECTED = "NUMFACEDET";
    static final String PANFAILURE = "PANFAIL";
    static final String PANCANCELLED = "PANCANCEL";
    static final String VOLKEYUSED = "VOLKEYUSED";
    static final String FRONTCAMERAUSED = "FRNTCAM";
    static final String HDR_PREFERENCE = "HDRMODE";
    static final String TIMETOSAVE = "SVTIME";
    static final String TIMETOSHUTTERCALLBACK = "ZSLTIME";
    static final String FOCUSCALIBERATION = "FOCCAL";
    static final String JUSTSHOOTSTOPPED = "JSSTOP";
    static final String JUSTSHOOTTRIGGER = "JSTRIG";
    static final String JSVIDEO = "JSVIDEO";
    static final String MEDIANAME = "MEDIANAME";
    static final String FOLIO = "FOLIO";
    static final String LOSTCAP = "LOSTCAP";
    static final String TAPLOCATION = "TAPLOCATION";
    static final String DIMENSION = "TAPDIMENSION";
    static final String TIMERVAL = "TIMERVAL";
    static final String CALSTATUS = "CAL";
    static final String ISOSPEED = "ISOSPEED";
    static final String FRONTCAMERASUPPORT = "FRNTSPRT";
    static final String AUTOFOCUSAREASUPPORT = "AUTOFOCAREASPRT";
    static final String CAFSUPPORT = "CAFSPRT";

    /**
     * Written through Attribute.record rather than a direct put; the value comes from
     * getCaptureTrigger.
     */
    static final Attribute<String> CAPTURETRIGGER =
            new StringAttribute("CAPTURETRIGGER", "SHTRBTN");
    /**
     * Recorded as 1 when SETTING.MODE parses to 4, otherwise 0.
     */
    static final Attribute<Integer> PROMODE = new IntegerAttribute("PROMD", 0);
    static final String TIMEOFPIC = "TIMEOFPIC";
    static final String SCENEMODE = "SCNMODE";
    static final String ROLLOFFENABLED = "ROLLOFF";

    /**
     * aSubData must be a CapturedMediaData or the cast throws ClassCastException. Common fields go
     * in first, then the subclass adds its own, then lost-capture tagging runs, so later steps can
     * overwrite earlier keys.
     */
    @Override
    void addData(Bundle aDataBundle, Bundle aContainerBundle, Object aSubData) {
        // TODO split the data into individual functions
        CapturedMediaData mediaData = (CapturedMediaData)aSubData;
        CaptureRecord captureRecord = mediaData.getCaptureRecord();
        // Settings are stored as strings, and any lookup may return null, so each field below
        // handles absence in its own way.
        Map<SETTING, String> settingsMap = captureRecord.mSettingValues;

        // capture stats
        aContainerBundle.putString("USECASE", aDataBundle.getString("USECASE"));
        // True only when the preview size setting has the HD widescreen aspect ratio.
        aContainerBundle.putBoolean(RESOLUTION, PreviewSize.isAspectRatio(
                new PreviewSize(settingsMap.get(SETTING.PREVIEW_SIZE)), PreviewSize.AspectRatio.HD_WIDESCREEN));

        // location info
        aContainerBundle.putBoolean(GEOTAGON, Boolean.valueOf(settingsMap.get(SETTING.GEO_LOCATION)));

        // capture settings
        aContainerBundle.putString(VOLUMEKEYFUNCTION, CAPTURE);
        // Always "0.0", whatever the exposure setting is.
        aContainerBundle.putString(EXPOSURE, "0.0");
        // "NS" marks an absent flash setting; otherwise the raw setting string is copied.
        aContainerBundle.putString(FLASHMODE, settingsMap.get(SETTING.FLASH) == null ? "NS"
                                            : settingsMap.get(SETTING.FLASH));
        // An absent zoom gives 0; a non-numeric value throws NumberFormatException.
        aContainerBundle.putInt(ZOOM, settingsMap.get(SETTING.ZOOM) == null
                                ? 0 : Integer.parseInt(settingsMap.get(SETTING.ZOOM)));

        // Focus stats
        aContainerBundle.putLong(TIMETOFOCUS, captureRecord.mMetaData.getLong("FOCUS_TIME", 0));
        // Keeps the first three characters, e.g. "abcdef" gives "abc"; a value shorter than three
        // characters throws StringIndexOutOfBoundsException.
        aContainerBundle.putString(STORAGETYPE,
                settingsMap.get(SETTING.STORAGE) == null ? "INITIALIZED" :
                settingsMap.get(SETTING.STORAGE).substring(0, 3));
        // Rotation "0" or "180" gives "LAND"; "90", "270" or null give "PORT".
        aContainerBundle.putString(ORIENTATION,
                ZERO.equals(settingsMap.get(SETTING.ROTATION)) || ONE_HUNDRED_EIGHT
                .equals(settingsMap.get(SETTING.ROTATION))
                ? LANDSCAPE : PORTRAIT);

        // failure stats
        boolean focusSuc = captureRecord.mMetaData.getBoolean("FOCUS_SUCCESS", true);
        // A missing FOCUS_SUCCESS defaults to true, so it counts as no failure; FOCUSFAILURE and
        // CAFFAILURE always get the same value.
        aContainerBundle.putBoolean(FOCUSFAILURE, !focusSuc);
        aContainerBundle.putBoolean(CAFFAILURE, !focusSuc);

        // camera stats
        aContainerBundle.putLong(TIMETOSHUTTERCALLBACK,
                captureRecord.mMetaData.getLong("SHUTTER_CB_TIME", 0));
        // Same source as AUTOFOCUSUSED, as 1/0; Boolean.valueOf treats null or any text other than
        // "true" (any case) as false.
        aContainerBundle.putInt(TAPTOFOCUSCOUNT,
                Boolean.valueOf(settingsMap.get(SETTING.TOUCH_TO_FOCUS)) ? 1 : 0);
        aContainerBundle.putBoolean(AUTOFOCUSUSED, Boolean
                .valueOf(settingsMap.get(SETTING.TOUCH_TO_FOCUS)));
        aContainerBundle.putBoolean(SHUTTERTONE, Boolean
                .valueOf(settingsMap.get(SETTING.SHUTTER_TONE)));
        // True for any KEY trigger, including camera, headset and keypad keys, not only volume
        // keys.
        aContainerBundle.putBoolean(VOLKEYUSED, TriggerType.KEY.equals(
                captureRecord.mMetaData.getSerializable("CAPTURE_TRIGGER")));

        // picture stats
        aContainerBundle.putBoolean(FRONTCAMERAUSED, 1 == captureRecord.mCameraFacing);
        // Checks for null before parsing; a value of 0 or below means disabled.
        aContainerBundle.putBoolean(FACEDETECTENABLED, settingsMap.get(SETTING.MAX_FACE_DETECTION)
                != null && Integer.parseInt(settingsMap.get(SETTING.MAX_FACE_DETECTION)) > 0);
        // Uses the time at which the event is built, not the time of capture.
        aContainerBundle.putString(TIMEOFPIC, getPicTimeString());
        // Always the placeholder "INITIALIZED".
        aContainerBundle.putString(FOCUSLENGTH, "INITIALIZED");
        aContainerBundle.putInt(NUMOFPICSINBURSTMODE,
                captureRecord.mMetaData.getInt("MULTI_SHOT_COUNT", 0));
        // TOUCH_LOCATION must be a PointF or the cast throws; a missing entry gives "0,0".
        aContainerBundle.putString(TAPLOCATION,
                getTapLocation((PointF) captureRecord.mMetaData.getParcelable("TOUCH_LOCATION")));
        aContainerBundle.putLong(TOUCH_DURATION,
                captureRecord.mMetaData.getLong("PRESS_DURATION", 0));

        // HDR stats
        aContainerBundle.putString(HDR_PREFERENCE, settingsMap.get(SETTING.HDR));

        // Uses the same preview size string as RESOLUTION, reported height first.
        aContainerBundle.putString(DIMENSION, getTapDimension(settingsMap.get(SETTING.PREVIEW_SIZE)));
        aContainerBundle.putBoolean("SERVICEMODE", aDataBundle.getBoolean("SERVICEMODE"));
        aContainerBundle.putString(ROILOCATION, getROI(mediaData));
        aContainerBundle.putLong("SHOTSEQID", captureRecord.mSessionId);

        // MEDIANAME is only recorded when the CameraApp user check passes, and falls back to
        // "INITIALIZED" when there is no final URI.
        if (CameraApp.getInstance().isUserAMotorolan()) {
            aContainerBundle.putString(MEDIANAME, mediaData.getFinalFileUri() != null
                ? mediaData.getFinalFileUri().getPath()
                : "INITIALIZED");
        }
        // A front camera id of -1 means the device has no front camera.
        aContainerBundle.putBoolean(FRONTCAMERASUPPORT,
                CameraApp.getInstance().getFrontCameraId() != -1);
        // Bundle.getBoolean returns false when the key is absent, so missing support flags read as
        // unsupported.
        aContainerBundle
                .putBoolean(AUTOFOCUSAREASUPPORT, captureRecord.mMetaData.getBoolean("FOCUS_AREAS_SUPPORTED"));
        aContainerBundle.putBoolean(CAFSUPPORT, captureRecord.mMetaData.getBoolean("CAF_SUPPORTED"));
        // Derived from the media's shot type via getCaptureMode.
        aContainerBundle.putString("MODE", getCaptureMode(mediaData.getShotType()));
        // "CLOSE" only when the folio setting reads "true"; absent or other values give "OPEN".
        aContainerBundle.putString(FOLIO, Boolean.valueOf(settingsMap.get(SETTING.FOLIO))
                ? "CLOSE" : "OPEN");
        // In DEBUG builds getCaptureTrigger can throw, which leaves addData early and skips the
        // subclass data and lost-capture tagging.
        CAPTURETRIGGER.record(aContainerBundle,
                getCaptureTrigger(captureRecord.mMetaData));
        // A missing or non-numeric LUX setting makes this throw NumberFormatException.
        aContainerBundle.putInt(HDRLUXINDEX, getLuxValue(mediaData));

        // picture stats: mode 4 is the pro mode
        PROMODE.record(aContainerBundle,
                        Integer.valueOf(settingsMap.get(SETTING.MODE)) == 4 ? 1 : 0);

        // let the subclass add its data, then record lost captures
        postProcessData(aDataBundle, aContainerBundle, mediaData);
        // Runs after the subclass so its LOSTCAP value wins over any the subclass wrote.
        processLostCaptures(aDataBundle, aContainerBundle, mediaData);
    }

    /**
     * Returns null for a missing or unmapped trigger type in non-DEBUG builds; in DEBUG builds
     * both cases throw instead.
     */
    protected String getCaptureTrigger(@NonNull Bundle metaData)
            throws UnexpectedAnalyticDataException {
        String trigger = null;
        TriggerType type = (TriggerType)metaData.getSerializable("CAPTURE_TRIGGER");

        if (type == null) {
            if (Util.DEBUG) {
                throw new UnexpectedAnalyticDataException("trigger type is null");
            }
        } else {
            switch (type) {
                case SHUTTER_BTN:
                    trigger = "SHTRBTN";
                    break;

                case TOUCH:
                    trigger = "TOUCH";
                    break;

                case MEDIA_CONTROL:
                    trigger = "AOV";
                    break;

                case KEY:
                    // A missing KEY_CODE reads as 0, which falls to the default "KPAD".
                    switch (metaData.getInt("KEY_CODE")) {
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            trigger = "VOL";
                            break;

                        case KeyEvent.KEYCODE_HEADSETHOOK:
                            trigger = "HDSET";
                            break;

                        case KeyEvent.KEYCODE_CAMERA:
                            trigger = "CAMKEY";
                            break;

                        default:
                            trigger = "KPAD";
                            break;
                    }
                    break;

                case WEARABLE:
                    trigger = "WATCH";
                    break;

                // Reached by any TriggerType constant not listed above.
                default:
                    if (Util.DEBUG) {
                        throw new UnexpectedAnalyticDataException("trigger type not supported: "
                                + type.name());
                    }
                    break;
            }
        }
        return trigger;
    }

    @Override
    AnalyticsService.EventType getEventType() {
        return AnalyticsService.EventType.POST_CAPTURE;
    }

    @Override
    String getEventVersion() {
        return EVENT_VERSION;
    }

    /**
     * Formats the local hour (0 to 23) and minute as four digits, e.g. 9:05 gives "0905";
     * Locale.US keeps the digits ASCII.
     */
    private static String getPicTimeString() {
        Time picTime = new Time();
        picTime.setToNow();
        return String.format(Locale.US, "%02d%02d", picTime.hour, picTime.minute);
    }

    /**
     * e.g. a tap at (120.5, 300.0) gives "120.5,300.0".
     */
    private static String getTapLocation(PointF aTapLoc) {
        return aTapLoc == null ? ZERO_COMMA_ZERO :
                String.valueOf(aTapLoc.x) + "," + String.valueOf(aTapLoc.y);
    }

    /**
     * Expects "WIDTHxHEIGHT" and swaps the parts, e.g. "1920x1080" gives "1080,1920"; null or any
     * string that does not split into exactly two parts gives "NF".
     */
    private static String getTapDimension(String aPreviewSize) {
        String ret = "NF";
        if (aPreviewSize == null) {
            return ret;
        } else {
            String[] sizeArray = aPreviewSize.split("x");
            if (sizeArray.length == 2) {
                return sizeArray[1] + "," + sizeArray[0];
            } else {
                return ret;
            }
        }
    }

    /**
     * Returns the centre of the touch-focus rectangle, only for image captures with touch-to-focus
     * on and a stored rect. e.g. left 100, right 300, top 50, bottom 150 gives "200.0,100.0";
     * every other case gives "0.0,0.0".
     */
    private static String getROI(CapturedMediaData aMediaData) {
        String ret = "0.0,0.0";
        if (aMediaData instanceof CapturedImageMediaData) {
            CapturedImageMediaData imageData = (CapturedImageMediaData) aMediaData;
            Map<SETTING, String> settingsMap = imageData.getCaptureRecord().mSettingValues;
            if (Boolean.valueOf(settingsMap.get(SETTING.TOUCH_TO_FOCUS))) {
                RectF rect = (RectF) imageData.getCaptureRecord().
                        mMetaData.getParcelable("ROI_TOUCH_RECT");
                if (rect != null) {
                    ret =
                            String.valueOf((rect.left + rect.right) / 2) + ","
                                    + String.valueOf((rect.top + rect.bottom) / 2);
                }
            }
        }
        return ret;
    }

    /**
     * Integer.valueOf throws NumberFormatException when LUX is absent or non-numeric; nothing here
     * catches it.
     */
    private static int getLuxValue(CapturedMediaData aMediaData) {
        Map<SETTING, String> settingsMap = aMediaData.getCaptureRecord().mSettingValues;
        return Integer.valueOf(settingsMap.get(SETTING.LUX));
    }

    /**
     * Only captures left before they were done, and only of single, multi or panorama shot type,
     * can be tagged; otherwise LOSTCAP is not written.
     */
    private static void processLostCaptures(Bundle aDataBundle, Bundle aContainerBundle,
                                           CapturedMediaData aMediaData) {
        CaptureRecord captureRecord = aMediaData.getCaptureRecord();
        if (captureRecord.mExitBeforeDone
                && (captureRecord.mShotType == ShotType.SINGLE
                    || captureRecord.mShotType == ShotType.MULTI
                    || captureRecord.mShotType == ShotType.PANORAMA)) {
            // Relies on these shot types always arriving as CapturedImageMediaData; any other
            // subtype throws ClassCastException.
            CapturedImageMediaData imageData = (CapturedImageMediaData) aMediaData;
            MakerNotes makerNotes = imageData.getMakerNotes();
            // No image bytes means the capture itself was lost.
            if (imageData.getByteBuffer() == null) {
                aContainerBundle.putInt(LOSTCAP, LOST_CAPTURE);
            } else if (makerNotes != null
                    && MakerNotes.getMnLongValue(makerNotes,
                            MotMakerNotesParser.Tags.TAG_HDR_MERGE_STATUS, -1L) == -1L
                    && MakerNotes.getMnLongValue(makerNotes,
                            MotMakerNotesParser.Tags.TAG_HDR_MERGE_TIME, -1L) == 0L) {
                // A missing merge status tag (read as -1) with a merge time of exactly 0 marks the
                // HDR image as lost; a missing merge time reads as -1, not 0, so that case is not
                // tagged.
                aContainerBundle.putInt(LOSTCAP, LOST_HDR_IMAGE);
            }
        }
    }

    /**
     * the method has to parse the data from aMediaData
     * and put the values into aDataBundle or aContainerBundle
     *
     * @param aDataBundle
     * @param aContainerBundle
     * @param aMediaData
     */
    protected abstract void postProcessData(Bundle aDataBundle, Bundle aContainerBundle,
                                            CapturedMediaData aMediaData);

}
