package com.mitavik.mobile.ocr4;

import java.util.ArrayList;
import java.util.Collection;
import java.util.TreeSet;

/**
 * The ids of the user recognition languages of a configuration, in ascending order. clone() (from
 * TreeSet) gives an independent copy of this type.
 */
class UserRecognitionLangaugesSet extends TreeSet<Integer> {

	private static final long serialVersionUID = 1L;

	/**
	 * @return a new language object for each id, in ascending id order.
	 */
	Collection<UserRecognitionLanguage> getUserRecognitionLanguageCollection() {
		Collection<UserRecognitionLanguage> languages = new ArrayList<UserRecognitionLanguage>(size());
		for (Integer languageId : this) {
			languages.add(new UserRecognitionLanguage(languageId));
		}
		return languages;
	}

}
