/*
 * Builds Swing widgets and dialogs for LTA applications through one shared instance that
 * implements IComponentFactory. Most create methods pass their arguments on to SwingUtilities2 and
 * fill the parameters they don't take, such as tooltip, icon or preferred size, with null. A few
 * methods construct the Swing class directly. The dialog methods do their Swing work inside
 * EventUtil.invokeSynchronous and read the user's answer back from a ResultHolder once that call
 * returns. The font, label and tree scaling hooks do nothing, while table row heights, ints and
 * dimensions are scaled through GUI.
 */
package com.renvorio.pacs.listtext.lta.base;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.icon.IconUtil;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.JTaskPane;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.TaskPaneTab;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.LayoutManager;
import java.awt.Window;
import java.text.Format;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Singleton for LTA applications. Creating of widgets via an {@link IComponentFactory}.
 */
public class LTAComponentFactory implements IComponentFactory {
	/**
	 * The only instance: the constructor is private, and LTAGUIMessageHandler passes this same
	 * object to its superclass.
	 */
	public static final LTAComponentFactory instance = new LTAComponentFactory();
	
	/**
	 * Private, so the static instance field is the only way to reach the factory.
	 */
	private LTAComponentFactory() {
		// Do not instantiate me
	}

	public JButton createButton() {
		// Passes an empty string rather than null, so the button starts with blank text that
		// callers can set later.
		return SwingUtilities2.createButton("");
	}

	@Override
	public JButton createButton(Action action) {
		return SwingUtilities2.createButton(action);
	}

	public JButton createButton(Icon icon) {
		return SwingUtilities2.createButton(icon);
	}

	@Override
	public JButton createButton(String text) {
		return SwingUtilities2.createButton(text);
	}

	public JButton createButton(String text, String toolTipText) {
		// Each shorter createButton overload calls the four-argument SwingUtilities2.createButton
		// with null for the omitted tooltip, icon or preferred size.
		return SwingUtilities2.createButton(text, toolTipText, null, null);
	}

	public JButton createButton(String text, String toolTipText, Icon icon) {
		return SwingUtilities2.createButton(text, toolTipText, icon, null);
	}

	public JButton createButton(String text, String toolTipText, Icon icon,
			Dimension prefDim) {
		return SwingUtilities2.createButton(text, toolTipText, icon, prefDim);
	}

	@Override
	public JCheckBox createCheckBox(String text) {
		// Null tooltip, selection and size are handed on unchanged, so
		// SwingUtilities2.createCheckBox decides the defaults for all three.
		return SwingUtilities2.createCheckBox(text, null, null, null);
	}

	public JCheckBox createCheckBox(String text, String toolTipText) {
		return SwingUtilities2.createCheckBox(text, toolTipText, null, null);
	}

	public JCheckBox createCheckBox(String text, String toolTipText,
			Boolean selected) {
		return SwingUtilities2.createCheckBox(text, toolTipText, selected, null);
	}

	public JCheckBox createCheckBox(String text, String toolTipText,
			Boolean selected, Dimension prefDim) {
		return SwingUtilities2.createCheckBox(text, toolTipText, selected, prefDim);
	}

	/**
	 * Casting null to Object[] picks the array overload of SwingUtilities2.createComboBox. The
	 * result is then cast to JComboBox<T>, which cannot be checked at runtime because the element
	 * type is erased, hence the suppressed warning.
	 */
	@SuppressWarnings("unchecked")
	public <T> JComboBox<T> createComboBox() {
		return (JComboBox<T>) SwingUtilities2.createComboBox((Object[]) null, null);
	}

	public <T> JComboBox<T> createComboBox(T[] items) {
		return SwingUtilities2.createComboBox(items, null);
	}

	public <T> JComboBox<T> createComboBox(T[] items, Dimension prefDim) {
		return SwingUtilities2.createComboBox(items, prefDim);
	}

	public JLabel createCenteredLabel(String text, String toolTipText,
			Icon icon, Dimension prefDim) {
		// Builds an ordinary label first and then centers its content horizontally. Apart from the
		// alignment it matches the four-argument createLabel.
		JLabel label = SwingUtilities2.createLabel(text, toolTipText, icon, prefDim);
		label.setHorizontalAlignment(JLabel.CENTER);
		return label;
	}

	@Override
	public JLabel createLabel(Icon icon) {
		return SwingUtilities2.createLabel(null, null, icon, null);
	}

	@Override
	public JLabel createLabel(String text) {
		return SwingUtilities2.createLabel(text, null, null, null);
	}

	public JLabel createLabel(String text, Dimension prefDim) {
		return SwingUtilities2.createLabel(text, null, null, prefDim);
	}

	public JLabel createLabel(String text, Icon icon) {
		return SwingUtilities2.createLabel(text, null, icon, null);
	}

	public JLabel createLabel(String text, Icon icon, Dimension prefDim) {
		return SwingUtilities2.createLabel(text, null, icon, prefDim);
	}

	public JLabel createLabel(String text, String toolTipText) {
		return SwingUtilities2.createLabel(text, toolTipText, null, null);
	}

	public JLabel createLabel(String text, String toolTipText, Icon icon) {
		return SwingUtilities2.createLabel(text, toolTipText, icon, null);
	}

	public JLabel createLabel(String text, String toolTipText, Icon icon,
			Dimension prefDim) {
		return SwingUtilities2.createLabel(text, toolTipText, icon, prefDim);
	}

	public JLayeredPane createLayeredPane() {
		// Constructed directly instead of through SwingUtilities2, so it carries only the Swing
		// defaults.
		return new JLayeredPane();
	}

	public JList<?> createList() {
		// Items and preferred size are both null, so no element type can be inferred and the list
		// is typed with a wildcard.
		return SwingUtilities2.createList(null, null);
	}

	public <T> JList<T> createList(ListModel<T> listModel) {
		return SwingUtilities2.createList(listModel);
	}

	public <T> JList<T> createList(T[] items) {
		return SwingUtilities2.createList(items, null);
	}

	public <T> JList<T> createList(T[] items, Dimension prefDim) {
		return SwingUtilities2.createList(items, prefDim);
	}

	
	@Override
	public JScrollPane createScrollPane(Component view) {
		// All four options are null, which leaves the scroll bar policies, the border reset and
		// the opacity to SwingUtilities2.createScrollPane.
		return SwingUtilities2.createScrollPane(view, null, null, null, null);
	}

	public JScrollPane createScrollPane(Component view, Integer vsbPolicy,
			Integer hsbPolicy, Boolean resetBorder, Boolean opaque) {
		return SwingUtilities2.createScrollPane(view, vsbPolicy, hsbPolicy, resetBorder, opaque);
	}

	@Override
	public JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy) {
		// The border reset and the opacity are left null. The longer overloads below fill them in
		// one at a time.
		return SwingUtilities2.createTabbedPane(tabPlacement, tabLayoutPolicy, null, null);
	}

	public JTabbedPane createTabbedPane(Integer tabPlacement,
			Integer tabLayoutPolicy, Boolean resetBorder) {
		return SwingUtilities2.createTabbedPane(tabPlacement, tabLayoutPolicy, resetBorder, null);
	}

	public JTabbedPane createTabbedPane(Integer tabPlacement,
			Integer tabLayoutPolicy, Boolean resetBorder, Boolean opaque) {
		return SwingUtilities2.createTabbedPane(tabPlacement, tabLayoutPolicy, resetBorder, opaque);
	}

	@Override
	public JTextField createTextField() {
		// Text, tooltip and preferred size are all null, so the field starts empty.
		return SwingUtilities2.createTextField(null, null, null);
	}

	@Override
	public JTextField createTextField(String text) {
		return SwingUtilities2.createTextField(text, null, null);
	}

	public JTextField createTextField(String text, Dimension prefDim) {
		return SwingUtilities2.createTextField(text, null, prefDim);
	}

	public JTextField createTextField(String text, String toolTipText) {
		return SwingUtilities2.createTextField(text, toolTipText, null);
	}

	public JTextField createTextField(String text, String toolTipText,
			Dimension prefDim) {
		return SwingUtilities2.createTextField(text, toolTipText, prefDim);
	}

	public TitledBorder createTitledBorder(Border border, String title) {
		// Goes straight to BorderFactory. The one-argument overload below lets Swing choose the
		// underlying border.
		return BorderFactory.createTitledBorder(border, title);
	}

	@Override
	public TitledBorder createTitledBorder(String title) {
		return BorderFactory.createTitledBorder(title);
	}

	public JRadioButton createRadioButton(Action action, Boolean selected,
			ButtonGroup bg, Dimension prefDim) {
		// Takes its parameters in a different order from the text overload: here the button group
		// comes before the size, while the text version takes it last.
		return SwingUtilities2.createRadioButton(action, selected, bg, prefDim);
	}

	@Override
	public JRadioButton createRadioButton(String text) {
		return SwingUtilities2.createRadioButton(text, null, null, null, null);
	}

	public JRadioButton createRadioButton(String text, Boolean selected) {
		return SwingUtilities2.createRadioButton(text, null, selected, null, null);
	}

	public JRadioButton createRadioButton(String text, String toolTipText,
			Boolean selected, Dimension prefDim, ButtonGroup bg) {
		return SwingUtilities2.createRadioButton(text, toolTipText, selected, prefDim, bg);
	}

	public JSeparator2 createSeparator() {
		// Always produces a horizontal line separator. The null third argument leaves the
		// remaining option to SwingUtilities2.
		return SwingUtilities2.createSeparator(JSeparator2.SeparatorOrientation.HORIZONTAL,
				JSeparator2.SeparatorType.LINE, null);
	}

	public JSpinner createSpinner(SpinnerModel spinnerModel) {
		return SwingUtilities2.createSpinner(spinnerModel, null);
	}

	public JSpinner createSpinner(SpinnerModel spinnerModel, Dimension prefDim) {
		return SwingUtilities2.createSpinner(spinnerModel, prefDim);
	}

	public JMenuItem createMenuItem(String text) {
		return SwingUtilities2.createMenuItem(text, null, null);
	}

	/**
	 * Creates a combo box
	 *
	 * @param items a vector of items to set in the combo box model
	 * @return a combo box
	 */
	public <T> JComboBox<T> createComboBox(Vector<T> items) {
		return SwingUtilities2.createComboBox(items);
	}

	/**
	 * Creates a combo box
	 *
	 * @param comboBoxModel a combo box model
	 * @return a combo box
	 */
	public <T> JComboBox<T> createComboBox(ComboBoxModel<T> comboBoxModel) {
		return SwingUtilities2.createComboBox(comboBoxModel);
	}

	/**
	 * Creates a checkbox menu item
	 *
	 * @param text the text of the menu item
	 * @param selected state of the checkbox
	 * @return the menu item
	 */
	public JCheckBoxMenuItem createCheckBoxMenuItem(String text, Boolean selected) {
		return SwingUtilities2.createCheckBoxMenuItem(text, null, selected, null);
	}

	/**
	 * Creates a menu
	 *
	 * @param text the text of the menu
	 * @return the menu
	 */
	public JMenu createMenu(String text) {
		return SwingUtilities2.createMenu(text, null, null);
	}

	/**
	 * Creates a radio button menu item
	 *
	 * @param text the text
	 * @return the radio button menu item
	 */
	public JRadioButtonMenuItem createRadioButtonMenuItem(String text) {
		return SwingUtilities2.createRadioButtonMenuItem(text, null, null, null, null);
	}

	/**
	 * Creates a slider
	 *
	 * @param orientation the orientation of the slider (JSlider.HORIZONTAL or JSlider.VERTICAL)
	 * @param min minimum value of the slider represented by the left (horizontal) or bottom (vertical) of the slider
	 * @param max maximum value of the slider represented by the right (horizontal) or top (vertical) of the slider
	 * @param value initial value of the slider marker
	 * @return the slider
	 */
	public JSlider createSlider(Integer orientation, Integer min, Integer max, Integer value) {
		return SwingUtilities2.createSlider(orientation, min, max, value);
	}

	/**
	 * Creates a textfield with a number of columns specified
	 *
	 * @param columns the number of columns in the textfield
	 * @return the textfield
	 */
	public JTextField createTextField(Integer columns) {
		// Delegates with null text, so only the column count is applied.
		return createTextField(null, columns);
	}

	/**
	 * Creates a textfield
	 * 
	 * @param text text in the textfield
	 * @param columns the number of columns in the textfield
	 * @return the textfield
	 */
	public JTextField createTextField(String text, Integer columns) {
		JTextField textField = SwingUtilities2.createTextField(text, null, null);
		// The column count is set only when it is given; with null the field keeps what
		// createTextField produced. For example, ("abc", 10) yields a field holding abc and sized
		// for ten columns.
		if (columns != null) textField.setColumns(columns);
		return textField;
	}

	/**
	 * Creates an empty text area
	 *
	 * @return the text area
	 */
	public JTextArea createTextArea() {
		return SwingUtilities2.createTextArea(null, null, null);
	}

	/**
	 * Left empty, so createToggleButton(Action) and any other callers keep the font they were
	 * built with.
	 */
	@Override
	public void scaleFont(Component comp) {
		// Do nothing
	}

	public JProgressBar createProgressBar() {
		return new JProgressBar();
	}

	public JTextPane createTextPane() {
		return new JTextPane();
	}
	
	public JToggleButton createToggleButton(String text, String toolTipText,
			Icon icon, Dimension prefDim) {
		return SwingUtilities2.createToggleButton(text, toolTipText, icon, prefDim);
	}
	
	public JToggleButton createToggleButton(Icon icon) {
		return SwingUtilities2.createToggleButton(null, null, icon, null);
	}
	
	/**
	 * No-op; labels are not rescaled.
	 */
	public void scaleLabel(JLabel label) {
		// Do nothing
	}
	
	public void scaleTable(JTable table) {
		// Row height is the only table property scaled here. The method reads the current height
		// each time, so calling it twice on the same table scales the height twice.
		table.setRowHeight(GUI.getScaledInt(table.getRowHeight()));
	}
	
	/**
	 * No-op; tree row heights stay unchanged.
	 */
	public void scaleRowHeight(JTree tree) {
		// Do nothing
	}
	
	public JTable createTable() {
		// Passes a null model on to SwingUtilities2.createTable.
		return createTable(null);
	}
	
	@Override
	public JTable createTable(TableModel tableModel) {
		return SwingUtilities2.createTable(tableModel);
	}

	public void enableTableRowSorting(JTable table) {
		// The new sorter is bound to the table's model as it is at this call. A model set on the
		// table afterwards is not seen by this sorter.
		enableTableRowSorting(table, new TableRowSorter<TableModel>(table.getModel()));
	}

	public void enableTableRowSorting(JTable table, TableRowSorter<? extends TableModel> sorter) {
		// Hands this factory to SwingUtilities2 together with the table and the sorter.
		SwingUtilities2.enableTableRowSorting(this, table, sorter);
	}
	
	@Override
	public JTaskPane createTaskPane(boolean multiExpandable, boolean animated) {
		// Constructed directly, passing both flags through unchanged.
		return new JTaskPane(multiExpandable, animated);
	}
	
	@Override
	public TaskPaneTab createTaskPaneTab(String title,
			JComponent clientComponent) {
		// Constructed directly from the given title and client component.
		return new TaskPaneTab(title, clientComponent);
	}
	
	public JFormattedTextField createFormattedTextField(Format format) {
		JFormattedTextField formattedTextField;
		// A null format falls back to the no-argument constructor, so the field starts without a
		// format.
		if (format != null)
			formattedTextField = new JFormattedTextField(format);
		else
			formattedTextField = new JFormattedTextField();
		return formattedTextField;
	}

	public JFormattedTextField createFormattedTextField(JFormattedTextField.AbstractFormatter formatter) {
		JFormattedTextField formattedTextField;
		// Same fallback as the Format overload: a null formatter gives a plain
		// JFormattedTextField.
		if (formatter != null)
			formattedTextField = new JFormattedTextField(formatter);
		else
			formattedTextField = new JFormattedTextField();
		return formattedTextField;
	}
	
	public JMenuItem createMenuItem(Action action) {
		// Constructed directly, so the item takes its text, icon and enabled state from the action
		// rather than going through SwingUtilities2.
		return new JMenuItem(action);
	}

	@Override
	public int scaleInt(int value) {
		// Delegates to GUI, the same scaling that scaleTable applies to row heights.
		return GUI.getScaledInt(value);
	}

	@Override
	public Dimension scaleDimension(int width, int height) {
		return GUI.getScaledDimension(width, height);
	}

	@Override
	public void showErrorDialog(String title, String message, Component parent) {
		// Passes the literal type 2 unchanged to showDialog, which hands it to MessageDialog.
		showDialog(title, message, parent, 2);
	}

	@Override
	public boolean showYesNoDialog(String title, String message, Component parent) {
		// The holder carries the answer out of the Runnable. Its field is volatile, so the calling
		// thread reads the value stored there once invokeSynchronous returns.
		final ResultHolder<Boolean> result = new ResultHolder<Boolean>();
		
		EventUtil.invokeSynchronous(new Runnable() {
			@Override
			public void run() {
				// Only an explicit Yes gives true. No, closing the window or any other return
				// value differs from YES_OPTION and gives false.
				result.setResult(JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION);
			}
		});
		// Boolean.TRUE.equals also yields false if no result was ever stored.
		return Boolean.TRUE.equals(result.getResult());
	}

	@Override
	public int showOKCancelDialog(final String title, final JComponent content,
			final Component parent, final boolean alreadyScaled) {
		final ResultHolder<Object> result = new ResultHolder<Object>();
		
		EventUtil.invokeSynchronous(new Runnable() {
			@Override
			public void run() {
				// Wraps the caller's component, not a text message, in a plain pane with OK and
				// Cancel buttons.
				JOptionPane pane = new JOptionPane(content, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
				JDialog dlg = pane.createDialog(parent, title);
				// The dialog is made resizable and packed to its content before centering, so it
				// is centered at its final size. createDialog returns a modal dialog, so
				// setVisible waits here until the dialog is closed.
				dlg.setResizable(true);
				dlg.pack();
				SwingUtilities2.centerOnFrame(JOptionPane.getFrameForComponent(parent), dlg);
				dlg.setVisible(true);
				// getValue holds the pressed button as an Integer, or null when the window was
				// closed without choosing.
				result.setResult(pane.getValue());
			}
		});
		
		Object resultO = result.getResult();
		// Anything that is not an Integer, such as null from closing the window, maps to
		// CANCEL_OPTION. For example, pressing OK returns OK_OPTION.
		return (resultO != null && resultO instanceof Integer ? (Integer) resultO : JOptionPane.CANCEL_OPTION);
	}

	@Override
	public void showOkDialog(String title, String message, Component parent) {
		// Passes JOptionPane.OK_OPTION as the type argument of showDialog.
		showDialog(title, message, parent, JOptionPane.OK_OPTION);
	}
	
	/**
	 * Shared by the error and OK dialogs. It builds and shows the MessageDialog inside
	 * invokeSynchronous, passing the given type and the string "OK_OPTION" through unchanged.
	 */
	private static void showDialog(final String title, final String message, final Component parent, final int type) {
		EventUtil.invokeSynchronous(new Runnable() {
			@Override
			public void run() {
				MessageDialog.createMessageDialog(parent, title, message, true, type, "OK_OPTION").showCenteredInOwner();
			}
		});
	}
	
	/**
	 * Holder for one result object.
	 *
	 * @param <T> the result-type
	 */
	private static class ResultHolder<T> {
		/**
		 * Volatile because it is written inside the Runnable and read afterwards by the thread
		 * that called the dialog method.
		 */
		private volatile T result;
		
		ResultHolder() {
		}
		
		T getResult() {
			return result;
		}
		
		void setResult(T result) {
			this.result = result;
		}
	}

	@Override
	public boolean isOnColorMonitor() {
		// Delegates to LTAUtil.
		return LTAUtil.isOnColorMonitor();
	}
	
	/**
	 * Creates a factory for creating LTA-compatible Icons.<br>
	 * Icons created from this factory will be scaled if you are on a scaled monitor.
	 * @param unscaledIconHeight The height of the unscaled icon.
	 * @return Icon Factory for LTA
	 */
	public PIconFactory createIconFactory(int unscaledIconHeight) {
		// Passes this factory itself, together with the unscaled height, to the auto-scaling
		// PIconFactory.
		return PIconFactory.createAutoScalingIconFactory(this, unscaledIconHeight);
	}

	public JPanel createPanel() {
		// Panels start from SwingUtilities2.createPanel(false, null); createPanel(LayoutManager)
		// makes the same call first.
		return SwingUtilities2.createPanel(false, null);
	}

	@Override
	public JPanel createPanel(LayoutManager layoutmgr) {
		JPanel panel = SwingUtilities2.createPanel(false, null);
		// A null layout keeps the panel's existing layout instead of clearing it, so
		// createPanel(null) gives the same panel as createPanel().
		if (layoutmgr != null) {
			panel.setLayout(layoutmgr);
		}
		return panel;
	}
	
	public JToggleButton createToggleButton(Action action) {
		JToggleButton button;
		if (action != null) {
			button = new JToggleButton(action);

			// Only an Icon found under SMALL_ICON is rescaled for LTA and set on the button,
			// replacing the icon the action supplied. Any other value is left alone.
			Object icon = action.getValue(Action.SMALL_ICON);
			if (icon != null && icon instanceof Icon)
				button.setIcon(IconUtil.scaleIconForLTA((Icon)icon, button));

		} else {
			button = new JToggleButton();
		}
		// scaleFont does nothing in this factory, so the font stays as created.
		scaleFont(button);
		
		return button;
	}
	
	@Override
	public void centerOnOwner(Window window) {
		// A window without an owner is placed at the screen origin (0, 0) instead of being
		// centered.
		if (window.getOwner() == null)
			window.setLocation(0, 0);
		else
			SwingUtilities2.centerOnWindow(window.getOwner(), window);
	}
}
