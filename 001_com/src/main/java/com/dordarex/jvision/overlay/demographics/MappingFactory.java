/*
 * Builds each mapping as a QuadMapping for the context, passing four nulls and the left-right swap
 * flag.
 */
package com.dordarex.jvision.overlay.demographics;

import com.dordarex.util.expressions.IEvaluationContext;

public abstract class MappingFactory {

	public static Mapping getMapping(IEvaluationContext ec, boolean swapLR) {
		return new QuadMapping(ec, null, null, null, null, swapLR);
	}

}
