/*
 * Fills the inherited mAtlasMap with one AtlasData entry per image, keyed 1 to 109 in the
 * alphabetical order of the names, so a caller can look an image up by key and find where it sits
 * in the packed hdpi texture. Each entry passes, in order, the name, the source rectangle in the
 * texture, a flag, the trimmed rectangle inside the image's frame, the frame size, and the shared
 * texture size mSize. In the entries checked below, the flag is true where the trimmed rectangle
 * is smaller than the frame in width or height, and false where it fills the frame. All of the
 * work happens in the constructor.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Source rectangles for each named image inside one packed texture of mSize pixels, for hdpi
 * density (1.5 times mdpi). Same keys and names as the other Atlas maps. Each frame size is the
 * mdpi one scaled by that factor (a nine-patch: its xxxhdpi content scaled, plus the 1 px marker
 * border), and the trimmed area within it is the xxxhdpi one scaled to that size. The rectangles
 * match the packed drawable-hdpi/drawable_atlas_texture image: 2 px from its edges, 5 px apart.
 */
public class Atlashdpi extends AtlasMap {
    /**
     * Package-private: only TextureAtlasComponent builds the maps.
     */
    Atlashdpi() {
        super();
        // Assigned before the entries, which all take mSize as their texture size.
        mSize = new Point(895,1521);
        // An untrimmed entry: the source 823..883 by 1328..1388 is 60 by 60, the same as the
        // frame, so the trimmed rectangle is the whole frame at (0,0) and the flag is false.
        mAtlasMap.put(1, new AtlasData("btn_bg",
                new Rect(823,1328,883,1388), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        // The pressed, mode, selected and white button backgrounds repeat the same 60 by 60
        // untrimmed layout, each at its own place in the texture.
        mAtlasMap.put(2, new AtlasData("btn_bg_press",
                new Rect(2,1333,62,1393), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(3, new AtlasData("btn_bg_press_mode",
                new Rect(701,1343,761,1403), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(4, new AtlasData("btn_bg_selected",
                new Rect(606,1350,666,1410), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(5, new AtlasData("btn_bg_white",
                new Rect(485,1351,545,1411), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        // A trimmed entry: the source 620..652 by 1456..1485 is 32 by 29, and the trimmed
        // rectangle (2,4)-(34,33) has that same 32 by 29 size inside a 36 by 36 frame, leaving 2
        // px of margin on the left, 2 on the right, 4 at the top and 3 at the bottom, so the flag
        // is true.
        mAtlasMap.put(6, new AtlasData("btn_camera",
                new Rect(620,1456,652,1485), true,
                new Rect(2,4,34,33), new Point(36,36),mSize));
        // Same frame and trimmed rectangle as btn_camera, so both icons get the same offset inside
        // the frame; only the source rectangle differs.
        mAtlasMap.put(7, new AtlasData("btn_camera_unselected",
                new Rect(205,1470,237,1499), true,
                new Rect(2,4,34,33), new Point(36,36),mSize));
        mAtlasMap.put(8, new AtlasData("btn_cancel",
                new Rect(783,1475,807,1499), true,
                new Rect(6,6,30,30), new Point(36,36),mSize));
        // The .9 suffix is kept as part of the name. At 12 by 26 the frame equals the source, so
        // nothing is trimmed and the flag is false.
        mAtlasMap.put(9, new AtlasData("btn_cling_normal.9",
                new Rect(430,1475,442,1501), false,
                new Rect(0,0,12,26), new Point(12,26),mSize));
        mAtlasMap.put(10, new AtlasData("btn_cling_pressed.9",
                new Rect(766,1475,778,1501), false,
                new Rect(0,0,12,26), new Point(12,26),mSize));
        // The 147 px and 81 px expose buttons are separate images in the texture, each with its
        // own untrimmed entry.
        mAtlasMap.put(11, new AtlasData("btn_expose_active",
                new Rect(728,1096,875,1243), false,
                new Rect(0,0,147,147), new Point(147,147),mSize));
        mAtlasMap.put(12, new AtlasData("btn_expose_active_54dp",
                new Rect(399,1285,480,1366), false,
                new Rect(0,0,81,81), new Point(81,81),mSize));
        mAtlasMap.put(13, new AtlasData("btn_expose_normal",
                new Rect(179,1163,326,1310), false,
                new Rect(0,0,147,147), new Point(147,147),mSize));
        mAtlasMap.put(14, new AtlasData("btn_expose_normal_54dp",
                new Rect(97,1315,178,1396), false,
                new Rect(0,0,81,81), new Point(81,81),mSize));
        // Trimmed only at the top: the 36 by 34 source sits at y 2 in the 36 by 36 frame, so the
        // flag is true even though the width is full.
        mAtlasMap.put(15, new AtlasData("btn_ff_switch",
                new Rect(205,1431,241,1465), true,
                new Rect(0,2,36,36), new Point(36,36),mSize));
        mAtlasMap.put(16, new AtlasData("btn_panorama",
                new Rect(131,1479,163,1502), true,
                new Rect(2,7,34,30), new Point(36,36),mSize));
        mAtlasMap.put(17, new AtlasData("btn_panorama_unselected",
                new Rect(536,1480,568,1503), true,
                new Rect(2,7,34,30), new Point(36,36),mSize));
        mAtlasMap.put(18, new AtlasData("btn_pause",
                new Rect(41,1478,61,1501), true,
                new Rect(8,7,28,30), new Point(36,36),mSize));
        mAtlasMap.put(19, new AtlasData("btn_picture",
                new Rect(2,1441,34,1473), true,
                new Rect(2,2,34,34), new Point(36,36),mSize));
        // Untrimmed at 60 by 60 like the button backgrounds, unlike btn_pause and btn_stop, which
        // are trimmed 36 by 36 icons.
        mAtlasMap.put(20, new AtlasData("btn_play",
                new Rect(396,1371,456,1431), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(21, new AtlasData("btn_pro",
                new Rect(242,1473,274,1502), true,
                new Rect(2,4,34,33), new Point(36,36),mSize));
        mAtlasMap.put(22, new AtlasData("btn_pro_unselected",
                new Rect(279,1473,311,1502), true,
                new Rect(2,4,34,33), new Point(36,36),mSize));
        mAtlasMap.put(23, new AtlasData("btn_seekbar_thumb_focused",
                new Rect(550,1400,588,1438), true,
                new Rect(5,5,43,43), new Point(48,48),mSize));
        mAtlasMap.put(24, new AtlasData("btn_seekbar_thumb_normal",
                new Rect(90,1401,128,1439), true,
                new Rect(5,5,43,43), new Point(48,48),mSize));
        mAtlasMap.put(25, new AtlasData("btn_shutter_bg",
                new Rect(2,1238,92,1328), false,
                new Rect(0,0,90,90), new Point(90,90),mSize));
        mAtlasMap.put(26, new AtlasData("btn_shutter_bg_pressed",
                new Rect(728,1248,818,1338), false,
                new Rect(0,0,90,90), new Point(90,90),mSize));
        mAtlasMap.put(27, new AtlasData("btn_slow_motion",
                new Rect(814,1436,846,1469), true,
                new Rect(2,2,34,35), new Point(36,36),mSize));
        mAtlasMap.put(28, new AtlasData("btn_slow_motion_unselected",
                new Rect(851,1436,883,1469), true,
                new Rect(2,2,34,35), new Point(36,36),mSize));
        mAtlasMap.put(29, new AtlasData("btn_stop",
                new Rect(287,1434,321,1468), true,
                new Rect(1,1,35,35), new Point(36,36),mSize));
        // Untrimmed 66 by 66, so the flag is false despite the neighbouring btn_video_mode entries
        // being trimmed.
        mAtlasMap.put(30, new AtlasData("btn_video",
                new Rect(256,1315,322,1381), false,
                new Rect(0,0,66,66), new Point(66,66),mSize));
        mAtlasMap.put(31, new AtlasData("btn_video_bg",
                new Rect(511,1256,601,1346), false,
                new Rect(0,0,90,90), new Point(90,90),mSize));
        mAtlasMap.put(32, new AtlasData("btn_video_mode",
                new Rect(316,1484,344,1505), true,
                new Rect(4,8,32,29), new Point(36,36),mSize));
        mAtlasMap.put(33, new AtlasData("btn_video_mode_unselected",
                new Rect(349,1484,377,1505), true,
                new Rect(4,8,32,29), new Point(36,36),mSize));
        // Large margins: a 154 by 155 source (569..723 by 1096..1251) placed at (24,34) in a 201
        // by 201 frame, leaving 23 px on the right (201 - 178) and 12 at the bottom (201 - 189).
        mAtlasMap.put(34, new AtlasData("count_burst_bubble",
                new Rect(569,1096,723,1251), true,
                new Rect(24,34,178,189), new Point(201,201),mSize));
        // Being 1 px short in width and 2 px short in height (59 by 58 in 60 by 60, placed at y 2)
        // is enough to set the flag.
        mAtlasMap.put(35, new AtlasData("count_seekbar_bubble",
                new Rect(327,1384,386,1442), true,
                new Rect(0,2,59,60), new Point(60,60),mSize));
        // Same 173 by 173 size as the shutter_ frames, but it fills its frame, so the flag is
        // false here.
        mAtlasMap.put(36, new AtlasData("focus_10",
                new Rect(717,209,890,382), false,
                new Rect(0,0,173,173), new Point(173,173),mSize));
        mAtlasMap.put(37, new AtlasData("handle",
                new Rect(550,1351,597,1395), false,
                new Rect(0,0,47,44), new Point(47,44),mSize));
        // The help_ images share a 492 by 500 frame, except the panorama indicator at 225 by 225;
        // here a 240 by 392 source sits at (162,12).
        mAtlasMap.put(38, new AtlasData("help_drag_to_zoom_port",
                new Rect(472,2,712,394), true,
                new Rect(162,12,402,404), new Point(492,500),mSize));
        mAtlasMap.put(39, new AtlasData("help_gesture_back",
                new Rect(458,704,692,991), true,
                new Rect(151,111,385,398), new Point(492,500),mSize));
        mAtlasMap.put(40, new AtlasData("help_gesture_front",
                new Rect(2,780,210,1056), true,
                new Rect(166,121,374,397), new Point(492,500),mSize));
        mAtlasMap.put(41, new AtlasData("help_panorama_indicator",
                new Rect(717,2,874,204), true,
                new Rect(34,12,191,214), new Point(225,225),mSize));
        // A 451 by 366 source (2..453 by 409..775) placed at (23,73) in the 492 by 500 frame,
        // ending at (474,439).
        mAtlasMap.put(42, new AtlasData("help_scan_1",
                new Rect(2,409,453,775), true,
                new Rect(23,73,474,439), new Point(492,500),mSize));
        mAtlasMap.put(43, new AtlasData("help_scan_2",
                new Rect(2,2,467,404), true,
                new Rect(23,49,488,451), new Point(492,500),mSize));
        mAtlasMap.put(44, new AtlasData("help_touch_anywhere_port",
                new Rect(472,399,712,699), true,
                new Rect(162,104,402,404), new Point(492,500),mSize));
        // Only one row is missing: the source is 90 by 89, placed at y 1 in a 90 by 90 frame, so
        // the flag is true.
        mAtlasMap.put(45, new AtlasData("hold_steady_ring",
                new Rect(606,1256,696,1345), true,
                new Rect(0,1,90,90), new Point(90,90),mSize));
        mAtlasMap.put(46, new AtlasData("ic_add_contact",
                new Rect(847,1474,881,1500), true,
                new Rect(1,5,35,31), new Point(36,36),mSize));
        mAtlasMap.put(47, new AtlasData("ic_anti_shake_off",
                new Rect(461,1456,488,1486), true,
                new Rect(6,4,33,34), new Point(36,36),mSize));
        mAtlasMap.put(48, new AtlasData("ic_anti_shake_on",
                new Rect(688,1449,724,1479), true,
                new Rect(0,3,36,33), new Point(36,36),mSize));
        // Fills its 36 by 36 frame, so the flag is false, while ic_beauty_manual below is 32 wide
        // at x 2 and is flagged.
        mAtlasMap.put(49, new AtlasData("ic_beauty_auto",
                new Rect(133,1401,169,1437), false,
                new Rect(0,0,36,36), new Point(36,36),mSize));
        mAtlasMap.put(50, new AtlasData("ic_beauty_manual",
                new Rect(593,1415,625,1451), true,
                new Rect(2,0,34,36), new Point(36,36),mSize));
        mAtlasMap.put(51, new AtlasData("ic_beauty_off",
                new Rect(671,1408,707,1444), false,
                new Rect(0,0,36,36), new Point(36,36),mSize));
        mAtlasMap.put(52, new AtlasData("ic_calendar",
                new Rect(391,1436,421,1470), true,
                new Rect(3,1,33,35), new Point(36,36),mSize));
        mAtlasMap.put(53, new AtlasData("ic_call",
                new Rect(170,1471,198,1499), true,
                new Rect(4,4,32,32), new Point(36,36),mSize));
        mAtlasMap.put(54, new AtlasData("ic_connect_wifi",
                new Rect(2,1478,36,1503), true,
                new Rect(1,6,35,31), new Point(36,36),mSize));
        mAtlasMap.put(55, new AtlasData("ic_copy",
                new Rect(426,1436,456,1470), true,
                new Rect(2,1,32,35), new Point(36,36),mSize));
        mAtlasMap.put(56, new AtlasData("ic_email",
                new Rect(729,1475,761,1501), true,
                new Rect(2,5,34,31), new Point(36,36),mSize));
        mAtlasMap.put(57, new AtlasData("ic_flash_auto",
                new Rect(76,1444,105,1476), true,
                new Rect(7,2,36,34), new Point(36,36),mSize));
        // This indication variant uses a 45 by 45 frame rather than the 36 by 36 of ic_flash_auto;
        // its 42 by 45 source starts at x 3.
        mAtlasMap.put(58, new AtlasData("ic_flash_auto_indication",
                new Rect(766,1343,808,1388), true,
                new Rect(3,0,45,45), new Point(45,45),mSize));
        mAtlasMap.put(59, new AtlasData("ic_flash_off",
                new Rect(359,1447,386,1479), true,
                new Rect(2,2,29,34), new Point(36,36),mSize));
        // A narrow 16 by 32 icon centred horizontally: x 10 to 26 in a 36 wide frame leaves 10 px
        // on each side.
        mAtlasMap.put(60, new AtlasData("ic_flash_on",
                new Rect(110,1444,126,1476), true,
                new Rect(10,2,26,34), new Point(36,36),mSize));
        mAtlasMap.put(61, new AtlasData("ic_focus_lock_green",
                new Rect(502,1416,537,1451), false,
                new Rect(0,0,35,35), new Point(35,35),mSize));
        mAtlasMap.put(62, new AtlasData("ic_focus_touch",
                new Rect(630,1415,656,1451), true,
                new Rect(5,0,31,36), new Point(36,36),mSize));
        mAtlasMap.put(63, new AtlasData("ic_geo_tag",
                new Rect(785,1436,809,1470), true,
                new Rect(6,1,30,35), new Point(36,36),mSize));
        mAtlasMap.put(64, new AtlasData("ic_hdr_auto",
                new Rect(391,1475,425,1501), true,
                new Rect(2,0,36,26), new Point(36,36),mSize));
        // Trimmed only at the bottom: a 45 by 38 source at (0,0) in a 45 by 45 frame leaves 7
        // empty rows below.
        mAtlasMap.put(65, new AtlasData("ic_hdr_auto_indication",
                new Rect(822,1393,867,1431), true,
                new Rect(0,0,45,38), new Point(45,45),mSize));
        mAtlasMap.put(66, new AtlasData("ic_hdr_off",
                new Rect(39,1441,71,1473), true,
                new Rect(2,3,34,35), new Point(36,36),mSize));
        mAtlasMap.put(67, new AtlasData("ic_hdr_on",
                new Rect(573,1490,609,1507), true,
                new Rect(0,9,36,26), new Point(36,36),mSize));
        mAtlasMap.put(68, new AtlasData("ic_iso",
                new Rect(614,1490,648,1507), true,
                new Rect(1,9,35,26), new Point(36,36),mSize));
        mAtlasMap.put(69, new AtlasData("ic_location",
                new Rect(661,1449,683,1481), true,
                new Rect(7,2,29,34), new Point(36,36),mSize));
        mAtlasMap.put(70, new AtlasData("ic_low_light",
                new Rect(712,1408,747,1444), true,
                new Rect(1,0,36,36), new Point(36,36),mSize));
        // The frame need not be square: 21 by 23, with an 18 by 23 source at x 2, leaving 1 px on
        // the right.
        mAtlasMap.put(71, new AtlasData("ic_pause_indicator",
                new Rect(66,1481,84,1504), true,
                new Rect(2,0,20,23), new Point(21,23),mSize));
        mAtlasMap.put(72, new AtlasData("ic_pro_fold",
                new Rect(174,1431,200,1466), true,
                new Rect(12,9,38,44), new Point(51,51),mSize));
        mAtlasMap.put(73, new AtlasData("ic_quickdraw",
                new Rect(461,1416,497,1451), true,
                new Rect(0,0,36,35), new Point(36,36),mSize));
        mAtlasMap.put(74, new AtlasData("ic_search",
                new Rect(814,1474,842,1502), true,
                new Rect(4,4,32,32), new Point(36,36),mSize));
        mAtlasMap.put(75, new AtlasData("ic_share",
                new Rect(326,1447,354,1479), true,
                new Rect(4,2,32,34), new Point(36,36),mSize));
        // ic_shutter and ic_shutter_press share the 90 by 90 frame of the shutter backgrounds; the
        // 68 px and 64 px sources sit at 11 and 13 px, so both are centred (90 - 79 = 11, 90 - 77
        // = 13).
        mAtlasMap.put(76, new AtlasData("ic_shutter",
                new Rect(183,1315,251,1383), true,
                new Rect(11,11,79,79), new Point(90,90),mSize));
        mAtlasMap.put(77, new AtlasData("ic_shutter_press",
                new Rect(327,1315,391,1379), true,
                new Rect(13,13,77,77), new Point(90,90),mSize));
        mAtlasMap.put(78, new AtlasData("ic_shutter_sound",
                new Rect(246,1434,282,1468), true,
                new Rect(0,1,36,35), new Point(36,36),mSize));
        // The side bar icons use a 51 by 51 frame; this 39 by 38 source sits at (6,7), ending at
        // (45,45).
        mAtlasMap.put(79, new AtlasData("ic_side_bar_exp",
                new Rect(2,1398,41,1436), true,
                new Rect(6,7,45,45), new Point(51,51),mSize));
        mAtlasMap.put(80, new AtlasData("ic_side_bar_iso",
                new Rect(493,1456,531,1485), true,
                new Rect(7,12,45,41), new Point(51,51),mSize));
        mAtlasMap.put(81, new AtlasData("ic_side_bar_mf",
                new Rect(46,1398,85,1436), true,
                new Rect(6,7,45,45), new Point(51,51),mSize));
        mAtlasMap.put(82, new AtlasData("ic_side_bar_shutter",
                new Rect(256,1386,299,1429), true,
                new Rect(4,4,47,47), new Point(51,51),mSize));
        mAtlasMap.put(83, new AtlasData("ic_side_bar_wb",
                new Rect(578,1456,615,1485), true,
                new Rect(7,12,44,41), new Point(51,51),mSize));
        mAtlasMap.put(84, new AtlasData("ic_sms",
                new Rect(133,1442,165,1474), true,
                new Rect(2,2,34,34), new Point(36,36),mSize));
        // Its right edge at 893 leaves 2 px of the 895 px wide mSize, the largest x used in this
        // map.
        mAtlasMap.put(85, new AtlasData("ic_status_flash_on",
                new Rect(872,1393,893,1429), false,
                new Rect(0,0,21,36), new Point(21,36),mSize));
        mAtlasMap.put(86, new AtlasData("ic_storage",
                new Rect(752,1436,780,1470), true,
                new Rect(4,1,32,35), new Point(36,36),mSize));
        // A tall 63 by 125 mask that fills its frame, so the flag is false.
        mAtlasMap.put(87, new AtlasData("ic_sw_flash_mask",
                new Rect(331,1173,394,1298), false,
                new Rect(0,0,63,125), new Point(63,125),mSize));
        mAtlasMap.put(88, new AtlasData("ic_timer_10s",
                new Rect(688,1484,724,1504), true,
                new Rect(0,8,36,28), new Point(36,36),mSize));
        mAtlasMap.put(89, new AtlasData("ic_timer_3s",
                new Rect(493,1490,521,1510), true,
                new Rect(5,8,33,28), new Point(36,36),mSize));
        mAtlasMap.put(90, new AtlasData("ic_timer_off",
                new Rect(542,1443,573,1475), true,
                new Rect(3,2,34,34), new Point(36,36),mSize));
        // A 29 by 11 source in a 35 by 11 frame at x 3, leaving 3 px on each side and none above
        // or below.
        mAtlasMap.put(91, new AtlasData("ic_wb_auto",
                new Rect(847,1505,876,1516), true,
                new Rect(3,0,32,11), new Point(35,11),mSize));
        mAtlasMap.put(92, new AtlasData("ic_wb_cloud",
                new Rect(206,1504,221,1517), true,
                new Rect(0,1,15,14), new Point(15,15),mSize));
        mAtlasMap.put(93, new AtlasData("ic_wb_filament_lamp",
                new Rect(657,1486,672,1501), false,
                new Rect(0,0,15,15), new Point(15,15),mSize));
        // The bottom edge at 1519 leaves 2 px of the 1521 px high mSize; ic_wb_sun reaches the
        // same depth.
        mAtlasMap.put(94, new AtlasData("ic_wb_fluorescent",
                new Rect(188,1504,201,1519), true,
                new Rect(1,0,14,15), new Point(15,15),mSize));
        mAtlasMap.put(95, new AtlasData("ic_wb_sun",
                new Rect(168,1504,183,1519), false,
                new Rect(0,0,15,15), new Point(15,15),mSize));
        mAtlasMap.put(96, new AtlasData("ic_weblink",
                new Rect(447,1491,479,1508), true,
                new Rect(2,9,34,26), new Point(36,36),mSize));
        // The placeholders are untrimmed: 107 by 107 here, and a non-square 65 by 75 for
        // placeholder_locked.
        mAtlasMap.put(97, new AtlasData("placeholder_empty",
                new Rect(399,1173,506,1280), false,
                new Rect(0,0,107,107), new Point(107,107),mSize));
        mAtlasMap.put(98, new AtlasData("placeholder_locked",
                new Rect(823,1248,888,1323), false,
                new Rect(0,0,65,75), new Point(65,75),mSize));
        mAtlasMap.put(99, new AtlasData("rec_overlay",
                new Rect(215,780,416,981), false,
                new Rect(0,0,201,201), new Point(201,201),mSize));
        // Short by one row: a 21 by 22 source at (0,0) in a 21 by 23 frame, which is enough to set
        // the flag.
        mAtlasMap.put(100, new AtlasData("record_indicator",
                new Rect(89,1481,110,1503), true,
                new Rect(0,0,21,22), new Point(21,23),mSize));
        // The seven shutter_ entries share a 173 by 173 frame; most hold a 172 by 172 source at
        // (1,1), so each is trimmed by 1 px on every side.
        mAtlasMap.put(101, new AtlasData("shutter_1",
                new Rect(717,565,889,737), true,
                new Rect(1,1,173,173), new Point(173,173),mSize));
        mAtlasMap.put(102, new AtlasData("shutter_2",
                new Rect(697,742,869,914), true,
                new Rect(1,1,173,173), new Point(173,173),mSize));
        mAtlasMap.put(103, new AtlasData("shutter_3",
                new Rect(697,919,869,1091), true,
                new Rect(1,1,173,173), new Point(173,173),mSize));
        // Unlike the other shutter_ frames, this source is 172 by 173 (387..560 tall), so it sits
        // at (1,0) and keeps its top and bottom rows.
        mAtlasMap.put(104, new AtlasData("shutter_4",
                new Rect(717,387,889,560), true,
                new Rect(1,0,173,173), new Point(173,173),mSize));
        mAtlasMap.put(105, new AtlasData("shutter_5",
                new Rect(215,986,387,1158), true,
                new Rect(1,1,173,173), new Point(173,173),mSize));
        mAtlasMap.put(106, new AtlasData("shutter_6",
                new Rect(392,996,564,1168), true,
                new Rect(1,1,173,173), new Point(173,173),mSize));
        mAtlasMap.put(107, new AtlasData("shutter_7",
                new Rect(2,1061,174,1233), true,
                new Rect(1,1,173,173), new Point(173,173),mSize));
        // switch_off and switch_on have the same 51 by 38 source size but sit at opposite ends of
        // the 53 by 38 frame: x 0 here and x 2 for switch_on.
        mAtlasMap.put(108, new AtlasData("switch_off",
                new Rect(183,1388,234,1426), true,
                new Rect(0,0,51,38), new Point(53,38),mSize));
        mAtlasMap.put(109, new AtlasData("switch_on",
                new Rect(766,1393,817,1431), true,
                new Rect(2,0,53,38), new Point(53,38),mSize));
    }
}
