/*
 * Holds the settings for one recognition run and offers two views of them: public getters that
 * return what the caller set, and package-private Internal getters that RecognitionData reads when
 * loading data. Enabling MICR mode changes the internal views without overwriting the stored user
 * settings. The image flags gain MICR_MODE, the built-in language set reads as empty, and the user
 * patterns file and language set are swapped for the MICR ones. Disabling it brings the earlier
 * views back, since nothing was replaced. The built-in language set is copied on the way into and
 * out of the public setter and getter, and by the copy constructor.
 */
package com.mitavik.mobile.ocr4;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Set;

public final class RecognitionConfiguration
{
	private int                               _imageResolution;
	/**
	 * Only bits allowed by ImageProcessingOptions.USER_FLAGS_MASK are kept here;
	 * getImageProcessingOptionsInternal adds MICR_MODE on the fly without storing it.
	 */
	private int                               _imageProcessingOptions;
	private RecognitionMode                   _recognitionMode;
	private FindMultipleAreasMode             _findMode;
	/**
	 * Bitmask of BarcodeType flags; the setter stores any int as given.
	 */
	private int                               _barcodeTypes;
	private boolean                           _detectBarcodeOrientation;
	private CodePage                          _defaultCodePage;
	private char                              _unknownLetter;
	private RecognitionConfidenceLevel        _confidenceLevel;
	/**
	 * Always an EnumSet built here, never the caller's own set, so later changes to a passed-in or
	 * returned set do not reach this field.
	 */
	private Set<RecognitionLanguage>          _recognitionLanguages;
	private String                            _userPatternsDataFileName;
	/**
	 * Replaced as a whole by setUserRecognitionLanguages; the internal getter uses it only while
	 * MICR mode is off.
	 */
	private UserRecognitionLangaugesSet       _userLanguages;
	private boolean                           _isMicrModeEnabled;
	/**
	 * Non-null whenever _isMicrModeEnabled is true, because enableMicrMode rejects null before
	 * setting the flag; getUserRecognitionLanguagesInternal relies on that.
	 */
	private UserRecognitionLanguage           _micrLanguage;
	private String                            _micrPatternsDataFileName;
	/**
	 * Read by RecognitionData.loadFindTextData only while it has no translation dictionary cached
	 * yet.
	 */
	private String                            _translationDictionaryName;

	public RecognitionConfiguration()
	{
		_imageResolution = 0;
		_imageProcessingOptions = ImageProcessingOptions.DEFAULT;
		_recognitionMode = RecognitionMode.FULL;
		_findMode = FindMultipleAreasMode.FMA_Central;
		// all barcode types
		_barcodeTypes = 0x000fffff;
		_detectBarcodeOrientation = true;
		_defaultCodePage = CodePage.UTF8;
		_unknownLetter = '^';
		_confidenceLevel = RecognitionConfidenceLevel.LEVEL3;
		// A new configuration recognizes English until setRecognitionLanguages replaces this set.
		_recognitionLanguages = EnumSet.of(RecognitionLanguage.English);
		_userPatternsDataFileName = null;
		_userLanguages = new UserRecognitionLangaugesSet();
		_isMicrModeEnabled = false;
		_micrLanguage = null;
		_micrPatternsDataFileName = null;
		_translationDictionaryName = "";
	}

	/**
	 * Enum and string values are shared, the built-in language set is copied with EnumSet.copyOf,
	 * and the user language set is duplicated with clone(). Editing the built-in set of one object
	 * later leaves the other alone. A null argument throws NullPointerException on the first field
	 * read.
	 */
	public RecognitionConfiguration(RecognitionConfiguration ocrProcessParametersEx)
	{
		_imageResolution = ocrProcessParametersEx._imageResolution;
		_imageProcessingOptions = ocrProcessParametersEx._imageProcessingOptions;
		_recognitionMode = ocrProcessParametersEx._recognitionMode;
		_findMode = ocrProcessParametersEx._findMode;
		_barcodeTypes = ocrProcessParametersEx._barcodeTypes;
		_detectBarcodeOrientation = ocrProcessParametersEx._detectBarcodeOrientation;
		_defaultCodePage = ocrProcessParametersEx._defaultCodePage;
		_unknownLetter = ocrProcessParametersEx._unknownLetter;
		_confidenceLevel = ocrProcessParametersEx._confidenceLevel;
		_recognitionLanguages = EnumSet.copyOf(ocrProcessParametersEx._recognitionLanguages);
		_userPatternsDataFileName = ocrProcessParametersEx._userPatternsDataFileName;
		_userLanguages = (UserRecognitionLangaugesSet)ocrProcessParametersEx._userLanguages.clone();
		_isMicrModeEnabled = ocrProcessParametersEx._isMicrModeEnabled;
		_micrLanguage = ocrProcessParametersEx._micrLanguage;
		_micrPatternsDataFileName = ocrProcessParametersEx._micrPatternsDataFileName;
		_translationDictionaryName = ocrProcessParametersEx._translationDictionaryName;
	}

	public void setImageResolution(int imageResolution)
	{
		// Negative values are clamped, so setImageResolution(-300) stores 0, the same value as the
		// default.
		_imageResolution = imageResolution < 0 ? 0 : imageResolution;
	}

	public int getImageResolution()
	{
		return _imageResolution;
	}

	public void setImageProcessingOptions(int imageProcessingOptions)
	{
		// Bits outside USER_FLAGS_MASK are dropped, MICR_MODE among them, so MICR cannot be
		// switched on here. For example 0x103 (DISABLE_DESKEW | DETECT_PAGE_ORIENTATION |
		// MICR_MODE) is stored as 0x003.
		_imageProcessingOptions = imageProcessingOptions & ImageProcessingOptions.USER_FLAGS_MASK;
	}

	public int getImageProcessingOptions()
	{
		return _imageProcessingOptions;
	}

	/**
	 * Value given to the engine: the stored flags plus MICR_MODE while MICR mode is on, so a
	 * stored 0x001 becomes 0x101. The stored field itself is not changed.
	 */
	int getImageProcessingOptionsInternal()
	{
		int value = _imageProcessingOptions;

		if (_isMicrModeEnabled)
			value |= ImageProcessingOptions.MICR_MODE;

		return value;
	}

	public void setRecognitionMode(RecognitionMode recognitionMode)
	{
		_recognitionMode = recognitionMode;
	}

	public RecognitionMode getRecognitionMode()
	{
		return _recognitionMode;
	}

	public boolean getProhibitVerticalText()
	{
		return (_imageProcessingOptions & ImageProcessingOptions.PROHIBIT_VERTICAL_CJK_TEXT) != 0;
	}

	/**
	 * Sets or clears only the PROHIBIT_VERTICAL_CJK_TEXT bit and leaves the other flags as they
	 * are. A later setImageProcessingOptions overwrites every flag, so the bit is lost unless that
	 * value contains it too.
	 */
	public void setProhibitVerticalText(boolean value)
	{
		if (value)
			_imageProcessingOptions |= ImageProcessingOptions.PROHIBIT_VERTICAL_CJK_TEXT;
		else
			_imageProcessingOptions &= ~ImageProcessingOptions.PROHIBIT_VERTICAL_CJK_TEXT;
	}

	public void setFindMultipleAreasMode(FindMultipleAreasMode findMode)
	{
		_findMode = findMode;
	}

	public FindMultipleAreasMode getFindMultipleAreasMode()
	{
		return _findMode;
	}

	public void setBarcodeTypes(int barcodeTypes)
	{
		_barcodeTypes = barcodeTypes;
	}

	public int getBarcodeTypes()
	{
		return _barcodeTypes;
	}

	public void setDetectBarcodeOrientation(boolean detectBarcodeOrientation)
	{
		_detectBarcodeOrientation = detectBarcodeOrientation;
	}

	public boolean getDetectBarcodeOrientation()
	{
		return _detectBarcodeOrientation;
	}

	public void setDefaultCodePage(CodePage defaultCodePage)
	{
		// Unlike most setters here, null is rejected, so getDefaultCodePage never returns null.
		if (defaultCodePage == null)
			throw new NullPointerException("defaultCodePage is null.");
		_defaultCodePage = defaultCodePage;
	}

	public CodePage getDefaultCodePage()
	{
		return _defaultCodePage;
	}

	public void setUnknownLetter(char unknownLetter)
	{
		_unknownLetter = unknownLetter;
	}

	public char getUnknownLetter()
	{
		return _unknownLetter;
	}

	public void setRecognitionConfidenceLevel(RecognitionConfidenceLevel confidenceLevel)
	{
		_confidenceLevel = confidenceLevel;
	}

	public RecognitionConfidenceLevel getRecognitionConfidenceLevel()
	{
		return _confidenceLevel;
	}

	public void setRecognitionLanguages(Set<RecognitionLanguage> recognitionLanguages)
	{
		if (recognitionLanguages == null)
			throw new NullPointerException("recognitionLanguages is null.");
		// EnumSet.copyOf needs at least one element when given a Set that is not an EnumSet, so an
		// empty HashSet causes IllegalArgumentException while an empty EnumSet is accepted.
		_recognitionLanguages = EnumSet.copyOf(recognitionLanguages);
	}

	public Set<RecognitionLanguage> getRecognitionLanguages()
	{
		// Returns a copy, so callers may edit the result without changing this configuration.
		return EnumSet.copyOf(_recognitionLanguages);
	}

	Set<RecognitionLanguage> getRecognitionLanguagesInternal()
	{
		// In MICR mode the built-in languages are hidden behind a fresh empty set. Otherwise the
		// stored set itself is returned, not a copy, so package callers must not modify it.
		return _isMicrModeEnabled ? EnumSet.noneOf(RecognitionLanguage.class) : _recognitionLanguages;
	}

	/**
	 * Both checks run before any field changes, so a rejected call keeps the old user settings. An
	 * empty collection with a null file name passes and clears the user languages. Only each
	 * language's id is kept; a null element throws NullPointerException from getLanguageId inside
	 * the loop, still before the fields are assigned.
	 */
	public void setUserRecognitionLanguages(String userPatternsDataFileName, Collection<UserRecognitionLanguage> userLanguages) throws NullPointerException
	{
		if (userLanguages == null)
			throw new NullPointerException("userLanguages is null.");
		if (userPatternsDataFileName == null && !userLanguages.isEmpty())
			throw new NullPointerException("userPatternsDataFileName is null while userLanguages is not null.");

		UserRecognitionLangaugesSet languages = new UserRecognitionLangaugesSet();

		for (UserRecognitionLanguage language : userLanguages)
			languages.add(language.getLanguageId());

		_userPatternsDataFileName = userPatternsDataFileName;
		_userLanguages = languages;
	}

	public String getUserPatternsDataFileName()
	{
		return _userPatternsDataFileName;
	}

	public Collection<UserRecognitionLanguage> getUserRecognitionLanguages()
	{
		return _userLanguages.getUserRecognitionLanguageCollection();
	}

	/**
	 * Both arguments are checked before anything is set, so a failed call leaves MICR mode as it
	 * was. The user patterns file and user languages are left untouched and are used again after
	 * disableMicrMode.
	 */
	public void enableMicrMode(String micrPatternsDataFileName, UserRecognitionLanguage micrLanguage) throws NullPointerException
	{
		if (micrLanguage == null)
			throw new NullPointerException("micrLanguage is null.");
		if (micrPatternsDataFileName == null)
			throw new NullPointerException("micrPatternsDataFileName is null.");

		_isMicrModeEnabled = true;
		_micrLanguage = micrLanguage;
		_micrPatternsDataFileName = micrPatternsDataFileName;
	}

	/**
	 * Clears the flag and the language but keeps the MICR patterns file name, so
	 * getMicrPatternsDataFileName still returns it.
	 */
	public void disableMicrMode()
	{
		_isMicrModeEnabled = false;
		_micrLanguage = null;
	}

	public boolean isMicrModeEnabled()
	{
		return _isMicrModeEnabled;
	}

	public UserRecognitionLanguage getMicrLanguage()
	{
		return _micrLanguage;
	}

	public String getMicrPatternsDataFileName()
	{
		return _micrPatternsDataFileName;
	}

	String getUserPatternsDataFileNameInternal()
	{
		// Chooses the patterns file that RecognitionData.loadPatterns asks the engine for: the
		// MICR file in MICR mode, otherwise the user file, which may be null when no user
		// languages are set.
		return _isMicrModeEnabled ? _micrPatternsDataFileName : _userPatternsDataFileName;
	}

	/**
	 * In MICR mode a new one-element set holding the MICR language id is built on each call. Being
	 * non-empty, it makes loadPatterns load the MICR file as user patterns. Otherwise the stored
	 * set is returned directly.
	 */
	UserRecognitionLangaugesSet getUserRecognitionLanguagesInternal()
	{
		UserRecognitionLangaugesSet languages;
		if (_isMicrModeEnabled)
		{
			languages = new UserRecognitionLangaugesSet();
			languages.add(_micrLanguage.getLanguageId());
		}
		else
			languages = _userLanguages;
		return languages;
	}

	public String getTranslationDictionaryName()
	{
		return _translationDictionaryName;
	}

	/**
	 * The value is stored as given, and it takes effect only if RecognitionData has not cached a
	 * translation dictionary yet.
	 */
	public void setTranslationDictionaryName(String name)
	{
		_translationDictionaryName = name;
	}

	/**
	 * Available code pages.
	 */
	public static enum CodePage
	{
		ARABIC(1256),
		ARABIC_ISO(28596),
		BALTIC_ISO(28594),
		CYRILLIC(1251),
		CYRILLIC_ISO(28595),
		EASTERN_EUROPEAN(1250),
		EASTERN_EUROPEAN_ISO(28592),
		GREEK_ISO(28597),
		HEBREW_ISO(28598),
		JAPAN_SJIS(932),
		LATIN(1252),
		LATIN5_ISO(28599),
		LATIN_ISO(28591),
		TURKISH_ISO(28593),
		US_MSDOS(437),
		UTF8(65001);

		CodePage(int codePage)
		{
			_codePage = codePage;
		}

		/**
		 * Package-private, so only code in this package reads the integer behind a constant.
		 */
		final int getCodePage()
		{
			return _codePage;
		}

		private final int _codePage;
	}

	public static enum RecognitionMode
	{
		/**
		 * Only simple typefaces like Arial, Courier, Times, etc.
		 **/
		FAST,
		/**
		 * All typefaces Decorative, Script, etc.
		 **/
		FULL
	}

	/**
	 * FMA_Central is the value the no-argument constructor sets.
	 */
	public static enum FindMultipleAreasMode
	{
		FMA_All,
		FMA_Central,
		FMA_OneZone
	}

	public static enum RecognitionConfidenceLevel
	{
		/**
		 * Might be too many misses
		 */
		LEVEL0,
		LEVEL1,
		/**
		 * Absolutely reliable
		 */
		LEVEL2,
		/**
		 * Reliable
		 */
		LEVEL3,
		/**
		 * Acceptable
		 */
		LEVEL4
	}

	/**
	 * Bit flags for setBarcodeTypes, combined with bitwise OR. UNRECOGNIZED is zero, each named
	 * type is a single bit, and the last three constants are multi-bit groups. The mask set by the
	 * no-argument constructor includes every single-bit constant defined here.
	 */
	public final static class BarcodeType
	{
		/**
		 * UNRECOGNIZED
		 */
		public final static int UNRECOGNIZED = 0x00000000;
		/**
		 * Code 39
		 */
		public final static int CODE39 = 0x00000001;
		/**
		 * Interleaved 2 of 5
		 */
		public final static int INTERLEAVED25 = 0x00000002;
		/**
		 * EAN 13
		 */
		public final static int EAN13 = 0x00000004;
		/**
		 * Code 128
		 */
		public final static int CODE128 = 0x00000008;
		/**
		 * EAN 8
		 */
		public final static int EAN8 = 0x00000010;
		/**
		 * PDF417 2 dimensional code
		 */
		public final static int PDF417 = 0x00000020;
		/**
		 * Codabar
		 */
		public final static int CODABAR = 0x00000040;
		/**
		 * UPC-E
		 */
		public final static int UPCE = 0x00000080;
		/**
		 * Standard 2 of 5 code
		 */
		public final static int INDUSTRIAL25 = 0x00000100;
		/**
		 * IATA 2 of 5 code
		 */
		public final static int IATA25 = 0x00000200;
		/**
		 * Code 93
		 */
		public final static int CODE93 = 0x00000800;
		/**
		 * Matrix 2 of 5 code
		 */
		public final static int MATRIX25 = 0x00000400;
		/**
		 * POSTNET
		 */
		public final static int POSTNET = 0x00001000;
		/**
		 * UCC 128
		 */
		public final static int UCC128 = 0x00002000;
		/**
		 * Advanced PATCH barcode
		 */
		public final static int PATCH = 0x00004000;
		/**
		 * AZTEC
		 */
		public final static int AZTEC = 0x00008000;
		/**
		 * DATAMATRIX
		 */
		public final static int DATAMATRIX = 0x00010000;
		/**
		 * QR Code
		 */
		public final static int QRCODE = 0x00020000;
		/**
		 * UPC-A
		 */
		public final static int UPCA = 0x00040000;
		/**
		 * MAXICODE
		 */
		public final static int MAXICODE = 0x00080000;
		/**
		 * 1D barcodes without supplement
		 */
		public final static int ANY1D = 0x00047fdf;
		/**
		 * 1D barcodes with supplement
		 */
		public final static int ANY1D_WITH_SUPPLEMENT = 0x00040094;
		/**
		 * Square 2D codes
		 */
		public final static int SQUARE2D = 0x000b8000;
	}

	/**
	 * Bit flags for setImageProcessingOptions. All of them are public except MICR_MODE, which this
	 * class adds only through getImageProcessingOptionsInternal.
	 */
	public final static class ImageProcessingOptions
	{
		/**
		 * Default image preprocessing options
		 */
		public static final int DEFAULT = 0x00000000;
		/**
		 * Disable image deskew
		 */
		public static final int DISABLE_DESKEW = 0x00000001;
		/**
		 * Detect page orientation
		 */
		public static final int DETECT_PAGE_ORIENTATION = 0x00000002;
		/**
		 * Search for CJK characters
		 */
		public static final int HAS_CJK = 0x00000010;
		/**
		 * Search for all text, disable automatic text type detection
		 */
		public static final int FIND_ALL_TEXT = 0x00000020;
		/**
		 * The image is mostly European text, but contains some printed Asian
		 * (e.g. sticker, label, etc).
		 * Should be used in combination with ImageProcessingOptions.HAS_CJK
		 */
		public static final int IS_EUROPEAN_WITH_SOME_CJK = 0x00000040;
		/**
		 * Build page info structure after text recognition
		 */
		public static final int BUILD_WORDS_INFO = 0x00000200;
		/**
		 * Build page info structure before text recognition
		 */
		public static final int PREBUILD_WORDS_INFO = 0x00000400;
		/**
		 * Use binarization for smaller images with no light background
		 */
		public static final int USE_OLD_BINARIZATION = 0x0000800;
		/**
		 * Detect text color for full color images if true or just detect
		 * brightness if false.
		 */
		public static final int DETECT_TEXT_COLOR = 0x00001000;
		/**
		 * Prohibits recognition of vertical CJK text
		 */
		public static final int PROHIBIT_VERTICAL_CJK_TEXT = 0x00000080;
		/** MICR recognition mode. Internal use only! */
		static final int MICR_MODE = 0x00000100;

		/**
		 * Every public flag is in this mask and MICR_MODE is not, and that lets
		 * setImageProcessingOptions strip MICR_MODE. A new public flag must be added here, or the
		 * setter will drop it without notice.
		 */
		private static final int USER_FLAGS_MASK = DEFAULT | DISABLE_DESKEW | DETECT_PAGE_ORIENTATION | HAS_CJK |
			FIND_ALL_TEXT | PROHIBIT_VERTICAL_CJK_TEXT | IS_EUROPEAN_WITH_SOME_CJK | BUILD_WORDS_INFO |
			PREBUILD_WORDS_INFO | DETECT_TEXT_COLOR | USE_OLD_BINARIZATION;
	}
}
