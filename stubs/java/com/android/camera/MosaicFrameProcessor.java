/*
 * Stand-in for com.android.camera.MosaicFrameProcessor, the panorama stitcher, which is a native
 * library that is not available. Only the members the app calls are here, in plain Java: it
 * tracks how far the camera pans by matching each preview frame (reduced in size) against the last
 * kept frame, keeps frames at regular steps of the pan, and builds the mosaic from the kept
 * frames.
 */
package com.android.camera;

import java.util.ArrayList;
import java.util.List;

/**
 * Panorama stitcher (singleton). Frames (NV21, preview size) go in through processFrame, which
 * reports the pan through the ProgressListener; createMosaic builds the mosaic of the frames seen
 * since reset, and getFinalMosaicNV21 returns it.
 */
public class MosaicFrameProcessor {

    /**
     * Pan reports. Rates and progress are in frames: 1.0 horizontally is one frame width (the
     * horizontal view angle), vertically one frame height. Progress is positive when the camera
     * pans right or down.
     */
    public interface ProgressListener {
        void onProgress(boolean isFinished, float panningRateX, float panningRateY,
                float progressX, float progressY);
    }

    /** Frames are matched reduced to at most this many samples across; blocks are averaged. */
    private static final int MATCH_SAMPLES = 160;
    /** Halvings of the reduced frame for the coarse-to-fine match. */
    private static final int MATCH_LEVELS = 2;
    /** A frame is kept each time the camera has panned this part of a frame since the last one. */
    private static final float KEEP_STEP = 0.25f;
    /** The capture is finished after panning this many frames in either direction... */
    private static final float MAX_PROGRESS = 6.0f;
    /** ...or once this many frames are kept (panning back and forth). */
    private static final int MAX_FRAMES = 32;
    /** The low resolution mosaic takes every second pixel in both directions. */
    private static final int LOW_RES_FACTOR = 2;
    /** Luma and chroma where no frame covers the mosaic: black. */
    private static final byte BLACK_Y = 16;
    private static final byte NEUTRAL_UV = (byte) 128;

    private static final MosaicFrameProcessor sInstance = new MosaicFrameProcessor();

    private static final class KeptFrame {
        final byte[] nv21;
        final int x;
        final int y;

        KeptFrame(byte[] nv21, int x, int y) {
            this.nv21 = nv21;
            this.x = x;
            this.y = y;
        }
    }

    private final Object mLock = new Object();
    private volatile ProgressListener mProgressListener;

    private boolean mInitialized;
    private int mWidth;
    private int mHeight;
    private int mBlock;
    private boolean mFinished;
    private final List<KeptFrame> mFrames = new ArrayList<KeptFrame>();
    /** The last kept frame reduced for matching ([0] reduced, then each halving), and where it is. */
    private float[][] mReference;
    private float mReferenceX;
    private float mReferenceY;
    /** Camera position in frame pixels, relative to the first frame. */
    private float mPositionX;
    private float mPositionY;
    private byte[] mFinalMosaic;

    /** Progress and cancel requests of createMosaic, [0] low and [1] high resolution. */
    private final int[] mMosaicProgress = new int[2];
    private final boolean[] mMosaicCancelled = new boolean[2];

    public static MosaicFrameProcessor getInstance() {
        return sInstance;
    }

    private MosaicFrameProcessor() {
    }

    /**
     * @param listener receives a report for every frame processed; null for none
     */
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Prepares a session for frames of the given preview size. The camera buffers are bufSize
     * bytes; only the first width*height*3/2 (the NV21 image) are read.
     */
    public void initialize(int previewWidth, int previewHeight, int bufSize) {
        if (previewWidth <= 0 || previewHeight <= 0) {
            throw new IllegalArgumentException("Bad preview size " + previewWidth + "x"
                    + previewHeight);
        }
        synchronized (mLock) {
            mWidth = previewWidth;
            mHeight = previewHeight;
            mBlock = Math.max(1, (Math.max(previewWidth, previewHeight) + MATCH_SAMPLES - 1)
                    / MATCH_SAMPLES);
            mInitialized = true;
            resetLocked();
        }
    }

    /**
     * Starts a new mosaic: drops the frames, the pan, the last mosaic and any cancel request.
     */
    public void reset() {
        synchronized (mLock) {
            resetLocked();
        }
    }

    /**
     * Releases everything; frames are ignored until initialize is called again.
     */
    public void clear() {
        synchronized (mLock) {
            resetLocked();
            mInitialized = false;
            mWidth = 0;
            mHeight = 0;
        }
    }

    private void resetLocked() {
        mFrames.clear();
        mReference = null;
        mReferenceX = 0;
        mReferenceY = 0;
        mPositionX = 0;
        mPositionY = 0;
        mFinished = false;
        mFinalMosaic = null;
        for (int i = 0; i < 2; i++) {
            mMosaicProgress[i] = 0;
            mMosaicCancelled[i] = false;
        }
    }

    /**
     * Takes one NV21 preview frame: measures where the camera is against the last kept frame,
     * keeps this frame if the camera has moved far enough since then, and reports to the listener
     * (on the calling thread). Once finished has been reported, and before initialize, frames are
     * ignored, as are buffers too small for a frame.
     */
    public void processFrame(byte[] nv21) {
        final boolean finished;
        final float rateX;
        final float rateY;
        final float progressX;
        final float progressY;
        synchronized (mLock) {
            final int frameBytes = mWidth * mHeight * 3 / 2;
            if (!mInitialized || mFinished || nv21 == null || nv21.length < frameBytes) {
                return;
            }
            final float[][] reduced = reduce(nv21);
            final float lastX = mPositionX;
            final float lastY = mPositionY;
            if (mReference == null) {
                keepFrame(nv21, frameBytes, reduced);
            } else {
                // The scene moves the opposite way to the camera.
                final float[] shift = match(mReference, reduced);
                mPositionX = mReferenceX - shift[0] * mBlock;
                mPositionY = mReferenceY - shift[1] * mBlock;
                if (Math.abs(mPositionX - mReferenceX) >= KEEP_STEP * mWidth
                        || Math.abs(mPositionY - mReferenceY) >= KEEP_STEP * mHeight) {
                    keepFrame(nv21, frameBytes, reduced);
                }
            }

            rateX = (mPositionX - lastX) / mWidth;
            rateY = (mPositionY - lastY) / mHeight;
            progressX = mPositionX / mWidth;
            progressY = mPositionY / mHeight;
            mFinished = Math.max(Math.abs(progressX), Math.abs(progressY)) >= MAX_PROGRESS
                    || mFrames.size() >= MAX_FRAMES;
            finished = mFinished;
        }
        final ProgressListener listener = mProgressListener;
        if (listener != null) {
            listener.onProgress(finished, rateX, rateY, progressX, progressY);
        }
    }

    private void keepFrame(byte[] nv21, int frameBytes, float[][] reduced) {
        final byte[] copy = new byte[frameBytes];
        System.arraycopy(nv21, 0, copy, 0, frameBytes);
        mFrames.add(new KeptFrame(copy, Math.round(mPositionX), Math.round(mPositionY)));
        mReference = reduced;
        mReferenceX = mPositionX;
        mReferenceY = mPositionY;
    }

    /**
     * The luma reduced to the mean of each mBlock x mBlock block ([0]), then halved MATCH_LEVELS
     * times. Each level is stored row by row; its size follows from the frame size.
     */
    private float[][] reduce(byte[] nv21) {
        final float[][] levels = new float[MATCH_LEVELS + 1][];
        int w = mWidth / mBlock;
        int h = mHeight / mBlock;
        final float[] base = new float[w * h];
        for (int y = 0; y < h * mBlock; y++) {
            final int row = y * mWidth;
            final int out = (y / mBlock) * w;
            for (int x = 0; x < w * mBlock; x++) {
                base[out + x / mBlock] += nv21[row + x] & 0xff;
            }
        }
        final float area = mBlock * mBlock;
        for (int i = 0; i < base.length; i++) {
            base[i] /= area;
        }
        levels[0] = base;
        for (int level = 1; level <= MATCH_LEVELS; level++) {
            final float[] finer = levels[level - 1];
            final int fw = w;
            w /= 2;
            h /= 2;
            final float[] coarser = new float[w * h];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    final int in = 2 * y * fw + 2 * x;
                    coarser[y * w + x] = (finer[in] + finer[in + 1] + finer[in + fw]
                            + finer[in + fw + 1]) / 4;
                }
            }
            levels[level] = coarser;
        }
        return levels;
    }

    /**
     * Finds the shift (sx, sy), in reduced samples, for which current(x + sx, y + sy) best matches
     * reference(x, y): a full search at the coarsest level over shifts that keep at least half of
     * each side overlapping, refined level by level, and to a fraction of a sample at the end.
     * Small shifts win ties, so a featureless scene gives no shift.
     */
    private float[] match(float[][] reference, float[][] current) {
        int sx = 0;
        int sy = 0;
        for (int level = MATCH_LEVELS; level >= 0; level--) {
            final int w = (mWidth / mBlock) >> level;
            final int h = (mHeight / mBlock) >> level;
            final int rangeX = level == MATCH_LEVELS ? w / 2 : 2;
            final int rangeY = level == MATCH_LEVELS ? h / 2 : 2;
            final int centreX = level == MATCH_LEVELS ? 0 : 2 * sx;
            final int centreY = level == MATCH_LEVELS ? 0 : 2 * sy;
            float best = Float.MAX_VALUE;
            for (int dy = centreY - rangeY; dy <= centreY + rangeY; dy++) {
                for (int dx = centreX - rangeX; dx <= centreX + rangeX; dx++) {
                    final float cost = cost(reference[level], current[level], w, h, dx, dy)
                            + 1e-3f * (Math.abs(dx) + Math.abs(dy));
                    if (cost < best) {
                        best = cost;
                        sx = dx;
                        sy = dy;
                    }
                }
            }
        }
        final int w = mWidth / mBlock;
        final int h = mHeight / mBlock;
        final float centre = cost(reference[0], current[0], w, h, sx, sy);
        return new float[] {
                sx + refine(cost(reference[0], current[0], w, h, sx - 1, sy), centre,
                        cost(reference[0], current[0], w, h, sx + 1, sy)),
                sy + refine(cost(reference[0], current[0], w, h, sx, sy - 1), centre,
                        cost(reference[0], current[0], w, h, sx, sy + 1)) };
    }

    /** Mean absolute difference over the overlap; no overlap costs the most. */
    private static float cost(float[] reference, float[] current, int w, int h, int dx, int dy) {
        final int x0 = Math.max(0, -dx);
        final int x1 = Math.min(w, w - dx);
        final int y0 = Math.max(0, -dy);
        final int y1 = Math.min(h, h - dy);
        if (x1 <= x0 || y1 <= y0) {
            return Float.MAX_VALUE / 4;
        }
        float sum = 0;
        for (int y = y0; y < y1; y++) {
            final int in = y * w;
            final int shifted = (y + dy) * w + dx;
            for (int x = x0; x < x1; x++) {
                sum += Math.abs(reference[in + x] - current[shifted + x]);
            }
        }
        return sum / ((x1 - x0) * (y1 - y0));
    }

    /** Offset of the minimum of the parabola through three costs, within half a sample. */
    private static float refine(float left, float centre, float right) {
        final float curvature = left - 2 * centre + right;
        if (curvature <= 1e-6f) {
            return 0;
        }
        return Math.max(-0.5f, Math.min(0.5f, 0.5f * (left - right) / curvature));
    }

    /**
     * Builds the mosaic of the kept frames, at preview resolution (highRes) or at half of it.
     * Frames are laid side by side along the pan, each giving the part nearest its centre; across
     * the pan the mosaic keeps the part that all frames cover. Progress and cancel go through
     * reportProgress.
     *
     * @return 0 when done, -1 on error (no frames), -2 when cancelled
     */
    public int createMosaic(boolean highRes) {
        final int res = highRes ? 1 : 0;
        final List<KeptFrame> frames;
        final int width;
        final int height;
        synchronized (mLock) {
            mFinalMosaic = null;
            mMosaicProgress[res] = 0;
            if (mMosaicCancelled[res]) {
                return -2;
            }
            if (!mInitialized || mFrames.isEmpty()) {
                return -1;
            }
            frames = new ArrayList<KeptFrame>(mFrames);
            width = mWidth;
            height = mHeight;
        }

        int minX = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE, maxY = Integer.MIN_VALUE;
        for (KeptFrame frame : frames) {
            minX = Math.min(minX, frame.x);
            maxX = Math.max(maxX, frame.x);
            minY = Math.min(minY, frame.y);
            maxY = Math.max(maxY, frame.y);
        }
        final boolean horizontal = (float) (maxX - minX) / width >= (float) (maxY - minY) / height;
        int x0 = minX, x1 = maxX + width, y0 = minY, y1 = maxY + height;
        // Across the pan keep what every frame covers, unless that is less than half a frame.
        if (horizontal && minY + height - maxY >= height / 2) {
            y0 = maxY;
            y1 = minY + height;
        } else if (!horizontal && minX + width - maxX >= width / 2) {
            x0 = maxX;
            x1 = minX + width;
        }

        final int factor = highRes ? 1 : LOW_RES_FACTOR;
        final int outWidth = ((x1 - x0) / factor) & ~1;
        final int outHeight = ((y1 - y0) / factor) & ~1;
        if (outWidth <= 0 || outHeight <= 0) {
            return -1;
        }

        // For each output column (or row, for a vertical pan), the frame whose centre is nearest.
        final int[] source = new int[horizontal ? outWidth : outHeight];
        for (int k = 0; k < source.length; k++) {
            final int at = (horizontal ? x0 : y0) + k * factor;
            final int size = horizontal ? width : height;
            int best = -1;
            int bestDistance = Integer.MAX_VALUE;
            for (int i = 0; i < frames.size(); i++) {
                final int start = horizontal ? frames.get(i).x : frames.get(i).y;
                final int distance = Math.abs(at - (start + size / 2));
                if (at >= start && at < start + size && distance < bestDistance) {
                    best = i;
                    bestDistance = distance;
                }
            }
            source[k] = best;
        }

        final int lumaBytes = outWidth * outHeight;
        final byte[] mosaic = new byte[lumaBytes + lumaBytes / 2 + 8];
        final int totalRows = outHeight + outHeight / 2;
        for (int oy = 0; oy < outHeight; oy++) {
            if (cancelled(res)) {
                return -2;
            }
            final int y = y0 + oy * factor;
            for (int ox = 0; ox < outWidth; ox++) {
                final int i = source[horizontal ? ox : oy];
                byte luma = BLACK_Y;
                if (i >= 0) {
                    final KeptFrame frame = frames.get(i);
                    final int lx = x0 + ox * factor - frame.x;
                    final int ly = y - frame.y;
                    if (lx >= 0 && lx < width && ly >= 0 && ly < height) {
                        luma = frame.nv21[ly * width + lx];
                    }
                }
                mosaic[oy * outWidth + ox] = luma;
            }
            setProgress(res, oy * 100 / totalRows);
        }
        for (int cy = 0; cy < outHeight / 2; cy++) {
            if (cancelled(res)) {
                return -2;
            }
            final int y = y0 + 2 * cy * factor;
            final int out = lumaBytes + cy * outWidth;
            for (int cx = 0; cx < outWidth / 2; cx++) {
                final int i = source[horizontal ? 2 * cx : 2 * cy];
                byte v = NEUTRAL_UV;
                byte u = NEUTRAL_UV;
                if (i >= 0) {
                    final KeptFrame frame = frames.get(i);
                    final int lx = x0 + 2 * cx * factor - frame.x;
                    final int ly = y - frame.y;
                    if (lx >= 0 && lx < width && ly >= 0 && ly < height) {
                        final int in = width * height + (ly / 2) * width + (lx / 2) * 2;
                        v = frame.nv21[in];
                        u = frame.nv21[in + 1];
                    }
                }
                mosaic[out + 2 * cx] = v;
                mosaic[out + 2 * cx + 1] = u;
            }
            setProgress(res, (outHeight + cy) * 100 / totalRows);
        }
        writeInt(mosaic, mosaic.length - 8, outWidth);
        writeInt(mosaic, mosaic.length - 4, outHeight);

        synchronized (mLock) {
            if (mMosaicCancelled[res]) {
                return -2;
            }
            mFinalMosaic = mosaic;
            mMosaicProgress[res] = 100;
        }
        return 0;
    }

    /**
     * @return the last mosaic built: NV21 data followed by its width and height as big-endian
     *         ints; null if createMosaic has not succeeded since the last reset
     */
    public byte[] getFinalMosaicNV21() {
        synchronized (mLock) {
            return mFinalMosaic;
        }
    }

    /**
     * @param highRes which createMosaic to report on
     * @param cancelComputation true to make that createMosaic, running or next, return -2 (until
     *            reset or initialize)
     * @return percentage done of the current or last createMosaic of that resolution
     */
    public int reportProgress(boolean highRes, boolean cancelComputation) {
        final int res = highRes ? 1 : 0;
        synchronized (mLock) {
            if (cancelComputation) {
                mMosaicCancelled[res] = true;
            }
            return mMosaicProgress[res];
        }
    }

    private boolean cancelled(int res) {
        synchronized (mLock) {
            return mMosaicCancelled[res];
        }
    }

    private void setProgress(int res, int percent) {
        synchronized (mLock) {
            mMosaicProgress[res] = percent;
        }
    }

    private static void writeInt(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >>> 24);
        data[offset + 1] = (byte) (value >>> 16);
        data[offset + 2] = (byte) (value >>> 8);
        data[offset + 3] = (byte) value;
    }
}
