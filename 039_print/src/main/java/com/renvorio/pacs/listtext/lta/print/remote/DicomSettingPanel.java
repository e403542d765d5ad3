/*
 * Edits a DICOM printer wrapper's medium, page orientation and number of copies, and writes each
 * change straight back to the wrapper as the user makes it. The constructor keeps the wrapper,
 * fills the components from its current values, attaches one shared listener, then lays everything
 * out in a table.
 */
package com.renvorio.pacs.listtext.lta.print.remote;

import com.renvorio.pacs.listtext.dicomobject.module.print.Media;
import com.renvorio.pacs.listtext.lta.print.Messages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A panel to display the settings of a DICOM printer: medium, orientation and copies.
 */
public class DicomSettingPanel extends JPanel {

	private static final long serialVersionUID = 1L;
	private DicomPrinterWrapper printer;

	private JLabel mediumLabel = null;
	private JComboBox cmbMedias = null;

	private JLabel copiesLabel = null;
	private JSpinner copies = null;

	private JRadioButton portraitBtn = null;
	private JRadioButton landscapeBtn = null;

	public DicomSettingPanel(final DicomPrinterWrapper printer) {
		this.printer = printer;
		initUI();
	}

	private void initUI() {
		createComponents();
		// Listeners are installed only after the components hold the wrapper's values. Otherwise
		// setSelectedItem and setSelected would write those same values back.
		installListeners();
		installLayout();
	}

	private void createComponents() {
		mediumLabel = createLabel(Messages.getString("Medium") + ":");
		cmbMedias = new JComboBox(printer.getMedias());
		cmbMedias.setSelectedItem(printer.getSelectedMedium());

		ButtonGroup group = new ButtonGroup();
		landscapeBtn = new JRadioButton(Messages.getString("Landscape"));
		group.add(landscapeBtn);
		portraitBtn = new JRadioButton(Messages.getString("Portrait"));
		group.add(portraitBtn);
		if (printer.isLandscape())
			landscapeBtn.setSelected(true);
		else
			portraitBtn.setSelected(true);

		copiesLabel = createLabel(Messages.getString("DicomSettingPanel.Copies") + ":");
		// printer.getCopies() must lie between 1 and 10, or the SpinnerNumberModel constructor
		// throws IllegalArgumentException.
		copies = new JSpinner(new SpinnerNumberModel(printer.getCopies(), 1, 10, 1));
	}

	private void installListeners() {
		ComponentListener l = new ComponentListener();
		cmbMedias.addActionListener(l);
		landscapeBtn.addActionListener(l);
		portraitBtn.addActionListener(l);
		copies.addChangeListener(l);
	}

	private void installLayout() {
		// In TableLayout, sizes of 1 or more are pixels and sizes between 0 and 1 are shares of
		// the space left. So column 0 is a 3-pixel margin, and columns 1 to 3 split the remaining
		// width 25, 35 and 40 percent.
		TableLayout layout = new TableLayout(new double[] { 3., .25, .35, .4 },
				new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED });
		layout.setHGap(3);
		layout.setVGap(5);
		setLayout(layout);

		add(mediumLabel, "1 0");
		// "2 0 3 0" spans the combo box from column 2 to column 3 of row 0. The copies spinner
		// below spans row 2 the same way.
		add(cmbMedias, "2 0 3 0");
		add(portraitBtn, "2 1");
		add(landscapeBtn, "3 1");
		add(copiesLabel, "1 2");
		add(copies, "2 2 3 2");
	}

	private JLabel createLabel(final String text) {
		return new JLabel(text);
	}

	private class ComponentListener implements ActionListener, ChangeListener {

		public void actionPerformed(ActionEvent e) {
			// The two radio buttons are the only other action sources. So any event not from the
			// combo box stores whether landscape is now selected.
			if (e.getSource() == cmbMedias)
				printer.setSelectedMedium((Media) cmbMedias.getSelectedItem());
			else
				printer.setLandscape(landscapeBtn.isSelected());
		}

		public void stateChanged(ChangeEvent e) {
			// The model was built from int arguments, so its value is an Integer and the cast
			// holds.
			printer.setCopies((Integer) copies.getModel().getValue());
		}
	}
}
