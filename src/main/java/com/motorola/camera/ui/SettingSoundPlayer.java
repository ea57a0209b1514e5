/*
 * Plays one short sound from a single shared SoundPool, gated by the shutter tone setting.
 * initSettingSoundPlayer must run before play, which stays silent until a pool exists and a sound
 * id is loaded. uninitSettingSoundPlayer releases the pool and resets the id, so a later init
 * builds and loads afresh.
 */
package com.motorola.camera.ui;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.motorola.camera.CameraApp;
import com.motorola.camera.R;
import com.motorola.camera.Util;

public class SettingSoundPlayer {

    private static final String TAG = SettingSoundPlayer.class.getSimpleName();
    public static int SOUND_FILE = R.raw.beep_once;
    private static int UNKNOW = -1;
    private static SettingSoundPlayer mSettingSoundPlayer = null;

    private SoundPool mSoundPool = null;
    private int soundID = UNKNOW;

    /**
     * Synchronized so two threads calling first at once cannot each create an instance.
     */
    public static synchronized SettingSoundPlayer getInstance() {
        if (mSettingSoundPlayer == null) {
            mSettingSoundPlayer = new SettingSoundPlayer();
        }
        return mSettingSoundPlayer;
    }

    public void initSettingSoundPlayer(Context context) {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
        }

        // Both guards make repeated init calls reuse the existing pool and sound instead of
        // loading again.
        if (soundID == UNKNOW) {
            soundID = mSoundPool.load(context, R.raw.camera_wheel, 1);
        }
    }

    public void uninitSettingSoundPlayer() {
        if (mSoundPool != null) {
            mSoundPool.unload(soundID);
            mSoundPool.release();
            mSoundPool = null;
            soundID = UNKNOW;
        }
    }

    public void play() {
        if (!CameraApp.getInstance().getSettings().getShutterToneSetting().getValue().booleanValue()) return;

        if (mSoundPool != null && soundID != UNKNOW) {
            // Full left and right volume, priority 0, no loop, normal playback rate.
            mSoundPool.play(soundID, 1, 1, 0, 0, 1);
            if (Util.DEBUG) {
                Log.d(TAG, "SettingSoundPlayer play sound!");
            }
        }
    }
}
