package com.renvorio.pacs.data.shared.primitives;

import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * Walks the FULL slots of an {@link IntHash} from the end of the table to its start.
 */
abstract class PrimitiveIterator
{
	protected final IntHash _hash;

	/**
	 * Only the size is compared, so this check sees adds and removes that did not go through this
	 * iterator.
	 */
	protected int _expectedSize;

	/** slot of the last returned element */
	protected int _index;

	protected PrimitiveIterator( IntHash hash )
	{
		_hash = hash;
		_expectedSize = hash.size();
		// Starts one past the last slot, so the first step lands on the last slot.
		_index = hash.capacity();
	}

	/**
	 * Does not move _index, so hasNext can be called any number of times before next.
	 */
	protected final int nextIndex()
	{
		if( _expectedSize != _hash.size() )
		{
			throw new ConcurrentModificationException();
		}
		byte[] states = _hash._states;
		int i = _index;
		while( i-- > 0 && states[i] != IntHash.FULL )
		{
			;
		}
		return i;
	}

	public boolean hasNext()
	{
		return nextIndex() >= 0;
	}

	protected final void moveToNextIndex()
	{
		if( ( _index = nextIndex() ) < 0 )
		{
			throw new NoSuchElementException();
		}
	}

	public void remove()
	{
		if( _expectedSize != _hash.size() )
		{
			throw new ConcurrentModificationException();
		}
		// Marks the slot REMOVED without rehashing, so the walk toward the start continues over
		// the same indices.
		_hash.removeAt( _index );
		// Keeps this iterator's own removal from looking like a concurrent change.
		_expectedSize--;
	}
}
