/*
 * Fills a lookup table for one packed image of 2142 by 4085 pixels. The constructor first sets the
 * inherited mSize, then puts 109 AtlasData entries into the inherited mAtlasMap under int keys 0x1
 * to 0x6d. Each entry pairs a name with the Rect it covers in the packed image, a boolean, a
 * second Rect of the same width and height, and a Point that bounds that second Rect, and it
 * receives mSize as its last argument. Because every entry is handed the same mSize object, mSize
 * must be assigned before the first put, or each entry would receive null instead.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Declares no fields of its own; all data lives in the AtlasMap fields that the constructor fills.
 * Every Rect here lies within 0 to 2142 horizontally and 0 to 4085 vertically, so an entry moved
 * or added beyond those edges would reach past the size that mSize declares.
 */
public class Atlasxxxhdpi extends AtlasMap {
/**
 * List of sub-textures in the combined atlas.
 */
/*package*/ Atlasxxxhdpi() {
  // The width 2142 and height 4085 bound every Rect listed below. The rightmost edge used is 2140,
  // by btn_picture among others, and the lowest is 4083, by btn_cancel, leaving two pixels spare
  // on each axis.
  mSize = new Point(2142, 4085);
  // Keys start at 0x1 and rise by one per entry up to 0x6d, in the same order as the names sorted
  // by character code. The first Rect is left, top, right, bottom in the packed image, here 160 by
  // 160 at (1466,3448). Because the flag is false, the second Rect covers the whole 160 by 160 of
  // the Point.
  mAtlasMap.put(0x1,
                new AtlasData("btn_bg",
                              new Rect(1466, 3448, 1626, 3608),
                              false,
                              new Rect(0, 0, 160, 160),
                              new Point(160, 160),
                              mSize));
  // The btn_bg variants share btn_bg's 160 by 160 size but sit at unrelated spots, such as
  // (1168,3690) here against (1466,3448) above. A position cannot be derived from another entry,
  // so each Rect has to be edited on its own.
  mAtlasMap.put(0x2,
                new AtlasData("btn_bg_press",
                              new Rect(1168, 3690, 1328, 3850),
                              false,
                              new Rect(0, 0, 160, 160),
                              new Point(160, 160),
                              mSize));
  // 1325 minus 1165 and 4015 minus 3855 both give 160, equal to the Point. That is why the second
  // Rect spans the full frame from (0,0).
  mAtlasMap.put(0x3,
                new AtlasData("btn_bg_press_mode",
                              new Rect(1165, 3855, 1325, 4015),
                              false,
                              new Rect(0, 0, 160, 160),
                              new Point(160, 160),
                              mSize));
  mAtlasMap.put(0x4,
                new AtlasData("btn_bg_selected",
                              new Rect(1333, 3623, 1493, 3783),
                              false,
                              new Rect(0, 0, 160, 160),
                              new Point(160, 160),
                              mSize));
  // btn_bg_white closes the five 160 by 160 backgrounds, and none of those five overlap in the
  // packed image. For example, this one starts at x 1498, five pixels right of btn_bg_selected,
  // which ends at 1493 in an overlapping row range.
  mAtlasMap.put(0x5,
                new AtlasData("btn_bg_white",
                              new Rect(1498, 3613, 1658, 3773),
                              false,
                              new Rect(0, 0, 160, 160),
                              new Point(160, 160),
                              mSize));
  // This is the first entry with the flag true. The packed Rect is 82 by 77 (2059 minus 1977, 3612
  // minus 3535). The second Rect puts those same 82 by 77 pixels at (7,11) inside the 96 by 96
  // Point, leaving 7 columns left, 7 right, 11 rows above and 8 below. In every entry here, the
  // flag is true exactly when the second Rect is smaller than the Point or does not start at
  // (0,0).
  mAtlasMap.put(0x6,
                new AtlasData("btn_camera",
                              new Rect(1977, 3535, 2059, 3612),
                              true,
                              new Rect(7, 11, 89, 88),
                              new Point(96, 96),
                              mSize));
  // btn_camera_unselected repeats btn_camera's second Rect and Point exactly; only its packed
  // position differs. Both therefore occupy the same area of a 96 by 96 frame.
  mAtlasMap.put(0x7,
                new AtlasData("btn_camera_unselected",
                              new Rect(1869, 3923, 1951, 4000),
                              true,
                              new Rect(7, 11, 89, 88),
                              new Point(96, 96),
                              mSize));
  // btn_cancel is 63 by 63 in the atlas at (1165,4020), placed at (16,16) in 96 by 96. That leaves
  // 16 columns of margin on the left and 96 minus 79 = 17 on the right.
  mAtlasMap.put(0x8,
                new AtlasData("btn_cancel",
                              new Rect(1165, 4020, 1228, 4083),
                              true,
                              new Rect(16, 16, 79, 79),
                              new Point(96, 96),
                              mSize));
  // The name carries a .9 suffix, which only this entry and btn_cling_pressed.9 have. Both are 29
  // by 67, equal to their Point, so the flag is false and nothing is offset.
  mAtlasMap.put(0x9,
                new AtlasData("btn_cling_normal.9",
                              new Rect(1829, 3522, 1858, 3589),
                              false,
                              new Rect(0, 0, 29, 67),
                              new Point(29, 67),
                              mSize));
  mAtlasMap.put(0xa,
                new AtlasData("btn_cling_pressed.9",
                              new Rect(2080, 2305, 2109, 2372),
                              false,
                              new Rect(0, 0, 29, 67),
                              new Point(29, 67),
                              mSize));
  // btn_expose_active is 390 by 390 in the atlas, but the second Rect starts at (1,1) in a 391 by
  // 391 Point. The flag is therefore true, even though only the top row and left column of the
  // frame lie outside the stored pixels.
  mAtlasMap.put(0xb,
                new AtlasData("btn_expose_active",
                              new Rect(1663, 2381, 2053, 2771),
                              true,
                              new Rect(1, 1, 391, 391),
                              new Point(391, 391),
                              mSize));
  // The _54dp variant is a separate 216 by 216 image at (1888,339) with its own packed pixels. It
  // needs no offset, so its flag is false.
  mAtlasMap.put(0xc,
                new AtlasData("btn_expose_active_54dp",
                              new Rect(1888, 339, 2104, 555),
                              false,
                              new Rect(0, 0, 216, 216),
                              new Point(216, 216),
                              mSize));
  // btn_expose_normal matches btn_expose_active's 390 by 390 size and (1,1) offset. It is packed
  // one pixel further left, at x 1662, and five rows below it, at y 2776.
  mAtlasMap.put(0xd,
                new AtlasData("btn_expose_normal",
                              new Rect(1662, 2776, 2052, 3166),
                              true,
                              new Rect(1, 1, 391, 391),
                              new Point(391, 391),
                              mSize));
  mAtlasMap.put(0xe,
                new AtlasData("btn_expose_normal_54dp",
                              new Rect(1888, 560, 2104, 776),
                              false,
                              new Rect(0, 0, 216, 216),
                              new Point(216, 216),
                              mSize));
  // btn_ff_switch is 94 by 90 at (1,6) in 96 by 96. That leaves one column left, one right (96
  // minus 95), six rows above and none below.
  mAtlasMap.put(0xf,
                new AtlasData("btn_ff_switch",
                              new Rect(1878, 3535, 1972, 3625),
                              true,
                              new Rect(1, 6, 95, 96),
                              new Point(96, 96),
                              mSize));
  // btn_panorama is wider than tall, 84 by 57. Its vertical margins, 21 above and 96 minus 78 = 18
  // below, are therefore much larger than its horizontal ones of 6.
  mAtlasMap.put(0x10,
                new AtlasData("btn_panorama",
                              new Rect(1233, 4020, 1317, 4077),
                              true,
                              new Rect(6, 21, 90, 78),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x11,
                new AtlasData("btn_panorama_unselected",
                              new Rect(1770, 4023, 1854, 4080),
                              true,
                              new Rect(6, 21, 90, 78),
                              new Point(96, 96),
                              mSize));
  // btn_pause is 50 by 59 at (23,19). The packed Rect keeps only those pixels, while the Point
  // keeps the 96 by 96 frame shared with most small icons here.
  mAtlasMap.put(0x12,
                new AtlasData("btn_pause",
                              new Rect(2080, 2241, 2130, 2300),
                              true,
                              new Rect(23, 19, 73, 78),
                              new Point(96, 96),
                              mSize));
  // btn_picture sits at x 2058 to 2140 against the right edge of the packed image. It shares that
  // column with btn_slow_motion, ic_beauty_manual and ic_sms.
  mAtlasMap.put(0x13,
                new AtlasData("btn_picture",
                              new Rect(2058, 2661, 2140, 2743),
                              true,
                              new Rect(7, 7, 89, 89),
                              new Point(96, 96),
                              mSize));
  // btn_play is stored like the five btn_bg entries: a full 160 by 160 frame with the flag false.
  mAtlasMap.put(0x14,
                new AtlasData("btn_play",
                              new Rect(1333, 3788, 1493, 3948),
                              false,
                              new Rect(0, 0, 160, 160),
                              new Point(160, 160),
                              mSize));
  // btn_pro and btn_pro_unselected use the same second Rect (7,11,89,88) and Point as btn_camera.
  // All four therefore occupy the identical 82 by 77 area of a 96 by 96 frame.
  mAtlasMap.put(0x15,
                new AtlasData("btn_pro",
                              new Rect(1945, 4005, 2027, 4082),
                              true,
                              new Rect(7, 11, 89, 88),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x16,
                new AtlasData("btn_pro_unselected",
                              new Rect(1956, 3923, 2038, 4000),
                              true,
                              new Rect(7, 11, 89, 88),
                              new Point(96, 96),
                              mSize));
  // The seekbar thumbs use a 128 by 128 Point, with a 98 by 98 image placed at (15,15). That gives
  // 15 pixels of margin on every side, since 128 minus 113 is also 15.
  mAtlasMap.put(0x17,
                new AtlasData("btn_seekbar_thumb_focused",
                              new Rect(1468, 3953, 1566, 4051),
                              true,
                              new Rect(15, 15, 113, 113),
                              new Point(128, 128),
                              mSize));
  mAtlasMap.put(0x18,
                new AtlasData("btn_seekbar_thumb_normal",
                              new Rect(1571, 3937, 1669, 4035),
                              true,
                              new Rect(15, 15, 113, 113),
                              new Point(128, 128),
                              mSize));
  // btn_shutter_bg is a full 240 by 240 frame. It shares that Point size with
  // btn_shutter_bg_pressed, ic_shutter, ic_shutter_press, btn_video_bg and hold_steady_ring.
  mAtlasMap.put(0x19,
                new AtlasData("btn_shutter_bg",
                              new Rect(919, 3329, 1159, 3569),
                              false,
                              new Rect(0, 0, 240, 240),
                              new Point(240, 240),
                              mSize));
  mAtlasMap.put(0x1a,
                new AtlasData("btn_shutter_bg_pressed",
                              new Rect(1644, 3171, 1884, 3411),
                              false,
                              new Rect(0, 0, 240, 240),
                              new Point(240, 240),
                              mSize));
  // btn_slow_motion is 82 by 85 at (7,7), leaving 4 rows below because 96 minus 92 is 4. The
  // unselected variant that follows repeats the same second Rect.
  mAtlasMap.put(0x1b,
                new AtlasData("btn_slow_motion",
                              new Rect(2058, 2481, 2140, 2566),
                              true,
                              new Rect(7, 7, 89, 92),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x1c,
                new AtlasData("btn_slow_motion_unselected",
                              new Rect(2058, 2571, 2140, 2656),
                              true,
                              new Rect(7, 7, 89, 92),
                              new Point(96, 96),
                              mSize));
  // btn_stop is 90 by 90 at (3,3), with three pixels spare on every side of the 96 by 96 frame.
  mAtlasMap.put(0x1d,
                new AtlasData("btn_stop",
                              new Rect(1884, 3676, 1974, 3766),
                              true,
                              new Rect(3, 3, 93, 93),
                              new Point(96, 96),
                              mSize));
  // btn_video is a full 176 by 176 frame, a size no other entry uses, so it needs no offset and
  // its flag is false.
  mAtlasMap.put(0x1e,
                new AtlasData("btn_video",
                              new Rect(1889, 3354, 2065, 3530),
                              false,
                              new Rect(0, 0, 176, 176),
                              new Point(176, 176),
                              mSize));
  mAtlasMap.put(0x1f,
                new AtlasData("btn_video_bg",
                              new Rect(923, 3574, 1163, 3814),
                              false,
                              new Rect(0, 0, 240, 240),
                              new Point(240, 240),
                              mSize));
  // btn_video_mode is 74 by 54 at (11,23). Its unselected variant below uses the same second Rect
  // and Point but sits at (2057,3107) in the packed image.
  mAtlasMap.put(0x20,
                new AtlasData("btn_video_mode",
                              new Rect(2066, 948, 2140, 1002),
                              true,
                              new Rect(11, 23, 85, 77),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x21,
                new AtlasData("btn_video_mode_unselected",
                              new Rect(2057, 3107, 2131, 3161),
                              true,
                              new Rect(11, 23, 85, 77),
                              new Point(96, 96),
                              mSize));
  // count_burst_bubble is 409 by 410 within a 536 by 536 Point, placed at (64,92). That leaves 64
  // columns left and 536 minus 473 = 63 right, and 92 rows above but only 536 minus 502 = 34
  // below.
  mAtlasMap.put(0x22,
                new AtlasData("count_burst_bubble",
                              new Rect(1666, 1966, 2075, 2376),
                              true,
                              new Rect(64, 92, 473, 502),
                              new Point(536, 536),
                              mSize));
  // count_seekbar_bubble is 154 by 154 at (2,6) in 160 by 160. That leaves 2 columns on each side,
  // 6 rows above and none below, since 6 plus 154 is 160.
  mAtlasMap.put(0x23,
                new AtlasData("count_seekbar_bubble",
                              new Rect(1498, 3778, 1652, 3932),
                              true,
                              new Rect(2, 6, 156, 160),
                              new Point(160, 160),
                              mSize));
  // focus_10 has the same 458 by 458 Point as shutter_1 to shutter_7, but it is stored whole with
  // the flag false, while those seven are trimmed by a few pixels.
  mAtlasMap.put(0x24,
                new AtlasData("focus_10",
                              new Rect(2, 3619, 460, 4077),
                              false,
                              new Rect(0, 0, 458, 458),
                              new Point(458, 458),
                              mSize));
  // handle is stored whole at 122 by 114, so the second Rect and the Point carry the same size and
  // the flag is false.
  mAtlasMap.put(0x25,
                new AtlasData("handle",
                              new Rect(1164, 3448, 1286, 3562),
                              false,
                              new Rect(0, 0, 122, 114),
                              new Point(122, 114),
                              mSize));
  // help_drag_to_zoom_port packs 638 by 1043 pixels at (1245,2) and places them at (432,33) in a
  // 1312 by 1332 Point. Most of that frame lies outside the stored pixels, so only the trimmed
  // area takes space in the atlas.
  mAtlasMap.put(0x26,
                new AtlasData("help_drag_to_zoom_port",
                              new Rect(1245, 2, 1883, 1045),
                              true,
                              new Rect(432, 33, 1070, 1076),
                              new Point(1312, 1332),
                              mSize));
  // help_gesture_back is 623 by 762 at (403,297). It uses the same 1312 by 1332 Point as
  // help_gesture_front, help_scan_1, help_scan_2 and help_touch_anywhere_port.
  mAtlasMap.put(0x27,
                new AtlasData("help_gesture_back",
                              new Rect(2, 2852, 625, 3614),
                              true,
                              new Rect(403, 297, 1026, 1059),
                              new Point(1312, 1332),
                              mSize));
  mAtlasMap.put(0x28,
                new AtlasData("help_gesture_front",
                              new Rect(645, 2050, 1199, 2783),
                              true,
                              new Rect(443, 323, 997, 1056),
                              new Point(1312, 1332),
                              mSize));
  // help_panorama_indicator has a 600 by 600 Point, unlike the other help_ entries. Its 417 by 537
  // image sits at (92,33), leaving 600 minus 509 = 91 columns right and 30 rows below.
  mAtlasMap.put(0x29,
                new AtlasData("help_panorama_indicator",
                              new Rect(1207, 1073, 1624, 1610),
                              true,
                              new Rect(92, 33, 509, 570),
                              new Point(600, 600),
                              mSize));
  // help_scan_1 is 1200 by 972 at (63,197). That leaves 1312 minus 1263 = 49 columns right and
  // 1332 minus 1169 = 163 rows below.
  mAtlasMap.put(0x2a,
                new AtlasData("help_scan_1",
                              new Rect(2, 1073, 1202, 2045),
                              true,
                              new Rect(63, 197, 1263, 1169),
                              new Point(1312, 1332),
                              mSize));
  // help_scan_2 starts at (2,2), the top-left corner of the packed image. At 1238 by 1066 it is
  // the widest piece listed, and help_drag_to_zoom_port begins five columns after its right edge
  // of 1240.
  mAtlasMap.put(0x2b,
                new AtlasData("help_scan_2",
                              new Rect(2, 2, 1240, 1068),
                              true,
                              new Rect(62, 133, 1300, 1199),
                              new Point(1312, 1332),
                              mSize));
  // help_touch_anywhere_port shares left 432, right 1070 and bottom 1076 with
  // help_drag_to_zoom_port. Both 638-pixel-wide images therefore cover the same columns of their
  // frames, while their tops differ (279 against 33).
  mAtlasMap.put(0x2c,
                new AtlasData("help_touch_anywhere_port",
                              new Rect(2, 2050, 640, 2847),
                              true,
                              new Rect(432, 279, 1070, 1076),
                              new Point(1312, 1332),
                              mSize));
  // hold_steady_ring is 237 by 234 at (2,4) in 240 by 240. That leaves one column right (240 minus
  // 239) and two rows below (240 minus 238).
  mAtlasMap.put(0x2d,
                new AtlasData("hold_steady_ring",
                              new Rect(923, 3819, 1160, 4053),
                              true,
                              new Rect(2, 4, 239, 238),
                              new Point(240, 240),
                              mSize));
  // ic_add_contact is 90 by 66 at (3,15), with 15 rows above and 96 minus 81 = 15 below.
  mAtlasMap.put(0x2e,
                new AtlasData("ic_add_contact",
                              new Rect(1884, 3771, 1974, 3837),
                              true,
                              new Rect(3, 15, 93, 81),
                              new Point(96, 96),
                              mSize));
  // ic_anti_shake_off is 71 by 78 at (16,11), leaving 9 columns right and 7 rows below.
  mAtlasMap.put(0x2f,
                new AtlasData("ic_anti_shake_off",
                              new Rect(1869, 4005, 1940, 4083),
                              true,
                              new Rect(16, 11, 87, 89),
                              new Point(96, 96),
                              mSize));
  // ic_anti_shake_on spans the full 96 width from x 0 but only rows 10 to 86. Its flag is true
  // because of that vertical trim alone.
  mAtlasMap.put(0x30,
                new AtlasData("ic_anti_shake_on",
                              new Rect(1979, 3769, 2075, 3845),
                              true,
                              new Rect(0, 10, 96, 86),
                              new Point(96, 96),
                              mSize));
  // ic_beauty_auto is 94 by 95 starting at (1,0). Only a one-pixel border on the left, right and
  // bottom falls outside the stored pixels.
  mAtlasMap.put(0x31,
                new AtlasData("ic_beauty_auto",
                              new Rect(1763, 3823, 1857, 3918),
                              true,
                              new Rect(1, 0, 95, 95),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x32,
                new AtlasData("ic_beauty_manual",
                              new Rect(2058, 2381, 2140, 2476),
                              true,
                              new Rect(7, 1, 89, 96),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x33,
                new AtlasData("ic_beauty_off",
                              new Rect(1770, 3923, 1864, 4018),
                              true,
                              new Rect(1, 0, 95, 95),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x34,
                new AtlasData("ic_calendar",
                              new Rect(2057, 2923, 2135, 3009),
                              true,
                              new Rect(9, 5, 87, 91),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x35,
                new AtlasData("ic_call",
                              new Rect(2066, 869, 2140, 943),
                              true,
                              new Rect(11, 11, 85, 85),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x36,
                new AtlasData("ic_connect_wifi",
                              new Rect(1964, 3850, 2054, 3915),
                              true,
                              new Rect(3, 16, 93, 81),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x37,
                new AtlasData("ic_copy",
                              new Rect(2059, 90, 2137, 180),
                              true,
                              new Rect(7, 3, 85, 93),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x38,
                new AtlasData("ic_email",
                              new Rect(2043, 3927, 2125, 3993),
                              true,
                              new Rect(7, 15, 89, 81),
                              new Point(96, 96),
                              mSize));
  // ic_flash_auto ends at x 96, the right edge of its frame, with 21 spare columns on the left.
  // Its pixels sit against the right side rather than in the middle.
  mAtlasMap.put(0x39,
                new AtlasData("ic_flash_auto",
                              new Rect(2064, 3538, 2139, 3620),
                              true,
                              new Rect(21, 7, 96, 89),
                              new Point(96, 96),
                              mSize));
  // ic_flash_auto_indication uses a 120 by 120 Point, shared with ic_hdr_auto_indication. Its 110
  // by 118 image sits at (10,0).
  mAtlasMap.put(0x3a,
                new AtlasData("ic_flash_auto_indication",
                              new Rect(1168, 3567, 1278, 3685),
                              true,
                              new Rect(10, 0, 120, 118),
                              new Point(120, 120),
                              mSize));
  mAtlasMap.put(0x3b,
                new AtlasData("ic_flash_off",
                              new Rect(2070, 3354, 2140, 3436),
                              true,
                              new Rect(7, 7, 77, 89),
                              new Point(96, 96),
                              mSize));
  // ic_flash_on is 42 by 82, the narrowest of the flash icons, at (27,7). That leaves 96 minus 69
  // = 27 columns on the right as well.
  mAtlasMap.put(0x3c,
                new AtlasData("ic_flash_on",
                              new Rect(2080, 2154, 2122, 2236),
                              true,
                              new Rect(27, 7, 69, 89),
                              new Point(96, 96),
                              mSize));
  // ic_focus_lock_green is a whole 91 by 91 frame, so its flag is false.
  mAtlasMap.put(0x3d,
                new AtlasData("ic_focus_lock_green",
                              new Rect(1788, 3691, 1879, 3782),
                              false,
                              new Rect(0, 0, 91, 91),
                              new Point(91, 91),
                              mSize));
  mAtlasMap.put(0x3e,
                new AtlasData("ic_focus_touch",
                              new Rect(2059, 185, 2125, 281),
                              true,
                              new Rect(15, 0, 81, 96),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x3f,
                new AtlasData("ic_geo_tag",
                              new Rect(2072, 3166, 2136, 3256),
                              true,
                              new Rect(16, 3, 80, 93),
                              new Point(96, 96),
                              mSize));
  // ic_hdr_auto occupies rows 0 to 67 of its 96 by 96 frame. That leaves 29 empty rows below and 6
  // columns on the left.
  mAtlasMap.put(0x40,
                new AtlasData("ic_hdr_auto",
                              new Rect(1734, 3522, 1824, 3589),
                              true,
                              new Rect(6, 0, 96, 67),
                              new Point(96, 96),
                              mSize));
  // ic_hdr_auto_indication fills the full 120-pixel width of its frame from x 0, but only 101 of
  // its 120 rows.
  mAtlasMap.put(0x41,
                new AtlasData("ic_hdr_auto_indication",
                              new Rect(1663, 3717, 1783, 3818),
                              true,
                              new Rect(0, 0, 120, 101),
                              new Point(120, 120),
                              mSize));
  mAtlasMap.put(0x42,
                new AtlasData("ic_hdr_off",
                              new Rect(2057, 2835, 2140, 2918),
                              true,
                              new Rect(7, 8, 90, 91),
                              new Point(96, 96),
                              mSize));
  // ic_hdr_on is a 94 by 41 strip at (2,26), leaving 96 minus 67 = 29 rows below.
  mAtlasMap.put(0x43,
                new AtlasData("ic_hdr_on",
                              new Rect(1878, 3630, 1972, 3671),
                              true,
                              new Rect(2, 26, 96, 67),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x44,
                new AtlasData("ic_iso",
                              new Rect(1571, 4040, 1661, 4083),
                              true,
                              new Rect(3, 26, 93, 69),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x45,
                new AtlasData("ic_location",
                              new Rect(2080, 2067, 2138, 2149),
                              true,
                              new Rect(19, 7, 77, 89),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x46,
                new AtlasData("ic_low_light",
                              new Rect(1674, 3929, 1765, 4025),
                              true,
                              new Rect(3, 0, 94, 96),
                              new Point(96, 96),
                              mSize));
  // ic_pause_indicator has a 56 by 60 Point, the same as record_indicator. Its 44 by 60 image
  // covers the full height from row 0.
  mAtlasMap.put(0x47,
                new AtlasData("ic_pause_indicator",
                              new Rect(1888, 985, 1932, 1045),
                              true,
                              new Rect(7, 0, 51, 60),
                              new Point(56, 60),
                              mSize));
  // ic_pro_fold and the ic_side_bar_ entries use a 136 by 136 Point. Here the 66 by 92 image sits
  // at (33,24), leaving 37 columns right and 20 rows below.
  mAtlasMap.put(0x48,
                new AtlasData("ic_pro_fold",
                              new Rect(2070, 3441, 2136, 3533),
                              true,
                              new Rect(33, 24, 99, 116),
                              new Point(136, 136),
                              mSize));
  mAtlasMap.put(0x49,
                new AtlasData("ic_quickdraw",
                              new Rect(1779, 3594, 1873, 3686),
                              true,
                              new Rect(1, 1, 95, 93),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x4a,
                new AtlasData("ic_search",
                              new Rect(2059, 3850, 2131, 3922),
                              true,
                              new Rect(11, 11, 83, 83),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x4b,
                new AtlasData("ic_share",
                              new Rect(2066, 781, 2140, 864),
                              true,
                              new Rect(11, 6, 85, 89),
                              new Point(96, 96),
                              mSize));
  // ic_shutter is 178 by 178 at (31,31) in 240 by 240, with equal 31-pixel margins because 240
  // minus 209 is 31. ic_shutter_press below is 170 by 170 with 35-pixel margins.
  mAtlasMap.put(0x4c,
                new AtlasData("ic_shutter",
                              new Rect(1889, 3171, 2067, 3349),
                              true,
                              new Rect(31, 31, 209, 209),
                              new Point(240, 240),
                              mSize));
  mAtlasMap.put(0x4d,
                new AtlasData("ic_shutter_press",
                              new Rect(1291, 3448, 1461, 3618),
                              true,
                              new Rect(35, 35, 205, 205),
                              new Point(240, 240),
                              mSize));
  mAtlasMap.put(0x4e,
                new AtlasData("ic_shutter_sound",
                              new Rect(1979, 3674, 2071, 3764),
                              true,
                              new Rect(2, 3, 94, 93),
                              new Point(96, 96),
                              mSize));
  // ic_side_bar_exp and ic_side_bar_mf share (17,19,118,120). That is 101 by 101, with 18 columns
  // right and 16 rows below in the 136 by 136 frame.
  mAtlasMap.put(0x4f,
                new AtlasData("ic_side_bar_exp",
                              new Rect(1782, 3416, 1883, 3517),
                              true,
                              new Rect(17, 19, 118, 120),
                              new Point(136, 136),
                              mSize));
  mAtlasMap.put(0x50,
                new AtlasData("ic_side_bar_iso",
                              new Rect(1631, 3520, 1729, 3596),
                              true,
                              new Rect(20, 32, 118, 108),
                              new Point(136, 136),
                              mSize));
  mAtlasMap.put(0x51,
                new AtlasData("ic_side_bar_mf",
                              new Rect(1657, 3823, 1758, 3924),
                              true,
                              new Rect(17, 19, 118, 120),
                              new Point(136, 136),
                              mSize));
  // ic_side_bar_shutter is 111 by 111 at (13,13). It has 12 pixels spare on the right and bottom,
  // since 136 minus 124 is 12.
  mAtlasMap.put(0x52,
                new AtlasData("ic_side_bar_shutter",
                              new Rect(1663, 3601, 1774, 3712),
                              true,
                              new Rect(13, 13, 124, 124),
                              new Point(136, 136),
                              mSize));
  // ic_side_bar_wb is 97 by 76 at (20,32), one column narrower than ic_side_bar_iso's
  // (20,32,118,108).
  mAtlasMap.put(0x53,
                new AtlasData("ic_side_bar_wb",
                              new Rect(1862, 3842, 1959, 3918),
                              true,
                              new Rect(20, 32, 117, 108),
                              new Point(136, 136),
                              mSize));
  mAtlasMap.put(0x54,
                new AtlasData("ic_sms",
                              new Rect(2058, 2748, 2140, 2830),
                              true,
                              new Rect(7, 7, 89, 89),
                              new Point(96, 96),
                              mSize));
  // ic_status_flash_on is a whole 54 by 96 frame, so nothing is offset and its flag is false.
  mAtlasMap.put(0x55,
                new AtlasData("ic_status_flash_on",
                              new Rect(2080, 1966, 2134, 2062),
                              false,
                              new Rect(0, 0, 54, 96),
                              new Point(54, 96),
                              mSize));
  mAtlasMap.put(0x56,
                new AtlasData("ic_storage",
                              new Rect(2057, 3014, 2129, 3102),
                              true,
                              new Rect(12, 4, 84, 92),
                              new Point(96, 96),
                              mSize));
  // ic_sw_flash_mask is a whole 166 by 332 frame, twice as tall as it is wide, stored at (1888,2)
  // along the top of the packed image.
  mAtlasMap.put(0x57,
                new AtlasData("ic_sw_flash_mask",
                              new Rect(1888, 2, 2054, 334),
                              false,
                              new Rect(0, 0, 166, 332),
                              new Point(166, 332),
                              mSize));
  // ic_timer_10s spans the full 96 width at rows 22 to 74. ic_timer_3s below uses the same rows
  // but only columns 15 to 86.
  mAtlasMap.put(0x58,
                new AtlasData("ic_timer_10s",
                              new Rect(1937, 985, 2033, 1037),
                              true,
                              new Rect(0, 22, 96, 74),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x59,
                new AtlasData("ic_timer_3s",
                              new Rect(1977, 3617, 2048, 3669),
                              true,
                              new Rect(15, 22, 86, 74),
                              new Point(96, 96),
                              mSize));
  mAtlasMap.put(0x5a,
                new AtlasData("ic_timer_off",
                              new Rect(2059, 2, 2140, 85),
                              true,
                              new Rect(8, 7, 89, 90),
                              new Point(96, 96),
                              mSize));
  // ic_wb_auto has a 91 by 29 Point, with 74 by 29 pixels stored at (8,0). That is full height,
  // with 8 columns left and 91 minus 82 = 9 right.
  mAtlasMap.put(0x5b,
                new AtlasData("ic_wb_auto",
                              new Rect(1788, 3787, 1862, 3816),
                              true,
                              new Rect(8, 0, 82, 29),
                              new Point(91, 29),
                              mSize));
  // The next ic_wb_ icons use a 40 by 40 Point. ic_wb_cloud is 40 by 30 at (0,5), leaving five
  // rows above and five below.
  mAtlasMap.put(0x5c,
                new AtlasData("ic_wb_cloud",
                              new Rect(2053, 3625, 2093, 3655),
                              true,
                              new Rect(0, 5, 40, 35),
                              new Point(40, 40),
                              mSize));
  mAtlasMap.put(0x5d,
                new AtlasData("ic_wb_filament_lamp",
                              new Rect(1283, 3623, 1323, 3662),
                              true,
                              new Rect(0, 1, 40, 40),
                              new Point(40, 40),
                              mSize));
  mAtlasMap.put(0x5e,
                new AtlasData("ic_wb_fluorescent",
                              new Rect(1629, 1508, 1661, 1548),
                              true,
                              new Rect(4, 0, 36, 40),
                              new Point(40, 40),
                              mSize));
  // ic_wb_sun fills its whole 40 by 40 frame, so its flag is false, unlike ic_wb_cloud,
  // ic_wb_filament_lamp and ic_wb_fluorescent.
  mAtlasMap.put(0x5f,
                new AtlasData("ic_wb_sun",
                              new Rect(2059, 286, 2099, 326),
                              false,
                              new Rect(0, 0, 40, 40),
                              new Point(40, 40),
                              mSize));
  mAtlasMap.put(0x60,
                new AtlasData("ic_weblink",
                              new Rect(1666, 4040, 1748, 4083),
                              true,
                              new Rect(7, 26, 89, 69),
                              new Point(96, 96),
                              mSize));
  // placeholder_empty and placeholder_locked are whole frames of 284 by 284 and 173 by 199, so
  // both keep the flag false.
  mAtlasMap.put(0x61,
                new AtlasData("placeholder_empty",
                              new Rect(630, 3329, 914, 3613),
                              false,
                              new Rect(0, 0, 284, 284),
                              new Point(284, 284),
                              mSize));
  mAtlasMap.put(0x62,
                new AtlasData("placeholder_locked",
                              new Rect(1888, 781, 2061, 980),
                              false,
                              new Rect(0, 0, 173, 199),
                              new Point(173, 199),
                              mSize));
  // rec_overlay is a whole 536 by 536 frame, the same Point size as count_burst_bubble, which is
  // trimmed instead.
  mAtlasMap.put(0x63,
                new AtlasData("rec_overlay",
                              new Rect(645, 2788, 1181, 3324),
                              false,
                              new Rect(0, 0, 536, 536),
                              new Point(536, 536),
                              mSize));
  // record_indicator is 55 by 55 at (1,2) in a 56 by 60 Point, leaving 60 minus 57 = 3 rows below.
  mAtlasMap.put(0x64,
                new AtlasData("record_indicator",
                              new Rect(2072, 3261, 2127, 3316),
                              true,
                              new Rect(1, 2, 56, 57),
                              new Point(56, 60),
                              mSize));
  // shutter_1 to shutter_7 all use a 458 by 458 Point and start at or near (3,3). Their stored
  // sizes differ by a pixel, such as 454 by 454 here against 453 by 453 for shutter_2, so each
  // needs its own second Rect.
  mAtlasMap.put(0x65,
                new AtlasData("shutter_1",
                              new Rect(1207, 1615, 1661, 2069),
                              true,
                              new Rect(3, 3, 457, 457),
                              new Point(458, 458),
                              mSize));
  mAtlasMap.put(0x66,
                new AtlasData("shutter_2",
                              new Rect(1204, 2532, 1657, 2985),
                              true,
                              new Rect(3, 3, 456, 456),
                              new Point(458, 458),
                              mSize));
  mAtlasMap.put(0x67,
                new AtlasData("shutter_3",
                              new Rect(1186, 2990, 1639, 3443),
                              true,
                              new Rect(3, 3, 456, 456),
                              new Point(458, 458),
                              mSize));
  // shutter_4 is 453 by 455 and starts at row 2 instead of 3, reaching row 457 of 458.
  mAtlasMap.put(0x68,
                new AtlasData("shutter_4",
                              new Rect(465, 3619, 918, 4074),
                              true,
                              new Rect(3, 2, 456, 457),
                              new Point(458, 458),
                              mSize));
  // shutter_5 is 454 wide and 453 tall, spanning (3,3) to (457,456).
  mAtlasMap.put(0x69,
                new AtlasData("shutter_5",
                              new Rect(1204, 2074, 1658, 2527),
                              true,
                              new Rect(3, 3, 457, 456),
                              new Point(458, 458),
                              mSize));
  // shutter_6 and shutter_7 are 453 by 453 at (3,3), like shutter_2 and shutter_3, leaving 458
  // minus 456 = 2 pixels right and below.
  mAtlasMap.put(0x6a,
                new AtlasData("shutter_6",
                              new Rect(1629, 1050, 2082, 1503),
                              true,
                              new Rect(3, 3, 456, 456),
                              new Point(458, 458),
                              mSize));
  mAtlasMap.put(0x6b,
                new AtlasData("shutter_7",
                              new Rect(1666, 1508, 2119, 1961),
                              true,
                              new Rect(3, 3, 456, 456),
                              new Point(458, 458),
                              mSize));
  // switch_off and switch_on share a 140 by 99 Point and a 133 by 99 size but sit at opposite
  // sides. switch_off starts at x 0 with 7 columns spare on the right, and switch_on starts at x 7
  // and reaches 140.
  mAtlasMap.put(0x6c,
                new AtlasData("switch_off",
                              new Rect(1330, 3953, 1463, 4052),
                              true,
                              new Rect(0, 0, 133, 99),
                              new Point(140, 99),
                              mSize));
  // switch_on is the last entry, key 0x6d, which is 109. An entry added after it would take 0x6e
  // if the rising, gap-free key pattern is kept.
  mAtlasMap.put(0x6d,
                new AtlasData("switch_on",
                              new Rect(1644, 3416, 1777, 3515),
                              true,
                              new Rect(7, 0, 140, 99),
                              new Point(140, 99),
                              mSize));
}
};
