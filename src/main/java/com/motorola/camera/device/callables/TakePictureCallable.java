/*
 * Issues a still capture on the open camera. Each caller callback that is not null (shutter, raw,
 * postview, JPEG) is wrapped in an adapter that ends its KPI timer and re-posts the event to the
 * UI thread. Callbacks that are null are passed to takePicture as null. The shutter-sound choice
 * is applied before capture on API 17 and above. KPI timers are started before takePicture so the
 * callbacks that end them find them running. A RuntimeException from takePicture is returned as an
 * error result. Otherwise success is returned once the request is issued, and images arrive later
 * through the wrappers.
 */
package com.motorola.camera.device.callables;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraKpi;
import com.motorola.camera.Util;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.VoidCallbackListener;

import java.nio.ByteBuffer;

public class TakePictureCallable extends CameraCallable<Void> {

    private static final String TAG = TakePictureCallable.class.getSimpleName();

    /**
     * The ordinal of a value is the event id passed to ByteBufferCallbackListener, and fromOrdinal
     * maps an id back to its value.
     */
    public enum CallbackType {
        RAW, POSTVIEW, JPEG, UNKNOWN;

        /**
         * UNKNOWN matches no case, so it ends no timer.
         */
        public void endKpiRecord() {

            switch (this) {
                case RAW:
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI
                            .HAL_PICTURE_CALLBACK_RAW);
                    break;
                case POSTVIEW:
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI
                            .HAL_PICTURE_CALLBACK_POST_VIEW);
                    break;
                case JPEG:
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI
                            .HAL_PICTURE_CALLBACK_JPEG);
                    break;
            }
        }

        /**
         * Explicit comparisons mean no index can throw. For example, 2 gives JPEG, while 3
         * (UNKNOWN's own ordinal) and -1 give UNKNOWN.
         */
        public static CallbackType fromOrdinal(int ordinal) {

            if (RAW.ordinal() == ordinal) {
                return RAW;
            } else if (POSTVIEW.ordinal() == ordinal) {
                return POSTVIEW;
            } else if (JPEG.ordinal() == ordinal) {
                return JPEG;
            } else {
                return UNKNOWN;
            }
        }
    }

    private final ByteBufferCallbackListener mRawCallback;
    private final ByteBufferCallbackListener mJpegCallback;
    private final ByteBufferCallbackListener mPostViewCallback;
    private final VoidCallbackListener mShutterCallback;
    /**
     * Applied only on API 17 and above; below that the flag has no effect.
     */
    private final boolean mShutterSound;

    public TakePictureCallable(final VoidCallbackListener shutter,
                               final ByteBufferCallbackListener raw,
                               final ByteBufferCallbackListener postView,
                               final ByteBufferCallbackListener jpeg,
                               final boolean shutterSound,
                               final CameraListener resultListener) {
        super(resultListener);

        mShutterCallback = shutter;
        mRawCallback = raw;
        mPostViewCallback = postView;
        mJpegCallback = jpeg;
        mShutterSound = shutterSound;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public CallableReturn<Void> call() {
        final CallableReturn<Void> callableReturn;
        final Camera camera = getCameraData().mCamera;

        final ShutterCallbackWrapper shutterCallback;
        final PictureCallbackWrapper rawPictureCallback;
        final PictureCallbackWrapper postViewCallback;
        final PictureCallbackWrapper jpegPictureCallback;

        if (camera == null) {
            callableReturn = new CallableReturn<>(new Exception("Camera isn't opened"));
        } else {
            // A wrapper is built only for a callback that is present, so every wrapper holds a
            // listener that is not null.
            if (mShutterCallback == null) {
                shutterCallback = null;
            } else {
                shutterCallback = new ShutterCallbackWrapper(mShutterCallback);
            }
            if (mRawCallback == null) {
                rawPictureCallback = null;
            } else {
                rawPictureCallback = new PictureCallbackWrapper(mRawCallback,
                        CallbackType.RAW);
            }
            if (mPostViewCallback == null) {
                postViewCallback = null;
            } else {
                postViewCallback = new PictureCallbackWrapper(mPostViewCallback,
                        CallbackType.POSTVIEW);
            }
            if (mJpegCallback == null) {
                jpegPictureCallback = null;
            } else {
                jpegPictureCallback = new PictureCallbackWrapper(mJpegCallback,
                        CallbackType.JPEG);
            }

            // Disable shutter sound is only available in API 17 and above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                camera.enableShutterSound(mShutterSound);
            }

            try {
                // This timer starts whether or not Util.KPI is set, and onShutter ends it.
                CameraApp.getInstance().getCameraKpi()
                        .startKpiRecord(CameraKpi.KPI.HAL_SHUTTER_CALLBACK);

                // Tap-to-take timing ends here and the three picture-callback timers begin. This
                // must happen before takePicture, because the callbacks may end the timers.
                if (Util.KPI) {
                    CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI
                            .TAP_TO_TAKE_PICTURE);

                    CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI
                            .HAL_PICTURE_CALLBACK_RAW);

                    CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI
                            .HAL_PICTURE_CALLBACK_POST_VIEW);

                    CameraApp.getInstance().getCameraKpi().startKpiRecord(CameraKpi.KPI
                            .HAL_PICTURE_CALLBACK_JPEG);
                }

                camera.takePicture(shutterCallback, rawPictureCallback,
                        postViewCallback, jpegPictureCallback);
            } catch (final RuntimeException e) {
                return new CallableReturn<>(e);
            }

            // Success only means the capture request was accepted; image data comes later through
            // the wrappers.
            callableReturn = new CallableReturn<>((Void) null);
        }

        return callableReturn;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Adapts the camera shutter event to a VoidCallbackListener and delivers it on the UI thread.
     */
    private class ShutterCallbackWrapper implements Camera.ShutterCallback {

        private final VoidCallbackListener mListener;

        private ShutterCallbackWrapper(final VoidCallbackListener listener) {
            mListener = listener;
        }

        @Override
        public void onShutter() {
            // The timer ends on the callback's own thread before the UI hand-off, so it does not
            // include UI queue delay.
            CameraApp.getInstance().getCameraKpi().endKpiRecord(CameraKpi.KPI
                    .HAL_SHUTTER_CALLBACK);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        // The shutter event has id 0 and no payload.
                        mListener.onEventCallback(0, null);
                    }
                }
            });
        }
    }

    /**
     * Adapts one picture stage (raw, postview or JPEG) to a ByteBufferCallbackListener, tagged
     * with that stage's CallbackType.
     */
    private class PictureCallbackWrapper implements Camera.PictureCallback {

        private final ByteBufferCallbackListener mListener;
        private final CallbackType mCallbackType;

        public PictureCallbackWrapper(final ByteBufferCallbackListener listener, final CallbackType callbackType) {
            mListener = listener;
            mCallbackType = callbackType;
        }

        @Override
        public void onPictureTaken(final byte[] bytes, final Camera camera) {
            if (Util.KPI) {
                // This runs only when Util.KPI is set, as do the matching starts in call().
                mCallbackType.endKpiRecord();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        // Null bytes become an empty buffer, so the listener always gets a
                        // ByteBuffer that is not null, with 0 bytes remaining in that case. wrap
                        // shares the array without copying it.
                        final ByteBuffer data = ByteBuffer.wrap(bytes != null ? bytes : new byte[0]);
                        // The event id is the stage ordinal: RAW 0, POSTVIEW 1, JPEG 2.
                        mListener.onEventCallback(mCallbackType.ordinal(), data);
                    }
                }
            });
        }
    }
}
