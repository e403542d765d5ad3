package com.renvorio.pacs.tools;

import java.util.Iterator;

/**
 * Iterates over the elements of several iterators, one after the other.
 *
 * @param <T> the element type
 */
public class IteratorIterator<T> extends IterableIterator<T> {

	public IteratorIterator(Iterator<? extends Iterator<T>> iterators) {
		super(iterators);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected Iterator<T> iterate() {
		// Here the elements of set are iterators themselves and are used directly.
		return set.hasNext() ? (Iterator<T>) set.next() : null;
	}
}
