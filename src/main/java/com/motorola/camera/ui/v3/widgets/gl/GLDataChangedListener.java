package com.motorola.camera.ui.v3.widgets.gl;

/**
 * Interface for listening to the currently selected data change events of the
 * GLView's ContentDrawer
 * 
 * 
 */
public interface GLDataChangedListener {
	/**
	 * Called when the selected data of the GLView's ContentDrawer changes.
	 */
	public void onDataChanged();
}
