/*
 * Edits the inputs of an SUV calibration: it copies an ISUVData's method, patient sex, weight,
 * height, isotope, injected dose and injection time into Swing fields, and on OK writes them back.
 * createRow lays the fields out in titled grid panels, each row pairing a label, a warning mark,
 * the input and an optional unit. Edits are first applied to a copy of the data. Only when that
 * copy needs no more data are they applied to the original and the dialog hidden; otherwise
 * warning marks and a message are shown. The shown injection time is kept in step with the
 * acquisition delay, measured from the earliest acquisition time.
 */
package com.renvorio.pacs.impaxee.valuemapping.suv;

import com.renvorio.hap.pacs.data.valuemapping.IIsotope;
import com.renvorio.hap.pacs.data.valuemapping.ISUVData;
import com.renvorio.hap.pacs.data.valuemapping.IStandardizedUptakeValueMethod;
import com.renvorio.hap.pacs.data.valuemapping.NamedIsotope;
import com.renvorio.hap.pacs.data.valuemapping.PatientSex;
import com.renvorio.hap.pacs.data.valuemapping.SUVData;
import com.renvorio.hap.pacs.data.valuemapping.SUVIsotope;
import com.renvorio.hap.pacs.data.valuemapping.StandardizedUptakeValueMethod;
import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.lta.filter.FilterSelectionSets;
import com.renvorio.pacs.listtext.lta.filter.IFilterSelectionSetItem;
import com.renvorio.pacs.listtext.swingx.controls.JDoubleField;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorCellRenderer;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorDoubleField;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorLabel;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

/*package*/ class SUVCalibrationDialog extends StandardDialog implements ActionListener, JDoubleField.CommitEditListener, KeyListener {

	/**
	 * Spacing around a row's warning mark and around the warning panel: 5, scaled for the display.
	 */
	private static final int GAP;

	/**
	 * Maps each selectable sex to a filter selection item whose text is reused as the combo box
	 * display text.
	 */
	private static final Map<PatientSex,IFilterSelectionSetItem> PATIENT_SEX_MAP;

	static {
		GAP = ComponentFactory.instance.scaleInt(5);
		PATIENT_SEX_MAP = createPatientSexMap();
	}

	/**
	 * Data the dialog edits; only ConfirmAction writes to it, and only after a trial copy passes
	 * needsData.
	 */
	private final ISUVData suvData;
	/**
	 * Reference point for converting between the acquisition delay in seconds and an absolute
	 * injection time.
	 */
	private final Date earliestAcquisitionDateTime;
	/**
	 * Every row label, collected so init can give them all the same width.
	 */
	private final Collection<JLabel> labels;
	/**
	 * Warning mark for each input component, filled by createRow; updateWarnings looks marks up by
	 * component.
	 */
	private final Map<JComponent,WarningMark> warningLabels;
	private final JComboBox<StandardizedUptakeValueMethod> method;
	private final JComboBox<PatientSex> patientGender;
	private final JDoubleField patientWeight;
	private final JDoubleField patientHeight;
	private final JComboBox<IIsotope> isotope;
	private final JDoubleField halfLife;
	/**
	 * Unit label of the half-life row, enabled and disabled together with the half-life field.
	 */
	private JLabel halfLifeLabel;
	private final JDoubleField injectedDose;
	private final JDoubleField acquisitionDelay;
	private TimeLabel earliestAcquisitionTimeLabel;
	private TimeLabel injectionTimeLabel;
	private final WarningLabel warningText;

	/**
	 * Set only by ConfirmAction and CancelAction; the caller reads it after the dialog is hidden.
	 */
	private boolean isOKPressed;

	public SUVCalibrationDialog(JFrame frame, final ISUVData data, Date earliestAcquisitionDateTime) {
		super(frame, Messages.getString("SUVCalibrationDialog.Title"));

		this.labels = new ArrayList<JLabel>();
		this.warningLabels = new HashMap<JComponent,WarningMark>();
		this.suvData = data;
		this.earliestAcquisitionDateTime = earliestAcquisitionDateTime;

		this.method = ComponentFactory.instance.createMultiMonitorComboBox(SUVUtil.getMethods());
		this.method.setRenderer(SUVMethodRenderer.INSTANCE);
		this.method.setSelectedItem(data.getMethod());

		this.patientGender = ComponentFactory.instance.createMultiMonitorComboBox(PatientSex.values());
		this.patientGender.setRenderer(PatientSexRenderer.INSTANCE);
		this.patientGender.setSelectedItem(data.getPatientSex());
		this.patientWeight = createDoubleInputField(data.getPatientWeight());
		this.patientHeight = createDoubleInputField(data.getPatientHeight());

		// The isotope list always contains the stored isotope (see getAvailableIsotopes), so it
		// can be selected here; the listener refreshes the half-life field on every later change.
		this.isotope = ComponentFactory.instance.createMultiMonitorComboBox(getAvailableIsotopes(data));
		this.isotope.setRenderer(IsotopeRenderer.INSTANCE);
		this.isotope.setSelectedItem(data.getIsotope());
		this.isotope.addActionListener(this);
		// The half-life field starts with the selected isotope's value and is editable only when
		// that isotope is editable.
		IIsotope selectedIsotope = (IIsotope) this.isotope.getSelectedItem();
		this.halfLife = createDoubleInputField(selectedIsotope.getHalfLife());
		this.halfLife.setEnabled(selectedIsotope.isEditable());
		// Doses are shown in MBq: a stored dose of 2.5 × SUVData.MEGABECQUEREL appears as 2.5, and
		// applyDialogSettingsTo multiplies it back.
		this.injectedDose = createDoubleInputField(data.getInjectedDose() == null ? null : Double.valueOf(data.getInjectedDose().doubleValue()/SUVData.MEGABECQUEREL));

		// The delay in seconds is derived from the earliest acquisition time and the stored
		// injection time. Typing in the field blanks the injection time until the edit is
		// committed, when notifyCommitEdit recomputes it.
		this.acquisitionDelay = createDoubleInputField(SUVData.calculateAcquisitionDelay(earliestAcquisitionDateTime, data.getInjectionTime()));
		this.acquisitionDelay.addCommitEditListener(this);
		this.acquisitionDelay.addKeyListener(this);
		this.acquisitionDelay.setToolTipText(Messages.getString("SUVCalibrationDialog.Data.AcquisitionDelay.ToolTip"));
		this.earliestAcquisitionTimeLabel = new TimeLabel(earliestAcquisitionDateTime);
		this.injectionTimeLabel = new TimeLabel(data.getInjectionTime());
		this.injectionTimeLabel.setToolTipText(Messages.getString("SUVCalibrationDialog.Data.InjectionTime.ToolTip"));

		// A non-breaking space reserves the two-line height of the warning text before any warning
		// is shown.
		this.warningText = new WarningLabel("&nbsp;");

		// Layout runs last because createRow needs all the fields built above.
		this.init();
	}

	/**
	 * Only three sexes are mapped; any value without an entry makes PatientSexRenderer fall back
	 * to an unknown text.
	 */
	private static Map<PatientSex,IFilterSelectionSetItem> createPatientSexMap() {
		Map<PatientSex,IFilterSelectionSetItem> result = new EnumMap<PatientSex,IFilterSelectionSetItem>(PatientSex.class);

		result.put(PatientSex.Male, FilterSelectionSets.PatientSexSelectionSet.MALE_ITEM);
		result.put(PatientSex.Female, FilterSelectionSets.PatientSexSelectionSet.FEMALE_ITEM);
		result.put(PatientSex.Other, FilterSelectionSets.PatientSexSelectionSet.OTHER_ITEM);

		return result;
	}

	/**
	 * Builds the isotope choices in order: the isotope read from the data if there is one, every
	 * named isotope, then one final entry. If the stored selection is already in the list, the
	 * final entry is the generic custom isotope. Otherwise it is the stored isotope itself, so a
	 * previously entered custom value stays selectable. A capacity of length + 2 covers the data
	 * isotope and that final entry.
	 */
	private static IIsotope[] getAvailableIsotopes(ISUVData data) {
		NamedIsotope[] namedIsotopes = NamedIsotope.values();
		IIsotope selectedIsotope = data.getIsotope();
		List<IIsotope> possibleIsotopes = new ArrayList<IIsotope>(namedIsotopes.length + 2);

		if (data.getIsotopeFromData() != null) {
			possibleIsotopes.add(data.getIsotopeFromData());
		}
		for (NamedIsotope isotope : namedIsotopes) {
			possibleIsotopes.add(isotope);
		}
		if (possibleIsotopes.contains(selectedIsotope)) {
			possibleIsotopes.add(SUVIsotope.CUSTOM);
		} else {
			possibleIsotopes.add(selectedIsotope);
		}

		return possibleIsotopes.toArray(new IIsotope[possibleIsotopes.size()]);
	}

	private static JDoubleField createDoubleInputField(Double initialValue) {
		return new MultiMonitorDoubleField(initialValue, false, 8);
	}

	/**
	 * Each block stacks one titled panel; row indices restart at 0 in every panel because each
	 * panel has its own grid.
	 */
	private void init() {
		JPanel mainPanel = ComponentFactory.instance.createPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
		{
			JPanel methodPanel = createTitledPanel(mainPanel, "SUVCalibrationDialog.MethodPanel.Title");
			this.createRow(methodPanel, 0, "Method", this.method, null);
		}
		{
			JPanel patientPanel = createTitledPanel(mainPanel, "SUVCalibrationDialog.PatientPanel.Title");
			this.createRow(patientPanel, 0, "Gender", this.patientGender, null);
			this.createRow(patientPanel, 1, "BodyWeight", this.patientWeight, "kg");
			this.createRow(patientPanel, 2, "BodyHeight", this.patientHeight, "cm");
		}
		{
			JPanel injectionPanel = createTitledPanel(mainPanel, "SUVCalibrationDialog.InjectionPanel.Title");
			this.createRow(injectionPanel, 0, "Isotope", this.isotope, null);
			// createRow returns the unit label, so halfLifeLabel is the "s" label, later enabled
			// or disabled with the half-life field.
			this.halfLifeLabel = this.createRow(injectionPanel, 1, "HalfLife", this.halfLife, "s");
			this.createRow(injectionPanel, 2, "InjectedDose", this.injectedDose, "MBq");
		}
		{
			JPanel timePanel = createTitledPanel(mainPanel, "SUVCalibrationDialog.TimePanel.Title");
			String timeUnit = Messages.getString("SUVCalibrationDialog.TimePanel.Unit");
			this.createRow(timePanel, 0, "EarliestAcquisitionTime", this.earliestAcquisitionTimeLabel, timeUnit);
			this.createRow(timePanel, 1, "AcquisitionDelay", this.acquisitionDelay, "s");
			this.createRow(timePanel, 2, "InjectionTime", this.injectionTimeLabel, timeUnit);
		}
		{
			JPanel warningPanel = ComponentFactory.instance.createPanel(new FlowLayout(FlowLayout.LEFT));
			warningPanel.setBorder(BorderFactory.createEmptyBorder(0, GAP, 0, GAP));
			warningPanel.add(this.warningText);
			mainPanel.add(warningPanel);
		}
		// Each titled panel has its own GridBagLayout, so the label columns would differ in width.
		// Setting every label to the widest preferred width lines up the input columns across
		// panels.
		int maxWidth = 0;
		for (JLabel label : this.labels) {
			int width = label.getPreferredSize().width;
			if (maxWidth < width) {
				maxWidth = width;
			}
		}
		for (JLabel label : this.labels) {
			Dimension dim = label.getPreferredSize();
			dim.width = maxWidth;
			label.setPreferredSize(dim);
		}

		// The OK action may keep the dialog open; see ConfirmAction.
		this.addOKButton(new ConfirmAction());
		this.addCancelButton(new CancelAction());

		this.setContent(mainPanel);
		// pack comes after setContent and the width change so the dialog is sized to the final
		// preferred sizes.
		this.pack();
		this.initLocation();
	}

	/**
	 * Adds one grid row of up to four cells: label, warning mark, component and unit label. gridx
	 * stays RELATIVE, so each add goes into the next column. The insets change between adds so
	 * that only the mark gets GAP on both sides, while the component and unit get GAP on the right
	 * only. Without a unit, the component spans two columns and has no right inset, so rows with
	 * and without units stay aligned. Returns the unit label, or null when unit is null.
	 */
	private JLabel createRow(JPanel parent, int row, String labelKey, JComponent comp, String unit) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.FIRST_LINE_START;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.gridy = row;
		parent.add(this.createLabel(labelKey), gbc);
		gbc.insets.left = GAP;
		gbc.insets.right = GAP;
		WarningMark warningLabel = new WarningMark();
		parent.add(warningLabel, gbc);
		// Registered by component so updateWarnings can find the mark for each input.
		this.warningLabels.put(comp, warningLabel);
		gbc.insets.left = 0;
		if (unit == null) {
			gbc.gridwidth = 2;
			gbc.insets.right = 0;
		}
		parent.add(comp, gbc);
		JLabel unitLabel;
		if (unit == null) {
			unitLabel = null;
		} else {
			unitLabel = ComponentFactory.instance.createLabel(unit);
			// The unit label starts greyed out when its field is disabled, for example the
			// half-life unit of a non-editable isotope.
			unitLabel.setEnabled(comp.isEnabled());
			parent.add(unitLabel, gbc);
		}

		return unitLabel;
	}

	/**
	 * Label text comes from the key SUVCalibrationDialog.Data.<keyPart>.Label; the label is
	 * recorded for the width equalisation in init.
	 */
	private JLabel createLabel(String keyPart) {
		JLabel label = ComponentFactory.instance.createLabel(Messages.getString("SUVCalibrationDialog.Data." + keyPart + ".Label"));
		this.labels.add(label);

		return label;
	}

	/**
	 * Returns the inner grid panel that holds the rows. The outer left-aligned flow panel carries
	 * the titled border, so the grid keeps its preferred width.
	 */
	private JPanel createTitledPanel(Container parent, String key) {
		JPanel outerPanel = ComponentFactory.instance.createPanel(new FlowLayout(FlowLayout.LEFT)), innerPanel = ComponentFactory.instance.createPanel(new GridBagLayout());

		outerPanel.setBorder(ComponentFactory.instance.createTitledBorder(Messages.getString(key)));
		innerPanel.setOpaque(false);
		outerPanel.add(innerPanel);
		parent.add(outerPanel);

		return innerPanel;
	}

	/*package*/ void applyDialogSettingsTo(ISUVData data) {
		data.setMethod((IStandardizedUptakeValueMethod) this.method.getSelectedItem());
		data.setPatientSex((PatientSex) this.patientGender.getSelectedItem());
		data.setPatientWeight(this.patientWeight.getValue());
		data.setPatientHeight(this.patientHeight.getValue());

		IIsotope selectedIsotope = (IIsotope) this.isotope.getSelectedItem();
		// An isotope with no half-life, or an editable one, is replaced by a new custom isotope
		// carrying the typed half-life, which may be null. A non-editable isotope that has a
		// half-life is passed on unchanged, and the field value is ignored.
		if (selectedIsotope.getHalfLife() == null || selectedIsotope.isEditable()) {
			selectedIsotope = SUVIsotope.createCustomIsotope(this.halfLife.getValue());
		}
		data.setIsotope(selectedIsotope);
		// Converts MBq back to the stored unit; an empty field clears the dose.
		if (this.injectedDose.getValue() == null) {
			data.setInjectedDose(null);
		} else {
			data.setInjectedDose(this.injectedDose.getValue() * SUVData.MEGABECQUEREL);
		}

		// The injection time is stored by way of its delay from the earliest acquisition time, so
		// the injection time label is not read here.
		data.setAcquisitionDelay(this.earliestAcquisitionDateTime, this.acquisitionDelay.getValue());
	}

	/*package*/ void updateWarnings(ISUVData data) {
		boolean isGenderInvalid = ! data.getMethod().isValidGender(data);
		this.warningLabels.get(this.patientGender).setWarning(isGenderInvalid);
		this.warningLabels.get(this.patientWeight).setWarning(! data.getMethod().isValidWeight(data));
		this.warningLabels.get(this.patientHeight).setWarning(! data.getMethod().isValidHeight(data));
		this.warningLabels.get(this.halfLife).setWarning(SUVData.isInvalid(data.getIsotope().getHalfLife()));
		this.warningLabels.get(this.injectedDose).setWarning(SUVData.isInvalid(data.getInjectedDose()));
		this.warningLabels.get(this.acquisitionDelay).setWarning(data.getInjectionTime() == null);
		String keySuffix;
		if (isGenderInvalid) {
			keySuffix = "UnsupportedGender";
		} else {
			keySuffix = "General";
		}
		this.warningText.setWarning(Messages.getString("SUVCalibrationDialog.Warning." + keySuffix));
	}

	/**
	 * False until ConfirmAction succeeds; CancelAction resets it.
	 */
	public boolean isOKPressed() {
		return this.isOKPressed;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (this.isotope.equals(e.getSource())) {
			IIsotope selectedIsotope = (IIsotope) this.isotope.getSelectedItem();
			this.halfLife.setValue(selectedIsotope.getHalfLife());
			this.halfLife.setEnabled(selectedIsotope.isEditable());
			this.halfLifeLabel.setEnabled(selectedIsotope.isEditable());
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
		// ignore
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// ignore
	}

	@Override
	public void keyTyped(KeyEvent e) {
		if (e.getKeyChar() != '\n') {
			this.injectionTimeLabel.setTime(null);
		}
	}

	@Override
	public void notifyCommitEdit() {
		this.injectionTimeLabel.setTime(SUVData.calculateInjectionTime(this.earliestAcquisitionDateTime, this.acquisitionDelay.getValue()));
	}

	/**
	 * Only the two lean body mass methods get a tooltip. It is HTML that fills a localized pattern
	 * with the method name (SUV with its abbreviation as a subscript) as argument {0} and the
	 * formula's author as {1}; every other method returns null, so no tooltip is shown.
	 */
	private static class SUVMethodRenderer extends MultiMonitorCellRenderer<StandardizedUptakeValueMethod> {
		static final SUVMethodRenderer INSTANCE = new SUVMethodRenderer();

		@Override
		protected String getText(StandardizedUptakeValueMethod value) {
			return value.toString();
		}

		@Override
		protected String getToolTipText(StandardizedUptakeValueMethod value, String text) {
			String author;

			switch (value) {
				case LeanBodyMass:
					author = "James";
					break;
				case LeanBodyMass_Janmahasatian:
					author = "Janmahasatian";
					break;
				default:
					return null;
			}

			StringBuilder suvMethodName = new StringBuilder();
			suvMethodName.append("SUV<sub>");
			suvMethodName.append(value.getAbbreviation());
			suvMethodName.append("</sub>");
			StringBuilder tooltip = new StringBuilder("<html>");
			tooltip.append(MessageFormat.format(Messages.getString("SUVCalibrationDialog.Data.Method.ToolTip"), suvMethodName, author));
			tooltip.append("</html>");

			return tooltip.toString();
		}
	}

	/**
	 * Display text comes from PATIENT_SEX_MAP; there is no tooltip.
	 */
	private static class PatientSexRenderer extends MultiMonitorCellRenderer<PatientSex> {
		static final PatientSexRenderer INSTANCE = new PatientSexRenderer();

		@Override
		protected String getText(PatientSex value) {
			IFilterSelectionSetItem item = PATIENT_SEX_MAP.get(value);
			if (item == null) {
				return Messages.getString("SUVCalibrationDialog.Data.Gender.Value.Unknown");
			} else {
				return item.toString();
			}
		}

		@Override
		protected String getToolTipText(PatientSex value, String text) {
			return null;
		}
	}

	/**
	 * Named isotopes get a localized name keyed by their enum constant. Any other isotope is
	 * labelled custom if editable and otherwise as taken from the data, matching the entries that
	 * getAvailableIsotopes adds.
	 */
	private static class IsotopeRenderer extends MultiMonitorCellRenderer<IIsotope> {
		static final IsotopeRenderer INSTANCE = new IsotopeRenderer();

		@Override
		protected String getText(IIsotope value) {
			if (value instanceof NamedIsotope) {
				return Messages.getString("SUVCalibrationDialog.Data.Isotope.Value." + ((NamedIsotope) value).name());
			} else if (value.isEditable()) {
				return Messages.getString("SUVCalibrationDialog.Data.Isotope.Value.Custom");
			} else {
				return Messages.getString("SUVCalibrationDialog.Data.Isotope.Value.FromData");
			}
		}

		@Override
		protected String getToolTipText(IIsotope value, String text) {
			return null;
		}
	}

	/**
	 * Right-aligned time text; a null time shows NA, as happens while the delay is being edited.
	 */
	private static class TimeLabel extends MultiMonitorLabel {
		TimeLabel(Date time) {
			this.setHorizontalAlignment(MultiMonitorLabel.TRAILING);
			this.setTime(time);
			ComponentFactory.instance.scaleFont(this);
		}

		final void setTime(Date time) {
			if (time == null) {
				this.setText("NA");
			} else {
				this.setText(DateTimeUtils.time2LongerString(time));
			}
		}
	}

	/**
	 * Label drawn in the look and feel's warning colour.
	 */
	private static class WarningLabel extends MultiMonitorLabel {
		WarningLabel() {
			this.setForeground(UIManager.getColor("color.warning"));
		}

		WarningLabel(String text) {
			this();
			this.setWarning(text);
			ComponentFactory.instance.scaleFont(this);
		}

		/**
		 * Wraps the text in HTML and, when it has no line break, adds a second line holding only a
		 * non-breaking space. A warning therefore always takes at least two lines, so a one-line
		 * message occupies the same two lines as a two-line one.
		 */
		final void setWarning(String warning) {
			StringBuilder text = new StringBuilder();
			text.append("<html>");
			text.append(warning);
			if (warning.indexOf("<br") < 0) {
				text.append("<br >&nbsp;");
			}
			text.append("</html>");
			this.setText(text.toString());
		}
	}

	/**
	 * A bold "!" 25% larger than the base font, scaled like the other labels.
	 */
	private static class WarningMark extends WarningLabel {
		private static final String WARNING_MARK = "!";

		WarningMark() {
			this.setText(WARNING_MARK);
			this.setFont(this.getFont().deriveFont(Font.BOLD, this.getFont().getSize()*1.25F));
			ComponentFactory.instance.scaleFont(this);
			// Fixes the preferred size while the mark is showing, so clearing the text below keeps
			// its column width and rows do not shift when marks appear.
			this.setPreferredSize(this.getPreferredSize());
			this.setWarning(false);
		}

		/**
		 * Overloads the String setWarning: true shows the mark; false clears the text while the
		 * fixed size keeps its space.
		 */
		final void setWarning(boolean isWarningEnabled) {
			if (isWarningEnabled) {
				this.setText(WARNING_MARK);
			} else {
				this.setText(null);
			}
		}
	}

	/**
	 * Validates on a copy so incomplete input leaves suvData untouched. If data is still needed,
	 * the dialog stays open with warnings. Otherwise the settings are applied again to suvData,
	 * isOKPressed is set and the dialog is hidden.
	 */
	private class ConfirmAction extends AbstractAction {
		public ConfirmAction() {
			this.putValue(SHORT_DESCRIPTION, Messages.getString("SUVCalibrationDialog.ConfirmAction.ToolTip"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			ISUVData data = suvData.createCopy();
			applyDialogSettingsTo(data);
			if (data.needsData()) {
				updateWarnings(data);
			} else {
				applyDialogSettingsTo(suvData);
				isOKPressed = true;
				setVisible(false);
			}
		}
	}

	/**
	 * Hides the dialog without touching suvData.
	 */
	private class CancelAction extends AbstractAction {
		public CancelAction() {
			this.putValue(SHORT_DESCRIPTION, Messages.getString("Cancel"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			isOKPressed = false;
			setVisible(false);
		}
	}
}
