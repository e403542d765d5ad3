/*
 * Keeps the values in an array parallel to the inherited keys and states, so _values[i] belongs to
 * the key in slot i. Allocation, clearing, removal and rehashing are overridden to keep both
 * arrays in step.
 */
package com.renvorio.pacs.data.shared.primitives;

/**
 * A map from primitive int keys to objects.
 */
public class IntHashMap<V> extends IntHash
{
	/**
	 * Must have no initializer: setUp fills it from the IntHash constructor, before this class's
	 * initializers would run and reset it.
	 */
	private Object[] _values;

	public IntHashMap()
	{
		super();
	}

	public IntHashMap( int initialCapacity )
	{
		super( initialCapacity );
	}

	@Override
	protected void setUp( int capacity )
	{
		super.setUp( capacity );
		_values = new Object[capacity];
	}

	/**
	 * @return the value previously mapped to key, or null
	 */
	@SuppressWarnings("unchecked")
	public V put( int key, V value )
	{
		int i = insertionIndex( key );
		// Negative means the key is already held. For example, -3 decodes to slot 2, whose value
		// is replaced while the size stays the same.
		if( i < 0 )
		{
			i = -i - 1;
			V previous = (V) _values[i];
			_values[i] = value;
			return previous;
		}
		// Read before postInsert marks the slot FULL, as only a FREE slot lowers the free count.
		byte previousState = _states[i];
		_set[i] = key;
		_values[i] = value;
		postInsert( i, previousState );
		return null;
	}

	@SuppressWarnings("unchecked")
	public V get( int key )
	{
		int i = index( key );
		return i < 0 ? null : (V) _values[i];
	}

	public boolean containsKey( int key )
	{
		return index( key ) >= 0;
	}

	/**
	 * @return the value that was mapped to key, or null
	 */
	@SuppressWarnings("unchecked")
	public V remove( int key )
	{
		int i = index( key );
		if( i < 0 )
		{
			return null;
		}
		V previous = (V) _values[i];
		removeAt( i );
		return previous;
	}

	@Override
	protected void removeAt( int index )
	{
		_values[index] = null;
		super.removeAt( index );
	}

	@Override
	public void clear()
	{
		super.clear();
		java.util.Arrays.fill( _values, null );
	}

	@Override
	protected void rehash( int newCapacity )
	{
		int[] oldSet = _set;
		Object[] oldValues = _values;
		byte[] oldStates = _states;
		setUp( newCapacity );
		for( int i = 0; i < oldStates.length; i++ )
		{
			if( oldStates[i] == FULL )
			{
				int j = insertionIndex( oldSet[i] );
				_set[j] = oldSet[i];
				_values[j] = oldValues[i];
				_states[j] = FULL;
				_size++;
				_free--;
			}
		}
	}
}
