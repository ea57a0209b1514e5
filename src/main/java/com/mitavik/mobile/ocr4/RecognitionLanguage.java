package com.mitavik.mobile.ocr4;

/**
 * The built-in recognition languages. Each one names the pattern sets it needs, whether it has a
 * dictionary file (dictionaries/&lt;getFileName()&gt;) and a keywords file
 * (keywords/&lt;getFileName()&gt;), and the id the engine knows it by. A language group stands for
 * several languages recognized together; its dictionaries are those of its members.
 */
public enum RecognitionLanguage {

	Undefined(0, null, 0, false, false, false),

	English(1, "English", Patterns.EUROPEAN, true, true, false),
	French(2, "French", Patterns.EUROPEAN, true, true, false),
	German(3, "German", Patterns.EUROPEAN, true, true, false),
	Italian(4, "Italian", Patterns.EUROPEAN, true, true, false),
	Spanish(5, "Spanish", Patterns.EUROPEAN, true, true, false),
	Russian(6, "Russian", Patterns.EUROPEAN, true, true, false),

	/**
	 * CJK languages read Latin text too, so they also need the European patterns. They have no
	 * dictionary.
	 */
	ChineseSimplified(7, "ChineseSimplified", Patterns.EUROPEAN | Patterns.CJK, false, true, true),
	ChineseTraditional(8, "ChineseTraditional", Patterns.EUROPEAN | Patterns.CJK, false, true, true),
	Japanese(9, "Japanese", Patterns.EUROPEAN | Patterns.CJK, false, true, true),
	/**
	 * Korean uses its own patterns plus the Hanja subset of the CJK patterns.
	 */
	Korean(10, "Korean", Patterns.EUROPEAN | Patterns.KOREAN_SPECIFIC | Patterns.KOREAN_HANJA, false, true, true),

	/**
	 * Group of Chinese (both scripts) and Japanese.
	 */
	ChineseJapanese(11, "ChineseJapanese", Patterns.EUROPEAN | Patterns.CJK, false, true, true);

	private static final class Patterns {
		static final int EUROPEAN = 0x1;
		static final int CJK = 0x2;
		static final int KOREAN_SPECIFIC = 0x4;
		static final int KOREAN_HANJA = 0x8;
	}

	private final int _languageId;
	private final String _fileName;
	private final int _patterns;
	private final boolean _hasDictionary;
	private final boolean _hasKeywords;
	private final boolean _isCjk;

	RecognitionLanguage(int languageId, String fileName, int patterns, boolean hasDictionary, boolean hasKeywords, boolean isCjk) {
		_languageId = languageId;
		_fileName = fileName;
		_patterns = patterns;
		_hasDictionary = hasDictionary;
		_hasKeywords = hasKeywords;
		_isCjk = isCjk;
	}

	/**
	 * @return the id the engine knows this language by.
	 */
	public int getLanguageId() {
		return _languageId;
	}

	/**
	 * @return the file name (without directory and extension) of this language's dictionary and
	 * keywords files; null for Undefined.
	 */
	public String getFileName() {
		return _fileName;
	}

	public boolean needEuropeanPatterns() {
		return (_patterns & Patterns.EUROPEAN) != 0;
	}

	public boolean needCjkPatterns() {
		return (_patterns & Patterns.CJK) != 0;
	}

	public boolean needKoreanSpecificPatterns() {
		return (_patterns & Patterns.KOREAN_SPECIFIC) != 0;
	}

	public boolean needKoreanHanjaPatterns() {
		return (_patterns & Patterns.KOREAN_HANJA) != 0;
	}

	public boolean hasDictionary() {
		return _hasDictionary;
	}

	public boolean hasKeywords() {
		return _hasKeywords;
	}

	public boolean isCjk() {
		return _isCjk;
	}

	public boolean isLanguagesGroup() {
		return getDictionaryLanguagesForGroup(this).length > 0;
	}

	/**
	 * @return the member languages of a group, or an empty array for a language that is not a
	 * group.
	 */
	public static RecognitionLanguage[] getDictionaryLanguagesForGroup(RecognitionLanguage group) {
		switch (group) {
		case ChineseJapanese:
			return new RecognitionLanguage[] { ChineseSimplified, ChineseTraditional, Japanese };
		default:
			return new RecognitionLanguage[0];
		}
	}

}
