/*
 * Shows the tutorial popup when the state machine enters TUTORIAL_FEEDBACK and reports back when
 * the user dismisses it. loadActions registers a single on-entry callback. On entry, that callback
 * builds the popup data with a title, message, animation and one button, and clears the tutorial
 * setting. It then posts the popup through the Notifier. Pressing the button sends DIALOG_COMPLETE
 * to the state machine, which decides what follows.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

/**
 * Provides actions used during the States.TUTORIAL_FEEDBACK state
 */
public class TutorialFeedbackActions extends BaseActions {
    private static final String TAG = TutorialFeedbackActions.class.getSimpleName();

    /**
     * Constructor
     *
     * @param cameraFSM  instance of the Camera FSM
     */
    public TutorialFeedbackActions(final CameraFSM cameraFSM) {
        super(cameraFSM);
    }

    @Override
    public void loadActions() {
        // The exit callback is null, so no action is registered for leaving TUTORIAL_FEEDBACK.
        mCameraFSM.addStateCallbacks(States.TUTORIAL_FEEDBACK,
                new TutorialFeedbackOnEntry(mCameraFSM, States.TUTORIAL_FEEDBACK),
                null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Displays a modal dialog with the quick draw tutorial
     */
    public class TutorialFeedbackOnEntry extends CameraStateOnEntryCallback {
        /**
         * Constructor
         *
         * @param cameraFSM  camera's instance of the finite state machine
         * @param cameraState the state that is being entered
         */
        public TutorialFeedbackOnEntry(final CameraFSM cameraFSM,
                                       final States cameraState) {
            super(cameraFSM, cameraState);
        }

        @Override
        public void performAction() {
            AlertPopup.AlertPopupData alertData = new AlertPopup.AlertPopupData();

            alertData.title = R.string.dialog_actions_tutorial_title;
            alertData.message = R.string.dialog_actions_tutorial_message;
            alertData.animDrawable = R.drawable.quickdraw_dialog_anim;
            alertData.setPositiveButton(R.string.dialog_got_it, new AlertPopup.OnClickListener() {
                @Override
                public void onClick(AlertPopup dialog) {
                    // This is qualified with the outer instance because sendMessage belongs to the
                    // actions object, not to the anonymous listener.
                    TutorialFeedbackActions.this.sendMessage(IState.EVENTS.DIALOG_COMPLETE);
                }
            });
            // The setting is cleared on entry, before the popup is posted, so it reads false even
            // if the button is never pressed.
            CameraApp.getInstance().getSettings().getActionsQdTutorialSetting().setValue(false);

            Notifier.getInstance().notify(Notifier.TYPE.SYSTEM_POPUP, alertData);
        }
    }
}
