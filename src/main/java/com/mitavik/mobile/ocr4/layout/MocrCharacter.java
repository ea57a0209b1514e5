package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Recognized character.
 * Contains character position and formatting attributes.
 */
public final class MocrCharacter implements Cloneable, Serializable {	
	private static final long serialVersionUID = 1L;

	/**
	 * Defaults are a '\0' character, zero small-letter height, an empty Rect and no attributes.
	 * The colors match the four-argument constructor.
	 */
	public MocrCharacter() {
		this.unicode = '\0';
		this.smallLetterHeight = 0;
		this.charRect = new Rect();
		this.attributes = 0;
		this.color = 0xFFFFFFF;
		this.bgColor = 0xFFFFFFF;
	}
	
	/**
	 * The given Rect is stored as is, not copied.
	 */
	public MocrCharacter(char _unicode, int _smallLetterHeight, Rect _rect, int _attributes) {
		this.unicode = _unicode;
		this.smallLetterHeight = _smallLetterHeight;
		this.charRect = _rect;
		this.attributes = _attributes;
		this.color = 0xFFFFFFF;
		this.bgColor = 0xFFFFFFF;
	}

	public MocrCharacter(char _unicode, int _smallLetterHeight, Rect _rect, int _attributes, int _color, int _bgColor) {
		this.unicode = _unicode;
		this.smallLetterHeight = _smallLetterHeight;
		this.charRect = _rect;
		this.attributes = _attributes;
		this.color = _color;
		this.bgColor = _bgColor;
	}

	/**
	 * Returns a recognized character. 
	 * 
	 * @return The recognized character.
	 */
	public char getUnicode() {
		return this.unicode;
	}
	
	/**
	 * Setter for the recognized character.
	 * 
	 * @param newValue Recognized character.
	 */
	public void setUnicode(char newValue) {
		this.unicode = newValue;
	}
	
	/**
	 * Returns the character height in case if it were lower case symbol: for characters with ascenders and descenders (d, h, etc.), 
	 * the height between the baseline and the midline (xline), for characters without ascenders and descenders (a, s, etc.) the height between baseline and topline.
	 * 
	 * @return Small letter character height in pixels or zero.
	 */
	public int getSmallLetterHeight() {
		return this.smallLetterHeight;
	}
	
	/**
	 * Setter for the small letter character height.
	 * 
	 * @param newValue Small letter character height in pixels or zero.
	 */
	public void setSmallLetterHeight(int newValue) {
		this.smallLetterHeight = newValue;
	}
	
	/**
	 * Returns a rectangle enclosing the character.
	 * 
	 * @return A rectangle enclosing the character.
	 */
	public Rect getRect() {
		return this.charRect;
	}
	
	/**
	 * Setter for the rect.
	 * 
	 * @param newRect A rect to set.
	 */
	public void setRect(Rect newRect) {
		this.charRect = newRect;
	}
	
	/**
	 * Setter for the rect.
	 * 
	 * @param charLeft 
	 * @param charTop
	 * @param charRight
	 * @param charBottom
	 */
	public void setRect(int charLeft, int charTop, int charRight, int charBottom) {
		// Changes the current Rect in place. A Rect obtained from getRect or passed to a
		// constructor sees these new values.
		this.charRect.left = charLeft;
		this.charRect.top = charTop;
		this.charRect.right = charRight;
		this.charRect.bottom = charBottom;
	}
	
	/**
	 * Returns a set of the selected character attributes.<br>
	 * Attribute values:<br>
	 * FINE_ATTR_ITALIC - italic character<br>
	 * FINE_ATTR_BOLD - bold character<br>
	 * FINE_ATTR_UNDERLINED - underlined character<br>
	 * FINE_ATTR_SMALLCAPS - lower case character associated with a smaller upper case character<br>
	 * FINE_ATTR_STRIKETHROUGH - strikethrough character (strikethrough text retains its original colour and takes part in text justification)<br>
	 * FINE_ATTR_SUPERSCRIPT - superscript character<br>
	 * FINE_ATTR_UNCERTAIN - character with low recognition confidence<br>
	 * 
	 * @return A set of the selected character attributes.
	 */
	public int getAttributes(){
		return this.attributes;
	}
	
	/**
	 * Setter for the attributes
	 * 
	 * @param newValue
	 */
	public void setAttributes(int newValue){
		this.attributes = newValue;
	}

	/**
	 * Returns character color.
	 * Format 0RGB. Byte order B, G, R, 0. For example: 0x00ff00ff for purple color.
	 *
	 * @return Character color.
	 */
	public int getColor() {
		return color;
	}

	/**
	 * Returns the color of the character's background.
	 * Format 0RGB. Byte order B, G, R, 0. For example: 0x00ff00ff for purple color.
	 *
	 * @return Character background color.
	 */
	public int getBgColor() {
		return bgColor;
	}

	/**
	 * Sets character and background color.
	 * Format 0RGB. Byte order B, G, R, 0. For example: 0x00ff00ff for purple color.
	 *
	 * @param newColor character color.
	 * @param newBgColor background color.
	 */
	public void setColor(int newColor, int newBgColor) {
		this.color = newColor;
		this.bgColor = newBgColor;
	}

	public boolean isBold() {
		// attributes is an int and the masks are longs, so the int is widened before the test. For
		// example, 0x10003 makes isItalic, isBold and isUncertain true.
		return (this.attributes & FINE_ATTR_BOLD) != 0;
	}

	public boolean isItalic() {
		return (this.attributes & FINE_ATTR_ITALIC) != 0;
	}

	public boolean isUnderlined() {
		return (this.attributes & FINE_ATTR_UNDERLINED) != 0;
	}

	public boolean isSmallcaps() {
		return (this.attributes & FINE_ATTR_SMALLCAPS) != 0;
	}

	public boolean isStrikethrough() {
		return (this.attributes & FINE_ATTR_STRIKETHROUGH) != 0;
	}

	public boolean isSuperscript() {
		return (this.attributes & FINE_ATTR_SUPERSCRIPT) != 0;
	}

	public boolean isUncertain() {
		return (this.attributes & FINE_ATTR_UNCERTAIN) != 0;
	}

	/**
	 * Returns a copy of this object.
	 * 
	 * @return A copy of this object.
	 */
	public Object clone() {
		return new MocrCharacter(unicode, smallLetterHeight, charRect == null ? null : new Rect(charRect), attributes, color, bgColor);
	}
	
	/**
	 * Serializes this object.
	 * 
	 * @param s Serialized object will be written into this stream.
	 * @throws IOException
	 */
	private void writeObject(ObjectOutputStream s) throws IOException {		
		// The stream layout is custom: one char followed by eight ints (2 + 8×4 = 34 bytes of
		// data). readObject must read the fields in exactly this order, so any change has to be
		// made in both methods.
		s.writeChar(this.unicode);		
		s.writeInt(this.smallLetterHeight);
		s.writeInt(this.charRect.left);
		s.writeInt(this.charRect.top);
		s.writeInt(this.charRect.right);
		s.writeInt(this.charRect.bottom);
		s.writeInt(this.attributes);
		s.writeInt(this.color);
		s.writeInt(this.bgColor);
	}
	
	/**
	 * Deserializes this object.
	 * 
	 * @param s Serialized object will be read from this stream.
	 * @throws IOException
	 * @throws ClassNotFoundException
	 */
	private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {		
		this.unicode = s.readChar();		
		this.smallLetterHeight = s.readInt();
		// Deserialization does not run this class's constructors, so charRect must be allocated
		// here before its coordinates are assigned.
		this.charRect = new Rect();
		this.charRect.left = s.readInt();
		this.charRect.top = s.readInt();
		this.charRect.right = s.readInt();
		this.charRect.bottom = s.readInt();
		this.attributes = s.readInt();
		this.color = s.readInt();
		this.bgColor = s.readInt();
	}

	private char unicode;
	private int smallLetterHeight;
	private android.graphics.Rect charRect;
	private int attributes;
	private int color;
	private int bgColor;

	/**
	 * Each flag uses its own bit, and a new flag needs an unused bit. Strikethrough is 0x08 and
	 * smallcaps is 0x10, so the values do not follow declaration order.
	 */
	private static final long FINE_ATTR_ITALIC = 0x00000001L;
	private static final long FINE_ATTR_BOLD = 0x00000002L;
	private static final long FINE_ATTR_UNDERLINED = 0x00000004L;
	private static final long FINE_ATTR_SMALLCAPS = 0x00000010L;
	private static final long FINE_ATTR_STRIKETHROUGH = 0x00000008L;
	private static final long FINE_ATTR_SUPERSCRIPT = 0x00000020L;
	private static final long FINE_ATTR_UNCERTAIN = 0x00010000L;
}
