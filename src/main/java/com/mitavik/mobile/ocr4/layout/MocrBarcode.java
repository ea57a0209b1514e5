package com.mitavik.mobile.ocr4.layout;

import java.io.Serializable;

/**
 * A recognized barcode: its type (one RecognitionConfiguration.BarcodeType bit) and its decoded
 * text.
 */
public final class MocrBarcode implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private final int _type;
	private final String _text;

	/**
	 * Package-private: barcodes are built by the engine.
	 */
	MocrBarcode(int type, String text) {
		_type = type;
		_text = text;
	}

	public int getType() {
		return _type;
	}

	public String getText() {
		return _text;
	}

	@Override
	public Object clone() {
		return new MocrBarcode(_type, _text);
	}
}
