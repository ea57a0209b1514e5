/*
 * Clears the shared MosaicFrameProcessor state on the worker thread; the base callback then
 * reports onComplete(null), since the result carries neither value nor exception.
 */
package com.motorola.camera.panorama;

import com.android.camera.MosaicFrameProcessor;

public class PanoCleanupCallable extends PanoCallable<Void> {
    private static final String TAG = PanoCleanupCallable.class.getSimpleName();

    public PanoCleanupCallable(PanoListener initParamsListener) {
        super(initParamsListener);
    }

    @Override
    public PanoCallableReturn<Void> call() {
        MosaicFrameProcessor.getInstance().clear();
        return new PanoCallableReturn<Void>((Void) null);
    }

    @Override
    public String getTag() {
        return TAG;
    }
}
