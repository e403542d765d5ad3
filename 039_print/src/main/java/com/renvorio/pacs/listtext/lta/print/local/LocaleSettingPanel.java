/*
 * Builds a Swing form that edits a local printer's medium, resolution, orientation and copy count,
 * and writes each change straight back to that printer. First the widgets are created and filled
 * from the printer's current values. Then one shared listener is attached to all of them. Finally
 * they are placed in a four-row table layout, and the listener maps each widget event to the
 * matching printer setter.
 */
package com.renvorio.pacs.listtext.lta.print.local;

import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;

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
 * A panel to display local resource configuration fields.
 */
public class LocaleSettingPanel extends JPanel {

	private static final long serialVersionUID = 995832589156686155L;
	private LocalPrinter printer;

	private JLabel resLabel = null;
	private JComboBox cmbResolutions = null;
	
	private JLabel mediumLabel = null;
	private JComboBox cmbMedias = null;

	private JLabel copiesLabel = null;
	private JSpinner copies = null;
	
	private JRadioButton portraitBtn = null;
	private JRadioButton landscapeBtn = null;
	
	/**
	 * The printer must be stored before initUI runs, because component creation reads its lists
	 * and current values.
	 */
	public LocaleSettingPanel(final LocalPrinter printer) {
		this.printer = printer;
		initUI();
	}
	
    /**
     * Listeners are attached only after the widgets hold the printer's current values, so the
     * initial setSelectedItem and setSelected calls are not written back to the printer.
     */
    private void initUI() {
        createComponents();
        installListeners();
        installLayout();
    }
	
	private void createComponents() {

		resLabel = createLabel(Messages.getString("LocaleSettingPanel.Resolution")+":");
		cmbResolutions = new JComboBox(printer.getResolutions());
		cmbResolutions.setSelectedItem(printer.getSelectedResolution());
		
		mediumLabel = createLabel(Messages.getString("Medium")+":");
		cmbMedias = new JComboBox(printer.getMedias());
		cmbMedias.setSelectedItem(printer.getSelectedMedium());
		
		ButtonGroup group = new ButtonGroup();
		landscapeBtn = new JRadioButton(Messages.getString("Landscape"));
		group.add(landscapeBtn);
		portraitBtn = new JRadioButton(Messages.getString("Portrait"));
		group.add(portraitBtn);
		if(printer.isLandscape())
			landscapeBtn.setSelected(true);
		else
			portraitBtn.setSelected(true);
		
		copiesLabel = createLabel(Messages.getString("DicomSettingPanel.Copies")+":");
		// The spinner is bounded to 1..10 in steps of 1; SpinnerNumberModel throws
		// IllegalArgumentException if the printer's current copy count lies outside that range.
		copies = new JSpinner(new SpinnerNumberModel(printer.getCopies(), 1, 10, 1));
	}
	
	private void installListeners() {
		ComponentListener l = new ComponentListener();
		cmbMedias.addActionListener(l);
		cmbResolutions.addActionListener(l);
		landscapeBtn.addActionListener(l);
		portraitBtn.addActionListener(l);
		copies.addChangeListener(l);
	}
	
	private void installLayout() {
        // Column 0 is a fixed 3-pixel margin, and columns 1 to 3 share the remaining width as 25,
        // 35 and 40 percent. Labels sit in column 1 and each editor spans columns 2 to 3, except
        // the two orientation buttons, which take one column each.
        TableLayout layout = new TableLayout(new double[]{3., .25, .35, .4},
                new double[]{TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED});
        layout.setHGap(3);
        layout.setVGap(5);
        setLayout(layout);

		add(mediumLabel, "1 0");
		add(cmbMedias, "2 0 3 0");
		add(portraitBtn, "2 1");
		add(landscapeBtn, "3 1");		
		add(resLabel, "1 2");
		add(cmbResolutions, "2 2 3 2");
		add(copiesLabel, "1 3");
		add(copies, "2 3 3 3 ");
	}
	
	   private JLabel createLabel(final String text) {
	        return new JLabel(text);
	    }
	   
	   private class ComponentListener implements ActionListener, ChangeListener {

		   /**
		    * Any source other than the two combo boxes is one of the orientation buttons; both
		    * read landscapeBtn's state, so a click on either gives the same setIsLandscape value.
		    */
		   public void actionPerformed(ActionEvent e) {
			   if (e.getSource() == cmbMedias)
				   printer.setMedium((IFilmSize)cmbMedias.getSelectedItem());
			   else if(e.getSource() == cmbResolutions) 
				   printer.setResolution((IFilmBoxResolution)cmbResolutions.getSelectedItem());
			   else
				   printer.setIsLandscape(landscapeBtn.isSelected());
		   }

		   /**
		    * The model was built from int values, so getValue returns an Integer and the cast
		    * holds.
		    */
		   public void stateChanged(ChangeEvent e) {
			   printer.setCopies((Integer)copies.getModel().getValue());
		   }

	   }
}
