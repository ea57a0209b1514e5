/*
 * Checks the settings content provider end to end through the app's ContentResolver under
 * Robolectric. The first test reads the single settings row, registers an observer, writes both
 * columns with one update, and then confirms the new row, the values the app reads back from its
 * preferences, the change notification and the start of the sensor service. The second test covers
 * projections with unknown columns, a foreign path, getType, and the insert, delete and update
 * calls that change nothing. row() flattens the one-row cursor to strings, and stored() reloads a
 * setting from its persisted value.
 */
package com.motorola.camera.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.motorola.camera.CameraApp;
import com.motorola.camera.SensorService;
import com.motorola.camera.settings.LocationEulaSetting;
import com.motorola.camera.settings.LocationSetting;
import com.motorola.camera.settings.QuickDrawSetting;
import com.motorola.camera.settings.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsProviderTest {

    /**
     * Every query and update targets this URI; the second test builds a sibling path on the same
     * authority to check that other paths are rejected.
     */
    private static final Uri SETTINGS = Uri.parse("content://com.motorola.cameraone/settings");

    @Test
    public void settingsAppReadsAndChangesGeoTagAndQuickCapture() {
        CameraApp app = CameraApp.getInstance();
        ContentResolver resolver = app.getContentResolver();
        // A null projection returns every column, and row() reads each cell with getString, so the
        // defaults geo_tag off and quick_capture on arrive as the strings "false" and "true".
        assertArrayEquals(new String[] {"false", "true"}, row(resolver, null));

        // A one-element array lets the anonymous observer set a flag through a reference that
        // stays effectively final.
        boolean[] notified = {false};
        // With notifyForDescendants false, only a change reported for this exact URI sets the
        // flag.
        resolver.registerContentObserver(SETTINGS, false, new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                notified[0] = true;
            }
        });
        ContentValues values = new ContentValues();
        values.put("geo_tag", true);
        values.put("quick_capture", false);
        // Both columns change in one call, yet the count is 1 because the provider serves a single
        // settings row.
        assertEquals(1, resolver.update(SETTINGS, values, null, null));

        assertArrayEquals(new String[] {"true", "false"}, row(resolver, null));
        // The app reads what the provider wrote: geotagging on, its licence agreement accepted,
        // quick capture off; the sensor service is told to re-read it.
        assertEquals(true, stored(new LocationSetting()));
        assertEquals(true, stored(new LocationEulaSetting()));
        assertEquals(false, stored(new QuickDrawSetting()));
        assertTrue(notified[0]);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(SensorService.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void otherColumnsUrisAndValuesAreAnsweredAsTheProviderDefines() {
        ContentResolver resolver = CameraApp.getInstance().getContentResolver();
        Uri other = Uri.parse("content://com.motorola.cameraone/other");

        // The unknown column is dropped and only quick_capture comes back, still at its default;
        // row() skips its column-name check because the projection is not null.
        assertArrayEquals(new String[] {"true"},
                row(resolver, new String[] {"unknown", "quick_capture"}));
        // When no requested column is known, the result is a null cursor, not an empty row.
        assertNull(resolver.query(SETTINGS, new String[] {"unknown"}, null, null, null));
        assertNull(resolver.query(other, null, null, null, null));
        assertEquals("vnd.android.cursor.dir/settings", resolver.getType(SETTINGS));
        assertNull(resolver.getType(other));
        assertNull(resolver.insert(SETTINGS, new ContentValues()));
        assertEquals(0, resolver.delete(SETTINGS, null, null));

        ContentValues unknown = new ContentValues();
        unknown.put("unknown", true);
        // An update with no recognised key changes nothing and reports 0.
        assertEquals(0, resolver.update(SETTINGS, unknown, null, null));
        ContentValues geoOff = new ContentValues();
        geoOff.put("geo_tag", false);
        // The same valid key on the wrong path also reports 0, so the count depends on both path
        // and key.
        assertEquals(0, resolver.update(other, geoOff, null, null));
        assertEquals(1, resolver.update(SETTINGS, geoOff, null, null));
        // Turning geotagging off accepts no licence agreement.
        assertEquals(false, stored(new LocationEulaSetting()));
    }

    /**
     * Fails unless the query yields exactly one row, and copies each column as a string in cursor
     * order; a null cursor makes getCount throw NullPointerException, while try-with-resources
     * closes a real one.
     */
    private static String[] row(ContentResolver resolver, String[] projection) {
        try (Cursor c = resolver.query(SETTINGS, projection, null, null, null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            String[] values = new String[c.getColumnCount()];
            for (int i = 0; i < values.length; i++) {
                values[i] = c.getString(i);
            }
            if (projection == null) {
                assertArrayEquals(new String[] {"geo_tag", "quick_capture"}, c.getColumnNames());
            }
            return values;
        }
    }

    /** The value the app reads back from its preferences for this setting. */
    private static Boolean stored(Setting<Boolean> setting) {
        // performRead loads the persisted preference into this fresh Setting, so getValue reflects
        // storage rather than any cached value.
        setting.getPersistBehavior().performRead(setting);
        return setting.getValue();
    }
}
