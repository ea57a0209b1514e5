package com.motorola.camera.ui.v3.widgets.gl;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Event;
import com.motorola.camera.Notifier;
import com.motorola.camera.OnAlwaysAwareActionListener;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.detector.ScanningEngine;
import com.motorola.camera.detector.results.tidbit.Contact;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.detector.results.tidbit.actions.IntentAction;
import com.motorola.camera.detector.results.tidbit.actions.MultiIntentAction;
import com.motorola.camera.detector.results.tidbit.actions.TidbitAction;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.gl.textures.AlwaysAwareActionsTexture;

/**
 * This is responsible for displaying results that have been detected. This header simply handles
 * events from the detection system, whereas the body is concerned with human interaction and
 * managing it's sub-textures.
 */
public class AlwaysAwarePopup extends iGlComponent implements OnAlwaysAwareActionListener {
    /**
     * Also used as the log tag for the actions texture through getTag().
     */
    private final static String TAG = AlwaysAwarePopup.class.getSimpleName();

    /**
     * Pair of default length of time to wait in expanded mode before collapsing, and then to dismiss
     */
    private static final int COLLAPSE_DELAY = 10 * 1000;
    private static final int DISMISS_DELAY = 5 * 1000;

    /** Object which contains all actions available for this result */
    private Tidbit mLastResult;

    /** State of the app, since we only want to show this action in the IDLE state and not other times */
    private States mState;

    /**
     * Indicates whether we performed an action or not, will be true when the action list pops up,
     * and turn false when we perform an action of our own
     */
    private boolean mNoActionTaken = true;

    /** Texture which is responsible for this compound view */
    private final AlwaysAwareActionsTexture mActionsTexture;

    /** Runnable for collapsing the view after a timeout */
    private Runnable mCollapseRunnable = new Runnable() {
        @Override
        public void run() {
            // Collapsed mode changes the layout size that the onRotate offsets are built from, so
            // placement is recomputed here.
            mActionsTexture.setCollapsedMode();
            onRotate(mOrientation);

            // The dismiss countdown starts only once the collapse has happened.
            mHandler.postDelayed(mDismissRunnable, DISMISS_DELAY);
        }
    };

    /** Runnable for dismissing the view */
    private Runnable mDismissRunnable = new Runnable() {
        @Override
        public void run() {
            // Normal speed, since this is a timeout and not a response to a touch.
            dismissButton(true, false);
        }
    };

    /** Callback for new detections from the Detection Engine */
    private final ScanningEngine.DetectorCallback mDetectorCallback
            = new ScanningEngine.DetectorCallback() {
        @Override
        public void onObjectDetected() {
            super.onObjectDetected();
        }

        @Override
        public void onNewTidbit(Tidbit result) {
            super.onNewTidbit(result);
            // Results are only shown in IDLE and never replace a popup that is already visible.
            if (States.IDLE == mState && !mActionsTexture.isVisible()) {
                // Stored before the action check, so a result with no actions still becomes
                // mLastResult.
                mLastResult = result;
                if (result.getAllActions().size() < 1) {
                    if (Util.DEBUG) {
                        Log.d(TAG, "no actions available " + result.toString());
                    }
                    return;
                }

                mRenderer.playHaptic(HapticFeedbackConstants.LONG_PRESS);
                // Reset so that dismissing without a selection logs this result to analytics.
                mNoActionTaken = true;

                showResult();
                restartDelays();
            }
        }

        @Override
        public void onUpdatedTidbit(Tidbit result) {
            super.onUpdatedTidbit(result);
            mLastResult = result;
            // While visible, only mLastResult is refreshed and the shown buttons stay as they are.
            // Otherwise the update goes through the same IDLE check as a new detection.
            if (!mActionsTexture.isVisible()) {
                /** Treat an update as a new detection */
                onNewTidbit(result);
            }
        }
    };

    /**
     * Constructor
     * @param textureManager     Reference to the texture manager
     * @param renderer           Reference to the renderer
     */
    protected AlwaysAwarePopup(iTextureManager textureManager, iRenderer renderer) {
        super(textureManager, renderer);
        mActionsTexture = new AlwaysAwareActionsTexture(textureManager, mRenderer, this, this) {
            @Override
            public void onTitleClicked() {
                synchronized (AlwaysAwarePopup.this.mActionsTexture) {
                    // No delay is restarted, so a popup opened from its title stays until an
                    // action, a back press or leaving IDLE.
                    AlwaysAwarePopup.this.clearDelays();
                    if (AlwaysAwarePopup.this.mActionsTexture.isCollapsed()) {
                        setFullMode();
                    }
                }
            }
        };
    }

    /**
     * @see OnAlwaysAwareActionListener
     * Delegates performing actions to the correct target based on its type
     */
    @Override
    public void onActionSelected(TidbitAction action) {
        // Timers are cleared but not restarted for either branch.
        clearDelays();

        if (action.mType == TidbitAction.Type.MULTI_INTENT) {
            // The popup stays visible and mNoActionTaken is unchanged, so a later dismiss still
            // logs this result.
            mActionsTexture.showMultiActions((MultiIntentAction) action);
        } else {
            mActionsTexture.setVisibility(false);
            // Marks the result as acted on, so dismissButton will not log it a second time.
            mNoActionTaken = false;
            // The check-in code must be set before logging, because the log entry reads it from
            // mLastResult.
            mLastResult.mAlwaysAwareData.mAction = action.mResource.getCheckinCode();
            CameraApp.getInstance().getAnalytics().logAlwaysAwareObject(mLastResult);

            /**
             * send the Intent to the OS, if very specific actions are
             * required a separate Event should be created so that it does
             * not have to take place in this delegate
             */
            switch (action.mType) {
                case INTENT:
                    boolean sendIntent = true;
                    if (action.mResource == TidbitAction.Resource.SEARCH) {
                        ConnectivityManager cm =
                            (ConnectivityManager) CameraApp.getInstance().getSystemService(
                                    Context.CONNECTIVITY_SERVICE);

                        NetworkInfo netInfo = cm.getActiveNetworkInfo();
                        // A search needs a connected network. Without one only a toast is shown,
                        // and the popup is already hidden.
                        if (netInfo == null || !netInfo.isConnected()) {
                            sendIntent = false;
                            Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST,
                                    R.string.dialog_no_active_data_connection);
                        }
                    } else if (action.mResource == TidbitAction.Resource.CONTACT) {
                        // Replaces the action with one carrying the contact image; the cast below
                        // expects an IntentAction.
                        action = Contact.getContactActionWithImage(mLastResult, (IntentAction) action);
                    }

                    if (sendIntent) {
                        mRenderer.startActivity(new Util.ActivityLaunchRequestInfo(
                                ((IntentAction) action).getData(),
                                null,
                                Util.ActivityLaunchRequestInfo.LAUNCH_REQUEST_CODE.NONE,
                                0));
                    }

                    break;
                case WIFI_AP:
                    mRenderer.dispatchEvent(new Event(Event.ACTION.ALWAYS_AWARE_CONNECT_WIFI,
                            action.getData()));

                    break;
                case CLIPBOARD:
                    ClipboardManager clipboard = (ClipboardManager) CameraApp.getInstance()
                            .getBaseContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip((ClipData) action.getData());
                    Notifier.getInstance().notify(Notifier.TYPE.SHOW_TOAST, R.string.aware_action_clipboard);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public synchronized boolean loadTexturesDeferred() {
        mActionsTexture.setViewSize(mViewSize);

        mActionsTexture.loadTexture();
        mActionsTexture.setVisibility(false);
        onRotate(mOrientation);
        // Registered last, so no detection can arrive before the texture is loaded and hidden.
        ScanningEngine.getInstance().addCallback(mDetectorCallback);

        return true;
    }

    @Override
    protected synchronized void unloadTextures() {
        if (isTexInitialized()) {
            // The callback is removed before the texture is unloaded, so results stop before it
            // goes away.
            ScanningEngine.getInstance().removeCallback(mDetectorCallback);
            mActionsTexture.unloadTexture();
        }
    }

    @Override
    public boolean onUiEvent(MotionEvent event) {
        /** Only handle touches while the popup is visible */
        return mActionsTexture.isVisible() && mActionsTexture.onUiEvent(event);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back is consumed only on ACTION_UP while the multi-action list is open, returning to the
        // full list. Otherwise it is left for other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mActionsTexture.isMultiView()) {
                mActionsTexture.setFullMode();
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public boolean onPreDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mActionsTexture.onPreDraw(viewMatrix, hudProjection);
        return mActionsTexture.isVisible();
    }

    @Override
    public void onSurfaceChanged(PreviewSize viewSize) {
        if (isTexInitialized()) {
            onRotate(mOrientation);
        }
    }

    @Override
    public void onDrawFbo(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mActionsTexture.drawFbo(viewMatrix, hudProjection);
    }

    @Override
    public synchronized void onDraw(float[] viewMatrix, float[] cameraProjection, float[] hudProjection) {
        mActionsTexture.draw(viewMatrix, hudProjection);
    }

    @Override
    public void onCameraStateEntry(States state) {
        // Stored before the switch; onNewTidbit reads it to gate results to IDLE.
        mState = state;

        switch (state) {
            case ERROR:
            case CLOSE:
                synchronized (this) {
                    if (mActionsTexture != null) {
                        // Hidden at once, with no analytics log and no timer changes.
                        mActionsTexture.setVisibility(false);
                    }
                }
                break;
            default:
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        if (States.IDLE.equals(state)) {
            // Must run before mLastResult is cleared, since it may log that result.
            dismissButton(true, true);
            mLastResult = null;
        }
    }


    // //////////////////////////////////////////////////////////////////////////
    //
    // HELPER METHODS
    //
    // //////////////////////////////////////////////////////////////////////////

    /**
     * Hides the popup and cancels the pending collapse and dismiss operations.
     *
     * @param animate
     *            True to animate out of view, false to hide immediately.
     * @param animateFast
     *            True to animate disappearing faster than usual (i.e. in
     *            response to user touch).
     */
    private void dismissButton(boolean animate, boolean animateFast) {
        synchronized (this) {
            if (isTexInitialized()) {
                clearDelays();

                // Logs only a popup that was shown and closed without any action being chosen.
                if (mActionsTexture.isVisible() && mNoActionTaken) {
                    CameraApp.getInstance().getAnalytics().logAlwaysAwareObject(mLastResult);
                }

                if (animate) {
                    mActionsTexture.animateHide(animateFast);
                } else {
                    mActionsTexture.setVisibility(false);
                }
            }
        }
    }

    /**
     * Rotate the button to match the display
     *
     * @param degree
     *            New rotation in degrees.
     */
    @Override
    public synchronized void onRotate(int degree) {
        super.onRotate(degree);
        /** If the view isn't loaded yet, then don't do anything */
        if (isTexInitialized()) {
            float yOffset = 0.0f;

            // In 90 and 270 the popup is centred on the preview; e.g. view height 1920 and preview
            // height 1440 give yOffset 240.
            if (mOrientation == 90 || mOrientation == 270) {
                RectF previewRect = new RectF(CameraApp.getInstance().getPreviewRect());
                yOffset = (mViewSize.height - previewRect.height()) / 2;
            }

            // The rotation is set whatever the orientation; only 0, 90, 180 and 270 also get a
            // translation.
            mActionsTexture.setPreRotation(new Rotation(mOrientation, 0.0f, 0.0f, 1.0f));

            switch (mOrientation) {
                case 0:
                    SettingTopBar status = (SettingTopBar) mTextureManager.getComponent(TextureManager.DrawOrder.SETTING_CONTROLS);

                    float settingsOffset = status.isVisible() ? status.getLayoutSize().y : 0f;

                    // Pins the popup's edge against the settings bar; e.g. height 1920, bar 120,
                    // widget 200 give 960 - 120 - 100 = 740.
                    float viewOffset = (mViewSize.height / 2.0f) - settingsOffset;

                    float widgetOffset = mActionsTexture.getLayoutSize().y / 2;

                    mActionsTexture.setPostTranslation(0.0f, viewOffset - widgetOffset, 0.0f);
                    break;
                case 180:
                    ShutterButton button =
                        (ShutterButton) mTextureManager.getComponent(TextureManager.DrawOrder.SHUTTER_BUTTON);

                    // y - |y| is 0 when the shutter y is positive and 2y when it is negative.
                    float buttonOffset = (mViewSize.height / 2.0f) +
                            button.getPosition().y - Math.abs(button.getPosition().y) -
                            mRenderer.getTsbOffsetBasedOnOrientation().y;
                    mActionsTexture.setPostTranslation(0.0f,
                            buttonOffset + (mActionsTexture.getLayoutSize().y / 2), 0.0f);
                    break;
                case 90:
                    // The popup sits at the left edge; its layout height spans the horizontal
                    // extent once rotated.
                    mActionsTexture.setPostTranslation(
                            -mViewSize.width / 2.0f + mActionsTexture.getLayoutSize().y / 2,
                            yOffset, 0.0f);
                    break;
                case 270:
                    mActionsTexture.setPostTranslation(
                            mViewSize.width / 2.0f - mActionsTexture.getLayoutSize().y / 2,
                            yOffset, 0.0f);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the actions of the last result.
     */
    private void showResult() {
        // Requires mLastResult to be non-null.
        mActionsTexture.setTitle(mLastResult.mData.getAllActionsInfo());
        mActionsTexture.setButtons(mLastResult.getAllActions());

        /** Re-rotate here so the texture will be placed in the correct location. */
        onRotate(mOrientation);
        // Made visible only after being placed for the new content.
        mActionsTexture.setVisibility(true);
    }

    /**
     * Re-starts the delay for collapsing the view.
     */
    private void restartDelays() {
      // Clearing first keeps at most one collapse pending and drops a dismiss left over from the
      // previous cycle.
      clearDelays();
      mHandler.postDelayed(mCollapseRunnable, COLLAPSE_DELAY);
    }

    /**
     * Removes all existing delays
     */
    private void clearDelays() {
        /** First remove any existing callbacks, to reset the countdown. */
        mHandler.removeCallbacks(mCollapseRunnable);
        mHandler.removeCallbacks(mDismissRunnable);
    }
}
