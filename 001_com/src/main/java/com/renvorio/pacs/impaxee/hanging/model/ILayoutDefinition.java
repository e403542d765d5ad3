/*
 * Holds an ordered set of screen layouts under one main layout type, and lets callers add, remove
 * and list them.
 */
package com.renvorio.pacs.impaxee.hanging.model;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;

public interface ILayoutDefinition {
	
	/**
	 * Creates a screen layout from a type string and returns it; the other overload adds one that
	 * already exists.
	 */
	public IScreenLayoutDefinition appendScreenLayout(String type);

	public void appendScreenLayout(IScreenLayoutDefinition screenLayout);
	
	public boolean removeScreenLayout(IScreenLayoutDefinition sl);

	public IScreenLayoutDefinition[] screenLayouts();

	public MainLayoutType getType();

	public void setType(MainLayoutType mainLayoutType);
	
}
