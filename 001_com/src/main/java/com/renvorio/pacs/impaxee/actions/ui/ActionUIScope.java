package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.Messages;

/**
 * Hint: pls. NEVER FORGET to update {@link #toString() method of the enums}!
 */
public enum ActionUIScope {

	Other,
	VisMenu,
	TopToolbar,
	DisplayToolbar;

	@Override
	public String toString() {
		// Localized names come from Messages. The empty string is returned only for a constant
		// added to the enum without a matching branch here.
		if(equals(Other))
			return Messages.getString("ActionUIScope.Other"); //$NON-NLS-1$
		if(equals(VisMenu))
			return Messages.getString("ActionUIScope.VisMenu"); //$NON-NLS-1$
		if(equals(TopToolbar))
			return Messages.getString("ActionUIScope.TopToolbar"); //$NON-NLS-1$
		if(equals(DisplayToolbar))
			return Messages.getString("ActionUIScope.DisplayToolbar"); //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}
}
