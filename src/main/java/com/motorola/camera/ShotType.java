/*
 * Lists capture modes and maps each one to the storage type its output is saved as. isVideo is
 * true only for modes stored as VIDEO, so VIDEO_SNAPSHOT, stored as IMAGE, is not a video.
 */
package com.motorola.camera;

import com.motorola.camera.saving.Storage;

public enum ShotType {
    SINGLE(Storage.STORAGE_TYPE.IMAGE),
    MULTI(Storage.STORAGE_TYPE.MULTI_IMAGE),
    VIDEO(Storage.STORAGE_TYPE.VIDEO),
    PANORAMA(Storage.STORAGE_TYPE.PANORAMA),
    VIDEO_SLOW_MOTION(Storage.STORAGE_TYPE.VIDEO),
    VIDEO_SNAPSHOT(Storage.STORAGE_TYPE.IMAGE),
    VIDEO_ULTRA_HD(Storage.STORAGE_TYPE.VIDEO)
    ;

    private Storage.STORAGE_TYPE mStorageType;
    private boolean mIsVideo;
    private ShotType(Storage.STORAGE_TYPE storageType) {
        mStorageType = storageType;
        mIsVideo = Storage.STORAGE_TYPE.VIDEO.equals(storageType);
    }
    public Storage.STORAGE_TYPE getStorageType() {
        return mStorageType;
    }
    public boolean isVideo() {
        return mIsVideo;
    }
}
