/*
 * Builds the UI for a version number; every value, known or unknown, falls through to a v3
 * UIManager bound to the given controller and root view.
 */
package com.motorola.camera.ui;

import android.view.ViewGroup;

import com.motorola.camera.Controller;
import com.motorola.camera.ui.v3.UIManager;

public class UILoader {
    private static final int CAMERA_3 = 3;

    public static UI loadUI(Controller controller, ViewGroup root, int uiVersion) {
        UI ui;

        switch (uiVersion) {
            default:
            case CAMERA_3:
                ui = new UIManager(controller, root);
                break;
        }

        return ui;
    }
}
