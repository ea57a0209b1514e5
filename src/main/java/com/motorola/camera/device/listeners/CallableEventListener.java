package com.motorola.camera.device.listeners;

/**
 * An event raised by the camera device while or after a call runs (focus result, picture data,
 * preview frame, lens movement, errors and the like).
 *
 * @param <T> type of the data carried by the event
 */
public interface CallableEventListener<T> {

    /**
     * @param event small id of the event; its meaning depends on the listener type
     * @param data data carried by the event, possibly null
     */
    void onEventCallback(int event, T data);
}
