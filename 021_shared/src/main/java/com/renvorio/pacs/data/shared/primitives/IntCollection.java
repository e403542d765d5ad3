package com.renvorio.pacs.data.shared.primitives;

/**
 * Interface for collections of primitive ints.
 *
 */
interface IntCollection {

	/**
	 * Returns the number of elements in this collection.
	 *
	 * @return the number of elements in this collection.
	 */
	public int size();

	/**
	 * Tests whether this collection contains any elements.
	 *
	 * @return <tt>true</tt> if this collection contains any elements.
	 */
	public boolean isEmpty();

	/**
	 * Tests whether this collection contains a specific value.
	 *
	 * @param entry a <code>int</code> value
	 * @return <tt>true</tt> if the value is in this collection.
	 */
	public boolean contains( int entry );

	/**
	 * Returns an iterator over the int elements of this collection.
	 *
	 * @return an <code>IntIterator</code> iterator.
	 */
	public IntIterator iterator();

	/**
	 * Copies the elements of this collection to a new array of ints and returns it.
	 *
	 * @return an <code>int[]</code> value
	 */
	public int[] toArray();

	/**
	 * Copies the elements of this collection to a new array of ints and returns it.
	 * If <code>array</code> is large enough, it will be over-written and returned.
	 *
	 * @param array an <code>int[]</code> value
	 * @return an <code>int[]</code> value
	 */
	public int[] toArray( int[] array );
  
	/**
	 * Adds a value to the collection.
	 *
	 * @param element a <code>int</code> value
	 * @return <tt>true</tt> if the collection was modified by the add operation
	 */
	public boolean add( int element );
  
	/**
	 * Removes a value from the collection.
	 *
	 * @param entry a <code>int</code> value
	 * @return <tt>true</tt> if the collection was modified by the remove operation.
	 */
	public boolean removeElement( int entry );
  
	/**
	 * Tests the collection to determine if all of the elements in
	 * <tt>collection</tt> are present.
	 */
	public boolean containsAll( IntCollection collection );
  
	/**
	 * Adds all of the elements in <tt>collection</tt> to the collection.
	 *
	 * @param collection a <code>IntCollection</code> value
	 * @return true if the collection was modified by the add all operation.
	 */
	public boolean addAll( IntCollection collection );

	
	/**
	 * Removes any values in the collection which are not contained in
	 * <tt>collection</tt>.
	 *
	 * @param collection a <code>IntCollection</code> value
	 * @return true if the collection was modified by the retain all operation
	 */
	public boolean retainAll( IntCollection collection );

	/**
	 * Removes all of the elements in <tt>collection</tt> from the collection.
	 *
	 * @param collection a <code>IntCollection</code> value
	 * @return true if the collection was modified by the remove all operation.
	 */
	public boolean removeAll( IntCollection collection );

	/**
	 * Empties the collection.
	 */
	public void clear();

}
