/*
 * Checks two rules of the instrument report store, using KPI rows written straight through
 * insertData as the collector would. Each tag keeps only its ten newest rows, and a stopped store
 * neither takes nor returns rows. Results are read back with DeveloperMenuTest.rows. setUp starts
 * a new process before taking the accessor.
 */
package com.motorola.camera.instrumentreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.os.SystemClock;

import host.NewProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InstrumentReportDBAccessorTest {

    private InstrumentReportDBAccessor mAccessor;

    @Before
    public void setUp() {
        NewProcess.start();
        mAccessor = InstrumentReportDBAccessor.getInstance();
    }

    @Test
    public void eachTagKeepsItsTenNewestRows() {
        // Eleven rows for one tag: with ten kept, the row with value 1 is expected to go and 2 to
        // 11 to stay.
        for (int i = 1; i <= 11; i++) {
            insert("SHOT_TO_SHOT_O", i);
        }
        // A second tag with a single row shows that the limit counts per tag, not over the whole
        // table.
        insert("TOTAL_STARTUP_O", 100);

        Map<String, List<String>> rows = DeveloperMenuTest.rows("KPI");
        assertEquals(Arrays.asList(2d, 3d, 4d, 5d, 6d, 7d, 8d, 9d, 10d, 11d),
                values(rows.get("SHOT_TO_SHOT_O")));
        assertEquals(Arrays.asList(100d), values(rows.get("TOTAL_STARTUP_O")));
    }

    @Test
    public void aStoppedReportStoreTakesNoRowsUntilStarted() {
        mAccessor.stop();
        // While stopped, insertData returns -1 and a query returns null rather than rows.
        assertEquals(-1, insert("SHOT_TO_SHOT_O", 1));
        assertNull(mAccessor.rawQueryData(new android.os.Bundle()));

        mAccessor.start();
        assertTrue(insert("SHOT_TO_SHOT_O", 2) > 0);
        // Only the row written after start is there, so nothing was buffered while stopped.
        assertEquals(Arrays.asList(2d), values(DeveloperMenuTest.rows("KPI").get("SHOT_TO_SHOT_O")));
    }

    private static List<Double> values(List<String> values) {
        List<Double> numbers = new ArrayList<>();
        for (String value : values) {
            numbers.add(Double.valueOf(value));
        }
        // Sorted, so the assertions do not depend on the order the query returns rows in.
        Collections.sort(numbers);
        return numbers;
    }

    /** A KPI row as MeasureKpi writes it, a moment after the last one. */
    private long insert(String tag, double value) {
        // Puts each row a moment after the previous one, so "newest" follows insertion order.
        SystemClock.sleep(10);
        ContentValues row = new ContentValues();
        row.put(InstrumentReportDBHelper.COLUMN_NAME_KEY_TAG, tag);
        row.put(InstrumentReportDBHelper.COLUMN_NAME_KEY_VALUE, value);
        row.put(InstrumentReportDBHelper.COLUMN_NAME_KEY_TYPE,
                InstrumentReportDBHelper.KEY_TYPE_KPI);
        row.put(InstrumentReportDBHelper.COLUMN_NAME_TAG_LEVEL, 0);
        return mAccessor.insertData(row);
    }
}
