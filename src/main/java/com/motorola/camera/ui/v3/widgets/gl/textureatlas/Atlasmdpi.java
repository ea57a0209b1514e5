/*
 * Fills a lookup table of sprite regions for one packed texture whose size is 590 by 1021. The
 * no-argument constructor does all the work: it sets mSize first, then stores AtlasData entries
 * under integer keys 1 to 109, passing mSize into each. Each entry pairs a name with a rectangle
 * in the packed texture, a boolean, a second rectangle, and a Point size. Where the boolean is
 * false, the second rectangle starts at 0,0 and fills the Point; where it is true, the second
 * rectangle sits at an offset or covers only part of the Point.
 */
package com.motorola.camera.ui.v3.widgets.gl.textureatlas;

import android.graphics.Point;
import android.graphics.Rect;

/**
 * Holds data only. The mSize and mAtlasMap fields it writes come from AtlasMap, and this class
 * adds no fields or methods of its own.
 */
public class Atlasmdpi extends AtlasMap {
    /**
     * The constructor is package-private, so only code in this package can build the table. All
     * entries exist once it returns, and nothing here adds or removes any later.
     */
    Atlasmdpi() {
        super();
        // mSize must be set before the first put, because each AtlasData call reads mSize at the
        // moment it runs. If this line came later, every entry would get whatever value mSize held
        // after super(). The source rectangles below stay inside 590 by 1021; for example, 588 is
        // used as a right edge and 1019 as a bottom edge.
        mSize = new Point(590,1021);
        // The keys run 1, 2, 3 in step with the alphabetical order of the names. Changing one
        // entry's key means checking every place that looks entries up by number. In this entry,
        // the source rectangle 241,975 to 281,1015 is 40 by 40. That matches the second rectangle
        // 0,0,40,40 and the Point 40,40, and the boolean is false.
        mAtlasMap.put(1, new AtlasData("btn_bg",
                new Rect(241,975,281,1015), false,
                new Rect(0,0,40,40), new Point(40,40),mSize));
        mAtlasMap.put(2, new AtlasData("btn_bg_press",
                new Rect(286,975,326,1015), false,
                new Rect(0,0,40,40), new Point(40,40),mSize));
        mAtlasMap.put(3, new AtlasData("btn_bg_press_mode",
                new Rect(331,975,371,1015), false,
                new Rect(0,0,40,40), new Point(40,40),mSize));
        mAtlasMap.put(4, new AtlasData("btn_bg_selected",
                new Rect(419,270,459,310), false,
                new Rect(0,0,40,40), new Point(40,40),mSize));
        mAtlasMap.put(5, new AtlasData("btn_bg_white",
                new Rect(376,975,416,1015), false,
                new Rect(0,0,40,40), new Point(40,40),mSize));
        // Here the boolean is true. The source rectangle 541,862 to 563,883 is 22 wide and 21
        // high. The second rectangle 1,2,23,23 has the same 22 by 21 size but sits 1 right and 2
        // down inside a 24 by 24 Point, leaving 1 column on each side, 2 rows above and 1 row
        // below.
        mAtlasMap.put(6, new AtlasData("btn_camera",
                new Rect(541,862,563,883), true,
                new Rect(1,2,23,23), new Point(24,24),mSize));
        mAtlasMap.put(7, new AtlasData("btn_camera_unselected",
                new Rect(465,915,487,936), true,
                new Rect(1,2,23,23), new Point(24,24),mSize));
        mAtlasMap.put(8, new AtlasData("btn_cancel",
                new Rect(494,965,512,983), true,
                new Rect(3,3,21,21), new Point(24,24),mSize));
        // These two names end in ".9" and are stored like the rest. Each is a narrow 7 by 17
        // region with the boolean false and a Point equal to its own size.
        mAtlasMap.put(9, new AtlasData("btn_cling_normal.9",
                new Rect(581,736,588,753), false,
                new Rect(0,0,7,17), new Point(7,17),mSize));
        mAtlasMap.put(10, new AtlasData("btn_cling_pressed.9",
                new Rect(581,758,588,775), false,
                new Rect(0,0,7,17), new Point(7,17),mSize));
        // Two sizes of the same name share the table under separate keys, 98 by 98 here and 54 by
        // 54 at key 12. A caller picks one by key, not by scaling.
        mAtlasMap.put(11, new AtlasData("btn_expose_active",
                new Rect(483,111,581,209), false,
                new Rect(0,0,98,98), new Point(98,98),mSize));
        mAtlasMap.put(12, new AtlasData("btn_expose_active_54dp",
                new Rect(355,418,409,472), false,
                new Rect(0,0,54,54), new Point(54,54),mSize));
        mAtlasMap.put(13, new AtlasData("btn_expose_normal",
                new Rect(483,214,581,312), false,
                new Rect(0,0,98,98), new Point(98,98),mSize));
        mAtlasMap.put(14, new AtlasData("btn_expose_normal_54dp",
                new Rect(373,746,427,800), false,
                new Rect(0,0,54,54), new Point(54,54),mSize));
        mAtlasMap.put(15, new AtlasData("btn_ff_switch",
                new Rect(355,477,379,501), false,
                new Rect(0,0,24,24), new Point(24,24),mSize));
        // Only the height is reduced here. The source is 24 by 17 (474 minus 450, 910 minus 893).
        // The second rectangle 0,4,24,21 places it 4 rows down in a 24 by 24 Point, leaving 3 rows
        // below.
        mAtlasMap.put(16, new AtlasData("btn_panorama",
                new Rect(450,893,474,910), true,
                new Rect(0,4,24,21), new Point(24,24),mSize));
        mAtlasMap.put(17, new AtlasData("btn_panorama_unselected",
                new Rect(479,893,503,910), true,
                new Rect(0,4,24,21), new Point(24,24),mSize));
        mAtlasMap.put(18, new AtlasData("btn_pause",
                new Rect(497,988,511,1005), true,
                new Rect(5,4,19,21), new Point(24,24),mSize));
        mAtlasMap.put(19, new AtlasData("btn_picture",
                new Rect(492,915,514,937), true,
                new Rect(1,1,23,23), new Point(24,24),mSize));
        mAtlasMap.put(20, new AtlasData("btn_play",
                new Rect(405,862,445,902), false,
                new Rect(0,0,40,40), new Point(40,40),mSize));
        mAtlasMap.put(21, new AtlasData("btn_pro",
                new Rect(565,901,587,922), true,
                new Rect(1,2,23,23), new Point(24,24),mSize));
        mAtlasMap.put(22, new AtlasData("btn_pro_unselected",
                new Rect(565,927,587,948), true,
                new Rect(1,2,23,23), new Point(24,24),mSize));
        // The Point here is 32 by 32, not 24. The 26 by 26 source sits at offset 3,3, so 3 pixels
        // are left on every side (3 + 26 + 3 = 32).
        mAtlasMap.put(23, new AtlasData("btn_seekbar_thumb_focused",
                new Rect(450,862,476,888), true,
                new Rect(3,3,29,29), new Point(32,32),mSize));
        mAtlasMap.put(24, new AtlasData("btn_seekbar_thumb_normal",
                new Rect(554,649,580,675), true,
                new Rect(3,3,29,29), new Point(32,32),mSize));
        mAtlasMap.put(25, new AtlasData("btn_shutter_bg",
                new Rect(78,930,138,990), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(26, new AtlasData("btn_shutter_bg_pressed",
                new Rect(308,746,368,806), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(27, new AtlasData("btn_slow_motion",
                new Rect(405,834,427,857), true,
                new Rect(1,1,23,24), new Point(24,24),mSize));
        mAtlasMap.put(28, new AtlasData("btn_slow_motion_unselected",
                new Rect(554,765,576,788), true,
                new Rect(1,1,23,24), new Point(24,24),mSize));
        mAtlasMap.put(29, new AtlasData("btn_stop",
                new Rect(384,477,408,501), false,
                new Rect(0,0,24,24), new Point(24,24),mSize));
        mAtlasMap.put(30, new AtlasData("btn_video",
                new Rect(143,975,187,1019), false,
                new Rect(0,0,44,44), new Point(44,44),mSize));
        mAtlasMap.put(31, new AtlasData("btn_video_bg",
                new Rect(432,797,492,857), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(32, new AtlasData("btn_video_mode",
                new Rect(517,963,537,978), true,
                new Rect(2,5,22,20), new Point(24,24),mSize));
        mAtlasMap.put(33, new AtlasData("btn_video_mode_unselected",
                new Rect(542,959,562,974), true,
                new Rect(2,5,22,20), new Point(24,24),mSize));
        // This is the largest offset among the small entries. The 103 by 104 source (586 minus
        // 483, 106 minus 2) is placed at 16,22 inside a 134 by 134 Point, leaving 15 columns on
        // the right and 8 rows at the bottom.
        mAtlasMap.put(34, new AtlasData("count_burst_bubble",
                new Rect(483,2,586,106), true,
                new Rect(16,22,119,126), new Point(134,134),mSize));
        // Only one row differs from the full Point. The second rectangle 0,1,40,40 is 40 by 39,
        // matching the source 308,811 to 348,850, yet the boolean is still true.
        mAtlasMap.put(35, new AtlasData("count_seekbar_bubble",
                new Rect(308,811,348,850), true,
                new Rect(0,1,40,40), new Point(40,40),mSize));
        mAtlasMap.put(36, new AtlasData("focus_10",
                new Rect(165,855,280,970), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        mAtlasMap.put(37, new AtlasData("handle",
                new Rect(554,483,585,512), false,
                new Rect(0,0,31,29), new Point(31,29),mSize));
        // The help entries from here to key 44 share a 328 by 333 Point but have different sources
        // and offsets. This one is 161 by 263, placed at 108,7, so its right edge is at 269 and
        // its bottom at 270.
        mAtlasMap.put(38, new AtlasData("help_drag_to_zoom_port",
                new Rect(317,2,478,265), true,
                new Rect(108,7,269,270), new Point(328,333),mSize));
        mAtlasMap.put(39, new AtlasData("help_gesture_back",
                new Rect(2,732,160,925), true,
                new Rect(100,73,258,266), new Point(328,333),mSize));
        mAtlasMap.put(40, new AtlasData("help_gesture_front",
                new Rect(169,526,309,711), true,
                new Rect(110,80,250,265), new Point(328,333),mSize));
        // This entry has its own 150 by 150 Point, unlike the 328 by 333 help entries around it.
        // The 106 by 137 source sits at 22,7.
        mAtlasMap.put(41, new AtlasData("help_panorama_indicator",
                new Rect(308,276,414,413), true,
                new Rect(22,7,128,144), new Point(150,150),mSize));
        mAtlasMap.put(42, new AtlasData("help_scan_1",
                new Rect(2,276,303,521), true,
                new Rect(15,48,316,293), new Point(328,333),mSize));
        mAtlasMap.put(43, new AtlasData("help_scan_2",
                new Rect(2,2,312,271), true,
                new Rect(15,32,325,301), new Point(328,333),mSize));
        mAtlasMap.put(44, new AtlasData("help_touch_anywhere_port",
                new Rect(2,526,164,727), true,
                new Rect(107,69,269,270), new Point(328,333),mSize));
        mAtlasMap.put(45, new AtlasData("hold_steady_ring",
                new Rect(497,797,557,857), false,
                new Rect(0,0,60,60), new Point(60,60),mSize));
        mAtlasMap.put(46, new AtlasData("ic_add_contact",
                new Rect(436,915,460,933), true,
                new Rect(0,3,24,21), new Point(24,24),mSize));
        mAtlasMap.put(47, new AtlasData("ic_anti_shake_off",
                new Rect(444,969,464,990), true,
                new Rect(3,2,23,23), new Point(24,24),mSize));
        mAtlasMap.put(48, new AtlasData("ic_anti_shake_on",
                new Rect(554,709,578,731), true,
                new Rect(0,1,24,23), new Point(24,24),mSize));
        mAtlasMap.put(49, new AtlasData("ic_beauty_auto",
                new Rect(78,995,102,1019), false,
                new Rect(0,0,24,24), new Point(24,24),mSize));
        mAtlasMap.put(50, new AtlasData("ic_beauty_manual",
                new Rect(405,805,427,829), true,
                new Rect(1,0,23,24), new Point(24,24),mSize));
        mAtlasMap.put(51, new AtlasData("ic_beauty_off",
                new Rect(107,995,131,1019), false,
                new Rect(0,0,24,24), new Point(24,24),mSize));
        mAtlasMap.put(52, new AtlasData("ic_calendar",
                new Rect(554,736,576,760), true,
                new Rect(1,0,23,24), new Point(24,24),mSize));
        mAtlasMap.put(53, new AtlasData("ic_call",
                new Rect(445,995,465,1015), true,
                new Rect(2,2,22,22), new Point(24,24),mSize));
        mAtlasMap.put(54, new AtlasData("ic_connect_wifi",
                new Rect(536,916,560,934), true,
                new Rect(0,3,24,21), new Point(24,24),mSize));
        mAtlasMap.put(55, new AtlasData("ic_copy",
                new Rect(353,811,374,835), true,
                new Rect(1,0,22,24), new Point(24,24),mSize));
        mAtlasMap.put(56, new AtlasData("ic_email",
                new Rect(470,994,492,1012), true,
                new Rect(1,3,23,21), new Point(24,24),mSize));
        mAtlasMap.put(57, new AtlasData("ic_flash_auto",
                new Rect(568,847,588,869), true,
                new Rect(4,1,24,23), new Point(24,24),mSize));
        // The Point here is 30 by 30. The second rectangle 2,0,30,30 is 28 by 30, so only the left
        // 2 columns fall outside it. This is enough for the boolean to be true.
        mAtlasMap.put(58, new AtlasData("ic_flash_auto_indication",
                new Rect(554,517,582,547), true,
                new Rect(2,0,30,30), new Point(30,30),mSize));
        mAtlasMap.put(59, new AtlasData("ic_flash_off",
                new Rect(421,997,440,1019), true,
                new Rect(1,1,20,23), new Point(24,24),mSize));
        // This is one of the narrowest entries: a 12 by 22 source (426 minus 414, 459 minus 437)
        // centred across a 24-wide Point at x 6 to 18, with 1 row above and 1 below.
        mAtlasMap.put(60, new AtlasData("ic_flash_on",
                new Rect(414,437,426,459), true,
                new Rect(6,1,18,23), new Point(24,24),mSize));
        mAtlasMap.put(61, new AtlasData("ic_focus_lock_green",
                new Rect(562,819,585,842), false,
                new Rect(0,0,23,23), new Point(23,23),mSize));
        mAtlasMap.put(62, new AtlasData("ic_focus_touch",
                new Rect(421,968,439,992), true,
                new Rect(3,0,21,24), new Point(24,24),mSize));
        mAtlasMap.put(63, new AtlasData("ic_geo_tag",
                new Rect(434,939,452,963), true,
                new Rect(3,0,21,24), new Point(24,24),mSize));
        mAtlasMap.put(64, new AtlasData("ic_hdr_auto",
                new Rect(484,942,508,960), true,
                new Rect(0,0,24,18), new Point(24,24),mSize));
        // The source is 30 by 26, placed at 0,0 in a 30 by 30 Point. The 4 spare rows all fall at
        // the bottom.
        mAtlasMap.put(65, new AtlasData("ic_hdr_auto_indication",
                new Rect(554,586,584,612), true,
                new Rect(0,0,30,26), new Point(30,30),mSize));
        // The second rectangle 1,1,24,24 reaches the Point's right and bottom edges, so the 23 by
        // 23 source leaves only the top row and left column uncovered.
        mAtlasMap.put(66, new AtlasData("ic_hdr_off",
                new Rect(537,888,560,911), true,
                new Rect(1,1,24,24), new Point(24,24),mSize));
        mAtlasMap.put(67, new AtlasData("ic_hdr_on",
                new Rect(2,1006,26,1019), true,
                new Rect(0,5,24,18), new Point(24,24),mSize));
        mAtlasMap.put(68, new AtlasData("ic_iso",
                new Rect(31,1006,55,1019), true,
                new Rect(0,5,24,18), new Point(24,24),mSize));
        mAtlasMap.put(69, new AtlasData("ic_location",
                new Rect(413,477,429,499), true,
                new Rect(4,1,20,23), new Point(24,24),mSize));
        mAtlasMap.put(70, new AtlasData("ic_low_light",
                new Rect(405,939,429,963), false,
                new Rect(0,0,24,24), new Point(24,24),mSize));
        // Here the Point is 14 by 15, not square. The 12 by 15 source fills the full height at x 1
        // to 13, leaving one column on each side.
        mAtlasMap.put(71, new AtlasData("ic_pause_indicator",
                new Rect(519,915,531,930), true,
                new Rect(1,0,13,15), new Point(14,15),mSize));
        mAtlasMap.put(72, new AtlasData("ic_pro_fold",
                new Rect(143,930,160,953), true,
                new Rect(8,6,25,29), new Point(34,34),mSize));
        mAtlasMap.put(73, new AtlasData("ic_quickdraw",
                new Rect(481,862,505,886), false,
                new Rect(0,0,24,24), new Point(24,24),mSize));
        mAtlasMap.put(74, new AtlasData("ic_search",
                new Rect(469,969,489,989), true,
                new Rect(2,2,22,22), new Point(24,24),mSize));
        mAtlasMap.put(75, new AtlasData("ic_share",
                new Rect(568,874,588,896), true,
                new Rect(2,1,22,23), new Point(24,24),mSize));
        // Keys 76 and 77 use different offsets inside the same 60 by 60 Point. This one is 46 by
        // 46 at 7,7; key 77 is 44 by 44 at 8,8. Both are centred, with equal margins: 7 + 46 + 7
        // and 8 + 44 + 8 both equal 60.
        mAtlasMap.put(76, new AtlasData("ic_shutter",
                new Rect(539,372,585,418), true,
                new Rect(7,7,53,53), new Point(60,60),mSize));
        mAtlasMap.put(77, new AtlasData("ic_shutter_press",
                new Rect(192,975,236,1019), true,
                new Rect(8,8,52,52), new Point(60,60),mSize));
        mAtlasMap.put(78, new AtlasData("ic_shutter_sound",
                new Rect(554,680,578,704), false,
                new Rect(0,0,24,24), new Point(24,24),mSize));
        mAtlasMap.put(79, new AtlasData("ic_side_bar_exp",
                new Rect(554,617,580,644), true,
                new Rect(4,4,30,31), new Point(34,34),mSize));
        mAtlasMap.put(80, new AtlasData("ic_side_bar_iso",
                new Rect(510,862,536,883), true,
                new Rect(4,7,30,28), new Point(34,34),mSize));
        mAtlasMap.put(81, new AtlasData("ic_side_bar_mf",
                new Rect(405,907,431,934), true,
                new Rect(4,4,30,31), new Point(34,34),mSize));
        mAtlasMap.put(82, new AtlasData("ic_side_bar_shutter",
                new Rect(554,552,583,581), true,
                new Rect(3,3,32,32), new Point(34,34),mSize));
        mAtlasMap.put(83, new AtlasData("ic_side_bar_wb",
                new Rect(562,793,588,814), true,
                new Rect(4,7,30,28), new Point(34,34),mSize));
        mAtlasMap.put(84, new AtlasData("ic_sms",
                new Rect(510,888,532,910), true,
                new Rect(1,1,23,23), new Point(24,24),mSize));
        mAtlasMap.put(85, new AtlasData("ic_status_flash_on",
                new Rect(464,270,478,294), false,
                new Rect(0,0,14,24), new Point(14,24),mSize));
        mAtlasMap.put(86, new AtlasData("ic_storage",
                new Rect(379,805,399,829), true,
                new Rect(2,0,22,24), new Point(24,24),mSize));
        mAtlasMap.put(87, new AtlasData("ic_sw_flash_mask",
                new Rect(308,418,350,501), false,
                new Rect(0,0,42,83), new Point(42,83),mSize));
        mAtlasMap.put(88, new AtlasData("ic_timer_10s",
                new Rect(513,942,537,958), true,
                new Rect(0,4,24,20), new Point(24,24),mSize));
        mAtlasMap.put(89, new AtlasData("ic_timer_3s",
                new Rect(379,834,399,850), true,
                new Rect(3,4,23,20), new Point(24,24),mSize));
        mAtlasMap.put(90, new AtlasData("ic_timer_off",
                new Rect(457,941,479,964), true,
                new Rect(1,1,23,24), new Point(24,24),mSize));
        // This is a very flat region, 21 by 7 (374 minus 353, 847 minus 840), inside a 23 by 7
        // Point. Only the width differs, by one column on each side.
        mAtlasMap.put(91, new AtlasData("ic_wb_auto",
                new Rect(353,840,374,847), true,
                new Rect(1,0,22,7), new Point(23,7),mSize));
        // The four entries from here to key 95 are 10 by 10, the smallest regions in the table.
        // Each has the boolean false and a Point equal to the source size.
        mAtlasMap.put(92, new AtlasData("ic_wb_cloud",
                new Rect(143,958,153,968), false,
                new Rect(0,0,10,10), new Point(10,10),mSize));
        mAtlasMap.put(93, new AtlasData("ic_wb_filament_lamp",
                new Rect(464,299,474,309), false,
                new Rect(0,0,10,10), new Point(10,10),mSize));
        mAtlasMap.put(94, new AtlasData("ic_wb_fluorescent",
                new Rect(60,1006,70,1016), false,
                new Rect(0,0,10,10), new Point(10,10),mSize));
        mAtlasMap.put(95, new AtlasData("ic_wb_sun",
                new Rect(544,979,554,989), false,
                new Rect(0,0,10,10), new Point(10,10),mSize));
        mAtlasMap.put(96, new AtlasData("ic_weblink",
                new Rect(517,983,539,996), true,
                new Rect(1,5,23,18), new Point(24,24),mSize));
        // These two entries have sizes not shared with their neighbours: 71 by 71 here and 43 by
        // 50 at key 98. Each Point equals its source.
        mAtlasMap.put(97, new AtlasData("placeholder_empty",
                new Rect(2,930,73,1001), false,
                new Rect(0,0,71,71), new Point(71,71),mSize));
        mAtlasMap.put(98, new AtlasData("placeholder_locked",
                new Rect(539,317,582,367), false,
                new Rect(0,0,43,50), new Point(43,50),mSize));
        mAtlasMap.put(99, new AtlasData("rec_overlay",
                new Rect(169,716,303,850), false,
                new Rect(0,0,134,134), new Point(134,134),mSize));
        mAtlasMap.put(100, new AtlasData("record_indicator",
                new Rect(542,939,556,954), false,
                new Rect(0,0,14,15), new Point(14,15),mSize));
        // Keys 101 to 107 all use a 115 by 115 region with the boolean false. Key 36 has the same
        // size. The sources sit at different places in the texture, for example 419,317 here and
        // 434,677 at key 107.
        mAtlasMap.put(101, new AtlasData("shutter_1",
                new Rect(419,317,534,432), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        mAtlasMap.put(102, new AtlasData("shutter_2",
                new Rect(285,855,400,970), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        mAtlasMap.put(103, new AtlasData("shutter_3",
                new Rect(314,506,429,621), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        mAtlasMap.put(104, new AtlasData("shutter_4",
                new Rect(314,626,429,741), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        mAtlasMap.put(105, new AtlasData("shutter_5",
                new Rect(434,437,549,552), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        mAtlasMap.put(106, new AtlasData("shutter_6",
                new Rect(434,557,549,672), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        mAtlasMap.put(107, new AtlasData("shutter_7",
                new Rect(434,677,549,792), false,
                new Rect(0,0,115,115), new Point(115,115),mSize));
        // The two switch entries have the same 34 by 25 source size in a 35 by 25 Point, but they
        // differ in offset. This one is at x 0, leaving the rightmost column outside.
        mAtlasMap.put(108, new AtlasData("switch_off",
                new Rect(554,423,588,448), true,
                new Rect(0,0,34,25), new Point(35,25),mSize));
        // This one is at x 1, leaving the leftmost column outside. Moving a source rectangle in
        // the texture means keeping its width and height equal to this second rectangle's.
        mAtlasMap.put(109, new AtlasData("switch_on",
                new Rect(554,453,588,478), true,
                new Rect(1,0,35,25), new Point(35,25),mSize));
    }
}
