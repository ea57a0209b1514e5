/*
 * Runs a named handler thread that holds an unstable content provider client for the external
 * images media store, acquired while the thread object is constructed. Callers can release that
 * client and acquire a fresh one, with a short pause in between, when the connection needs
 * renewing.
 */
package com.motorola.camera.saving;

import android.content.ContentProviderClient;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;

public class MediaStoreThread extends HandlerThread {
    private static final String TAG = MediaStoreThread.class.getSimpleName();
    /**
     * Replaced on each connect, so callers should fetch it again through getContentClient after a
     * reconnect rather than keep an old reference.
     */
    private ContentProviderClient mContentClient;
    final Object mLock = new Object();

    /**
     * Acquisition runs on the constructing thread, before the handler thread is started.
     */
    public MediaStoreThread() {
        super(TAG);
        connectContentClient();
    }

    public ContentProviderClient getContentClient() {
        return mContentClient;
    }

    /**
     * Releases, waits up to 300 ms on mLock, then acquires again. An interrupt or a notify on
     * mLock only shortens the pause, and the reconnect still happens.
     */
    public void reconnectContentClient() {
        releaseContentClient();
        try {
            synchronized (mLock) {
                mLock.wait(300L);
            }
        } catch (InterruptedException e) {
        }
        connectContentClient();
    }

    /**
     * The field is not cleared after release, so a second call reaches release again and relies on
     * the caught exception.
     */
    public void releaseContentClient() {
        if (mContentClient != null) {
            try {
                boolean success = mContentClient.release();
                if (Util.DEBUG) Log.d(TAG, "releaseContentClient: " + success);
            } catch (IllegalStateException ise) {} //would mean it was already released
        }
    }

    public void connectContentClient() {
        if (Util.DEBUG) Log.d(TAG, "connectContentClient");
        mContentClient =
                CameraApp.getInstance().getContentResolver().acquireUnstableContentProviderClient(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    }
}
