package com.motorola.camera.ui.v3.interpolator;

import android.view.animation.Interpolator;

/**
 *
 * An interpolator to simulate a series of Heartbeat pulses.
 *
 */
public class HeartbeatInterpolator implements Interpolator {

    /**
     * The number of pulses to show.
     */
    private float mCycles;

    /**
     * Constructs a heartbeat interpolator.
     *
     * @param changePerHeartbeat only the fractional part is used; it is added to two
     *                           base cycles.
     */
    public HeartbeatInterpolator(float changePerHeartbeat) {
        // Java's % keeps the sign, so 0.5 gives 2.5 cycles and -0.5 gives 1.5; whole numbers add
        // nothing and leave 2 cycles.
        mCycles = (changePerHeartbeat % 1) + 2;
    }

    @Override
    public float getInterpolation(float input) {
        // A half-cycle shift starts the sine at its trough, so the output is 0 at input 0; with 2
        // cycles, shift is 0.25 and sin(-pi/2) is -1.
        float shift = 1.0f / (mCycles * 2.0f);

        // At input 2/mCycles the phase is 3*pi/2, another trough, so the pulses end at 0 and the
        // output stays 0 after that.
        return (input > (2.0f / mCycles))
                ? 0
                        : (0.5f * (float) Math.sin(
                                mCycles * Math.PI * (input - shift)) + 0.5f);
    }
}
