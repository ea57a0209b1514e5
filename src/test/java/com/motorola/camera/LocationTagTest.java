/*
 * Checks that the location setting decides whether a photo's EXIF holds GPS data.
 * photoWithLocationTag enables the GPS provider on the shadow location manager, writes the
 * setting, and starts the app. It then feeds one simulated fix, takes a photo, and opens the
 * single saved image with ExifInterface. The two tests read the coordinates back or check that
 * none are there.
 */
package com.motorola.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationTagTest {

    /** Starts the app with location tagging on or off, a fix arrives, and a photo is taken. */
    private static ExifInterface photoWithLocationTag(boolean tag) throws Exception {
        ShadowLocationManager locations = shadowOf(
                CameraApp.getInstance().getSystemService(LocationManager.class));
        locations.setLocationEnabled(true);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Written before the app starts, so the value is already in place when the app first reads
        // it.
        CameraApp.getInstance().getSettings().getLocationSetting().setValue(tag);
        PhotoRun run = PhotoRun.start(null);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(41.8902);
        fix.setLongitude(-12.4922);
        fix.setAltitude(21);
        fix.setAccuracy(5);
        // Both time stamps are set to now, so the fix is as recent as the photo that follows.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        locations.simulateLocation(fix);
        // A short run lets the simulated fix reach the app before the shutter is tapped.
        run.host.run(100);

        PointF shutter = run.shutter();
        run.touch.tap(shutter);
        // Waits for exactly one image file, then for the app to settle, before the host is
        // finished and the EXIF is read.
        assertTrue(run.host.runUntil(() -> run.images().size() == 1, 10000));
        run.awaitIdle();
        run.host.finish();
        return new ExifInterface(run.images().get(0));
    }

    @Test
    public void withTheLocationTagOnThePhotoCarriesTheFix() throws Exception {
        ExifInterface exif = photoWithLocationTag(true);

        float[] latLong = new float[2];
        assertTrue(exif.getLatLong(latLong));
        // EXIF stores coordinates as degree, minute and second rationals, so the float round trip
        // is allowed a tolerance of 0.0001.
        assertArrayEquals(new float[] {41.8902f, -12.4922f}, latLong, 0.0001f);
        assertEquals(21, exif.getAltitude(0), 0.01);
        // Matches LocationManager.GPS_PROVIDER, the provider of the simulated fix.
        assertEquals("gps", exif.getAttribute(ExifInterface.TAG_GPS_PROCESSING_METHOD));
    }

    @Test
    public void withTheLocationTagOffThePhotoCarriesNoLocation() throws Exception {
        ExifInterface exif = photoWithLocationTag(false);

        // getLatLong returns false when the file has no GPS coordinates.
        assertFalse(exif.getLatLong(new float[2]));
    }
}
