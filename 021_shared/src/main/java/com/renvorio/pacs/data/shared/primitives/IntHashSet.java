/*
 * Stores a set of ints in the inherited open-addressing table: add and remove go through
 * insertionIndex, index, postInsert and removeAt, and rehash rebuilds the table keeping only FULL
 * slots.
 */
package com.renvorio.pacs.data.shared.primitives;

/**
 * A set of primitive ints.
 */
public class IntHashSet extends IntHash
{
	public IntHashSet()
	{
		super();
	}

	public IntHashSet( int initialCapacity )
	{
		super( initialCapacity );
	}

	public IntHashSet( int[] values )
	{
		// Sizing for values.length means addAll never rehashes. For example, 5 values give
		// tableSize 16, and 5 used slots never pass half of it, since 10 is not more than 16.
		super( values.length );
		addAll( values );
	}

	/**
	 * @return true if the value was not in the set
	 */
	public boolean add( int value )
	{
		int i = insertionIndex( value );
		if( i < 0 )
		{
			return false;
		}
		byte previousState = _states[i];
		_set[i] = value;
		postInsert( i, previousState );
		return true;
	}

	public boolean contains( int value )
	{
		return index( value ) >= 0;
	}

	/**
	 * @return true if the value was in the set
	 */
	public boolean remove( int value )
	{
		int i = index( value );
		if( i < 0 )
		{
			return false;
		}
		removeAt( i );
		return true;
	}

	public boolean addAll( int[] values )
	{
		boolean changed = false;
		for( int value : values )
		{
			// The |= makes one added value turn the result true, while every value is still tried.
			changed |= add( value );
		}
		return changed;
	}

	public boolean removeAll( int[] values )
	{
		boolean changed = false;
		for( int value : values )
		{
			changed |= remove( value );
		}
		return changed;
	}

	/**
	 * @return the values of the set, in no particular order
	 */
	public int[] toArray()
	{
		int[] result = new int[_size];
		int j = 0;
		for( int i = 0; i < _states.length; i++ )
		{
			if( _states[i] == FULL )
			{
				result[j++] = _set[i];
			}
		}
		return result;
	}

	public IntIterator iterator()
	{
		return new SetIntIterator( this );
	}

	@Override
	protected void rehash( int newCapacity )
	{
		int[] oldSet = _set;
		byte[] oldStates = _states;
		// setUp drops REMOVED slots. Size and free count are kept here directly, without
		// postInsert, so no rehash starts during the rebuild.
		setUp( newCapacity );
		for( int i = 0; i < oldStates.length; i++ )
		{
			if( oldStates[i] == FULL )
			{
				int j = insertionIndex( oldSet[i] );
				_set[j] = oldSet[i];
				_states[j] = FULL;
				_size++;
				_free--;
			}
		}
	}
}
