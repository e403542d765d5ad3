/*
 * Bidirectional int cursor over an IntList, extending forward IntIterator traversal with backward
 * movement, index queries, and in-place set and add.
 */
package com.renvorio.pacs.data.shared.primitives;

/**
 * A ListIterator for IntLists.
 */

public interface IntListIterator extends IntIterator
{
    public boolean hasNext();
    public boolean hasPrevious();
    public int next();
    public int nextIndex();
    public int previous();
    public int previousIndex();
    public void remove();
    public void set( int value );
    public void add( int value );
}
