/*
 * Sits between camera code and the image save service and storage tracker, forwarding saves, media
 * store updates and space queries to them. It passes itself to the service as listener, so save
 * results return through onFileSaved and onFileSaveError and are fanned out to every registered
 * completion notifier, with storage told of each finished save first. A failed memory request arms
 * a one-shot flag so the next memory-available callback reaches the latest requester. Storage
 * events arrive only between startStorageListener and stopStorageListener.
 */
package com.motorola.camera.saving;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.CameraData;
import com.motorola.camera.EventListener;
import com.motorola.camera.ShotType;
import com.motorola.camera.Util;
import com.motorola.camera.capturedmediadata.CapturedImageMediaData;
import com.motorola.camera.settings.StorageSetting;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class SaveHelper implements SaveServiceListener {
    public interface SavingCompleteNotifier {
        public void onSaveComplete(CameraData data);
        public void onSaveError(CameraData data);
    }

    protected static final String TAG = SaveHelper.class.getSimpleName();

    /**
     * Set when a memory request finds no room and cleared once the listener is notified, so one
     * failed request yields at most one callback.
     */
    private volatile boolean mMemoryAvailableNotify;
    /**
     * Held weakly: a listener with no other references can be collected and is then simply not
     * called.
     */
    private WeakReference<SaveHelperListener> mSaveHelperListener =
            new WeakReference<SaveHelperListener>(null);
    private SaveImageService mSaveImageService = new SaveImageService();
    /**
     * A set view over a WeakHashMap, so notifiers are held weakly and drop out once collected,
     * without any removeSaveListener call.
     */
    private Set<SavingCompleteNotifier> mSaveListeners = Collections.newSetFromMap(
            new WeakHashMap<SavingCompleteNotifier, Boolean>());
    private Storage mStorage = new Storage();

    public List<String> getSupportedStorageDirectories(){
        return mStorage.getSupportedStorageDirectories();
    }

    /**
     * The listener is replaced even when room is available. Passing this helper to canSave lets
     * the service call onMemoryAvailable later; if canSave returns false, the flag is armed and
     * that later callback reaches this listener.
     */
    public boolean requestAvailableMemoryUpdate(int sizeNeeded,
                                                    int numSlots,
                                                    SaveHelperListener listener) {
        mSaveHelperListener = new WeakReference<SaveHelperListener>(listener);
        boolean res = mSaveImageService.canSave(sizeNeeded, numSlots, this);
        if (!res) {
            mMemoryAvailableNotify = true;
        }
        return res;
    }

    public void saveImage(CapturedImageMediaData imageData, boolean shutterSound) {
        mSaveImageService.saveImage(imageData, shutterSound, this);
    }

    /**
     * Passes null as callback target, so this check never leads to a memory-available
     * notification.
     */
    public boolean canSave(int sizeNeeded, int numSlots) {
        return mSaveImageService.canSave(sizeNeeded, numSlots, null);
    }

    @Override
    public void onMemoryAvailable() {
        // The reference is read again after the flag is cleared because the referent may be
        // collected between reads; if it is already gone at the first read, the flag stays armed
        // for a later callback.
        if (mMemoryAvailableNotify && (mSaveHelperListener.get() != null)) {
            mMemoryAvailableNotify = false;
            SaveHelperListener listener = mSaveHelperListener.get();
            if (listener != null) {
                listener.onMemoryAvailable();
            }
        }
    }

    public void startStorageListener(Context context, EventListener eventListener) {
        mStorage.setEventListener(eventListener);
        mStorage.registerForEvents(context);
    }

    public void stopStorageListener(Context context) {
        mStorage.unregisterForEvents(context);
    }

    public void addSaveListener(SavingCompleteNotifier listener) {
        if (Util.DEBUG) Log.d(TAG, "addSaveListener: " + listener);
        if (!mSaveListeners.contains(listener)) {
            mSaveListeners.add(listener);
        }
    }

    public void removeSaveListener(SavingCompleteNotifier listener) {
        if (Util.DEBUG) Log.d(TAG, "removeSaveListener: " + listener);
        if (mSaveListeners.contains(listener)) {
            mSaveListeners.remove(listener);
        }
    }

    @Override
    public void onFileSaved(CameraData data) {
        mStorage.onSaveComplete(data);
        // Notifiers should not add or remove notifiers from inside these callbacks, since the
        // set's WeakHashMap iterator is fail-fast.
        for(SavingCompleteNotifier listener : mSaveListeners) {
            listener.onSaveComplete(data);
        }
    }

    @Override
    public void onFileSaveError(CameraData data) {
        for(SavingCompleteNotifier listener : mSaveListeners) {
            listener.onSaveError(data);
        }
    }

    /**
     * The sync form returns the service's Uri; the async form returns nothing and reports back
     * through this helper as listener.
     */
    public Uri updateMediaStoreSync(int dateTaken, Uri fileUri, ContentValues values) {
        return mSaveImageService.updateMediaStoreSync(dateTaken, fileUri, values, this);
    }

    public void updateMediaStoreAsync(int dateTaken, Uri fileUri, ContentValues values) {
        mSaveImageService.updateMediaStoreAsync(dateTaken, fileUri, values, this);
    }

    /**
     * Reads the storage setting on every call, so a changed location takes effect at once.
     */
    public Uri getStoragePath() {
        StorageSetting storageSetting = CameraApp.getInstance().getSettings().getStorageSetting();
        final String location = storageSetting.getValue();
        return mStorage.getDirectory(location);
    }

    public String getStorageLocation(String desiredStorage) {
        return mStorage.getDirectory(desiredStorage).getPath();
    }

    public Long getAvailableSpace() {
        Long availableSpace = 0L ;
        if (mStorage != null) {
            StorageSetting storageSetting = CameraApp.getInstance().getSettings().getStorageSetting();
            final String location = storageSetting.getValue();
            availableSpace = mStorage.getAvailableSpace(location);
        }

        return availableSpace;
    }

    /**
     * Trusts the cached available storage from settings first. Only when that value is zero or
     * below, or too small for this shot type, does storage recheck the current location, and the
     * cached value is reread if the check succeeds. The answer comes from hasSufficientSpace, so a
     * successful recheck that still leaves too little room returns false.
     */
    public boolean checkRemainingSpace(ShotType shotType) {
        if (mStorage == null) {
            return false;
        }

        StorageSetting storage = CameraApp.getInstance().getSettings().getStorageSetting();
        Long availableSpace = storage.getAvailableStorage();

        if (availableSpace <= 0 || !Storage.hasSufficientSpace(availableSpace, shotType)) {
            //either SD card has not been checked or last check had insufficient space
            final boolean currentStorageCheckRes = mStorage.checkCurrentStorage(shotType);
            if (currentStorageCheckRes) {
                // Re-read available space after updating our storage setting
                availableSpace = storage.getAvailableStorage();
            }
        }

        return Storage.hasSufficientSpace(availableSpace, shotType);
    }

    public long getMaxVideoFileSize() {
        return mStorage.getMaxVideoFileSize();
    }

    public static String getSpaceAsFormattedString(long space) {
        return Storage.getSpaceAsFormattedString(space);
    }

    public void asyncUpdateStorage(String location){
        mStorage.asyncUpdateStorage(location);
    }

    /**
     * Returns true only for an unmount whose path is contained in the current storage path; for
     * example, unmounting /storage/X while saving under /storage/X/DCIM gives true. The finally
     * block queues an async storage refresh for the path's directory type on every call, mounts
     * and null paths included.
     */
    public boolean storageEvent(boolean isMount, String path) {
        Uri storePath = CameraApp.getInstance().getSaveHelper().getStoragePath();

        try {
            if (!isMount) {
                if (path != null && storePath != null && storePath.getPath()
                                .contains(path)) {
                    return true;
                }
                return false;
            }
            return false;
        } finally {
            mStorage.asyncUpdateStorage(mStorage.getDirectoryType(path));
        }
    }

    public int getSaveQueueSize() {
        return mSaveImageService.getSaveQueueSize();
    }
}
