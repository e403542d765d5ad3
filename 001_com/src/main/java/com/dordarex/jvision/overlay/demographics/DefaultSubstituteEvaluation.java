/*
 * Identity transform: numeric values are formatted exactly as read.
 */
package com.dordarex.jvision.overlay.demographics;

class DefaultSubstituteEvaluation extends AbstractSubstituteEvaluation {

	@Override
	protected double transformDouble(double doubleValue) {
		return doubleValue;
	}

}
