package com.mitavik.mobile.ocr4.layout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Full recognition result representation:<br>
 * zone's text blocks containing text lines and characters with position and formatting information.
 * 
 * MocrTextBlocks are sorted according to reading order.
 * Lines inside MocrTextBlocks are sorted top to bottom.
 * Images inside MocrTextBlocks are not sorted.
 */
public final class MocrLayout implements Cloneable, Serializable {
	private static final long serialVersionUID = 3L;
	
	/**
	 * Package-private. It starts with empty block and barcode lists and no cached text.
	 */
	MocrLayout() {
		_text = null;
		_textBlocks = new ArrayList<MocrTextBlock>();
		_barcodes = new ArrayList<MocrBarcode>();
    }

	/**
	 * Returns a collection of recognized text blocks.<br>
	 * 
	 * MocrTextBlocks are sorted according to reading order.<br>
	 * Lines inside MocrTextBlocks are sorted top to bottom.<br>
	 * Images inside MocrTextBlocks are not sorted.<br>
	 * 
	 * @return A collection of recognized text blocks.
	 */
	public Collection<MocrTextBlock> getTextBlocks() {
		return this._textBlocks;
	}
	
	/**
	 * Returns recognized text.<br>
	 * 
	 * MocrTextBlocks are sorted according to reading order.<br>
	 * Lines inside MocrTextBlocks are sorted top to bottom.<br>
	 * Images inside MocrTextBlocks are not sorted.<br>
	 * 
	 * @return MocrLayout text.
	 */
	public String getText() {
		// The text is built once and cached until addTextBlock clears it. For example, blocks
		// whose toString gives "ab" and "cd" produce "ab\ncd\n", and an empty layout produces "".
		if (null == this._text) {
			this._text = new String();
			for(MocrTextBlock textBlock : this._textBlocks) {
				this._text += textBlock.toString();
				this._text += '\n';
			}
		}
		return this._text;
	}

	/**
	 * Returns a collection of recognized barcodes, if any.<br>
	 *
	 * If barcodes were not recognized, the collection is empty.<br>
	 *
	 * @return A collection of recognized barcodes or empty collection.
	 */
	public Collection<MocrBarcode> getBarcodes() {
		return _barcodes;
	}


	/**
	 * Adds a new text block.
	 * 
	 * @param newTextBlock New text block.
	 */
	void addTextBlock(MocrTextBlock newTextBlock) {
		this._textBlocks.add(newTextBlock);
		// Clears the cache so the next getText includes the new block.
		this._text = null;
	}
	
	/**
	 * Adds a new recognized barcode.
	 *
	 * @param newBarcode barcode.
	 */
	void addBarcode(MocrBarcode newBarcode) {
		this._barcodes.add(newBarcode);
	}

	/**
	 * Returns recognized text.
	 */
	public String toString() {
		return this.getText();
	}

	/**
	 * Returns a copy of this object.
	 * 
	 * @return A copy of this object.
	 */
	public Object clone() {
		MocrLayout clone = new MocrLayout();
		
		// Each block and barcode is cloned individually. Adding them through addTextBlock leaves
		// the copy's text cache empty, so it is rebuilt lazily.
		for(MocrTextBlock textBlock : this._textBlocks) {
			MocrTextBlock textBlockClone = (MocrTextBlock)textBlock.clone();
			clone.addTextBlock(textBlockClone);
		}

		for(MocrBarcode barcode : this._barcodes) {
			MocrBarcode barcodeClone = (MocrBarcode)barcode.clone();
			clone.addBarcode(barcodeClone);
		}
					
		return clone;
	}

	private String _text;
	private final ArrayList<MocrTextBlock> _textBlocks;
	private final ArrayList<MocrBarcode> _barcodes;
}
