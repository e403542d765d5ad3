package com.dordarex.config.mappingfonts.model.enums;

import com.renvorio.pacs.impaxee.Messages;

/**
 * Enumeration indicating the evaluation method used for the substitute creation.
 *
 * <p>Each method carries a localized {@link #description}.
 */
public enum EvaluationMethod {
	DEFAULT(Messages.getString("EvaluationMethod.SubstituteEvaluationDefault")), //$NON-NLS-1$
	LINEAR_TRANSFORMATION(Messages.getString("EvaluationMethod.SubstituteEvaluationLinearTransformation")); //$NON-NLS-1$

	private String description;

	private EvaluationMethod(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
