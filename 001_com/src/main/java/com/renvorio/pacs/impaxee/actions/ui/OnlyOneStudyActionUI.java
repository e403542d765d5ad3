/*
 * Binds a PAction to an OnlyOneStudyComponent through the base action UI, binding right away on
 * construction.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;

public class OnlyOneStudyActionUI extends AbstractActionUI<OnlyOneStudyComponent> {
	
	public OnlyOneStudyActionUI(PAction action, OnlyOneStudyComponent chooser,
			ActionUIScope scope) {
		super(action, chooser, scope);
		bind();
	}
}
