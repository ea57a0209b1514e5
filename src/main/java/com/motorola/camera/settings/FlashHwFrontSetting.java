/*
 * Declares a subclass of FlashHwSetting that adds no members and overrides nothing.
 */
package com.motorola.camera.settings;

public class FlashHwFrontSetting extends FlashHwSetting
{

}
