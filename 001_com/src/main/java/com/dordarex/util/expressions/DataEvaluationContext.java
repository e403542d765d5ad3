/*
 * Evaluation context over a single data object that serves as the data source; getVisual always
 * returns null.
 */
package com.dordarex.util.expressions;

import com.dordarex.base.data.IDataObject;

public class DataEvaluationContext
	implements IEvaluationContext
{
	private final IDataObject data;

	public DataEvaluationContext( IDataObject dataEvaluable )
	{
		data = dataEvaluable;
	}

	public IDataObject getDataObject()
	{
		return data;
	}
	
	public IEvaluableData getData()
	{
		return data;
	}

	public IEvaluablePrivateData getVisual()
	{
		return null;
	}
}
