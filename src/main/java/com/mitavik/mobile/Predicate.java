package com.mitavik.mobile;

/**
 * A test on one value.
 */
public interface Predicate<T> {

	/**
	 * @return true if the value passes the test.
	 */
	boolean apply(T t);

}
