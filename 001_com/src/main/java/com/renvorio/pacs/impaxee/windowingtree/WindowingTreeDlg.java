/*
 * A dialog for choosing a windowing center and width, either from a scrollable tree of predefined
 * values or by typing them into two spinners. The constructor builds the panels first and only
 * then fills the spinners from the display's current image, because initValues writes to spinners
 * and a radio button that createMainPanel creates. The tree gets a reference to this dialog, and
 * setValue copies a picked WindowingValue into the spinners. OK turns the chosen radio button into
 * a flag and passes the spinner values to the display through apply; Cancel only hides the dialog.
 */
package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.layout.RowLayout;
import com.dordarex.gui.dialog.StandardDialog;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.WindowValue;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.windowing.WindowingValue;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.expressions.EvaluableUtils;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

public class WindowingTreeDlg extends StandardDialog {
	
	private JPanel panelApplyOptions = null;

	private JRadioButton radioSingle = null;

	private JRadioButton radioSelected = null;

	private JRadioButton radioAll = null;

	private JScrollPane scrollPane = null;

	private WindowingTree tree = null;
	
	/**
	 * The display that receives the chosen values. When it is null, apply sends nothing and no
	 * radio button starts selected.
	 */
	private VisDisplay2 listener = null;
	
	// Textfelder für Windowing-Werte
	private JSpinner centerSpinner;
	private JSpinner widthSpinner;
	
	private String iconPath = "/icons/";
    private ImageIcon iconCenter = new TIcon(iconPath+"windowingcenter.gif");
    private ImageIcon iconWidth = new TIcon(iconPath+"windowingwidth.gif");
	
	/**
	 * Konstruktor
	 * 
	 * @param vis Referenz auf Display
	 */
	public WindowingTreeDlg(VisDisplay2 vis) {
		// The main application frame is the dialog's owner, and the title comes from the message
		// bundle.
		super(JVision2.getMainFrame(), Messages.getString("FRAMETITLE_WINDOWINGTREE"));
		
		addOKButton(new OKAction());
		addCancelButton(new CancelAction());
		
		this.listener = vis;
		// The tree is built before createMainPanel because that method wraps it in the scroll pane
		// and reads its row height.
		tree = new WindowingTree(this);
		tree.setOpaque(false);
		
		// Order matters: createMainPanel creates the spinners and radio buttons that initValues
		// then fills or disables.
		setContent(createMainPanel());
		initValues(vis);
		pack();
		initLocation();
	}
	
	/**
	 * Windowing Center und Width wird mit dem Wert des Vis, welches mit der Navigationsposition 
	 * korrespondiert (sonst des ersten selektierten Vis), befüllt.
	 * 
	 * @param vis
	 */
	private void initValues(VisDisplay2 vis) {
		// The vis at the navigation position is used only if it is selected; otherwise the first
		// selected vis is used. If there is neither, the "selected" option is disabled and both
		// spinners keep their starting value of 1.
		VisData baseVis = vis.getVis(vis.getNavigPos());
		if (baseVis == null || !baseVis.isSelected()) {
			baseVis = vis.getData().getFirstSelectedVis();
		}
		if (baseVis == null) {
			radioSelected.setEnabled(false);
			return;
		}
		
		View data  = baseVis.getView();
		if (data instanceof ImgView2) {
			WindowHandlerBase windowHandler = ((ImgView2)data).getWindowHandler();
			if (windowHandler != null) 
			{
				// A negative window width is turned positive so that it fits the width spinner's
				// minimum of 0, the same as in setValue.
				double width = roundSelectively(windowHandler.getWindow().getWidth());
				if(width < 0)
				{
					width = -width;
				}
				
				// For example, a center of 40.4 is shown as 40.0, while a center of 2.35 keeps its
				// decimals.
				centerSpinner.setValue(roundSelectively(windowHandler.getWindow().getCenter()));
				widthSpinner.setValue(width);
			}
		}
		else {
			// Fenster mit den Werten des Renderers vorbelegen
			Renderer renderer = data.getRenderer().getLeaf();
			// Views without a window handler take their values from the leaf renderer's
			// WINDOW_WIDTH and WINDOW_CENTER strings. A missing or non-numeric value leaves that
			// spinner as it was.
			Object value;
			
			value = renderer.resolveString("WINDOW_WIDTH");
			try {
				if (value != null)
					widthSpinner.setValue(EvaluableUtils.toDouble(value));
			}
			catch (NumberFormatException firstException) {}
			
			value = renderer.resolveString("WINDOW_CENTER");
			try {
				if (value != null)
					centerSpinner.setValue(EvaluableUtils.toDouble(value));
			}
			catch (NumberFormatException secondException) {}
		}
		
	}
	
	/**
	 * Values strictly between -10 and 10 are returned unchanged so that small windows keep their
	 * precision. Anything else goes through Math.round to the nearest whole number: 9.7 stays 9.7,
	 * 40.6 becomes 41.0, and -10.5 becomes -10.0 because Math.round rounds halves up.
	 */
	private static double roundSelectively(double value) {
		if (-10 < value && value < 10)
			return value;
		else
			return Math.round(value);
	}
	
	/**
	 * Erstellt das Hauptpanel des Dialogs.
	 */
	private JPanel createMainPanel() 
	{
		JPanel retPanel = new JPanel();
		retPanel.setBorder(ComponentFactory.instance.createEmptyBorder(5));
		retPanel.setLayout(new RowLayout(10));
		
		panelApplyOptions = new JPanel();
		// One row with three equal columns and a 4-pixel horizontal gap, one column for each apply
		// option.
		panelApplyOptions.setLayout(new GridLayout(1, 3, 4, 0));
		radioSingle = ComponentFactory.instance.createRadioButton(Messages.getString("WINDOWING_TREE_RADIO_SINGLE"));
		radioSelected = ComponentFactory.instance.createRadioButton(Messages.getString("WINDOWING_TREE_RADIO_SELECTED"));
		radioAll = ComponentFactory.instance.createRadioButton(Messages.getString("WINDOWING_TREE_RADIO_ALL"));
		radioSingle.setHorizontalAlignment(SwingConstants.CENTER);
		radioSelected.setHorizontalAlignment(SwingConstants.CENTER);
		radioAll.setHorizontalAlignment(SwingConstants.CENTER);
		
		// The group makes the three options mutually exclusive, but none is selected unless
		// radioAll is set further down.
		ButtonGroup btnGroup = new ButtonGroup();
		btnGroup.add(radioSingle);
		btnGroup.add(radioSelected);
		btnGroup.add(radioAll);
		panelApplyOptions.add(radioSingle);
		panelApplyOptions.add(radioSelected);
		panelApplyOptions.add(radioAll);
		panelApplyOptions.setBorder(ComponentFactory.instance.createTitledBorder(
	    		Messages.getString("WindowingTreeDlg.ApplyTo")));

    	scrollPane = ComponentFactory.instance.createScrollPane(tree, 
    			Integer.valueOf(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED), 
    			Integer.valueOf(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED),
    			Boolean.valueOf(true),
    			Boolean.valueOf(false));
    	// The scroll bar moves one tree row per unit step and ten rows per block step.
    	scrollPane.getVerticalScrollBar().setUnitIncrement(tree.getRowHeight());
    	scrollPane.getVerticalScrollBar().setBlockIncrement(tree.getRowHeight()*10);
    	scrollPane.setBorder(ComponentFactory.instance.createTitledBorder(
		    		Messages.getString("WindowingTreeDlg.PredefinedValues")));
		
		// Textfelder
    	JPanel textFieldPanel = ComponentFactory.instance.createPanel();
    	textFieldPanel.setLayout(new BoxLayout(textFieldPanel,BoxLayout.X_AXIS));
    	
    	JPanel centerPanel = ComponentFactory.instance.createPanel();
    	centerPanel.setLayout(new BoxLayout(centerPanel,BoxLayout.X_AXIS));
    	centerPanel.add(ComponentFactory.instance.createLabel(iconCenter));
    	// The center spinner has no bounds, starts at 1 and steps by 1.
    	centerSpinner = ComponentFactory.instance.createSpinner(new SpinnerNumberModel(Double.valueOf(1),null,null,Double.valueOf(1)));
    	centerPanel.add(centerSpinner);
    	centerPanel.add(Box.createRigidArea(new Dimension(10,0)));
    	textFieldPanel.add(centerPanel);
    	
    	JPanel widthPanel = ComponentFactory.instance.createPanel();
    	widthPanel.setLayout(new BoxLayout(widthPanel,BoxLayout.X_AXIS));
    	widthPanel.add(ComponentFactory.instance.createLabel(iconWidth));
    	// The width spinner cannot go below 0, which is why negative widths are negated before
    	// they are shown.
    	widthSpinner =ComponentFactory.instance.createSpinner(new SpinnerNumberModel(Double.valueOf(1),Double.valueOf(0),null,Double.valueOf(1)));
    	widthPanel.add(widthSpinner);
    	textFieldPanel.add(widthPanel);
    	
    	textFieldPanel.setBorder(ComponentFactory.instance.createTitledBorder(
		    		Messages.getString("WindowingTreeDlg.CustomValue")));
    	
		retPanel.add(scrollPane);
		retPanel.add(textFieldPanel);
		retPanel.add(panelApplyOptions);
		// "All" is preselected only when there is a display to apply to.
		if (listener != null) {
			radioAll.setSelected(true);
		}
		
		return retPanel;
	}
	
	/**
	 * Setzt die übergebenen Werte in die Textfelder
	 * 
	 * @param change
	 */
	public void setValue(WindowingValue change) {
		// The width is an int here, so the spinner receives a whole number; negative widths are
		// flipped as in initValues.
		int width = change.getWidth();
		if(width < 0)
		{
			width = -width;
		}
		
		centerSpinner.setValue(Double.valueOf(change.getCenter()));
		widthSpinner.setValue(Double.valueOf(width));
	}
	
	/**
	 * Fordert den Listener dazu auf, die geforderten Displays zu verändern. 
	 */
	public void apply(int eventFlag) {
		// The casts expect the spinners to hold Double values, as the Double models created in
		// createMainPanel do. The flag tells the display which images to change.
		if (listener != null) {						
			listener.onWindowingValueChange(
					new WindowValue(((Double)centerSpinner.getValue()).doubleValue(),
							((Double)widthSpinner.getValue()).doubleValue()), 
					eventFlag, this);
		}
	}
		
	/**
	 * Aktion zum Übernehmen der aktuellen Werte
	 *
	 */
	private class OKAction extends AbstractAction {
		public OKAction() {
			this.putValue(SHORT_DESCRIPTION, Messages.getString("APPLY"));
		}

		/**
		 * The flag defaults to 32 (selected) when no radio button is checked. Because the buttons
		 * share a group, at most one of the checks below matches.
		 */
		public void actionPerformed(ActionEvent e) {
			// Flags: 256 = nur Navigationsposition, 32 = selektierte, 16 = alle
			int flags = 32;
			if (radioSingle.isSelected()) {
				flags = 256;
			}
			if (radioSelected.isSelected()) {
				flags = 32;
			}
			if (radioAll.isSelected()) {
				flags = 16;
			}
			apply(flags);
			// The dialog is hidden only after the values have been sent.
			setVisible(false);
		}
	}
	
	/**
	 * Aktion zum Abbrechen
	 *
	 */
	private class CancelAction extends AbstractAction {
		public CancelAction() {
			this.putValue(SHORT_DESCRIPTION, Messages.getString("CANCEL"));
		}

		/**
		 * Hides the dialog without calling apply, so spinner edits are dropped.
		 */
		public void actionPerformed(ActionEvent e) {
			setVisible(false);
		}
	}
}
