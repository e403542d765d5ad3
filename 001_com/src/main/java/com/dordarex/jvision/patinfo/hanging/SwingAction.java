package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.Messages;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class SwingAction extends AbstractAction {

	private final ISwingPopupAction action;


	/**
	 * The caption and tooltip are looked up from baseKey + ".Text" and baseKey + ".ToolTip".
	 */
	public SwingAction(ISwingPopupAction action, String baseKey) {
		super(Messages.getString(baseKey + ".Text")); //$NON-NLS-1$
		putValue(SHORT_DESCRIPTION, Messages.getString(baseKey+ ".ToolTip")); //$NON-NLS-1$
				
		this.action = action;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Component trigger = waitCursor(e);

		// The finally block resets the wait cursor even if the action throws. The same component,
		// possibly null, is passed to both cursor calls.
		try {
			action.performAction(trigger);
		} finally {
			CursorUtil.resetWaitCursor(trigger);
		}
	}

	/**
	 * Set the Wait Cursor for associated Component
	 * 
	 * @param actionEvent
	 *            the triggering event, may be <code>null</code>
	 * @return source of {@link ActionEvent} when source is instance of Component,
	 *         <code>null</code> otherwise
	 */
	private Component waitCursor(ActionEvent actionEvent) {
		Object actionSource = actionEvent != null ? actionEvent.getSource() : null;
		Component c = actionSource instanceof Component ? (Component) actionSource : null;

		// Set wait cursor
		CursorUtil.setWaitCursor(c);

		return c;
	}

}
