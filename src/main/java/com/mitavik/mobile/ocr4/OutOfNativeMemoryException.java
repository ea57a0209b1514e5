package com.mitavik.mobile.ocr4;

/**
 * The engine ran out of native memory (thrown by native code).
 */
public class OutOfNativeMemoryException extends Exception {

	private static final long serialVersionUID = 1L;

	public OutOfNativeMemoryException(String message) {
		super(message);
	}

}
