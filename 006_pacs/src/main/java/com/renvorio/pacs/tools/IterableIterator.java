package com.renvorio.pacs.tools;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Iterates over the elements of all {@link Iterable}s delivered by an iterator, one after the other.
 * Subclasses may change how the next iterator is obtained by overriding {@link #iterate()}.
 *
 * @param <T> the element type
 */
public class IterableIterator<T> implements Iterator<T> {

	/** The iterator over the iterables; may be null for none. */
	protected Iterator<?> set;

	private Iterator<T> current;

	public IterableIterator(Iterator<?> set) {
		this.set = set;
	}

	/**
	 * @return the iterator over the next iterable, or null when there is none
	 */
	@SuppressWarnings("unchecked")
	protected Iterator<T> iterate() {
		// Every element of set must be an Iterable of T, or this throws ClassCastException.
		return set.hasNext() ? ((Iterable<T>) set.next()).iterator() : null;
	}

	@Override
	public boolean hasNext() {
		if (set == null) {
			return false;
		}
		// Skips empty iterables until one has an element.
		while (current == null || !current.hasNext()) {
			current = iterate();
			if (current == null) {
				// Once exhausted, set is dropped, so later calls return false without touching the
				// source.
				set = null;
				return false;
			}
		}
		return true;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return current.next();
	}

	@Override
	public void remove() {
		// Before the first element there is no iterator to remove from.
		if (current == null) {
			throw new IllegalStateException();
		}
		current.remove();
	}
}
