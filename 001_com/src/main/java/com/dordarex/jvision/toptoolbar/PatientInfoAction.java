package com.dordarex.jvision.toptoolbar;

import com.renvorio.hap.pacs.data.valuemapping.PatientSex;
import com.renvorio.pacs.base.util.AgeUtil;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.base.util.PatientMergeUtilities;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionIcon;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.Date;
import java.util.Objects;

import javax.swing.Icon;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * Action displaying name, birthdate and gender of the current selected patient,
 * with a <b>PActionIcon</b> for the patients gender (currently male and female).
 *
 */
public class PatientInfoAction extends AbstractPAction implements IConfigurationChangeListener {
	
	public static final String ID = "PATIENT_INFO"; //$NON-NLS-1$
	public static final String TEXT_ID = "TEXT_INFO"; //$NON-NLS-1$
	public static final String SEX_ID = "SEX_INFO"; //$NON-NLS-1$
	private static final String LABEL_SPACE = ""; //$NON-NLS-1$
	
	private static final ALogger log = ALogger.getLogger(PatientInfoAction.class);
	
	// the subactions used for the toolbar
	private LabelAction[] subActions;
	
	// whether the data of the action is updated from the outside
	private boolean updateEnabled = true;
	
	// the merge status of the shown patient
	private PatientMergeUtilities.PatientMergeStatus mergeStatus;
	
	// the associated icons
	private static final PActionIcon MALE_ICON = PActionIconFactory.getInstance().loadUnchangingIcon(null, "gender_male.svg"); //$NON-NLS-1$
	private static final PActionIcon FEMALE_ICON = PActionIconFactory.getInstance().loadUnchangingIcon(null, "gender_female.svg"); //$NON-NLS-1$
	

	public PatientInfoAction() {
	    // Index 0 is always the sex icon action and index 1 the text action; every other method in
	    // this class depends on that order.
	    subActions = new LabelAction[] { new PatientSexAction(), new PatientTextAction() };
	    PatientNavigation.getInstance().addNavigationListener(new PatientNavigation.IPatientNavigationListener() {
			@Override
			public void onChange(PatientNavigation tracker) {
				// The tooltip is only rebuilt once a patient has been shown; while the name label
				// is still LABEL_SPACE (nothing set or cleared) navigation changes are ignored, so
				// no tooltip appears for an empty label.
				if (updateEnabled && !Objects.equals(subActions[1].getPatientName(), LABEL_SPACE)) {
				    updateToolTip();
				}
			}
		}, false);
	    // Switching anonymous mode on clears the display, switching it off reloads it from the
	    // last modified view; see configurationChanged.
	    Config.impaxee.jvision.MAPPING.UseAnonymousMode.registerChangeListener(this);
	}
	
	/**
	 * Returns whether the action updates its label text and the icon according to the
	 * currently selected display set. The change events concerning this are still fired.
	 * @return {@code true} if the action updates the label from CurrentPatient updates
	 */
	public boolean isUpdateEnabled() {
		return updateEnabled;
	}
	
	/**
	 * Sets whether the action updates its label text according to the
	 * currently selected patient.
	 * @param enabled if {@code true}, the action is updated by the CurrentPatient events
	 */
	public void setUpdateEnabled(boolean enabled) {
		this.updateEnabled = enabled;
	}
	
	/**
	 * Obtain a PActionIcon for a given patient gender.
	 * @param sex patient sex
	 * @return the appropriate PActionIcon
	 */
	public PActionIcon getIcon(PatientSex sex) {
		switch (sex) {
			case Male:
				return MALE_ICON;
			case Female:
				return FEMALE_ICON;
			default:
				return null;
		}
	}
	
	/**
	 * Returns the current patient name (reverse name)
	 * @return the current patient name, empty if nothing selected
	 */
	public String getPatientName() {
		return subActions[1].getPatientName();
	}
	
	/**
	 * Returns the current patient's birthday
	 * @return the birthday as human readable date followed by age
	 */
	public String getPatientBirthdate() {
		return subActions[1].getPatientBirthdate();
	}
	
	/**
	 * Returns the appropriate icon for the current patient's sex
	 * @param small {@code true} to obtain a small {@link Icon}
	 * @return the appropriate icon {@link Icon}, <code>null</code> if no data/display set is currently selected
	 */
	public Icon getGenderIcon(final boolean small) {
		return subActions[0].getIcon(small);
	}
	
	/**
	 * Sets the current data to be shown, triggered from CurrentPatient selection events.
	 * @param displaySet the current display set, may be {@code null}
	 */
	public void setCurrentData(IDisplaySet displaySet) {
		// In anonymous mode incoming selections are ignored, so the values shown stay as they are
		// (cleared by configurationChanged) instead of showing patient details.
		if (updateEnabled && !Config.impaxee.jvision.MAPPING.UseAnonymousMode.get()) {
			if (displaySet != null && !displaySet.isEmpty()) {
				// Only one object of the display set is looked at; its parent series stands for
				// the whole set when the patient is read.
				setData(displaySet.getOneObject().getParent());
			} else {
				setData(null);
			}
		}
	}
	
	/**
	 * Clear the patient data displayed in the action, i.e. name, icon and merge
	 * status.
	 */
	private void clear() {
		// The text action gets a null tooltip here, so a cleared action shows no tooltip until
		// data is set again.
		subActions[1].updateAll(LABEL_SPACE, LABEL_SPACE, null);
		subActions[0].changeIcon2(null);
		mergeStatus = null;
	}
	
	/**
	 * Sets the action data to the given {@link ISeriesData}. The data's patient name, birthdate, and patient sex
	 * are used to update the action's label and icon, by creating and firing a PActionEvent.
	 * @param seriesData the seriesData to obtain the patient data from, may be {@code null}
	 */
	private synchronized void setData(ISeriesData seriesData) {
		
		// enable the binning action
		PAction setAsideStoreAction = PActionRegistry.getAction("SET_ASIDE_STORE"); //$NON-NLS-1$
		// The set-aside-store action is enabled again on every call, including the clear path, so
		// a patient that was shown after a merged one does not leave it disabled.
		if (setAsideStoreAction != null) {
			setAsideStoreAction.setEnabled(true);
		}
		if (seriesData != null) {
			StringBuilder birthDateString = new StringBuilder(32);
			
			String patName = ""; //$NON-NLS-1$
			final String sex;
			final IPatientData patientData = seriesData.getParent().getParent();
			final Attributes patientAttrs = patientData.getDicomObject();
			final Attributes studyAttrs = seriesData.getParent().getDicomObject();
			
			patName = patientAttrs.getString(Tag.PatientName);
			// A missing PatientName stays null; compileTooltipText then shows the red "no patient
			// name" text. If a merge marker is then added, the label gets the string "null (!)".
			if (patName != null) {
				patName = PersonNameUtilities.personNameToHRReverse(new PersonName(patName, true));
			}
			Date birthDate = null;
			try {
				// A birth date wins over PatientAge. The age is only used, taken from the study
				// attributes, when no birth date is present. If neither exists the string stays
				// empty, not null, so the red "no birth date" text is not shown here.
				birthDate = Dcm4cheUtils.getDate(Tag.PatientBirthDate, patientAttrs);
				if (birthDate != null) {
					birthDateString.append(DateTimeUtils.date2String(birthDate));
					// Example result: the formatted date followed by the localized age in
					// brackets, such as "<date> (42 Y)".
					birthDateString.append(" (").append(AgeUtil.getCurrentAgeLocalized(birthDate)).append(')'); //$NON-NLS-1$
				} else if (studyAttrs.containsValue(Tag.PatientAge)) {
					String age = studyAttrs.getString(Tag.PatientAge);
					birthDateString.append(AgeUtil.formatPatientAge(age));
				}
			} catch (NumberFormatException e) {
				log.warn("Could not parse Birthday", e); //$NON-NLS-1$
			}
			
			mergeStatus = PatientMergeUtilities.getPatientMergeStatus(patientData.getQueryObject().getAttributes());
			// Any status other than NotMerged, including a null status, marks the name with " (!)"
			// and blocks set-aside-store for this patient.
			if (mergeStatus != PatientMergeUtilities.PatientMergeStatus.NotMerged) {
				patName += " (!)"; //$NON-NLS-1$
				if (setAsideStoreAction != null) {
					setAsideStoreAction.setEnabled(false);
				}
			}
			
			// The first tooltip is built without a position (-1, -1) so no "(n of m)" appears;
			// updateToolTip right after fills in the navigation position.
			subActions[1].updateAll(patName, birthDateString.toString(),
					compileTooltipText(patName, birthDateString.toString(), -1, -1, mergeStatus));
			
			sex = patientAttrs.getString(Tag.PatientSex);
			// getIcon gives null for any sex other than Male or Female, so no icon is shown. The
			// switch throws if getByCode returns null.
			subActions[0].changeIcon2(getIcon(PatientSex.getByCode(sex)));
			updateToolTip();
		} else {
			clear();
		}
	}
	
	/**
	 * Update the tooltip according to the current values of the data in this action
	 * and notify the change listeners
	 */
	private void updateToolTip() {
		PatientNavigation.PatientPositionInfo patientPos = PatientNavigation.getInstance().getCurrentPatientPosition();
	    // Without position info, -1/0 are passed, which compileTooltipText treats as "no position"
	    // because both must be > 0.
	    subActions[1].updateToolTipText(compileTooltipText(subActions[1].getPatientName(), subActions[1].getPatientBirthdate(),
	    	patientPos != null ? patientPos.getCurrentPatientPosition() : -1,
    		patientPos != null ? patientPos.getTotalPatientCount() : 0, mergeStatus));
	}
	
	
	@Override
	public ActionType getActionType() {
		return ActionType.FlatGroup;
	}
	
	@Override
	public PAction[] getSubactions() {
		return subActions;
	}
	
	@Override
	public String getCaption() {
		return Messages.getString("PatientInfoAction.Caption"); //$NON-NLS-1$
	}
	
	@Override
	public String getGroupName() {
		return "INTERNAL"; //$NON-NLS-1$
	}
	
	@Override
	public String getID() {
		return ID;
	}
	
	@Override
	public String getToolTipText() {
		return subActions[1].getToolTipText();
	}
	
	@Override
	public boolean perform(Component uiComponent) {
		// This is a group of labels only; it is never performed itself.
		throw new UnsupportedOperationException();
	}
	
	/**
	 * Compile the tooltip for this action from the values provided
	 */
	private String compileTooltipText(String patName, String birthdate, int numberOfPatient,
		int totalNumberOfPatients, PatientMergeUtilities.PatientMergeStatus isMergedPatient) {
		
		StringBuilder sb = new StringBuilder(256);
		sb.append("<html>"); //$NON-NLS-1$
        sb.append("<b><font size=\"+"); //$NON-NLS-1$
        // The font size step is scaled like the rest of the UI, so the name line stays one step
        // larger on high-DPI setups.
        sb.append(ComponentFactory.instance.scaleInt(1));
        sb.append("\">"); //$NON-NLS-1$

		if (patName != null) {
			sb.append(patName);
			// Example: position 3 of 10 gives "Name (3 of 10)", with the middle word taken from
			// the localized "PatInfo.Of.Text".
			if (numberOfPatient > 0 && totalNumberOfPatients > 0) {
				sb.append(' ');
				sb.append('(');
				sb.append(numberOfPatient);
				sb.append(' ');
				sb.append(Messages.getString("PatInfo.Of.Text"));
				sb.append(' ');
				sb.append(totalNumberOfPatients);
				sb.append(')');
			}
			
		} else {
			sb.append("<font color=\"#ff0000\">"); //$NON-NLS-1$
			sb.append(Messages.getString("PatInfoCommanderLabel.NoPatientName")); //$NON-NLS-1$
			sb.append("</font>"); //$NON-NLS-1$
		}
		sb.append("</font></b>"); //$NON-NLS-1$
		sb.append("<br>"); //$NON-NLS-1$
		if (birthdate != null) {
			sb.append(birthdate);
		} else {
			sb.append("<font color=\"#ff0000\">"); //$NON-NLS-1$
			sb.append(Messages.getString("PatInfoCommanderLabel.NoBirthDate")); //$NON-NLS-1$
			sb.append("</font>"); //$NON-NLS-1$
		}
		sb.append("<br>"); //$NON-NLS-1$
		// MergedSameName and MergedDifferentName each add a bold note; NotMerged and null add
		// nothing.
		if (isMergedPatient == PatientMergeUtilities.PatientMergeStatus.MergedDifferentName) {
			sb.append("<b>").append(Messages.getString("PatInfoCommanderLabel.PatientIsMergedDifferentNames")).append("</b>");  //$NON-NLS-1$//$NON-NLS-2$
			sb.append("<br>"); //$NON-NLS-1$
		} else if (isMergedPatient == PatientMergeUtilities.PatientMergeStatus.MergedSameName) {
			sb.append("<b>").append(Messages.getString("PatInfoCommanderLabel.PatientIsMergedSameNames")).append("</b>");  //$NON-NLS-1$//$NON-NLS-2$
			sb.append("<br>"); //$NON-NLS-1$
		}
		sb.append("</html>"); //$NON-NLS-1$
		return sb.toString();
	}

	/**
	 * Action displaying a label (as {@code TEXT_LABEL} {@link ActionType}).
	 *
	 */
	private abstract class LabelAction extends AbstractPAction {
		
		private String patientName = LABEL_SPACE;
		private String patientBirthdate = LABEL_SPACE;
		private String tooltip;
		
		@Override
		public String getCaption() {
			// The caption joins name and birth date with one space; when both are empty it is a
			// single space.
			return patientName + " " + patientBirthdate; //$NON-NLS-1$
		}
		
		@Override
		public String getGroupName() {
			return "INTERNAL"; //$NON-NLS-1$
		}
		
		public void updateAll(String newPatientName, String newPatientBirthdate, String newTooltip) {
			this.patientName = newPatientName;
			this.patientBirthdate = newPatientBirthdate;
			this.tooltip = newTooltip;
			fireContentChanged(false);
		}
		
		public void updateToolTipText(String toolTipText) {
			this.tooltip = toolTipText;
			fireContentChanged(false);
		}
		
		// made public
		public void changeIcon2(PActionIcon icon) {
			changeIcon(icon);
		}
		
		@Override
		public ActionType getActionType() {
			return ActionType.TextLabel;
		}
		
		@Override
		public String getToolTipText() {
			return tooltip;
		}
		
		public String getPatientName() {
			return patientName;
		}
		
		public String getPatientBirthdate() {
			return patientBirthdate;
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Action showing the patient's sex icon.
	 */
	private class PatientSexAction extends LabelAction {
		/**
		 * Create a new action with the icon indicating the patient's sex
		 */
		private PatientSexAction() {
			super();
		}
		
		@Override
		public String getID() {
			return SEX_ID;
		}
		
		@Override
		public String getCaption() {
			return LABEL_SPACE;
		}
		
		@Override
		public ActionType getActionType() {
			return ActionType.None;
		}
		
		@Override
		protected boolean isEnabledImpl() {
			// The sex icon is shown but can never be enabled or triggered.
			return false;
		}
		
		@Override
		public boolean perform(Component uiComponent) {
			return false;
		}
	}
	
	/**
	 * Action showing the patient's name and birthdate next to its icon, see {@link PatientSexAction}. If the patient's name
	 * or birthdate is missing, a red label text is shown indicating the error.
	 */
	private class PatientTextAction extends LabelAction {
		/**
		 * Create a new actionish object showing the patient's name and birthdate,
		 * and updates automatically.
		 */
		private PatientTextAction() {
			super();
		}
		
		@Override
		public String getID() {
			return TEXT_ID;
		}
	}

	@Override
	public void configurationChanged(String path) {
		if (Config.impaxee.jvision.MAPPING.UseAnonymousMode.get()) {
			clear();
		} else {
			// Assumes a last modified view exists with a parent; setCurrentData handles a null
			// display set but not a null view.
			setCurrentData(VisData.getLastModified().getParent().getDisplaySet());
		}
	}
}
