/*
 * Stores the predecessor passed to setPredecessor and returns it; subclasses supply every other
 * ILookupTable method.
 */
package com.renvorio.pacs.impaxee.gsts;

public abstract class AbstractLookupTable implements ILookupTable
{
	private ILookupTable predecessor;

	@Override
	public void setPredecessor(ILookupTable predecessor)
	{
		this.predecessor=predecessor;
	}

	public ILookupTable getPredecessor()
	{
		return predecessor;
	}
	
	

	
	
	
	
}
