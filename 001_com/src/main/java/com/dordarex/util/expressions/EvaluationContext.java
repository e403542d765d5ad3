/*
 * Evaluation context that pairs a data source with a visual source; BooleanExpression passes null
 * as the visual source for plain data.
 */
package com.dordarex.util.expressions;

public class EvaluationContext
	implements IEvaluationContext
{
	private final IEvaluableData data;
	private final IEvaluablePrivateData visual;

	public EvaluationContext(IEvaluableData dataEvaluable,
		 IEvaluablePrivateData visualEvaluable)
	{
		data = dataEvaluable;
		visual = visualEvaluable;
	}

	public IEvaluableData getData()
	{
		return data;
	}

	public IEvaluablePrivateData getVisual()
	{
		return visual;
	}
}
