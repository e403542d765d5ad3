package com.renvorio.pacs.data.shared.primitives;

import java.util.Arrays;

/**
 * Open addressing hash of primitive ints, the common base of the int sets and maps.
 * Slots are FREE, FULL or REMOVED; the table is grown when more than half of it is used.
 */
abstract class IntHash
{
	/**
	 * Slot states; a new table is all FREE because a byte array starts at 0.
	 */
	protected static final byte FREE = 0;
	protected static final byte FULL = 1;
	protected static final byte REMOVED = 2;

	private static final int DEFAULT_CAPACITY = 16;

	/** the keys */
	protected int[] _set;

	/** the state of each slot */
	protected byte[] _states;

	/** number of FULL slots */
	protected int _size;

	/** number of FREE slots */
	protected int _free;

	protected IntHash()
	{
		this( DEFAULT_CAPACITY );
	}

	protected IntHash( int initialCapacity )
	{
		setUp( tableSize( initialCapacity ) );
	}

	/**
	 * Smallest power of two, at least 4, above twice the element count. For example, 16 elements
	 * need 33, which gives 64. The power of two lets "& mask" stand in for modulo.
	 */
	private static int tableSize( int elements )
	{
		int size = 4;
		while( size < elements * 2 + 1 )
		{
			size <<= 1;
		}
		return size;
	}

	protected void setUp( int capacity )
	{
		_set = new int[capacity];
		_states = new byte[capacity];
		_size = 0;
		_free = capacity;
	}

	protected int capacity()
	{
		return _states.length;
	}

	public int size()
	{
		return _size;
	}

	public boolean isEmpty()
	{
		return _size == 0;
	}

	public void clear()
	{
		Arrays.fill( _states, FREE );
		_size = 0;
		_free = _states.length;
	}

	/**
	 * Folds the high half into the low half so that the masked low bits depend on every bit of the
	 * value.
	 */
	protected static int hash( int value )
	{
		int h = value * 0x9E3779B9;
		return h ^ ( h >>> 16 );
	}

	/**
	 * @return the slot holding value, or -1
	 */
	protected int index( int value )
	{
		int mask = _states.length - 1;
		int i = hash( value ) & mask;
		// Bounded by the table length so that a probe ends even if no slot is FREE.
		for( int n = 0; n < _states.length; n++ )
		{
			byte state = _states[i];
			if( state == FREE )
			{
				return -1;
			}
			// REMOVED slots are stepped over, not stopped at, so keys stored past them stay
			// reachable.
			if( state == FULL && _set[i] == value )
			{
				return i;
			}
			i = ( i + 1 ) & mask;
		}
		return -1;
	}

	/**
	 * @return the slot to store value in, or -index-1 if value is already held at index
	 */
	protected int insertionIndex( int value )
	{
		// Looking the value up first keeps a key from being stored twice when an earlier REMOVED
		// slot would take it.
		int existing = index( value );
		if( existing >= 0 )
		{
			return -existing - 1;
		}
		int mask = _states.length - 1;
		int i = hash( value ) & mask;
		// Takes the first FREE or REMOVED slot. The growth rule keeps at least half the slots
		// unused, so this loop ends.
		while( _states[i] == FULL )
		{
			i = ( i + 1 ) & mask;
		}
		return i;
	}

	/**
	 * Marks slot i used; grows the table when it gets too full.
	 * @return true if the table was rebuilt (slot indices changed)
	 */
	protected boolean postInsert( int i, byte previousState )
	{
		_states[i] = FULL;
		_size++;
		// Reusing a REMOVED slot leaves the FREE count unchanged.
		if( previousState == FREE )
		{
			_free--;
		}
		// Used slots are FULL plus REMOVED. For example, in 64 slots, 20 full and 13 removed make
		// 66 > 64. That rebuilds at tableSize(21) = 64, which only drops the REMOVED marks.
		if( ( _size + ( _states.length - _size - _free ) ) * 2 > _states.length )
		{
			rehash( tableSize( _size + 1 ) );
			return true;
		}
		return false;
	}

	protected void removeAt( int index )
	{
		// Marked REMOVED, not FREE, so that probe chains through this slot stay intact; _free is
		// unchanged.
		_states[index] = REMOVED;
		_size--;
	}

	/**
	 * Rebuilds the table with the given capacity.
	 */
	protected abstract void rehash( int newCapacity );
}
