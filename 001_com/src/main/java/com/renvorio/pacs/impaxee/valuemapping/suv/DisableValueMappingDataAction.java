/*
 * Offers an action that removes the value mapping of the current display, available only while
 * automated tests run. It broadcasts a default option with no unit to all visuals as a
 * value-mapping-changed event. It then refreshes the SUV action's selection, following the same
 * steps the SUV actions take after a frame arrives.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.valuemapping.DefaultValueMappingOption;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;

class DisableValueMappingDataAction extends AbstractPDataAction {

	public static final String ID = "NO_VALUE_MAPPING";

	/**
	 * Shared by every action instance; its label supplies the caption and its null description the
	 * tooltip.
	 */
	private static final DefaultValueMappingOption VALUE_MAPPING_FACTORY = new DefaultValueMappingOption(null);

	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new DisableValueMappingAction(scope, dataProvider);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentDisplay };
	}

	@Override
	public String getID() {
		return ID;
	}

	private class DisableValueMappingAction extends AbstractInnerPAction {

		DisableValueMappingAction(PDataScope scope, PDataProvider provider) {
			super(scope, provider);
		}
		
		@Override
		public boolean isAvailable() {
			// only support for GUI tests
			return Product.isRunningAutoTests();
		}

		@Override
		public String getCaption() {
			return VALUE_MAPPING_FACTORY.getLabel();
		}

		@Override
		public String getGroupName() {
			return "INTERNAL";
		}

		@Override
		public String getToolTipText() {
			return VALUE_MAPPING_FACTORY.getDescription();
		}

		@Override
		public boolean perform(Component uiComponent) {
			VisDisplay2 vd = getVisDisplay();
			notifyActionPerformed();
			TEvent t = new TEvent(TEvent.EVENTID_VALUE_MAPPING_CHANGED);
			TEventDispatch.sendEventToVis(vd, t, VALUE_MAPPING_FACTORY, TEventDispatch.ALL_VISUALS);

			// Only displays that carry an action with id SUV get its forcedSelectionChanged call.
			if (vd.hasAction("SUV")) {
				vd.getAction("SUV").forcedSelectionChanged();
			}

			return true;
		}

	}

}
