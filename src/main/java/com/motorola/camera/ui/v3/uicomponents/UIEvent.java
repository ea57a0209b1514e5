/*
 * Carries one UI input: an action, optional touch coordinates and a Bundle of extras.
 */
package com.motorola.camera.ui.v3.uicomponents;

import android.os.Bundle;

public class UIEvent {

	public enum ACTION { 
        SINGLE_TAP, 
        LONG_PRESS, 
        SCROLL, 
        LAUNCH_GALLERY 
    };
	
	private final ACTION mAction; 
	private final float mX;
	private final float mY;
	private final Bundle mBundle;

	public UIEvent(ACTION action) {		
		mAction = action;
		mX = 0;
		mY = 0;
		mBundle = new Bundle();
	}
	
	/**
	 * The caller's Bundle is stored as given, null included, and getBundle returns that same
	 * object. The other two constructors create an empty Bundle and leave unset coordinates at 0.
	 */
	public UIEvent(ACTION action, Bundle bundle) {		
        mAction = action;
        mX = 0;
        mY = 0;
        mBundle = bundle; 
    }
	
	public UIEvent(ACTION action, float x, float y) {
		mAction = action;
		mX = x;
		mY = y;
		mBundle = new Bundle();
	}
	
	public ACTION getAction() {
		return mAction;
	}
	
	public float getX() {
        return mX;
    }
	
	public float getY() {
        return mY;
    }
	
	public Bundle getBundle() {
        return mBundle;
    }
}
