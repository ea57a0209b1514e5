package com.motorola.camera.device.listeners;

/**
 * Receives the environment detection events of the camera extension: the event code and its
 * value.
 */
public interface EnvCallbackListener extends CallableEventListener<Integer> {
}
