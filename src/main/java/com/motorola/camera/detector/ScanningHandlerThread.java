/*
 * Runs detection on one background looper thread that owns the detectors, a pool of preview
 * buffers and the current FrameInfo. Static entry points and camera callbacks only post messages,
 * so the handler on this thread changes the scanning state in queue order. After START_SCANNING
 * registers the preview callback and the autofocus-move listener, one free buffer is lent to the
 * camera. Its filled frame returns through onEventCallback as PROCESS_FRAME, is offered to every
 * detector and checked back in, and another buffer is requested. Detector completions post
 * DETECTOR_FINISHED to free their slot, and lens movement suspends detection until focus settles.
 */
package com.motorola.camera.detector;

import android.graphics.ImageFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import com.motorola.camera.PreviewSize;
import com.motorola.camera.Util;
import com.motorola.camera.detector.ScanningEngine.FrameInfo;
import com.motorola.camera.detector.results.tidbit.Tidbit;
import com.motorola.camera.device.CameraService;
import com.motorola.camera.device.listeners.ByteBufferCallbackListener;
import com.motorola.camera.device.listeners.CAFMovementCallbackListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ScanningHandlerThread extends HandlerThread implements ByteBufferCallbackListener {
    /**
     * Handler message codes; their values only need to be distinct.
     */
    private static final int LENS_MOVING = 4;
    private static final int START_SCANNING = 7;
    private static final int STOP_SCANNING = 8;
    private static final int INIT_DETECTORS = 3;
    private static final int CLEANUP_DETECTORS = 1;
    private static final int PROCESS_FRAME = 5;
    private static final int REQ_FOR_FRAME = 6;
    /**
     * Retry delay in milliseconds for REQ_FOR_FRAME when no buffer slot is free.
     */
    private static final int DELAY_FOR_FRAME_REQ = 30;
    private static final int DEVICE_ROTATION = 9;
    private static final int DETECTOR_FINISHED = 2;

    private static final String TAG = ScanningHandlerThread.class.getSimpleName();
    private static ScanningHandlerThread sInstance;

    private FrameInfo mFrameInfo;
    private Handler mScanningHandler;

    /**
     * Set from autofocus-move events; while it is true, frames are checked back in without
     * reaching the detectors.
     */
    private boolean mLensMoving;
    /**
     * True from START_SCANNING until STOP_SCANNING; no buffer is lent to the camera while it is
     * false.
     */
    private boolean mAcceptFrames;
    /**
     * Slot of the buffer currently lent to the camera, or -1 when none is; at most one buffer is
     * out at a time.
     */
    private int mFramePosition;

    private List<Detector> mDetectors = new ArrayList<Detector>();
    /**
     * Non-null results go to ScanningEngine, and DETECTOR_FINISHED is posted in every case so the
     * slot is freed even when nothing was found.
     */
    private Detector.OnDetectionCompleteCallback mDetectorCallback = new Detector.OnDetectionCompleteCallback() {

        @Override
        public void onDetectionComplete(int framePosition, Tidbit result) {
            if(result != null) {
                ScanningEngine.objecteDetected(result);
            }
            sendMessage(DETECTOR_FINISHED, Integer.valueOf(framePosition));
        }

    };

    private DetectorFrameHolder mFrameHolder = new DetectorFrameHolder();

    /**
     * Forwards the lens-moving flag to the handler thread instead of acting on the calling thread.
     */
    private CAFMovementCallbackListener mCAFListener = new CAFMovementCallbackListener() {

        @Override
        public void onEventCallback(int what, Boolean data) {
            sendMessage(LENS_MOVING, data);
        }

    };

    /**
     * Synchronized lazy creation; the constructor also starts the thread.
     */
    static synchronized ScanningHandlerThread getInstance() {
        if (sInstance == null) {
            sInstance = new ScanningHandlerThread(TAG);
        }

        return sInstance;
    }

    private ScanningHandlerThread(String name) {
        super(name);
        mFrameInfo = new FrameInfo();

        // The thread must be started before getLooper, which returns null for a thread that is not
        // alive.
        start();

        mScanningHandler = new Handler(getLooper(), new Handler.Callback() {

            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                case CLEANUP_DETECTORS:
                    cleanupDetectors();
                    break;
                case INIT_DETECTORS:
                    initializeDetectors((Integer) msg.obj);
                    break;
                case DETECTOR_FINISHED:
                    // Freeing a slot can let through a buffer request that failed earlier for lack
                    // of free buffers.
                    mFrameHolder.checkIn((Integer)msg.obj);
                    requestFrameForAvailableBuffer();
                    break;
                case REQ_FOR_FRAME:
                    requestFrameForAvailableBuffer();
                    break;
                case START_SCANNING:
                    startScanning((FrameInfo)msg.obj);
                    break;
                case STOP_SCANNING:
                    stopScanning();
                    break;
                case PROCESS_FRAME:
                    sendFrameToDetectors((ByteBuffer)msg.obj);
                    break;
                case LENS_MOVING:
                    lensMoving((Boolean)msg.obj);
                    break;
                case DEVICE_ROTATION:
                    // Written into the current FrameInfo in place, so frames processed afterwards
                    // carry the new orientation.
                    mFrameInfo.mDeviceOrientation = (Integer)msg.obj;
                    break;
                default:
                    break;
                }
                return true;
            }
        });
    }

    /**
     * Each static entry point only posts a message, so callers on any thread never touch the
     * detectors directly.
     */
    static void initialize(int selectedDetectors) {
        sendMessage(INIT_DETECTORS, selectedDetectors);
    }

    static void cleanup() {
        sendMessage(CLEANUP_DETECTORS);
    }

    static void enableScanning(boolean enable, FrameInfo info) {
        if(enable) {
            sendMessage(START_SCANNING, info);
        } else {
            sendMessage(STOP_SCANNING);
        }
    }

    static void onRotationChanged(int orientation) {
        sendMessage(DEVICE_ROTATION, orientation);
    }

    private void initializeDetectors(int selectedDetectors) {
        createDetectors(selectedDetectors);
        for(Detector detector : mDetectors) {
            detector.initialize();
        }
    }

    /**
     * Existing detectors are cleaned up first, so re-initializing replaces the set instead of
     * adding to it. Ids count up from 1 in creation order: with both bits set Zxing gets 1 and
     * Mitavik 2, with only the Mitavik bit Mitavik gets 1.
     */
    private void createDetectors(int selectedDetectors) {
        int id = 1;
        if(mDetectors.size() > 0) {
            cleanupDetectors();
        }
        if((selectedDetectors & Detector.TYPE_BARCODE_QR_ZXING) == Detector.TYPE_BARCODE_QR_ZXING) {
            mDetectors.add(new ZxingDetector(mScanningHandler, id++));
        }
        if((selectedDetectors & Detector.TYPE_BCR_MITAVIK) == Detector.TYPE_BCR_MITAVIK) {
            mDetectors.add(new MitavikDetector(mScanningHandler, id++));
        }
    }

    private void cancelDetectors() {
        for(Detector detector : mDetectors) {
            detector.cancelProcessing();
        }
    }

    /**
     * Lends a buffer only when none is out, scanning is on and the holder reports a free slot;
     * that slot's backing array goes to the camera and its index is kept in mFramePosition. The
     * return value tells sendFrameToDetectors whether to schedule a retry.
     */
    private boolean requestFrameForAvailableBuffer() {
        boolean requested = false;
        if(mFramePosition < 0) {
            int p = mFrameHolder.getAvailableBuffer();
            if(mAcceptFrames && (p >= 0)) {
                mFramePosition = p;
                CameraService.addCallbackBuffer(mFrameHolder.checkout(p).array(), null);
                requested = true;
            }
        }
        return requested;
    }

    /**
     * A null FrameInfo leaves scanning state unchanged. The holder is sized for the frame format,
     * and mFramePosition is reset before the first request so a slot from an earlier run cannot
     * block it.
     */
    private void startScanning(FrameInfo frameInfo) {
        if(frameInfo == null) {
            return;
        }
        if (Util.DEBUG) {
            Log.d(TAG, "starting to scan preview frames");
        }
        mFrameInfo = frameInfo;
        int bufferSize = getPreviewBufferSize(mFrameInfo.mSize , mFrameInfo.mFormat);
        mFrameHolder.setDetectors(mDetectors, bufferSize);
        mAcceptFrames = true;
        mLensMoving = false;
        mFramePosition = -1;
        CameraService.addAutoFocusMoveListener(mCAFListener);
        CameraService.setPreviewCallback(this, false, true, null);
        requestFrameForAvailableBuffer();
    }

    private void stopScanning() {
        mAcceptFrames = false;
        // Queued frames and retries are dropped so nothing is processed after the stop, and the
        // slot lent to the camera is returned to the holder.
        mScanningHandler.removeMessages(PROCESS_FRAME);
        mScanningHandler.removeMessages(REQ_FOR_FRAME);
        CameraService.setPreviewCallback(null, false, true, null);
        CameraService.removeAutoFocusMoveListener(mCAFListener);
        if(mFramePosition >= 0) {
            mFrameHolder.checkIn(mFramePosition);
            mFramePosition = -1;
        }
        cancelDetectors();
        if (Util.DEBUG) {
            Log.d(TAG, "stop scanning preview frames");
        }
    }


    /**
     * Leaves mDetectors empty, which createDetectors relies on to build a fresh set.
     */
    private void cleanupDetectors() {
        for(Detector detector : mDetectors) {
            detector.cleanup();
        }
        mDetectors.clear();
        mFrameHolder.cleanup();

    }

    /**
     * Each detector gets the frame together with its slot index and the current FrameInfo. The
     * frame is checked in and mFramePosition cleared whether or not it was processed, so buffers
     * keep cycling while the lens moves.
     */
    private void sendFrameToDetectors(ByteBuffer data) {
        if (mAcceptFrames && !mLensMoving) {
            for(Detector detector : mDetectors) {
                detector.processFrame(mFrameHolder, mFramePosition, mFrameInfo, mDetectorCallback);
            }
        }
        mFrameHolder.checkIn(data);
        mFramePosition = -1;
        if(mAcceptFrames && !requestFrameForAvailableBuffer()) {
            // delay until a processing thread returns a buffer
            mScanningHandler.removeMessages(REQ_FOR_FRAME);
            sendMessageDelayed(REQ_FOR_FRAME, DELAY_FOR_FRAME_REQ);
        }
    }

    private void lensMoving(boolean moving) {
        if (!moving) {
            // camera app uses the SystemClock.uptimeMillis() timebase
            mFrameInfo.mFocusLockTime = SystemClock.uptimeMillis();
        }
        mLensMoving = moving;
    }

    @Override
    public void onEventCallback(int id, ByteBuffer data) {
        sendMessage(PROCESS_FRAME, data);
    }

    /**
     * These go through getInstance, so the first message also creates and starts the thread.
     */
    private static void sendMessage(int what) {
        getInstance().mScanningHandler.sendEmptyMessage(what);
    }

    private static void sendMessageDelayed(int what, long time) {
        getInstance().mScanningHandler.sendEmptyMessageDelayed(what, time);
    }

    private static void sendMessage(int what, Object obj) {
        getInstance().mScanningHandler.sendMessage(getInstance().mScanningHandler.obtainMessage(what, obj));
    }

    /**
     * For YV12 at 1000x720, the Y stride is 1008 and the chroma stride 512, giving 1008*720 +
     * 512*720 = 1094400 bytes.
     */
    private static int getPreviewBufferSize(PreviewSize previewSize, int pixelFormat) {
        int size;
        if (pixelFormat == ImageFormat.YV12) {
            // yStride must be multiple of 16, and be value of next multiple of 16 if it is not multiple of 16
            int yStride = (int)Math.ceil((double) previewSize.width / 16) * 16;
            // cStride must be multiple of 16, and be value of next multiple of 16 if it is not multiple of 16.
            // cStride is defined half of y stride
            int cStride = (int)Math.ceil((double) (yStride / 2) / 16) * 16;
            // Y color data size (yStride * Height), V data size (cStride * Height / 2) and U data size (cStride * Height / 2)
            size = yStride * previewSize.height + cStride * previewSize.height /2 * 2;
        } else {
            final int HEADER_SIZE = 32;
            int bitPerPeximal = ImageFormat.getBitsPerPixel(pixelFormat);
            // For a 12-bit-per-pixel format such as NV21 at 640x480 this gives 640*480*12/8 =
            // 460800 bytes, plus HEADER_SIZE for 460832.
            int bufferSize = previewSize.height * previewSize.width * bitPerPeximal / 8;
            size = bufferSize + HEADER_SIZE;
        }
        return size;
    }
}
