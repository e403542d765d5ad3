/*
 * Base for reset actions that broadcast one fixed event to displays. The subclass supplies the
 * event ID at construction, and the outer class offers only the CurrentDisplay scope. The inner
 * action collects the target displays and sends a TEvent with that ID to all of them.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.List;

abstract class AbstractResetDataAction extends AbstractPDataAction {

	/**
	 * Read by every inner action created from this instance, so they all send the same event type.
	 */
	private final int eventID;

	AbstractResetDataAction(int eventID) {
		this.eventID = eventID;
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentDisplay };
	}

	@Override
	public boolean canHandleDataProvider(PDataProvider.ProviderType provider) {
		return false;
	}

	// *****************************************************************************
	// *** Inner Class
	// *****************************************************************************

	abstract class AbstractResetAction extends AbstractPDataAction.AbstractInnerPAction {

		AbstractResetAction(PDataScope scope, PDataProvider dataProvider) {
			super(scope, dataProvider);
		}

		AbstractResetAction(String iconName, PDataScope scope, PDataProvider dataProvider) {
			super(iconName, scope, dataProvider);
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public boolean perform(Component uiComponent) {

			notifyActionPerformed();

			List<VisDisplay2> displays;
			// With a scope, the displays come from the scope lookup; with a null scope, the data
			// provider's own display list is used.
			if (scope != null) {
				displays = getVisDisplays(scope);
			} else {
				displays = provider.getVisDisplays();
			}

			// A new TEvent is built on each call, so no event object is shared between performs.
			TEventDispatch.sendEvent(displays, new TEvent(eventID), null, true);
			return true;
		}
	}
}
