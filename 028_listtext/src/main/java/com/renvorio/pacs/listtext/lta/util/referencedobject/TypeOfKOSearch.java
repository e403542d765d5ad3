/*
 * Three search scopes whose display text is looked up in the localized messages under
 * TypeOfKOSearch plus the constant name.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.listtext.integration.Messages;

public enum TypeOfKOSearch {
	Source, Configured, All;

	@Override
	public String toString() {
		return Messages.getString("TypeOfKOSearch." + name()); //$NON-NLS-1$
	}

}
