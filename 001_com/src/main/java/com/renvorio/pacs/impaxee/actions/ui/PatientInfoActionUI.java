/*
 * Keeps a PatientInfoComponent in step with a PatientInfoAction. updateComponent copies the
 * action's name, birthdate and gender icon into the pane. registerListeners attaches one shared
 * listener to the action and every subaction, so any content change on any of them refreshes the
 * pane.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.dordarex.jvision.toptoolbar.PatientInfoAction;

public class PatientInfoActionUI extends AbstractActionUI<PatientInfoComponent> {
	private InternalActionListener actionListener;

	public PatientInfoActionUI(PAction action, PatientInfoComponent component, ActionUIScope scope) {
		super(action, component, scope);
		// Checked only when assertions are enabled; this UI displays patient data and never runs
		// the action.
		assert (! ActionUIUtilities.isExecutable(action)) : "create patient-info-action-ui error: action is executable!"; //$NON-NLS-1$
		bind();
	}

	@Override
	protected void updateComponent(PAction baseAction, PatientInfoComponent pane, ActionUIScope scope) {
		super.updateComponent(baseAction, pane, scope);
		// Precondition: the action passed in must be a PatientInfoAction.
		PatientInfoAction action = (PatientInfoAction)baseAction;
		// Menu and Other scopes get the small gender icon; every other scope gets the large one.
		boolean smallIcon = scope==ActionUIScope.VisMenu || scope==ActionUIScope.Other;
		pane.setPatientInfo(action.getPatientName(), action.getPatientBirthdate(), action.getGenderIcon(smallIcon));
	}
	
	@Override
	protected void registerListeners(PAction baseAction, PatientInfoComponent pane) {
		// Created once and reused, so unregisterListeners removes the same instance that was
		// added.
		if( actionListener==null ) {
			actionListener = new InternalActionListener();
		}
		baseAction.addListener(actionListener);
		for(PAction subAction : baseAction.getSubactions()) {
			subAction.addListener(actionListener);
		}
	}
	
	@Override
	protected void unregisterListeners(PAction baseAction, PatientInfoComponent pane) {
		// Null means nothing was ever registered, so there is nothing to remove.
		if( actionListener!=null ) {
			baseAction.removeListener(actionListener);
			for(PAction subAction : baseAction.getSubactions()) {
				subAction.removeListener(actionListener);
			}
		}
	}


	private class InternalActionListener implements PActionListener {
		@Override
		public void enabledStateChanged(boolean newState)     { }
		@Override
		public void selectionStateChanged(boolean newState)   { }
		@Override
		public void contentChanged(String text, String tooltip, boolean iconsChanged) {
			// Only content changes trigger a refresh; enabled and selection changes are ignored.
			updateComponent();
		}
	}
	
}
