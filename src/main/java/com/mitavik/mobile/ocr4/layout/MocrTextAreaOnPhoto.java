package com.mitavik.mobile.ocr4.layout;

import android.graphics.Bitmap;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.Collection;

import junit.framework.Assert;

/**
 * The result of processing a single frame.
 */
public final class MocrTextAreaOnPhoto {
	
	/**
	 * The quadrangle always holds exactly four points, created here. This lets setQuadrangleVertex
	 * update them in place by index.
	 */
	MocrTextAreaOnPhoto() {
		this._textLine = null;
		this._quadrangle = new ArrayList<Point>();
		this._translationSegments = new ArrayList<MocrTranslationSegment>();
		for(int vIndex = 0; vIndex < 4; vIndex++) {
			this._quadrangle.add(new Point(0,0));
		}
		this._image = null;
	}
	
	/**
	 * Returns a vertex from the quadrangle containing a text block on the frame. 
	 * Vertices are numbered clockwise.
	 * 
	 * @param vIndex the vertex index (0, 1, 2 or 3).
	 * @return A vertex from the quadrangle containing a text block on the frame.
	 */
	public Point getQuadrangleVertex(int vIndex) {
		// junit's Assert throws AssertionFailedError for an index outside 0..3 even when Java
		// assertions are disabled.
		Assert.assertTrue(vIndex >= 0 && vIndex < 4);
		return this._quadrangle.get(vIndex);
	}

	private void setQuadrangleVertex(int vIndex, int x, int y) {
		this._quadrangle.get(vIndex).x = x;
		this._quadrangle.get(vIndex).y = y;
	}
	
	/**
	 * Returns text that was recognized in the selected text line.
	 * 
	 * @return The recognized text.
	 */
	public String getText() {
		// Returns an empty string, never null, when no text line is set.
		if (null == this._textLine) {
			return new String();
		} else {
			return this._textLine.getText();
		}
	}

	private void setText(MocrTextLine textLine) {
		this._textLine = textLine;
	}

	/**
	 * Returns a text line containing recognized characters.
	 * 
	 * @return A text line containing recognized characters.
	 */
	public MocrTextLine getTextLine() {
		return this._textLine;
	}
	
	/**
	 * Returns a collection of recognized translation segment separated by commas. 
	 * 
	 * @return A collection of recognized translation segment separated by commas
	 */
	public Collection<MocrTranslationSegment> getTranslationSegments() {
		return this._translationSegments;
	}

	private void addTranslationSegment(MocrTranslationSegment translationSegment) {
		this._translationSegments.add(translationSegment);
	}

	/**
	 * Returns the image of a text block that is in "quadrangle".
	 * Built using motion correction with the format ARGB_8888.
	 *
	 * @return Image of a text block that is in "quadrangle".
	 */
	public Bitmap getImage() {
		return this._image;
	}

	private void setImageFromGrayData(int width, int height, byte[] data) {
		// The data holds one byte per pixel in row-major order. For example, a 4×3 image needs 12
		// bytes, and pixel (x, y) is at y*4+x.
		Assert.assertTrue(data.length == width * height);
		this._image = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// The mask is needed because Java bytes are signed: 0x80 reads as -128 and would
				// otherwise set the high bits. With gray 0x80 the pixel becomes 0xFF808080, opaque
				// mid-gray.
				int gray = data[y * width + x] & 0xFF;
				int RGB = 0xFF000000 | gray | (gray << 8) | (gray << 16);
				this._image.setPixel(x, y, RGB);
			}
		}
	}

	@Override
	public String toString() {
		String text;

		// Produces, for example, "'abc'\n[ (0 0), (9 0), (9 5), (0 5)]\n".
		text = "'" + getText() + "'\n";

		text += "[ ";
		for (int vIndex = 0; vIndex < 4; vIndex++) {
			text += "(" + this._quadrangle.get(vIndex).x + " " + this._quadrangle.get(vIndex).y + ")";
			if (vIndex < 3) {
				text += ", "; 
			}
		}
		text += "]\n";

		return text;
	}

	private ArrayList<Point> _quadrangle;
	private MocrTextLine _textLine;
	private ArrayList<MocrTranslationSegment> _translationSegments;
	private Bitmap _image;
}
