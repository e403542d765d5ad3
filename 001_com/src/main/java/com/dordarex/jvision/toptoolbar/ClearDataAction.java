/*
 * Clears displays on user request in two scopes: CurrentDisplay for the active display and
 * AllDisplayed for every displayed one. createDataAction builds a ClearAction for each scope and
 * provider, and the scope picks its icon, caption and tooltip. perform collects the target
 * displays and calls clearByUser on each.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.List;

public class ClearDataAction extends AbstractPDataAction {

	public static final String ID = "CLEAR_DISPLAY"; //$NON-NLS-1$
	
	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new ClearAction(scope, dataProvider);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] {
				PDataScope.CurrentDisplay,
				PDataScope.AllDisplayed
		};
	}

	@Override
	public String getID() {
		return ID;
	}
	
	//*****************************************************************************
	//*** Inner Class
	//*****************************************************************************
	
	private class ClearAction extends AbstractPDataAction.AbstractInnerPAction {
		
		public ClearAction(PDataScope scope, PDataProvider dataProvider) {
			// AllDisplayed gets clear_screen.svg; any other scope, including null, gets
			// clear_display.svg.
			super(scope == PDataScope.AllDisplayed ? "clear_screen.svg" : "clear_display.svg", //$NON-NLS-1$ //$NON-NLS-2$
					scope, dataProvider);
		}
		
		@Override
		public String getCaption() {
			// Uses the same scope test as the icon: only AllDisplayed gets the all-displays texts.
			if (scope == PDataScope.AllDisplayed) {
				return Messages.getString("CustomActions1.clearAllDisplays.Caption"); //$NON-NLS-1$
			}
			return Messages.getString("CustomActions1.clearCurrentDisplay.Caption"); //$NON-NLS-1$
		}

		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}
		
		@Override
		public String getToolTipText() {
			if (scope == PDataScope.AllDisplayed) {
				return Messages.getString("CustomActions1.clearAllDisplays.ToolTip"); //$NON-NLS-1$
			}
			return Messages.getString("CustomActions1.clearCurrentDisplay.ToolTip"); //$NON-NLS-1$
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			
			List<VisDisplay2> displays;
			// With a scope, the displays come from the scope lookup. With a null scope they come
			// from the data provider, so a provider-based action clears exactly the provider's
			// displays.
			if (scope != null) {
				displays = getVisDisplays(scope);
			} else {
				displays = provider.getVisDisplays();
			}
			
			// An empty list clears nothing, and perform still returns true.
			for (VisDisplay2 vd : displays) {
				vd.clearByUser();
			}
			
			return true;
		}
	}
}
