/*
 * Logs frame-timing statistics for a caller that calls measure once per frame with a log tag.
 * Roughly every second it reports frames per second since the previous report, the average of the
 * last 60 frame intervals and the longest interval since the previous report. All work sits behind
 * the MEASURE_FPS constant.
 */
package com.motorola.camera;

import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

public class MeasureFrames {
    public final static boolean MEASURE_FPS = true;
    private static final int MEASURE_REPORTING_INTERVAL = 1000;
    private static final int ROLLING_AVERAGE_SAMPLE_CNT = 60;

    private long mLastFpsTime;
    /**
     * Starts at 0, so the first measure call sees the whole epoch time as totalTime and reports at
     * once with an FPS near zero.
     */
    private long mLastMeasuredFpsTime;
    private int mFrameCounter;
    private long mMaxTime;
    private MovingAverage mRollingAverage;

    public MeasureFrames() {
        if (MEASURE_FPS) {
            mLastFpsTime = 0;
            mLastMeasuredFpsTime = 0;
            mFrameCounter = 0;
            mLastFpsTime = System.currentTimeMillis();
            mMaxTime = 0;
            mRollingAverage = new MovingAverage(ROLLING_AVERAGE_SAMPLE_CNT);
        }
    }

    public void measure(String tag) {
        if (MEASURE_FPS) {
            long now;
            long totalTime;
            long deltaTime;

            ++mFrameCounter;
            now = System.currentTimeMillis();
            totalTime = now - mLastMeasuredFpsTime;
            // On the first call this is the time since construction, because the constructor seeds
            // mLastFpsTime with the clock.
            deltaTime = now - mLastFpsTime;
            mLastFpsTime = now;

            mRollingAverage.add(deltaTime);

            mMaxTime = deltaTime > mMaxTime ? deltaTime : mMaxTime;

            // Example: 31 frames over 1020 ms gives 31 / 1020 * 1000 ≈ 30.4 fps; the frame count
            // and maximum then restart, but the rolling average keeps its window.
            if (totalTime > MEASURE_REPORTING_INTERVAL) {
                double fps = mFrameCounter / (double)(totalTime) * 1000.0;
                mFrameCounter = 0;
                mLastMeasuredFpsTime = System.currentTimeMillis();
                Log.i(tag,
                        "FPS: " + fps + ", frame time(ms) avg:"
                        + mRollingAverage.getAverage() + ", max:" + mMaxTime);
                mMaxTime = 0;
            }
        }
    }

    /**
     * Fixed-size moving average; a running sum avoids re-adding the window on each sample.
     */
    private class MovingAverage {

        private final Queue<Double> mWindow = new LinkedList<Double>();
        private final int mPeriod;
        private double mSum;

        public MovingAverage(int period) {
            // Checked only when Java assertions are enabled.
            assert period > 0 : "Period must be a positive integer";
            mPeriod = period;
        }

        public void add(double num) {
            mSum += num;
            mWindow.add(num);
            // With period 60, the 61st sample evicts the oldest one and its value is taken off the
            // sum, so the average always covers at most 60 samples.
            if (mWindow.size() > mPeriod) {
                mSum -= mWindow.remove();
            }
        }

        public double getAverage() {
            if (mWindow.isEmpty())
                return 0;
            return mSum / (double)mWindow.size();
        }
    }
}
