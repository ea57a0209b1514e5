/*
 * Caches native-backed DataArray objects that recognition contexts share: character patterns,
 * text-finding data, and per-language dictionaries and keywords. Each load method reads a
 * RecognitionConfiguration and fetches from Engine only what is not cached yet. It then passes
 * native pointers to the given RecognitionContext through its native setters. loadPatterns,
 * loadDictionaries and loadKeywords throw OutOfMemoryError when that setter returns false. Each of
 * the four data kinds has its own lock, so loading one kind never waits on another. Cached data
 * stays until destroy frees it all, after which later load calls fetch it again.
 */
package com.mitavik.mobile.ocr4;

import java.io.IOException;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

public class RecognitionData
{
	/**
	 * Shared loading steps for per-language data. Subclasses say which languages to load, whether
	 * a language has data, how to fetch it and which native setter receives the pointers.
	 */
	private abstract static class RecognitionDataLoader
	{
		/**
		 * Identity by default; the dictionary loader overrides it to expand language groups.
		 */
		public Set<RecognitionLanguage> mapLanguagesSet(Set<RecognitionLanguage> languages)
		{
			return languages;
		}

		public abstract boolean hasData(RecognitionLanguage language);

		public abstract DataArray getDataArray(RecognitionLanguage language) throws IOException;

		public abstract boolean nativeSetDataArrays(RecognitionContext context, long[] data);

		/**
		 * Adds to dataArrays every requested language that has data and is not cached yet. It then
		 * sends pointers for all cached entries, not only the requested ones, so languages from
		 * earlier calls stay active on the context. Loading languages A and then B gives an array
		 * with both pointers, in the enum order of the EnumMap keys. The native call runs after
		 * the lock is released.
		 */
		final void load(RecognitionContext context, Object lock, Map<RecognitionLanguage, DataArray> dataArrays,
				Set<RecognitionLanguage> recognitionLanguages) throws IOException
		{
			Set<RecognitionLanguage> languagesToLoad = EnumSet.copyOf(mapLanguagesSet(recognitionLanguages));

			long[] nativeDataArrays;
			//synchronized block
			synchronized (lock)
			{
				//fill languages for which we will load data, but not contained in loaded languages set
				for (RecognitionLanguage loadedLanguage : dataArrays.keySet())
				{
					// Languages already cached are skipped, so each language is fetched from
					// Engine at most once until destroy.
					if (languagesToLoad.contains(loadedLanguage))
						languagesToLoad.remove(loadedLanguage);
				}
				//load data for uncontained languages
				for (RecognitionLanguage language : languagesToLoad)
				{
					// Languages without data are skipped rather than reported.
					if (hasData(language))
					{
						DataArray array = getDataArray(language);
						dataArrays.put(language, array);
					}
				}

				//get native array of loaded data
				nativeDataArrays = new long[dataArrays.size()];
				int index = 0;
				for (DataArray dataArray : dataArrays.values())
				{
					nativeDataArrays[index++] = dataArray.getPointerToNativeArray();
				}
			}
			if (!nativeSetDataArrays(context, nativeDataArrays))
				throw new OutOfMemoryError();
		}
	}

	/**
	 * Works out which built-in pattern sets the configured languages need and reloads the user
	 * patterns when any user or MICR language is set. It then hands all five pointers to the
	 * context, passing 0 for each set that is not needed.
	 */
	public void loadPatterns(RecognitionContext context, RecognitionConfiguration recognitionParameters) throws IOException
	{
		//compose patterns info
		boolean needEuropean = false;
		boolean needCJK = false;
		boolean needKoreanSpecific = false;
		boolean needKoreanHanja = false;
		// Empty in MICR mode, so then no built-in pattern flag is raised and only the MICR file is
		// loaded, as user patterns.
		Set<RecognitionLanguage> recognitionLanguages = recognitionParameters.getRecognitionLanguagesInternal();
		for (RecognitionLanguage language : recognitionLanguages)
		{
			needEuropean |= language.needEuropeanPatterns();
			needCJK |= language.needCjkPatterns();
			needKoreanSpecific |= language.needKoreanSpecificPatterns();
			needKoreanHanja |= language.needKoreanHanjaPatterns();
		}
		UserRecognitionLangaugesSet userRecognitionLanguages = recognitionParameters.getUserRecognitionLanguagesInternal();
		boolean needUser = !userRecognitionLanguages.isEmpty();

		// User patterns are freed and fetched again on every call that needs them, even when the
		// file name is unchanged, since the configuration may name a different file.
		if (needUser)
		{
			//load user patterns data
			synchronized (_patternsLock)
			{
				if (_userPatternsData != null)
				{
					_userPatternsData.free();
					_userPatternsData = null;
				}

				_userPatternsData = Engine.getInstance().getPatternsData(recognitionParameters.getUserPatternsDataFileNameInternal());
			}
		}

		// User patterns take the place of European ones: when both are wanted, only the user set
		// is loaded. A configuration that wants neither is rejected before anything has been
		// loaded.
		needEuropean &= !needUser;
		if (!needEuropean && !needUser)
		{
			throw new IllegalStateException("European or user patterns should be loaded.");
		}

		// Hanja patterns are not needed when CJK patterns are loaded
		needKoreanHanja &= !needCJK;

		// Every RecognitionPatterns constant needs an entry here, or unboxing in the loop below
		// throws NullPointerException.
		Map<Engine.RecognitionPatterns, Boolean> patternNeedMap = new EnumMap<Engine.RecognitionPatterns, Boolean>(Engine.RecognitionPatterns.class);
		patternNeedMap.put(Engine.RecognitionPatterns.EUROPEAN, needEuropean);
		patternNeedMap.put(Engine.RecognitionPatterns.CJK, needCJK);
		patternNeedMap.put(Engine.RecognitionPatterns.KOREAN_SPECIFIC, needKoreanSpecific);
		patternNeedMap.put(Engine.RecognitionPatterns.KOREAN_HANJA, needKoreanHanja);

		//fill patterns pointers list
		long nativeEuropeanPatternsDataArray = 0;
		long nativeCJKPatternsDataArray = 0;
		long nativeKoreanPatternsDataArray = 0;
		long nativeKoreanHanjaPatternsDataArray = 0;
		long nativeUserPatternsDataArray = 0;

		// load data and get native pointers under the lock
		synchronized (_patternsLock)
		{
			// Fetches only needed sets that are missing. Sets loaded for earlier configurations
			// stay cached even when this one does not need them.
			for (Engine.RecognitionPatterns patternInfo : Engine.RecognitionPatterns.values())
			{
				boolean needPattern = patternNeedMap.get(patternInfo);
				DataArray patterns = _patternsData.get(patternInfo);
				if (needPattern && patterns == null)
				{
					patterns = Engine.getInstance().getPatternsData(patternInfo);
					_patternsData.put(patternInfo, patterns);
				}
				else if (!needPattern && patterns != null)
				{
					// Loaded patterns that are not needed now are kept
				}
			}
			// Pointers are read under the same lock that destroy takes, so none comes from an
			// array freed during this block.
			if (needEuropean)
				nativeEuropeanPatternsDataArray = _patternsData.get(Engine.RecognitionPatterns.EUROPEAN).getPointerToNativeArray();
			if (needCJK)
				nativeCJKPatternsDataArray = _patternsData.get(Engine.RecognitionPatterns.CJK).getPointerToNativeArray();
			if (needKoreanSpecific)
				nativeKoreanPatternsDataArray = _patternsData.get(Engine.RecognitionPatterns.KOREAN_SPECIFIC).getPointerToNativeArray();
			if (needKoreanHanja)
				nativeKoreanHanjaPatternsDataArray = _patternsData.get(Engine.RecognitionPatterns.KOREAN_HANJA).getPointerToNativeArray();
			if (needUser)
				nativeUserPatternsDataArray = _userPatternsData.getPointerToNativeArray();
		}

		// A false return means the context could not take the patterns, and it is reported as
		// OutOfMemoryError.
		if (!context.nativeSetPatterns(
				nativeEuropeanPatternsDataArray,
				nativeCJKPatternsDataArray,
				nativeKoreanPatternsDataArray,
				nativeKoreanHanjaPatternsDataArray,
				nativeUserPatternsDataArray))
		{
			throw new OutOfMemoryError();
		}
	}

	/**
	 * The adaboost patterns and the translation dictionary are each fetched once and then cached.
	 * The dictionary name comes from the first configuration that loads it, and calls with a
	 * different name reuse the cached dictionary until destroy.
	 */
	public void loadFindTextData(RecognitionContext context, RecognitionConfiguration recognitionParameters) throws IOException
	{
		boolean isFindTextDataChanged = false;
		long nativeAdaBoostPatternData;
		long nativeTranslationDictionaryData;

		synchronized (_findTextLock)
		{
			if (_adaBoostPatternData == null)
			{
				_adaBoostPatternData = Engine.getInstance().getPatternsData("adaboost");
				isFindTextDataChanged = true;
			}

			if (_translationDictionaryData == null)
			{
				_translationDictionaryData = Engine.getInstance().getTranslationDictionaryData(recognitionParameters.getTranslationDictionaryName());
				isFindTextDataChanged = true;
			}

			nativeAdaBoostPatternData = _adaBoostPatternData.getPointerToNativeArray();
			nativeTranslationDictionaryData = _translationDictionaryData.getPointerToNativeArray();
		}

		context.nativeSetFindTextPatterns(nativeAdaBoostPatternData, nativeTranslationDictionaryData);
	}

	public void loadDictionaries(RecognitionContext context, RecognitionConfiguration recognitionParameters) throws IOException
	{
		// Passes getRecognitionLanguages rather than the internal view, so dictionaries follow the
		// configured languages even in MICR mode. The loader expands language groups first.
		dictionariesDataLoader.load(context, _dictionariesLock, _dictionariesData, recognitionParameters.getRecognitionLanguages());
	}

	public void loadKeywords(RecognitionContext context, RecognitionConfiguration recognitionParameters) throws IOException
	{
		// Keywords use the configured languages as given, with no group expansion.
		keywordsDataLoader.load(context, _keywordsLock, _keywordsData, recognitionParameters.getRecognitionLanguages());
	}

	/**
	 * Frees every cached array under its matching lock and empties each cache, so later load calls
	 * fetch data from Engine again.
	 */
	public void destroy()
	{
		synchronized (_patternsLock)
		{
			for (DataArray data : _patternsData.values())
				data.free();
			_patternsData.clear();
			if (_userPatternsData != null)
				_userPatternsData.free();
			_userPatternsData = null;
		}
		synchronized (_findTextLock)
		{
			if (_adaBoostPatternData != null)
				_adaBoostPatternData.free();
			_adaBoostPatternData = null;
			if (_translationDictionaryData != null)
				_translationDictionaryData.free();
			_translationDictionaryData = null;
		}
		synchronized (_dictionariesLock)
		{
			for (DataArray dataArray : _dictionariesData.values())
				dataArray.free();
			_dictionariesData.clear();
		}
		synchronized (_keywordsLock)
		{
			for (DataArray dataArray : _keywordsData.values())
				dataArray.free();
			_keywordsData.clear();
		}
	}

	/**
	 * One lock per data kind, matching the four sections of destroy.
	 */
	private final Object _patternsLock = new Object();
	private final Object _findTextLock = new Object();
	private final Object _dictionariesLock = new Object();
	private final Object _keywordsLock = new Object();
	private final Map<Engine.RecognitionPatterns, DataArray> _patternsData = new EnumMap<Engine.RecognitionPatterns, DataArray>(Engine.RecognitionPatterns.class);
	private final Map<RecognitionLanguage, DataArray> _dictionariesData = new EnumMap<RecognitionLanguage, DataArray>(RecognitionLanguage.class);
	private final Map<RecognitionLanguage, DataArray> _keywordsData = new EnumMap<RecognitionLanguage, DataArray>(RecognitionLanguage.class);
	/**
	 * Replaced on each loadPatterns call that needs user patterns; the built-in sets are cached in
	 * _patternsData instead.
	 */
	private DataArray _userPatternsData = null;
	private DataArray _adaBoostPatternData = null;
	private DataArray _translationDictionaryData = null;

	/**
	 * Dictionary loader: replaces each language group with its member dictionary languages before
	 * loading.
	 */
	private final RecognitionDataLoader dictionariesDataLoader = new RecognitionDataLoader()
	{
		@Override
		public Set<RecognitionLanguage> mapLanguagesSet(Set<RecognitionLanguage> languages)
		{
			Set<RecognitionLanguage> allDictionaryLanguages = EnumSet.copyOf(languages);
			// Iterates the input while editing a copy, so removing a group does not disturb the
			// loop. A member that is also listed directly is added once, because it is a set.
			for (RecognitionLanguage language : languages)
			{
				if (language.isLanguagesGroup())
				{
					allDictionaryLanguages.remove(language);
					RecognitionLanguage[] groupLanguages = RecognitionLanguage.getDictionaryLanguagesForGroup(language);
					for (RecognitionLanguage groupLanguage : groupLanguages)
						allDictionaryLanguages.add(groupLanguage);
				}

			}
			return allDictionaryLanguages;
		}

		@Override
		public boolean nativeSetDataArrays(RecognitionContext context, long[] data)
		{
			return context.nativeSetDictionaries(data);
		}

		@Override
		public boolean hasData(RecognitionLanguage language)
		{
			return language.hasDictionary();
		}

		@Override
		public DataArray getDataArray(RecognitionLanguage language) throws IOException
		{
			return Engine.getInstance().getDictionaryData(language);
		}
	};

	/**
	 * Keeps the default identity mapping, so a group language is checked with hasKeywords as it
	 * stands.
	 */
	private final RecognitionDataLoader keywordsDataLoader = new RecognitionDataLoader()
	{
		@Override
		public boolean nativeSetDataArrays(RecognitionContext context, long[] data)
		{
			return context.nativeSetKeywords(data);
		}

		@Override
		public boolean hasData(RecognitionLanguage language)
		{
			return language.hasKeywords();
		}

		@Override
		public DataArray getDataArray(RecognitionLanguage language) throws IOException
		{
			return Engine.getInstance().getKeywordsData(language);
		}
	};
}
