/*
 * Receives media player status reports; each PlayerStatus tags the report as completion, error or
 * info and keeps the two accompanying integer codes, what and extra.
 */
package com.motorola.camera.device.listeners;

public interface MediaPlayerStatusListener {
    public static class PlayerStatus {
        public enum TYPE {COMPLETION, ERROR, INFO}
        public final TYPE mType;
        public final int mWhat;
        public final int mExtra;

        public PlayerStatus(TYPE type, int what, int extra) {
            mType = type;
            mWhat = what;
            mExtra = extra;
        }
    }

    public abstract void onStatusCallback(PlayerStatus status);
}
