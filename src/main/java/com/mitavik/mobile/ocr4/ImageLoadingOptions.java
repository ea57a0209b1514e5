package com.mitavik.mobile.ocr4;

import android.graphics.Rect;

/**
 * How an image read from a stream is loaded: the part of it to keep, loading flags, and whether
 * the image keeps its own resolution instead of the configured one.
 */
public class ImageLoadingOptions {

	private final Rect _cropRect;
	private final int _flags;
	private final boolean _useOriginalImageResolution;

	/**
	 * The whole image, no flags, configured resolution.
	 */
	public ImageLoadingOptions() {
		this(null, 0, false);
	}

	/**
	 * @param cropRect the part of the image to load, or null for the whole image.
	 */
	public ImageLoadingOptions(Rect cropRect, int flags, boolean useOriginalImageResolution) {
		_cropRect = cropRect;
		_flags = flags;
		_useOriginalImageResolution = useOriginalImageResolution;
	}

	/**
	 * @return the part of the image to load, or null for the whole image.
	 */
	public Rect getCropRect() {
		return _cropRect;
	}

	public int getFlags() {
		return _flags;
	}

	public boolean shouldUseOriginalImageResolution() {
		return _useOriginalImageResolution;
	}

}
