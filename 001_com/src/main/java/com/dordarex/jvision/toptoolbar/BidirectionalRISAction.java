/*
 * Persistent toggle for communication with the RIS, shown only when a RIS interface is available
 * and on by default. On a selection change, the new state is written to ReportingUtils and content
 * listeners are told. When communication is switched on, an active-image event also goes to the
 * last modified view's registered listeners.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.swing.util.ReportingUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePersistantPAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisData;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Action that toggles the communication with the RIS. Default: ON
 */
public class BidirectionalRISAction extends SelectablePersistantPAction {

	public static final String ID = "BIDIRECTIONAL_RIS"; //$NON-NLS-1$

	public BidirectionalRISAction() {
		super("riscomm", "riscomm.svg"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	protected boolean getDefaultValue() {
		return true;
	}
	
	@Override
	public KeyShortcut getDefaultShortcut() {
		// Ctrl+Shift+X by default.
		return new KeyShortcut(KeyEvent.VK_X, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK);
	}

	@Override
	public boolean isAvailable() {
		return ReportingUtils.isRISInterfaceAvailable();
	}

	@Override
	protected void selectionChangedImpl(boolean newState) {
		ReportingUtils.setRisCommunicationEnabled(newState);
		fireContentChanged(false);

		if (newState) {
			// send a RIS user action event to the last modified view once the communication is enabled
			TEvent e = new TEvent(TEvent.EVENTID_ACTIVE_IMAGE);
			// The event carries this fixed interaction modifier value to the registered listeners.
			e.interactionModifier = 678954;
			// If no image has been modified yet, no event is sent and the state change still
			// stands.
			if (VisData.getLastModified() != null) {
				TEventDispatch.sendEvent(e, VisData.getLastModified().getView(), TEventDispatch.REGISTERED_LISTENERS);
			}
		}

	}

	@Override
	public String getCaption() {
		return Messages.getString("ACTION_RISCOMM_SWITCH_RISCOMM_ON_OFF"); //$NON-NLS-1$
	}

	@Override
	public String getGroupName() {
		return WORKFLOW_HANDLING_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		// The tooltip follows the live communication state in ReportingUtils rather than this
		// action's stored selection.
		if (ReportingUtils.isRisCommunicationEnabled()) {
			return Messages.getString("ACTION_RISCOMM_SWITCH_RISCOMM_ON_DESCRIPTION"); //$NON-NLS-1$
		} else {
			return Messages.getString("ACTION_RISCOMM_SWITCH_RISCOMM_OFF_DESCRIPTION"); //$NON-NLS-1$
		}
	}
}
