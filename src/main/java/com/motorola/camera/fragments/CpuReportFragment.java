/*
 * Shows one list row per CPU index, reading the kernel's sysfs files on a background task to find
 * which CPUs are present and online and, for the online ones, their current and maximum frequency.
 * A refresh task starts when the view is created, on each refresh-button click and on each reQuery
 * call. Each run builds a fresh status array and replaces the list adapter on the UI thread.
 * parseNumberList turns the sysfs index text into lists of indices, and the read helpers fall back
 * to an empty string or zero when a file can't be read or parsed.
 */
package com.motorola.camera.fragments;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Reports the status of the CPUs on the device
 */
public class CpuReportFragment extends Fragment implements RequeryBehavior {

    private static final String TAG = CpuReportFragment.class.getSimpleName();

    /**
     * Both files hold CPU index lists in sysfs range form, such as "0-3" or "0,2-3".
     */
    private static final String CPU_PRESENT = "/sys/devices/system/cpu/present";
    private static final String CPU_ONLINE = "/sys/devices/system/cpu/online";
    /**
     * Per-CPU paths are built as CPU_BASE + index + CPUFREQ + file name, e.g.
     * /sys/devices/system/cpu/cpu2/cpufreq/scaling_cur_freq.
     */
    private static final String CPU_BASE = "/sys/devices/system/cpu/cpu";
    private static final String CPUFREQ = "/cpufreq/";
    private static final String CUR_FREQ = "scaling_cur_freq";
    private static final String MAX_FREQ = "cpuinfo_max_freq";
    private static final String COMMA = ",";
    private static final String HYPHEN = "-";
    private static final String SLASH = "/";
    private static final String EMPTY = "";

    /**
     * Set here in onCreateView and read by every task's onPostExecute to swap in the new adapter.
     */
    private ListView mListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.cpu_report_container, container, false);

        mListView = (ListView) v.findViewById(R.id.cpuReport);
        // The header is added before any task sets an adapter, which older ListView versions
        // require.
        mListView.addHeaderView(inflater.inflate(R.layout.cpu_report_header, mListView, false));

        final Button refreshButton = (Button) v.findViewById(R.id.cpu_report_refresh_btn);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RefreshCpuStatusTask refreshCpuStatusTask = new RefreshCpuStatusTask();
                refreshCpuStatusTask.execute();
            }
        });

        // Initial load, so the list fills without waiting for a button press.
        RefreshCpuStatusTask refreshCpuStatusTask = new RefreshCpuStatusTask();
        refreshCpuStatusTask.execute();

        return v;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    @Override
    public void reQuery() {
        // Each call starts an independent task, and overlapping tasks each set their own adapter,
        // so the last one to finish decides what is shown.
        final RefreshCpuStatusTask refreshCpuStatusTask = new RefreshCpuStatusTask();
        refreshCpuStatusTask.execute();
    }

    private class RefreshCpuStatusTask extends AsyncTask<Void, Void, CpuStatus[]> {

        @Override
        protected CpuStatus[] doInBackground(Void... params) {
            if (Util.DEBUG) Log.d(TAG, "Refresh CPU Status");

            ArrayList<Integer> present = parseNumberList(readFirstLineFromFile(CPU_PRESENT));
            ArrayList<Integer> online = parseNumberList(readFirstLineFromFile(CPU_ONLINE));

            // The array is sized to the highest present index plus one, so gaps still get rows:
            // present "0,2" gives 3 slots, and slot 1 is marked not present. An empty list gives
            // zero rows.
            int cpuCount = 0;
            if (present.size() > 0) {
                cpuCount = Collections.max(present) + 1;
            }
            CpuStatus[] cpuStatus = new CpuStatus[cpuCount];
            for (int i = 0; i < cpuStatus.length; i++) {
                // Presence is checked before online state, so a CPU listed online but not present
                // is still shown as absent.
                if (!present.contains(i)) {
                    cpuStatus[i] = new CpuStatus(false, false, 0, 0);
                } else if (!online.contains(i)) {
                    cpuStatus[i] = new CpuStatus(true, false, 0, 0);
                } else {
                    String cpuFreqDir = CPU_BASE + i + CPUFREQ;
                    // cpufreq reports kHz, and integer division gives MHz, e.g. 1512000 becomes
                    // 1512. A file that can't be read gives 0.
                    int frequency = readIntFromFile(cpuFreqDir + CUR_FREQ) / 1000;
                    int maxFrequency = readIntFromFile(cpuFreqDir + MAX_FREQ) / 1000;
                    cpuStatus[i] = new CpuStatus(true, true, frequency, maxFrequency);
                }
            }
            return cpuStatus;
        }

        @Override
        protected void onPostExecute(CpuStatus[] cpuStatus) {
            // Runs on the UI thread, which is why the adapter is swapped here rather than in
            // doInBackground.
            mListView.setAdapter(new CpuStatusAdapter(CameraApp.getInstance(), cpuStatus));
        }
    }


    private class CpuStatusAdapter extends ArrayAdapter<CpuStatus> {

        private LayoutInflater mInflater;

        CpuStatusAdapter(Context context, CpuStatus[] cpuStatus) {
            super(context, R.layout.cpu_report_child_item, cpuStatus);
            mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            if (row == null) {
                row = mInflater.inflate(R.layout.cpu_report_child_item, parent, false);
            }

            TextView nameText = (TextView) row.findViewById(R.id.tagName);
            TextView statusText = (TextView) row.findViewById(R.id.tagStatus);
            TextView frequencyText = (TextView) row.findViewById(R.id.tagFrequency);

            CpuStatus cpuStatus = getItem(position);

            // With a header attached, the ListView passes this adapter positions that don't count
            // the header, so position equals the CPU index.
            String name = String.format(getResources().getString(R.string.cpu), position);
            nameText.setText(name);
            if (cpuStatus.present && cpuStatus.online) {
                statusText.setText(R.string.online);
                // Shown as current/maximum in MHz, e.g. "1512/2265".
                frequencyText.setText(cpuStatus.current + SLASH + cpuStatus.maximum);
            } else {
                if (cpuStatus.present) {
                    statusText.setText(R.string.offline);
                } else {
                    // Absent CPUs show a hyphen instead of an online or offline label.
                    statusText.setText(HYPHEN);
                }
                frequencyText.setText(HYPHEN);
            }

            return row;
        }
    }

    /**
     * Expands comma-separated indices and inclusive ranges, e.g. "0-3,5" becomes [0,1,2,3,5].
     * Descending ranges, tokens with more than one hyphen and non-numeric tokens are logged and
     * skipped, so unparseable text gives an empty list. Duplicates such as "0-2,1" are kept, which
     * is harmless for the contains and max checks in the caller.
     */
    private ArrayList<Integer> parseNumberList(String str) {
        ArrayList<Integer> ranges = new ArrayList<Integer>();
        String[] numbers = str.split(COMMA);
        for (int i = 0; i < numbers.length; i++) {
            String[] range = numbers[i].split(HYPHEN);
            try {
                // "3-1" fails the min <= max check and adds nothing.
                if (range.length == 2) {
                    int min = Integer.parseInt(range[0]);
                    int max = Integer.parseInt(range[1]);
                    if (min <= max) {
                        for (int n = min; n <= max; n++) {
                            ranges.add(n);
                        }
                    } else {
                        if (Util.DEBUG) Log.e(TAG, "Range is malformed: " + min + " to " + max);
                    }
                } else if (range.length == 1) {
                    int number = Integer.parseInt(range[0]);
                    ranges.add(number);
                } else {
                    if (Util.DEBUG) Log.e(TAG, "Error parsing range: " + numbers[i]);
                }
            } catch (NumberFormatException nfe) {
                if (Util.DEBUG) Log.e(TAG, "Error parsing range: " + numbers[i], nfe);
            }
        }
        return ranges;
    }

    /**
     * Frequencies are in MHz and stay 0 for CPUs that are absent or offline, or whose files failed
     * to parse.
     */
    private static class CpuStatus {
        public CpuStatus(boolean present, boolean online, int current, int maximum) {
            this.present = present;
            this.online = online;
            this.current = current;
            this.maximum = maximum;
        }

        public boolean present;
        public boolean online;
        public int current;
        public int maximum;
    }

    /**
     * Returns 0 whenever parsing fails, including when the reader returned null for an empty file,
     * since Integer.parseInt throws NumberFormatException on null.
     */
    private static int readIntFromFile(String filename) {
        int value = 0;
        String strValue = readFirstLineFromFile(filename);
        try {
            value = Integer.parseInt(strValue);
        } catch (NumberFormatException e) {
            if (Util.DEBUG) Log.e(TAG, "Error reading int from file: " + filename, e);
        }
        return value;
    }

    /**
     * Returns the first line without its line terminator, or EMPTY on IOException. The reader is
     * closed in finally whether or not the read succeeded.
     */
    private static String readFirstLineFromFile(String filename) {
        File file = new File(filename);
        BufferedReader r = null;
        String intString = EMPTY;
        try {
            r = new BufferedReader(new FileReader(file));
            intString = r.readLine();
        } catch (IOException io) {
            if (Util.DEBUG) Log.e(TAG, "Error reading first line of file: " + filename, io);
        } finally {
            if (r != null) {
                Util.closeSilently(r);
            }
        }
        return intString;
    }
}
