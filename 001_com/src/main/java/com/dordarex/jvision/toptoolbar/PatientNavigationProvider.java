/*
 * Supplies toolbar actions for stepping to the previous or next patient, plus two compound actions
 * that place both arrows around a text label. The four action instances are static, so every
 * provider instance shares and updates the same objects. The constructor registers a listener on
 * the PatientNavigation singleton and a change listener on the LoadOnlyOnePatient setting, and
 * both hand the work to update through EventUtil.invoke. It also calls update once directly for
 * the initial state. update sets the enabled state of the two arrows, the patient names shown in
 * their tooltips and the position caption of the compound action.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.FixTextPAction;
import com.renvorio.pacs.impaxee.actions.impl.FlatCompoundAbstractPAction;
import com.renvorio.pacs.impaxee.config.Config;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PatientNavigationProvider implements PActionProvider {

	public static final String NEXT_PATIENT = "NEXT_PATIENT";
	public static final String PREVIOUS_PATIENT = "PREVIOUS_PATIENT";

	public static final String PATIENT_NAVIGATION = "PATIENT_NAVIGATION";
	public static final String PATIENT_NAVIGATION_AND_POSITION = "PATIENT_NAVIGATION_AND_POSITION";

	/**
	 * Shared by every provider instance and by both compound actions, which wrap these same
	 * previous and next objects, so enabling or renaming them in update shows in all four actions.
	 */
	private static final NextPatientAction next = new NextPatientAction();
	private static final PreviousPatientAction previous = new PreviousPatientAction();
	private static final PatientNavigationAction nav = new PatientNavigationAction(previous, next);
	private static final PatientNavigationAndPositionAction navAndPos = new PatientNavigationAndPositionAction(previous, next);

	/**
	 * Constructs a new PatientNavigationProvider
	 */
	public PatientNavigationProvider() {
		PatientNavigation.getInstance().addNavigationListener(new PatientNavigation.IPatientNavigationListener() {
			@Override
			public void onChange(final PatientNavigation tracker) {
				// The position comes from the tracker handed to onChange, and the update is passed
				// to EventUtil.invoke instead of running inside the callback.
				EventUtil.invoke(() -> update(tracker.getCurrentPatientPosition()));
			}
		}, false);

		// The setting's value is not read here; any change just re-runs update with the
		// singleton's current position, and the changed path is ignored.
		Config.impaxee.jvision.SEQPANEL.LoadOnlyOnePatient.registerChangeListener(new IConfigurationChangeListener() {
			@Override
			public void configurationChanged(final String path) {
				EventUtil.invoke(() -> update(
						PatientNavigation.getInstance().getCurrentPatientPosition()));
			}
		});

		// Without this call the actions would reflect nothing from the tracker until the first
		// navigation or configuration change.
		update(PatientNavigation.getInstance().getCurrentPatientPosition()); // set initial state
	}

	/**
	 * @param pos
	 *            the PatientPositionInfo that contains the data for
	 *            initialization.
	 */
	private void update(final PatientNavigation.PatientPositionInfo pos) {
		// with the worklist as source, both directions are always enabled
		if (!PatientNavigation.getInstance().isUsingWorklistAsSource()) {
			// hasPreviousPatient and hasNextPatient decide the enabled state only when the tracker
			// is not using the worklist as its source.
			previous.setEnabled(PatientNavigation.getInstance().hasPreviousPatient());
			next.setEnabled(PatientNavigation.getInstance().hasNextPatient());
		} else {
			previous.setEnabled(true);
			next.setEnabled(true);
		}
		// With no position info, both names are cleared and the caption falls back to the plain
		// text, whatever the enabled state is.
		if (pos == null) {
			previous.setPreviousPatientName(null);
			next.setNextPatientName(null);
			navAndPos.resetText();
		} else {
			// The names depend on the enabled state set just above, so enabling must come first; a
			// disabled arrow never shows a name, while under the worklist source both arrows are
			// enabled and take whatever names pos holds.
			previous.setPreviousPatientName(previous.isEnabled() ? pos.getPreviousPatient() : null);
			next.setNextPatientName(next.isEnabled() ? pos.getNextPatient() : null);
			// updateText itself falls back to the plain text when either number is not positive.
			navAndPos.updateText(pos.getCurrentPatientPosition(), pos.getTotalPatientCount());
		}
	}

	/**
	 * PActionProvider#getActions()
	 */
	@Override
	public List<PAction> getActions() {
		// Builds a new list on each call, but it holds the shared static actions, in the order:
		// the two compound actions, then next, then previous.
		List<PAction> actions = new ArrayList<>();
		actions.add(nav);
		actions.add(navAndPos);
        actions.add(next);
		actions.add(previous);

		return actions;
	}

	/**
	 * Steps to the next patient; once update has set a name, the tooltip also shows that patient's
	 * name in bold.
	 */
	private static class NextPatientAction extends AbstractPAction {

		/**
		 * null leaves the name line out of the tooltip.
		 */
		private String nextPatientName = null;

		/**
		 * Constructs a new NextPatientAction
		 */
		public NextPatientAction() {
			super("next_item.svg");
		}

		@Override
		public String getName() {
			return Messages.getString("GeneralActions.nextPatient.Name");
		}

		@Override
		public String getCaption() {
			// The caption is the same HTML string as the tooltip, so it carries the patient name
			// as well.
			return getToolTipText();
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_RIGHT,
								   InputEvent.ALT_MASK);
		}

		@Override
		public String getID() {
			return PatientNavigationProvider.NEXT_PATIENT;
		}

		/**
		 * Sets the title of the next patient.
		 * 
		 * @param nextPatientName the title of the next patient.
		 */
		public void setNextPatientName(final String nextPatientName) {
			this.nextPatientName = nextPatientName;
			// A content change is fired on every call, even when the name has not changed.
			fireContentChanged(false);
		}

		@Override
		public String getToolTipText() {
			StringBuilder sb = new StringBuilder();

			// With a name set, the result is the localized tooltip text followed by a line break
			// and the name in bold, all wrapped in html tags; with null it is only the wrapped
			// tooltip text.
			sb.append("<html>");
			sb.append(Messages.getString("GeneralActions.nextPatient.ToolTip"));
			if (nextPatientName != null) {
				sb.append("<br/><b>");
				sb.append(nextPatientName);
				sb.append("</b>");
			}
			sb.append("</html>");

			return sb.toString();
		}

		@Override
		public boolean perform(final Component uiComponent) {
			// Listeners are notified before the move is tried, so they see the action even when
			// nextPatient returns false.
			notifyActionPerformed();
			return PatientNavigation.getInstance().nextPatient(uiComponent);
		}
	}

	/**
	 * Backward counterpart of NextPatientAction, with its own icon, Alt+Left as default shortcut
	 * and previousPatient as the move.
	 */
	private static class PreviousPatientAction extends AbstractPAction {

		private String previousPatientName = null;

		/**
		 * Constructs a new PreviousPatientAction
		 */
		public PreviousPatientAction() {
			super("previous_item.svg");
		}

		@Override
		public String getName() {
			return Messages.getString("GeneralActions.previousPatient.Name");
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public String getID() {
			return PatientNavigationProvider.PREVIOUS_PATIENT;
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_LEFT,
								   InputEvent.ALT_MASK);
		}

		@Override
		public String getToolTipText() {
			StringBuilder sb = new StringBuilder();

			sb.append("<html>");
			sb.append(Messages.getString("GeneralActions.previousPatient.ToolTip"));
			if (previousPatientName != null) {
				sb.append("<br/><b>");
				sb.append(previousPatientName);
				sb.append("</b>");
			}
			sb.append("</html>");

			return sb.toString();
		}

		@Override
		public boolean perform(final Component uiComponent) {
			notifyActionPerformed();
			return PatientNavigation.getInstance().previousPatient(uiComponent);
		}

		/**
		 * Sets the title of the previous patient.
		 * 
		 * @param previousPatientName
		 *            the title of the previous patient.
		 */
		public void setPreviousPatientName(final String previousPatientName) {
			this.previousPatientName = previousPatientName;
			fireContentChanged(false);
		}
	}

	/**
	 * Compound of three children shown as previous, text, next; the subclasses differ in ID,
	 * caption and in how the middle label is kept.
	 */
	private static abstract class AbstractPatientNavigationAction extends FlatCompoundAbstractPAction {

		/**
		 * Kept apart from the child array so subclasses can change the caption of the middle
		 * label.
		 */
		private final FixTextPAction textAction;

		/**
		 * Constructs a new AbstractPatientNavigationAction
		 * 
		 * @param previous
		 *            the previous action.
		 * @param next
		 *            the next action.
		 * @param text
		 *            the text action.
		 */
		public AbstractPatientNavigationAction(final PAction previous,
											   final PAction next,
											   final FixTextPAction text) {

			super(new PAction[] { previous, text, next });
			this.textAction = text;
		}

		@Override
		public boolean isAvailable() {
			// Not available in the reduced product version.
			return !Product.isReducedVersion();
		}

		@Override
		public String getGroupName() {
			return GENERAL_GROUP;
		}

		/**
		 * @return the FixTextAction.
		 */
		protected final FixTextPAction getTextAction() {
			return textAction;
		}
	}

	/**
	 * Its middle label keeps the fixed scroll text, because update never touches this action.
	 */
	private static class PatientNavigationAction extends AbstractPatientNavigationAction {

		/**
		 * Constructs a new PatientNavigationAction
		 * 
		 * @param previous
		 *            the previous action.
		 * @param next
		 *            the next action.
		 */
		public PatientNavigationAction(final PAction previous, final PAction next) {
			super(previous, next,
			      new FixTextPAction(Messages.getString("GeneralActions.scrollPatients.Text")));
		}

		@Override
		public String getID() {
			return PatientNavigationProvider.PATIENT_NAVIGATION;
		}

		@Override
		public String getCaption() {
			return Messages.getString("GeneralActions.PatientNavigation.ToolTip");
		}
	}

	/**
	 * Middle label shows the current position filled into TEXT_PATTERN and falls back to TEXT when
	 * there is no valid position.
	 */
	private static class PatientNavigationAndPositionAction extends AbstractPatientNavigationAction {

		/**
		 * Both strings are read once, when the class is initialized.
		 */
		private static final String TEXT = Messages.getString("GeneralActions.scrollPatients.Text");
		private static final String TEXT_PATTERN = Messages.getString("GeneralActions.scrollPatients.Pattern");

		/**
		 * Constructs a new PatientNavigationAndPositionAction
		 * 
		 * @param previous
		 *            the previous action.
		 * @param next
		 *            the next action.
		 */
		public PatientNavigationAndPositionAction(final PAction previous, final PAction next) {
			super(previous, next, new FixTextPAction(TEXT));
		}

		@Override
		public String getID() {
			return PatientNavigationProvider.PATIENT_NAVIGATION_AND_POSITION;
		}

		@Override
		public String getCaption() {
			return Messages.getString("GeneralActions.PatientNavigationAndPosition.ToolTip");
		}

		/**
		 * Resets the text of the text action.
		 */
		public void resetText() {
			getTextAction().setCaption(TEXT);
		}

		/**
		 * Updates the text of the text action.
		 * 
		 * @param currentPosition
		 *            the position of the current patient.
		 * @param totalCount
		 *            the total count of patients.
		 */
		public void updateText(final int currentPosition, final int totalCount) {
			// Example: position 3 of 12 fills the pattern with 3 and 12; a position of 0 or a
			// total of 0 shows TEXT instead. MessageFormat formats the ints as locale numbers, so
			// large counts may get grouping separators.
			if (currentPosition > 0 && totalCount > 0) {
				getTextAction().setCaption(MessageFormat.format(TEXT_PATTERN, currentPosition,
				                                                totalCount));
			} else {
				resetText();
			}
		}
	}
}
