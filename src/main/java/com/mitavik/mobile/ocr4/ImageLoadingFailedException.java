package com.mitavik.mobile.ocr4;

/**
 * An image could not be read or handed to the engine.
 */
public class ImageLoadingFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public ImageLoadingFailedException(String message) {
		super(message);
	}

}
