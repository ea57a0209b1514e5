package com.motorola.camera.ui.v3.uicomponents.panorama;

/**
 * The axis along which a panorama is panned, relative to the UI orientation. UNKNOWN is the
 * state before a pan has shown its axis.
 */
public enum Direction {
    UNKNOWN,
    HORIZONTAL,
    VERTICAL,
}
