/*
 * Swing panel that collects the settings printed into the share PDF: institution name, department
 * name and whether to include a QR code. The institution input is a combo box or a text field,
 * chosen once from the number of configured institution names. The getters read the widgets'
 * current state when called. The patient identification type is taken from configuration and is
 * not shown in the panel.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.util.BasicImportConfig;

import info.clearthought.layout.TableLayout;

import java.util.Collection;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class StudySharePDFOptions extends JPanel implements IStudySharePDFOptions {

	private final JTextField institutionNameField;
	private final JComboBox<String> institutionNameChooser;
	private final JTextField departmentNameField;
	private final JCheckBox includeQRCode;

	StudySharePDFOptions(IComponentFactory componentFactory) {
		Collection<String> names = BasicImportConfig.getConfiguredInstitutionNames();
		// With more than one configured name a combo box is used. With exactly one name a text
		// field is pre-filled with it. With none or null an empty text field is used. Exactly one
		// of the two institution fields is non-null.
		if (names != null && names.size() > 1) {
			institutionNameField = null;
			institutionNameChooser = new JComboBox<String>(names.toArray(new String[names.size()]));
			componentFactory.scaleFont(institutionNameChooser);
		} else {
			institutionNameField = componentFactory.createTextField();
			institutionNameChooser = null;
			if (names != null && !names.isEmpty()) {
				institutionNameField.setText(names.iterator().next());
			}
		}

		departmentNameField = componentFactory.createTextField();
		departmentNameField.setText(StudyShareConfig.getDefaultDepartmentName());

		includeQRCode = componentFactory.createCheckBox(Messages.getString("StudySharePDFOptions.IncludeQRCode")); //$NON-NLS-1$
		includeQRCode.setSelected(StudyShareConfig.isQRCodeEnabledByDefault());

		init(componentFactory);
	}

	public String getInstitutionName() {
		if (institutionNameField != null) {
			return institutionNameField.getText();
		} else if (institutionNameChooser != null) {
			// If nothing is selected, getSelectedIndex returns -1 and JComboBox.getItemAt returns
			// null for that index.
			return institutionNameChooser.getItemAt(institutionNameChooser.getSelectedIndex());
		}
		return ""; //$NON-NLS-1$
	}

	public String getDepartmentName() {
		return departmentNameField.getText();
	}

	public boolean isQRCodeEnabled() {
		return this.includeQRCode.isSelected();
	}

	public PatientIdentificationType getPatientIdentificationType() {
		// The value is read from configuration on each call, so the user cannot change it in this
		// panel.
		return StudyShareConfig.getDefaultPatientIdentificationType();
	}

	private void init(IComponentFactory componentFactory) {
		final int gap = componentFactory.scaleInt(10);
		// Two columns hold the label and the input. The rows are institution, department, a scaled
		// spacer gap and the QR-code checkbox.
		TableLayout layout = new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.FILL }, new double[] {
		    TableLayout.PREFERRED, TableLayout.PREFERRED, gap, TableLayout.PREFERRED });
		layout.setHGap(gap);
		this.setLayout(layout);

		this.add(new JLabel(Messages.getString("StudySharePDFOptions.InstitutionName") + ':'), "0,0");
		this.add(institutionNameField == null ? institutionNameChooser : institutionNameField, "1,0");

		this.add(new JLabel(Messages.getString("StudySharePDFOptions.DepartmentName") + ':'), "0,1");
		this.add(departmentNameField, "1,1");

		// The constraint "0,3,1,3" makes the checkbox span both columns of row 3, below the spacer
		// row.
		this.add(includeQRCode, "0,3,1,3");
	}

}
