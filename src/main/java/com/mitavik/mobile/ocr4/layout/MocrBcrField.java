package com.mitavik.mobile.ocr4.layout;

import java.util.ArrayList;
import java.util.Collection;

/**
 * One field of a business card: its kind, and the text lines it was read from. The field's text is
 * its lines joined with '\n', so it holds at least as many chars as the lines have characters.
 */
public final class MocrBcrField {

	private final MocrBcrFieldType _type;
	private final ArrayList<MocrTextLine> _textLines;
	private String _text;

	/**
	 * Package-private: fields are built by the engine.
	 */
	MocrBcrField(MocrBcrFieldType type) {
		_type = type;
		_textLines = new ArrayList<MocrTextLine>();
		_text = null;
	}

	public MocrBcrFieldType getType() {
		return _type;
	}

	/**
	 * @return the field's text, never null; "" for a field without lines.
	 */
	public String getText() {
		if (_text == null) {
			StringBuilder text = new StringBuilder();
			boolean first = true;
			for (MocrTextLine line : _textLines) {
				if (!first) {
					text.append('\n');
				}
				first = false;
				text.append(line.getText());
			}
			_text = text.toString();
		}
		return _text;
	}

	/**
	 * @return the text lines of the field, top to bottom.
	 */
	public Collection<MocrTextLine> getTextLines() {
		return _textLines;
	}

	void addTextLine(MocrTextLine line) {
		_textLines.add(line);
		_text = null;
	}
}
