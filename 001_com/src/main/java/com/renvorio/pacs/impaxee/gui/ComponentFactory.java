/*
 * Builds Swing controls for the rest of the program and adjusts each one to whichever display
 * scaling GUI reports as switched on. Short overloads fill absent arguments with null and pass
 * them to one full method per control. That method sets only the non-null properties and then
 * calls scaleFont, scaleCheckBox or scaleTable. Font sizes are multiplied by the ratio of GUI's
 * diagnostic scale factor to its LTA scale factor, while icons, sizes, row heights and header
 * sizes use GUI's and IconUtil's diagnostic scaling. The shared instance also forwards dialog,
 * monitor and window-centering calls to helper classes.
 */
package com.renvorio.pacs.impaxee.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.JTaskPane;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.TaskPaneTab;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.gui.dialog.DialogUtils;
import com.dordarex.gui.dialog.GUIMessageHandler;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorButton;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorCheckbox;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorComboBox;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorDiagnosticSlider;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorLabel;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorMenuItem;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorRadioButton;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorSlider;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorToggleButton;
import com.dordarex.util.message.Message;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.Window;
import java.text.Format;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ComboBoxModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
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
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/**
 * Each factory method builds a new component on every call and keeps no per-component state.
 * Scaling switches are read from GUI each time a method runs, and this class never revisits
 * components it has already returned.
 */
public class ComponentFactory implements IComponentFactory {

	/**
	 * Sole instance, since the constructor is private; the class has no instance fields, so
	 * sharing it across callers carries no state between calls.
	 */
	public static final ComponentFactory instance = new ComponentFactory();

	private ComponentFactory() {
		// Prevent instantiation
	}

	/*
	 * Buttons
	 * 
	 */
	public JButton createButton() {
		// Four nulls land on the full overload, which delegates to createMultiMonitorButton, so
		// even this plain button is a MultiMonitorButton with its font scaled.
		return createButton(null, null, null, null);
	}

	@Override
	public JButton createButton(Action action) {
		JButton bt;
		if (action != null) {
			bt = new MultiMonitorButton(action);
			// A SMALL_ICON found on the action is re-applied through SwingUtilities2.setIcons
			// without IconUtil scaling, so unlike createToggleButton(Action) its size is not
			// adjusted for the diagnostic monitor. A null action yields an empty button, which
			// still gets its font scaled.
			Object adapted = action.getValue(Action.SMALL_ICON);
			if (adapted instanceof Icon) {
				SwingUtilities2.setIcons(bt, (Icon) adapted);
			}
		} else {
			bt = new MultiMonitorButton();
		}
		scaleFont(bt);
		return bt;
	}

	@Override
	public JButton createButton(Icon icon) {
		return createButton(null, null, icon, null);
	}

	@Override
	public JButton createButton(String text) {
		return createButton(text, null, null, null);
	}

	/**
	 * Creates a button with default size and the specified tooltip.
	 * 
	 * @param text
	 *            - Text for the button
	 * @param toolTipText
	 *            - Tooltip text for the button
	 * @return the button
	 */
	public JButton createButton(String text, String toolTipText) {
		return createButton(text, toolTipText, null, null);
	}

	/**
	 * Creates a button with default size, the specified tooltip and icon.
	 * 
	 * @param text
	 *            - Text for the button
	 * @param toolTipText
	 *            - Tooltip text for the button
	 * @param icon
	 *            - Icon for the button
	 * @return the button
	 */
	public JButton createButton(String text, String toolTipText, Icon icon) {
		return createButton(text, toolTipText, icon, null);
	}

	/**
	 * Creates a button with a preferred size.
	 * 
	 * @param text
	 *            - Text of the button
	 * @param prefDim
	 *            - Preferred size of the button
	 * @return the button
	 */
	public JButton createButton(String text, String toolTipText, Icon icon,
			Dimension prefDim) {
		// Routes to the button core with no minimum size; prefDim is scaled there for the
		// diagnostic monitor, so callers pass sizes meant for an unscaled screen.
		return createMultiMonitorButton(text, toolTipText, icon, prefDim, null);
	}

	public JCheckBox createCheckBox() {
		return createCheckBox(null, null, null, null);
	}

	@Override
	public JCheckBox createCheckBox(String text) {
		return createCheckBox(text, null, null, null);
	}

	@Override
	public JCheckBox createCheckBox(String text, String toolTipText) {
		return createCheckBox(text, toolTipText, null, null);
	}

	@Override
	public JCheckBox createCheckBox(String text, String toolTipText,
			Boolean selected) {
		return createCheckBox(text, toolTipText, selected, null);
	}

	public JCheckBox createCheckBox(String text, String toolTipText,
			Boolean selected, Dimension prefDim) {
		// All createCheckBox overloads end here and return a MultiMonitorCheckbox; unlike the
		// button and label cores, prefDim is applied there without diagnostic scaling.
		return createMultiMonitorCheckbox(text, toolTipText, selected, prefDim);
	}

	public JCheckBoxMenuItem createCheckBoxMenuItem(String text, Boolean selected) {
		JCheckBoxMenuItem cbMenuItem = new JCheckBoxMenuItem();
		// Null text leaves the item blank and a null selected keeps the default unselected state,
		// so only the given values override Swing defaults.
		if (text != null) {
			cbMenuItem.setText(text);
		}
		if (selected != null) {
			cbMenuItem.setSelected(selected.booleanValue());
		}
		scaleFont(cbMenuItem);
		// size factor is passed to the look and feel via client property
		if (isScalingDiagnosticEnabled())
			cbMenuItem.putClientProperty("JComponent.sizeFactor",
					GUI.getScaleDiagnosticFactor());
		return cbMenuItem;
	}

	/*
	 * ComboBoxes
	 * 
	 */
	@Override
	public <T> JComboBox<T> createComboBox() {
		return createComboBox(null, null);
	}

	@Override
	public <T> JComboBox<T> createComboBox(T[] items) {
		return createComboBox(items, null);
	}

	public <T> JComboBox<T> createComboBox(T[] items, Dimension prefDim) {
		// Shared by both array overloads. The null check keeps a null array away from the
		// JComboBox array constructor and gives an empty box instead; prefDim is set exactly as
		// given, with no diagnostic scaling.
		JComboBox<T> cb = null;
		if (items != null) {
			cb = new JComboBox<T>(items);
		} else {
			cb = new JComboBox<T>();
		}

		if (prefDim != null) {
			cb.setPreferredSize(prefDim);
		}
		scaleFont(cb);
		return cb;
	}

	@Override
	public <T> JComboBox<T> createComboBox(Vector<T> items) {
		// Same null handling as the array overload but with no preferred size; the ComboBoxModel
		// overload below follows the identical pattern.
		JComboBox<T> cb = null;
		if (items != null) {
			cb = new JComboBox<T>(items);
		} else {
			cb = new JComboBox<T>();
		}
		scaleFont(cb);
		return cb;
	}

	@Override
	public <T> JComboBox<T> createComboBox(ComboBoxModel<T> comboBoxModel) {
		JComboBox<T> cb = null;
		if (comboBoxModel != null) {
			cb = new JComboBox<T>(comboBoxModel);
		} else {
			cb = new JComboBox<T>();
		}
		scaleFont(cb);
		return cb;
	}

	@Override
	public JFormattedTextField createFormattedTextField(Format format) {
		// A null format falls back to a field with no formatter; in both cases the only adjustment
		// is the font, and the AbstractFormatter overload below behaves the same way.
		JFormattedTextField formattedTF = null;
		if (format != null) {
			formattedTF = new JFormattedTextField(format);
		} else {
			formattedTF = new JFormattedTextField();
		}
		scaleFont(formattedTF);
		return formattedTF;
	}

	@Override
	public JFormattedTextField createFormattedTextField(
			JFormattedTextField.AbstractFormatter formatter) {
		JFormattedTextField formattedTF = null;
		if (formatter != null) {
			formattedTF = new JFormattedTextField(formatter);
		} else {
			formattedTF = new JFormattedTextField();
		}
		scaleFont(formattedTF);
		return formattedTF;
	}

	/*
	 * Labels
	 * 
	 */
	@Override
	public JLabel createLabel(Icon icon) {
		// Every createLabel overload ends in createMultiMonitorLabel, so the JLabel returned is a
		// MultiMonitorLabel whose icon and preferred size are scaled for the diagnostic monitor.
		return createLabel(null, null, icon, null);
	}

	@Override
	public JLabel createLabel(String text) {
		return createLabel(text, null, null, null);
	}

	@Override
	public JLabel createLabel(String text, Dimension prefDim) {
		return createLabel(text, null, null, prefDim);
	}

	public JLabel createLabel(String text, Icon icon) {
		return createLabel(text, null, icon, null);
	}

	public JLabel createLabel(String text, Icon icon, Dimension prefDim) {
		return createLabel(text, null, icon, prefDim);
	}

	public JLabel createLabel(String text, String toolTipText) {
		return createLabel(text, toolTipText, null, null);
	}

	public JLabel createLabel(String text, String toolTipText, Icon icon) {
		return createLabel(text, toolTipText, icon, null);
	}

	public JLabel createLabel(String text, String toolTipText, Icon icon,
			Dimension prefDim) {
		return createMultiMonitorLabel(text, toolTipText, icon, prefDim, null);
	}

	/*
	 * Lists
	 * 
	 */
	@Override
	public JList<?> createList() {
		// The cast to Object[] makes a bare null pick the array overload instead of the ListModel
		// one; the result is an empty list.
		return createList((Object[]) null);
	}

	public <T> JList<T> createList(ListModel<T> listModel) {
		JList<T> list = null;
		if (listModel != null) {
			list = new JList<T>(listModel);
		} else {
			list = new JList<T>();
		}
		scaleFont(list);
		return list;
	}

	/**
	 * Creates a list with the specified elements.
	 * 
	 * @param items
	 *            - Elements for the list.
	 * @return the list
	 */
	public <T> JList<T> createList(T[] items) {
		return createList(items, null);
	}

	/**
	 * Creates a list with specified dimension and the specified elements.
	 * 
	 * @param items
	 *            - Elements for the list.
	 * @param prefDim
	 *            - Preferred dimensions of the list.
	 * @return the list
	 */
	public <T> JList<T> createList(T[] items, Dimension prefDim) {
		JList<T> list = null;
		if (items != null) {
			list = new JList<T>(items);
		} else {
			list = new JList<T>();
		}
		// Unlike the combo box and check box builders, the list's preferred size goes through
		// diagnostic scaling before it is set.
		if (prefDim != null) {
			list.setPreferredSize(GUI.getScaledDiagnosticDimension(prefDim));
		}
		scaleFont(list);
		return list;
	}

	/*
	 * Menus
	 * 
	 */

	/**
	 * Create a Menu.
	 * 
	 * @param text
	 *            The label on the menu
	 * @return the newly created menu
	 */
	public JMenu createMenu(String text) {
		// The text goes straight to the constructor, so null gives an untitled menu; only the font
		// is scaled, with no sizeFactor client property as the check box and radio button items
		// receive.
		JMenu menu = new JMenu(text);
		scaleFont(menu);
		return menu;
	}

	/**
	 * Create a MenuItem.
	 * 
	 * @param text
	 *            the label for the entry
	 * @return the newly created MenuItem
	 */
	public JMenuItem createMenuItem(String text) {
		JMenuItem menuItem = new JMenuItem(text);
		scaleFont(menuItem);
		return menuItem;
	}

	/*
	 * Multi-monitor Swing components
	 * 
	 */
	public MultiMonitorButton createMultiMonitorButton(Icon icon) {
		return createMultiMonitorButton(null, null, icon, null, null);
	}

	public MultiMonitorButton createMultiMonitorButton(ImageIcon icon,
			Dimension prefDim) {
		return createMultiMonitorButton(null, null, icon, prefDim, null);
	}

	public MultiMonitorButton createMultiMonitorButton(String text) {
		return createMultiMonitorButton(text, null, null, null, null);
	}

	public MultiMonitorButton createMultiMonitorButton(String text,
			String toolTipText) {
		return createMultiMonitorButton(text, toolTipText, null, null, null);
	}

	public MultiMonitorButton createMultiMonitorButton(String text,
			String toolTipText, Icon icon) {
		return createMultiMonitorButton(text, toolTipText, icon, null, null);
	}

	public MultiMonitorButton createMultiMonitorButton(String text,
			String toolTipText, Icon icon, Dimension prefDim, Dimension minDim) {
		// Only non-null arguments are applied, so nulls keep Swing defaults. The icon and both
		// sizes pass through diagnostic scaling before being set, so callers give values for an
		// unscaled screen. The font is scaled last, and because scaleFont multiplies the current
		// size, scaling this button again later would enlarge its text a second time.
		MultiMonitorButton b = new MultiMonitorButton();
		if (text != null) {
			b.setText(text);
		}
		if (toolTipText != null) {
			b.setToolTipText(toolTipText);
		}
		if (icon != null) {
			SwingUtilities2.setIcons(b,
					IconUtil.scaleIconForDiagnosticMonitor(icon));
		}
		// scaled dimensions for diagnostic monitor
		if (prefDim != null) {
			b.setPreferredSize(GUI.getScaledDiagnosticDimension(prefDim));
		}
		if (minDim != null) {
			b.setMinimumSize(GUI.getScaledDiagnosticDimension(minDim));
		}
		scaleFont(b);
		return b;
	}

	public MultiMonitorCheckbox createMultiMonitorCheckbox() {
		return createMultiMonitorCheckbox(null, null, null, null);
	}

	public MultiMonitorCheckbox createMultiMonitorCheckbox(String text) {
		return createMultiMonitorCheckbox(text, null, null, null);
	}

	public MultiMonitorCheckbox createMultiMonitorCheckbox(String text,
			boolean selected) {
		// The primitive selected is boxed, so false is applied explicitly, whereas the Boolean
		// overloads skip a null and keep the default.
		return createMultiMonitorCheckbox(text, null, selected, null);
	}

	public MultiMonitorCheckbox createMultiMonitorCheckbox(String text,
			String toolTipText) {
		return createMultiMonitorCheckbox(text, toolTipText, null, null);
	}

	public MultiMonitorCheckbox createMultiMonitorCheckbox(String text,
			String toolTipText, Boolean selected) {
		return createMultiMonitorCheckbox(text, toolTipText, selected, null);
	}

	public MultiMonitorCheckbox createMultiMonitorCheckbox(String text,
			String toolTipText, Boolean selected, Dimension prefDim) {
		MultiMonitorCheckbox cb = new MultiMonitorCheckbox();
		if (text != null) {
			cb.setText(text);
		}
		if (selected != null) {
			cb.setSelected(selected);
		}
		if (toolTipText != null) {
			cb.setToolTipText(toolTipText);
		}
		if (prefDim != null) {
			cb.setPreferredSize(prefDim);
		}
		// Besides the font, scaleCheckBox adds the sizeFactor client property under diagnostic
		// scaling, the same one the radio buttons set directly.
		scaleCheckBox(cb);
		return cb;
	}

	public <E> MultiMonitorComboBox<E> createMultiMonitorComboBox(Class<E> type) {
		// Casting null to E[] selects the array overload and yields an empty box typed by E.
		return this.<E> createMultiMonitorComboBox((E[]) null);
	}

	public <E> MultiMonitorComboBox<E> createMultiMonitorComboBox(E[] items) {
		MultiMonitorComboBox<E> cb;
		if (items != null) {
			cb = new MultiMonitorComboBox<E>(items);
		} else {
			cb = new MultiMonitorComboBox<E>();
		}
		scaleFont(cb);
		return cb;
	}

	public <E> MultiMonitorComboBox<E> createMultiMonitorComboBox(Vector<E> list) {
		MultiMonitorComboBox<E> cb;
		if (list != null) {
			cb = new MultiMonitorComboBox<E>(list);
		} else {
			cb = new MultiMonitorComboBox<E>();
		}
		scaleFont(cb);
		return cb;
	}

	public MultiMonitorLabel createMultiMonitorLabel() {
		return createMultiMonitorLabel(null, null, null, null, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(Icon icon) {
		return createMultiMonitorLabel(null, null, icon, null, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(String text) {
		return createMultiMonitorLabel(text, null, null, null, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(String text,
			Dimension prefDim) {
		return createMultiMonitorLabel(text, null, null, prefDim, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(String text, Icon icon) {
		return createMultiMonitorLabel(text, null, icon, null, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(String text, Icon icon,
			Dimension prefDim) {
		return createMultiMonitorLabel(text, null, icon, prefDim, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(String text,
			String toolTipText) {
		return createMultiMonitorLabel(text, toolTipText, null, null, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(String text,
			String toolTipText, Icon icon) {
		return createMultiMonitorLabel(text, toolTipText, icon, null, null);
	}

	public MultiMonitorLabel createMultiMonitorLabel(String text,
			String toolTipText, Icon icon, Dimension prefDim, Dimension minDim) {
		// Labels follow the button core: text, tooltip, icon and both sizes are applied when
		// non-null, but the icon is set with setIcon directly rather than through
		// SwingUtilities2.setIcons.
		MultiMonitorLabel l = new MultiMonitorLabel();
		if (text != null) {
			l.setText(text);
		}
		if (toolTipText != null) {
			l.setToolTipText(toolTipText);
		}
		if (icon != null) {
			l.setIcon(IconUtil.scaleIconForDiagnosticMonitor(icon));
		}
		// scale dimension for diagnostic monitor
		if (prefDim != null) {
			l.setPreferredSize(GUI.getScaledDiagnosticDimension(prefDim));
		}
		if (minDim != null) {
			l.setMinimumSize(GUI.getScaledDiagnosticDimension(minDim));
		}
		scaleFont(l);
		return l;
	}

	public MultiMonitorMenuItem createMultiMonitorMenuItem(Action action) {
		// The font is scaled and the action's icon rescaled before setAction, so the item picks up
		// the already scaled icon when it adopts the action. scaleIconInAction rewrites SMALL_ICON
		// on the Action itself, so every other component sharing this Action sees the scaled icon
		// too.
		MultiMonitorMenuItem menu = new MultiMonitorMenuItem();
		scaleFont(menu);
		if (isScalingDiagnosticEnabled()) {
			scaleIconInAction(action);
		}
		if (action != null)
			menu.setAction(action);
		return menu;
	}

	public MultiMonitorRadioButton createMultiMonitorRadioButton(String text,
			ButtonGroup bg) {
		return createMultiMonitorRadioButton(text, null, bg);
	}

	public MultiMonitorRadioButton createMultiMonitorRadioButton(String text,
			Boolean selected, ButtonGroup bg) {
		return createMultiMonitorRadioButton(text, null, selected, null, bg);
	}

	public MultiMonitorRadioButton createMultiMonitorRadioButton(String text,
			String toolTipText, Boolean selected, Dimension prefDim,
			ButtonGroup bg) {
		MultiMonitorRadioButton rb = new MultiMonitorRadioButton();
		if (text != null) {
			rb.setText(text);
		}
		if (selected != null) {
			rb.setSelected(selected);
		}
		if (toolTipText != null) {
			rb.setToolTipText(toolTipText);
		}
		if (prefDim != null) {
			rb.setPreferredSize(prefDim);
		}

		// The button joins the group only after its selection is set. ButtonGroup.add keeps the
		// first selected member, so passing selected true with a group that already has a
		// selection leaves this new button deselected.
		if (bg != null) {
			bg.add(rb);
		}
		scaleFont(rb);
		// size factor is passed to the look and feel via client property
		if (isScalingDiagnosticEnabled())
			rb.putClientProperty("JComponent.sizeFactor",
					GUI.getScaleDiagnosticFactor());
		return rb;
	}

	public MultiMonitorSlider createMultiMonitorSlider(Integer orientation,
			Integer min, Integer max, Integer value) {
		MultiMonitorSlider s;
		// The slider class is fixed at construction from the current diagnostic setting; no font
		// scaling is applied to either kind.
		if (isScalingDiagnosticEnabled()) {
			s = new MultiMonitorDiagnosticSlider();
		} else {
			s = new MultiMonitorSlider();
		}

		// Minimum, maximum and value are applied in that order, so the value is checked against
		// the final range. Example with the default 0 to 100 model: min 200 first pushes maximum
		// and value up to 200, max 300 then widens the range, and a value of 250 lands inside it.
		if (orientation != null) {
			s.setOrientation(orientation);
		}
		if (min != null) {
			s.setMinimum(min);
		}
		if (max != null) {
			s.setMaximum(max);
		}
		if (value != null) {
			s.setValue(value);
		}
		return s;
	}

	public MultiMonitorToggleButton createMultiMonitorToggleButton(Icon icon) {
		return createMultiMonitorToggleButton(null, null, icon, null, null, null);
	}

	public MultiMonitorToggleButton createMultiMonitorToggleButton(Icon icon,
			String toolTipText) {
		return createMultiMonitorToggleButton(null, toolTipText, icon, null, null, null);
	}

	public MultiMonitorToggleButton createMultiMonitorToggleButton(String text) {
		return createMultiMonitorToggleButton(text, null, null, null, null, null);
	}

	public MultiMonitorToggleButton createMultiMonitorToggleButton(String text,
			String toolTipText) {
		return createMultiMonitorToggleButton(text, toolTipText, null, null, null, null);
	}

	public MultiMonitorToggleButton createMultiMonitorToggleButton(String text,
			String toolTipText, Icon icon) {
		return createMultiMonitorToggleButton(text, toolTipText, icon, null, null, null);
	}
	public MultiMonitorToggleButton createMultiMonitorToggleButton(String text,
			String toolTipText, Icon icon, Icon iconSelected) {
		return createMultiMonitorToggleButton(text, toolTipText, icon, iconSelected, null, null);
	}

	public MultiMonitorToggleButton createMultiMonitorToggleButton(
			String text, String toolTipText, Icon icon, Icon iconSelected, Dimension prefDim,
			Dimension minDim) {
		MultiMonitorToggleButton b = new MultiMonitorToggleButton();
		if (text != null) {
			b.setText(text);
		}
		if (toolTipText != null) {
			b.setToolTipText(toolTipText);
		}
		if (icon != null) {
			SwingUtilities2.setIcons(b, IconUtil.scaleIconForDiagnosticMonitor(icon));
		}
		// The selected icon is scaled separately; when none is given, the button shows its regular
		// icon while selected.
		if (iconSelected != null) {
			b.setSelectedIcon(IconUtil.scaleIconForDiagnosticMonitor(iconSelected));
		}
		if (prefDim != null) {
			b.setPreferredSize(GUI.getScaledDiagnosticDimension(prefDim));
		}
		if (minDim != null) {
			b.setMinimumSize(GUI.getScaledDiagnosticDimension(minDim));
		}
		scaleFont(b);
		return b;
	}

	/*
	 * Panels
	 * 
	 */
	@Override
	public JPanel createPanel(LayoutManager layout) {
		JPanel panel = null;
		panel = new JPanel();
		if (layout != null) {
			panel.setLayout(layout);
		}
		// Non-opaque so the parent's background shows through; a null layout keeps JPanel's
		// default FlowLayout, and no font scaling is applied.
		panel.setOpaque(false);
		return panel;
	}

	public JPanel createPanel() {
		return createPanel(null);
	}

	public JProgressBar createProgressBar() {
		JProgressBar progressBar = new JProgressBar();
		scaleFont(progressBar);
		return progressBar;
	}

	/*
	 * RadioButtons
	 * 
	 */
	public JRadioButton createRadioButton() {
		// Five nulls resolve to the text overload, not the Action overload, which takes four
		// arguments.
		return createRadioButton(null, null, null, null, null);
	}

	public JRadioButton createRadioButton(Action action, Boolean selected,
			ButtonGroup bg, Dimension prefDim) {
		// Same selection-then-group order as the text overload, so the ButtonGroup rule above
		// applies; this variant sets no sizeFactor client property.
		JRadioButton rb = new JRadioButton(action);
		if (selected != null) {
			rb.setSelected(selected);
		}
		if (bg != null) {
			bg.add(rb);
		}
		if (prefDim != null) {
			rb.setPreferredSize(prefDim);
		}
		scaleFont(rb);
		return rb;
	}

	@Override
	public JRadioButton createRadioButton(String text) {
		return createRadioButton(text, null, null, null, null);
	}

	public JRadioButton createRadioButton(String text, Boolean selected) {
		return createRadioButton(text, null, selected, null, null);
	}

	public JRadioButton createRadioButton(String text, String toolTipText,
			Boolean selected, Dimension prefDim, ButtonGroup bg) {
		JRadioButton rb = new JRadioButton();
		if (text != null) {
			rb.setText(text);
		}
		if (selected != null) {
			rb.setSelected(selected);
		}
		if (toolTipText != null) {
			rb.setToolTipText(toolTipText);
		}
		if (prefDim != null) {
			rb.setPreferredSize(prefDim);
		}
		if (bg != null) {
			bg.add(rb);
		}
		scaleFont(rb);
		// size factor is passed to the look and feel via client property
		if (isScalingDiagnosticEnabled())
			rb.putClientProperty("JComponent.sizeFactor",
					GUI.getScaleDiagnosticFactor());
		return rb;
	}

	public JRadioButtonMenuItem createRadioButtonMenuItem(String text) {
		JRadioButtonMenuItem rbMenuItem = new JRadioButtonMenuItem();
		if (text != null) {
			rbMenuItem.setText(text);
		}
		scaleFont(rbMenuItem);
		// size factor is passed to the look and feel via client property
		if (isScalingDiagnosticEnabled())
			rbMenuItem.putClientProperty("JComponent.sizeFactor",
					GUI.getScaleDiagnosticFactor());
		return rbMenuItem;
	}

	/*
	 * Scroll panes
	 * 
	 */
	@Override
	public JScrollPane createScrollPane(Component view) {
		return createScrollPane(view, null, null, null, null);
	}

	@Override
	public JScrollPane createScrollPane(Component view, Integer vsbPolicy,
			Integer hsbPolicy, Boolean resetBorder, Boolean opaque) {
		JScrollPane sp = new JScrollPane(view);
		if (vsbPolicy != null) {
			sp.setVerticalScrollBarPolicy(vsbPolicy);
		}
		if (hsbPolicy != null) {
			sp.setHorizontalScrollBarPolicy(hsbPolicy);
		}
		// Only an explicit true strips the borders, and it strips both the pane's and the
		// viewport's; null or false keeps the look-and-feel borders.
		if (resetBorder != null && resetBorder) {
			sp.setBorder(null);
			sp.getViewport().setBorder(null);
		}
		if (opaque != null) {
			// Opacity is applied to the viewport as well, since a transparent pane over an opaque
			// viewport would still paint the viewport background.
			sp.setOpaque(opaque);
			sp.getViewport().setOpaque(opaque);
		}
		return sp;
	}

	/*
	 * Separators
	 * 
	 */
	public JSeparator2 createSeparator() {
		// A horizontal line separator; no font or size scaling is applied.
		return new JSeparator2(JSeparator2.SeparatorOrientation.HORIZONTAL, JSeparator2.SeparatorType.LINE,
				null);
	}

	/*
	 * Sliders
	 * 
	 */
	@Override
	public JSlider createSlider(Integer orientation, Integer min, Integer max, Integer value) {
		JSlider slider;
		if (isScalingDiagnosticEnabled()) {
			// Same choice as createMultiMonitorSlider: the scaled subclass is used only when
			// diagnostic scaling is on at creation time.
			slider = new ScaledDiagnosticSlider();
		} else {
			slider = new JSlider();
		}
		if (orientation != null) {
			slider.setOrientation(orientation);
		}
		if (min != null) {
			slider.setMinimum(min);
		}
		if (max != null) {
			slider.setMaximum(max);
		}
		if (value != null) {
			slider.setValue(value);
		}

		return slider;
	}

	/*
	 * Spinner
	 * 
	 */
	@Override
	public JSpinner createSpinner(SpinnerModel spinnerModel) {
		return createSpinner(spinnerModel, null);
	}

	public JSpinner createSpinner(SpinnerModel spinnerModel, Dimension prefDim) {
		JSpinner spinner = null;

		if (spinnerModel != null) {
			spinner = new JSpinner(spinnerModel);
		} else {
			spinner = new JSpinner();
		}

		scaleFont(spinner);

		// prefDim is ignored entirely unless diagnostic scaling is on; without it the spinner
		// keeps the size its look and feel computes.
		if (prefDim != null && isScalingDiagnosticEnabled()) {
			spinner.setPreferredSize(GUI.getScaledDiagnosticDimension(prefDim));
		}

		return spinner;
	}

	/*
	 * Tabbed panes
	 * 
	 */
	public JTabbedPane createTabbedPane() {
		return createTabbedPane(null, null, null, null);
	}

	public JTabbedPane createTabbedPane(Integer tabPlacement) {
		return createTabbedPane(tabPlacement, null, null, null);
	}

	@Override
	public JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy) {
		return createTabbedPane(tabPlacement, tabLayoutPolicy, null, null);
	}

	public JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy,
			Boolean resetBorder) {
		return createTabbedPane(tabPlacement, tabLayoutPolicy, resetBorder, null);
	}

	public JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy,
			Boolean resetBorder, Boolean opaque) {
		JTabbedPane tp = new JTabbedPane();
		if (tabPlacement != null) {
			tp.setTabPlacement(tabPlacement);
		}
		if (tabLayoutPolicy != null) {
			tp.setTabLayoutPolicy(tabLayoutPolicy);
		}
		// As with the scroll pane, only an explicit true removes the border, and opacity changes
		// only when a value is given.
		if (resetBorder != null && resetBorder) {
			tp.setBorder(null);
		}
		if (opaque != null) {
			tp.setOpaque(opaque);
		}
		scaleFont(tp);
		return tp;
	}

	/*
	 * Tables
	 * 
	 */
	public JTable createTable() {
		return createTable((TableModel) null);
	}

	public JTable createTable(Object[][] rowData, String[] columnNames) {
		JTable table;
		// Both arrays must be present, otherwise an empty table is built. This overload scales
		// only under diagnostic scaling, whereas createTable(TableModel) always calls scaleTable,
		// whose font step also reacts to LTA scaling.
		if ((rowData != null) && (columnNames != null)) {
			table = SwingUtilities2.createTable(rowData, columnNames);
		} else {
			table = SwingUtilities2.createTable();
		}

		if (isScalingDiagnosticEnabled()) {
			scaleTable(table);
		}
		return table;
	}

	public JTable createTable(TableModel model) {
		JTable table = SwingUtilities2.createTable();
		if (model != null) {
			table.setModel(model);
		}
		// The model is set before scaling so scaleTable sees the final header; the grid is then
		// drawn in the UIManager color under "color.primary.1", with a 1 by 1 intercell spacing
		// giving the grid lines room to show between cells.
		scaleTable(table);
		table.setShowGrid(true);
		table.setGridColor(UIManager.getColor("color.primary.1"));
		Dimension spacing = new Dimension(1, 1);
		table.setIntercellSpacing(spacing);
		return table;
	}

	/*
	 * Task panes
	 * 
	 */
	@Override
	public JTaskPane createTaskPane(boolean multipleExpandablePanes, boolean animated) {
		// Task panes are built without any font or size scaling.
		return new JTaskPane(multipleExpandablePanes, animated);
	}

	@Override
	public TaskPaneTab createTaskPaneTab(String text, JComponent comp) {
		TaskPaneTab taskPaneTab = new TaskPaneTab(text, comp);
		if (isScalingDiagnosticEnabled()) {
			// Under diagnostic scaling a scaled tab UI is installed first, then the header size is
			// read and passed once through GUI.getScaledDiagnosticInt.
			taskPaneTab.setUI(ScaledAgfaTaskPaneTabUI.createUI(taskPaneTab));
			taskPaneTab.setHeaderSize(GUI.getScaledDiagnosticInt(taskPaneTab.getHeaderSize()));
		}
		return taskPaneTab;
	}

	/*
	 * Text areas
	 * 
	 */
	@Override
	public JTextArea createTextArea() {
		JTextArea textArea = new JTextArea();
		scaleFont(textArea);
		return textArea;
	}

	/*
	 * Text fields
	 * 
	 */
	@Override
	public JTextField createTextField() {
		return createTextField(null, null, null);
	}

	@Override
	public JTextField createTextField(Integer columns) {
		// columns is typed Integer, so null text with it resolves to the (String, Integer)
		// overload, which sets no tooltip or preferred size.
		return createTextField(null, columns);
	}

	@Override
	public JTextField createTextField(String text) {
		return createTextField(text, null, null);
	}

	public JTextField createTextField(String text, Dimension prefDim) {
		return createTextField(text, null, prefDim);
	}

	public JTextField createTextField(String text, Integer columns) {
		JTextField tf = new JTextField();
		if (text != null) {
			tf.setText(text);
		}
		if (columns != null) {
			// The column count feeds the preferred width, and since JTextField derives column
			// width from font metrics, that width follows the font scaled just below.
			tf.setColumns(columns);
		}
		scaleFont(tf);
		return tf;
	}

	public JTextField createTextField(String text, String toolTipText) {
		return createTextField(text, toolTipText, null);
	}

	public JTextField createTextField(String text, String toolTipText,
			Dimension prefDim) {
		JTextField tf = new JTextField();
		if (text != null) {
			tf.setText(text);
		}
		if (toolTipText != null) {
			tf.setToolTipText(toolTipText);
		}
		scaleFont(tf);
		// As with the spinner, prefDim is applied only under diagnostic scaling and is otherwise
		// ignored.
		if (prefDim != null && isScalingDiagnosticEnabled()) {
			tf.setPreferredSize(GUI.getScaledDiagnosticDimension(prefDim));
		}
		return tf;
	}

	/*
	 * Text panes
	 * 
	 */
	public JTextPane createTextPane() {
		JTextPane textPane = new JTextPane();
		scaleFont(textPane);
		return textPane;
	}

	/*
	 * Title borders
	 * 
	 */
	public TitledBorder createTitledBorder(Border border, String title,
			int titleJustification, int titlePosition, Font titleFont,
			Color titleColor) {
		TitledBorder tb = BorderFactory.createTitledBorder(border, title,
				titleJustification, titlePosition, titleFont, titleColor);

		// If no title font was given and the border reports none, the look-and-feel font under
		// "TitledBorder.font" is used so there is something to scale.
		Font f = tb.getTitleFont();
		if (f == null) {
			f = UIManager.getFont("TitledBorder.font");
		}
		// getScaledFont is called regardless of whether any scaling is enabled, so the title font
		// always gets the diagnostic-to-LTA ratio applied.
		tb.setTitleFont(getScaledFont(f));
		return tb;
	}

	public TitledBorder createTitledBorder(Border border, String title) {
		return createTitledBorder(border, title,
				TitledBorder.LEADING,
				TitledBorder.DEFAULT_POSITION, null, null);
	}

	@Override
	public TitledBorder createTitledBorder(String title) {
		return createTitledBorder(null, title);
	}

	/*
	 * Toggle buttons
	 * 
	 */
	@Override
	public JToggleButton createToggleButton(Action action) {
		JToggleButton b;
		if (action != null) {
			b = new MultiMonitorToggleButton(action);
			Object adapted = action.getValue(Action.SMALL_ICON);
			if (adapted instanceof Icon) {
				// Unlike createButton(Action), the action's icon is passed through IconUtil
				// diagnostic scaling before being set.
				SwingUtilities2.setIcons(b, IconUtil.scaleIconForDiagnosticMonitor((Icon) adapted));
			}
		} else {
			b = new MultiMonitorToggleButton();
		}
		scaleFont(b);
		return b;
	}

	@Override
	public JToggleButton createToggleButton(Icon icon) {
		// Resolves to the icon-only toggle overload, so the result is a MultiMonitorToggleButton
		// with a scaled icon.
		return createMultiMonitorToggleButton(icon);
	}

	public JToggleButton createToggleButton(String text, String toolTipText, Icon icon,
			Dimension prefDim) {
		return createMultiMonitorToggleButton(text, toolTipText, icon, null, prefDim, null);
	}

	/*
	 * Utility methods
	 * 
	 */

	private float getDiagnosticScaledFontSizeFromLTAScaledFontSize(int size) {
		double scFactorDiagnostic = GUI.getScaleDiagnosticFactor();
		double scFactorLTA = GUI.getScaleFactor();
		// Calculate correction factor.
		float corFactor = (float) (scFactorDiagnostic / scFactorLTA);
		return size * corFactor;
	}

	/**
	 * Helper method to get a font with scaled size.
	 * 
	 * @param font
	 * @return scaled font
	 */
	public Font getScaledFont(Font font) {
		Font scaledFont = null;
		// A null font yields null instead of an exception, so callers must check the result before
		// use.
		if (font != null) {
			scaledFont = font.deriveFont(getScaledFontSize(font));
		}
		return scaledFont;
	}

	/**
	 * Helper method to get a scaled font size.
	 * 
	 * @param font
	 * @return scaled font size
	 */
	public float getScaledFontSize(Font font) {
		// getSize returns the integer point size, so a fractional size from an earlier derivation
		// is rounded before the ratio is applied.
		return getDiagnosticScaledFontSizeFromLTAScaledFontSize(font.getSize());
	}

	/**
	 * Helper method to determine if scaling for the diagnostic monitor is
	 * enabled.
	 * 
	 * @return true if diagnostic scaling is enabled, else false
	 */
	public boolean isScalingDiagnosticEnabled() {
		return GUI.isScalingDiagnosticEnabled();
	}

	/**
	 * Helper method to scale the text of a passed button. If diagnostic
	 * scaling is enabled, the icon of the passed button is scaled too.
	 * 
	 * @param button
	 */
	public void scaleButton(AbstractButton button) {
		scaleFont(button);
		// The icon is scaled only under diagnostic scaling and only if one is set; the font step
		// inside scaleFont also runs under LTA scaling alone.
		if (isScalingDiagnosticEnabled() && button.getIcon() != null) {
			SwingUtilities2.setIcons(button, IconUtil.scaleIconForDiagnosticMonitor(button.getIcon()));
		}
	}

	/**
	 * Scale a checkbox's font and size factor for diagnostic monitor.
	 * 
	 * @param cb
	 */
	public void scaleCheckBox(JCheckBox cb) {
		scaleFont(cb);
		if (isScalingDiagnosticEnabled()) {
			cb.putClientProperty("JComponent.sizeFactor",
					GUI.getScaleDiagnosticFactor());
		}
	}

	@Override
	public void scaleFont(Component comp) {
		// Each call multiplies the component's current font size again. With a ratio of 1.2, a 12
		// point font becomes 14.4, and a second call on the same component takes it to about 16.8,
		// so any component should pass through here at most once.
		if (isScalingDiagnosticEnabled() || GUI.isLTAScalingEnabled()) {

			Font f = comp.getFont();

			if (f != null) {
				Font scaledFont = getScaledFont(f);
				comp.setFont(scaledFont);
			}
		}
	}

	public Action scaleIconInAction(Action action) {
		if (action != null) {
			// SMALL_ICON is replaced on the Action itself and the same Action is returned; a null
			// action or a non-Icon value passes through unchanged.
			Object adapted = action.getValue(Action.SMALL_ICON);
			if (adapted instanceof Icon) {
				Icon i = (Icon) adapted;
				action.putValue(Action.SMALL_ICON,
						IconUtil.scaleIconForDiagnosticMonitor(i));
			}
		}
		return action;
	}

	/**
	 * If the icon is available the method scales the icon too.
	 * 
	 * @param l
	 */
	@Override
	public void scaleLabel(JLabel l) {
		scaleFont(l);
		// As with buttons, the icon is rescaled only under diagnostic scaling, while the font may
		// still change under LTA scaling alone.
		if (isScalingDiagnosticEnabled()) {
			if (l.getIcon() != null) {
				l.setIcon(IconUtil.scaleIconForDiagnosticMonitor(l.getIcon()));
			}
		}
	}

	/**
	 * Scale a table's font and header font. If diagnostic scaling is enabled,
	 * the row height is scaled too.
	 * 
	 * @param table
	 */
	public void scaleTable(JTable table) {
		scaleFont(table);

		JTableHeader header = table.getTableHeader();
		if (header != null) {
			scaleFont(header);
			// Stores this factory on the header under that key, so code that holds only the header
			// can fetch it with getClientProperty.
			header.putClientProperty(
					"IComponentFactory.implementation", this);
		}
		if (isScalingDiagnosticEnabled()) {
			// Row height follows only diagnostic scaling; under LTA scaling alone just the table
			// and header fonts change.
			table.setRowHeight(GUI.getScaledDiagnosticInt(table.getRowHeight()));
		}
	}

	@Override
	public void scaleRowHeight(JTree tree) {
		if (isScalingDiagnosticEnabled() || GUI.isLTAScalingEnabled()) {
			// The same font ratio is applied to the row height, and adding 0.5 before the int cast
			// rounds to the nearest pixel. Example: height 18 with a ratio of 1.25 gives 22.5,
			// plus 0.5 is 23.0, so the row becomes 23.
			tree.setRowHeight((int) (getDiagnosticScaledFontSizeFromLTAScaledFontSize(tree
					.getRowHeight()) + 0.5f));
		}
	}

	@Override
	public JMenuItem createMenuItem(Action action) {
		JMenuItem menuItem;
		if (action != null) {
			menuItem = new JMenuItem(action);
			// The item is built from the action before its icon is rescaled; the item tracks
			// property changes on its action, so the new SMALL_ICON reaches it, and any other
			// component using the same Action as well.
			if (isScalingDiagnosticEnabled()) {
				scaleIconInAction(action);
			}
		} else {
			menuItem = new JMenuItem();
		}
		scaleFont(menuItem);
		return menuItem;
	}

	@Override
	public int scaleInt(int i) {
		// Plain delegation to GUI's diagnostic scaling; the scaleDimension method below does the
		// same for width and height.
		return GUI.getScaledDiagnosticInt(i);
	}

	@Override
	public Dimension scaleDimension(int x, int y) {
		return GUI.getScaledDiagnosticDimension(x, y);
	}

	/**
	 * Display an error message dialog, with the specified title and message.
	 * 
	 * @param title
	 * @param message
	 * @param parent
	 */
	@Override
	public void showErrorDialog(String title, String message, Component parent) {
		Message.error(title, message);
	}

	@Override
	public boolean showYesNoDialog(String title, String message, Component parent) {
		// Returns true only when Message.yesNo returns 0; every other result counts as no.
		return Message.yesNo(title, message) == 0;
	}

	@Override
	public int showOKCancelDialog(String title, JComponent content, Component parent,
			boolean isScaled) {
		// isScaled is forwarded to the handler, null is passed as its third argument, and the
		// handler's result is returned unchanged.
		return GUIMessageHandler.getInstance().okCancel(title, content, null, isScaled);
	}


	/**
	 * Display an info message dialog with the specified title and message and a
	 * single OK button.
	 * 
	 * @param title
	 * @param message
	 * @param parent
	 */
	public void showOkDialog(String title, String message, Component parent) {
		Message.info(title, message);
	}

	/**
	 * Utility method to check if the monitor used for image display is color
	 * or gray model based.
	 * 
	 * @return true if viewer monitor supports color model, false otherwise.
	 */
	public boolean isOnColorMonitor() {
		// Delegates to GuiUtil; no scaling state from this factory is involved.
		return GuiUtil.isOnColorMonitor();
	}

	/*
	 * Centers an already sized window.
	 */
	public void centerOnOwner(Window child) {
		// DialogUtils.centerSizedWindow is given only the child, so the window should already have
		// its size before this call.
		DialogUtils.centerSizedWindow(child);
	}

}
