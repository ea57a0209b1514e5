/*
 * Drives the panorama saving screen: a progress bar, a status message, the captured mosaic preview
 * and a cancel button, each placed and rotated to match the device orientation and sweep
 * direction. From PANO_INIT until PANO_CLEANUP, ERROR or CLOSE it listens on the Notifier for
 * three update types: sweep angles choose the direction, preview updates set the image and
 * relayout, and saving progress drives the bar. The views exist only after inflateViewStub runs,
 * so layout work waits until the stub is gone. updateLayout looks up each view's placement in
 * three static tables keyed by orientation and direction, then applies it through
 * applyLayoutParams.
 */
package com.motorola.camera.ui.v3.uicomponents.panorama;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.Notifier.TYPE;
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

public class PanoSavingUIComponent extends AbstractComponent implements Notifier.Listener{

    private PanoProgressBar mProgressBar;
    private ImageView mPreviewImage;
    private RotateLayout mProgressLayout;
    private RotateLayout mMessageLayout;
    private RotateLayout mPreviewImageLayout;
    private RelativeLayout mProgressSubLayout;
    private ImageView mCancelButton;
    /**
     * Orientation the mosaic was captured in, taken from the last PANO_PREVIEW bundle. It stays 0
     * until the first one arrives.
     */
    private int mCapturedOrientation;

    /**
     * Sweep direction inferred from PANO_PROGRESS. A change only reaches the screen at the next
     * updateLayout call.
     */
    private Direction mDirection = Direction.HORIZONTAL;

    private static final String TAG = PanoSavingUIComponent.class.getSimpleName();

    /**
     * The three tables are filled once in the static block below and shared by all instances. Each
     * holds eight entries: one for each of the orientations 0, 90, 180 and 270 in each direction.
     * Lookups build a new ParamKey, so they find an entry only if ParamKey compares by value.
     */
    private static final Map<ParamKey, CustomLayoutParams> mProgressBarParams = new HashMap<ParamKey, CustomLayoutParams>();
    private static final Map<ParamKey, CustomLayoutParams> mMessageParams = new HashMap<ParamKey, CustomLayoutParams>();
    private static final Map<ParamKey, CustomLayoutParams> mCancelParams = new HashMap<ParamKey, CustomLayoutParams>();
    static {
        float progresBarMargin = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.panorama_progressbar_margin);
        float progresBarMarginNormal = CameraApp.getInstance().getResources().getDimensionPixelSize(R.dimen.panorama_progressbar_margin_normal);
        float margin = 0;

        // The progress bar's rotation is the orientation plus 90 when the direction is VERTICAL,
        // taken mod 360. For example, (90, VERTICAL) gives 180 and (270, VERTICAL) wraps to 0.
        // Rotation 0 docks the bar full width at the bottom, 90 full height at the right, 180 full
        // width at the top and 270 full height at the left. Only the two rotation-0 entries use
        // the larger progress bar margin; the other six use the normal one.
        mProgressBarParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        0, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                                progresBarMargin));

        // Every rule array names all four parent-edge verbs and sets 0 on those to drop.
        // applyLayoutParams edits the view's existing params, so a rule from the previous
        // placement would otherwise stay in force.
        mProgressBarParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                        90, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 1 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                                progresBarMarginNormal));

        mProgressBarParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                        90, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 1 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                                progresBarMarginNormal));

        mProgressBarParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        180, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 1 } },
                                progresBarMarginNormal));

        mProgressBarParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        180, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 1 } },
                                progresBarMarginNormal));

        mProgressBarParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                        270, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                                progresBarMarginNormal));

        mProgressBarParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT,
                        270, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                                progresBarMarginNormal));

        mProgressBarParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                         0, new int[][] { { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.ALIGN_PARENT_TOP, 0 } },
                                progresBarMargin));

        // The message's rotation always equals the orientation, whatever the direction, and its
        // margin is 0. It sits at the top, centred horizontally, for orientation 0 and for (270,
        // VERTICAL), and at the bottom, centred, for orientation 180 and for (90, VERTICAL). It
        // sits at the left edge, vertically centred, for (90, HORIZONTAL) and at the right edge
        // for (270, HORIZONTAL). Each array sets or clears all six verbs.
        mMessageParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        0, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 1 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 },
                                { RelativeLayout.CENTER_VERTICAL, 0 } }, margin));

        mMessageParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        0, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 1 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 },
                                { RelativeLayout.CENTER_VERTICAL, 0 } }, margin));

        mMessageParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        90, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 1 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 1 } },
                                margin));

        mMessageParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        90, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 },
                                { RelativeLayout.CENTER_VERTICAL, 0 } }, margin));

        mMessageParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        180, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 },
                                { RelativeLayout.CENTER_VERTICAL, 0 } }, margin));

        mMessageParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        180, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 1 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 },
                                { RelativeLayout.CENTER_VERTICAL, 0 } }, margin));

        mMessageParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        270, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 0 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 1 },
                                { RelativeLayout.CENTER_HORIZONTAL, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 1 } },
                                margin));

        mMessageParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        270, new int[][] { { RelativeLayout.ALIGN_PARENT_TOP, 1 },
                                { RelativeLayout.ALIGN_PARENT_BOTTOM, 0 },
                                { RelativeLayout.ALIGN_PARENT_LEFT, 0 },
                                { RelativeLayout.ALIGN_PARENT_RIGHT, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 },
                                { RelativeLayout.CENTER_VERTICAL, 0 } }, margin));

        // The cancel button rules anchor to the progress bar's RotateLayout by its id, so the
        // button's position depends on where the bar was put. The stored rotation is 0 for
        // orientation 0 and 90 for every other orientation, and all margins are 0.
        float cancelLayoutmargin = 0;
        float determineRotation = 90;

        // The button's side of the bar is as follows: (0, H) right of, (0, V) below, (90, H)
        // above, (90, V) right of, (180, H) left of, (180, V) above, (270, H) below and (270, V)
        // left of. The left and right cases pair with CENTER_VERTICAL, and the above and below
        // cases with CENTER_HORIZONTAL.
        mCancelParams.put(new ParamKey(0, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        0,
                        new int[][] {
                                { RelativeLayout.RIGHT_OF, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.LEFT_OF, 0 },
                                { RelativeLayout.ABOVE, 0 },
                                { RelativeLayout.BELOW, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 1 },
                                { RelativeLayout.CENTER_HORIZONTAL, 0 } }, (int) cancelLayoutmargin));

        mCancelParams.put(new ParamKey(0, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        0,
                        new int[][] { { RelativeLayout.RIGHT_OF, 0 },
                                { RelativeLayout.LEFT_OF, 0 },
                                { RelativeLayout.ABOVE, 0 },
                                { RelativeLayout.BELOW, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.CENTER_VERTICAL, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 } },
                                (int) cancelLayoutmargin));

        mCancelParams.put(new ParamKey(90, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        (int) determineRotation,
                        new int[][] { { RelativeLayout.RIGHT_OF, 0 },
                                { RelativeLayout.LEFT_OF, 0 },
                                { RelativeLayout.ABOVE, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.BELOW, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 } },
                                (int) cancelLayoutmargin));

        mCancelParams.put(new ParamKey(90, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        (int) determineRotation,
                        new int[][] { { RelativeLayout.RIGHT_OF, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.LEFT_OF, 0 },
                                { RelativeLayout.ABOVE, 0 },
                                { RelativeLayout.BELOW, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 1 },
                                { RelativeLayout.CENTER_HORIZONTAL, 0 } }, (int) cancelLayoutmargin));

        mCancelParams.put(new ParamKey(180, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        (int) determineRotation,
                        new int[][] {{ RelativeLayout.RIGHT_OF, 0 },
                                { RelativeLayout.LEFT_OF, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.ABOVE, 0 },
                                { RelativeLayout.BELOW, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 1 },
                                { RelativeLayout.CENTER_HORIZONTAL, 0 } },
                        (int) cancelLayoutmargin));

        mCancelParams.put(new ParamKey(180, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        (int) determineRotation,
                        new int[][] {{ RelativeLayout.RIGHT_OF, 0 },
                                { RelativeLayout.LEFT_OF, 0 },
                                { RelativeLayout.ABOVE, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.BELOW, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 } },
                        (int) cancelLayoutmargin));

        mCancelParams.put(new ParamKey(270, Direction.HORIZONTAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        (int) determineRotation,
                        new int[][] { { RelativeLayout.RIGHT_OF, 0 },
                                { RelativeLayout.LEFT_OF, 0 },
                                { RelativeLayout.ABOVE, 0 },
                                { RelativeLayout.BELOW, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.CENTER_VERTICAL, 0 },
                                { RelativeLayout.CENTER_HORIZONTAL, 1 } },
                        (int) cancelLayoutmargin));

        mCancelParams.put(new ParamKey(270, Direction.VERTICAL),
                new CustomLayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT,
                        (int) determineRotation,
                        new int[][] { { RelativeLayout.RIGHT_OF, 0 },
                                { RelativeLayout.LEFT_OF, R.id.pano_saving_progress_bar_layout },
                                { RelativeLayout.ABOVE, 0 },
                                { RelativeLayout.BELOW, 0 },
                                { RelativeLayout.CENTER_VERTICAL, 1 },
                                { RelativeLayout.CENTER_HORIZONTAL, 0 } }, (int) cancelLayoutmargin));
    }

    /**
     * No views are looked up here; every view field is assigned only in inflateViewStub.
     */
    public PanoSavingUIComponent(View parent, EventListener eventHandler) {
        super(parent, eventHandler);
    }

    @Override
    public void rotate(int pOrientation) {
        if (Util.VERBOSE) {
            Log.v(TAG, "rotate: " + pOrientation);
        }
        super.rotate(pOrientation);
        if (mViewStub == null) {
            updateLayout();
        }
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);
        switch (state) {
            case PANO_INIT:
                // Subscribes to preview, sweep-progress and saving-progress updates. The matching
                // removals are in the cleanup case below.
                Notifier.getInstance().addListener(TYPE.PANO_PREVIEW, this);
                Notifier.getInstance().addListener(TYPE.PANO_PROGRESS, this);
                Notifier.getInstance().addListener(TYPE.PANO_SAVING_PROGRESS, this);
                break;
            case PANO_SAVING:
                // mProgressBar is assigned only in inflateViewStub, so this state must come after
                // inflation. The bar is reset before the screen is shown.
                mProgressBar.reset();
                show();
                break;
            case PANO_CLEANUP:
            case ERROR:
            case CLOSE:
                Notifier.getInstance().removeListener(TYPE.PANO_PREVIEW, this);
                Notifier.getInstance().removeListener(TYPE.PANO_PROGRESS, this);
                Notifier.getInstance().removeListener(TYPE.PANO_SAVING_PROGRESS, this);
                // The inflation check keeps cleanup away from mProgressBar, which is null until
                // inflateViewStub runs.
                if (isViewStubInflated()) {
                    remove();
                    mProgressBar.reset();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);
        switch (state) {
            // Only the exit from PANO_START_PREVIEW is handled; every other exit changes nothing
            // here.
            case PANO_START_PREVIEW:
                remove();
                break;
        }
    }

    @Override
    public void onUpdate(TYPE type, Object bundle) {
        switch (type) {
            case PANO_PREVIEW:
                handleMosaicPreviewImage((Bundle) bundle);
                updateLayout();
                break;
            case PANO_SAVING_PROGRESS:
                // The value is measured against the maximum of 100 set in inflateViewStub.
                mProgressBar.setProgress((Integer) bundle);
                break;
            case PANO_PROGRESS:
                Bundle progress = (Bundle) bundle;
                // Bundle.getFloat returns 0.0 for a missing key.
                float progressHorizontalAngle = progress.getFloat("progressX");
                float progressVerticalAngle = progress.getFloat("progressY");
                // At orientation 0 or 180, a larger horizontal angle gives VERTICAL; at any other
                // orientation, a larger vertical angle does. For example, x 12 and y 3 give
                // VERTICAL at 0 but HORIZONTAL at 90, and equal magnitudes always give HORIZONTAL.
                // The layout is not refreshed here.
                if (mOrientation == 0 || mOrientation == 180) {
                    mDirection = Math.abs(progressHorizontalAngle) > Math.abs(progressVerticalAngle) ?
                            Direction.VERTICAL : Direction.HORIZONTAL;
                } else {
                    mDirection = Math.abs(progressHorizontalAngle) < Math.abs(progressVerticalAngle) ?
                            Direction.VERTICAL : Direction.HORIZONTAL;
                }
                break;
        }
    }

    @Override
    protected void inflateViewStub() {
        // Clearing mViewStub after inflating is what rotate checks to know that the views exist.
        mParentView = mViewStub.inflate();
        mViewStub = null;

        // The view fields are assigned here and nowhere else, so every later use of them depends
        // on this method having run.
        mProgressBar = (PanoProgressBar) mParentView.findViewById(R.id.pano_saving_progress_bar);
        mProgressLayout = (RotateLayout) mParentView.findViewById(R.id.pano_saving_progress_bar_layout);
        mProgressSubLayout = (RelativeLayout) mParentView.findViewById(R.id.pano_saving_sub_layout);
        mMessageLayout = (RotateLayout) mParentView.findViewById(R.id.pano_saving_msg_layout);
        mPreviewImageLayout = (RotateLayout) mParentView.findViewById(R.id.pano_saving_image_rotate_layout);
        mPreviewImage = (ImageView) mParentView.findViewById(R.id.pano_saving_preview_image);
        mCancelButton = (ImageView) mParentView.findViewById(R.id.pano_review_cancel_button);

        mCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on cancel is forwarded as a REVIEW_CANCEL event to this component's event
                // handler.
                mEventHandler.dispatchEvent(new Event(Event.ACTION.REVIEW_CANCEL));
            }
        });

        Resources res = CameraApp.getInstance().getResources();
        int done = res.getColor(R.color.pano_progress_done);
        mProgressBar.setBackgroundColor(res.getColor(R.color.pano_progress_empty));
        mProgressBar.setDoneColor(done);
        mProgressBar.setIndicatorColor(res.getColor(R.color.pano_progress_indication));
        // Values from PANO_SAVING_PROGRESS are measured against this maximum of 100.
        mProgressBar.setIndicatorWidth(20);
        mProgressBar.setMaxProgress(100);
        // Applies the current mOrientation and mDirection right away, so the first frame is
        // already placed for them.
        updateLayout();
    }

    @Override
    protected List<States> viewStubInflationStates() {
        return sInflationStates;
    }

    private void handleMosaicPreviewImage(Bundle bundle) {
        // The captured orientation is kept so that updateLayout can recompute the image rotation
        // after later device rotations.
        mCapturedOrientation = bundle.getInt("orientation");
        if (Util.VERBOSE) {
            Log.v(TAG, "mOrientation: " + mOrientation + ", captured orientation: "
                    + mCapturedOrientation);
        }
        // A missing preview key gives null, and setImageBitmap(null) clears the image.
        Bitmap bitmap = bundle.getParcelable("preview");
        mPreviewImage.setImageBitmap(bitmap);
        // The image rotation is the device orientation plus 360 minus the captured orientation,
        // and it is not reduced mod 360. Device 90 with capture 270 gives 180, while 0 with 0
        // gives 360.
        mPreviewImageLayout.setOrientation(mOrientation + (360 - mCapturedOrientation));
    }

    /**
     * Requires inflated views and an mOrientation of 0, 90, 180 or 270. Any other value finds no
     * table entry, and the null params then throw a NullPointerException. The placement goes to
     * mProgressSubLayout, while the rotation goes to mProgressLayout, the RotateLayout whose id
     * the cancel rules anchor to.
     */
    public void updateLayout() {
        CustomLayoutParams progressParams = mProgressBarParams.get(new ParamKey(mOrientation, mDirection));
        CustomLayoutParams messageParams = mMessageParams.get(new ParamKey(mOrientation, mDirection));
        CustomLayoutParams cancelParams = mCancelParams.get(new ParamKey(mOrientation, mDirection));

        // progress bar
        applyLayoutParams(mProgressSubLayout, progressParams);
        mProgressLayout.setOrientation(progressParams.mOrientation);

        // message
        applyLayoutParams(mMessageLayout, messageParams);
        mMessageLayout.setOrientation(messageParams.mOrientation);

        // cancel button
        applyLayoutParams(mCancelButton, cancelParams);

        // preview image
        mPreviewImageLayout.setOrientation(mOrientation + (360 - mCapturedOrientation));
    }

    /**
     * Edits the view's existing params, so the view's parent must be a RelativeLayout or the cast
     * fails. A value of 1 becomes addRule(verb), the one-argument form for on/off verbs. Any other
     * value is passed through: 0 clears the verb, and a view id anchors to that view. For example,
     * {LEFT_OF, 0} clears LEFT_OF and {ABOVE, id} places the view above the bar. setLayoutParams
     * is then called so the view is laid out again.
     */
    private static void applyLayoutParams(View view, CustomLayoutParams customLayoutParams) {
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.width = customLayoutParams.mWidth;
        layoutParams.height = customLayoutParams.mHeight;

        for (int[] params : customLayoutParams.mRules) {
            if (params[1] == 1) {
                layoutParams.addRule(params[0]);
            } else {
                layoutParams.addRule(params[0], params[1]);
            }
        }

        layoutParams.bottomMargin = (int) customLayoutParams.mMargin;

        view.setLayoutParams(layoutParams);
    }

    /**
     * Wrapped as unmodifiable, so callers of viewStubInflationStates cannot change the shared
     * list.
     */
    private static final List<States> sInflationStates;
    static {
        List<States> list = new ArrayList<States>();
        list.add(States.PANO_INIT);
        sInflationStates = Collections.unmodifiableList(list);
    };
}
