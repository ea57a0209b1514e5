/*
 * Connects or disconnects the camera's background processing service and, on connect, can push a
 * raw-resource config to it. call() creates the CameraBgProcess on first need and stores it in the
 * shared camera data. It then either connects with a wrapper around the caller's listener or
 * disconnects. The wrapper, BgProcCallbackWrapper, receives each service callback, reposts it
 * through runOnUiThread and turns it into an event type ordinal plus a
 * BgProcessCallbackListener.Data record, or into a progress call, for the listener. readVfwConfig
 * supplies the config bytes only when sending is requested and the service reports applyVfwConfig
 * as supported.
 */
package com.motorola.camera.device.callables;

import android.content.res.Resources;
import android.hardware.Camera;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;
import com.motorola.camera.device.FaceBeauty;
import com.motorola.camera.device.framework.CameraBgProcess;
import com.motorola.camera.device.listeners.BgProcessCallbackListener;
import com.motorola.camera.device.listeners.CameraListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public class BgProcessConnectCallable extends CameraCallable<Void> {
    private static final String TAG = BgProcessConnectCallable.class.getSimpleName();

    /**
     * When true and connecting, the raw VFW config is sent right after connect succeeds.
     */
    private final boolean mSendConfig;
    private final boolean mConnect;
    /**
     * May be null only for a disconnect; a connect with a null listener is rejected in call().
     */
    private final BgProcessCallbackListener mBgProcCallback;

    public BgProcessConnectCallable(BgProcessCallbackListener bgProcCallback,
            boolean connect, boolean sendConfig, CameraListener resultListener) {
        super(resultListener);

        mBgProcCallback = bgProcCallback;
        mConnect = connect;
        mSendConfig = sendConfig;
    }

    @Override
    public CallableReturn<Void> call() {
        CallableReturn<Void> cr;
        Camera camera = getCameraData().mCamera;

        if (camera == null) {
            cr = new CallableReturn<Void>(new Exception("Camera isn't opened"));
        } else {
            CameraBgProcess bgProcess = getCameraData().mCameraBgProcess;
            if (bgProcess == null) {
                // Disconnecting when no instance exists succeeds at once and does not create one.
                if (!mConnect) {
                    return new CallableReturn<Void>((Void)null);
                }

                // The new instance is stored in the shared camera data before the support check,
                // so it stays there even when background processing turns out to be unsupported;
                // the other background callables then see a non-null instance and fail on
                // isValid() instead.
                getCameraData().mCameraBgProcess = bgProcess = new CameraBgProcess();
            }

            // Unlike the other background callables, an unsupported service here is a success with
            // a null value, not an error, so connect and disconnect quietly do nothing.
            if (!CameraBgProcess.isValid()) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Background processing isn't supported");
                }

                cr = new CallableReturn<Void>((Void)null);
            } else if (mConnect && mBgProcCallback == null) {
                cr = new CallableReturn<Void>(new IllegalArgumentException(
                        "BgProgressCallbackListener must not be null"));
            } else {
                // The wrapper is built for a disconnect too, but only connect hands it to the
                // service.
                BgProcCallbackWrapper bgProcCallbackWrapper =
                        new BgProcCallbackWrapper(mBgProcCallback);
                try {
                    if (mConnect) {
                        bgProcess.connect(bgProcCallbackWrapper);

                        // Config is applied only after connect, and only when requested and the
                        // service reports the method; a null from readVfwConfig, as after an
                        // IOException, skips it without an error.
                        if (mSendConfig && bgProcess.isMethodSupported("applyVfwConfig")) {
                            byte[] config = readVfwConfig();
                            if (config != null) {
                                bgProcess.applyVfwConfig(config);
                            }
                        }
                    } else {
                        bgProcess.disconnect();
                    }
                } catch (RuntimeException e) {
                    return new CallableReturn<Void>(e);
                }

                // Reached only after connect, with any config, or disconnect finished without
                // throwing.
                cr = new CallableReturn<Void>((Void)null);
            }
        }

        return cr;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    protected boolean shouldLogExceptions() {
        return false;
    }

    /**
     * Reads all of R.raw.vfw_config, to the end of the stream. An IOException is logged under
     * debug, not thrown.
     */
    private byte[] readVfwConfig() {
        InputStream in = null;
        byte[] data = null;
        Resources res = CameraApp.getInstance().getResources();
        try {
            in = res.openRawResource(R.raw.vfw_config);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 1024-byte chunks; each write copies only count bytes, so a short final read
            // of, say, 300 bytes adds exactly 300.
            byte[] buffer = new byte[1024];
            int count;
            // read returns -1 only at end of stream; a zero-length resource yields an empty array,
            // not null.
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            data = out.toByteArray();
        } catch(IOException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "No VFW config");
            }
        } finally {
            // The stream is closed whether the read succeeds or fails.
            Util.closeSilently(in);
        }

        return data;
    }

    /**
     * Adapts the service's callback interface to BgProcessCallbackListener: each callback is
     * reposted through runOnUiThread, and the listener is checked for null inside the Runnable,
     * when it runs, not when the callback arrives.
     */
    private class BgProcCallbackWrapper implements CameraBgProcess.BgProcCallback {
        private final BgProcessCallbackListener mListener;

        public BgProcCallbackWrapper(BgProcessCallbackListener listener) {
            mListener = listener;
        }

        /**
         * Sends a BEAUTY_FACE event whose Data carries only the face array, with seqId 0, cmd -1
         * and snapType 0.
         */
        public void onBeauty(final FaceBeauty[] faceBeauty) {
            if (Util.DEBUG) {
                Log.d(TAG, "BgProcCallbackWrapper() onBeauty faceBeauty.length = :" + faceBeauty.length);
            }

            // Parameters are final so the anonymous Runnable can capture them for the later
            // UI-thread run.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        BgProcessCallbackListener.Data data = new BgProcessCallbackListener.Data(
                                0, -1, 0, null, faceBeauty);
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.BEAUTY_FACE.ordinal(), data);
                    }
                }
            });
        }

        /**
         * The listener gets null Data for ERROR, and likewise for DISCONNECT below.
         */
        public void onError() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onError");
                    }
                    if (mListener != null) {
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.ERROR.ordinal(), null);
                    }
                }
            });
        }

        public void onDisconnect() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onDisconnect");
                    }
                    if (mListener != null) {
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.DISCONNECT.ordinal(), null);
                    }
                }
            });
        }

        /**
         * Data for JPEG, VIDEO and METADATA is built the same way: seqId, cmd and snapType pass
         * through unchanged, with the bytes wrapped in a ByteBuffer.
         */
        public void onJpeg(final byte[] bytes, final int cmd, final int seqId, final int snapType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onJpeg bytes:" + (bytes != null ? bytes.length : 0) +
                                ", cmd:" + cmd + ", seqId:" + seqId + ", snapType:" + snapType);
                    }
                    if (mListener != null) {
                        // Null bytes become an empty ByteBuffer so the listener never gets a null
                        // buffer; wrap shares the array rather than copying it.
                        ByteBuffer data = ByteBuffer.wrap(bytes != null ? bytes : new byte[0]);
                        BgProcessCallbackListener.Data jpegData =
                                new BgProcessCallbackListener.Data(seqId, cmd, snapType, data, null);
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.JPEG.ordinal(), jpegData);
                    }
                }
            });
        }

        /**
         * Postview gets no cmd or snap type from the service, so its Data has cmd -1 and the
         * UNKNOWN snap type's ordinal.
         */
        public void onPostView(final byte[] bytes, final int seqId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onPostview bytes:" + (bytes != null ? bytes.length : 0)
                                + ", seqId:" + seqId);
                    }
                    if (mListener != null) {
                        ByteBuffer data = ByteBuffer.wrap(bytes != null ? bytes : new byte[0]);
                        BgProcessCallbackListener.Data postViewData =
                                new BgProcessCallbackListener.Data(seqId, -1,
                                        BgProcessCallbackListener.SnapType.UNKNOWN.ordinal(), data, null);
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.POSTVIEW.ordinal(), postViewData);
                    }
                }
            });
        }

        public void onVideo(final byte[] bytes, final int cmd, final int seqId,
                final int snapType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onVideo bytes:" + (bytes != null ? bytes.length : 0)
                                + ", cmd:" + cmd + ", seqId:" + seqId + ", snapType:" + snapType);
                    }
                    if (mListener != null) {
                        ByteBuffer data = ByteBuffer.wrap(bytes != null ? bytes : new byte[0]);
                        BgProcessCallbackListener.Data videoData =
                                new BgProcessCallbackListener.Data(seqId, cmd, snapType, data, null);
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.VIDEO.ordinal(), videoData);
                    }
                }
            });
        }

        public void onMetaData(final byte[] bytes, final int cmd, final int seqId,
                final int snapType) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onMetaData bytes:" + (bytes != null ? bytes.length : 0)
                                + ", cmd:" + cmd + ", seqId:" + seqId + ", snapType:" + snapType);
                    }
                    if (mListener != null) {
                        ByteBuffer data = ByteBuffer.wrap(bytes != null ? bytes : new byte[0]);
                        BgProcessCallbackListener.Data metaData =
                                new BgProcessCallbackListener.Data(seqId, cmd, snapType, data, null);
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.METADATA.ordinal(), metaData);
                    }
                }
            });
        }

        /**
         * The three-argument form forwards a time of 0, matching the four-argument form called
         * with time_ms 0.
         */
        public void onProgress(final int app_seq_id, final int use_case, final int indicator) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onProgress seqId:" + app_seq_id + " useCase:" + use_case
                                + " indicator:" + indicator);
                    }
                    if (mListener != null) {
                        mListener.onProgressCallBack(app_seq_id, use_case, indicator, 0);
                    }
                }
            });
        }

        /**
         * Progress goes to onProgressCallBack, not onEventCallback, so it carries no Data record.
         */
        public void onProgress(final int app_seq_id, final int use_case, final int indicator,
                final int time_ms) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onProgress seqId:" + app_seq_id + " useCase:" + use_case
                                + " indicator:" + indicator + " time_ms: " + time_ms);
                    }
                    if (mListener != null) {
                        mListener.onProgressCallBack(app_seq_id, use_case, indicator, time_ms);
                    }
                }
            });
        }

        public void onDone(final int seqId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (Util.DEBUG) {
                        Log.d(TAG, "onDone seqId:" + seqId);
                    }
                    if (mListener != null) {
                        // DONE uses cmd 0 and SnapType.UNKNOWN.mIdx, not the ordinal used in
                        // onPostView, with no buffer or faces.
                        BgProcessCallbackListener.Data doneData =
                                new BgProcessCallbackListener.Data(
                                        seqId, 0, BgProcessCallbackListener.SnapType.UNKNOWN.mIdx, null, null);
                        mListener.onEventCallback(
                                BgProcessCallbackListener.CallbackType.DONE.ordinal(), doneData);
                    }
                }
            });
        }
    }
}
