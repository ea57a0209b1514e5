package com.mitavik.mobile.ocr4;

import java.io.IOException;

/**
 * A place the engine's data files (patterns, dictionaries, keywords, license) are read from.
 */
public interface DataSource {

	/**
	 * Opens a data file by its relative path, e.g. "patterns/European.mp3".
	 *
	 * @throws IOException if the file is missing or cannot be opened.
	 */
	SizedInputStream getSizedInputStream(String fileName) throws IOException;

}
