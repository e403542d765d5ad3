/*
 * Builds, for a given data provider, a submenu of exclusive zoom choices taken from that provider:
 * normal, pixel 1:1 and, when available, true size. The outer data action only creates the inner
 * group action for each provider and advertises no scopes of its own. The inner action never
 * performs anything itself; it only exposes its sub-actions.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;

import java.awt.Component;
import java.util.Arrays;

/**
 * Creates {@link ZoomModeGroupAction} actions. 
 *
 */
public class ZoomModeDataGroupAction extends AbstractPDataAction {

	public static final String ID = "ZOOM_DATA_GROUP";
	
	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new ZoomModeGroupAction(dataProvider);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		// Returns an empty array, so no predefined scope is advertised for this group.
		return new PDataScope[0];
	}

	@Override
	public String getID() {
		return ID;
	}

	private class ZoomModeGroupAction extends AbstractInnerPAction {

		private PAction[] innerActions;

		public ZoomModeGroupAction(PDataProvider provider) {
			super(null, provider);
			innerActions = new PAction[] { 
				provider.getAction("ZOOM_NORMAL"),
				provider.getAction("ZOOM_PIXEL_1x1"),
				provider.getAction("ZOOM_TRUE_SIZE")
			};
			// Index 2 is the true-size entry, and copyOf(innerActions, 2) leaves only normal and
			// pixel 1:1. Availability is checked once, at construction, so later changes are not
			// reflected in this instance.
			if (!innerActions[2].isAvailable()) {
				// don't offer True Size when it is not available
				innerActions = Arrays.copyOf(innerActions, 2);
			}
		}

		@Override
		public String getCaption() {
			return Messages.getString("FixedActions.zoom.limited.ToolTip");
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public ActionType getActionType() {
			return ActionType.SubmenuExclusive; 
		}

		@Override
		public PAction[] getSubactions() {
			return innerActions;
		}

		@Override
		public boolean perform(Component uiComponent) {
			// Choices are made through the sub-actions of this exclusive submenu, so performing
			// the group itself is rejected.
			throw new UnsupportedOperationException();
		}

		@Override
		public String getToolTipText() {
			return null;	// no tooltip as it has subnodes
		}
	}
}
