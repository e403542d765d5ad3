/*
 * Base for data actions that work on the current screen's OnlyOneStudyChooser. The outer class
 * offers only the CurrentScreen scope and accepts only screen data providers. The inner action
 * looks up the screen and hands its chooser to the abstract perform overload, so subclasses
 * implement only the chooser-level step.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyChooser;
import com.dordarex.jvision.vis.VisScreen2;

import java.awt.Component;

abstract class AbstractOnlyOneStudyDataAction extends AbstractPDataAction {

	AbstractOnlyOneStudyDataAction() {
		// standard constructor
	}

	/**
	 * Passes doNotInit through to the AbstractPDataAction constructor, for subclasses that need
	 * that variant.
	 */
	AbstractOnlyOneStudyDataAction(boolean doNotInit) {
		super(doNotInit);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] {PDataScope.CurrentScreen};
	}

	@Override
	public boolean canHandleDataProvider(PDataProvider.ProviderType provider) {
		return provider == PDataProvider.ProviderType.Screen;
	}

	// *****************************************************************************
	// *** Inner Class
	// *****************************************************************************

	abstract class AbstractOnlyOneStudyAction extends AbstractPDataAction.AbstractInnerPAction {

		AbstractOnlyOneStudyAction(String iconName, PDataScope scope, PDataProvider dataProvider) {
			super(iconName, scope, dataProvider);
		}

		AbstractOnlyOneStudyAction(PDataScope scope, PDataProvider dataProvider) {
			super(scope, dataProvider);
		}

		@Override
		public String getGroupName() {
			return HANGINGS_GROUP;
		}

		@Override
		public boolean perform(Component uiComponent) {
			VisScreen2 screen = getScreen();
			// Without a current screen there is nothing to act on, so perform returns false before
			// notifying listeners.
			if (screen == null) {
				return false;
			}

			notifyActionPerformed();
			// The chooser-level overload's result becomes the result of the whole action.
			return perform(screen.getOnlyOneStudyChooser());
		}

		/**
		 * Performs the action with the given {@link OnlyOneStudyChooser}.
		 * 
		 * @param onlyOneStudyChooser the OnlyOneStudyChooser to be used
		 * 
		 * @return {@code true} if the action was successful, {@code false} otherwise
		 */
		abstract boolean perform(OnlyOneStudyChooser onlyOneStudyChooser);
	}
}
