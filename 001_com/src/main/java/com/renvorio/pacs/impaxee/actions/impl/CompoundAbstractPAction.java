/*
 * Submenu action built from the array of subactions passed to init; it is available or enabled
 * when any of its subactions is. It listens to its subactions, so a change in a child's enabled
 * state makes it re-evaluate and republish its own enabled state. Performing it directly throws.
 */
package com.renvorio.pacs.impaxee.actions.impl;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public abstract class CompoundAbstractPAction extends AbstractPAction implements PActionListener {
	private PAction[] actions;

	public CompoundAbstractPAction(String iconName){
		super(iconName);
	}

	public CompoundAbstractPAction() {
		this(null);
	}

	protected final void init(PAction[] subActions) {
		actions = subActions;

		// Scans for the first unavailable subaction, and only then builds a filtered copy, so the
		// array is kept as given when every entry is available; for example, [A, B unavailable, C]
		// becomes [A, C].
		for (PAction el : actions) {
			if (! el.isAvailable()) {
				List<PAction> list = new ArrayList<>(actions.length - 1);
				for (PAction item : actions) {
					if (item.isAvailable()) {
						list.add(item);
					}
				}
				actions = list.toArray(new PAction[list.size()]);
				break;
			}
		}

		// Subscribes to each remaining subaction only when isUpdatingListeners is true, which is
		// what the base class returns by default.
		if (isUpdatingListeners()) {
			for (PAction el : actions) {
				el.addListener(this);
			}
		}
	}

	protected final void init(List<PAction> list) {
		init(list.toArray(new PAction[list.size()]));
	}

	@Override
	public String getToolTipText() {
		return null;
	}

	@Override
	public PAction[] getSubactions() {
		return actions;
	}

	@Override
	public PAction.ActionType getActionType() {
		return PAction.ActionType.Submenu;
	}

	@Override
	public boolean isAvailable() {
		for (PAction action : actions) {
			if (action.isAvailable()) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected boolean isEnabledImpl() {
		for (PAction action : actions) {
			if (action.isEnabled()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isEnabled(VisData current) {
		for (PAction action : actions) {
			if (action.isEnabled(current)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean perform(Component component) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void contentChanged(String text, String tooltip, boolean iconsChanged) {
		// nothing to do
	}

	@Override
	public void enabledStateChanged(boolean newState) {
		// A child's change triggers re-evaluation through isEnabledImpl, and this action notifies
		// its own listeners only if its combined result flipped.
		fireEnabledChanged();
	}

	@Override
	public void selectionStateChanged(boolean newState) {
		// nothing to do
	}
}
