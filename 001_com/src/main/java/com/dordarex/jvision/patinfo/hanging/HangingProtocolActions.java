/*
 * Supplies four navigation actions over the current patient's ordered list of hangings: step one
 * hanging forward or back, and jump forward or back to a hanging whose base study differs from the
 * active one. Each action holds no position of its own. At perform time it reads the selected
 * index from the HangingController singleton, and the patient and active hanging from the
 * DataSelectionManager singleton. It then moves the selection by a relative offset through the
 * controller. Captions and tooltips come from resource keys built from each action's short name.
 */
package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * Factory class to provide the PActions to navigate between different hanging
 * protocols.
 */
public class HangingProtocolActions implements PActionProvider {

	/** ID of the {@link PrevHangingProtocolAction} */
	public static final String PREVIOUS = "PREVIOUS_HANGING_PROTOCOL";
	/** ID of the {@link NextHangingProtocolAction} */
	public static final String NEXT = "NEXT_HANGING_PROTOCOL";

	/**
	 * Held once for the class; every base-study action asks it for the current patient and active
	 * hanging when it runs, not when it is built.
	 */
	private static final DataSelectionManager DATA_SELECTION_MANAGER = DataSelectionManager.getInstance();

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<PAction>();
		actions.add(new NextHangingProtocolAction());
		actions.add(new PrevHangingProtocolAction());
		actions.add(new SwitchToHangingProtocolAction(true));
		actions.add(new SwitchToHangingProtocolAction(false));

		return actions;
	}

	/**
	 * Looks for the previous/next hanging protocol that has a base study
	 * different to the base study of the currently selected hanging protocol.
	 */
	private class SwitchToHangingProtocolAction extends AbstractHangingProtocolAction {

		private static final String FIRST_HP_NEXT_BASE_STUDY = "FIRST_HP_NEXT_BASE_STUDY";

		private static final String FIRST_HP_PREVIOUS_BASE_STUDY = "FIRST_HP_PREVIOUS_BASE_STUDY";

		private static final String MESSAGES_NEXT = "NextHPBaseStudy";
		private static final String MESSAGES_PREVIOUS = "PreviousHPBaseStudy";

		/**
		 * Picks the direction: true searches forward from the selection, false searches backward
		 * towards index 0.
		 */
		private boolean nextHangingProtocol;

		SwitchToHangingProtocolAction(boolean nextHangingProtocol) {
			// The same flag also picks the resource name, so the NextHPBaseStudy caption always
			// goes with the FIRST_HP_NEXT_BASE_STUDY ID.
			super(nextHangingProtocol ? MESSAGES_NEXT
					: MESSAGES_PREVIOUS);
			this.nextHangingProtocol = nextHangingProtocol;
		}

		@Override
		public String getID() {
			return nextHangingProtocol ? FIRST_HP_NEXT_BASE_STUDY
					: FIRST_HP_PREVIOUS_BASE_STUDY;
		}

		@Override
		public boolean perform(Component uiComponent) {
			// The action is reported as performed and returns true even when no patient is loaded
			// and nothing moves.
			notifyActionPerformed();

			IPatientRepresentation patientRepresentation = DATA_SELECTION_MANAGER.getCurrentPatient();
			if (patientRepresentation != null) {
				if (!nextHangingProtocol) {
					getHangingOfPreviousBaseStudy(patientRepresentation);
				} else {
					getHangingOfNextBaseStudy(patientRepresentation);
				}
			}

			return true;
		}

		private void getHangingOfNextBaseStudy(IPatientRepresentation patientRepresentation) {
			IStudyDataGroup selectedBaseStudy = DATA_SELECTION_MANAGER.getActiveHanging().getStudyContainer().getBaseStudy();

			// The scan starts at the selected index itself, which is skipped by the base-study
			// test because that hanging shares the active base study. If no later hanging differs,
			// the selection is left unchanged.
			for (int i = HangingController.getInstance().getSelectedIndex(); i < patientRepresentation.countHangings(); i++) {
				IHanging hanging = patientRepresentation.getHanging(i);
				// Hangings that are IHangingSession instances are never chosen as targets and are
				// not compared.
				if (hanging instanceof IHangingSession) {
					continue;
				}
				IStudyDataGroup currentBaseStudy = hanging.getStudyContainer().getBaseStudy();
				// Base studies are compared by reference, not equals. For example, with base
				// studies [A, A, B, B] and index 1 selected, i=1 gives A and is skipped, while i=2
				// gives B and matches.
				if (selectedBaseStudy != currentBaseStudy) {
					// The controller moves relatively, so the target index is turned into an
					// offset: 2 - 1 = +1 in the example above.
					HangingController.getInstance().setSelectedItemRelative(i - HangingController.getInstance().getSelectedIndex());
					return;
				}
			}
		}

		private void getHangingOfPreviousBaseStudy(IPatientRepresentation patientRepresentation) {
			IStudyDataGroup selectedBaseStudy = DATA_SELECTION_MANAGER.getActiveHanging().getStudyContainer().getBaseStudy();

			IStudyDataGroup previousBaseStudy = null;
			// -1 marks "no earlier base study found" and leaves the selection as it is.
			int firstHangingIndex = -1;

			// Only hangings before the selection are scanned. The loop keeps the start index of
			// the latest run of a differing base study, so the jump lands on the first hanging of
			// the preceding study.
			for (int i = 0; i < HangingController.getInstance().getSelectedIndex(); i++) {
				IHanging hanging = patientRepresentation.getHanging(i);

				if (hanging instanceof IHangingSession) {
					continue;
				}

				IStudyDataGroup currentBaseStudy = hanging.getStudyContainer().getBaseStudy();
				// Reaching a hanging of the active base study ends the scan, so runs between it
				// and the selection are ignored. With [A, A, B, B] and index 3 selected, i=2
				// breaks and the result is 0.
				if (selectedBaseStudy == currentBaseStudy) {
					break;
				}
				// A new run begins whenever the base study changes. With [A, A, B, B, C] and index
				// 4 selected, the run starts are 0 and then 2, so the offset is 2 - 4 = -2.
				if (currentBaseStudy != previousBaseStudy) {
					previousBaseStudy = currentBaseStudy;
					firstHangingIndex = i;
				}
			}

			if (firstHangingIndex != -1) {
				HangingController.getInstance().setSelectedItemRelative(firstHangingIndex - HangingController.getInstance().getSelectedIndex());
			}
		}
	}

	/**
	 * Action to iterate to the next hanging protocol.
	 */
	private class NextHangingProtocolAction extends AbstractHangingProtocolAction {

		NextHangingProtocolAction() {
			super("NEXT");
		}

		@Override
		public String getID() {
			return NEXT;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_DOWN, InputEvent.SHIFT_MASK);
		}

		@Override
		protected boolean isEnabledImpl() {
			// The menu entry is disabled when the controller reports that moving one forward is
			// impossible, for example at the end of the list.
			return HangingController.getInstance().isRelativeChangePossible(1);
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();

			HangingController.getInstance().setSelectedItemRelative(1);

			return true;
		}
	}

	/**
	 * Action to iterate to the previous hanging protocol.
	 */
	private class PrevHangingProtocolAction extends AbstractHangingProtocolAction {

		PrevHangingProtocolAction() {
			super("PREV");
		}

		@Override
		public String getID() {
			return PREVIOUS;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_UP, InputEvent.SHIFT_MASK);
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();

			HangingController.getInstance().setSelectedItemRelative(-1);

			return true;
		}

		@Override
		protected boolean isEnabledImpl() {
			// This mirrors NEXT, checking whether a step of -1 is possible.
			return HangingController.getInstance().isRelativeChangePossible(-1);
		}

	}

	/**
	 * Extends {@link AbstractPAction} to access the localized resource strings
	 * of the respective sub-classes.
	 */
	private abstract class AbstractHangingProtocolAction extends AbstractPAction {

		/**
		 * This short name is embedded in resource keys, so "NEXT" yields
		 * HangingProtocolActions.NEXT.Caption and HangingProtocolActions.NEXT.ToolTip.
		 */
		private String name;

		AbstractHangingProtocolAction(String name) {
			this.name = name;
		}

		@Override
		public String getCaption() {
			return Messages.getString("HangingProtocolActions." + name + ".Caption"); //$NON-NLS-1$
		}

		@Override
		public String getGroupName() {
			return HANGINGS_GROUP;
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("HangingProtocolActions." + name + ".ToolTip"); //$NON-NLS-1$
		}

	}

}
