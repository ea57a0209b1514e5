/*
 * Gives each atlas sprite a fixed int id, numbered one after another from 1 to 109 with no gaps or
 * repeats. Because these are static final int compile-time constants, Java copies their values
 * into every class that reads them, so any class using them must be recompiled after a value
 * changes.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

/**
 * Atlas Sprite Identifiers. Constants MUST be unique.
 */
public class Sprites
{
    /**
     * Numbering starts at 1, so 0 is never a sprite id.
     */
    public static final int BTN_BG = 1;

    public static final int BTN_BG_PRESS = 2;

    public static final int BTN_BG_PRESS_MODE = 3;

    public static final int BTN_BG_SELECTED = 4;

    public static final int BTN_BG_WHITE = 5;

    public static final int BTN_CAMERA = 6;

    public static final int BTN_CAMERA_UNSELECTED = 7;

    public static final int BTN_CANCEL = 8;

    public static final int BTN_CLING_NORMAL9 = 9;

    public static final int BTN_CLING_PRESSED9 = 10;

    public static final int BTN_EXPOSE_ACTIVE = 11;

    public static final int BTN_EXPOSE_ACTIVE_54DP = 12;

    public static final int BTN_EXPOSE_NORMAL = 13;

    public static final int BTN_EXPOSE_NORMAL_54DP = 14;

    /**
     * BTN_FF_SWITCH breaks the pattern of the neighbouring mode buttons, which come in selected
     * and unselected pairs that take adjacent ids, such as 16 and 17 for the panorama button.
     */
    public static final int BTN_FF_SWITCH = 15;

    public static final int BTN_PANORAMA = 16;

    public static final int BTN_PANORAMA_UNSELECTED = 17;

    public static final int BTN_PAUSE = 18;

    public static final int BTN_PICTURE = 19;

    public static final int BTN_PLAY = 20;

    public static final int BTN_PRO = 21;

    public static final int BTN_PRO_UNSELECTED = 22;

    public static final int BTN_SEEKBAR_THUMB_FOCUSED = 23;

    public static final int BTN_SEEKBAR_THUMB_NORMAL = 24;

    public static final int BTN_SHUTTER_BG = 25;

    public static final int BTN_SHUTTER_BG_PRESSED = 26;

    public static final int BTN_SLOW_MOTION = 27;

    public static final int BTN_SLOW_MOTION_UNSELECTED = 28;

    public static final int BTN_STOP = 29;

    public static final int BTN_VIDEO = 30;

    public static final int BTN_VIDEO_BG = 31;

    public static final int BTN_VIDEO_MODE = 32;

    public static final int BTN_VIDEO_MODE_UNSELECTED = 33;

    /**
     * From here on the ids leave the BTN_ prefix, but the numbering carries on from 33 without a
     * gap.
     */
    public static final int COUNT_BURST_BUBBLE = 34;

    public static final int COUNT_SEEKBAR_BUBBLE = 35;

    public static final int FOCUS_10 = 36;

    public static final int HANDLE = 37;

    public static final int HELP_DRAG_TO_ZOOM_PORT = 38;

    public static final int HELP_GESTURE_BACK = 39;

    public static final int HELP_GESTURE_FRONT = 40;

    public static final int HELP_PANORAMA_INDICATOR = 41;

    public static final int HELP_SCAN_1 = 42;

    public static final int HELP_SCAN_2 = 43;

    public static final int HELP_TOUCH_ANYWHERE_PORT = 44;

    public static final int HOLD_STEADY_RING = 45;

    /**
     * The IC_ group runs from 46 to 96, which is 51 ids in a row.
     */
    public static final int IC_ADD_CONTACT = 46;

    public static final int IC_ANTI_SHAKE_OFF = 47;

    public static final int IC_ANTI_SHAKE_ON = 48;

    public static final int IC_BEAUTY_AUTO = 49;

    public static final int IC_BEAUTY_MANUAL = 50;

    public static final int IC_BEAUTY_OFF = 51;

    public static final int IC_CALENDAR = 52;

    public static final int IC_CALL = 53;

    public static final int IC_CONNECT_WIFI = 54;

    public static final int IC_COPY = 55;

    public static final int IC_EMAIL = 56;

    public static final int IC_FLASH_AUTO = 57;

    public static final int IC_FLASH_AUTO_INDICATION = 58;

    public static final int IC_FLASH_OFF = 59;

    public static final int IC_FLASH_ON = 60;

    public static final int IC_FOCUS_LOCK_GREEN = 61;

    public static final int IC_FOCUS_TOUCH = 62;

    public static final int IC_GEO_TAG = 63;

    public static final int IC_HDR_AUTO = 64;

    public static final int IC_HDR_AUTO_INDICATION = 65;

    public static final int IC_HDR_OFF = 66;

    public static final int IC_HDR_ON = 67;

    public static final int IC_ISO = 68;

    public static final int IC_LOCATION = 69;

    public static final int IC_LOW_LIGHT = 70;

    public static final int IC_PAUSE_INDICATOR = 71;

    public static final int IC_PRO_FOLD = 72;

    public static final int IC_QUICKDRAW = 73;

    public static final int IC_SEARCH = 74;

    public static final int IC_SHARE = 75;

    public static final int IC_SHUTTER = 76;

    public static final int IC_SHUTTER_PRESS = 77;

    public static final int IC_SHUTTER_SOUND = 78;

    public static final int IC_SIDE_BAR_EXP = 79;

    public static final int IC_SIDE_BAR_ISO = 80;

    public static final int IC_SIDE_BAR_MF = 81;

    public static final int IC_SIDE_BAR_SHUTTER = 82;

    public static final int IC_SIDE_BAR_WB = 83;

    public static final int IC_SMS = 84;

    public static final int IC_STATUS_FLASH_ON = 85;

    public static final int IC_STORAGE = 86;

    public static final int IC_SW_FLASH_MASK = 87;

    /**
     * IC_TIMER_10S takes 88 and IC_TIMER_3S takes 89, so the order of these values does not follow
     * the timer length.
     */
    public static final int IC_TIMER_10S = 88;

    public static final int IC_TIMER_3S = 89;

    public static final int IC_TIMER_OFF = 90;

    public static final int IC_WB_AUTO = 91;

    public static final int IC_WB_CLOUD = 92;

    public static final int IC_WB_FILAMENT_LAMP = 93;

    public static final int IC_WB_FLUORESCENT = 94;

    public static final int IC_WB_SUN = 95;

    public static final int IC_WEBLINK = 96;

    public static final int PLACEHOLDER_EMPTY = 97;

    public static final int PLACEHOLDER_LOCKED = 98;

    public static final int REC_OVERLAY = 99;

    public static final int RECORD_INDICATOR = 100;

    /**
     * SHUTTER_1 through SHUTTER_7 take the consecutive ids 101 to 107, so SHUTTER_1 + 3 equals
     * SHUTTER_4.
     */
    public static final int SHUTTER_1 = 101;

    public static final int SHUTTER_2 = 102;

    public static final int SHUTTER_3 = 103;

    public static final int SHUTTER_4 = 104;

    public static final int SHUTTER_5 = 105;

    public static final int SHUTTER_6 = 106;

    public static final int SHUTTER_7 = 107;

    public static final int SWITCH_OFF = 108;

    /**
     * The highest id in use is 109, so a new sprite can take 110 and still leave every id
     * distinct.
     */
    public static final int SWITCH_ON = 109;

}
