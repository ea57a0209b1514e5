package com.motorola.camera.device.listeners;

/**
 * Receives an event without data, such as the shutter (event id 0).
 */
public interface VoidCallbackListener extends CallableEventListener<Void> {
}
