package com.renvorio.pacs.data.shared.primitives;

/**
 * An iterator over an <tt>IntCollection</tt>.  For each call to any
 * method, the iterator returns an integer, ala <tt>ListIterator</tt>.
 * <b>Note:</b> you <emph>must not</emph> modify the collection in any way
 * during the lifetime of the iterator.  The only exception to this is
 * invoking the <tt>remove</tt> method on the iterator.
 *
 * Example usage
 *
 * <p>
 * <blockquote><pre>
 * IntIterator iter = list.iterator();
 * while (iter.hasNext()) {
 *     if (iter.next() == 3) {
 *         iter.remove();
 *     }
 * }
 * </pre></blockquote>
 * </p>
 */

public interface IntIterator
{

	/**
	 * @return true if a next element exists
	 */
	boolean hasNext();

	/**
	 * @return the next int in the iteration
	 */
	int next();

	/**
	 * Removes the last entry returned by the <tt>next</tt> method on the underlying
	 * <tt>IntCollection</tt>.
	 *
	 */
	void remove();
}
