package com.motorola.camera.ui.v3.widgets.gl.textures;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.os.Debug;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.motorola.camera.Util;
import com.motorola.camera.ui.v3.widgets.gl.iRenderer;

import java.text.DecimalFormat;

/**
 * Texture displaying the current PSS and USS memory usage of the process.
 */
public class MemoryTexture extends Texture {
    private static final String TAG = MemoryTexture.class.getSimpleName();

    // Constant
    private static final float PADDING = 2.0f; // dp
    private static final float TEXT_SIZE = 12.0f; // dp

    private static final long MEMORY_UPDATE_INTERVAL = 1000;

    private static final String EMPTY = "";
    private static final String NEWLINE = "\n";
    private static final String PSS_ = "PSS ";
    private static final String USS_ = "USS ";
    private static final String _MB = " MB";

    // Handler
    private static final int SHUTDOWN = -1;
    private static final int STAT_UPDATE = 1;
    private static final int PAUSE_STAT_UPDATE = 2;

    // Text Texture
    private TextTexture mTexture;

    // Enum to manage the text layers
    private enum Components {
        PSS(NEWLINE),       // PSS.
        USS(EMPTY);         // USS.

        String mValue = EMPTY;
        String mDelimiter;

        Components(String delimiter) { mDelimiter = delimiter; }
    }

    // Decimal format
    private final DecimalFormat mDecimalFormat = new DecimalFormat("###.00");

    // State
    private boolean mLoaded;
    private boolean mDirty;

    // HandlerThread
    private MemoryUpdateThread mMemoryUpdateThread;
    private boolean mStatEnabled;

    /**
     * onConstruct
     */
    public MemoryTexture(iRenderer renderer) {
        super(renderer);

        // Create the texture
        mTexture = new TextTexture(mRenderer, EMPTY, TEXT_SIZE, Color.YELLOW, 0);
    }

    /**
     * Loads the texture
     */
    @Override
    synchronized public void loadTexture() {
        mTexture.loadTexture();
        mTexture.setVisibility(true);
        mTexture.setShadowLayer(1, 1, 1, Color.BLACK);

        // Keep word on the same line if possible.
        Point screenSize = mRenderer.getSurfaceSize();
        // A quarter of the surface width less the padding in pixels, e.g. 1080 px at density 3
        // gives 270 - 6 = 264 px.
        mTexture.setWordWrapWidth( (int)((screenSize.x / 4.0f) - (PADDING * mRenderer.getSurfaceDensity())));

        // Align text right
        mTexture.setTextAlign(Paint.Align.RIGHT);

        // Set the state
        mLoaded = true;

        // Draw the text
        updateTexture();

        // Read after the text is set so the fixed boundary matches the laid-out text.
        PointF layoutSize = getLayoutSize();
        mTexture.setFixedBoundarySize(new Point((int) layoutSize.x, (int) layoutSize.y));
    }

    /*
     * Unload the texture
     */
    @Override
    synchronized public void unloadTexture() {
        if (mLoaded) {
            mTexture.unloadTexture();
            if (mMemoryUpdateThread != null) {
                // Pending updates are cleared first so the thread reaches SHUTDOWN without another
                // stats pass.
                mMemoryUpdateThread.mHandler.removeCallbacksAndMessages(null);
                mMemoryUpdateThread.mHandler.sendEmptyMessage(SHUTDOWN);
                mMemoryUpdateThread = null;
            }
            mLoaded = false;
        }
    }

    @Override
    synchronized protected void onDraw(float[] viewMatrix, float[] projectionMatrix) {
        // Reset MVP matrix
        Matrix.setIdentityM(mMvpMatrix, 0);

        // Create the MVP matrix
        multiplyMatrix(mMvpMatrix, mMMatrix, viewMatrix);

        mTexture.draw(mMvpMatrix, projectionMatrix);
    }

    /**
     * @return Size of this texture in pixels. X is Width. Y is Height.
     */
    @Override
    public PointF getLayoutSize() {
        return mTexture.getLayoutSize();
    }

    synchronized public void onDebugFeatureChange(boolean isEnableStat) {
        if (Util.VERBOSE)
            Log.v(TAG, "onDebugFeatureChange");

        controlMemoryUpdateThread(isEnableStat);
        // Redraws the text at once instead of waiting for the next stats pass.
        updateTexture(); // Refresh the displayed text
    }

    /**
     * Reading consumes the flag, so it reports true once per stats pass until the next one sets
     * it.
     */
    synchronized public boolean isDirty() {
        boolean isDirty = mDirty;
        mDirty = false;
        return isDirty;
    }

    /**
     * Updates the memory texture with the current data
     */
    synchronized private void updateTexture() {
        if (mLoaded) {
            // Create the header
            StringBuilder header = new StringBuilder(128);
            // Enum order fixes line order: PSS, a newline, then USS with an empty delimiter so no
            // trailing newline is added. Before the first pass both values are empty and the text
            // is just "\n".
            for (Components value : Components.values()) {
                header.append(value.mValue).append(value.mDelimiter);
            }

            mTexture.setText(header.toString());
        }
    }

    /**
     * Start the memory update handler if one is not already set up and kick off an update cycle.
     * Otherwise, pause the update cycle of the existing handler.
     *
     * @param memoryUpdateEnable Boolean value to control to start or stop the stat update call
     */
    private void controlMemoryUpdateThread(boolean memoryUpdateEnable) {
        if (Util.DEBUG)
            Log.d(TAG, "controlMemoryUpdateThread:" + memoryUpdateEnable);
        mStatEnabled = memoryUpdateEnable;

        if (memoryUpdateEnable) {
            if (mMemoryUpdateThread == null) {
                // Create and configure handler thread.
                mMemoryUpdateThread = new MemoryUpdateThread(MemoryUpdateThread.class.getSimpleName());

                // Start this thread.
                mMemoryUpdateThread.start();

                // Set up the handler to run on the new thread.
                mMemoryUpdateThread.setupHandler();
            }
            // Kick off an update cycle.
            mMemoryUpdateThread.mHandler.sendEmptyMessage(STAT_UPDATE);
        } else if (mMemoryUpdateThread != null) {
            // Remove the command from the queue
            mMemoryUpdateThread.mHandler.removeMessages(STAT_UPDATE);
            // Pause the cycle
            mMemoryUpdateThread.mHandler.sendEmptyMessage(PAUSE_STAT_UPDATE);
        }
    }

    private class MemoryUpdateThread extends HandlerThread {
        private Handler mHandler;
        private final Debug.MemoryInfo mMemoryInfo = new Debug.MemoryInfo();

        public MemoryUpdateThread(String name) {
            super(name);
        }

        public void setupHandler() {
            mHandler = new Handler(getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    switch (msg.what) {
                        case STAT_UPDATE:
                            long start = System.nanoTime();

                            // Get the memory info
                            Debug.getMemoryInfo(mMemoryInfo);

                            // Convert it to MB
                            String pss = getDecimalFormat(mMemoryInfo.dalvikPss + mMemoryInfo.otherPss + mMemoryInfo.nativePss);
                            String uss = getDecimalFormat(mMemoryInfo.dalvikPrivateDirty + mMemoryInfo.nativePrivateDirty + mMemoryInfo.otherPrivateDirty);

                            if (Util.VERBOSE) {
                                Log.v(TAG,
                                        PSS_ + "->"
                                                + " D:" + getDecimalFormat(mMemoryInfo.dalvikPss)
                                                + " O:" + getDecimalFormat(mMemoryInfo.otherPss)
                                                + " N:" + getDecimalFormat(mMemoryInfo.nativePss)

                                                + "   "
                                                + USS_ + "->"
                                                + " D:" + getDecimalFormat(mMemoryInfo.dalvikPrivateDirty)
                                                + " O:" + getDecimalFormat(mMemoryInfo.otherPrivateDirty)
                                                + " N:" + getDecimalFormat(mMemoryInfo.nativePrivateDirty)
                                );
                            }

                            // Locks the outer texture because this worker thread writes the text
                            // and dirty flag that the synchronized methods read on the rendering
                            // side.
                            synchronized (MemoryTexture.this) {
                                // After unload the results are dropped, but the next cycle is
                                // still scheduled below.
                                if (mLoaded) {
                                    // Set the data
                                    Components.PSS.mValue = PSS_ + pss;
                                    Components.USS.mValue = USS_ + uss;

                                    // Update the displayed text
                                    updateTexture();

                                    // Set the dirty flag
                                    mDirty = true;
                                }
                            }

                            // Nanoseconds to milliseconds, to match the delay unit below.
                            long elapsed = (System.nanoTime() - start) / 1000000L;

                            if (Util.VERBOSE)
                                Log.v(TAG, "Get memory statistics (dur:" + elapsed + ")");

                            // Schedule the next cycle to start after a brief delay between the two cycles.
                            synchronized (MemoryTexture.this) {
                                if (mStatEnabled)
                                    mHandler.sendEmptyMessageDelayed(STAT_UPDATE, Math.max(MEMORY_UPDATE_INTERVAL - elapsed, 0));
                            }
                            break;
                        case PAUSE_STAT_UPDATE:
                            if (Util.VERBOSE)
                                Log.v(TAG, "PAUSE_STAT_UPDATE");
                            break;
                        case SHUTDOWN:
                            if (Util.VERBOSE)
                                Log.v(TAG, "SHUTDOWN");
                            // Make sure to suicide when requested.
                            getLooper().quit();
                            break;
                    }
                    return true;
                }
            });
        }

        String getDecimalFormat(float value) {
            // Debug.MemoryInfo reports kB, divided by 1000 for MB, so 123456 kB shows "123.46 MB";
            // the pattern always prints two decimals and drops a leading zero, so 500 kB shows
            // ".50 MB".
            return mDecimalFormat.format(value / 1000f) + _MB;
        }
    }
}
