/*
 * Wraps a direct ByteBuffer of NV21 frame data with its size and rotation, checked once in the
 * constructor; the public fields can change later unchecked.
 */
package com.mitavik.mobile.ocr4;

import java.nio.ByteBuffer;

public class NV21Image {
	public ByteBuffer buffer;
	public int width;
	public int height;
	public int orientation;
	
	public NV21Image(ByteBuffer _buffer, int _width, int _height, int _orientation) throws ImageLoadingFailedException {
		if (!_buffer.isDirect()) {
			throw new ImageLoadingFailedException("Incorrect input data for NV21Image: _buffer.isDirect()");
		}
		if (_width < 0 || _height < 0) {
			throw new ImageLoadingFailedException("Incorrect input data for NV21Image: _width >= 0 &&  _height >= 0");
		}
		// Only a multiple of 90 is required, so -90 and 450 pass as well as 0 to 270.
		if (_orientation%90 != 0) {
			throw new ImageLoadingFailedException("Incorrect input data for NV21Image: _orientation % 90 == 0");
		}
		buffer = _buffer;
		width = _width;
		height = _height;
		orientation = _orientation;
	}
}
