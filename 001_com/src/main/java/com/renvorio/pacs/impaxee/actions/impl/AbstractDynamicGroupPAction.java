/*
 * Base for submenu actions whose children come from a SubactionCache that calls back into this
 * provider. Performing the group itself throws, and it counts as enabled only while the cache
 * yields a non-empty subaction array.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;

import java.awt.Component;

import org.apache.commons.lang3.ArrayUtils;

public abstract class AbstractDynamicGroupPAction extends AbstractPAction implements SubactionCache.ISubactionProvider {

	@Override
	public boolean perform(Component uiComponent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public ActionType getActionType() {
		return ActionType.Submenu;
	}
	
	@Override
	protected boolean isEnabledImpl() {
		return ArrayUtils.isNotEmpty(getSubactions());
	}
	
	private final SubactionCache subActionCache = new SubactionCache();

	@Override
	public PAction[] getSubactions() {
		return subActionCache.getSubactions(this);
	}
}
