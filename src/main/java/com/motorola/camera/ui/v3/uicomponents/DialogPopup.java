/*
 * Shows system alert popups that arrive through the Notifier. The component subscribes to
 * SYSTEM_POPUP notifications when the camera enters INIT_OPEN_CAMERA, and unsubscribes when it
 * enters CLOSE or leaves ERROR. Each notification builds a new AlertPopup inside the parent view
 * at the current orientation. Later state exits cancel or dismiss the latest popup, while
 * rotations update its orientation.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import com.motorola.camera.EventListener;
import com.motorola.camera.Notifier;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

/**
 *
 * The alert popup component.
 *
 */
public class DialogPopup extends AbstractComponent implements Notifier.Listener {

    private AlertPopup mAlertPopup;

    public DialogPopup(View view, EventListener parent) {
        super(view, parent);
    }

    /**
     * Overridden as no-ops so that the parent view's clickable flag is left unchanged.
     */
    @Override
    public void enableClick() {
        // No clickable view to enable
    }

    @Override
    public void disableClick() {
        // No clickable view to disable
    }

    @Override
    public void onCameraStateEntry(States state) {
        super.onCameraStateEntry(state);

        switch (state) {
            case INIT_OPEN_CAMERA:
                Notifier.getInstance().addListener(Notifier.TYPE.SYSTEM_POPUP, this);
                break;
            case CLOSE:
                Notifier.getInstance().removeListener(Notifier.TYPE.SYSTEM_POPUP, this);
                break;
            default:
                    // No-op
                break;
        }
    }

    @Override
    public void onCameraStateExit(States state) {
        super.onCameraStateExit(state);

        switch (state) {
            // Leaving ERROR both unsubscribes and cancels the popup, whereas the states below only
            // dismiss it and stay subscribed.
            case ERROR:
                Notifier.getInstance().removeListener(Notifier.TYPE.SYSTEM_POPUP, this);
                // The alert popup may not exist for all error states
                if (mAlertPopup != null) {
                    mAlertPopup.cancel();
                }
                break;

            case TUTORIAL_FEEDBACK:
            case SETTINGS_OPENED_DIALOG:
            case PERMISSIONS:
                // The alert popup may not exist for all exiting states
                if (mAlertPopup != null) {
                    mAlertPopup.dismiss();
                }
                break;

            default:
                    // No-op
                break;
        }
    }

    @Override
    public void onUpdate(Notifier.TYPE type, Object bundle) {
        if (Notifier.TYPE.SYSTEM_POPUP == type) {
            // The parent view must be a ViewGroup to host the popup, and the bundle must be
            // AlertPopupData. Each update replaces mAlertPopup, so cancel, dismiss and rotate
            // reach only the newest popup.
            AlertPopup.Builder builder = new AlertPopup.Builder(mParentView.getContext(),
                    (ViewGroup) mParentView);
            AlertPopup.AlertPopupData data = (AlertPopup.AlertPopupData) bundle;
            builder.setAlertPopupData(data);
            mAlertPopup = builder.create();
            mAlertPopup.showPopup(mOrientation);
        }
    }

    @Override
    public void rotate(int degree) {
        super.rotate(degree);

        // Update the orientation for any active alert popup
        if (mAlertPopup != null) {
            mAlertPopup.setOrientation(mOrientation);
        }
    }

}
