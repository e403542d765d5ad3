package com.dordarex.jvision.vis.layout;

/**
 * Implementation of {@link IStateLyt}.
 * <p>
 * It is only possible to create objects from this
 * very same class or from other classes within the same package.
 * 
 */
class StateLyt
implements IStateLyt
{

	/**
	 * Both fields are final, so a state object is an immutable snapshot.
	 */
	private final int columns;
	private final int rows;
	
	/**
	 *
	 * @see IStateLyt#getCols()
	 * @see IStateLyt#getRows()
	 */
	StateLyt(int columns, int rows)
	{
		// Values are stored without range checks.
		this.columns = columns;
		this.rows = rows;
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCols()
	{
		return this.columns;
	}
	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getRows()
	{
		return this.rows;
	}

}
