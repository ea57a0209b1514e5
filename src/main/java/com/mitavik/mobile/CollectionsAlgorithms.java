package com.mitavik.mobile;

import java.util.Collection;
import java.util.Iterator;

/**
 * Algorithms on collections.
 */
public final class CollectionsAlgorithms {

	private CollectionsAlgorithms() {
	}

	/**
	 * Filters the collection in place: every element for which the predicate returns false is
	 * removed, so the caller's collection then holds only the elements that passed.
	 */
	public static <T> void filter(Predicate<? super T> predicate, Collection<T> collection) {
		for (Iterator<T> it = collection.iterator(); it.hasNext();) {
			if (!predicate.apply(it.next())) {
				it.remove();
			}
		}
	}

}
