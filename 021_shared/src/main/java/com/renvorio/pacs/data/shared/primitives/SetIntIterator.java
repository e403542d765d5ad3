package com.renvorio.pacs.data.shared.primitives;

/**
 * Implements IntIterator for use with Sets of primitive ints.
 */

class SetIntIterator extends PrimitiveIterator implements IntIterator
{
    /**
     * Kept typed as IntHash to read its _set array; the superclass holds the same object.
     */
    private final IntHash _ihash;

    public SetIntIterator( IntHash ihash )
    {
		super( ihash );
		_ihash = ihash;
    }

    @Override
	public int next()
    {
		// Must advance before reading, since _index points at the last returned slot; with no
		// further element this is expected to throw.
		moveToNextIndex();
		return _ihash._set[_index];
    }
}
