package com.mitavik.mobile.ocr4.layout;

import android.graphics.Point;

import java.util.ArrayList;

import junit.framework.Assert;

/**This class implements the methods of containing MocrTranslationSegment, operating its parameters
  */
public final class MocrTranslationSegment
{
	private static final long serialVersionUID = 1;

	// Contains translated text
    private String _translation;
    // Quadrangular coordinates of the corresponding text in source language
	private ArrayList<android.graphics.Point> quadrangle;
	// The height of a small letter (x-height) in the corresponding text in source language
    private int smallLetterHeight;
    // Start and end coordinates of the base line
    private android.graphics.Point baseLineBegin, baseLineEnd;
    // Text color
    private int _textColor;
    // Background color
	private int _backgroundColor;
	
	public MocrTranslationSegment()
	{
		_translation = new String();
		quadrangle = new ArrayList<android.graphics.Point>();
		// There are always exactly four vertices, so indices 0 to 3 are valid even before any
		// vertex is set.
		for( int i = 0; i < 4; i++ )
			quadrangle.add( new Point( 0, 0 ) );
		smallLetterHeight = 0;
		baseLineBegin = new Point(0, 0);
		baseLineEnd = new Point(0, 0);
		_textColor = 0x0FFFFFFF;
		_backgroundColor = 0x0FFFFFFF;
	}
	
	/** Returns the text on the target language */
    public String getTranslation()
    {
        return _translation;
    }

    private void setTranslation( String translation )
    {
    	// A null translation raises AssertionFailedError, so getTranslation never returns null.
    	Assert.assertNotNull(translation);
        _translation = translation;
    }

    /** Returns the quadrangle coordinates of the corresponding text in source language */
    public android.graphics.Point getQuadrangleVertex( int index)
    {
    	// JUnit assertions always run, so an index outside 0 to 3 throws AssertionFailedError.
    	Assert.assertTrue( index >= 0 && index < 4 );
    	return quadrangle.get( index );
    }

    private void setQuadrangleVertex( int index, int x, int y)
    {
    	Assert.assertTrue( ( index >= 0 ) && (index < 4) );
    	// Replaces the Point instead of changing it, so Points handed out earlier keep their old
    	// values.
    	quadrangle.set( index, new Point( x, y ) );
    }
    
    /** Returns the ccordinates of the beginning of the base line */
    public android.graphics.Point getBaseLineBegin()
    {
    	return baseLineBegin;
    }
    
    /** Returns the ccordinates of the ending of the base line */
    public android.graphics.Point getBaseLineEnd()
    {
    	return baseLineEnd;
    }

    private void setBaseLine(int beginX, int beginY, int endX, int endY)
    {
    	// New Points are created, so Points returned earlier by the getters keep their old values.
    	baseLineBegin = new Point(beginX, beginY);
    	baseLineEnd = new Point(endX, endY);
    }

    /** Returns the height of the small letter in pixels */
    public int getSmallLetterHeight()
    {
    	return smallLetterHeight;
    }

    private void setSmallLetterHeight(int size)
    {
    	smallLetterHeight = size;
    }
    
    /** Returns the background color of the translation segment */
    public int getBackgroundColor()
    {
    	return _backgroundColor;
    }
    
    /** Returns the text color of the translation segment */
    public int getTextColor()
    {
    	return _textColor;
    }
    
    private void setColor(int textColor, int backgroundColor)
    {
    	_textColor = textColor;
    	_backgroundColor = backgroundColor;
    }
}
