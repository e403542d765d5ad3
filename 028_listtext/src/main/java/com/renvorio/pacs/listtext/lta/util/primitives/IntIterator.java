package com.renvorio.pacs.listtext.lta.util.primitives;

/**
 * Iterator over primitive ints. next returns int instead of a boxed value.
 */
public interface IntIterator {

	/**
	 * Test whether there is another element.
	 * 
	 * @return false if there are no more elements
	 */
	public abstract boolean hasNext();

	/**
	 * Get the next element.
	 * 
	 * @return the next element
	 * @exception NoSuchElementException
	 *              if there is no next element
	 */
	public abstract int next();

	/**
	 * Remove the last element returned by this iterator. This method may only be called once after each call to next(), and is optional.
	 * In primitive collections, it is equivalent to the following code (except more efficient): <br>
	 * 
	 * <pre>
	 * int element = iterator.next();
	 * collection.remove(element);
	 * </pre>
	 * 
	 * @exception UnsupportedOperationException
	 *              if remove is not supported by this iterator
	 * @exception IllegalStateException
	 *              if called when next() was not previously completed since the last remove, or if the backing collection has been modified
	 */
	public abstract void remove();

}
