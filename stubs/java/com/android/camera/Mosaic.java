/*
 * Stand-in for com.android.camera.Mosaic, the image helper of the panorama library, which is a
 * native library that is not available. Only what the app calls is here, in plain Java.
 */
package com.android.camera;

/**
 * Image conversions of the panorama library.
 */
public class Mosaic {

    public Mosaic() {
    }

    /**
     * Converts an NV21 image (Y plane, then interleaved V/U at half resolution) to ARGB_8888
     * pixels, using the BT.601 video-range equations. Bytes after the image (e.g. the padding of a
     * camera buffer) are ignored.
     *
     * @return width * height opaque pixels, row by row
     * @throws ArrayIndexOutOfBoundsException if the buffer is smaller than the image
     */
    public int[] yuvToRgb(byte[] nv21, int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("width and height must not be negative");
        }
        final int frameSize = width * height;
        final int chromaWidth = (width + 1) / 2;
        final int chromaHeight = (height + 1) / 2;
        if (nv21.length < frameSize + 2 * chromaWidth * chromaHeight) {
            throw new ArrayIndexOutOfBoundsException("NV21 buffer of " + nv21.length
                    + " bytes is too small for " + width + "x" + height);
        }
        final int[] argb = new int[frameSize];
        for (int y = 0; y < height; y++) {
            final int yRow = y * width;
            final int uvRow = frameSize + (y >> 1) * chromaWidth * 2;
            for (int x = 0; x < width; x++) {
                final int uvIndex = uvRow + (x >> 1) * 2;
                final int c = Math.max((nv21[yRow + x] & 0xff) - 16, 0) * 1192;
                final int v = (nv21[uvIndex] & 0xff) - 128;
                final int u = (nv21[uvIndex + 1] & 0xff) - 128;
                final int r = clamp(c + 1634 * v);
                final int g = clamp(c - 833 * v - 400 * u);
                final int b = clamp(c + 2066 * u);
                argb[yRow + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return argb;
    }

    /** Scales a value in 1/1024 units to 0..255. */
    private static int clamp(int value) {
        value >>= 10;
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
