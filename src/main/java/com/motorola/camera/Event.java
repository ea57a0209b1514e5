/*
 * Immutable message passed between components: an ACTION plus one payload shape chosen by the
 * constructor. The shapes are an arbitrary object, a Bundle, a touch (MotionEvent with left/top
 * offsets), or a setting (preference key, index, id). No setters exist, so every field is fixed
 * once the constructor returns. Fields of the other shapes keep Java defaults (null or 0), so a
 * reader must know which constructor built the event before trusting a getter. The String
 * constants are key names for Bundle payloads, and the smaller enums are values that callers place
 * in those bundles.
 */
package com.motorola.camera;

import android.os.Bundle;
import android.view.MotionEvent;

public class Event {
    /**
     * Key names for Bundle entries. The class never reads them itself, so renaming one must match
     * every place that puts or gets that key.
     */
    public static final String MOUNT_PATH = "mount-path";

    public static final String CURRENT_UNMOUNTED = "current_unmounted";

    public static final String SWITCH_TYPE = "switch_type";

    public static final String KEY_CODE = "key_code";
    public static final String LONG_PRESS = "longPress";
    public static final String ORIGIN = "origin";
    public static final String DELTA_VALUE = "delta_value";

    public static final String X = "x";
    public static final String Y = "y";
    public static final String LOCATION = "location";

    public static final String SETTING = "setting";

    public static final String VALUE = "value";
    public static final String ID = "id";

    public static final String SETTING_STYLE = "setting_style";

    public static final String ON_DOWN = "on_down";
    public static final String TOUCH_DURATION = "touch_duration";
    public static final String CAPTURE_TRIGGER = "capture_trigger";
    public static final String CHECKIN_CAPTURE_TRIGGER = "checkin_capture_trigger";
    public static final String TYPE = "type";
    
    public static final String PREMODE = "premode"; 
    
    public static final String TIMER = "timer";
    
    public static final String ACT_PAUSE = "pause";
    public static final String LOCK_FOCUS_STATE = "lock_focus_state";
    
    // event params for orientation changed
    public final static String ORIENTATION = "orientation";
    public final static String DIRECTION = "direction";
    public static final String LAST_STATE = "last_state";
    public static final String NEXT_STATE = "next_state";
    public static final String BEAUTY_BAR_DRAG_FINISH = "drag_finish";
    
    public static final String ENABLE = "enable";

    /**
     * Kind of event. Every constructor requires one, and getAction returns it unchanged. Several
     * constants share a line, so ordinal order follows position across all lines; any code that
     * stores or compares ordinals depends on that order.
     */
    public static enum ACTION {
        ACTIVITY_ORIENTATION_CHANGE,
        ALWAYS_AWARE_CONNECT_WIFI,
        BACK_KEY,
        BATTERY_LOW, BATTERY_OK,
        BEAUTY_SWITCH_TO_MANUAL,
        BEAUTY_SWITCH_TO_SMART,
        BEAUTY_LEVEL,
        BEAUTY_BAR_DRAG,
        BEAUTY_BAR_DRAG_DONE,
        BOUNCE_COMPLETE, BOUNCE_GALLERY_TAB,
        BOUNCE_SETTING_TAB, CAMERA_CAMCORDER_SWITCH,
        CANCEL_CAPTURE, CANCEL_FOCUS, CAPTURE_VIDEO_SNAPSHOT,
        DEBUG_MENU,DIALOG_CANCEL,
        DIALOG_COMPLETE, DRAG_GALLERY_FAILED,DRAG_HORIZONTAL,DRAG_VERTICAL,
        DRAG_SPIN_COMPLETE, DTFE_DISABLE, DTFE_ENABLE,DTFE_LOCK,DTFE_UNLOCK,
        ERROR, EXPOSURE_COMPENSATION, EXPOSURE_COMPENSATION_DONE, EXPOSURE_ROI, EXPOSURE_EXIT, EXPOSURE_COMPLETE,
        FLING_LEFT, FLING_RIGHT, FOCUS, FOLIO_CLOSED, FOLIO_OPENED,
        FRONT_BACK_SWITCH, HELP, HELP_COMPLETE, INACTIVITY_TIMEOUT, INCOMING_CALL,
        LAUNCH_ACTIVITY, LAUNCH_GALLERY, LAUNCH_GALLERY_COMPLETE, LAUNCH_GALLERY_EMPTY, LAUNCH_MODE_UI,LAUNCH_SECURE_PHOTO,
        LOADING_COMPLETE, LONG_PRESS, LONG_PRESS_LOCK_FOCUS, MEDIA_CONTROL_SWITCH_CAMERA,
        MEDIA_CONTROL_TAKE_PICTURE, MUTE_TOGGLE, ONSINGLETAP_UP_FOCUS, ON_SCREEN_SETTING_CHANGE,SETTING_BAR_LIST_OPEN_ACTION,SETTING_BAR_LIST_CLOSE_ACTION,
        SETTINGS_PRO_WHEEL_CLOSED, SETTINGS_PRO_WHEEL_OPENED,SETTINGS_PRO_WHEEL_SELECTED, SETTINGS_PRO_WHEEL_UPDATE_PARAM,
        PERMISSION_REQUIRED, PERMISSION_GRANTED, REVIEW_ACCEPT, REVIEW_CANCEL, REVIEW_PLAY, SCALE,
        SETTINGS_CHANGE, SETTINGS_CHANGE_DISABLED, SETTINGS_CHANGE_FINISHED_ACTION, SETTINGS_CLOSED_FINISHED_ACTION,
        SETTINGS_DRAG_ERROR,SETTINGS_OPENED_FINISHED_ACTION,
        SETTINGS_SHOW_DIALOG,SETTINGS_UPDATE_PARAMS_DIRECTLY_ACTION,
        SETTINGS_LIST_DRAW_FINISHED_ACTION,SETTINGS_LIST_UPDATE_PARAMS,SETTINGS_LIST_UPDATE_PARAMS_RESTART,
        SET_SURFACE, SHUTTER_BUTTON_CLICKED, SINGLE_TAP_UP,STORAGE, SWITCH_MODE,
        TIMER_COMPLETE, TOUCH_TO_FOCUS, VIDEO_SWITCH, VIDEO_CAPTURE,VIDEO_PAUSE,
        VIDEO_RESUME, WIFI_CONNECTING, WINDOW_CHANGE
    }

    /**
     * How a switch was triggered. Each enum here is a value type for Bundle entries; Event itself
     * never reads them.
     */
    public static enum SwitchType {
        TOUCH, GESTURE, AOV
    }

    /**
     * Source that started a capture, paired with the capture trigger keys above.
     */
    public static enum TriggerType {
        KEY, MEDIA_CONTROL, SHUTTER_BTN, TOUCH, WEARABLE
    }

    public static enum SettingStyle {
        UNKNOWN, SETTING_LIST, SETTING_TOPBAR, SETTING_WHEEL
    }

    /**
     * Drag classification. UNKNOWN is the first constant, so its ordinal is 0.
     */
    public static enum DragType {
        UNKNOWN, SCROLL, PINCH
    }

    public static enum DragDirection {
        UNKNOWN, LEFT, RIGHT, UP, DOWN
    }
    public static enum DragOrientation {
        UNKNOWN, HORIZONTAL, VERTICAL
    }

    /**
     * Payload storage. Each constructor assigns only its own group, so for example an action-only
     * event returns null from getBundle and 0 from getTop.
     */
    private ACTION mAction;
    private Bundle mBundle;
    private Object mData;

    private String mSettingPrefKey;
    private int mSettingIndex;
    private long mSettingId;
    private MotionEvent mMotionEvent;
    private int mTop;
    private int mLeft;

    /**
     * Action-only form: every payload getter returns null or 0.
     */
    public Event(ACTION action) {
        mAction = action;
    }

    /**
     * The object is stored as given and returned untyped by getData, so the receiver must cast it
     * to the type the sender used.
     */
    public Event(ACTION action, Object object) {
        mAction = action;
        mData = object;
    }

    public Event(ACTION action, Bundle bundle) {
        mAction = action;
        mBundle = bundle;
    }

    /**
     * Touch form. The MotionEvent reference itself is kept; left and top are stored as separate
     * offsets, in the opposite order to their parameter order.
     */
    public Event(ACTION action, MotionEvent motionEvent, int left, int top){
        mAction = action;
        mMotionEvent = motionEvent;
        mTop = top;
        mLeft = left;
    }

    /**
     * Setting form: preference key, list index and id. The other payload fields stay null or 0.
     */
    public Event(ACTION action, String prefKey, int index, long id ){
        mAction = action;
        mSettingPrefKey  = prefKey;
        mSettingIndex = index;
        mSettingId = id;
    }

    /**
     * Null unless the Bundle constructor was used.
     */
    public Bundle getBundle() {
        return mBundle;
    }

    public ACTION getAction() {
        return mAction;
    }

    public Object getData() {
        return mData;
    }
    public String getPrefKey(){
        return mSettingPrefKey;
    }
    public int getIndex(){
        return mSettingIndex;
    }

    /**
     * Boxes the primitive field, so the result is never null. It is 0 for events not built with
     * the setting constructor.
     */
    public Long getId() {
        return mSettingId;
    }
        
    public MotionEvent getMotionEvent(){
        return mMotionEvent;
    }
    public int getLeft(){
        return mLeft;
    }
    public int getTop(){
        return mTop;
    }
}
