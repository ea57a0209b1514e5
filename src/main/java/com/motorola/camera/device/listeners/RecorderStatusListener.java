/*
 * Carries recorder status to listeners as a pair of integer codes, what and extra, through the
 * shared event-listener callback.
 */
package com.motorola.camera.device.listeners;

public interface RecorderStatusListener extends CallableEventListener<RecorderStatusListener.RecorderStatus> {
    class RecorderStatus {
        public enum TYPE {
            INFO, ERROR
        }
        public final int mWhat;
        public final int mExtra;

        public RecorderStatus(int what, int extra) {
            mWhat = what;
            mExtra = extra;
        }
    }
}
