/*
 * Lists the policies for including prior studies, from none to all, including first N and first N
 * plus the last. Each has a localized description read once, when the enum class initializes.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

import com.renvorio.pacs.impaxee.Messages;

public enum UsePriors {
	NO_PRIORS(Messages.getString("UsePriors.NoPriors")), //$NON-NLS-1$
	FIRST_X_PRIORS(Messages.getString("UsePriors.UseFirstNPriors")), //$NON-NLS-1$
	FIRST_X_PRIORS_WITH_LAST(Messages.getString("UsePriors.UseFirstNPriorsPlusLast")), //$NON-NLS-1$
	ALL_PRIORS(Messages.getString("UsePriors.UseAllPriors")); //$NON-NLS-1$

	private String description;
	private UsePriors(String description) {
		this.description = description;
	}
	public String getDescription() {
		return description;
	}
}
