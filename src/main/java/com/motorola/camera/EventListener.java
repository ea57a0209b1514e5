/*
 * Contract for receiving dispatched Event objects, requesting permission checks, launching
 * activities and exposing a touch manager.
 */
package com.motorola.camera;

import com.motorola.camera.ui.v3.BgProcTouchManager;

public interface EventListener {

    public boolean dispatchEvent(Event event);
    public void checkPermission(int requestCode);

    public void startActivity(Util.ActivityLaunchRequestInfo alri);
    public BgProcTouchManager getBgProcTouchManager();
}
