/*
 * Copies any Iterable into a new ArrayList in one pass, keeping iteration order; an empty iterable
 * gives an empty list and a null one throws NullPointerException.
 */
package com.evmero.framework.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Iterator helpers
 * 
 */
public class IteratorUtils {

	private IteratorUtils() {

	}

	/**
	 * Collects the items of an iterable
	 * 
	 * @param iterable
	 *            the items
	 * @return a new list holding the items in iteration order
	 */
	public static <E> List<E> asList(Iterable<E> iterable) {
		List<E> list = new ArrayList<E>();
		for (E e : iterable) {
			list.add(e);
		}
		return list;
	}
}
