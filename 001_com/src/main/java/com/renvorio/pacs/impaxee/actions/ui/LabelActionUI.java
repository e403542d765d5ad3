/*
 * Shows a non-executable action as a centred label with its caption and small icons, and keeps it
 * current through one action listener. The listener follows the enabled state, ignores selection
 * changes, and on a content change either reruns the full update when icons changed or only copies
 * the new text and tooltip.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Layer between PAction and Label Component (UI)
 */
public class LabelActionUI extends AbstractActionUI<JLabel> {

	private InternalActionListener actionListener;

	public LabelActionUI(PAction action, JLabel label, ActionUIScope scope) {
		super(action, label, scope);
		// Checked only when assertions are enabled; otherwise an executable action is shown like
		// any other.
		assert (!ActionUIUtilities.isExecutable(action)) : "create label-action-ui error: action is executable!";
		bind();
	}

	/**
	 * @see AbstractActionUI#updateComponent(PAction, JComponent, ActionUIScope)
	 */
	@Override
	protected void updateComponent(PAction action, JLabel label, ActionUIScope scope) {
		super.updateComponent(action, label, scope);

		label.setText(action.getCaption());
		// The argument true asks the action for its small icon variants.
		label.setIcon(action.getIcon(true));
		label.setDisabledIcon(action.getDisabledIcon(true));
		label.setHorizontalAlignment(SwingConstants.CENTER);
		label.setVerticalAlignment(SwingConstants.CENTER);
	}

	/**
	 * @see AbstractActionUI#registerListeners(PAction, JComponent)
	 */
	@Override
	protected void registerListeners(PAction action, JLabel label) {
		// The listener is created once and reused if listeners are registered again.
		if (this.actionListener == null) {
			this.actionListener = new InternalActionListener();
		}
		action.addListener(this.actionListener);
	}

	/**
	 * @see AbstractActionUI#unregisterListeners(PAction, JComponent)
	 */
	@Override
	protected void unregisterListeners(PAction action, JLabel label) {
		if (this.actionListener != null) {
			action.removeListener(this.actionListener);
		}
	}

	private class InternalActionListener implements PActionListener {

		@Override
		public void enabledStateChanged(boolean newState) {
			getComponent().setEnabled(newState);
		}

		@Override
		public void selectionStateChanged(boolean newState) {
			// Nothing to do
		}
		
		/**
		 *@see com.renvorio.pacs.impaxee.actions.PActionListener#contentChanged(java.lang.String, java.lang.String, boolean) 
		 */
		@Override
		public void contentChanged(String text, String tooltip, boolean iconsChanged) {
			JLabel label = getComponent();
			// Icon changes need the full update; otherwise the text and tooltip come straight from
			// the event arguments.
			if (iconsChanged) {
				updateComponent();
			} else {
				label.setText(text);
				label.setToolTipText(tooltip);
			}
		}
	}

}
