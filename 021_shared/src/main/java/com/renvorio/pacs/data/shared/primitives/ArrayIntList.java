/*
 * Keeps ints in an array whose first _size slots hold the elements in order; the later slots are
 * spare capacity. Inserts and removals shift the tail with System.arraycopy, and lookups scan
 * linearly. Each structural change bumps _modCount so the inner list iterators, which share the
 * array and size, can detect changes made around them.
 */
package com.renvorio.pacs.data.shared.primitives;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.NoSuchElementException;

/**
 * An {@link IntList} backed by a growing int array.
 */
public class ArrayIntList implements IntList
{
	/**
	 * Never shorter than one slot, so the doubling in ensureCapacity always grows it.
	 */
	private int[] _data;

	private int _size;

	/** changed on every structural modification, checked by the iterators */
	private int _modCount;

	public ArrayIntList()
	{
		this( 8 );
	}

	public ArrayIntList( int initialCapacity )
	{
		// An initial capacity of zero or less still allocates one slot.
		_data = new int[Math.max( initialCapacity, 1 )];
	}

	private void ensureCapacity( int capacity )
	{
		if( capacity > _data.length )
		{
			// Grows to the larger of the need and twice the current length. For example, 8 slots
			// needing 9 become 16, while needing 20 gives 20.
			_data = Arrays.copyOf( _data, Math.max( capacity, _data.length * 2 ) );
		}
	}

	private void checkIndex( int offset, int limit )
	{
		// Callers choose the limit: _size for reading or replacing an element, and _size + 1 where
		// an insert may go at the end.
		if( offset < 0 || offset >= limit )
		{
			throw new IndexOutOfBoundsException( "index " + offset + ", size " + _size );
		}
	}

	@Override
	public int size()
	{
		return _size;
	}

	@Override
	public boolean isEmpty()
	{
		return _size == 0;
	}

	@Override
	public boolean contains( int entry )
	{
		return indexOf( entry ) >= 0;
	}

	@Override
	public int get( int offset )
	{
		checkIndex( offset, _size );
		return _data[offset];
	}

	@Override
	public int set( int offset, int value )
	{
		checkIndex( offset, _size );
		int previous = _data[offset];
		// Replacing a value is not structural, so _modCount is left unchanged.
		_data[offset] = value;
		return previous;
	}

	@Override
	public boolean add( int element )
	{
		add( _size, element );
		return true;
	}

	@Override
	public void add( int offset, int value )
	{
		checkIndex( offset, _size + 1 );
		ensureCapacity( _size + 1 );
		// Shifts the _size - offset elements at and after offset one slot right; capacity was
		// ensured first, so the copy never runs past the array. An append has zero to move.
		System.arraycopy( _data, offset, _data, offset + 1, _size - offset );
		_data[offset] = value;
		_size++;
		_modCount++;
	}

	@Override
	public int removeElementAt( int offset )
	{
		checkIndex( offset, _size );
		int previous = _data[offset];
		// Closes the gap by shifting the tail left; the old last slot keeps a stale copy beyond
		// _size that is never read.
		System.arraycopy( _data, offset + 1, _data, offset, _size - offset - 1 );
		_size--;
		_modCount++;
		return previous;
	}

	@Override
	public boolean removeElement( int entry )
	{
		int i = indexOf( entry );
		if( i < 0 )
		{
			return false;
		}
		removeElementAt( i );
		return true;
	}

	@Override
	public boolean addAll( int offset, IntCollection values )
	{
		// The values are taken before any change, so adding the list to itself copies its old
		// contents; for example, [1,2] becomes [1,2,1,2].
		int[] toAdd = values.toArray();
		checkIndex( offset, _size + 1 );
		ensureCapacity( _size + toAdd.length );
		System.arraycopy( _data, offset, _data, offset + toAdd.length, _size - offset );
		System.arraycopy( toAdd, 0, _data, offset, toAdd.length );
		_size += toAdd.length;
		_modCount++;
		// Reports a change only if some value was added, though _modCount has risen even for an
		// empty collection.
		return toAdd.length > 0;
	}

	@Override
	public boolean addAll( IntCollection collection )
	{
		return addAll( _size, collection );
	}

	@Override
	public boolean containsAll( IntCollection collection )
	{
		for( int value : collection.toArray() )
		{
			if( !contains( value ) )
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean retainAll( IntCollection collection )
	{
		// Compacts in place, with j as the next write slot, so kept elements keep their order and
		// each duplicate is tested on its own. _modCount changes only when something was dropped.
		int j = 0;
		for( int i = 0; i < _size; i++ )
		{
			if( collection.contains( _data[i] ) )
			{
				_data[j++] = _data[i];
			}
		}
		boolean changed = j != _size;
		_size = j;
		if( changed )
		{
			_modCount++;
		}
		return changed;
	}

	@Override
	public boolean removeAll( IntCollection collection )
	{
		// Same compaction as retainAll, with the test reversed.
		int j = 0;
		for( int i = 0; i < _size; i++ )
		{
			if( !collection.contains( _data[i] ) )
			{
				_data[j++] = _data[i];
			}
		}
		boolean changed = j != _size;
		_size = j;
		if( changed )
		{
			_modCount++;
		}
		return changed;
	}

	@Override
	public void clear()
	{
		// Only resets the size; the old values stay in the array as spare capacity.
		_size = 0;
		_modCount++;
	}

	@Override
	public int indexOf( int value )
	{
		for( int i = 0; i < _size; i++ )
		{
			if( _data[i] == value )
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int lastIndexOf( int value )
	{
		for( int i = _size - 1; i >= 0; i-- )
		{
			if( _data[i] == value )
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns a new list holding a copy of the elements from strt (inclusive) to end (exclusive).
	 */
	@Override
	public IntList subList( int strt, int end )
	{
		// strt == end is allowed and gives an empty list, whose capacity is still raised to one
		// slot by the constructor.
		if( strt < 0 || end > _size || strt > end )
		{
			throw new IndexOutOfBoundsException( strt + ".." + end + ", size " + _size );
		}
		ArrayIntList result = new ArrayIntList( end - strt );
		System.arraycopy( _data, strt, result._data, 0, end - strt );
		result._size = end - strt;
		return result;
	}

	@Override
	public int[] toArray()
	{
		return Arrays.copyOf( _data, _size );
	}

	@Override
	public int[] toArray( int[] array )
	{
		// A large enough array is filled and returned with its slots past _size untouched; a null
		// or short one gets a new exact-size copy instead.
		if( array == null || array.length < _size )
		{
			return toArray();
		}
		System.arraycopy( _data, 0, array, 0, _size );
		return array;
	}

	@Override
	public IntIterator iterator()
	{
		return listIterator();
	}

	@Override
	public IntListIterator listIterator()
	{
		return listIterator( 0 );
	}

	@Override
	public IntListIterator listIterator( int start )
	{
		checkIndex( start, _size + 1 );
		return new ListItr( start );
	}

	@Override
	public boolean equals( Object other )
	{
		if( this == other )
		{
			return true;
		}
		if( !( other instanceof IntList ) )
		{
			return false;
		}
		IntList list = (IntList) other;
		// Equal to any IntList holding the same values in the same order, read through get.
		if( list.size() != _size )
		{
			return false;
		}
		for( int i = 0; i < _size; i++ )
		{
			if( list.get( i ) != _data[i] )
			{
				return false;
			}
		}
		return true;
	}

	@Override
	public int hashCode()
	{
		int hash = 1;
		for( int i = 0; i < _size; i++ )
		{
			// Same 31-based formula as java.util.List.hashCode, e.g. [1,2] gives 31*(31*1+1)+2 =
			// 994.
			hash = 31 * hash + _data[i];
		}
		return hash;
	}

	@Override
	public String toString()
	{
		return Arrays.toString( toArray() );
	}

	private class ListItr implements IntListIterator
	{
		private int _cursor;

		/** index of the element returned last, -1 after add/remove */
		private int _last = -1;

		/**
		 * Snapshot of _modCount at creation. Changes made through this iterator refresh it, while
		 * changes made directly on the list make the next checked call throw.
		 */
		private int _expectedModCount = _modCount;

		ListItr( int start )
		{
			_cursor = start;
		}

		private void checkModification()
		{
			if( _expectedModCount != _modCount )
			{
				throw new ConcurrentModificationException();
			}
		}

		@Override
		public boolean hasNext()
		{
			// Does not check for modification; next does.
			return _cursor < _size;
		}

		@Override
		public boolean hasPrevious()
		{
			return _cursor > 0;
		}

		@Override
		public int next()
		{
			checkModification();
			if( _cursor >= _size )
			{
				throw new NoSuchElementException();
			}
			// The cursor sits between elements: next returns the element after it and moves right,
			// previous moves left and returns the element it passes. For example, from cursor 2,
			// previous returns index 1.
			_last = _cursor++;
			return _data[_last];
		}

		@Override
		public int nextIndex()
		{
			return _cursor;
		}

		@Override
		public int previous()
		{
			checkModification();
			if( _cursor <= 0 )
			{
				throw new NoSuchElementException();
			}
			_last = --_cursor;
			return _data[_last];
		}

		@Override
		public int previousIndex()
		{
			return _cursor - 1;
		}

		@Override
		public void remove()
		{
			checkModification();
			if( _last < 0 )
			{
				throw new IllegalStateException();
			}
			removeElementAt( _last );
			// After next, the removed element was before the cursor, so the cursor steps back;
			// after previous, it was at the cursor, and the cursor stays.
			if( _last < _cursor )
			{
				_cursor--;
			}
			_last = -1;
			_expectedModCount = _modCount;
		}

		@Override
		public void set( int value )
		{
			checkModification();
			if( _last < 0 )
			{
				throw new IllegalStateException();
			}
			// Needs a preceding next or previous with no add or remove since; set is not
			// structural, so the expected count is left alone.
			ArrayIntList.this.set( _last, value );
		}

		@Override
		public void add( int value )
		{
			checkModification();
			// Inserts at the cursor and steps past the new value, so a following next returns the
			// element that came after it. set and remove then throw until next or previous is
			// called.
			ArrayIntList.this.add( _cursor++, value );
			_last = -1;
			_expectedModCount = _modCount;
		}
	}
}
