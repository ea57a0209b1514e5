/*
 * Measures battery charge drawn over a window between a start and a finish call, and at finish
 * also collects CPU usage of three processes, battery temperature and battery level. It then hands
 * the filled stats object to a listener. measureCurrent(true) queues startMeasuring on a
 * single-thread executor, which records the start time and a charge-counter reading from a sysfs
 * file. measureCurrent(false) queues finishMeasuring, which parses top output, computes the drain
 * from the counter difference and elapsed time, reads temperature and level, and calls
 * onFinishMeasurement. The sysfs path is picked once from a static candidate list and cached in a
 * static field shared by all instances, and each instance writes every result into one reused
 * stats object.
 */
package com.motorola.camera.instrumentreport;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;

public class CurrentMeasurementClass {

    private final static String TAG = CurrentMeasurementClass.class.getSimpleName();
    /**
     * Candidate charge-counter paths; the static block adds them to mFileNameList in this order,
     * which decides which one wins when both exist.
     */
    private static final String QCOM_BATT_CHARGE_COUNTER_FILE_XLINE = "/sys/class/power_supply/battery/charge_counter";
    private static final String QCOM_BATT_CHARGE_COUNTER_FILE_DVXLINE = "/sys/class/power_supply/bms/charge_counter_shadow";
    public static final ArrayList<String> mFileNameList = new ArrayList<String>();
    /**
     * Shared by every instance; stays null until getFileForPlatform finds a candidate that exists
     * as a regular file.
     */
    private static String mFileToRead = null;

    CurrentMeasurementListener mCurrMeasurementCallback;
    private ExecutorService mExecutor;

    private boolean mCurrentMeasurementStarted;
    private double mCurrentDrain;
    private double mCurrentDrainHr;
    private long mDrainDuration;
    private long mCurrentDrainStartTime;

    private long mChargeCounter;
    private long mChargeCounterStart;
    private long mChargeCounterEnd;
    private static final String MEDIASERVER = "mediaserver";
    private static final String MOTOROLA_CAMERA = "com.motorola.camera";
    private static final String QCAM_DAEMON = "mm-qcamera-daemon";
    private static final String TOP = "top -d 0 -n 1 ";
    private static final String TOKEN_CHECK = "%";
    private static final String TOKEN_SPLIT = " +";
    private static final String THERMAL_PATH = "/sys/class/power_supply/battery/temp";
    private String mMeasureTag;

    private CurrentBatteryCpuStats mCurrentBatteryCpuStats;

    static {
        mFileNameList.add(QCOM_BATT_CHARGE_COUNTER_FILE_XLINE);
        mFileNameList.add(QCOM_BATT_CHARGE_COUNTER_FILE_DVXLINE);
    }

    /**
     * Checks every candidate without stopping at the first hit, so when both paths exist the later
     * list entry overwrites the earlier one. If none exists the field stays null and the search
     * repeats on each reading.
     */
    private static void getFileForPlatform() {

        if (mFileToRead != null) {
            // We have already determined whichever file that the
            // currently running
            // platform uses for battery current measurements
            return;
        }
        for (String fileName : mFileNameList) {
            if (fileName == null) {
                // check if the file name in list is valid or not
                continue;
            }
            try {
                File file = new File(fileName);
                // isFile is false for missing paths and for directories, so those candidates are
                // skipped silently.
                if (file.isFile()) {
                    mFileToRead = fileName;
                }
            } catch (NullPointerException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Error getting file:" + e);
                }
            } catch (SecurityException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Error getting file:" + e);
                }
            }
        }
    }

    /**
     * The stats object is created here with the tag stamped on it; the listener is kept and is
     * called on the executor thread at the end of every finish.
     */
    public CurrentMeasurementClass(String measureTag, CurrentMeasurementListener listener) {
        setmCurrentBatteryCpuStats(new CurrentBatteryCpuStats(), measureTag);
        mCurrMeasurementCallback = listener;
        setMeasureTag(measureTag);
    }

    public void startMeasuring() {

        // A second start only logs; it still overwrites the start time and start counter, so the
        // window restarts from now.
        if (mCurrentMeasurementStarted) {
            if (Util.DEBUG) {
                Log.d(TAG, "State error in current mesaure class " + getMeasureTag()
                        + ". New measure started before previous was finished");
            }
        }

        mCurrentMeasurementStarted = true;
        mCurrentDrainStartTime = System.currentTimeMillis();
        // Both readings pass through Math.abs, so the difference later does not depend on the sign
        // the file reports.
        mChargeCounterStart = Math.abs(getBatteryValueFromSysfs());
    }

    public void finishMeasuring() {
        // CPU stats are gathered before the drain is computed, so the time spent running top falls
        // inside the measured duration.
        getCpuStats();
        measureCurrentDrain();
        getThermalStats();
        getBatteryLevel();
        // The listener receives the instance's own stats object, not a copy, so the next finish
        // overwrites the values it sees.
        mCurrMeasurementCallback.onFinishMeasurement(getmCurrentBatteryCpuStats());
    }

    private void measureCurrentDrain() {

        // Finishing without a start only logs; the duration is then measured from whatever start
        // time is stored (zero if none was ever set).
        if (!mCurrentMeasurementStarted) {
            if (Util.DEBUG) {
                Log.d(TAG, "State error in current mesaure class " + getMeasureTag()
                        + ". Measure stopped without being started");
            }
        }

        mCurrentMeasurementStarted = false;
        mDrainDuration = System.currentTimeMillis() - mCurrentDrainStartTime;
        double drainDurationSeconds = (double) mDrainDuration / 1000;
        mChargeCounterEnd = Math.abs(getBatteryValueFromSysfs());

        // Absolute difference, so a rising or falling counter both yield a positive amount of
        // charge.
        if (mChargeCounterEnd > mChargeCounterStart)
            mChargeCounter = mChargeCounterEnd - mChargeCounterStart;
        else
            mChargeCounter = mChargeCounterStart - mChargeCounterEnd;

        // Charge used divided by the elapsed time in hours
        mCurrentDrain = (double) mChargeCounter
                                            / (drainDurationSeconds / (double) 3600);
        // Example: a counter change of 5000 over 60 s gives 60/3600 ≈ 0.01667 h, then 5000 /
        // 0.01667 = 300000, and dividing by 1000 gives 300.
        mCurrentDrain = mCurrentDrain / 1000;
        // Drain scaled by the elapsed time in minutes
        mCurrentDrainHr = (mCurrentDrain / 60) * (drainDurationSeconds / 60);

        // Rounded to the nearest whole number and stored boxed in the stats object.
        getmCurrentBatteryCpuStats().mCurrentdrain = (int) Math.round(mCurrentDrain);
        if (Util.VERBOSE) {
            Log.v(TAG, "CD:" + getmCurrentBatteryCpuStats().mCurrentdrain);
        }
        // Elapsed time in milliseconds, taken from wall-clock time.
        getmCurrentBatteryCpuStats().mDrainDuration = mDrainDuration;
    }

    /**
     * Resets only the drain fields and the started flag; the stats object, the executor and any
     * queued task are left alone, so a queued finish still runs.
     */
    public void stop() {
        mCurrentDrainHr = 0;
        mCurrentDrain = 0;
        mDrainDuration = 0;
        mChargeCounter = 0;
        mCurrentMeasurementStarted = false;
    }

    /**
     * Runs one half of a measurement on the executor thread: mStart true calls startMeasuring,
     * false calls finishMeasuring.
     */
    private class CurrentMeasurementRunnable implements Runnable {

        CurrentMeasurementClass mCurrentMeasurementObject;
        boolean mStart;

        public CurrentMeasurementRunnable(CurrentMeasurementClass currentMeasurementObject,
                                          boolean start) {
            mCurrentMeasurementObject = currentMeasurementObject;
            mStart = start;

        }

        @Override
        public void run() {

            if (Util.DEBUG) {
                Log.v(TAG,
                        "Thread started running for event:"
                                + mCurrentMeasurementObject.getMeasureTag());
            }

            if (mStart) {
                mCurrentMeasurementObject.startMeasuring();
            }
            else {
                mCurrentMeasurementObject.finishMeasuring();
            }

            if (Util.DEBUG) {
                Log.v(TAG,
                        "Thread finished running for event:"
                                + mCurrentMeasurementObject.getMeasureTag());
            }
        }

    }

    private static class CurrentMeasureThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(Runnable r) {
            // Every worker thread gets the class's simple name as its thread name.
            return new Thread(r, TAG);
        }
    }

    public interface CurrentMeasurementListener {
        void onFinishMeasurement(CurrentBatteryCpuStats stats);
    }

    private void getBatteryLevel() {

        // Registering with a null receiver just returns the current sticky battery broadcast
        // without installing a receiver.
        Intent batteryIntent = CameraApp.getInstance().registerReceiver(null,
                                                                        new IntentFilter(
                                                                                        Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Missing or invalid extras report a level of zero
        if (level == -1 || scale == -1 || scale == 0) {
            getmCurrentBatteryCpuStats().mBatteryLevel = 0.0f;
        } else {
            // Example: level 45 with scale 100 gives 45.0; the scale-zero check above keeps this
            // division from ever dividing by zero.
            getmCurrentBatteryCpuStats().mBatteryLevel = ((float) level / (float) scale) * 100.0f;
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "BATTERY LEVEL:" + getmCurrentBatteryCpuStats().mBatteryLevel);
        }
    }

    /**
     * Returns the first line of the chosen sysfs file as a number, or 0 when the path is unset,
     * unreadable, empty or not numeric. The time spent reading is logged only in debug builds.
     */
    private long getBatteryValueFromSysfs() {

        getFileForPlatform();

        long startTimeFileRead = System.currentTimeMillis();
        long valueRead = 0;
        BufferedReader freader = null;
        try {
            // With no candidate found the path is null; the resulting exception is caught by the
            // general handler below, and 0 is returned.
            freader = new BufferedReader(new FileReader(mFileToRead), /* buffer */
            128);
            String s = freader.readLine();
            if (s != null) {
                try {
                    // Parsed as an int and widened to long, so text outside int range or with
                    // surrounding spaces throws and leaves the value at 0.
                    valueRead = Integer.valueOf(s);
                } catch (NumberFormatException nfe) {
                    Log.e(TAG, "NFE while reading from " + mFileToRead + " : " + nfe.getMessage(),
                            nfe);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error reading from file " + mFileToRead + " : " + e.getMessage(), e);
        }
        finally {
            if (freader != null) {
                try {
                    freader.close();
                } catch (IOException e) {
                    Log.e(TAG, "Error closing reader for CPCAP battery info file: "
                            + e.getMessage(), e);
                }
            }
        }
        long timeTakenToReadFile = System.currentTimeMillis() - startTimeFileRead;
        if (Util.DEBUG) {
            Log.d(TAG, "sysfs took " + timeTakenToReadFile);
        }
        return valueRead;
    }


    private String getMeasureTag() {
        return mMeasureTag;
    }


    private void setMeasureTag(String mMeasureTag) {
        this.mMeasureTag = mMeasureTag;
    }

    /**
     * Reads the battery temperature file and stores it in degrees Celsius, or 0.0 when the file is
     * missing, empty or not a number.
     */
    private void getThermalStats() {

        BufferedReader thermalReader = null;
        Float temperatureInDegreeCelcius = 0.0f;

        try {
            // The file holds the temperature in tenths of a degree
            thermalReader = new BufferedReader(new FileReader(THERMAL_PATH), 128);

            String s = thermalReader.readLine();
            if (s != null) {
                // Example: a file holding 315 gives 31.5.
                temperatureInDegreeCelcius = Float.valueOf(s) / 10;
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "NFE while reading from " + THERMAL_PATH + " : " + e.getMessage(), e);
        } catch (IOException e) {
            Log.e("IO exception", e.toString());
        } finally {
            if (thermalReader != null) {
                Util.closeSilently(thermalReader);
            }
        }

        if (Util.VERBOSE) {
            Log.v(TAG, "getThermalStats end");
        }

        getmCurrentBatteryCpuStats().mBatteryTemp = temperatureInDegreeCelcius;
        if (Util.VERBOSE) {
            Log.v(TAG, "BATTERYTEMP:" + getmCurrentBatteryCpuStats().mBatteryTemp);
        }

    }


    /**
     * Runs top once with no delay and scans every output line. A line is checked against the three
     * process names in the order mediaserver, daemon, camera, so a line naming more than one is
     * credited only to the first.
     */
    private void getCpuStats() {

        BufferedReader reader = null;
        InputStreamReader inst = null;
        /* Each line of the top output is split on runs of spaces; the field
         * containing "%" is the CPU usage of the process named on that line.
         * If top has no line for a process, its usage field is left unchanged.
         */

        String[] para = new String[1];
        para[0] = "";

        Process st = null;
        try {
            st = Runtime.getRuntime().exec(TOP);

            inst = new InputStreamReader(st.getInputStream());
            reader = new BufferedReader(inst);
            // Matching is by substring, and a later matching line overwrites an earlier one, so
            // the last line naming a process decides its value.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {

                if (line.contains(MEDIASERVER)) {
                    //get the field which has "%"
                    para = line.split(TOKEN_SPLIT);
                    for (int i = 0; i < para.length; i++) {
                        // Example: the tokens of "1234 0 12% S 20 ... mediaserver" give "12%"; the
                        // value is kept as text with the percent sign.
                        if (para[i].contains(TOKEN_CHECK)) {
                            getmCurrentBatteryCpuStats().mMediaserverUsage = para[i];
                            if (Util.VERBOSE) {
                                Log.v(TAG, "MEDIASERVER:"
                                        + getmCurrentBatteryCpuStats().mMediaserverUsage);
                            }
                            break;
                        }
                    }
                }
                else if (line.contains(QCAM_DAEMON)) {
                    //get the field which has "%"
                    para = line.split(TOKEN_SPLIT);
                    for (int i = 0; i < para.length; i++) {
                        if (para[i].contains(TOKEN_CHECK)) {
                            getmCurrentBatteryCpuStats().mQcomDaemonUsage = para[i];
                            if (Util.VERBOSE) {
                                Log.v(TAG, "QCAM_DAEMON:"
                                        + getmCurrentBatteryCpuStats().mQcomDaemonUsage);
                            }
                            break;
                        }
                    }
                }
                else if (line.contains(MOTOROLA_CAMERA)) {
                    //get the field which has "%"
                    para = line.split(TOKEN_SPLIT);
                    for (int i = 0; i < para.length; i++) {
                        if (para[i].contains(TOKEN_CHECK)) {
                            getmCurrentBatteryCpuStats().mMotCameraUsage = para[i];
                            if (Util.VERBOSE) {
                                Log.v(TAG, "MOTOROLA_CAMERA:"
                                        + getmCurrentBatteryCpuStats().mMotCameraUsage);
                            }
                            break;
                        }
                    }
                }
            }
        } catch (IOException e) {
            Log.e("IO exception", e.toString());
        } finally {
            if (reader != null) {
                Util.closeSilently(reader);
            }
            if (inst != null) {
                Util.closeSilently(inst);
            }
            // Ends the top process in case it is still alive after its output has been read or
            // reading failed.
            if (st != null) {
                st.destroy();
            }
        }
        if (Util.VERBOSE) {
            Log.v(TAG, "getCpuStats done");
        }
    }

    /**
     * Queues a start (isFirst true) or a finish (false); with a single worker thread, tasks run
     * one at a time in submission order, so a finish queued after a start sees its readings.
     */
    public void measureCurrent(boolean isFirst) {
        Runnable current = new CurrentMeasurementRunnable(this, isFirst);
        // Creates the executor lazily and again after a caller has shut down the one returned by
        // getExecutor.
        if (mExecutor == null || mExecutor.isShutdown()) {
            mExecutor = Executors.newSingleThreadExecutor(new CurrentMeasureThreadFactory());
        }
        try {
            mExecutor.execute(current);
        } catch (RejectedExecutionException e) {
            // A rejected task is only logged, so that start or finish simply does not happen.
            Log.e(TAG, "Error executing current measure runnable:" + e + " - " + getMeasureTag());
        } catch (NullPointerException e) {
            Log.e(TAG, "Error executing current measure runnable:" + e + " - " + getMeasureTag());
        }
    }

    private CurrentBatteryCpuStats getmCurrentBatteryCpuStats() {
        return mCurrentBatteryCpuStats;
    }

    /**
     * Replaces the stats object that later measurements write into, and stamps the given tag on
     * it.
     */
    public void setmCurrentBatteryCpuStats(CurrentBatteryCpuStats mCurrentBatteryCpuStats,
            String measureTag)
                                                            {
        this.mCurrentBatteryCpuStats = mCurrentBatteryCpuStats;
        this.mCurrentBatteryCpuStats.mMeasureTag = measureTag;

    }

    public ExecutorService getExecutor() {
        return mExecutor;
    }

    /**
     * Inner, non-static class holding one measurement's results. Boxed fields stay null until set,
     * and a CPU usage field stays null when top never lists that process.
     */
    public class CurrentBatteryCpuStats {
        public Integer mCurrentdrain;
        public long mDrainDuration;
        public String mMediaserverUsage;
        public String mQcomDaemonUsage;
        public String mMotCameraUsage;
        public Float mBatteryTemp;
        public Float mBatteryLevel;
        public String mMeasureTag;

        CurrentBatteryCpuStats() {
        }

        /**
         * Copies all eight fields; since Integer, Float and String values are immutable, the copy
         * keeps its values when the source is overwritten by the next measurement.
         */
        public CurrentBatteryCpuStats(CurrentBatteryCpuStats cpuStatsToCopy) {
            mMeasureTag = cpuStatsToCopy.mMeasureTag;
            mCurrentdrain = cpuStatsToCopy.mCurrentdrain;
            mMediaserverUsage = cpuStatsToCopy.mMediaserverUsage;
            mQcomDaemonUsage = cpuStatsToCopy.mQcomDaemonUsage;
            mMotCameraUsage = cpuStatsToCopy.mMotCameraUsage;
            mBatteryTemp = cpuStatsToCopy.mBatteryTemp;
            mBatteryLevel = cpuStatsToCopy.mBatteryLevel;
            mDrainDuration = cpuStatsToCopy.mDrainDuration;
        }
    }
}
