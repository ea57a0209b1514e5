package com.motorola.camera.ui.v3.widgets.gl;

import java.util.LinkedList;

/**
 * Tracks velocity based on a queue of velocities over time.
 *
 */
public class VelocityTracker {

    private static final int VELOCITY_QUEUE_WATERMARK = 10;
    private LinkedList<Float> mVelocityQueue = new LinkedList<Float>();

    /**
     * Add a velocity using the given distance / time
     */
    public void addVelocity(float distance, long time) {
        // A time of 0 yields Infinity, or NaN when distance is also 0, and that value is queued as
        // is.
        float velocity = distance / time;
        addVelocity(velocity);
    }

    /**
     * Add a velocity only
     */
    public void addVelocity(float velocity) {
        // Remember previous velocities
        mVelocityQueue.add(velocity);
        // Holds at most 10 samples; the eleventh add drops the oldest, so the average covers only
        // the most recent ones.
        if (mVelocityQueue.size() > VELOCITY_QUEUE_WATERMARK) {
            mVelocityQueue.poll();
        }
    }

    public void clearVelocityQueue() {
        mVelocityQueue.clear();
    }

    public float getAveragedVelocity() {

        // Calculate average velocity
        float averagedVelocity = 0;
        int numValues = mVelocityQueue.size();
        for (float velocity : mVelocityQueue) {
            averagedVelocity += velocity;
        }
        // The count is widened to float, so an empty queue gives 0/0 instead of an
        // ArithmeticException.
        averagedVelocity /= numValues;

        // An empty queue yields NaN
        return Float.isNaN(averagedVelocity) ? 0 : averagedVelocity;
    }
}
