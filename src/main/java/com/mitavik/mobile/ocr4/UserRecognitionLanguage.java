package com.mitavik.mobile.ocr4;

/**
 * A recognition language defined by user patterns (or the MICR language), known to the engine
 * only by its id.
 */
public class UserRecognitionLanguage {

	private final int _languageId;

	public UserRecognitionLanguage(int languageId) {
		_languageId = languageId;
	}

	public int getLanguageId() {
		return _languageId;
	}

}
