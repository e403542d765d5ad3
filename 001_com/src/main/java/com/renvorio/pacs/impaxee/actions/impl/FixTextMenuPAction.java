/*
 * Variant of the fixed text action that reports type None instead of TextLabel; performing it does
 * nothing and returns false, where the parent throws.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;

import java.awt.Component;

/**
 * Text menu anonymous action
 */
public class FixTextMenuPAction extends FixTextPAction {
	
	public FixTextMenuPAction(String text) {
		super(text);
	}
	

	@Override
	public PAction.ActionType getActionType() {
		return PAction.ActionType.None;
	}
	

	public boolean perform(Component uiComponent) {
		return false;
	}
}
