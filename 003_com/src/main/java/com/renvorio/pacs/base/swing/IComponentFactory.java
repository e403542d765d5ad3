package com.renvorio.pacs.base.swing;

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
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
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

/**
 * Factory for Swing components and borders whose look may depend on the platform implementation;
 * sizes passed in are logical values that the implementation scales through scaleInt and
 * scaleDimension.
 */
@SuppressWarnings("javadoc")
public interface IComponentFactory {
	/**
	 * Key used for the factory in component's property list.<br>
	 * If a component is created using quaqua or others its implementation is stored in the property list using this key.<br>
	 * If the component is created by one factory and populated by another respecting the platform dependent structure, the factory can be retrieved
	 * in the second factory using this key.
	 */
	public static final String CLIENT_PROPERTY_KEY = "IComponentFactory.implementation";

	/**
	 * Button overloads differ only in which properties are preset; name is the component name,
	 * separate from the visible text.
	 */
	public JButton createButton();

	public JButton createButton(Action action);

	public JButton createButton(Icon icon);

	public JButton createButton(String text);

	public JButton createButton(String text, String name);

	public JButton createButton(String text, String name, Icon icon);

	/**
	 * The preferred size is given as-is, so callers wanting it scaled should build it with
	 * scaleDimension.
	 */
	public JButton createButton(String text, String name, Icon icon, Dimension preferredSize);

	public JCheckBox createCheckBox(String name);

	public JCheckBox createCheckBox(String text, String name);

	/**
	 * Selected is a boxed Boolean, so implementations can read null as "leave the default state".
	 */
	public JCheckBox createCheckBox(String text, String name, Boolean selected);

	public JCheckBox createCheckBox(String text, String name, Boolean selected, Dimension preferredSize);

	public JCheckBoxMenuItem createCheckBoxMenuItem(String name, Boolean selected);

	/**
	 * Combo box overloads take the items as an array, a Vector or a ready model; the model form
	 * keeps the caller's model as the data source.
	 */
	public <T> JComboBox<T> createComboBox();

	public <T> JComboBox<T> createComboBox(T[] items);

	public <T> JComboBox<T> createComboBox(T[] items, Dimension preferredSize);

	public <T> JComboBox<T> createComboBox(Vector<T> items);

	public <T> JComboBox<T> createComboBox(ComboBoxModel<T> model);

	public JFormattedTextField createFormattedTextField(Format format);

	public JFormattedTextField createFormattedTextField(JFormattedTextField.AbstractFormatter formatter);

	public JLabel createLabel(Icon image);

	public JLabel createLabel(String text);

	public JLabel createLabel(String text, Dimension preferredSize);

	public JLabel createLabel(String text, Icon image);

	public JLabel createLabel(String text, Icon image, Dimension preferredSize);

	public JLabel createLabel(String text, String name);

	public JLabel createLabel(String text, String name, Icon image);

	public JLabel createLabel(String text, String name, Icon image, Dimension preferredSize);

	/**
	 * The no-argument list has an unknown element type; use a typed overload when the element type
	 * matters.
	 */
	public JList<?> createList();

	public <T> JList<T> createList(ListModel<T> model);

	public <T> JList<T> createList(T[] model);

	public <T> JList<T> createList(T[] model, Dimension preferredSize);

	public JMenu createMenu(String name);

	public JMenuItem createMenuItem(Action action);

	public JMenuItem createMenuItem(String name);

	public JPanel createPanel(LayoutManager layout);

	public JProgressBar createProgressBar();

	/**
	 * The radio button joins the given group, so only one button in that group stays selected.
	 */
	public JRadioButton createRadioButton(Action action, Boolean selected, ButtonGroup group, Dimension preferredSize);

	public JRadioButton createRadioButton(String name);

	public JRadioButton createRadioButton(String text, Boolean selected);

	public JRadioButton createRadioButton(String text, String name, Boolean selected, Dimension preferredSize,
			ButtonGroup group);

	public JRadioButtonMenuItem createRadioButtonMenuItem(String name);

	public JScrollPane createScrollPane(Component view);

	/**
	 * The scroll bar policies are boxed Integers, and the two Booleans decide whether those
	 * policies are applied at all.
	 */
	public JScrollPane createScrollPane(Component view, Integer verticalScrollBarPolicy, Integer horizontalScrollBarPolicy, Boolean setVScroll, Boolean getHScroll);

	/**
	 * Orientation, bounds and initial value are boxed Integers, so a null cannot be unboxed into a
	 * primitive.
	 */
	public JSlider createSlider(Integer orientation, Integer min, Integer max, Integer init);

	public JSpinner createSpinner(SpinnerModel model);

	public JSpinner createSpinner(SpinnerModel model, Dimension preferredSize);

	/**
	 * Tab placement and layout policy take the JTabbedPane constants; the Boolean overloads choose
	 * whether each value is applied.
	 */
	public JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy);

	public JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy, Boolean setTabPlacement);

	public JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy, Boolean setTabPlacement, Boolean setTabLayoutPolicy);

	public JTable createTable(TableModel model);

	/**
	 * Returns a plain JComponent, so callers must not rely on a concrete task pane class.
	 */
	public JComponent createTaskPane(boolean shrinked, boolean scrolled);

	public JComponent createTaskPaneTab(String tabName, JComponent child);

	public JTextArea createTextArea();

	public JTextField createTextField();

	public JTextField createTextField(Integer columns);

	public JTextField createTextField(String name);

	public JTextField createTextField(String name, Dimension preferredSize);

	public JTextField createTextField(String name, Integer columns);

	public JTextField createTextField(String name, String text);

	public JTextField createTextField(String name, String text, Dimension preferredSize);

	public JTextPane createTextPane();

	public TitledBorder createTitledBorder(Border border, String title);

	public TitledBorder createTitledBorder(String title);

	/**
	 * Same scaled margin on all four sides, e.g. margin 5 scaled to 10 gives a 10 pixel border all
	 * round.
	 */
	public default Border createEmptyBorder(int margin) {
		int scaledMargin = scaleInt(margin);
		return BorderFactory.createEmptyBorder(scaledMargin, scaledMargin, scaledMargin, scaledMargin);
	}

	/**
	 * Vertical gap goes to top and bottom, horizontal gap to left and right, each scaled on its
	 * own.
	 */
	public default Border createEmptyBorder(int vgap, int hgap) {
		int scaledVGap = scaleInt(vgap);
		int scaledHGgap = scaleInt(hgap);
		return BorderFactory.createEmptyBorder(scaledVGap, scaledHGgap, scaledVGap, scaledHGgap);
	}

	/**
	 * Each side is scaled separately, so rounding inside scaleInt applies per side.
	 */
	public default Border createEmptyBorder(int top, int left, int bottom, int right) {
		return BorderFactory.createEmptyBorder(scaleInt(top), scaleInt(left), scaleInt(bottom), scaleInt(right));
	}

	public JToggleButton createToggleButton(Action action);

	public JToggleButton createToggleButton(Icon icon);

	public JToggleButton createToggleButton(String text, String name, Icon icon, Dimension preferredSize);

	/**
	 * Based on the default font size of the factory,
	 * this method scales the font to fit the true monitor resolution.<br/>
	 * Creates the same font and forces font name and options!
	 *
	 * @param component
	 */
	public void scaleFont(Component component);

	/**
	 * Creates a new font similar to the original one and forces name and options!
	 *
	 * @param label
	 */
	public void scaleLabel(JLabel label);

	/**
	 * @see IComponentFactory#scaleFont(Component)
	 *
	 * @param table
	 */
	public void scaleTable(JTable table);

	/**
	 * Sets also the row height of JTree to the new font size
	 *
	 * @param tree
	 */
	public void scaleRowHeight(JTree tree);

	/**
	 * Scale the given integer value as necessary.
	 *
	 * @param value
	 *            The value to scale
	 * @return The scaled value
	 */
	public int scaleInt(int value);

	/**
	 * Create a dimension scaled as necessary
	 *
	 * @param width
	 *            The width of the dimension to create
	 * @param height
	 *            The height of the dimension to create
	 * @return The scaled dimension
	 */
	public Dimension scaleDimension(int width, int height);

	/**
	 * Places the window so that it is centered on its owner.
	 *
	 * @param window
	 */
	public void centerOnOwner(Window window);

	/**
	 * Shows a error dialog. This method will block until the user closes the dialog.
	 *
	 * @param title
	 * @param message
	 * @param parent The parent component of the dialog
	 */
	public void showErrorDialog(String title, String message, Component parent);

	/**
	 * Shows a yes/no dialog. This method will block until the user closes the dialog.
	 *
	 * @param title
	 * @param message
	 * @param parent The parent component of the dialog
	 * @return {@code true} if the user clicks "Yes", and {@code false} otherwise.
	 */
	public boolean showYesNoDialog(String title, String message, Component parent);

	/**
	 * Shows an ok/cancel dialog. This method will block until the user closes the dialog.
	 *
	 * @param title
	 * @param message
	 * @param parent The parent component of the dialog
	 * @param embedInScrollPane whether the message is shown inside a scroll pane
	 * @return the option chosen by the user
	 */
	public int showOKCancelDialog(String title, JComponent message, Component parent, boolean embedInScrollPane);

	/**
	 * Shows an ok dialog. This method will block until the user closes the dialog.
	 *
	 * @param title
	 * @param message
	 * @param parent The parent component of the dialog
	 */
	public void showOkDialog(String title, String message, Component parent);

	/**
	 * @return Whether running on a color (LCD) monitor or
	 *         using subpixel anti-aliasing.
	 */
	public boolean isOnColorMonitor();
}
