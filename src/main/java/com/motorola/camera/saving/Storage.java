package com.motorola.camera.saving;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.DeviceProperties;
import com.motorola.camera.Event;
import com.motorola.camera.EventListener;
import com.motorola.camera.EventReceiver;
import com.motorola.camera.Notifier;
import com.motorola.camera.ProfileSelector;
import com.motorola.camera.R;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.settings.StorageSetting;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The camera application storage description.
 * <p/>
 * Responsible for retrieving storage content, external storage status and
 * providing methods to override and change these values.
 */
public class Storage extends EventReceiver {

    private static final String TAG = "MotStorage";

    /**
     * Storage type available parameter.
     */
    private static boolean mIntAltStorageAvailable = false; //Init to false
    private static boolean mExtAltStorageAvailable = true;  //init to true
    private static String mExternalDirectory = null;
    /**
     * The "INITIALIZED" sentinel means the card path has not been resolved yet. Null means it was
     * resolved and no card was found.
     */
    public static String mExternalAltStorageDirectory = "INITIALIZED";

    /**
     * Constants for communicating fake/intermediate storage states.
     */
    public static final long PREPARING = -2L;
    public static final long UNAVAILABLE = -1L;

    //Storage locations
    public static final String INTERNAL = "internal";
    public static final String EXTERNAL = "external";


    public static final long UNKNOWN_SIZE = -3L;

    /**
     * Sd card locations management.
     */

    public static final String DCIM = Environment.getExternalStoragePublicDirectory(Environment
            .DIRECTORY_DCIM).toString();

    public static final String CAMERA = "Camera";
    public static final String DIRECTORY = DCIM + File.separator + CAMERA;

    public static final String DCIM_DIR = Environment.DIRECTORY_DCIM + File.separator;

    // Hash of the lowercase DIRECTORY
    public static final String BUCKET_ID = String.valueOf(DIRECTORY.toLowerCase().hashCode());

    private static final String SECONDARY_STORAGE = "SECONDARY_STORAGE";
    private static final String STORAGE_PATH = "/storage";
    private static final String STORAGE_PATH_EMULATED = "emulated";
    private static final String STORAGE_PATH_SELF = "self";

    /**
     * location of the camera's file storage location on internal storage.
     */
    public static final Uri DCIM_DIR_INTERNAL = Uri
            .fromFile(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM))
            .buildUpon().appendPath(Storage.CAMERA).build();

    /**
     * Predefined constants used in building file names.
     */
    private static final String IMAGE_PREFIX = "IMG_";
    private static final String PANORAMA_PREFIX = "PANO_";
    private static final String VIDEO_PREFIX = "VID_";
    private static final String UNDERSCORE = "_";
    private static final String IMAGE_EXTENSION = ".jpg";
    private static final String JS_VIDEO_EXTENSION = ".mp4";
    private static final String JS_METADATA_EXTENSION = ".met";
    private static final String INITIALIZED = "INITIALIZED";

    /**
     * To use for date time in image name.
     */
    private static final String FORMAT = "yyyyMMdd_HHmmssSSS";

    private static final SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat(FORMAT);

    /**
     * Minimum storage and maximum file size parameters.
     */
    private static final long MIN_STORAGE_FOR_IMAGE = 50L * 1024L * 1000L;
    private static final long MIN_STORAGE_FOR_VIDEO = 200l * 1024l * 1000l;
    /**
     * 0xFFFFFFFF = 4,294,967,295 bytes.
     */
    private static final long MAX_ENCODED_FILE_SIZE = 0xFFFFFFFFL; // 4GB - 1byte
    /**
     * This is computed in int: 500 * 1024 * 1024 = 524,288,000, which fits below 2,147,483,647. A
     * value of 2048 MB or more would overflow before widening to long.
     */
    private static final long MAX_FILE_SIZE_FOR_ENCRYPTION = 500*1024*1024; //500MB

    /**
     * Kinds of files that file names are created for.
     */
    public enum STORAGE_TYPE {
        IMAGE, MULTI_IMAGE, VIDEO, PANORAMA, JS_IMAGE, JS_VIDEO, JS_METADATA
    }

    /**
     * The event listener to notify whenever storage change occurs.
     */
    private WeakReference<EventListener> mEventListener = new WeakReference<EventListener>(null);

    /**
     * Set the event listener to notify whenever stoage based actions are
     * performed (removed sd card).
     *
     * @param eventListener event listener
     */
    public void setEventListener(EventListener eventListener) {
        mEventListener = new WeakReference<EventListener>(eventListener);
    }

    /**
     * Static method to return a list of supported storage directories.
     *
     * @return list of storage directories
     */
    public static List<String> getSupportedStorageDirectories() {
        List<String> supportedList = new ArrayList<String>();
        if (isInternalMounted()) {
            supportedList.add(INTERNAL);
        }
        if (getExternalAltStorageDirectory() != null) {
            supportedList.add(EXTERNAL);
        }
        return supportedList;
    }

    public static List<String> getAllowedSupportedStorageDirectories() {
        List<String> supportedList = new ArrayList<String>();
        if (isInternalMounted()) {
            supportedList.add(INTERNAL);
        }
        if (isExternalMounted()) {
            supportedList.add(EXTERNAL);
        }
        return supportedList;
    }

    /**
     * Any type other than EXTERNAL, and EXTERNAL with no card path, resolves to DCIM/Camera on
     * primary storage.
     */
    public Uri getDirectory(String type) {
        Uri dir = DCIM_DIR_INTERNAL;
        if (EXTERNAL.equals(type)) {
            String directory = getExternalAltStorageDirectory();
            if (directory != null) {
                dir = Uri.fromFile(new File(directory + File.separator + DCIM_DIR + CAMERA));
            }
        }

        return dir;
    }

    /**
     * Create file name based on the shot type provided and the base path.
     *
     * @param type Shot type
     * @param path Base path used to build the file name.
     * @param time data pictured was taken (in milliseconds)
     * @return File name
     */
    public static Uri createFileName(STORAGE_TYPE type, Uri path, long time) {
        return createFileName(type, path, time, null);
    }

    /**
     * Create file name based on the shot type provided and the base path.
     *
     * @param type Shot type
     * @param path Base path used to build the file name.
     * @param time data pictured was taken (in milliseconds)
     * @param suffix custom suffix to add for this file
     * @return File name
     */
    public static Uri createFileName(STORAGE_TYPE type, Uri path, long time, String suffix) {

        String name;
        String prefix;
        String postfix;

        // Obtain the date time for the custom format.
        name = sSimpleDateFormat.format(time);

        // VIDEO takes its extension from the current video profile setting. JS_VIDEO and
        // JS_METADATA keep the IMG_ prefix, so for the same time and suffix they differ from the
        // image name only by extension.
        switch (type) {
            case VIDEO:
                prefix = VIDEO_PREFIX;
                postfix = "." + ProfileSelector.getVideoFileExtension(CameraApp.getInstance().getSettings()
                        .getVideoProfileSetting().getValue());
                break;
            case JS_VIDEO:
                prefix = IMAGE_PREFIX;
                postfix = JS_VIDEO_EXTENSION;
                break;
            case JS_METADATA:
                prefix = IMAGE_PREFIX;
                postfix = JS_METADATA_EXTENSION;
                break;
            default:// Image, multi-image, panorama and others
                prefix = IMAGE_PREFIX;
                postfix = IMAGE_EXTENSION;
                break;
        }

        Uri.Builder fullname = path.buildUpon();
        StringBuilder sb = new StringBuilder(128);
        sb.append(prefix);
        if (name != null) {
            sb.append(name);
        }
        // A null suffix drops both the underscore and the suffix.
        if (suffix != null) {
            sb.append(UNDERSCORE).append(suffix);
        }
        if (postfix != null) {
            sb.append(postfix);
        }
        // The whole name is appended as a single encoded path segment.
        fullname.appendPath(sb.toString());

        return fullname.build();
    }

    /**
     * Returns the directory Type for a given String
     * @param location path
     * @return INTERNAL/EXTERNAL
     *
     */
    public String getDirectoryType(String location) {

        mExternalDirectory = getExternalAltStorageDirectory();
        if(mExternalDirectory == null) {
            return null;
        } else {
            return mExternalDirectory.contains(location) ? EXTERNAL : INTERNAL;
        }
    }

    /**
     * Checks whether the external storage is mounted.
     *
     * @return true if the external storage is mounted and false otherwise
     */
    public static boolean isExternalMounted() {

        Boolean isStorageMounted = false;

        String mount = getExternalAltStorageDirectory();

        // The flag is cleared by unmount or eject broadcasts for the card path. A card reported
        // removed then counts as unmounted even if StatFs would still succeed.
        if(mount != null && mExtAltStorageAvailable) {
            StatFs stats;

            try {
                stats = new StatFs(mount);

                boolean condition = false;

                if(Build.VERSION.SDK_INT >= 19) {
                    condition = stats.getAvailableBytes() > 0;
                } else {
                    // Both factors are widened to long before multiplying so that large cards
                    // don't overflow int.
                    condition = stats.getBlockCount() > 0
                        && (long) stats.getAvailableBlocks() * (long) stats.getBlockSize() > 0;
                }

                if(condition) {
                    isStorageMounted = true;
                }
            } catch (IllegalArgumentException e) {
                if (Util.DEBUG) {
                    Log.d(TAG, "Fail to access external storage", e);
                }
            }
        }

        return isStorageMounted;
    }

    /**
     * Checks whether the internal storage is mounted.
     *
     * @return true if the internal storage is mounted and false otherwise
     */
    public static boolean isInternalMounted() {

        //If sdcard event didn't arrive for some reason check anyway.
        if (!mIntAltStorageAvailable) {
            mIntAltStorageAvailable = android.os.Environment.getExternalStorageState().equals(
                    android.os.Environment.MEDIA_MOUNTED);
        }
        return mIntAltStorageAvailable;
    }

    /**
     * Return the low storage notification title.
     *
     * @return low storage notification title
     */
    public static String getLowStoragText() {

        int location = R.string.external_storage;

        // Names the currently selected location in the message.
        if (CameraApp.getInstance().getSettings().getStorageSetting().getValue().equals(
                Storage.INTERNAL)) {
            location = R.string.internal_storage;
        } else {
            location = R.string.external_storage;
        }

        Context context = CameraApp.getInstance();
        String msg = String.format(
                context.getString(R.string.dialog_not_enough_storage),
                context.getString(location));

        return msg;
    }

    /**
     * Returns external sd card directory.
     *
     * @return sd card path
     */
    private static String getExternalAltStorageDirectory() {

        // On M and later a cached card path is reused only while it still exists, is a writable
        // directory, is mounted and is removable. Otherwise the cache is cleared and /storage is
        // scanned again, so this can return a different path, or null, from one call to the next.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Keep the known path while it is still a usable removable volume
            if (!INITIALIZED.equals(mExternalAltStorageDirectory) && mExternalAltStorageDirectory != null) {
                File current = new File(mExternalAltStorageDirectory);
                if (current.exists() && current.isDirectory() && current.canWrite()
                    && Environment.getExternalStorageState(current).equals(Environment.MEDIA_MOUNTED)
                    && Environment.isExternalStorageRemovable(current)) {
                    mExternalAltStorageDirectory = current.getPath();
                    return mExternalAltStorageDirectory;
                }
            }
            //Search the storage directory for a writable removable volume
            String foundDirectory = null;
            File dir = new File(STORAGE_PATH);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();

                // A later matching entry overwrites an earlier one, so with several removable
                // volumes the last one listed wins.
                for (File dirEntry : files) {
                    Log.d(TAG, dirEntry.getName());
                    //directories we can't possible use
                    if (dirEntry.getName().equals(STORAGE_PATH_EMULATED)
                        || dirEntry.getName().equals(STORAGE_PATH_SELF)) {
                        continue;
                    }
                    if(Util.VERBOSE) {
                        Log.v(TAG, dirEntry.getName());
                        Log.v(TAG, "IsDir: " + dirEntry.isDirectory());
                        Log.v(TAG, "CanWrite: " + dirEntry.canWrite());
                        Log.v(TAG, "State: " + Environment.getExternalStorageState(dirEntry));
                        Log.v(TAG, "Removable: " + Environment.isExternalStorageRemovable(dirEntry));
                    }
                    if (dirEntry.isDirectory()
                        && dirEntry.canWrite()
                        && Environment.getExternalStorageState(dirEntry).equals(Environment.MEDIA_MOUNTED)
                        && Environment.isExternalStorageRemovable(dirEntry)) {
                        foundDirectory = dirEntry.getPath();
                    }
                }
            }
            mExternalAltStorageDirectory = foundDirectory;
            if (Util.DEBUG) {
                Log.d(TAG, "Update SDCard path to: " + mExternalAltStorageDirectory);
            }
        } else {
            // Before M the SECONDARY_STORAGE variable is read only while the field still holds the
            // sentinel. A null result no longer matches the sentinel, so the variable is not read
            // again.
            if (INITIALIZED.equals(mExternalAltStorageDirectory)) {
                mExternalAltStorageDirectory = System.getenv(SECONDARY_STORAGE);
            }
        }

        return mExternalAltStorageDirectory;
    }

    /**
     * Returns the bucket id of the camera directory on the sd card.
     *
     * @return sd card camera bucket id
     */
    public static String getSDCardBucketId() {
        String extDir = mExternalAltStorageDirectory + File.separator + Environment.DIRECTORY_DCIM
                + File.separator + CAMERA;
        return String.valueOf(extDir.toLowerCase().hashCode());
    }

    /**
     * Check storage space available for specific storage.
     *
     * @return number of remaining bytes
     */
    public long getAvailableSpace(String location) {

        // Results below zero are sentinels: -1 UNAVAILABLE for null location, not mounted or
        // unwritable directory; -2 PREPARING while media is being checked; -3 UNKNOWN_SIZE when
        // StatFs fails. Real sizes are >= 0.
        long result = UNAVAILABLE;
        if (location != null) {
            String state;
            if (location.equals(EXTERNAL)) {
                state = isExternalMounted() ? Environment.MEDIA_MOUNTED
                        : Environment.MEDIA_UNMOUNTED;
            } else {
                // Any location other than EXTERNAL is judged by the primary storage state.
                state = Environment.getExternalStorageState();
            }

            if(Util.VERBOSE) {
                Log.v(TAG, "storage state: " + state);
            }

            if (Environment.MEDIA_CHECKING.equals(state)) {
                result = PREPARING;
            } else if (Environment.MEDIA_MOUNTED.equals(state)) {
                String directory = getDirectory(location).getPath();
                File dir = new File(directory);
                // Creates DCIM/Camera on first use, so the writability check and StatFs apply to
                // the real target folder. The return value is not needed because isDirectory is
                // checked next.
                dir.mkdirs();
                if (dir.isDirectory() && dir.canWrite()) {
                    StatFs stat;

                    try {
                        stat = new StatFs(directory);
                        result = stat.getAvailableBlocks() * (long) stat.getBlockSize();
                    } catch (IllegalArgumentException e) {
                        if (Util.DEBUG) {
                            Log.d(TAG, "Fail to access external storage", e);
                        }

                        result = UNKNOWN_SIZE;
                    }
                }
            }
        }

        return result;
    }

    /**
     * Returns <code>true</code> if the remaining space is more than
     * MIN_STORAGE_FOR*.
     */
    public static boolean hasSufficientSpace(long remaining, ShotType shotType) {

        // See if there is free space saving picture should be fine.
        return shotType.isVideo() ? remaining > MIN_STORAGE_FOR_VIDEO : remaining > MIN_STORAGE_FOR_IMAGE;
    }

    /**
     * @return maximum allowed video file size for current capture session.
     */
    public long getMaxVideoFileSize() {
        StorageSetting stS = CameraApp.getInstance().getSettings().getStorageSetting();
        // For example, 1,000,000,000 bytes available gives 795,200,000. With encryption on, that
        // is capped to 524,288,000.
        long remaining = stS.getAvailableStorage() - MIN_STORAGE_FOR_VIDEO;

        long maxFileSize;
        if (isEncryptionEnabled()) {
            maxFileSize = Math.min(remaining, MAX_FILE_SIZE_FOR_ENCRYPTION);
        } else {
            maxFileSize = Math.min(remaining, MAX_ENCODED_FILE_SIZE);
        }
        return maxFileSize;
    }

    /**
     * @param remaining number of bytes left
     * @return formatted string showing memory remaining
     */
    public static String getSpaceAsFormattedString(long remaining) {
        StringBuilder memorySize = new StringBuilder();
        Context context = CameraApp.getInstance();

        // Negative sentinels show the unavailable text. Up to 1024 bytes shows in KB (512 gives
        // 0.50 KB). 1536 gives 1.50 KB. Anything from 1 GiB up stays in GB (5 GiB gives 5.00 GB).
        if (remaining >= 0) {
            NumberFormat decimalFormat = new DecimalFormat("#0.00");
            double[] sizeToBytes = { 1024.0, 1024.0 * 1024.0, 1024.0 * 1024.0 * 1024.0 };
            Resources resources = context.getResources();
            String[] memoryUnits = { resources.getString(R.string.kilo_bytes),
                    resources.getString(R.string.mega_bytes), resources.getString(R.string.giga_bytes) };
            for (int i = 0; i < sizeToBytes.length; i++) {
                if (remaining <= sizeToBytes[i]) {
                    double displaySize = remaining / sizeToBytes[i];
                    memorySize.append(decimalFormat.format(displaySize)).append(memoryUnits[i]);
                    break;

                }
                // Here we use double comparison because of the remainder
                // calculation, this would lead to bad results for long
                // comparison.
                if (i == memoryUnits.length - 1 || remaining < sizeToBytes[i + 1]) {
                    double displaySize = remaining / sizeToBytes[i];
                    memorySize.append(decimalFormat.format(displaySize)).append(memoryUnits[i]);
                    break;

                }
            }
            memorySize.append(" ").append(context.getResources().getString(R.string.available));

        } else {
            memorySize.append(context.getResources().getString(R.string.storage_unavailable));

        }

        return memorySize.toString();
    }

    /**
     * Check if there are storage available to save a file based on current
     * shootMode. If there are not storage available notifies the user using
     * the notifier.
     *
     * @param shotType shot type
     */
    public void showStorageHint(ShotType shotType) {

        Long remainingSpace = CameraApp.getInstance().getSaveHelper().getAvailableSpace();
        int strId = 0;
        // remainingSpace is a Long compared with a long constant, so it is unboxed and compared by
        // value.
        if (remainingSpace == Storage.UNAVAILABLE) {
            strId = R.string.dialog_no_storage;
        } else if (remainingSpace == Storage.PREPARING) {
            strId = R.string.dialog_preparing_sd;
        } else if (remainingSpace == Storage.UNKNOWN_SIZE) {
            strId = R.string.dialog_access_sd_fail;
        } else {
            // See if there is free space saving picture should be fine.
            if ((shotType.isVideo() ? remainingSpace > MIN_STORAGE_FOR_VIDEO
                    : remainingSpace > MIN_STORAGE_FOR_IMAGE)) {
               // Do nothing.
               return;
            }
             strId = R.string.dialog_not_enough_storage;
        }

        Notifier dispatcher = Notifier.getInstance();
        // The low storage text is a format string, so it goes out already formatted.
        dispatcher.notify(Notifier.TYPE.SHOW_TOAST, strId == R.string.dialog_not_enough_storage
                ? getLowStoragText() : Integer.valueOf(strId));
    }

    /**
     * Returns true only when the setting was switched. The switch needs the other location to pass
     * hasSufficientSpace, which the negative sentinels never do.
     */
    public boolean checkCurrentStorage(ShotType shotType) {

        //If current storage has enough space for the type of shot do nothing
        StorageSetting storageSetting = CameraApp.getInstance().getSettings().getStorageSetting();
        String currentLocation = storageSetting.getValue();
        Long currentRemainingSpace = storageSetting.getAvailableStorage(storageSetting.getValue());
        Long alternateRemainingSpace = Long.valueOf(0L);

        if(Util.VERBOSE) {
            Log.v(TAG, "currentRemainingSpace:" + currentRemainingSpace);
        }

        // Checked before any location comparison below.
        if (currentLocation == null) {
            return false;
        }
        if (currentRemainingSpace <= 0
            || hasSufficientSpace(currentRemainingSpace, shotType) == false) {

            if (currentLocation.equals(INTERNAL)) {
                alternateRemainingSpace = getAvailableSpace(EXTERNAL);
            } else {
                alternateRemainingSpace = getAvailableSpace(INTERNAL);
            }

            if(Util.VERBOSE) {
                Log.v(TAG, "alternateRemainingSpace:" + alternateRemainingSpace);
            }

            if (hasSufficientSpace(alternateRemainingSpace, shotType)) {
                // Must run before setValue. The toast names the location opposite the current
                // setting, which is the destination only while the old value is still set.
                sendStorageSwapToast();
                storageSetting.setValue(
                        INTERNAL.equals(currentLocation) ? EXTERNAL : INTERNAL);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    private void sendStorageSwapToast() {

        // While INTERNAL is current this names external storage, and otherwise internal storage,
        // which is the location being switched to.
        int location = R.string.external_storage;
        if (CameraApp.getInstance().getSettings().getStorageSetting().getValue().equals(
                Storage.INTERNAL)) {
            location = R.string.external_storage;
        }
        else{
            location = R.string.internal_storage;
        }

        Context context = CameraApp.getInstance();
        String msg = String.format(
                context.getString(R.string.dialog_switch_storage),
                context.getString(location));
        Notifier dispatcher = Notifier.getInstance();
        dispatcher.notify(Notifier.TYPE.SHOW_TOAST, msg);
    }

    /**
     * Handle save complete and emit storage space left.
     *
     * @param data data taken by camera
     */
    public void onSaveComplete(CameraData data) {
        if (Util.DEBUG) {
            Log.d(TAG, "onSaveComplete: " + data.getUri());
        }
        asyncUpdateStorage(CameraApp.getInstance().getSettings().getStorageSetting().getValue());
    }

    /**
     * UpdateStorage task.
     */
    private UpdateStorageTask mStorageTask;

    /**
     * Update storage space available asynchronously.
     */
    public void asyncUpdateStorage(String storage) {
        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale result
        // cannot overwrite a newer one.
        if (mStorageTask != null) {
            mStorageTask.cancel(true);
        }
        mStorageTask = new UpdateStorageTask();
        mStorageTask.execute(storage);
    }

    /**
     * Storage space updating task.
     */
    private class UpdateStorageTask extends AsyncTask<String, Void, Long> {

        /* Storage location */
        private String mStorage;

        @Override
        protected Long doInBackground(String... value) {
           // Kept so that onPostExecute can report the result against the location it was measured
           // for.
           mStorage = value[0];
           return getAvailableSpace(mStorage);
        }

        @Override
        protected void onPostExecute(Long value) {
            StorageSetting setting = CameraApp.getInstance().getSettings().getStorageSetting();
            if (Util.DEBUG) {
                Log.d(TAG, "Current storage location:" + setting.getValue()
                        + " available:"
                        + Arrays.toString(setting.getSupportedValues().toArray()));
            }
            setting.updateAvailableStorage(mStorage, value);
        }
    }

    /**
     * Image saving volume listener.
     *
     * Subscribe on sdcard related states.
     */

    @Override
    protected void register(Context context) {

        //Receiver for broadcasted SDCard events
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: data URI. A filter with actions only would not match
        // intents that have data.
        intentFilter.addDataScheme("file");
        context.registerReceiver(this, intentFilter);

        // One task per location. These are not held in mStorageTask, so asyncUpdateStorage does
        // not cancel them.
        new UpdateStorageTask().execute(EXTERNAL);
        new UpdateStorageTask().execute(INTERNAL);
    }

    @Override
    protected void unregister(Context context) {

        context.unregisterReceiver(this);
        // Reset to its starting value because no broadcasts arrive after unregistering. The next
        // session relies on StatFs until an event says otherwise.
        mExtAltStorageAvailable = true;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Events without an intent or data URI are ignored entirely, with no event and no refresh.
        if (intent == null) {
            return;
        }

        if (Util.DEBUG) {
            Log.d(TAG, "received storage event to: " + intent.getAction());
        }

        Uri uri = intent.getData();

        if (uri == null) {
            return;
        }

        String action = intent.getAction();

        String path = uri.getPath();

        if (Util.DEBUG) {
            Log.d(TAG, "received storage event for: " + path);
        }

        //Mounted the External sdcard.
        if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            // The availability flag changes only for the resolved card path. Other volumes still
            // produce a mount event.
            if (path != null && path.equals(getExternalAltStorageDirectory())) {
                mExtAltStorageAvailable = true;
            }
            sendMountEvent(true, path, false);
        }

        // Unmount the External storage.
        if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)
                || action.equals(Intent.ACTION_MEDIA_EJECT)) {
            if (path != null && (path.equals(mExternalAltStorageDirectory)
                    || path.equals(getExternalAltStorageDirectory()))) {
                mExtAltStorageAvailable = false;
            }
            // True only when EXTERNAL is selected and the card flag has been cleared.
            boolean currentUnmounted = false;
            if(EXTERNAL.equals(CameraApp.getInstance().getSettings().getStorageSetting().getValue())) {
                currentUnmounted = !mExtAltStorageAvailable;
            }
            sendMountEvent(false, path, currentUnmounted);
        }
    }

    /**
     * Send an event concerning mount actions.
     *
     * @param isMount mount/unmount event
     * @param path mounted/unmounted path
     * @param currentUnmounted set this flag to true, if the unmounted storage directory is the
     * current selected one
     */
    private void sendMountEvent(boolean isMount, String path, boolean currentUnmounted) {
        EventListener eventListener = mEventListener.get();
        if (eventListener != null) {
            Bundle data = new Bundle();
            data.putBoolean("mounted", isMount);
            data.putString("mount-path", path);
            data.putBoolean("current_unmounted", currentUnmounted);
            Event event = new Event(Event.ACTION.STORAGE, data);
            eventListener.dispatchEvent(event);
        }
        // The allowed list is refreshed after the listener is notified, and then both locations
        // are measured again.
        CameraApp.getInstance().getSettings().getStorageSetting().updateAllowedSupported();

        new UpdateStorageTask().execute(Storage.EXTERNAL);
        new UpdateStorageTask().execute(Storage.INTERNAL);
    }

    /**
     * Verifies whether encryption is enabled.
     *
     * @return <code>true</code> if encryption mode is enabled, <code>false</code> otherwise
     */
    private boolean isEncryptionEnabled() {
        // Only the value 1 counts as enabled.
        return DeviceProperties.getInt(DeviceProperties.DEV_PROP_INT.MMC_ENCRYPTION) == 1;
    }
}
