package com.renvorio.pacs.data.shared.primitives;

/**
 * Interface for lists of primitive ints.
 */


public interface IntList extends IntCollection
{
    /**
     * Returns the value at the specified offset in the list.
     *
     * @param offset an <code>int</code> value
     * @return an <code>int</code> value
     */
    int get( int offset );

    /**
     * Sets the value at the specified offset in the list.
     *
     * @param offset an <code>int</code> value
     * @param value an <code>int</code> value
     * @return the value previously at the specified offset.
     */
    int set( int offset, int value );

    /**
     * Inserts value into the list at offset.  All values to the right of offset are shifted
     * to the right.
     *
     * @param offset an <code>int</code> value
     * @param value an <code>int</code> value
     */
    void add( int offset, int value );

    /**
     * Removes the element at position <code>offset</code>.  All elements to the right of
     * offset are shifted to the left by one (including the one previously at index
     * <code>offset + 1</code>).
     *
     * @param offset an <code>int</code> value
     * @return the value that was present at <code>offset</code>.
     */
    int removeElementAt( int offset );

    /**
     * Inserts the elements of <code>values</code> into the list at
     * <code>offset</code>.  All of the values in the list at or to the right of
     * <code>offset</code> are shifted <code>values.size()</code> places to the right.
     *
     * @param offset an <code>int</code> value
     * @param values an <code>IntCollection</code> value
     */
    boolean addAll( int offset, IntCollection values );

    /**
     * Returns the index of the first occurrence of value in the list.
     *
     * @param value an <code>int</code> value
     * @return an <code>int</code> value
     */
    int indexOf( int value );

    /**
     * Returns the index of the last occurrence of value in the list.
     *
     * @param value an <code>int</code> value
     * @return an <code>int</code> value
     */
    int lastIndexOf( int value );

    /**
     * Returns a sub-list of this list bounded by <tt>strt</tt>,
     * inclusive, and <tt>end</tt>, exclusive.  Indexing in the sub-list
     * begins from zero anew.
     *
     * @param strt The left-most index of the sub-list.  This index is inclusive.
     * @param end The right-most index of the sub-list.  This index is exclusive.
     * @return A sub-list which is a view onto this list's data.
     */
    IntList subList( int strt, int end );

    /**
     * Returns a list iterator for traversing the list,
     * starting at <tt>start</tt>.
     */
    public IntListIterator listIterator( int start );

    /**
     * Returns a list iterator for traversing the list.
     */
    public IntListIterator listIterator();
    
	/**
	 * Declared again to state that lists compare and hash by their int contents.
	 */
	public boolean equals( Object other );

	public int hashCode();
  
	/**
	 * Redeclared from IntCollection.
	 */
	public IntIterator iterator();
	
	/**
	 * Adds a value to the collection.
	 *
	 * @param element a <code>int</code> value
	 * @return <tt>true</tt> if the collection was modified by the add operation
	 */
	public boolean add( int element );

}
