/*
 * List iterator over primitive ints, adding backward movement, index queries, insertion and
 * replacement.
 */
package com.renvorio.pacs.listtext.lta.util.primitives;

public interface IntListIterator extends IntIterator {

	void add(int p0);


	boolean hasNext();


	boolean hasPrevious();


	int next();


	int nextIndex();


	int previous();


	int previousIndex();


	void remove();


	void set(int p0);

}
