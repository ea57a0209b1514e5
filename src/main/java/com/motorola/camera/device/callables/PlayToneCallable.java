/*
 * Plays a tone from a Uri on the system audio stream using a new MediaPlayer stored in the shared
 * camera data, releasing any player already there. call sets the data source, prepares
 * synchronously, attaches one wrapper as info, error and completion listener, and starts playback.
 * On completion or error the wrapper releases the shared player through
 * CloseCameraCallable.resetPlayer and posts a PlayerStatus to the status listener with
 * runOnUiThread; info events are only forwarded. Each setup failure releases the new player and
 * returns the exception.
 */
package com.motorola.camera.device.callables;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.Util;
import com.motorola.camera.device.CameraHandlerThread;
import com.motorola.camera.device.listeners.CameraListener;
import com.motorola.camera.device.listeners.MediaPlayerStatusListener;

import java.io.IOException;

public class PlayToneCallable extends CameraCallable<Void> {

    private static final String TAG = PlayToneCallable.class.getSimpleName();

    /**
     * Content Uri of the tone, opened with the application's base context.
     */
    private Uri mTone;

    /**
     * May be null; then no status is posted and onError and onInfo return false.
     */
    private MediaPlayerStatusListener mStatusListener;

    public PlayToneCallable(Uri rawUri, MediaPlayerStatusListener statusListener,
            CameraListener callbackListener) {
        super(callbackListener);
        mStatusListener = statusListener;
        mTone = rawUri;
    }

    @Override
    public CallableReturn<Void> call() {
        if (Util.DEBUG) {
            Log.d(TAG, "playing tone started");
        }

        CameraHandlerThread.CameraData cameraData = getCameraData();

        // A tone still playing from an earlier call is stopped and released, so the shared data
        // holds one player at a time.
        if (cameraData.mPlayer != null) {
            CloseCameraCallable.resetPlayer(getCameraData(), true);
        }
        cameraData.mPlayer = new MediaPlayer();
        // The local refers to the same player just stored in the shared data.
        MediaPlayer player = getCameraData().mPlayer;
        try {
            player.setDataSource(CameraApp.getInstance().getBaseContext(), mTone);
            // The stream type is set before prepare, since MediaPlayer applies it when preparing.
            player.setAudioStreamType(AudioManager.STREAM_SYSTEM);
            // prepare blocks this thread until the tone is ready to play.
            player.prepare();

            //setup listeners
            MediaPlayerStatusWrapper statusWrapper =
                    new MediaPlayerStatusWrapper(mStatusListener);
            player.setOnInfoListener(statusWrapper);
            player.setOnErrorListener(statusWrapper);
            player.setOnCompletionListener(statusWrapper);
            //start after setting all the listeners
            player.start();
        } catch (IllegalStateException e) {
            // Each of the four failure branches logs in debug builds, releases the player just
            // created so the shared data holds no player, and returns the exception.
            if (Util.DEBUG) {
                Log.d(TAG, "playing tone failed: " + e);
            }
            CloseCameraCallable.resetPlayer(getCameraData(), true);
            return new CallableReturn<Void>(e);
        } catch (IOException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "playing tone failed: " + e);
            }
            CloseCameraCallable.resetPlayer(getCameraData(), true);
            return new CallableReturn<Void>(e);
        } catch (IllegalArgumentException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "playing tone failed: " + e);
            }
            CloseCameraCallable.resetPlayer(getCameraData(), true);
            return new CallableReturn<Void>(e);
        } catch (SecurityException e) {
            if (Util.DEBUG) {
                Log.d(TAG, "playing tone failed: " + e);
            }
            CloseCameraCallable.resetPlayer(getCameraData(), true);
            return new CallableReturn<Void>(e);
        }

        return new CallableReturn<Void>((Void)null);
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * One instance serves as completion, error and info listener; it reaches the shared camera
     * data and runOnUiThread through the enclosing callable.
     */
    private class MediaPlayerStatusWrapper extends Object implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {

        private final MediaPlayerStatusListener mListener;

        public MediaPlayerStatusWrapper(MediaPlayerStatusListener listener) {
            mListener = listener;
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (Util.DEBUG) {
                Log.d(TAG, "playing tone completed");
            }

            // The player is released and removed from the shared data before the listener is told,
            // and the status callback runs later on the UI thread.
            CloseCameraCallable.resetPlayer(getCameraData(), true);

            if (mListener != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onStatusCallback(new MediaPlayerStatusListener.PlayerStatus(
                                MediaPlayerStatusListener.PlayerStatus.TYPE.COMPLETION, 0, 0));
                    }
                });
            }
        }

        @Override
        public boolean onError(MediaPlayer mp, final int what, final int extra) {
            if (Util.DEBUG) {
                Log.d(TAG, "playing tone error: " + what +", "+ extra);
            }

            // Set to true only when a status listener exists to receive the error.
            boolean handled = false;

            CloseCameraCallable.resetPlayer(getCameraData(), true);

            if (mListener != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onStatusCallback(new MediaPlayerStatusListener.PlayerStatus(
                                MediaPlayerStatusListener.PlayerStatus.TYPE.ERROR, what, extra));
                    }
                });
                handled = true;
            }
            return handled;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, final int what, final int extra) {
            if (Util.VERBOSE) {
                Log.v(TAG, "playing tone info: " + what + ", " + extra);
            }

            // Info events leave the player running; they are only forwarded, and reported as
            // handled only when a listener is set.
            boolean handled = false;

            if (mListener != null) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mListener.onStatusCallback(new MediaPlayerStatusListener.PlayerStatus(
                                MediaPlayerStatusListener.PlayerStatus.TYPE.INFO, what, extra));
                    }
                });
                handled = true;
            }
            return handled;
        }
    };
}
