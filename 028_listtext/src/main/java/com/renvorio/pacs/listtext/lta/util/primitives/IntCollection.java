package com.renvorio.pacs.listtext.lta.util.primitives;

/**
 * Collection of primitive ints, shaped like java.util.Collection but without boxing.
 */
public interface IntCollection {

	/**
	 * Add a new element to the collection.
	 * 
	 * @param p0
	 * @return true if the element has been added; false if this element is already in the Collection
	 */
	boolean add(int p0);

	/**
	 * Ensure that the collection contains all of the specified elements.
	 * 
	 * @param p0
	 * @return true if the collection changed
	 */
	boolean addAll(IntCollection p0);

	/**
	 * Remove all elements from the collection.
	 */
	void clear();

	/**
	 * Tests whether the value is present at least once.
	 */
	boolean contains(int p0);

	/**
	 * Tests whether the given collection contains all elements in this collection.
	 * 
	 * @param p0
	 * @return true if all of the elements in this collection are contained in the parameter collection; false otherwise
	 */
	boolean containsAll(IntCollection p0);

	/**
	 * Reports whether this collection is empty.
	 * 
	 * @return true if the collection is empty; false otherwise
	 */
	boolean isEmpty();

	/**
	 * Iterates over the elements. Whether remove is supported depends on the implementation.
	 */
	IntIterator iterator();

	/**
	 * Reverses the effect of containsAll by removing all of the elements in the parameter collection if they are present in this collection.
	 * 
	 * @param p0
	 * @return true if the collection changed
	 */
	boolean removeAll(IntCollection p0);

	/**
	 * Remove a single instance of the specified element from the collection.
	 * 
	 * @param p0
	 * @return true if the collection contained the specified element
	 */
	boolean removeElement(int p0);

	/**
	 * Retains only the elements in this collection that are contained in the argument collection.
	 * 
	 * @param p0
	 * @return true if this collection changed as a result of the call
	 */
	boolean retainAll(IntCollection p0);

	/**
	 * Returns the number of elements in the collection.
	 * 
	 * @return The number of elements in the collection.
	 */
	int size();

	/**
	 * Return an array of the non-null elements of the collection. In collections with no gaps, this will be the array 0 through size() - 1.
	 * 
	 * @return an array of the non-null elements of the collection. In collections with no gaps, this will be the array 0 through size()
	 *         - 1.
	 */
	int[] toArray();

	/**
	 * Return an array of the non-null elements of the collection. In collections with no gaps, this will be the array 0 through size() - 1.
	 * 
	 * @param p0
	 *          The array to put elements into, or from which to determine the array type (if the array is too small, and it is of the same
	 *          type as the return array, it will be reused).
	 * @return an array of the non-null elements of the collection. In collections with no gaps, this will be the array 0 through size()
	 *         - 1.
	 */
	int[] toArray(int[] p0);

}
