package com.motorola.camera.device.listeners;

import java.nio.ByteBuffer;

/**
 * Receives picture data (the event id is the TakePictureCallable.CallbackType ordinal) and preview
 * frames (event id 0). The buffer wraps the camera's array; it is not a copy.
 */
public interface ByteBufferCallbackListener extends CallableEventListener<ByteBuffer> {
}
