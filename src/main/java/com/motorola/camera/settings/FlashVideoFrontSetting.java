/*
 * Video flash setting with the same behavior as FlashVideoSetting.
 */
package com.motorola.camera.settings;

public class FlashVideoFrontSetting extends FlashVideoSetting {
}
