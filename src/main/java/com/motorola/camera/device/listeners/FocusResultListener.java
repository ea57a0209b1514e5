package com.motorola.camera.device.listeners;

/**
 * Receives the result of an auto focus run: event id 0, and whether focus succeeded.
 */
public interface FocusResultListener extends CallableEventListener<Boolean> {
}
