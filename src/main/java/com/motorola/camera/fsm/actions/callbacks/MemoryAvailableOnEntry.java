/*
 * Decides whether a capture may start and sends MEMORY_AVAILABLE or MEMORY_NOT_AVAILABLE to the
 * FSM. Video is refused on low battery. Next, disk space is checked for the shot type, and a
 * failed check shows the low-storage toast. For photos that pass the disk check, an estimated
 * image size and the pending capture count go to the SaveHelper. If that request is refused, no
 * event is sent here and onMemoryAvailable is left to send MEMORY_AVAILABLE.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.Battery;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Notifier;
import com.motorola.camera.PreviewSize;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.CaptureActions;
import com.motorola.camera.saving.SaveHelper;
import com.motorola.camera.saving.SaveHelperListener;
import com.motorola.camera.saving.Storage;
import com.motorola.camera.settings.PictureSizeSetting;

/**
 * Sends a message depending on the result of a check for available
 * memory/storage
 */
public class MemoryAvailableOnEntry extends CameraStateOnEntryCallback
        implements SaveHelperListener {

    private static final String TAG = MemoryAvailableOnEntry.class.getSimpleName();
    private final CaptureActions mActions;

    /**
     * Construct this class
     *
     * @param cameraFSM instance of the camera FSM
     * @param state state to be entered
     * @param actions camera state implementation
     */
    public MemoryAvailableOnEntry(final CameraFSM cameraFSM, final States state,
            final CaptureActions actions) {
        super(cameraFSM, state);

        mActions = actions;
    }

    @Override
    public void performAction() {
        super.performAction();

        ShotType shotType = mActions.getShotType();
        // The battery check applies to video only; photos go straight to the storage checks.
        if (shotType.isVideo() && !Battery.canStartCapture()) {

            mActions.sendNotify(Notifier.TYPE.SHOW_TOAST, R.string.dialog_battery_low);
            // The toast names the low battery before the FSM is told the capture cannot start.
            mActions.sendMessage(IState.EVENTS.MEMORY_NOT_AVAILABLE);
        } else {
            SaveHelper helper = CameraApp.getInstance().getSaveHelper();

            // Check real space on disk first to make sure there is enough,
            // then throttle number of pictures to prevent OOM
            boolean hasSpace = helper.checkRemainingSpace(shotType);
            if (hasSpace) {
                // Video needs only the disk check, so it returns before the image memory estimate.
                if (shotType.isVideo()) {
                    mActions.sendMessage(IState.EVENTS.MEMORY_AVAILABLE);
                    return;
                }
                PictureSizeSetting picSize = CameraApp.getInstance().getSettings()
                        .getPictureSizeSetting();
                PreviewSize size = picSize.getValue();
                // Estimated as three quarters of the picture's pixel count; for example, 4000 x
                // 3000 gives 12,000,000 * 3 / 4 = 9,000,000.
                final int estimatedImageSize = (size.height * size.width * 3) / 4;

                boolean memAvailable = helper.requestAvailableMemoryUpdate(estimatedImageSize,
                        mCameraFSM.getFsmData().captureRecordSize() + 1, this);
                // When false, no event is sent here; the only other path to MEMORY_AVAILABLE in
                // this class is onMemoryAvailable.
                if (memAvailable) {
                    mActions.sendMessage(IState.EVENTS.MEMORY_AVAILABLE);
                } else if (Util.VERBOSE) {
                    Log.v(TAG, "app memory space low, throttling...");
                }
            } else {
                if (Util.DEBUG) {
                    Log.d(TAG, "disk space too low");
                }
                String lowStorage = Storage.getLowStoragText();

                mActions.sendNotify(Notifier.TYPE.SHOW_TOAST, lowStorage);
                mActions.sendMessage(IState.EVENTS.MEMORY_NOT_AVAILABLE);
            }
        }
    }

    @Override
    public void onSaveImageServiceConnected() {
        // Ignore
    }

    @Override
    public void onMemoryAvailable() {
        // Sends the same event as a check that passes at once.
        mActions.sendMessage(IState.EVENTS.MEMORY_AVAILABLE);
    }
}
