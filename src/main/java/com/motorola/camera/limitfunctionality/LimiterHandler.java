/*
 * Base for limiter handlers: FeatureLimiter starts and stops them, queries their feature sets, and
 * sets or reads their limited flags.
 */
package com.motorola.camera.limitfunctionality;

import java.util.EnumSet;

public abstract class LimiterHandler {
    protected boolean mLimited;

    abstract void start();
    abstract void stop();
    abstract void processEvent();
    abstract String getName();
    abstract EnumSet<FeatureLimiter.FeatureType> getFeatures();

    public void setLimited(boolean limited) {
       mLimited = limited;
    }

    public boolean isLimited() {
        return mLimited;
    }
}
