package host;

/**
 * Stand-in for the world in front of the lens while the user pans the phone: a still, textured
 * scene (grey-level detail at several sizes, nothing repeating), of which each preview frame shows
 * the part the camera points at. The camera moves by the set pan rate with every frame the device
 * delivers, so the scene slides through the frames the opposite way, as it does when a phone is
 * panned. Give it to the camera with {@link HostCamera#setScene}.
 *
 * Positions and rates are in frames: 1.0 across is one frame width, 1.0 down one frame height, in
 * the sensor's frame (x along the frame's rows, y down its columns), so the scene looks the same at
 * any preview size.
 */
public class PanScene implements HostCamera.Scene {

    /** Sizes of the detail, in frame heights, and their weights. */
    private static final double[] SCALES = {0.13, 0.045, 0.016};
    private static final double[] WEIGHTS = {0.5, 0.3, 0.2};

    private double mRateX;
    private double mRateY;
    private double mX;
    private double mY;
    private long mLastFrame = -1;

    /** A scene the camera does not move over until {@link #pan} is called. */
    public PanScene() {
    }

    /**
     * From the next frame on, the camera moves by (rateX, rateY) frames per frame; (0, 0) holds it
     * still.
     */
    public synchronized void pan(double rateX, double rateY) {
        mRateX = rateX;
        mRateY = rateY;
    }

    /** Where the camera points now, relative to where it started, in frames (x, y). */
    public synchronized double[] position() {
        return new double[] {mX, mY};
    }

    @Override
    public synchronized void fill(byte[] nv21, int width, int height, long n) {
        if (mLastFrame >= 0 && n > mLastFrame) {
            mX += mRateX * (n - mLastFrame);
            mY += mRateY * (n - mLastFrame);
        }
        // A camera opened again counts its frames from 0: the pan goes on from there.
        mLastFrame = n;
        // World coordinates in frame heights; the frame's left/top edge sits at the camera's
        // position.
        final double left = mX * width / height;
        final double top = mY;
        final double[] a = new double[width];
        final double[] c = new double[width];
        for (int x = 0; x < width; x++) {
            final double wx = left + (double) x / height;
            a[x] = detail(wx, 11);
            c[x] = detail(wx, 23);
        }
        for (int y = 0; y < height; y++) {
            final double wy = top + (double) y / height;
            final double b = detail(wy, 37);
            final double d = detail(wy, 41);
            final int row = y * width;
            for (int x = 0; x < width; x++) {
                final double luma = 128 + 40 * (a[x] + b) + 45 * c[x] * d;
                nv21[row + x] = (byte) Math.max(16, Math.min(235, (int) luma));
            }
        }
        java.util.Arrays.fill(nv21, width * height, width * height * 3 / 2, (byte) 128);
    }

    /** Smooth detail in [-1, 1] along one world axis, from random values at lattice points. */
    private static double detail(double w, int seed) {
        double sum = 0;
        for (int i = 0; i < SCALES.length; i++) {
            final double s = w / SCALES[i];
            final long cell = (long) Math.floor(s);
            final double f = s - cell;
            final double t = f * f * (3 - 2 * f);
            final double v0 = random(cell, seed + i);
            final double v1 = random(cell + 1, seed + i);
            sum += WEIGHTS[i] * (v0 + (v1 - v0) * t);
        }
        return sum;
    }

    /** A fixed pseudo-random value in [-1, 1] for a lattice point. */
    private static double random(long cell, int seed) {
        long h = cell * 0x9E3779B97F4A7C15L + seed * 0xC2B2AE3D27D4EB4FL;
        h ^= h >>> 31;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 29;
        return ((h >>> 11) * 0x1.0p-53) * 2 - 1;
    }
}
