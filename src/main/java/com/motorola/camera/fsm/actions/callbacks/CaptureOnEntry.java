/*
 * Starts a capture when its state is entered, using the record that a subclass returns from
 * getCaptureRecord. With background processing off, it calls the device with the shutter and
 * picture listeners. With it on, it creates the record's files, passes the sequence id and file
 * descriptors to the device, and closes the files when that call completes or fails. Both
 * listeners look the record up again when they fire and forward each callback to the record's
 * matching handle method. Subclasses also decide, through isSetParamsNeeded, the first argument of
 * each takePicture call.
 */
package com.motorola.camera.fsm.actions.callbacks;

import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.callables.TakePictureCallable;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.VoidCallbackListener;
import com.motorola.camera.fsm.CameraFSM;
import com.motorola.camera.fsm.CameraStateOnEntryCallback;
import com.motorola.camera.fsm.IState;
import com.motorola.camera.fsm.States;
import com.motorola.camera.fsm.actions.CaptureActions;
import com.motorola.camera.settings.AppSettings;

import java.nio.ByteBuffer;
import java.util.NoSuchElementException;

public abstract class CaptureOnEntry extends CameraStateOnEntryCallback {

	private static final String TAG = CaptureOnEntry.class.getSimpleName();
    private final CaptureActions mActions;
    /**
     * Set only on the foreground path, to the sequence id of the record being captured; the
     * background path leaves it unchanged.
     */
    private int mForegroundSeqId;
    
	public CaptureOnEntry(CameraFSM fsm, States state, CaptureActions actions) {
		super(fsm, state);

		mActions = actions;
	}
	
	@Override
	public void performAction() {
		super.performAction();
		
		final AppSettings settings = CameraApp.getInstance().getSettings();
		final ShotType shotType = mActions.getShotType();
		// Stills always request the shutter callback and video never does, and the shutter tone
		// plays only when that callback is requested and the tone setting is on. Postview is
		// always requested for stills, and for video only outside service mode.
		final boolean reqShutterCbk = shotType.isVideo() ? false : true;
        final boolean playShutterSound = reqShutterCbk ? settings
         .getShutterToneSetting().getValue() : false;
        final boolean reqPostViewCbk = shotType.isVideo() ? !settings
         .getCaptureIntentSetting().isServiceMode() : true;

        try {
            // The cast needs the subclass to return a CaptureRecordDefault; any other
            // CaptureRecord type would throw ClassCastException here.
            final CaptureRecordDefault captureRecord = (CaptureRecordDefault) getCaptureRecord();
            // Sets the start of the interval that the shutter and JPEG timings are measured from,
            // so it runs before the device is asked to capture.
            captureRecord.markCaptureStart();
            if (!isFastCaptureEnabled()) {
                mForegroundSeqId = captureRecord.mSeqId;
                if (Util.DEBUG) {
                    Log.d(TAG, "PerformAction takePicture mForegroundSeqId:"
                     + mForegroundSeqId);
                }
                // The same picture listener receives both postview and JPEG data, which it tells
                // apart by the callback ordinal.
                CameraService.takePicture(isSetParamsNeeded(),
                 reqShutterCbk ? mShutterListener : null, null,
                 reqPostViewCbk ? mPictureCallback : null, mPictureCallback,
                 playShutterSound, null);
            } else {
                // The files are created before the call so their descriptors can be handed to the
                // device, and the listener below closes them whether the capture completes or
                // fails.
                openFileDescriptors(captureRecord);
                if (Util.DEBUG) {
                    Log.d(TAG, "PerformAction BG takePicture mSeqId:"
                     + captureRecord.mSeqId);
                }
                CameraService.takePicture(isSetParamsNeeded(),
                 reqShutterCbk ? mShutterListener : null, null, null, null,
                 playShutterSound, captureRecord.mSeqId,
                 captureRecord.mShotType == ShotType.MULTI,
                 captureRecord.getJsVideoFileDescriptor(),
                 captureRecord.getJsMetaFileDescriptor(), new CameraListener() {
                     @Override
                     public void onComplete(Void result) {
                         closeFileDescriptors(captureRecord);
                     }

                     @Override
                     public void onError(Exception exception) {
                         closeFileDescriptors(captureRecord);
                     }
                 });
            }
        } catch (NoSuchElementException nse) {
            Log.e(TAG, nse.getMessage());

            mActions.sendMessage(IState.EVENTS.ERROR, mState);
        }


	}
	
	/**
	 * Read on every call, so the shutter listener follows the setting's value when the callback
	 * fires, not when the capture began.
	 */
	protected boolean isFastCaptureEnabled() {
      return "on".equals(CameraApp.getInstance().getSettings()
       .getBackgroundProcessingSetting().getValue());
    }

    protected void openFileDescriptors(CaptureRecordDefault captureRecord) {
        if (Util.DEBUG)
            Log.d(TAG, "openFileDescriptors");

        captureRecord.createJsFiles();
    }

    protected void closeFileDescriptors(CaptureRecordDefault captureRecord) {
        if (Util.DEBUG)
            Log.d(TAG, "closeFileDescriptors");

        captureRecord.closeJsFiles();
    }

	protected abstract CaptureRecord getCaptureRecord() throws NoSuchElementException;
    protected abstract boolean isSetParamsNeeded();

    /**
     * Fetches the record again on each callback and picks the background or foreground shutter
     * handler from the current setting; a missing record is only logged.
     */
    public final VoidCallbackListener mShutterListener = new VoidCallbackListener() {

        @Override
        public void onEventCallback(int what, Void data) {
            if (Util.DEBUG) {
                Log.d(TAG, "Shutter callback");
            }

            try {
                final CaptureRecord captureRecord = getCaptureRecord();
                if (isFastCaptureEnabled()) {
                    captureRecord.handleBgShutterCallback();
                } else {
                    captureRecord.handleShutterCallback();
                }
            } catch (NoSuchElementException nse) {
                Log.e(TAG, nse.getMessage());
            }
        }
    };

    /**
     * Maps the callback ordinal to JPEG, RAW or POSTVIEW and forwards the buffer to the record,
     * ignoring other types. A missing record is logged without sending an ERROR message.
     */
    public final ByteBufferCallbackListener mPictureCallback = new ByteBufferCallbackListener() {

        @Override
        public void onEventCallback(int what, ByteBuffer data) {
            try {
                final CaptureRecord captureRecord = getCaptureRecord();
                final TakePictureCallable.CallbackType type = TakePictureCallable.CallbackType.fromOrdinal(what);
                switch (type) {
                case JPEG:
                    captureRecord.handleJpegCallback(data);
                    break;
                case RAW:
                    captureRecord.handleRawCallback(data);
                    break;
                case POSTVIEW:
                    captureRecord.handlePostViewCallback(data);
                    break;
                default:
                    break;
                }
            } catch (NoSuchElementException nse) {
                Log.e(TAG, nse.getMessage());
            }
        }
    };
}
