package com.motorola.camera.saving.xmp;

import android.net.Uri;
import android.util.Log;

import com.adobe.xmp.XMPException;
import com.adobe.xmp.XMPMeta;
import com.adobe.xmp.XMPMetaFactory;
import com.adobe.xmp.options.SerializeOptions;
import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes a JPEG with an XMP packet embedded as an APP1 segment
 * ("http://ns.adobe.com/xap/1.0/\0" + packet). The segment goes after the leading APP0 (JFIF)
 * and APP1 (Exif) segments; an XMP segment the JPEG already has is replaced.
 */
public class XmpUtil {
    private static final String TAG = XmpUtil.class.getSimpleName();

    private static final String XMP_HEADER = "http://ns.adobe.com/xap/1.0/\0";
    private static final byte[] XMP_HEADER_BYTES = XMP_HEADER.getBytes(StandardCharsets.US_ASCII);

    private static final int M_PREFIX = 0xFF;
    private static final int M_SOI = 0xD8;
    private static final int M_EOI = 0xD9;
    private static final int M_SOS = 0xDA;
    private static final int M_APP0 = 0xE0;
    private static final int M_APP1 = 0xE1;
    private static final int M_TEM = 0x01;
    private static final int M_RST0 = 0xD0;
    private static final int M_RST7 = 0xD7;

    /** A segment length counts its two length bytes and is at most 0xFFFF. */
    private static final int MAX_SEGMENT_LENGTH = 0xFFFF;
    private static final int MAX_XMP_BUFFER_SIZE = MAX_SEGMENT_LENGTH - 2 - XMP_HEADER_BYTES.length;

    private XmpUtil() {
    }

    /**
     * Writes jpeg to filePath (through the ContentResolver, so file and content URIs work) with
     * meta embedded. If the packet cannot be made, is too large for one segment, or the data is
     * not a JPEG, the bytes are written unchanged.
     *
     * @return true if the XMP was embedded
     */
    public static boolean writeXMP(byte[] jpeg, XMPMeta meta, Uri filePath) throws IOException {
        byte[] output = null;
        try {
            output = embed(jpeg, meta);
        } catch (XMPException e) {
            Log.e(TAG, "unable to serialize XMP: " + e);
        }

        boolean embedded = output != null;
        if (!embedded) {
            output = jpeg;
        }

        OutputStream out = null;
        try {
            out = new BufferedOutputStream(
                    CameraApp.getInstance().getContentResolver().openOutputStream(filePath));
            out.write(output);
            out.flush();
        } finally {
            Util.closeSilently(out);
        }
        if (Util.DEBUG) Log.d(TAG, "wrote " + filePath + (embedded ? " with XMP" : " without XMP"));
        return embedded;
    }

    /**
     * Returns the JPEG with the XMP segment in it, or null if that cannot be done.
     */
    static byte[] embed(byte[] jpeg, XMPMeta meta) throws XMPException {
        SerializeOptions options = new SerializeOptions();
        options.setUseCompactFormat(true);
        // The packet wrapper is for files that are edited in place; it is not needed here.
        options.setOmitPacketWrapper(true);
        byte[] packet = XMPMetaFactory.serializeToBuffer(meta, options);
        if (packet.length > MAX_XMP_BUFFER_SIZE) {
            Log.e(TAG, "XMP packet too large: " + packet.length);
            return null;
        }

        if (jpeg == null || jpeg.length < 4
                || (jpeg[0] & 0xFF) != M_PREFIX || (jpeg[1] & 0xFF) != M_SOI) {
            Log.e(TAG, "not a JPEG");
            return null;
        }

        int segmentLength = 2 + XMP_HEADER_BYTES.length + packet.length;
        ByteArrayOutputStream out =
                new ByteArrayOutputStream(jpeg.length + segmentLength + 2);
        out.write(jpeg, 0, 2);

        boolean inserted = false;
        int pos = 2;
        while (pos < jpeg.length) {
            if ((jpeg[pos] & 0xFF) != M_PREFIX) {
                Log.e(TAG, "bad marker at " + pos);
                return null;
            }
            // Fill bytes (0xFF) may precede a marker.
            int markerPos = pos;
            while (pos < jpeg.length && (jpeg[pos] & 0xFF) == M_PREFIX) {
                pos++;
            }
            if (pos >= jpeg.length) {
                return null;
            }
            int marker = jpeg[pos] & 0xFF;
            pos++;

            if (marker == M_SOS || marker == M_EOI) {
                // Image data follows: everything from here on is copied as it is.
                if (!inserted) {
                    writeXmpSegment(out, packet, segmentLength);
                }
                out.write(jpeg, markerPos, jpeg.length - markerPos);
                return out.toByteArray();
            }
            if (marker == M_TEM || (marker >= M_RST0 && marker <= M_RST7)) {
                // Markers without a length.
                out.write(jpeg, markerPos, pos - markerPos);
                continue;
            }
            if (pos + 2 > jpeg.length) {
                return null;
            }
            int length = ((jpeg[pos] & 0xFF) << 8) | (jpeg[pos + 1] & 0xFF);
            int end = pos + length;
            if (length < 2 || end > jpeg.length) {
                Log.e(TAG, "bad segment length at " + markerPos);
                return null;
            }

            boolean leading = marker == M_APP0 || (marker == M_APP1 && !isXmp(jpeg, pos + 2, end));
            if (!inserted && !leading) {
                writeXmpSegment(out, packet, segmentLength);
                inserted = true;
            }
            if (!(marker == M_APP1 && isXmp(jpeg, pos + 2, end))) {
                out.write(jpeg, markerPos, end - markerPos);
            }
            pos = end;
        }
        // No SOS: not a complete JPEG.
        Log.e(TAG, "no image data found");
        return null;
    }

    private static boolean isXmp(byte[] data, int start, int end) {
        if (end - start < XMP_HEADER_BYTES.length) {
            return false;
        }
        for (int i = 0; i < XMP_HEADER_BYTES.length; i++) {
            if (data[start + i] != XMP_HEADER_BYTES[i]) {
                return false;
            }
        }
        return true;
    }

    private static void writeXmpSegment(ByteArrayOutputStream out, byte[] packet,
            int segmentLength) {
        out.write(M_PREFIX);
        out.write(M_APP1);
        out.write((segmentLength >> 8) & 0xFF);
        out.write(segmentLength & 0xFF);
        out.write(XMP_HEADER_BYTES, 0, XMP_HEADER_BYTES.length);
        out.write(packet, 0, packet.length);
    }
}
