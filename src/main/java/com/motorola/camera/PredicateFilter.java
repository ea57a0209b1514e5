package com.motorola.camera;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Selects the elements of a collection that satisfy a predicate.
 */
public class PredicateFilter {

    /**
     * A test applied to each element.
     */
    public interface Predicate<T> {
        /**
         * @return true to keep the element
         */
        boolean apply(T element);
    }

    private PredicateFilter() {
    }

    /**
     * @return a new collection with the elements for which the predicate holds, in the order the
     *         source collection iterates them; the source is not changed
     */
    public static <T> Collection<T> filter(Collection<T> source, Predicate<T> predicate) {
        Collection<T> result = new ArrayList<T>();
        for (T element : source) {
            if (predicate.apply(element)) {
                result.add(element);
            }
        }
        return result;
    }
}
