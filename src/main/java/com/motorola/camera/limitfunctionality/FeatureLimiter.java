/*
 * Keeps a process-wide registry of limiter handlers, each covering a set of feature types, and
 * answers whether a feature is currently limited. Callers pair start and stop, and a reference
 * count starts every handler on the first start and stops them on the last stop. Handlers report
 * state changes through limitFeatures, and isFeatureLimited combines the flags of all handlers
 * covering a feature. All public entry points are static and synchronized on the class, so they
 * serialize against each other.
 */
package com.motorola.camera.limitfunctionality;

import android.os.Build;
import android.util.Log;

import com.motorola.camera.Util;

import java.util.HashMap;
import java.util.Map;

public class FeatureLimiter {
    private static final String TAG = FeatureLimiter.class.getSimpleName();

    public enum FeatureType {
        JUST_SHOOT,
        BRIGHTNESS,
        // always aware features
        ALWAYS_AWARE,
        // face detection
        FACE_DETECTION,
        // multi shot rate bar
        MULTI_SHOT_RATE
    }

    /**
     * The holder class defers building the singleton, and so registering handlers, until
     * getInstance is first called.
     */
    private static class LazyLoader {
        private static final FeatureLimiter INSTANCE = new FeatureLimiter();
    }

    /**
     * Keyed by each handler's getName, which is how limitFeatures finds a handler.
     */
    private final Map<String, LimiterHandler> mLimitHandlerList = new HashMap<>();
    private static int mRefCnt;

    private FeatureLimiter() {
        // Below Lollipop no handler is registered, so isFeatureLimited always returns false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            PowerSaveHandler psh = new PowerSaveHandler();
            mLimitHandlerList.put(psh.getName(), psh);
        }
    }

    private static FeatureLimiter getInstance() {
        return LazyLoader.INSTANCE;
    }

    public static synchronized void start() {
        mRefCnt++;
        if(mRefCnt == 1) {
            if(Util.DEBUG) Log.d(TAG, "start limiters");
            FeatureLimiter fl = FeatureLimiter.getInstance();
            for(LimiterHandler lh : fl.mLimitHandlerList.values()) {
                lh.start();
            }
        }
    }

    public static synchronized void stop() {
        // A stop without a matching start is ignored, which keeps the count from going negative.
        if(mRefCnt <= 0) return;
        mRefCnt--;
        if(mRefCnt <= 0) {
            if(Util.DEBUG) Log.d(TAG, "stop limiters");
            FeatureLimiter fl = FeatureLimiter.getInstance();
            for(LimiterHandler lh : fl.mLimitHandlerList.values()) {
                lh.stop();
            }
            mRefCnt = 0;
        }
    }

    public static synchronized boolean isFeatureLimited(FeatureType features) {
        boolean result = false;
        final FeatureLimiter fl = FeatureLimiter.getInstance();
        for(LimiterHandler lh : fl.mLimitHandlerList.values()) {
            // Any one covering handler that is limited makes the result true; JUST_SHOOT is not in
            // the power-save handler's set, so with the handlers registered here it is never
            // limited.
            if(lh.getFeatures().contains(features)) {
                // check every event to see if any of them are limiting this feature
                result |= lh.isLimited();
            }
        }

        return result;
    }

    public static synchronized void limitFeatures(String eventName, boolean limiting) {
        if(Util.DEBUG) Log.d(TAG, "limit features for " + eventName + " to " + limiting);
        FeatureLimiter fl = FeatureLimiter.getInstance();
        // Names with no registered handler are ignored.
        if(fl.mLimitHandlerList.containsKey(eventName)) {
            fl.mLimitHandlerList.get(eventName).setLimited(limiting);
        }
    }
}
