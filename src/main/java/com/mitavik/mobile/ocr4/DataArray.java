package com.mitavik.mobile.ocr4;

import java.io.EOFException;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The whole content of one data file (license, patterns, dictionary, keywords), held for the
 * engine. The engine is handed the array by its handle (getPointerToNativeArray), never by the
 * bytes; free() releases the content, after which the handle is no longer valid.
 */
public final class DataArray {

	/**
	 * Handles are unique for the life of the process, so a freed array's handle is never reused.
	 */
	private static final AtomicLong _nextHandle = new AtomicLong(1);

	private byte[] _data;
	private long _pointerToNativeArray;

	/**
	 * An empty array. Its handle is 0, which tells the engine there is no data.
	 */
	public DataArray() {
		_data = new byte[0];
		_pointerToNativeArray = 0;
	}

	/**
	 * Reads the stream to its end; the stream must hold exactly getSize() bytes. The stream is not
	 * closed.
	 */
	public DataArray(SizedInputStream stream) throws IOException {
		final long size = stream.getSize();
		if (size > Integer.MAX_VALUE) {
			throw new IOException("Data file too large: " + size + " bytes.");
		}
		final byte[] data = new byte[(int) size];
		int offset = 0;
		while (offset < data.length) {
			final int count = stream.read(data, offset, data.length - offset);
			if (count < 0) {
				throw new EOFException("Data file ended after " + offset + " of " + size + " bytes.");
			}
			offset += count;
		}
		_data = data;
		_pointerToNativeArray = _nextHandle.getAndIncrement();
	}

	/**
	 * @throws IllegalStateException after free().
	 */
	public synchronized long getPointerToNativeArray() {
		if (_data == null) {
			throw new IllegalStateException("DataArray is freed.");
		}
		return _pointerToNativeArray;
	}

	/**
	 * Releases the content. Freeing twice does nothing.
	 */
	public synchronized void free() {
		_data = null;
		_pointerToNativeArray = 0;
	}

}
