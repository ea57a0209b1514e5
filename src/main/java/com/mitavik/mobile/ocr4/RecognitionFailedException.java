package com.mitavik.mobile.ocr4;

/**
 * Recognition failed in the engine; the message is the engine's error text.
 */
public class RecognitionFailedException extends Exception {

	private static final long serialVersionUID = 1L;

	public RecognitionFailedException(String message) {
		super(message);
	}

}
