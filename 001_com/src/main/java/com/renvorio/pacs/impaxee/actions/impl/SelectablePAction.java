/*
 * Base for actions that can be selected: isSelectable is final and always true, and subclasses
 * report their state through isSelected. The constructors only forward icon details to
 * AbstractPAction.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.plugin.IconDefinition;

/**
 *	Base class for selectable {@link com.renvorio.pacs.impaxee.actions.PAction}s. 
 */
public abstract class SelectablePAction extends AbstractPAction {
	
	public SelectablePAction() {
		super();
	}


	public SelectablePAction(String icon) {
		super(icon);
	}
	
	
	public SelectablePAction(IconDefinition iconDefinition) {
		super(iconDefinition);
	}
	
	
	public SelectablePAction(String iconName, Class<?> baseClass) {
		super(iconName, baseClass);
	}


	public final boolean isSelectable() {
		return true;
	}
	

	public abstract boolean isSelected();
}
