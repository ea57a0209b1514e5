/*
 * Decodes NV21 to RGB pixel by pixel, then encodes it with the JDK's ImageIO JPEG writer,
 * returning false if the format is not NV21 or no writer exists.
 */
package host;

import android.graphics.ImageFormat;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Stand-in for the platform's YUV to JPEG encoder behind YuvImage.compressToJpeg (native in
 * libandroid_runtime, absent under Robolectric, where the call writes nothing). As on the phone,
 * the NV21 planes are taken as the JPEG's YCbCr (full range) and encoded at the asked quality.
 */
@Implements(YuvImage.class)
public class HostYuvImage {

    @Implementation
    protected static boolean nativeCompressToJpeg(byte[] oriYuv, int format, int width, int height,
            int[] offsets, int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
        // Unlike the platform encoder, which also accepts YUY2, this stub returns false for YUY2
        // and writes nothing.
        if (format != ImageFormat.NV21) {
            return false;
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            int luma = offsets[0] + y * strides[0];
            int chroma = offsets[1] + (y / 2) * strides[1];
            for (int x = 0; x < width; x++) {
                int yy = oriYuv[luma + x] & 0xff;
                int v = (oriYuv[chroma + (x / 2) * 2] & 0xff) - 128;
                int u = (oriYuv[chroma + (x / 2) * 2 + 1] & 0xff) - 128;
                int r = clamp(yy + (int) Math.round(1.402 * v));
                int g = clamp(yy - (int) Math.round(0.344136 * u + 0.714136 * v));
                int b = clamp(yy + (int) Math.round(1.772 * u));
                row[x] = (r << 16) | (g << 8) | b;
            }
            image.setRGB(0, y, width, 1, row, 0, width);
        }
        Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("jpeg");
        if (!writers.hasNext()) {
            return false;
        }
        ImageWriter writer = writers.next();
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            ImageWriteParam param = writer.getDefaultWriteParam();
            param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
            param.setCompressionQuality(Math.max(0, Math.min(100, quality)) / 100f);
            writer.setOutput(out);
            writer.write(null, new IIOImage(image, null, null), param);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
