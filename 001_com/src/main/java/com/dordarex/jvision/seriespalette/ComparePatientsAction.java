/*
 * Toggles multi-patient compare mode in DataSelectionManager and keeps three related settings in
 * step with it. Turning compare on records whether auto hangup and load-only-one-patient were
 * selected and switches them off; it also turns loop mode NEXT into STOP. Turning compare off
 * restores what was recorded. The recorded flags live in this instance between the two calls, and
 * session-creation and loop-next actions stay disabled while compare is active.
 */
package com.dordarex.jvision.seriespalette;

import com.renvorio.pacs.base.lic.LicenseManager;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.toptoolbar.LoopModeActionProvider;

import java.awt.Component;

public class ComparePatientsAction extends SelectablePAction {

	public static final String ID = "COMPARE_PATIENTS";

	/**
	 * Written on switch-on and read on switch-off. All three start false, so switching off without
	 * an earlier switch-on turns either setting off if it is on.
	 */
	private boolean autoHangupWasActive;
	private boolean onlyOnePatientWasActive;
	private boolean wasLoopModeNext;

	public ComparePatientsAction() {
		super("comparePatients.svg");
	}

	@Override
	public String getGroupName() {
		return HANGINGS_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("SeriesPaletteActions.comparePatients.ToolTip");
	}

	@Override
	public boolean isSelected() {
		return DataSelectionManager.getInstance().isMultiPatientCompareActive();
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		boolean oldState = isSelected();
		DataSelectionManager.getInstance().setMultiPatientCompareActive(!oldState);
		// The state is read back from the manager, so the branches below follow what the manager
		// actually holds.
		boolean newState = isSelected();

		// side effects (auto hangup, load only one patient, loop mode)
		PAction action = PActionRegistry.getAction("AUTO_HANGUP");
		PAction onlyOne = PActionRegistry.getAction(LoadOnlyOnePatientAction.ID);

		if (newState) {
			// compare mode switched on: remember and disable conflicting settings
			this.autoHangupWasActive = action.isSelected();
			// These actions are toggles, so perform is called only while the setting is on, which
			// switches it off.
			if (autoHangupWasActive) {
				action.perform(uiComponent);
			}
			this.onlyOnePatientWasActive = onlyOne.isSelected();
			if (onlyOnePatientWasActive) {
				onlyOne.perform(uiComponent);
			}
			wasLoopModeNext = LoopModeActionProvider.getCurrentLoopMode() == LoopModeActionProvider.LoopMode.NEXT;
			if (wasLoopModeNext) {
				LoopModeActionProvider.setCurrentLoopMode(LoopModeActionProvider.LoopMode.STOP);
			}
		}
		else {
			// compare mode switched off: restore remembered settings
			if (action.isSelected() != this.autoHangupWasActive) {
				action.perform(uiComponent);
			}
			if (onlyOne.isSelected() != this.onlyOnePatientWasActive) {
				onlyOne.perform(uiComponent);
			}
			// Loop mode is set back to NEXT whatever it is now, but only if it was NEXT when
			// compare started.
			if (wasLoopModeNext) {
				LoopModeActionProvider.setCurrentLoopMode(LoopModeActionProvider.LoopMode.NEXT);
			}
		}

		// related actions are only enabled outside compare mode
		PActionRegistry.getAction("CREATE_SESSION").setEnabled(!newState);
		PActionRegistry.getAction("CREATE_MULTI_SNAPSHOT_SESSION").setEnabled(!newState);
		PActionRegistry.getAction("QUICK_SESSION_CREATION").setEnabled(!newState);
		PActionRegistry.getAction(LoopModeActionProvider.getIDForMode(LoopModeActionProvider.LoopMode.NEXT)).setEnabled(!newState);

		fireSelectionChanged();
		return true;
	}

	@Override
	public String getCaption() {
		return getToolTipText();
	}

	@Override
	public boolean isAvailable() {
		return LicenseManager.getInstance().getLicense("MULTI_PATIENT_DISPLAY") != null;
	}
}
