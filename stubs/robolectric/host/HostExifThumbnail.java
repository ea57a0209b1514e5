package host;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/**
 * Part of the camera device stand-in ({@link HostCamera}): the EXIF thumbnail that the HAL puts in
 * each JPEG at the jpeg-thumbnail size of the parameters (IFD1, a small JPEG). Android's
 * ExifInterface keeps a thumbnail it finds but cannot add one, so the device writes the first EXIF
 * segment itself.
 */
final class HostExifThumbnail {

    private HostExifThumbnail() {
    }

    /** Puts an EXIF segment holding a thumbnail of the image right after the JPEG's SOI. */
    static void embed(File jpeg, BufferedImage image, int width, int height) throws IOException {
        if (width <= 0 || height <= 0) {
            return;
        }
        BufferedImage small = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        ByteArrayOutputStream thumb = new ByteArrayOutputStream();
        ImageIO.write(small, "jpg", thumb);
        byte[] thumbnail = thumb.toByteArray();

        // TIFF (big-endian): IFD0 with the orientation, IFD1 with the thumbnail's place.
        final int ifd0 = 8;
        final int ifd1 = ifd0 + 2 + 12 + 4;
        final int thumbOffset = ifd1 + 2 + 3 * 12 + 4;
        ByteBuffer tiff = ByteBuffer.allocate(thumbOffset + thumbnail.length);
        tiff.put((byte) 'M').put((byte) 'M').putShort((short) 42).putInt(ifd0);
        tiff.putShort((short) 1);
        entry(tiff, 0x0112, 3, 1);
        tiff.putInt(ifd1);
        tiff.putShort((short) 3);
        entry(tiff, 0x0103, 3, 6);
        entry(tiff, 0x0201, 4, thumbOffset);
        entry(tiff, 0x0202, 4, thumbnail.length);
        tiff.putInt(0);
        tiff.put(thumbnail);

        byte[] header = {'E', 'x', 'i', 'f', 0, 0};
        int length = 2 + header.length + tiff.capacity();
        byte[] original = Files.readAllBytes(jpeg.toPath());
        ByteBuffer out = ByteBuffer.allocate(original.length + 2 + length);
        out.put(original, 0, 2);
        out.put((byte) 0xFF).put((byte) 0xE1).putShort((short) length);
        out.put(header).put(tiff.array());
        out.put(original, 2, original.length - 2);
        Files.write(jpeg.toPath(), out.array());
    }

    /** One IFD entry with a single SHORT (type 3) or LONG (type 4) value. */
    private static void entry(ByteBuffer tiff, int tag, int type, int value) {
        tiff.putShort((short) tag).putShort((short) type).putInt(1);
        if (type == 3) {
            tiff.putShort((short) value).putShort((short) 0);
        } else {
            tiff.putInt(value);
        }
    }
}
