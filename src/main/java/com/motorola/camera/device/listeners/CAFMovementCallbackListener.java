package com.motorola.camera.device.listeners;

/**
 * Receives continuous auto focus lens movement: true when the lens starts moving, false when it
 * stops.
 */
public interface CAFMovementCallbackListener extends CallableEventListener<Boolean> {
}
