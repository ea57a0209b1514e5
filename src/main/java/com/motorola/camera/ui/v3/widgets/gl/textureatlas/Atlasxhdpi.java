/*
 * Fills the map with 109 AtlasData entries keyed 1 to 109, in the names' alphabetical order and
 * with no gaps. Each entry holds the image name, its source rectangle in the packed texture, a
 * flag, the trimmed rectangle inside the image's full frame, the frame size, and the shared
 * texture size mSize. In every entry the source and trimmed rectangles have the same width and
 * height, so the packed pixels are placed unscaled at the trimmed offset within the frame. The
 * flag is true exactly when the trimmed rectangle is smaller than the frame, and false when it
 * covers the whole frame from 0,0.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Source rectangles for each named image inside one packed texture of mSize pixels, for xhdpi
 * density (2 times mdpi). Same keys and names as the other Atlas maps. Each frame size is the mdpi
 * one scaled by that factor (a nine-patch: its xxxhdpi content scaled, plus the 1 px marker
 * border), and the trimmed area within it is the xxxhdpi one scaled to that size. The rectangles
 * match the packed drawable-xhdpi/drawable_atlas_texture image: 2 px from its edges, 5 px apart.
 */
public class Atlasxhdpi extends AtlasMap {
    /**
     * Package-private: only TextureAtlasComponent builds the maps.
     */
    Atlasxhdpi() {
        super();
        // Assigned before the entries, which all take mSize as their texture size.
        mSize = new Point(1190,1994);
        // An untrimmed entry: the source 1086..1166 by 1751..1831 is 80 by 80 and the trimmed
        // rectangle covers the whole 80 by 80 frame from 0,0, so the flag is false. Every false
        // entry here follows this pattern.
        mAtlasMap.put(1, new AtlasData("btn_bg",
                new Rect(1086,1751,1166,1831), false,
                new Rect(0,0,80,80), new Point(80,80),mSize));
        mAtlasMap.put(2, new AtlasData("btn_bg_press",
                new Rect(2,1763,82,1843), false,
                new Rect(0,0,80,80), new Point(80,80),mSize));
        mAtlasMap.put(3, new AtlasData("btn_bg_press_mode",
                new Rect(921,1771,1001,1851), false,
                new Rect(0,0,80,80), new Point(80,80),mSize));
        mAtlasMap.put(4, new AtlasData("btn_bg_selected",
                new Rect(797,1777,877,1857), false,
                new Rect(0,0,80,80), new Point(80,80),mSize));
        mAtlasMap.put(5, new AtlasData("btn_bg_white",
                new Rect(638,1780,718,1860), false,
                new Rect(0,0,80,80), new Point(80,80),mSize));
        // A trimmed entry: the frame is 48 by 48, but only 3..45 across and 5..44 down hold
        // pixels. That 42 by 39 area matches the source 414..456 by 1913..1952, so the packed
        // image goes at offset 3,5 inside the frame and the flag is true.
        mAtlasMap.put(6, new AtlasData("btn_camera",
                new Rect(414,1913,456,1952), true,
                new Rect(3,5,45,44), new Point(48,48),mSize));
        // Shares btn_camera's trimmed rectangle 3,5 to 45,44 and sits 5 px after it in the texture
        // (414 + 42 + 5 = 461), so both icons occupy the same spot within their frames.
        mAtlasMap.put(7, new AtlasData("btn_camera_unselected",
                new Rect(461,1913,503,1952), true,
                new Rect(3,5,45,44), new Point(48,48),mSize));
        mAtlasMap.put(8, new AtlasData("btn_cancel",
                new Rect(1111,1942,1143,1974), true,
                new Rect(8,8,40,40), new Point(48,48),mSize));
        // The nine-patch keeps its marker border in the packed pixels: the whole 16 by 35 frame is
        // stored, so the trimmed rectangle is the full frame and the flag is false.
        mAtlasMap.put(9, new AtlasData("btn_cling_normal.9",
                new Rect(658,1917,674,1952), false,
                new Rect(0,0,16,35), new Point(16,35),mSize));
        mAtlasMap.put(10, new AtlasData("btn_cling_pressed.9",
                new Rect(1157,1938,1173,1973), false,
                new Rect(0,0,16,35), new Point(16,35),mSize));
        mAtlasMap.put(11, new AtlasData("btn_expose_active",
                new Rect(961,1445,1157,1641), false,
                new Rect(0,0,196,196), new Point(196,196),mSize));
        // The 54dp variant is 108 px per side (54 times the factor of 2), against 196 px for the
        // plain btn_expose_active.
        mAtlasMap.put(12, new AtlasData("btn_expose_active_54dp",
                new Rect(525,1700,633,1808), false,
                new Rect(0,0,108,108), new Point(108,108),mSize));
        mAtlasMap.put(13, new AtlasData("btn_expose_normal",
                new Rect(235,1539,431,1735), false,
                new Rect(0,0,196,196), new Point(196,196),mSize));
        mAtlasMap.put(14, new AtlasData("btn_expose_normal_54dp",
                new Rect(127,1740,235,1848), false,
                new Rect(0,0,108,108), new Point(108,108),mSize));
        // Trimmed only at the top: 0,3 to 48,48 leaves 48 by 45 px, matching the source 320..368
        // by 1894..1939.
        mAtlasMap.put(15, new AtlasData("btn_ff_switch",
                new Rect(320,1894,368,1939), true,
                new Rect(0,3,48,48), new Point(48,48),mSize));
        // Content 42 by 29 at 3,10 in a 48 by 48 frame; the unselected entry below uses the same
        // trimmed rectangle 5 px further right in the texture.
        mAtlasMap.put(16, new AtlasData("btn_panorama",
                new Rect(508,1946,550,1975), true,
                new Rect(3,10,45,39), new Point(48,48),mSize));
        mAtlasMap.put(17, new AtlasData("btn_panorama_unselected",
                new Rect(555,1946,597,1975), true,
                new Rect(3,10,45,39), new Point(48,48),mSize));
        mAtlasMap.put(18, new AtlasData("btn_pause",
                new Rect(730,1945,756,1975), true,
                new Rect(11,9,37,39), new Point(48,48),mSize));
        mAtlasMap.put(19, new AtlasData("btn_picture",
                new Rect(690,1898,732,1940), true,
                new Rect(3,3,45,45), new Point(48,48),mSize));
        mAtlasMap.put(20, new AtlasData("btn_play",
                new Rect(519,1813,599,1893), false,
                new Rect(0,0,80,80), new Point(80,80),mSize));
        mAtlasMap.put(21, new AtlasData("btn_pro",
                new Rect(784,1915,826,1954), true,
                new Rect(3,5,45,44), new Point(48,48),mSize));
        mAtlasMap.put(22, new AtlasData("btn_pro_unselected",
                new Rect(831,1915,873,1954), true,
                new Rect(3,5,45,44), new Point(48,48),mSize));
        // The seekbar thumbs use a 64 by 64 frame with 7 px of empty border on each side, so only
        // 50 by 50 px are packed. The normal thumb follows at x 57, 5 px after the focused one
        // ends at 52.
        mAtlasMap.put(23, new AtlasData("btn_seekbar_thumb_focused",
                new Rect(2,1848,52,1898), true,
                new Rect(7,7,57,57), new Point(64,64),mSize));
        mAtlasMap.put(24, new AtlasData("btn_seekbar_thumb_normal",
                new Rect(57,1848,107,1898), true,
                new Rect(7,7,57,57), new Point(64,64),mSize));
        mAtlasMap.put(25, new AtlasData("btn_shutter_bg",
                new Rect(2,1638,122,1758), false,
                new Rect(0,0,120,120), new Point(120,120),mSize));
        mAtlasMap.put(26, new AtlasData("btn_shutter_bg_pressed",
                new Rect(961,1646,1081,1766), false,
                new Rect(0,0,120,120), new Point(120,120),mSize));
        mAtlasMap.put(27, new AtlasData("btn_slow_motion",
                new Rect(510,1898,552,1941), true,
                new Rect(3,3,45,46), new Point(48,48),mSize));
        mAtlasMap.put(28, new AtlasData("btn_slow_motion_unselected",
                new Rect(557,1898,599,1941), true,
                new Rect(3,3,45,46), new Point(48,48),mSize));
        mAtlasMap.put(29, new AtlasData("btn_stop",
                new Rect(218,1891,264,1937), true,
                new Rect(1,1,47,47), new Point(48,48),mSize));
        mAtlasMap.put(30, new AtlasData("btn_video",
                new Rect(335,1740,423,1828), false,
                new Rect(0,0,88,88), new Point(88,88),mSize));
        mAtlasMap.put(31, new AtlasData("btn_video_bg",
                new Rect(672,1655,792,1775), false,
                new Rect(0,0,120,120), new Point(120,120),mSize));
        mAtlasMap.put(32, new AtlasData("btn_video_mode",
                new Rect(2,1950,40,1978), true,
                new Rect(5,11,43,39), new Point(48,48),mSize));
        mAtlasMap.put(33, new AtlasData("btn_video_mode_unselected",
                new Rect(45,1950,83,1978), true,
                new Rect(5,11,43,39), new Point(48,48),mSize));
        // The largest trimmed offset in the map: 205 by 205 px of content at 32,46 in a 268 by 268
        // frame, leaving 31 px on the right (268 - 237) and 17 px below (268 - 251).
        mAtlasMap.put(34, new AtlasData("count_burst_bubble",
                new Rect(751,1445,956,1650), true,
                new Rect(32,46,237,251), new Point(268,268),mSize));
        mAtlasMap.put(35, new AtlasData("count_seekbar_bubble",
                new Rect(428,1831,505,1908), true,
                new Rect(1,3,78,80), new Point(80,80),mSize));
        mAtlasMap.put(36, new AtlasData("focus_10",
                new Rect(950,276,1180,506), false,
                new Rect(0,0,230,230), new Point(230,230),mSize));
        mAtlasMap.put(37, new AtlasData("handle",
                new Rect(723,1780,785,1838), false,
                new Rect(0,0,62,58), new Point(62,58),mSize));
        // The help images share a 656 by 666 frame. Here 319 by 522 px are packed at 626,2 and
        // placed at 216,16; the rest of the frame is empty and takes no space in the texture.
        mAtlasMap.put(38, new AtlasData("help_drag_to_zoom_port",
                new Rect(626,2,945,524), true,
                new Rect(216,16,535,538), new Point(656,666),mSize));
        mAtlasMap.put(39, new AtlasData("help_gesture_back",
                new Rect(608,933,920,1315), true,
                new Rect(201,148,513,530), new Point(656,666),mSize));
        mAtlasMap.put(40, new AtlasData("help_gesture_front",
                new Rect(2,1033,280,1400), true,
                new Rect(221,161,499,528), new Point(656,666),mSize));
        // A 300 by 300 frame holding 209 by 269 px of content at 46,16.
        mAtlasMap.put(41, new AtlasData("help_panorama_indicator",
                new Rect(950,2,1159,271), true,
                new Rect(46,16,255,285), new Point(300,300),mSize));
        mAtlasMap.put(42, new AtlasData("help_scan_1",
                new Rect(2,541,603,1028), true,
                new Rect(31,98,632,585), new Point(656,666),mSize));
        mAtlasMap.put(43, new AtlasData("help_scan_2",
                new Rect(2,2,621,536), true,
                new Rect(31,66,650,600), new Point(656,666),mSize));
        mAtlasMap.put(44, new AtlasData("help_touch_anywhere_port",
                new Rect(626,529,945,928), true,
                new Rect(216,139,535,538), new Point(656,666),mSize));
        mAtlasMap.put(45, new AtlasData("hold_steady_ring",
                new Rect(797,1655,916,1772), true,
                new Rect(1,2,120,119), new Point(120,120),mSize));
        mAtlasMap.put(46, new AtlasData("ic_add_contact",
                new Rect(1003,1943,1049,1977), true,
                new Rect(1,7,47,41), new Point(48,48),mSize));
        mAtlasMap.put(47, new AtlasData("ic_anti_shake_off",
                new Rect(920,1909,956,1949), true,
                new Rect(8,5,44,45), new Point(48,48),mSize));
        mAtlasMap.put(48, new AtlasData("ic_anti_shake_on",
                new Rect(235,1942,283,1980), true,
                new Rect(0,5,48,43), new Point(48,48),mSize));
        mAtlasMap.put(49, new AtlasData("ic_beauty_auto",
                new Rect(112,1853,160,1901), false,
                new Rect(0,0,48,48), new Point(48,48),mSize));
        mAtlasMap.put(50, new AtlasData("ic_beauty_manual",
                new Rect(933,1856,975,1904), true,
                new Rect(3,0,45,48), new Point(48,48),mSize));
        mAtlasMap.put(51, new AtlasData("ic_beauty_off",
                new Rect(165,1853,213,1901), false,
                new Rect(0,0,48,48), new Point(48,48),mSize));
        mAtlasMap.put(52, new AtlasData("ic_calendar",
                new Rect(1068,1892,1108,1936), true,
                new Rect(4,2,44,46), new Point(48,48),mSize));
        mAtlasMap.put(53, new AtlasData("ic_call",
                new Rect(1068,1941,1106,1979), true,
                new Rect(5,5,43,43), new Point(48,48),mSize));
        mAtlasMap.put(54, new AtlasData("ic_connect_wifi",
                new Rect(679,1945,725,1978), true,
                new Rect(1,8,47,41), new Point(48,48),mSize));
        mAtlasMap.put(55, new AtlasData("ic_copy",
                new Rect(834,1862,874,1908), true,
                new Rect(3,1,43,47), new Point(48,48),mSize));
        mAtlasMap.put(56, new AtlasData("ic_email",
                new Rect(338,1944,380,1978), true,
                new Rect(3,7,45,41), new Point(48,48),mSize));
        mAtlasMap.put(57, new AtlasData("ic_flash_auto",
                new Rect(95,1906,133,1948), true,
                new Rect(10,3,48,45), new Point(48,48),mSize));
        mAtlasMap.put(58, new AtlasData("ic_flash_auto_indication",
                new Rect(1006,1771,1061,1830), true,
                new Rect(5,0,60,59), new Point(60,60),mSize));
        mAtlasMap.put(59, new AtlasData("ic_flash_off",
                new Rect(879,1909,915,1951), true,
                new Rect(3,3,39,45), new Point(48,48),mSize));
        mAtlasMap.put(60, new AtlasData("ic_flash_on",
                new Rect(604,1866,626,1908), true,
                new Rect(13,3,35,45), new Point(48,48),mSize));
        mAtlasMap.put(61, new AtlasData("ic_focus_lock_green",
                new Rect(269,1891,315,1937), false,
                new Rect(0,0,46,46), new Point(46,46),mSize));
        mAtlasMap.put(62, new AtlasData("ic_focus_touch",
                new Rect(795,1862,829,1910), true,
                new Rect(7,0,41,48), new Point(48,48),mSize));
        mAtlasMap.put(63, new AtlasData("ic_geo_tag",
                new Rect(1031,1892,1063,1938), true,
                new Rect(8,1,40,47), new Point(48,48),mSize));
        mAtlasMap.put(64, new AtlasData("ic_hdr_auto",
                new Rect(288,1944,333,1978), true,
                new Rect(3,0,48,34), new Point(48,48),mSize));
        // Trimmed only at the bottom: the full 60 columns but rows 0..51 of 60, so the flag is
        // true even though the offset is 0,0.
        mAtlasMap.put(65, new AtlasData("ic_hdr_auto_indication",
                new Rect(240,1835,300,1886), true,
                new Rect(0,0,60,51), new Point(60,60),mSize));
        mAtlasMap.put(66, new AtlasData("ic_hdr_off",
                new Rect(737,1898,779,1940), true,
                new Rect(3,4,45,46), new Point(48,48),mSize));
        mAtlasMap.put(67, new AtlasData("ic_hdr_on",
                new Rect(808,1959,855,1980), true,
                new Rect(1,13,48,34), new Point(48,48),mSize));
        mAtlasMap.put(68, new AtlasData("ic_iso",
                new Rect(413,1957,459,1979), true,
                new Rect(1,13,47,35), new Point(48,48),mSize));
        mAtlasMap.put(69, new AtlasData("ic_location",
                new Rect(1157,1891,1187,1933), true,
                new Rect(9,3,39,45), new Point(48,48),mSize));
        mAtlasMap.put(70, new AtlasData("ic_low_light",
                new Rect(882,1856,928,1904), true,
                new Rect(1,0,47,48), new Point(48,48),mSize));
        mAtlasMap.put(71, new AtlasData("ic_pause_indicator",
                new Rect(385,1943,408,1973), true,
                new Rect(3,0,26,30), new Point(28,30),mSize));
        // A 68 by 68 frame like the side-bar icons below, with content of 34 by 46 px at offset
        // 16,12.
        mAtlasMap.put(72, new AtlasData("ic_pro_fold",
                new Rect(1118,1891,1152,1937), true,
                new Rect(16,12,50,58), new Point(68,68),mSize));
        mAtlasMap.put(73, new AtlasData("ic_quickdraw",
                new Rect(637,1865,685,1912), true,
                new Rect(0,0,48,47), new Point(48,48),mSize));
        mAtlasMap.put(74, new AtlasData("ic_search",
                new Rect(961,1942,998,1979), true,
                new Rect(5,5,42,42), new Point(48,48),mSize));
        mAtlasMap.put(75, new AtlasData("ic_share",
                new Rect(138,1906,176,1948), true,
                new Rect(5,3,43,45), new Point(48,48),mSize));
        // ic_shutter keeps 90 by 90 px at 15,15 of a 120 px frame, and the pressed version keeps
        // 86 by 86 at 17,17. Both leave equal margins on every side (120 - 105 = 15, 120 - 103 =
        // 17).
        mAtlasMap.put(76, new AtlasData("ic_shutter",
                new Rect(240,1740,330,1830), true,
                new Rect(15,15,105,105), new Point(120,120),mSize));
        mAtlasMap.put(77, new AtlasData("ic_shutter_press",
                new Rect(428,1740,514,1826), true,
                new Rect(17,17,103,103), new Point(120,120),mSize));
        mAtlasMap.put(78, new AtlasData("ic_shutter_sound",
                new Rect(980,1891,1026,1937), true,
                new Rect(1,1,47,47), new Point(48,48),mSize));
        mAtlasMap.put(79, new AtlasData("ic_side_bar_exp",
                new Rect(1006,1835,1057,1886), true,
                new Rect(8,9,59,60), new Point(68,68),mSize));
        mAtlasMap.put(80, new AtlasData("ic_side_bar_iso",
                new Rect(604,1917,653,1955), true,
                new Rect(10,16,59,54), new Point(68,68),mSize));
        mAtlasMap.put(81, new AtlasData("ic_side_bar_mf",
                new Rect(1062,1836,1113,1887), true,
                new Rect(8,9,59,60), new Point(68,68),mSize));
        mAtlasMap.put(82, new AtlasData("ic_side_bar_shutter",
                new Rect(335,1833,391,1889), true,
                new Rect(6,6,62,62), new Point(68,68),mSize));
        mAtlasMap.put(83, new AtlasData("ic_side_bar_wb",
                new Rect(181,1942,230,1980), true,
                new Rect(10,16,59,54), new Point(68,68),mSize));
        mAtlasMap.put(84, new AtlasData("ic_sms",
                new Rect(2,1903,44,1945), true,
                new Rect(3,3,45,45), new Point(48,48),mSize));
        mAtlasMap.put(85, new AtlasData("ic_status_flash_on",
                new Rect(604,1813,632,1861), false,
                new Rect(0,0,28,48), new Point(28,48),mSize));
        mAtlasMap.put(86, new AtlasData("ic_storage",
                new Rect(373,1894,409,1938), true,
                new Rect(6,2,42,46), new Point(48,48),mSize));
        mAtlasMap.put(87, new AtlasData("ic_sw_flash_mask",
                new Rect(436,1553,520,1719), false,
                new Rect(0,0,84,166), new Point(84,166),mSize));
        mAtlasMap.put(88, new AtlasData("ic_timer_10s",
                new Rect(121,1953,169,1979), true,
                new Rect(0,11,48,37), new Point(48,48),mSize));
        mAtlasMap.put(89, new AtlasData("ic_timer_3s",
                new Rect(920,1954,956,1980), true,
                new Rect(7,11,43,37), new Point(48,48),mSize));
        mAtlasMap.put(90, new AtlasData("ic_timer_off",
                new Rect(49,1903,90,1945), true,
                new Rect(4,3,45,45), new Point(48,48),mSize));
        // Trimmed only sideways: 4 px off each side of a 46 by 14 frame, keeping all 14 rows.
        mAtlasMap.put(91, new AtlasData("ic_wb_auto",
                new Rect(1148,1978,1186,1992), true,
                new Rect(4,0,42,14), new Point(46,14),mSize));
        // Trimmed only vertically: 0,2 to 20,18 keeps 20 columns and 16 of 20 rows. The
        // filament-lamp and sun entries below fill their 20 by 20 frames and so are false.
        mAtlasMap.put(92, new AtlasData("ic_wb_cloud",
                new Rect(602,1960,622,1976), true,
                new Rect(0,2,20,18), new Point(20,20),mSize));
        mAtlasMap.put(93, new AtlasData("ic_wb_filament_lamp",
                new Rect(878,1956,898,1976), false,
                new Rect(0,0,20,20), new Point(20,20),mSize));
        mAtlasMap.put(94, new AtlasData("ic_wb_fluorescent",
                new Rect(658,1957,674,1977), true,
                new Rect(2,0,18,20), new Point(20,20),mSize));
        mAtlasMap.put(95, new AtlasData("ic_wb_sun",
                new Rect(464,1957,484,1977), false,
                new Rect(0,0,20,20), new Point(20,20),mSize));
        mAtlasMap.put(96, new AtlasData("ic_weblink",
                new Rect(761,1959,803,1981), true,
                new Rect(3,13,45,35), new Point(48,48),mSize));
        mAtlasMap.put(97, new AtlasData("placeholder_empty",
                new Rect(525,1553,667,1695), false,
                new Rect(0,0,142,142), new Point(142,142),mSize));
        mAtlasMap.put(98, new AtlasData("placeholder_locked",
                new Rect(1086,1646,1172,1746), false,
                new Rect(0,0,86,100), new Point(86,100),mSize));
        // Same 268 by 268 frame as count_burst_bubble, but untrimmed, with all 268 px per side
        // packed.
        mAtlasMap.put(99, new AtlasData("rec_overlay",
                new Rect(285,1033,553,1301), false,
                new Rect(0,0,268,268), new Point(268,268),mSize));
        // A 28 by 30 frame with 28 by 28 px of content at 0,1, leaving one empty row above and one
        // below.
        mAtlasMap.put(100, new AtlasData("record_indicator",
                new Rect(88,1953,116,1981), true,
                new Rect(0,1,28,29), new Point(28,30),mSize));
        // All seven shutter frames are 230 by 230 with content starting at 1,1. Their packed sizes
        // differ by a pixel (229 or 228 per side), so their trimmed rectangles are not
        // interchangeable.
        mAtlasMap.put(101, new AtlasData("shutter_1",
                new Rect(950,511,1179,740), true,
                new Rect(1,1,230,230), new Point(230,230),mSize));
        mAtlasMap.put(102, new AtlasData("shutter_2",
                new Rect(925,1212,1153,1440), true,
                new Rect(1,1,229,229), new Point(230,230),mSize));
        mAtlasMap.put(103, new AtlasData("shutter_3",
                new Rect(285,1306,513,1534), true,
                new Rect(1,1,229,229), new Point(230,230),mSize));
        // 228 wide and 229 tall (950..1178 by 745..974), matching its trimmed rectangle 1,1 to
        // 229,230.
        mAtlasMap.put(104, new AtlasData("shutter_4",
                new Rect(950,745,1178,974), true,
                new Rect(1,1,229,230), new Point(230,230),mSize));
        mAtlasMap.put(105, new AtlasData("shutter_5",
                new Rect(925,979,1154,1207), true,
                new Rect(1,1,230,229), new Point(230,230),mSize));
        mAtlasMap.put(106, new AtlasData("shutter_6",
                new Rect(518,1320,746,1548), true,
                new Rect(1,1,229,229), new Point(230,230),mSize));
        mAtlasMap.put(107, new AtlasData("shutter_7",
                new Rect(2,1405,230,1633), true,
                new Rect(1,1,229,229), new Point(230,230),mSize));
        // The two switch states share a 70 by 50 frame but are trimmed on opposite sides.
        // switch_off keeps columns 0..67 and switch_on keeps 3..70, so the same 67 by 50 packed
        // size lands at x 0 or x 3.
        mAtlasMap.put(108, new AtlasData("switch_off",
                new Rect(1118,1836,1185,1886), true,
                new Rect(0,0,67,50), new Point(70,50),mSize));
        mAtlasMap.put(109, new AtlasData("switch_on",
                new Rect(723,1843,790,1893), true,
                new Rect(3,0,70,50), new Point(70,50),mSize));
    }
}
