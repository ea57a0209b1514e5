package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A recognized line of text: its bounding rectangle and its characters in reading order. The text
 * is made of the characters, one char each.
 */
public final class MocrTextLine implements Cloneable, Serializable {
	private static final long serialVersionUID = 1L;

	private Rect _rect;
	private ArrayList<MocrCharacter> _characters;
	private String _text;

	/**
	 * Package-private: lines are built by the engine. The Rect is stored as given.
	 */
	MocrTextLine(Rect rect) {
		_rect = rect;
		_characters = new ArrayList<MocrCharacter>();
		_text = null;
	}

	/**
	 * @return the rectangle enclosing the line.
	 */
	public Rect getRect() {
		return _rect;
	}

	/**
	 * @return the characters of the line in reading order.
	 */
	public Collection<MocrCharacter> getCharacters() {
		return _characters;
	}

	/**
	 * @return the line's text, one char per character; built once and cached.
	 */
	public String getText() {
		if (_text == null) {
			StringBuilder text = new StringBuilder(_characters.size());
			for (MocrCharacter character : _characters) {
				text.append(character.getUnicode());
			}
			_text = text.toString();
		}
		return _text;
	}

	void addCharacter(MocrCharacter character) {
		_characters.add(character);
		_text = null;
	}

	@Override
	public String toString() {
		return getText();
	}

	/**
	 * A deep copy: the rectangle and every character are copied.
	 */
	@Override
	public Object clone() {
		MocrTextLine clone = new MocrTextLine(new Rect(_rect));
		clone._characters.ensureCapacity(_characters.size());
		for (MocrCharacter character : _characters) {
			clone.addCharacter((MocrCharacter) character.clone());
		}
		return clone;
	}

	/**
	 * Rect is not serializable, so it is written as four ints after the character list; readObject
	 * reads them back in the same order.
	 */
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.writeObject(_characters);
		out.writeInt(_rect.left);
		out.writeInt(_rect.top);
		out.writeInt(_rect.right);
		out.writeInt(_rect.bottom);
	}

	@SuppressWarnings("unchecked")
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		_characters = (ArrayList<MocrCharacter>) in.readObject();
		_rect = new Rect(in.readInt(), in.readInt(), in.readInt(), in.readInt());
		_text = null;
	}
}
