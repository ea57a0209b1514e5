package com.mitavik.mobile.ocr4.layout;

import android.graphics.Rect;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/** Contains a rectangular block of text. All block parameters (rows, columns words et al.) are filled by the OCR
 */
public final class MocrTextBlock implements Cloneable, Serializable
{
    /** Specifies that text writing direction is vertical, right-to-left. Actual only for CJK (Chinese, Japanese, Korean) languages. */
    public static final long FTBA_CjkVertivalBlock = 0x00000001;

    /** Specifies that recognized text is inverted (i.e. printed in a white ink on a black paper). */
    public static final long FTBA_InvertedTextBlock = 0x00000002;

    /** Specifies that OCR must detect text color (inverted or non-inverted) automatically.
     * Specify this attribute in order to avoid collisions for mixed bitonal images.
     * Set this attribute in MocrRecognitionParams.detectedBlocksAttributes
     * Note: it is incompatible with FTBA_InvertedTextBlock
     */
    public static final long FTBA_AutodetectInversion = 0x00000004;

    /**
     * Must change whenever the field order in writeObject/readObject changes.
     */
    private static final long serialVersionUID = 2;

    private String _text;
    private ArrayList<MocrTextLine> _textLines;
    private ArrayList<Rect> _regionRects;
    private int attributes;

    MocrTextBlock()
    {
        // New blocks default to automatic inversion detection. The flag fits in an int, hence the
        // cast.
        attributes = (int)FTBA_AutodetectInversion;
        _text = null;
        _textLines = new ArrayList<MocrTextLine>();
        _regionRects = new ArrayList<Rect>();
    }

    /** Returns the reference to the collection of text lines that belong to this OCR block. */
    public Collection<MocrTextLine> getTextLines()
    {
        // Live list. Adding to it directly bypasses addTextLine, so the cached text from getText
        // stays stale.
        return _textLines;
    }

    /**	Returns all rectangles of the OCR block as an array.
     *  Note: one block can be presented by several rectangles (e.g. due to fragmentation)
     * */
    public Collection<Rect> getRegionRects()
    {
        return _regionRects;
    }

    /** Returns the block's bounding rectangle.
     * * @deprecated  This method is deprecated in favor of getBoundingRect().
     */
    @Deprecated
    public Rect getRect()
    {
        return this.getBoundingRect();
    }

    /** Returns the block's bounding rectangle is the area taken by the whole block within the image.
     */
    public Rect getBoundingRect()
    {
        // A block with no region rectangles throws IllegalStateException, and so does getRect.
        if (_regionRects.size() == 0)
            throw new IllegalStateException( "_regionRects should have at least one rectangle." );

        // Copies the first rectangle so that union() does not change the stored one.
        Rect result = new Rect ( _regionRects.get( 0 ) );

        for ( int i = 1; i < _regionRects.size(); i++ )
        {
            result.union( _regionRects.get( i ) );
        }

        return result;
    }

    /** Returns the block's text, i.e. a row-based concatenation of all text lines belonging to the block */
    public String getText()
    {
        // Built once and cached. Every line is followed by "\n", so lines "ab" and "cd" give
        // "ab\ncd\n", and no lines give "".
        if( _text == null )
        {
            // Build text string
            _text = new String();
            for( MocrTextLine textLine: _textLines )
            {
                _text += textLine.toString();
                _text += "\n";
            }
        }
        return _text;
    }

    /** Adds the text line to the text block
     * a parameter "newTextLine" must be an instance of internal OCR object
     * applications should never create instances of OCR classes directly
     */
    void addTextLine( MocrTextLine newTextLine )
    {
        _textLines.add( newTextLine );
        // Drops the cached text so the next getText() rebuilds it with the new line.
        _text = null;
    }

    /** Adds the region to the text block*/
    void addRegionRect(Rect rect)
    {
        // Stores the caller's Rect itself, so later changes to it change this block.
        _regionRects.add(rect);
    }

    void addRegionRect(int left, int top, int right, int bottom)
    {
        _regionRects.add(new Rect(left, top, right, bottom));
    }

    @Override
    public String toString()
    {
        return getText();
    }

    @Override
    public Object clone()
    {
        // Lines are cloned one by one and rectangles are copied. The text cache starts empty and
        // is rebuilt on demand.
        MocrTextBlock result = new MocrTextBlock();

        // Clone _textLines
        result._textLines.ensureCapacity( _textLines.size() );
        Iterator<MocrTextLine> it = _textLines.iterator();
        while ( it.hasNext() )
        {
            MocrTextLine textLine = it.next();
            result.addTextLine( (MocrTextLine)textLine.clone() );
        }

        // Clone _regionRects
        result._regionRects.ensureCapacity( _regionRects.size() );
        Iterator<Rect> it2 = _regionRects.iterator();
        while ( it2.hasNext() )
        {
            Rect rect = it2.next();
            result.addRegionRect( new Rect(rect) );
        }
        
        result.attributes = attributes;

        return result;
    }

    private void writeObject( ObjectOutputStream out ) throws IOException
    {
        // The order must match readObject: line list, rectangle count, four ints per rectangle,
        // then attributes. The cached text is not written and is rebuilt after reading.
        out.writeObject(_textLines);  // saves ArrayList
        // saves Rects
        out.writeInt(_regionRects.size());
        for (Rect rect : _regionRects)
        {
            out.writeInt(rect.left);
            out.writeInt(rect.top);
            out.writeInt(rect.right);
            out.writeInt(rect.bottom);
        }
        out.writeInt(this.attributes);
    }

    @SuppressWarnings("unchecked")
    private void readObject( ObjectInputStream in )	throws IOException, ClassNotFoundException
    {
        // Read ArrayList
        _textLines = (ArrayList<MocrTextLine>) in.readObject();
        // Read Rects
        int regionSize = in.readInt();
        // Sized from the stream's count. A negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        _regionRects = new ArrayList<Rect>(regionSize);
        for (int i = 0; i < regionSize; i++)
        {
            _regionRects.add ( new Rect( in.readInt(), in.readInt(), in.readInt(), in.readInt()));
        }
        this.attributes = in.readInt();
    }
    
    /**
     * @return Attributes that this text blocks possesses.
     */
    public int getAttributes()
    {
    	return attributes;
    }
    
    /**
     * @param newValue The corresponding value of the text block's attributes.
     */
    public void setAttributes(int newValue)
    {
    	attributes = newValue;
    }
}
