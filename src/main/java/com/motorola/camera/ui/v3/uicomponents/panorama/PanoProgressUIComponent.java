/*
 * Draws the panorama capture feedback: a progress bar along the pan axis, a pair of direction
 * arrows and a message box, all moved and rotated to suit the device orientation and the pan
 * direction. Camera state callbacks drive its lifecycle: it subscribes to PANO_PROGRESS
 * notifications in PANO_INIT, arms itself on entering PANO_CAPTURE, and unsubscribes and hides in
 * ERROR, PANO_CLEANUP and CLOSE. Each notification Bundle goes through onUpdate into
 * handleMosaicViewFinderInfo. On the first clear movement, that method picks the pan direction and
 * looks up layout rules and arrow visibility in static tables keyed by orientation and direction.
 * It then feeds progress to the bar, switches between the normal and warning indicator, and fires
 * a shutter event once progress reaches the computed max sweep angle. The mCapturing flag, set and
 * cleared only by the state callbacks, gates all progress handling.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.uicomponents.AbstractComponent;
import com.motorola.camera.ui.v3.widgets.PanoProgressBar;
import com.motorola.camera.ui.v3.widgets.RotateLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is the UI component responsible for drawing the panning progress bar, direction arrows and error messages
 */
public class PanoProgressUIComponent extends AbstractComponent implements Notifier.Listener {

    private static final String TAG = PanoProgressUIComponent.class.getSimpleName();

    // pano panning speed threshold in degrees
    private static final float PANNING_SPEED_THRESHOLD = 2.5f;

    /**
     * Entries for the progress sub layout keyed by orientation and pan direction; each holds
     * width, height, the rotation later given to mProgressLayout, a list of RelativeLayout rules
     * and a margin.
     */
    private static final Map<ParamKey, CustomLayoutParams> mProgressBarParams =
            new HashMap<>();
    /**
     * Entries that place the message box relative to the progress sub layout, one per orientation
     * and direction.
     */
    private static final Map<ParamKey, CustomLayoutParams> mErrorParams =
            new HashMap<>();
    /**
     * Entries that place the left arrow relative to the progress bar layout, with the rotation for
     * mLeftArrowLayout.
     */
    private static final Map<ParamKey, CustomLayoutParams> mLeftArrowParams =
            new HashMap<>();
    /**
     * Mirror of the left-arrow table: for every key, the same rotation and the opposite side of
     * the bar.
     */
    private static final Map<ParamKey, CustomLayoutParams> mRightArrowParams =
            new HashMap<>();
    /**
     * Selects which arrow is shown from the sign of progress, the orientation and the pan
     * direction.
     */
    private static final Map<ArrowKey, ArrowVisibility> mArrowVisibilityMap =
            new HashMap<>();

    static {
        // Runs once when the class is loaded and fills the layout tables and the arrow table for
        // orientations 0, 90, 180 and 270 crossed with both directions. The two margins are pixel
        // sizes read from app resources at that moment.
        float smallMargin = CameraApp.getInstance().getResources().
                getDimensionPixelSize(R.dimen.panorama_progressbar_margin);
        float normalMargin = CameraApp.getInstance().getResources().
                getDimensionPixelSize(R.dimen.panorama_progressbar_margin_normal);
        // Error and arrow entries carry this zero margin; applyLayoutParams writes an entry's
        // margin into bottomMargin only.
        float noMargin = 0.0f;

        /* Progress Bar */
        mProgressBarParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 1},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}},
                        smallMargin));
        // Across the progress bar entries, a MATCH_PARENT width always pairs with rotation 180 and
        // a MATCH_PARENT height with 270. Exactly one of the four parent-edge rules is 1 and the
        // rest are 0, so the edge set by the previous key is cleared. Here, orientation 0 with a
        // vertical pan stretches the bar over the full height, pinned to the right edge.
        mProgressBarParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 1},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}},
                        normalMargin));

        // Same layout as the 0/VERTICAL entry, so at orientation 90 a horizontal pan also gives a
        // full-height bar on the right edge.
        mProgressBarParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 1},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}},
                        normalMargin));
        // Full-width bar pinned to the top edge.
        mProgressBarParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 1}},
                        normalMargin));

        // Same as 90/VERTICAL: a full-width bar at the top.
        mProgressBarParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 1}},
                        normalMargin));
        // Full-height bar pinned to the left edge.
        mProgressBarParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 1},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}},
                        normalMargin));

        // Same as 180/VERTICAL, a full-height bar on the left.
        mProgressBarParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 270,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 1},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 0},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}},
                        normalMargin));
        // Same as 0/HORIZONTAL, including smallMargin; these two bottom-pinned entries are the
        // only ones using smallMargin.
        mProgressBarParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.ALIGN_PARENT_LEFT, 0},
                                {RelativeLayout.ALIGN_PARENT_BOTTOM, 1},
                                {RelativeLayout.ALIGN_PARENT_RIGHT, 0},
                                {RelativeLayout.ALIGN_PARENT_TOP, 0}},
                        smallMargin));

        /* Error Message Box */
        mErrorParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, R.id.pano_progress_sub_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));
        // Each error entry lists all six verbs, with one anchor to the sub layout and one
        // centering rule, so switching keys clears the relation an earlier key set. The box always
        // lands on the side of the bar away from the edge the bar is pinned to; here the bar is on
        // the right, so the box is left of it and centered vertically.
        mErrorParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.LEFT_OF, R.id.pano_progress_sub_layout},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));

        // Matches 0/VERTICAL, just as the bar entries for these two keys match.
        mErrorParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.LEFT_OF, R.id.pano_progress_sub_layout},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));
        // The bar is pinned to the top for this key, so the box goes below it, centered
        // horizontally.
        mErrorParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_progress_sub_layout},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));

        // Same placement as 90/VERTICAL, since the bar is again at the top.
        mErrorParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_progress_sub_layout},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));
        // The bar is on the left edge, so the box sits to its right, centered vertically.
        mErrorParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, R.id.pano_progress_sub_layout},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));

        // Same as 180/VERTICAL.
        mErrorParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, R.id.pano_progress_sub_layout},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));
        // Bottom-pinned bar as at 0/HORIZONTAL, so the box goes above it again.
        mErrorParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.ABOVE, R.id.pano_progress_sub_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));
        /* Left Arrow */

        mLeftArrowParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.LEFT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));
        // Arrow entries follow the bar. When the bar runs horizontally, the arrow sits beside it
        // and is centered vertically. When the bar runs vertically, the arrow sits above or below
        // it and is centered horizontally. Here the left arrow goes below the full-height bar, its
        // layout turned 90.
        mLeftArrowParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));

        // Same as 0/VERTICAL because the bar layout for both keys is the same.
        mLeftArrowParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));
        // Bar across the top: the left arrow goes to its right, turned 180.
        mLeftArrowParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));

        // Same as 90/VERTICAL.
        mLeftArrowParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));
        // Bar on the left edge: the left arrow goes above it, turned 270.
        mLeftArrowParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));

        // Same as 180/VERTICAL.
        mLeftArrowParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));
        // Bottom-pinned bar as at 0/HORIZONTAL: the left arrow is again left of it with no
        // rotation.
        mLeftArrowParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.LEFT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));

        /* Right Arrow */
        mRightArrowParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));
        // The right arrow entry for each key keeps the left arrow's rotation and takes the
        // opposite side; here it is above the bar where the left one is below.
        mRightArrowParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));

        // Same as 0/VERTICAL, mirroring the left-arrow table.
        mRightArrowParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 90,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));
        // Bar across the top, turned 180, so the right arrow is left of the bar while the left
        // arrow is right of it.
        mRightArrowParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.LEFT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));

        // Same as 90/VERTICAL.
        mRightArrowParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 180,
                        new int[][] {{RelativeLayout.LEFT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));
        // Bar on the left edge: the right arrow goes below, opposite the left arrow above.
        mRightArrowParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));

        // Same as 180/VERTICAL.
        mRightArrowParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 270,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, 0},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.CENTER_HORIZONTAL, 1},
                                {RelativeLayout.CENTER_VERTICAL, 0}},
                        noMargin));
        // Bottom-pinned bar: the right arrow is right of it, matching 0/HORIZONTAL.
        mRightArrowParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 0,
                        new int[][] {{RelativeLayout.LEFT_OF, 0},
                                {RelativeLayout.RIGHT_OF, R.id.pano_pan_progress_bar_layout},
                                {RelativeLayout.ABOVE, 0},
                                {RelativeLayout.BELOW, 0},
                                {RelativeLayout.CENTER_HORIZONTAL, 0},
                                {RelativeLayout.CENTER_VERTICAL, 1}},
                        noMargin));

        /* Left/Right Arrow Visibility Maps */
        mArrowVisibilityMap.put(new ArrowKey(true, 0, Direction.HORIZONTAL),
                new ArrowVisibility(true, false));
        // Each pair of entries flips visibility with the sign of progress, and every entry shows
        // exactly one arrow. At 0/HORIZONTAL a positive progress shows the left arrow and a
        // negative one shows the right.
        mArrowVisibilityMap.put(new ArrowKey(false, 0, Direction.HORIZONTAL),
                new ArrowVisibility(false, true));

        // For 0/VERTICAL, 90/HORIZONTAL and 270/VERTICAL, positive progress likewise shows the
        // left arrow.
        mArrowVisibilityMap.put(new ArrowKey(true, 0, Direction.VERTICAL),
                new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(false, 0, Direction.VERTICAL),
                new ArrowVisibility(false, true));

        mArrowVisibilityMap.put(new ArrowKey(true, 90, Direction.HORIZONTAL),
                new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(false, 90, Direction.HORIZONTAL),
                new ArrowVisibility(false, true));

        // For 90/VERTICAL, both 180 keys and 270/HORIZONTAL, the pattern is reversed: positive
        // progress shows the right arrow.
        mArrowVisibilityMap.put(new ArrowKey(true, 90, Direction.VERTICAL),
                new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 90, Direction.VERTICAL),
                new ArrowVisibility(true, false));

        mArrowVisibilityMap.put(new ArrowKey(true, 180, Direction.HORIZONTAL),
                new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 180, Direction.HORIZONTAL),
                new ArrowVisibility(true, false));

        mArrowVisibilityMap.put(new ArrowKey(true, 180, Direction.VERTICAL),
                new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 180, Direction.VERTICAL),
                new ArrowVisibility(true, false));

        mArrowVisibilityMap.put(new ArrowKey(true, 270, Direction.HORIZONTAL),
                new ArrowVisibility(false, true));
        mArrowVisibilityMap.put(new ArrowKey(false, 270, Direction.HORIZONTAL),
                new ArrowVisibility(true, false));

        mArrowVisibilityMap.put(new ArrowKey(true, 270, Direction.VERTICAL),
                new ArrowVisibility(true, false));
        mArrowVisibilityMap.put(new ArrowKey(false, 270, Direction.VERTICAL),
                new ArrowVisibility(false, true));
    }

    // Nominal pixel length used in the max sweep angle computation
    private static final int NOM_SWEEP_RESOLUTION = 640;
    /**
     * Upper bound for both the bar's max progress and the auto-stop limit; setMaxSweepAngle never
     * yields more.
     */
    private static final int MAX_SWEEP_ANGLE = 160;

    /**
     * Returned by viewStubInflationStates; holds only PANO_INIT and is wrapped unmodifiable, so
     * callers cannot alter it.
     */
    private static final List<States> sInflationStates;

    static {
        List<States> inflationStates = new ArrayList<States>();
        inflationStates.add(States.PANO_INIT);
        sInflationStates = Collections.unmodifiableList(inflationStates);
    }

    private PanoProgressBar mProgressBar;
    /**
     * Receives the rotation from the bar entry, while mProgressSubLayout receives that entry's
     * size and rules.
     */
    private RotateLayout mProgressLayout;
    private RotateLayout mErrorLayout;
    private RelativeLayout mProgressSubLayout;
    private TextView mErrorMessageView;
    private RotateLayout mLeftArrowLayout;
    private RotateLayout mRightArrowLayout;
    private ImageView mLeftArrow;
    private ImageView mRightArrow;
    /**
     * Last value from setMaxSweepAngle; used both as the bar's maximum and as the progress
     * magnitude that triggers the auto stop.
     */
    private int mMaxSweepAngle;
    /**
     * True only between entering and leaving PANO_CAPTURE, or until ERROR, PANO_CLEANUP or CLOSE;
     * handleMosaicViewFinderInfo does nothing while it is false.
     */
    private boolean mCapturing;
    /**
     * Normal indicator colour; mIndicatorColorFast replaces it while a warning is shown.
     */
    private int mIndicatorColor;
    private int mIndicatorColorFast;

    public PanoProgressUIComponent(View parent, EventListener eventHandler) {
        super(parent, eventHandler);
    }

    /**
     * Sets up or tears down the widgets for each camera state entered; states not listed are
     * ignored.
     */
    @Override
    public void onCameraStateEntry(States stateOn) {
        super.onCameraStateEntry(stateOn);
        switch (stateOn) {
            case PANO_INIT: {
                // Notifications that arrive before PANO_CAPTURE are dropped by the mCapturing
                // check, so subscribing early does no harm.
                Notifier.getInstance().addListener(Notifier.TYPE.PANO_PROGRESS, this);
            } break;
            case PANO_CAPTURE: {
                // The views are used here without an isViewStubInflated check, so inflateViewStub
                // must already have run by the time capture starts.
                mParentView.setVisibility(View.VISIBLE);
                // The bar and arrows start hidden; handleMosaicViewFinderInfo shows them once the
                // pan direction is known, using the bar's hidden state as its trigger.
                mProgressBar.setVisibility(View.GONE);
                mLeftArrowLayout.setVisibility(View.GONE);
                mRightArrowLayout.setVisibility(View.GONE);
                // Clears the previous capture, then gives the bar a max for a horizontal pan so it
                // has a bound before any direction is chosen.
                mProgressBar.reset();
                mProgressBar.setIndicatorWidth(20);
                setMaxSweepAngle(Direction.HORIZONTAL);
                mProgressBar.setMaxProgress(mMaxSweepAngle);
                // Setting this last means no notification is handled until the bar has been reset
                // and bounded.
                mCapturing = true;
            } break;
            case PANO_GET_PREVIEW: {
                // Reuses the message box to show the preparing text; leaving PANO_GET_PREVIEW
                // hides the whole parent view.
                mErrorMessageView.setText(R.string.dialog_panorama_preparing_panorama);
                mErrorLayout.setVisibility(View.VISIBLE);
            } break;
            case ERROR:
                // fall through
            case PANO_CLEANUP:
                // fall through
            case CLOSE: {
                // The listener is removed in every case, but hiding is guarded because these
                // states can be entered before the stub was inflated, when the fields are still
                // null.
                Notifier.getInstance().removeListener(Notifier.TYPE.PANO_PROGRESS, this);
                if (isViewStubInflated()) {
                    mParentView.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.GONE);
                    mLeftArrowLayout.setVisibility(View.GONE);
                    mRightArrowLayout.setVisibility(View.GONE);
                    mCapturing = false;
                }
            } break;
            default:
                break;
        }
    }

    /**
     * Hides what the state being left had shown; other states are ignored.
     */
    @Override
    public void onCameraStateExit(States stateOff) {
        super.onCameraStateExit(stateOff);

        switch (stateOff) {
            case PANO_CAPTURE: {
                // Hides the per-capture widgets but leaves mParentView visible, so
                // PANO_GET_PREVIEW can still show its message.
                mProgressBar.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.GONE);
                mLeftArrowLayout.setVisibility(View.GONE);
                mRightArrowLayout.setVisibility(View.GONE);
                // Clearing the flag makes later notifications a no-op, which also stops any
                // further shutter events from the auto stop.
                mCapturing = false;
            } break;
            case PANO_GET_PREVIEW:
                // Ends the preparing message by hiding the parent, and with it every child.
                mParentView.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Rotate this component
     */
    @Override
    public void rotate(int degree) {
        if (Util.VERBOSE) {
            Log.v(TAG, "rotate: " + degree);
        }
        super.rotate(degree);
        // inflateViewStub sets mViewStub to null, so this applies the orientation only after
        // inflation; before that, inflateViewStub applies mOrientation itself.
        if (mViewStub == null) {
            mErrorLayout.setOrientation(degree);
        }
    }

    /**
     * This method is invoked when broadcast notification is sent
     *
     * @param type Type of the listener
     * @param data Any data
     */
    @Override
    public void onUpdate(Notifier.TYPE type, Object data) {
        // The cast comes before the type test, so data must be a Bundle for every type delivered
        // to this listener.
        Bundle bundle = (Bundle) data;

        if (type == Notifier.TYPE.PANO_PROGRESS) {
            handleMosaicViewFinderInfo(bundle);
        }
    }

    @Override
    protected void inflateViewStub() {
        mParentView = mViewStub.inflate();
        // Nulling the stub marks inflation as done; rotate relies on this.
        mViewStub = null;
        mProgressBar = ((PanoProgressBar) mParentView.findViewById(R.id.pano_pan_progress_bar));
        mProgressLayout = (RotateLayout) mParentView.findViewById(R.id.pano_pan_progress_bar_layout);
        mProgressSubLayout = (RelativeLayout) mParentView.findViewById(R.id.pano_progress_sub_layout);

        // Panning progress bar
        Resources res = CameraApp.getInstance().getApplicationContext().getResources();
        // Both indicator colours are cached so each update can swap them without a resource
        // lookup.
        mIndicatorColor = res.getColor(R.color.pano_progress_indication);
        mIndicatorColorFast = res.getColor(R.color.pano_progress_indication_fast);
        mProgressBar.setBackgroundColor(res.getColor(R.color.pano_progress_empty));
        mProgressBar.setDoneColor(res.getColor(R.color.pano_progress_done));
        mProgressBar.setIndicatorColor(mIndicatorColor);

        mErrorLayout = (RotateLayout) mParentView.findViewById(R.id.pano_pan_error_msg_layout);
        mErrorMessageView = (TextView) mParentView.findViewById(R.id.pano_pan_error_msg);

        mLeftArrowLayout = (RotateLayout) mParentView.findViewById(R.id.pano_progress_left_arrow_layout);
        mRightArrowLayout = (RotateLayout) mParentView.findViewById(R.id.pano_progress_right_arrow_layout);
        mLeftArrow = (ImageView) mParentView.findViewById(R.id.pano_progress_left_arrow);
        mRightArrow = (ImageView) mParentView.findViewById(R.id.pano_progress_right_arrow);

        // Catches up with rotations that happened before inflation, when rotate skipped the error
        // layout.
        mErrorLayout.setOrientation(mOrientation);
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    /**
     * Handles one progress sample. On the first clear movement of a capture it lays out and shows
     * the bar and one arrow. It then updates progress, picks the too-fast, wrong-direction or
     * normal indicator, and dispatches the shutter event at the sweep limit.
     */
    private void handleMosaicViewFinderInfo(Bundle data) {
        if (mCapturing) {
            if (Util.VERBOSE) Log.v(TAG, "handleMosaicViewFinderInfo");
            // Bundle.getFloat returns 0 for a missing key, so a bundle without these keys reads as
            // no motion and no progress.
            float panningRateXInDegree = data.getFloat("panningRateX");
            float panningRateYInDegree = data.getFloat("panningRateY");
            float progressX = data.getFloat("progressX");
            float progressY = data.getFloat("progressY");
            if (Util.VERBOSE) {
                Log.v(TAG, "onProgress  panningRateX:" + panningRateXInDegree +
                        ", panningRateY:" + panningRateYInDegree + ", progressX:" + progressX +
                        ", progressY:" + progressY);
            }

            // progress along the major direction (the axis with the larger progress)
            int progress = (int) ((Math.abs(progressX) > Math.abs(progressY)) ? progressX : progressY);

            // progress is the larger-magnitude axis value, cut toward zero by the int cast:
            // progressX 7.8 and progressY -2 give 7, and on a tie progressY is used. Setup runs on
            // the first update whose truncated magnitude exceeds 5 while the bar is still GONE, so
            // a reading of 5.9 truncates to 5 and does not trigger it.
            if (!mProgressBar.isShown() && Math.abs(progress) > 5) {
                Direction direction;
                // The choice swaps with orientation. At 0 or 180, progressX 8 and progressY 1 give
                // VERTICAL; at 90 the same values give HORIZONTAL. A tie gives HORIZONTAL in both
                // branches.
                if (mOrientation == 0 || mOrientation == 180) {
                    direction = Math.abs(progressX) > Math.abs(progressY) ? Direction.VERTICAL : Direction.HORIZONTAL;
                } else {
                    direction = Math.abs(progressX) < Math.abs(progressY) ? Direction.VERTICAL : Direction.HORIZONTAL;
                }

                // Layout moves first; then the max sweep is recomputed for the chosen direction
                // and given to the bar before the bar becomes visible.
                movePanProgressBar(direction);
                setMaxSweepAngle(direction);

                mProgressBar.setMaxProgress(mMaxSweepAngle);
                mProgressBar.setVisibility(View.VISIBLE);

                // progress is nonzero here because its magnitude exceeds 5, so its sign is always
                // defined. The table holds keys only for orientations 0, 90, 180 and 270.
                ArrowVisibility arrowVisibility =
                        mArrowVisibilityMap.get(new ArrowKey(progress > 0, mOrientation, direction));
                mLeftArrowLayout.setVisibility(arrowVisibility.mLeftVisible ? View.VISIBLE : View.GONE);
                mRightArrowLayout.setVisibility(arrowVisibility.mRightVisible ? View.VISIBLE : View.GONE);
            }

            // The bar receives every sample, and its boolean result decides below whether the
            // wrong-direction message appears.
            boolean correctDirection = mProgressBar.setProgress(progress);

            // Speed is tested first, so a pan that is too fast shows that message even when the
            // direction is also wrong. The wrong-direction branch leaves the arrows' enabled state
            // as it was; only the last branch restores the normal colour and hides the box.
            if (Math.abs(panningRateXInDegree) > PANNING_SPEED_THRESHOLD ||
                    Math.abs(panningRateYInDegree) > PANNING_SPEED_THRESHOLD) {
                showTooFastIndication();
            } else if (!correctDirection) {
                showWrongDirectError();
            } else {
                hideTooFastIndication();
            }

            // The test uses the magnitude, so a pan of either sign stops capture; with
            // mMaxSweepAngle 94, progress -94 fires. The event repeats on each update that meets
            // the limit while mCapturing stays true.
            if (Math.abs(progress) >= mMaxSweepAngle) {
                // Auto stop if the panning has covered the max sweep angle
                mEventHandler.dispatchEvent(new Event(Event.ACTION.SHUTTER_BUTTON_CLICKED));
            }
        }
    }

    /**
     * Shows the wrong-direction text in the warning colour; the arrows' enabled state is not
     * changed here.
     */
    private void showWrongDirectError() {
        mProgressBar.setIndicatorColor(mIndicatorColorFast);
        mErrorMessageView.setText(CameraApp.getInstance().getResources().
                getString(R.string.dialog_panorama_wrong_direction));
        mErrorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Warning colour and text, plus both arrows enabled; hideTooFastIndication reverses all three.
     */
    private void showTooFastIndication() {
        mProgressBar.setIndicatorColor(mIndicatorColorFast);
        mErrorMessageView.setText(CameraApp.getInstance().getResources().
                        getString(R.string.dialog_panorama_too_fast));
        mErrorLayout.setVisibility(View.VISIBLE);
        mLeftArrow.setEnabled(true);
        mRightArrow.setEnabled(true);
    }

    /**
     * Restores the normal state after either warning, since it also hides the shared message box.
     */
    private void hideTooFastIndication() {
        mProgressBar.setIndicatorColor(mIndicatorColor);
        mErrorLayout.setVisibility(View.GONE);
        mLeftArrow.setEnabled(false);
        mRightArrow.setEnabled(false);
    }

    /**
     * Applies the table entries for the current orientation and the chosen direction to the
     * message box, both arrows and the bar.
     */
    private void movePanProgressBar(Direction direction) {
        if (Util.DEBUG) {
            Log.d(TAG, "movePanProgressBar orientation: " + mOrientation +
                    " horizontal:" + (direction == Direction.HORIZONTAL));
        }

        // All four lookups share one key, and the tables were filled only for orientations 0, 90,
        // 180 and 270.
        ParamKey paramKey = new ParamKey(mOrientation, direction);
        CustomLayoutParams progressBarParams = mProgressBarParams.get(paramKey);
        CustomLayoutParams errorParams = mErrorParams.get(paramKey);
        CustomLayoutParams leftArrowParams = mLeftArrowParams.get(paramKey);
        CustomLayoutParams rightArrowParams = mRightArrowParams.get(paramKey);

        // The error layout gets rules only; its rotation stays whatever rotate last set.
        applyLayoutParams(mErrorLayout, errorParams);
        applyLayoutParams(mLeftArrowLayout, leftArrowParams);
        applyLayoutParams(mRightArrowLayout, rightArrowParams);
        applyLayoutParams(mProgressSubLayout, progressBarParams);
        // The bar entry's rotation goes to mProgressLayout, while its rules went to
        // mProgressSubLayout just above.
        mProgressLayout.setOrientation(progressBarParams.mOrientation);
        mLeftArrowLayout.setOrientation(leftArrowParams.mOrientation);
        mRightArrowLayout.setOrientation(rightArrowParams.mOrientation);
        // Asks for a new layout pass so the moved bar and its anchored siblings are remeasured
        // together.
        mProgressSubLayout.requestLayout();
    }

    /**
     * Edits the view's current LayoutParams in place, so the view must sit inside a RelativeLayout
     * or the cast fails.
     */
    private static void applyLayoutParams(View view, CustomLayoutParams customLayoutParams) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.width = customLayoutParams.mWidth;
        params.height = customLayoutParams.mHeight;

        for (int[] rule : customLayoutParams.mRules) {
            // A value of 1 turns on a flag verb. Any other value, including 0, is passed as the
            // anchor, and RelativeLayout treats 0 as the rule being unset, which clears what an
            // earlier key may have set.
            if (rule[1] == 1) {
                params.addRule(rule[0]);
            } else {
                params.addRule(rule[0], rule[1]);
            }
        }

        // Only the bottom margin is written; the other margins keep their previous values.
        params.bottomMargin = (int) customLayoutParams.mMargin;

        // Setting the params back is what makes the view pick up the edited width, height, rules
        // and margin.
        view.setLayoutParams(params);
    }

    /**
     * Scales the nominal sweep by how many preview pixels lie along the pan, and stores the result
     * in mMaxSweepAngle.
     */
    private void setMaxSweepAngle(Direction direction) {
        PreviewSize s = CameraApp.getInstance().getSettings().getPreviewSizeSetting().getValue();

        // At orientation 0 or 180 a horizontal pan uses the preview height and a vertical pan uses
        // the width; at other orientations the pairing is reversed.
        int numPixels = mOrientation == 0 || mOrientation == 180 ? ((Direction.HORIZONTAL == direction) ? s.height : s.width) :
                ((Direction.HORIZONTAL == direction) ? s.width : s.height);
        // Computes 640 divided by the pixel count, times 160, truncated and capped at 160. For
        // 1080 px: 0.5926 × 160 = 94.8, giving 94; for 480 px: 213.3, capped to 160. A count of 0
        // divides to infinity, the cast gives Integer.MAX_VALUE, and the cap yields 160.
        int maxSweepAngle = Math.min((int) (NOM_SWEEP_RESOLUTION / (float) numPixels * MAX_SWEEP_ANGLE), MAX_SWEEP_ANGLE);

        if (Util.VERBOSE) {
            Log.v(TAG, "Max sweep angle: " + maxSweepAngle);
        }

        mMaxSweepAngle = maxSweepAngle;
    }

    /**
     * Immutable pair telling which of the two arrow layouts to show for one ArrowKey.
     */
    private static class ArrowVisibility {
        public final boolean mLeftVisible;
        public final boolean mRightVisible;

        public ArrowVisibility(boolean leftVisible, boolean rightVisible) {
            mLeftVisible = leftVisible;
            mRightVisible = rightVisible;
        }
    }

    /**
     * Value key for mArrowVisibilityMap; a fresh key built on each lookup finds the static entry
     * because equals and hashCode compare all three fields.
     */
    private static class ArrowKey {
        public final boolean mProgressPositive;
        public final int mOrientation;
        public final Direction mDirection;

        ArrowKey(boolean progressPositive, int orientation, Direction direction) {
            mProgressPositive = progressPositive;
            mOrientation = orientation;
            mDirection = direction;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            // getClass rather than instanceof, so only exact ArrowKey instances can be equal.
            if (o == null || getClass() != o.getClass()) return false;

            ArrowKey arrowKey = (ArrowKey) o;

            if (mOrientation != arrowKey.mOrientation) return false;
            if (mProgressPositive != arrowKey.mProgressPositive) return false;

            return mDirection == arrowKey.mDirection;
        }

        @Override
        public int hashCode() {
            // Same fields as equals, keeping the two consistent; for example, true, 90 gives 1 ×
            // 31 + 90 = 121, then 121 × 31 = 3751 plus the direction's hash.
            int result = mProgressPositive ? 1 : 0;
            result = 31 * result + mOrientation;
            result = 31 * result + (mDirection != null ? mDirection.hashCode() : 0);

            return result;
        }
    }
}
