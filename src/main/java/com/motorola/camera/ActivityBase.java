/*
 * Base class for the app's activities that reports each main lifecycle callback to the shared
 * CameraApp instance, so one place can track activity state across screens. Every override calls
 * super first, logs only when Util.DEBUG is set, then forwards the matching event.
 */
package com.motorola.camera;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public abstract class ActivityBase extends Activity {

    protected static final String TAG = ActivityBase.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Util.DEBUG)
            Log.d(TAG, this + " onCreate");
        // Forwarded after super.onCreate, so CameraApp sees the activity only once the platform
        // has set it up.
        CameraApp.getInstance().onActivityCreate();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (Util.DEBUG)
            Log.d(TAG, this + " onDestroy");
        CameraApp.getInstance().onActivityDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (Util.DEBUG)
            Log.d(TAG, this + "   onPause");
        CameraApp.getInstance().onActivityPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (Util.DEBUG)
            Log.d(TAG, this + "   onResume");
        // Resume and pause are reported separately from start and stop, so CameraApp can tell a
        // visible activity from a foreground one.
        CameraApp.getInstance().onActivityResume();

    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Util.DEBUG)
            Log.d(TAG, this + "  onStart");
        CameraApp.getInstance().onActivityStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (Util.DEBUG)
            Log.d(TAG, this + "  onStop");
        CameraApp.getInstance().onActivityStop();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    public String toString() {
        // Identifies the instance by hash code, so the lifecycle log lines above can tell two live
        // activities apart.
        return "{" + this.hashCode() + "}";
    }
}
