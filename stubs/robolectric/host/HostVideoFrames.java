package host;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Stand-in for the phone's media framework where it reads a frame out of a recorded video (as the
 * media provider does to make a video's thumbnail): it finds the first key frame in a file that
 * {@link HostMediaRecorder} wrote (a JPEG in the 'mdat' box) and scales it to the size asked for.
 */
public final class HostVideoFrames {

    private HostVideoFrames() {
    }

    /** The first frame of the video, or null if the file holds none. */
    public static BufferedImage firstFrame(File video) throws IOException {
        byte[] data = Files.readAllBytes(video.toPath());
        int mdat = indexOf(data, new byte[] {'m', 'd', 'a', 't'}, 0);
        if (mdat < 0) {
            return null;
        }
        int start = indexOf(data, new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff}, mdat);
        if (start < 0) {
            return null;
        }
        return ImageIO.read(new ByteArrayInputStream(data, start, data.length - start));
    }

    /** A JPEG of the frame (or picture), scaled to fit width x height, keeping its aspect ratio. */
    public static byte[] thumbnail(BufferedImage frame, int width, int height) throws IOException {
        float scale = Math.min(1f, Math.min((float) width / frame.getWidth(),
                (float) height / frame.getHeight()));
        int w = Math.max(1, Math.round(frame.getWidth() * scale));
        int h = Math.max(1, Math.round(frame.getHeight() * scale));
        BufferedImage thumb = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = thumb.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(frame, 0, 0, w, h, null);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        ImageIO.write(thumb, "jpg", out);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
