/*
 * Registers an entry callback for the ERROR state that turns the FSM's last recorded error into a
 * system popup and an analytics error type. The callback first normalizes fsmData.mLastError into
 * a CameraExceptionWrapper. If the wrapper carries a state, the title and message resources are
 * chosen from that state; if not, the HAL error code picks the error type. The popup's OK button
 * sends ERROR_CLOSED back to the FSM.
 */
package com.motorola.camera.fsm.actions;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.R;
import com.motorola.camera.device.CameraDump;
import com.motorola.camera.device.execption.CameraDisabledException;
import com.motorola.camera.device.execption.CameraErrorTypes;
import com.motorola.camera.device.execption.CameraExceptionWrapper;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.ui.v3.widgets.AlertPopup;

/**
 * Camera error Actions
 *
 */
public class ErrorActions extends BaseActions {
    private static final String TAG = ErrorActions.class.getSimpleName();

    // Marks an error that did not come from the Camera HAL
    public static final int NON_HAL_CAMERA_ERROR = -1;

    /**
     * Sentinel that makes createAlertPopup leave the title or message unset. It has the same
     * value, -1, as NON_HAL_CAMERA_ERROR, and the message branch relies on that.
     */
    private static final int INVALID_POPUP_TEXT = -1;

    public ErrorActions(CameraFSM fsm) {
        super(fsm);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.motorola.camera.fsm.actions.BaseActions#loadActions()
     */
    @Override
    public void loadActions() {
        mCameraFSM.addStateCallbacks(States.ERROR, new CameraStateOnEntryCallback(mCameraFSM,
                States.ERROR) {
            @Override
            public void performAction() {
                super.performAction();

                // Switch on states upon which errors can occur to determine
                // error popup text
                int errorResTitle = R.string.dialog_camera_error_title;
                // Generic title and message, kept for any error state that the switch below does
                // not override.
                int errorResMsg = R.string.dialog_camera_error;
                String messageText = null;
                CameraErrorTypes errorType = CameraErrorTypes.CAMERA_ERROR_UNKNOWN;

                // The result is never null, because every branch of getExceptionWrapper returns a
                // wrapper.
                CameraExceptionWrapper wrapper = getExceptionWrapper(mCameraFSM
                        .getFsmData());

                // A null state means mLastError was a bare Integer HAL code, null, or an object of
                // another type.
                States errorState = wrapper.getState();

                if (errorState != null) {
                    switch (errorState) {
                        // Both camera-open paths share the disabled-versus-open-failure handling.
                        case SWITCH_CAMERA_OPEN:
                        case INIT_OPEN_CAMERA: {
                            // Check to see if this was because camera was
                            // disabled
                            if (wrapper.getException() instanceof CameraDisabledException) {

                                errorResTitle = R.string.dialog_camera_error_disabled_title;
                                errorResMsg = R.string.dialog_camera_error_disabled;
                                errorType = CameraErrorTypes.CAMERA_DISABLED_ERROR;
                            } else {

                                errorResTitle = R.string.dialog_camera_error_open_title;
                                errorResMsg = R.string.dialog_camera_error_open;
                                errorType = CameraErrorTypes.CAMERA_OPEN_ERROR;

                                // This may be null or CameraDump.NOT_FOUND. In either case
                                // messageText stays null and the generic open-error message is
                                // shown.
                                String appName = wrapper.getAppWithCameraLock();

                                messageText = getOpenCameraLockedbyAnotherAppErrorMessage(appName);

                                // NON_HAL_CAMERA_ERROR equals INVALID_POPUP_TEXT (-1), so
                                // createAlertPopup skips the message resource and shows only the
                                // formatted messageText.
                                if (messageText != null) {

                                    // use messageText Instead of errorResMsg
                                    errorResMsg = NON_HAL_CAMERA_ERROR;
                                }
                            }
                            break;
                        }

                        // Any other state keeps the generic title and message and the UNKNOWN
                        // error type.
                        default: {
                            break;
                        }
                    }
                } else {
                    // Wrappers built from null or from an unrecognized error carry
                    // NON_HAL_CAMERA_ERROR (-1), which falls to the default UNKNOWN case.
                    int errorCode = wrapper.getHalErrorCode();
                    switch (errorCode) {
                        case android.hardware.Camera.CAMERA_ERROR_SERVER_DIED:
                            errorType = CameraErrorTypes.CAMERA_ERROR_SERVER_DIED;
                            break;
                        default:
                            errorType = CameraErrorTypes.CAMERA_ERROR_UNKNOWN;
                            break;
                    }
                }

                // messageText is non-null only when a lock-holding app name was found.
                AlertPopup.AlertPopupData popupData = createAlertPopup(errorResTitle,
                        errorResMsg, messageText);
                notifyError(popupData);

                // Analytics log
                CameraApp.getInstance().getAnalytics().setErrorType(errorType);
            }

        }, null);
    }
    /**
     * Constructs the error message String for the Camera locked by another
     * process
     *
     * @return String the error message
     */
    private String getOpenCameraLockedbyAnotherAppErrorMessage(String appHoldingCameraResource) {

        String message = null;

        // Both a null name and the NOT_FOUND marker return null, so callers fall back to the
        // resource message.
        if (appHoldingCameraResource != null && !CameraDump.NOT_FOUND.equals(appHoldingCameraResource)) {

            // Get the error message template. It gets the app name as its only format argument.
            String template = CameraApp
                    .getInstance()
                    .getResources()
                    .getString(
                            R.string.dialog_camera_error_locked_by_another_process);

            // We use String.format() to construct the final error message

            message = String.format(
                    template,
                    appHoldingCameraResource);
        }
        return message;

    }

    /*
     * (non-Javadoc)
     *
     * @see com.motorola.camera.fsm.actions.BaseActions#getTag()
     */
    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Maps mLastError by its runtime type. A wrapper is returned as is. A States value becomes a
     * wrapper with that state and NON_HAL_CAMERA_ERROR. An Integer becomes a wrapper with no state
     * and that value as the HAL code. Anything else, null included, becomes a wrapper with
     * neither.
     */
    private CameraExceptionWrapper getExceptionWrapper(CameraFSM.FsmData fsmData) {

        Object error = fsmData.mLastError;

        return error instanceof CameraExceptionWrapper ? (CameraExceptionWrapper) error
                : error instanceof States ? new CameraExceptionWrapper((States) error,
                        null, null,
                        NON_HAL_CAMERA_ERROR) : error instanceof Integer ? new CameraExceptionWrapper(
                        null, null, null, ((Integer) error).intValue())
                        : new CameraExceptionWrapper(null, null, null,
                                NON_HAL_CAMERA_ERROR);
    }

    /**
     * A title or message id of -1 is not copied, and neither is a null moreInfo, so those fields
     * keep the AlertPopupData defaults.
     */
    private AlertPopup.AlertPopupData createAlertPopup(int titleResId, int messageResField,
            String moreInfo) {

        AlertPopup.AlertPopupData popupData = new AlertPopup.AlertPopupData();

        if (titleResId != INVALID_POPUP_TEXT) {

            popupData.title = titleResId;
        }

        if (messageResField != INVALID_POPUP_TEXT) {

            popupData.message = messageResField;
        }

        if (moreInfo != null) {

            popupData.messageText = moreInfo;
        }

        return popupData;
    }

    private void notifyError(AlertPopup.AlertPopupData data) {

        // The OK listener is attached before the data is posted, so the popup carries it when
        // shown.
        data.setPositiveButton(R.string.dialog_ok, new AlertPopup.OnClickListener() {

            public void onClick(AlertPopup alertPopup) {

                sendMessage(IState.EVENTS.ERROR_CLOSED);
            }
        });

        // The popup is posted as a SYSTEM_POPUP notification, and the ERROR_CLOSED event is sent
        // only when OK is clicked.
        sendNotify(Notifier.TYPE.SYSTEM_POPUP, data);
    }

}
