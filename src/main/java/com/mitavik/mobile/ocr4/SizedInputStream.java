package com.mitavik.mobile.ocr4;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream over one data file that also knows the file's total length in bytes, so the whole file
 * can be read into a buffer of the right size.
 */
public class SizedInputStream extends FilterInputStream {

	private final long _size;

	public SizedInputStream(InputStream stream, long size) {
		super(stream);
		if (stream == null) {
			throw new NullPointerException("stream is null.");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is negative.");
		}
		_size = size;
	}

	/**
	 * @return the total length of the file in bytes, whatever has been read so far.
	 */
	public long getSize() {
		return _size;
	}

}
