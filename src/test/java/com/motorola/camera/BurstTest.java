/*
 * A Robolectric test of burst capture. A 1.5 s press on the shutter must yield at least three
 * images, all written before the release, with MS_CAPTURE entered at least three times. Each
 * JPEG's XMP is then read through ImageMetadataReader to check names and burst tags. The first
 * file is the cover, named IMG_ plus date and time digits plus _BURST000_COVER.jpg and marked
 * BurstPrimary. The rest are numbered from 001, share its BurstID, and carry no BurstPrimary.
 */
package com.motorola.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.adobe.xmp.XMPMeta;
import com.drew.imaging.ImageMetadataReader;
import com.drew.metadata.xmp.XmpDirectory;
import com.motorola.camera.fsm.States;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BurstTest {

    private static final String CAMERA_NS = "http://ns.google.com/photos/1.0/camera/";

    private static XMPMeta xmp(String path) throws Exception {
        return ImageMetadataReader.readMetadata(new File(path))
                .getDirectory(XmpDirectory.class).getXMPMeta();
    }

    @Test
    public void aLongPressOnTheShutterTakesABurstUntilReleaseAndMarksItsCover() throws Exception {
        PhotoRun run = PhotoRun.start(null);
        PointF shutter = run.shutter();

        run.touch.press(shutter, 1500);
        run.awaitIdle();
        // The image list is read after 2 s and compared again after 2 more, so any shot taken
        // after the release fails the check.
        run.host.run(2000);
        List<String> images = run.images();
        run.host.run(2000);
        assertEquals("no shot after the release", images, run.images());
        assertTrue(images.toString(), images.size() >= 3);
        assertTrue(Collections.frequency(run.host.entered(), States.MS_CAPTURE) >= 3);

        String base = new File(images.get(0)).getName().replace("_BURST000_COVER.jpg", "");
        assertTrue(images.get(0), base.matches("IMG_\\d{8}_\\d{9}"));
        String burstId = xmp(images.get(0)).getPropertyString(CAMERA_NS, "BurstID");
        // 36 characters of hex digits and dashes, the length of a UUID string.
        assertTrue(burstId, burstId.matches("[0-9a-f-]{36}"));
        assertTrue(xmp(images.get(0)).getPropertyBoolean(CAMERA_NS, "BurstPrimary"));
        for (int i = 1; i < images.size(); i++) {
            // %03d pads the index, so the second image must end in _BURST001.jpg.
            assertEquals(String.format("%s_BURST%03d.jpg", base, i),
                    new File(images.get(i)).getName());
            XMPMeta meta = xmp(images.get(i));
            assertEquals(burstId, meta.getPropertyString(CAMERA_NS, "BurstID"));
            assertNull(meta.getProperty(CAMERA_NS, "BurstPrimary"));
        }
        run.host.finish();
    }
}
