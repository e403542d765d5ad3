package com.renvorio.pacs.listtext.lta.util.primitives;

/**
 * Ordered int collection with index access, shaped like java.util.List.
 */
public interface IntList extends IntCollection {

	/**
	 * Appends at the end. IntCollection documents false for an element already present, but a list
	 * may hold duplicates.
	 */
	boolean add(int p0);

	/**
	 * Adds a element to a certain position
	 */
	void add(int index, int value);


	/**
	 * Add all elements of the Collection at a certain position.
	 * 
	 * @return true if the collection changed
	 */
	boolean addAll(int p0, IntCollection p1);


	/**
	 * Compares this list to the parameter. It is defined to be true if obj is of the same type, is a list of equal size, and each
	 * element is equal.
	 * 
	 * @param p0
	 * @return true if the lists are equal; false otherwise
	 */
	boolean equals(Object p0);


	/**
	 * Returns the element at the given index.
	 * 
	 * @param p0
	 *          the index to retrieve from
	 * @return the object at that index
	 * @exception IndexOutOfBoundsException
	 *              if i < 0 || i >= size()
	 */
	int get(int p0);


	/**
	 * Gets the hashcode of this list.
	 * 
	 * @return the hashcode
	 */
	int hashCode();


	/**
	 * Find the index of a given element, or -1 if it is not in the list, performing a linear search from the beginning.
	 * 
	 * @param p0
	 * @return the first index where it is found, or -1
	 */
	int indexOf(int p0);


	/**
	 * Iterates from index 0 to size() - 1.
	 */
	IntIterator iterator();

	/**
	 * Find the last index of a given element, or -1 if it is not in the list, performing a linear search from the end.
	 * 
	 * @param p0
	 * @return the last index where it is found, or -1
	 */
	int lastIndexOf(int p0);


	/**
	 * Obtain a ListIterator over this list.
	 */
	IntListIterator listIterator();


	/**
	 * Obtain a ListIterator over this list, starting at a given position. A first call to next() would return the same as get(index).
	 * A first call to previous() would return the same as get(index - 1). <br>
	 * 
	 * 
	 * @param p0
	 *          the position, between 0 and size() inclusive, to begin the iteration from
	 * @return a ListIterator
	 * @exception IndexOutOfBoundsException
	 *              if p0 is outside the bounds above
	 */
	IntListIterator listIterator(int p0);


	/**
	 * Remove the element at a given position.
	 * 
	 * @param p0
	 * @return the element that was removed
	 */
	int removeElementAt(int p0);


	/**
	 * Replaces the element at a given position in the list with another element.
	 * 
	 * @param p0
	 *          the position to add the element
	 * @param value
	 *          the object to add
	 * @return the element formerly at the position
	 */
	int set(int p0, int value);


	/**
	 * Obtain a list view of a subsection of this list from fromIndex (inclusive) to toIndex (exclusive). If the two indices are equal,
	 * the sublist is empty.
	 */
	IntList subList(int fromIndex, int toIndex);

}
