/*
 * Holds one process-wide engine that finds recognition data files across an ordered list of data
 * sources and reports which languages have the files they need. createInstance builds the single
 * instance under _instanceLock with double-checked locking. destroyInstance closes the registered
 * recognition managers, then the shared RecognitionData and the License, and only then clears the
 * instance, so a later createInstance builds a fresh one. Every data file path is a directory plus
 * a base name plus a configurable extension; openDataFile asks each source in turn, and getData
 * wraps the first stream found in a DataArray. The OCR and BCR predicates test file presence again
 * on every call instead of caching.
 */
package com.mitavik.mobile.ocr4;

import com.mitavik.mobile.CollectionsAlgorithms;
import com.mitavik.mobile.Predicate;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public final class Engine {

	private static final String SHARED_LIBRARY_NAME = "MobileOcrEngine";
	/**
	 * Volatile so the unlocked first check in createInstance, destroyInstance and getInstance sees
	 * either null or a fully built engine.
	 */
	private static volatile Engine _instance;
	/**
	 * Guards creation and destruction of the instance and also the _recognitionManagers list, so
	 * one static monitor serializes all of them.
	 */
	private static final Object _instanceLock = new Object();
	
	public enum RecognitionPatterns {
		EUROPEAN,
		CJK,
		KOREAN_SPECIFIC,
		KOREAN_HANJA,
	}
	
	public static String getPatternsDirectory() {
		return PATTERNS_DIRECTORY;
	}

	
	/**
	 * Used for patterns, dictionaries and keywords when the caller gives no DataFilesExtensions;
	 * translation files reuse the patterns extension.
	 */
	private static final String DEFAULT_DATA_FILE_EXTENSION = ".mp3";
	

	private static final String PATTERNS_DIRECTORY = "patterns/";
	private static final String DICTIONARIES_DIRECTORY = "dictionaries/";
	private static final String KEYWORDS_DIRECTORY = "keywords/";
	private static final String TRANSLATION_DICTIONARIES_DIRECTORY = "translation/";

	private static final String EUROPEAN_PATTERNS_FILE_NAME = "European";
	private static final String CHINESE_JAPANESE_PATTERNS_FILE_NAME = "ChineseJapanese";
	private static final String KOREAN_SPECIFIC_PATTERNS_FILE_NAME = "KoreanSpecific";
	private static final String KOREAN_HANJA_PATTERNS_FILE_NAME = "KoreanHanja";
	private static final String FIND_TEXT_PATTERNS_FILE_NAME = "adaboost";

	/**
	 * Ordered: an earlier source wins when several hold the same file name.
	 */
	private final List<DataSource> _dataSources;

	private License _license = null;

	private RecognitionData _recognitionData = null;

	private final DataFilesExtensions _dataFilesExtensions;
	
	/**
	 * Managers handed out and not yet removed; destroy closes each one still listed.
	 */
	private List<RecognitionManagerImpl> _recognitionManagers = new ArrayList<RecognitionManagerImpl>();
	
	
	/**
	 * Rejects null arguments before any field is set; the list is copied, so later edits to the
	 * caller's list do not change where files are looked up.
	 */
	private Engine(List<DataSource> dataSources, License license, DataFilesExtensions dataFilesExtensions) throws License.BadLicenseException, NullPointerException {
		if (dataSources == null) {
			throw new NullPointerException("dataSources is null.");
		}
		if (license == null) {
			throw new NullPointerException("license is null.");
		}
		if (dataFilesExtensions == null) {
			throw new NullPointerException("dataFilesExtensions is null.");
		}

		_license = license;
		_dataFilesExtensions = dataFilesExtensions;

		_dataSources = new ArrayList<DataSource>(dataSources);

		_recognitionData = new RecognitionData();
	}

	/**
	 * Once an engine exists, later calls return it and ignore their arguments; if the constructor
	 * throws, _instance stays null and the next call tries again.
	 */
	public static Engine createInstance(List<DataSource> dataSources, License license, DataFilesExtensions dataFilesExtensions) throws License.BadLicenseException {
		if (_instance == null) {
			synchronized (_instanceLock) {
				if (_instance == null) {
					_instance = new Engine(dataSources, license, dataFilesExtensions);
				}
			}
		}
		return _instance;
	}
	
	/**
	 * Uses the default extension for all three file kinds.
	 */
	public static Engine createInstance(List<DataSource> dataSources, License license) throws License.BadLicenseException {
		DataFilesExtensions dataFilesExtensions = new DataFilesExtensions(
			DEFAULT_DATA_FILE_EXTENSION, /* patterns */
			DEFAULT_DATA_FILE_EXTENSION, /* dictionaries */
			DEFAULT_DATA_FILE_EXTENSION /* keywords */
		);
		return createInstance(dataSources, license, dataFilesExtensions);
	}
	
	
	/**
	 * No-op when no engine exists; the field is cleared only after destroy returns, so an
	 * exception from destroy leaves the old instance in place.
	 */
	public static void destroyInstance() throws IllegalStateException {
		if (_instance != null) {
			synchronized (_instanceLock) {
				if (_instance != null) {
					_instance.destroy();
					_instance = null;
				}
			}
		}
	}

	private void destroy() throws IllegalStateException {
		// The loop ends only when the list is empty, so closing a manager has to take it out of
		// _recognitionManagers, which is the removal removeRecognitionManager performs; Java
		// monitors are reentrant, so such a removal made from here, while destroyInstance holds
		// _instanceLock, does not block.
		while (_recognitionManagers.size() > 0) {
			RecognitionManagerImpl manager = _recognitionManagers.get(0);
			manager.close();
		}
		// Data and license are released only after every manager has been closed.
		_recognitionData.destroy();
		_license.close();
	}

	/**
	 * Returns null before the first createInstance and after destroyInstance.
	 */
	public static Engine getInstance() {
		return _instance;
	}

	/**
	 * The name is mapped to a platform file name such as libMobileOcrEngine.so and searched on
	 * java.library.path; one of these loaders must run before any native method, such as
	 * License.nativeSetLicenseData, is called.
	 */
	public static void loadNativeLibrary() {
		System.loadLibrary(SHARED_LIBRARY_NAME);
	}
	
	public static void loadNativeLibrary(String fullPath) {
		System.load(fullPath);
	}
	
	
	public RecognitionManager getRecognitionManager(RecognitionConfiguration recognitionConfiguration) throws License.BadLicenseException {
		// Each call makes a new manager with its own RecognitionConfiguration built from the
		// argument, and only then registers it under the lock.
		RecognitionManagerImpl manager = new RecognitionManagerImpl(new RecognitionConfiguration(recognitionConfiguration));
		synchronized (_instanceLock) {
			_recognitionManagers.add(manager);
		}
		return manager;
	}

	/**
	 * Uses List.remove, which matches by equals; a manager not in the list is ignored.
	 */
	public void removeRecognitionManager(RecognitionManager manager) {
		synchronized (_instanceLock) {
			_recognitionManagers.remove(manager);
		}
	}

	/**
	 * An exception from a source is swallowed and the next source is tried, as is a null result.
	 * If no source yields a stream, an IOException without a message is thrown, which getData
	 * replaces with one naming the file.
	 */
	SizedInputStream openDataFile(String fileName) throws IOException {

		SizedInputStream dataFileStream = null;
		for (DataSource dataSource : _dataSources) {
			try {
				dataFileStream = dataSource.getSizedInputStream(fileName);
			} catch (Exception e) { // never mind
			}
			if (dataFileStream != null) {
				return dataFileStream;
			}
		}
		throw new IOException();
	}

	/**
	 * Checks presence by actually opening the file and closing it at once; any failure to open,
	 * including every source failing, counts as absent.
	 */
	boolean dataFileExists(String fileName) {
		boolean result = false;
		SizedInputStream stream = null;
		try {
			stream = openDataFile(fileName);
			result = (stream != null);
		} catch (IOException e) {
			// do not throw exception
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
		return result;
	}

	/**
	 * Starts from a new EnumSet holding every RecognitionLanguage constant and runs
	 * CollectionsAlgorithms.filter on it with the OCR predicate; the set is new on each call, and
	 * each call probes the data files again.
	 */
	public Set<RecognitionLanguage> getLanguagesAvailableForOcr() {
		Set<RecognitionLanguage> availableLanguages = EnumSet.allOf(RecognitionLanguage.class);
		CollectionsAlgorithms.filter(_languageAvailabilityForOcrPredicate, availableLanguages);
		return availableLanguages;
	}

	public Set<RecognitionLanguage> getLanguagesAvailableForBcr() {
		Set<RecognitionLanguage> availableLanguages = EnumSet.allOf(RecognitionLanguage.class);
		CollectionsAlgorithms.filter(_languageAvailabilityForBcrPredicate, availableLanguages);
		return availableLanguages;
	}

	public boolean isLanguageAvailableForOcr(RecognitionLanguage language) {
		return _languageAvailabilityForOcrPredicate.apply(language);
	}

	public boolean isLanguageAvailableForBcr(RecognitionLanguage language) {
		return _languageAvailabilityForBcrPredicate.apply(language);
	}

	private boolean arePatternsAvailableForLanguage(RecognitionLanguage language) {
		// Every pattern set the language asks for must exist, and a set it does not need is
		// skipped by short-circuit, so a language needing only European patterns costs one file
		// check.
		return (!language.needEuropeanPatterns() || dataFileExists(getPatternsFilePath(RecognitionPatterns.EUROPEAN))) &&
			   (!language.needCjkPatterns() || dataFileExists(getPatternsFilePath(RecognitionPatterns.CJK))) &&
			   (!language.needKoreanSpecificPatterns() || dataFileExists(getPatternsFilePath(RecognitionPatterns.KOREAN_SPECIFIC))) &&
			   (!language.needKoreanHanjaPatterns() || dataFileExists(getPatternsFilePath(RecognitionPatterns.KOREAN_HANJA)));
	}

	private String getPatternsFilePath(RecognitionPatterns patterns) {
		String fileName = null;

		switch (patterns) {
		case EUROPEAN:
			fileName = EUROPEAN_PATTERNS_FILE_NAME;
			break;
		case CJK:
			fileName = CHINESE_JAPANESE_PATTERNS_FILE_NAME;
			break;
		case KOREAN_SPECIFIC:
			fileName = KOREAN_SPECIFIC_PATTERNS_FILE_NAME;
			break;
		case KOREAN_HANJA:
			fileName = KOREAN_HANJA_PATTERNS_FILE_NAME;
			break;
		default:
			break;
		}

		// Reached only through the default branch, which none of the four constants hits; a null
		// argument already fails in the switch with NullPointerException.
		if (fileName == null) {
			throw new IllegalArgumentException();
		}

		// For EUROPEAN with default extensions: "patterns/" + "European" + ".mp3" gives
		// "patterns/European.mp3".
		return PATTERNS_DIRECTORY + fileName + _dataFilesExtensions.getPatternsFileExtension();
	}

	private String getDictionaryFilePath(RecognitionLanguage language) {
		// Null for a language without a dictionary; both predicates call this only after
		// hasDictionary is true.
		return (language.hasDictionary() ? DICTIONARIES_DIRECTORY + language.getFileName() + _dataFilesExtensions.getDictionariesFileExtension() : null);
	}

	private String getKeywordsFilePath(RecognitionLanguage language) {
		// Null when the language has no keywords; the BCR predicate checks hasKeywords first.
		return (language.hasKeywords() ? KEYWORDS_DIRECTORY + language.getFileName() + _dataFilesExtensions.getKeywordsFileExtension() : null);
	}

	DataArray getPatternsData(RecognitionPatterns patterns) throws IOException {
		return getData(getPatternsFilePath(patterns));
	}

	/**
	 * Takes a bare base name instead of a RecognitionPatterns value, skipping the enum mapping but
	 * keeping the same directory and extension.
	 */
	DataArray getPatternsData(String fileName) throws IOException {
		return getData(PATTERNS_DIRECTORY + fileName + _dataFilesExtensions.getPatternsFileExtension());
	}

	DataArray getDictionaryData(RecognitionLanguage language) throws IOException {
		return getData(getDictionaryFilePath(language));
	}

	DataArray getTranslationDictionaryData(String fileName) throws IOException {
		// An empty name yields an empty DataArray with no lookup; a non-empty name is read from
		// the translation directory with the patterns extension; fileName must not be null.
		return fileName.isEmpty() ? new DataArray() : getData(TRANSLATION_DICTIONARIES_DIRECTORY + fileName
																									+ _dataFilesExtensions.getPatternsFileExtension());
	}

	DataArray getKeywordsData(RecognitionLanguage language) throws IOException {
		return getData(getKeywordsFilePath(language));
	}

	/**
	 * The stream is closed in finally whether or not the DataArray was built, and errors from
	 * closing are ignored; the rethrown IOException carries the path but not the original cause.
	 */
	private DataArray getData(String fileName) throws IOException {
		SizedInputStream stream = null;
		try {
			stream = openDataFile(fileName);
			return new DataArray(stream);
		} catch (IOException e) {
			throw new IOException("Failed to read file <" + fileName + ">.");
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Holds the extension appended to pattern, dictionary and keywords file names; translation
	 * dictionaries also use the patterns one.
	 */
	public static final class DataFilesExtensions {

		private final String _patternsFileExtension;
		private final String _dictionariesFileExtension;
		private final String _keywordsFileExtension;

		public DataFilesExtensions(String patternsFileExtension, String dictionariesFileExtension, String keywordsFileExtension) {
			// An empty string fails here with StringIndexOutOfBoundsException and a null one with
			// NullPointerException, so every accepted extension has at least one character.
			if (patternsFileExtension.charAt(0) != '.' || dictionariesFileExtension.charAt(0) != '.' || keywordsFileExtension.charAt(0) != '.') {
				throw new IllegalArgumentException("Extension should begin with '.'");
			}

			_patternsFileExtension = patternsFileExtension;
			_dictionariesFileExtension = dictionariesFileExtension;
			_keywordsFileExtension = keywordsFileExtension;
		}

		public String getPatternsFileExtension() {
			return _patternsFileExtension;
		}

		public String getDictionariesFileExtension() {
			return _dictionariesFileExtension;
		}

		public String getKeywordsFileExtension() {
			return _keywordsFileExtension;
		}

	}

	/**
	 * A language passes when it is not Undefined, all its pattern sets exist, and each dictionary
	 * it needs is present; a language without a dictionary needs only patterns.
	 */
	private final Predicate<RecognitionLanguage> _languageAvailabilityForOcrPredicate = new Predicate<RecognitionLanguage>() {

		@Override
		public boolean apply(RecognitionLanguage language) {
			boolean result = false;
			if (language != RecognitionLanguage.Undefined && arePatternsAvailableForLanguage(language)) {
				if (language.isLanguagesGroup()) {
					RecognitionLanguage[] dictionaryLangauges = RecognitionLanguage.getDictionaryLanguagesForGroup(language);
					// Members without a dictionary are skipped; the first member whose dictionary
					// file is missing rejects the whole group.
					for (RecognitionLanguage dictionaryLanguage : dictionaryLangauges) {
						if (dictionaryLanguage.hasDictionary() && !dataFileExists(getDictionaryFilePath(dictionaryLanguage))) {
							return result;
						}
					}
				} else if (language.hasDictionary() && !dataFileExists(getDictionaryFilePath(language))) {
					return result;
				}
				result = true;
			}
			return result;
		}

	};

	/**
	 * Stricter than the OCR check: beyond patterns, each non-CJK language or group member must
	 * have a dictionary whose file exists, CJK ones are exempt, and the language itself must have
	 * a keywords file.
	 */
	private final Predicate<RecognitionLanguage> _languageAvailabilityForBcrPredicate = new Predicate<RecognitionLanguage>() {

		@Override
		public boolean apply(RecognitionLanguage language) {

			boolean result = false;
			if (language != RecognitionLanguage.Undefined && arePatternsAvailableForLanguage(language)) {

				if (language.isLanguagesGroup()) {
					RecognitionLanguage[] dictionaryLangauges = RecognitionLanguage.getDictionaryLanguagesForGroup(language);
					for (RecognitionLanguage dictionaryLanguage : dictionaryLangauges) {
						// A group with one CJK member and one non-CJK member whose dictionary file
						// exists passes this loop; a non-CJK member without a dictionary ends it
						// with false.
						if (dictionaryLanguage.isCjk() || (dictionaryLanguage.hasDictionary() && dataFileExists(getDictionaryFilePath(dictionaryLanguage)))) {
							continue;
						}
						return result;
					}
				} else {
					if (!language.isCjk()) {
						if (!language.hasDictionary() || !dataFileExists(getDictionaryFilePath(language))) {
							return result;
						}
					}
				}

				// For a group the keywords file is looked up under the group's own file name, not
				// its members'.
				if (!language.hasKeywords() || !dataFileExists(getKeywordsFilePath(language))) {
					return result;
				}
				result = true;
			}
			return result;
		}

	};

	public License getLicense() {
		return _license;
	}

	public RecognitionData getRecognitionData() {
		return _recognitionData;
	}

}
