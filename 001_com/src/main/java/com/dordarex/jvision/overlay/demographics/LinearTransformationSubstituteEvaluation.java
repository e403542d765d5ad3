/*
 * Substitution that maps each numeric value to value*slope + intercept before it is formatted.
 * Argument names are matched ignoring case, and unknown names are ignored. A value that cannot be
 * parsed logs a warning and keeps the default of slope 1 or intercept 0, and a repeated name
 * overwrites the earlier value.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.mappingfonts.model.NamedArgument;

import java.util.List;

class LinearTransformationSubstituteEvaluation extends AbstractSubstituteEvaluation {

	private static final ALogger logger = ALogger.getLogger(LinearTransformationSubstituteEvaluation.class);

	private double intercept = 0;
	private double slope = 1;

	LinearTransformationSubstituteEvaluation(List<NamedArgument> arguments) {
		if (arguments != null) {
			for (NamedArgument argument : arguments) {
				if ("slope".equalsIgnoreCase(argument.getName())) { //$NON-NLS-1$
					try {
						this.slope = Double.parseDouble(argument.getValue());
					} catch (Exception ex) {
						logger.warn("Argument slope for linear evaluation method."); //$NON-NLS-1$
					}
				} else if ("intercept".equalsIgnoreCase(argument.getName())) { //$NON-NLS-1$
					try {
						this.intercept = Double.parseDouble(argument.getValue());
					} catch (Exception ex) {
						logger.warn("Argument intercept for linear evaluation method."); //$NON-NLS-1$
					}
				}
			}
		}
	}

	@Override
	protected double transformDouble(double doubleValue) {
		// With slope 0.5 and intercept 10, a stored 40 becomes 30, which "#.##" shows as "30".
		return doubleValue * slope + intercept;
	}

}
