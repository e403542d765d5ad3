/*
 * Swing editor for a RasterFormat: two spinners set rows and columns, each from 1 to 12, and two
 * check boxes switch true-size printing and its 1.1 enlargement. The constructor copies the
 * model's current values into the controls, then attaches the listeners, then lays out the
 * controls. Every user change is written straight to the model, which then calls redraw on its
 * listener. The enlarge box is enabled only while the real size box is ticked.
 */
package com.renvorio.pacs.listtext.lta.print.raster;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.listtext.lta.print.Messages;

import info.clearthought.layout.TableLayout;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RasterPanel extends JPanel {

	/**
	 * The format that these controls read from and write to.
	 */
	private RasterFormat model;
	private JSpinner rows = null;
	private JSpinner columns = null;
	private JLabel rowsLabel = null;
	private JLabel columnsLabel = null;
	private JCheckBox chkRealSize = null;
	private JCheckBox chkRealEnlarged = null;

	
	public RasterPanel (RasterFormat model) {
		super();
		this.model = model;
		
		createComponents ();
		installListeners();
		installLayout();
		
	}
	
	private void createComponents() {
		rowsLabel = new JLabel(Messages.getString("RasterPanel.RowsPerPage")+":");
		columnsLabel = new JLabel(Messages.getString("RasterPanel.ColumnsPerPage")+":");
		
		// The initial value must lie in 1..12, or SpinnerNumberModel throws; the range keeps
		// rows*columns positive.
		columns = new JSpinner (new SpinnerNumberModel(model.getColumnCount(), 1,12,1));
		rows = new JSpinner (new SpinnerNumberModel(model.getRowCount(), 1,12,1));
		
		chkRealSize = new JCheckBox (new RealSizeAction());
		chkRealSize.setSelected(model.isRealSize());
		chkRealEnlarged = new JCheckBox (new RealEnlargedAction());
		chkRealEnlarged.setSelected(model.isRealSizeEnlarged());
		// Enlargement depends on real size, so the enlarge box starts disabled when real size is
		// off.
		chkRealEnlarged.setEnabled(chkRealSize.isSelected());				
		
		// real size printing is disabled in the CD viewer and reduced products
		if (Product.isCDViewer() || Product.isReducedVersion()) {
			chkRealEnlarged.setSelected(false);
			chkRealEnlarged.setEnabled(false);
			chkRealSize.setSelected(false);
			chkRealSize.setEnabled(false);
			// The model is switched off as well, so no setting stored earlier can print at true
			// size.
			model.setRealSize(false);
			model.setRealSizeEnlarged(false);
		}
	}
	
	private void installListeners() {
		// One listener serves both spinners and tells them apart by the event source.
		MyChangeListener listener = new MyChangeListener ();
		columns.addChangeListener(listener);
		rows.addChangeListener(listener);
	}

	private void installLayout() {
    // Six columns and two rows: the labels and spinners go in the first row with column 2 as a
    // gap, and the check boxes span cells in the second row.
    TableLayout tl = new TableLayout (new double[] { TableLayout.PREFERRED, 
    	                                             TableLayout.PREFERRED,
    	                                             TableLayout.PREFERRED,
    	                                             TableLayout.PREFERRED,
    	                                             TableLayout.PREFERRED,
    	                                             TableLayout.FILL},
    																 new double[] {TableLayout.PREFERRED,
    																							 TableLayout.PREFERRED });
  
    tl.setHGap(5);
    tl.setVGap(5);
    
    super.setLayout(tl);
    
    super.add(rowsLabel, "0,0");
    super.add(rows, "1,0");
    super.add(columnsLabel, "3,0");
    super.add(columns, "4,0");

    super.add (chkRealSize, "1,1, 2,1");
    super.add (chkRealEnlarged, "3,1, 5,1");
    
	}
	
	private class RealSizeAction extends AbstractAction {
		public RealSizeAction () {
			super("1:1");
		}
		
		public void actionPerformed(ActionEvent e) {
			// The model also clears the enlargement when real size is turned off.
			model.setRealSize(chkRealSize.isSelected());
			chkRealEnlarged.setEnabled (chkRealSize.isSelected());				
		}
	}

  private class RealEnlargedAction extends AbstractAction {
    public RealEnlargedAction () {
      super (Messages.getString("RasterPanel.EnlargeTo1_11"));
    }
    
    public void actionPerformed(ActionEvent e) {
      // Ticking sets the zoom ratio to 1.1; unticking clears it.
      model.setRealSizeEnlarged (chkRealEnlarged.isSelected());            
    }
  }

	
	private class MyChangeListener implements ChangeListener {

		public void stateChanged(ChangeEvent e) {
			if (e.getSource() == columns) {
				// The value is an Integer because the spinner model was built from int values.
				model.setColumnCount((Integer)columns.getModel().getValue());
			} else if (e.getSource() == rows) {
				model.setRowCount((Integer)rows.getModel().getValue());
			}
		}
	}
}
