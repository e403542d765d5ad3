package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;

import java.awt.Component;
import java.util.List;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * Helpers that build the action combo box and its label for screen settings.
 */
public abstract class HangingActionSelection {
	/**
		 * Creates an HangingActionCombobox with all possible actions for a Screen.
		 * If actionID != null and not "" it's selected.
		 * @param componentFactory ComponentFactory to create gui-components with
		 * @param actionID id of the action to be preselected or null
		 * @return JComboBox with all available Actions for a Screen and the specified actionID preselected
		 */
		public static JComboBox<PAction> createActionComboBox(IComponentFactory componentFactory, String actionID) {
			
			// Built as a Vector because the factory's combo box takes one as its model content.
			Vector<PAction> actions = new Vector<PAction>();
			List<PAction> allActions = PActionRegistry.getAllActions(PDataProvider.ProviderType.Screen);

			PAction selected = null;
			// The first entry is an empty placeholder action, so "no action" stays selectable and
			// is shown when actionID is null or matches no action.
			actions.add(new DummyPAction());
			for (PAction action : allActions) {
				if (action.invokableByHangingProtocol()) {
					actions.add(action);
					// The empty string is never matched here, since the placeholder is added
					// outside the loop; the placeholder is then left selected by default.
					if (actionID != null && action.getID().equals(actionID)) {
						selected = action;
					}
				}
			}
			JComboBox<PAction> cb = componentFactory.createComboBox(actions);
			if (selected != null) {
				cb.setSelectedItem(selected);
			}
			return cb;
		}

		/**
		 * Creates the label shown in front of the action combo box.
		 */
		public static JLabel createActionLabel(IComponentFactory componentFactory) {
			return componentFactory.createLabel(Messages
					.getString("HangingSettings.Action") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		/**
		 * Placeholder for "no action": empty id and caption, and perform does nothing and reports
		 * false.
		 */
		private static class DummyPAction extends AbstractPAction {
			/* (non-Javadoc)
			 * @see com.renvorio.pacs.impaxee.actions.PAction#getID()
			 */
			@Override
			public String getID() {
				return ""; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.renvorio.pacs.impaxee.actions.IAction#getGroupName()
			 */
			@Override
			public String getGroupName() {
				return ""; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.renvorio.pacs.impaxee.actions.PAction#getCaption()
			 */
			@Override
			public String getCaption() {
				return ""; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.renvorio.pacs.impaxee.actions.PAction#getToolTipText()
			 */
			@Override
			public String getToolTipText() {
				return ""; //$NON-NLS-1$
			}

			/* (non-Javadoc)
			 * @see com.renvorio.pacs.impaxee.actions.PAction#perform(java.awt.Component)
			 */
			@Override
			public boolean perform(Component uiComponent) {
				return false;
			}
		}
}
