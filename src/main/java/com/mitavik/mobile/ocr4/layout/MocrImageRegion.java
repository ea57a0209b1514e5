package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The part of an image to recognize, as rectangles in image pixels. An empty region means the
 * whole image.
 */
public class MocrImageRegion {

	private final ArrayList<Rect> _rects;

	/**
	 * An empty region: the whole image.
	 */
	public MocrImageRegion() {
		_rects = new ArrayList<Rect>();
	}

	/**
	 * Adds a copy of the rectangle to the region.
	 */
	public void addRect(Rect rect) {
		_rects.add(new Rect(rect));
	}

	/**
	 * @return the rectangles of the region; empty for the whole image.
	 */
	public Collection<Rect> getRects() {
		return _rects;
	}
}
