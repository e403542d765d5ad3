package com.renvorio.pacs.listtext.swingx.util;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.icon.IconUtil;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.controls.DateBox;
import com.renvorio.pacs.listtext.swingx.controls.JSeparator2;
import com.renvorio.pacs.listtext.swingx.controls.SortableTableHeaderRenderer;
import com.renvorio.pacs.listtext.swingx.plaf.synth.NiceTable;
import com.renvorio.pacs.listtext.swingx.plaf.synth.NiceTableCellRenderer;
import com.renvorio.pacs.listtext.swingx.util.graphics.AutoDisposerThread;
import com.renvorio.pacs.logging.ALogger;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowListener;
import java.awt.geom.Ellipse2D;
import java.lang.reflect.Field;
import java.util.Date;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.ListModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import org.apache.commons.lang3.ArrayUtils;

/**
 * This class contains a number of useful Swing utility methods and factory
 * methods for Swing components.
 */
public class SwingUtilities2 {
	
	private static final ALogger LOGGER = ALogger.getLogger(SwingUtilities2.class);

	/**
	 * This darken factor is shared by every disabled icon created in this class.
	 */
	private static final float DISABLED_ICON_DARKEN_FACTOR = 0.55f;
	
	public static enum FloatingMessageWindowFlags {
		TO_FRONT,
		DISPOSE_ON_CLICK;
	}
		
	/**
	 * This is shared static state read by centerOnScreen. It is not synchronized, so it is meant
	 * to be set and read on one thread.
	 */
	private static Rectangle actualWindowPosition = null;
	
	public static void updateActualWindowPosition(Rectangle bounds) {
		actualWindowPosition = bounds;
	}
	
	/**
	 * The returned window is always on top and bordered by a raised bevel, but it is neither sized
	 * nor shown. Callers must size it and make it visible themselves.
	 */
	public static Window createFloatingWindow(Window owner, Component comp) {
		Window wnd = new Window(owner);
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout(10, 10));
        Border b = BorderFactory.createBevelBorder(BevelBorder.RAISED);
        panel.setBorder(b);
        panel.add(comp, BorderLayout.CENTER);
        wnd.add(panel);
        wnd.setAlwaysOnTop(true);
        return wnd;
	}
	
	
	/**
	 * Builds an elliptical, partly transparent, always-on-top bubble that shows msg in bold and
	 * centred. A null mouseListener, windowListener or autoDisposeTimeout is skipped. position and
	 * size must not be null. The flags are checked only by membership, so a duplicate flag has no
	 * extra effect, and no flags means neither behaviour applies.
	 */
	public static void showFloatingMessageWindow(String msg, Window parent, IComponentFactory componentFactory, Point position, Dimension size, Integer autoDisposeTimeout,
			MouseListener mouseListener, WindowListener windowListener, FloatingMessageWindowFlags ... flags) {
		final JLabel label = componentFactory.createLabel(msg);
		label.setFont(label.getFont().deriveFont(Font.BOLD));
		if(mouseListener != null) {
			label.addMouseListener(mouseListener);
		}
		label.setName("BubbleLabel");
		label.setHorizontalAlignment(SwingConstants.CENTER);
		final Window window = SwingUtilities2.createFloatingWindow(parent, label);
		window.setSize(size);
		// The ellipse is inset by 2 px horizontally and 4 px vertically, so it is 4 px narrower
		// and 8 px shorter than the window. For example, a 200x100 window gets a 196x92 ellipse
		// starting at (2,4). The window size must already be set here, because the shape is
		// computed from getWidth() and getHeight().
		window.setShape(new Ellipse2D.Double(2, 4, window.getWidth()-4, window.getHeight()-8));
		// Partly transparent only where the screen supports it (an X server without a compositing
		// manager does not), since setOpacity throws there.
		if (window.getGraphicsConfiguration().getDevice().isWindowTranslucencySupported(GraphicsDevice.WindowTranslucency.TRANSLUCENT)) {
			window.setOpacity(0.85f);
		}
		if(windowListener != null) {
			window.addWindowListener(windowListener);
		}
		// Only the location is taken from position here. The width and height are the ones already
		// set from size.
		window.setBounds(position.x, position.y, window.getWidth(), window.getHeight());
		window.setVisible(true);
		// toFront and requestFocus are called only after setVisible, because they act on a window
		// that is showing.
		if(ArrayUtils.contains(flags, FloatingMessageWindowFlags.TO_FRONT)) {
			window.toFront();
			window.requestFocus();
		}
		if(autoDisposeTimeout != null) {
			// The dispose thread is started only after the window is shown. The timeout value is
			// passed through unchanged to AutoDisposerThread.
			new AutoDisposerThread(window, autoDisposeTimeout).start();
		}
		// Dispose, if user clicks on the window
		if (autoDisposeTimeout == null || ArrayUtils.contains(flags, FloatingMessageWindowFlags.DISPOSE_ON_CLICK)) {
			window.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					window.dispose();
				}
			});
		}
	}
	
	/**
	 * Returns the desired dimension, limited by the size of the display
	 * of the given component minus the given padding.
	 * 
	 * @param component
	 *            Component to use to get the display data from.
	 * @param desiredWidth
	 *            Preferred width of the return size.
	 * @param desiredHeight
	 *            Preferred height of the return size.
	 * @param padding
	 *            Padding to reserve (e.g. for the window's border)
	 * @return The limited dimension.
	 */
	public static java.awt.Dimension getSizeLimitedByScreen(Component component, int desiredWidth, int desiredHeight, int padding) {
		// This uses the display mode of the component's current screen device. The component must
		// therefore already have a graphics configuration, which in practice means it has been
		// added to a displayable hierarchy.
		DisplayMode dm = component.getGraphicsConfiguration().getDevice().getDisplayMode();
		int screenWidth = dm.getWidth();
		int screenHeight = dm.getHeight();
		// A padding larger than the screen gives a negative limit, which Math.min then returns.
		// For example, a 1920x1080 screen, padding 40 and a desired size of 2500x800 give
		// 1880x800.
		int width = Math.min(desiredWidth, screenWidth-padding);
		int height = Math.min(desiredHeight, screenHeight-padding);
		return new Dimension(width, height);
	}

	
	/**
	 * Centers the given window on the last reported actual window position,
	 * or on the bounds of the window's screen if no position was reported,
	 * based on the current bounds of the window.
	 * @param window The window to center.
	 */
	public static void centerOnScreen(Window window) {
		
		// A position reported through updateActualWindowPosition takes priority over the window's
		// own screen bounds for every later call. Passing null restores the fallback to the screen
		// bounds.
		Rectangle r = actualWindowPosition;
		if(r == null)
			r = window.getGraphicsConfiguration().getBounds();

		Rectangle winbounds = window.getBounds();
		
		// Integer division centres the window, and any odd remainder goes to the left or top. For
		// example, r=(0,0,1920,1080) and a 400x300 window give the location (760,390). A window
		// larger than r gets a negative offset.
		window.setLocation(r.x + ((r.width - winbounds.width)/2), r.y + ((r.height - winbounds.height)/2));
	}
	
	
	public static void centerOnFrame(java.awt.Frame parent, Window window) {
		centerOnWindow(parent, window);
	}
	
	public static void centerOnDialog(java.awt.Dialog parent, Window window) {
		centerOnWindow(parent, window);
	}
	
	/**
	 * Centers the given window on the given parent window.
	 * 
	 * @param parent
	 *            The parent window that serves as the centering base.
	 * @param window
	 *            The window to center
	 */
	public static void centerOnWindow(java.awt.Window parent, java.awt.Window window) {
		java.awt.Dimension pdim = parent.getSize();
		java.awt.Point ploc = parent.getLocation();
		window.setLocation(ploc.x + pdim.width/2 - window.getWidth()/2,
				ploc.y + pdim.height/2 - window.getHeight()/2);
		window.setLocationRelativeTo(parent);
	}
	
	/**
	 * Show a modal dialog centered to the given parent.
	 * @param parent The parent component to use for finding the frame.
	 * @param title The title of the dialog.
	 * @param uiComp The UI component to show.
	 */
	public static void showModalDialogCentered(javax.swing.JComponent parent, String title, javax.swing.JComponent uiComp) {
		java.awt.Frame frame = javax.swing.JOptionPane.getFrameForComponent(parent);
		javax.swing.JDialog dlg = new javax.swing.JDialog(frame);
		dlg.getContentPane().add(uiComp);
		// pack runs before the location is computed, so that getWidth and getHeight reflect the
		// content size.
		dlg.pack();
		dlg.setTitle(title);		
		// getFrameForComponent may return null here, and then the dialog is placed at the screen
		// origin.
		if(frame == null) {
			dlg.setLocation(0, 0);
		}
		else {
			java.awt.Dimension pdim = frame.getSize();
			java.awt.Point ploc = frame.getLocation();
			dlg.setLocation(ploc.x + pdim.width/2 - dlg.getWidth()/2,
				ploc.y + pdim.height/2 - dlg.getHeight()/2);
			dlg.setLocationRelativeTo(frame);
		}
		// Modal is set before setVisible, so this call blocks until the dialog is closed.
		dlg.setModal(true);
		dlg.setVisible(true);
	}
	
	/**
	 * Converts the given component to a frame.
	 * @param c The component to convert
	 * @return The frame for the given component.
	 */
	public static java.awt.Frame frameForComponent(java.awt.Component c){
		return javax.swing.JOptionPane.getFrameForComponent(c);
	}
	
	/**
	 * Returns the nearest parent window, which can be either a dialog
	 * or a frame.
	 * @param c The component to start the search from.
	 * @return The nearest parent dialog, otherwise the frame for the component.
	 */
	public static java.awt.Window windowForComponent(java.awt.Component c){
		// prefer dialog over frame
		java.awt.Window window = findNextDialogOwner(c);
		// The nearest Dialog ancestor wins over any Frame; only when there is none is the frame
		// lookup used.
		if (window == null) {
			window = frameForComponent(c);
		}
		return window;
	}
	
	/**
	 * Returns the nearest parent Dialog for the given component.
	 * @param c The component to start the search from.
	 * @return The nearest parent dialog, null if there is none.
	 */
	public static java.awt.Dialog findNextDialogOwner(java.awt.Component c) {
		// The search starts at the parent, so a Dialog passed as c is not returned for itself. A
		// null c yields null.
		if (c != null) {
			Container p = c.getParent();
			while (p != null) {
				if (p instanceof java.awt.Dialog) {
					return (java.awt.Dialog) p;
				}
				p = p.getParent();
			}
		}
		return null;
	}
	
	/**
	 * Shows the given dialog centered to the frame for the given component.
	 * If no frame was found, the dialog is shown at the top left corner of the screen. 
	 * @param parent The parent component to use to find the parent frame.
	 * @param dlg The dialog to center.
	 */
	public static void showDialogCentered(java.awt.Component parent, javax.swing.JDialog dlg) {
		java.awt.Frame frame = frameForComponent(parent);
		if(frame == null) {
			dlg.setLocation(0, 0);
		}
		else {
			java.awt.Dimension pdim = frame.getSize();
			java.awt.Point ploc = frame.getLocation();
			dlg.setLocation(ploc.x + pdim.width/2 - dlg.getWidth()/2,
				ploc.y + pdim.height/2 - dlg.getHeight()/2);
			dlg.setLocationRelativeTo(frame);
		}
		dlg.setVisible(true);
	}

	/**
	 * Shows the given dialog centered to the given monitor. 
	 * @param monitor The monitor to use for centering.
	 * @param dlg The dialog to center.
	 */
	public static void showDialogCentered(Rectangle monitor, javax.swing.JDialog dlg){
		// The same integer-division centring is applied to the monitor rectangle. The dialog
		// should already be sized, for example by pack, because its current width and height are
		// used.
		dlg.setLocation(monitor.x + monitor.width / 2 - dlg.getWidth() / 2, monitor.y + monitor.height / 2 - dlg.getHeight()/2);
		dlg.setVisible(true);
	}
	
	/**
	 * Show the given dialog as a modal dialog centered
	 * on the frame in which the passed parent component
	 * is located.
	 * @param parent The parent component to use to find the parent frame.
	 * @param dlg The dialog to center and show.
	 */
	public static void showModalDialogCentered(Component parent, JDialog dlg) {
		// Modality has to be set before showDialogCentered calls setVisible. Otherwise the call
		// would not block.
		dlg.setModal(true);
		showDialogCentered(parent, dlg);
	}
	
	public static JButton createButton(Action action) {
		return createButton(action, null);
	}

	public static JButton createButton(String caption) {
		return createButton(caption, null, null, null);
	}

	public static JButton createButton(String caption, Dimension prefDim) {
		return createButton(caption, null, null, prefDim);
	}

	public static JButton createButton(Icon icon) {
		return createButton(null, null, icon, null);
	}
	
	public static JButton createButton(Action action, Dimension prefDim) {
		// The disabled icon is derived from the action's SMALL_ICON at creation time only. Later
		// changes to the action's icon do not update it.
		JButton btn = new JButton(action);
		setDisabledIcon(action, btn);
		if(prefDim != null) btn.setPreferredSize(prefDim);
		return btn;
	}

	public static JButton createButton(String text, String toolTipText, Icon icon, Dimension prefDim) {
		JButton btn = new JButton();
		if(text != null) btn.setText(text);
		if(toolTipText != null) btn.setToolTipText(toolTipText);
		setIcons(btn, icon);
		if(prefDim != null) btn.setPreferredSize(prefDim);
		return btn;
	}

	public static JToggleButton createToggleButton(Action action, Dimension prefDim) {
		JToggleButton btn = new JToggleButton(action);
		setDisabledIcon(action, btn);
		if(prefDim != null) btn.setPreferredSize(prefDim);
		return btn;
	}

	public static JToggleButton createToggleButton(String text, String toolTipText, Icon icon, Dimension prefDim) {
		JToggleButton btn = new JToggleButton();
		if(text != null) btn.setText(text);
		if(toolTipText != null) btn.setToolTipText(toolTipText);
		setIcons(btn, icon);
		if(prefDim != null) btn.setPreferredSize(prefDim);
		return btn;
	}

	public static JLabel createLabel(String text, String toolTipText, Icon icon, Dimension prefDim) {
		JLabel label = new JLabel();
		if(text != null) label.setText(text);
		if(toolTipText != null) label.setToolTipText(toolTipText);
		if(icon != null) label.setIcon(icon);
		if(prefDim != null) label.setPreferredSize(prefDim);
		return label;
	}

	public static JTextField createTextField(Action action, Dimension prefDim) {
		JTextField textField = new JTextField();
		if(action != null) textField.setAction(action);
		if(prefDim != null) textField.setPreferredSize(prefDim);
		return textField;
	}

	public static JTextField createTextField(String text, String toolTipText, Dimension prefDim) {
		JTextField textField = new JTextField();
		if(text != null) textField.setText(text);
		if(toolTipText != null) textField.setToolTipText(toolTipText);
		if(prefDim != null) textField.setPreferredSize(prefDim);
		return textField;
	}

	public static JTable createTable() {
		return new NiceTable();
	}

	public static JTable createTable(TableModel tableModel) {
		return new NiceTable(tableModel);
	}

	public static JTable createTable(TableModel tableModel, TableColumnModel columnModel) {
		return new NiceTable(tableModel, columnModel);
	}

	public static JTable createTable(Object[][] rowData, String[] columnNames) {
		return new NiceTable(rowData, columnNames);
	}

	public static JTextArea createTextArea(String text, String toolTipText, Dimension prefDim) {
		JTextArea textArea = new JTextArea();
		if(text != null) textArea.setText(text);
		if(toolTipText != null) textArea.setToolTipText(toolTipText);
		if(prefDim != null) textArea.setPreferredSize(prefDim);
		return textArea;
	}

	public static JCheckBox createCheckBox(Action action, Boolean selected, Dimension prefDim) {
		JCheckBox cbox = new JCheckBox(action);
		if(selected != null) cbox.setSelected(selected);
		if(prefDim != null) cbox.setPreferredSize(prefDim);
		return cbox;
	}

	public static JCheckBox createCheckBox(String text, String toolTipText, Boolean selected, Dimension prefDim) {
		JCheckBox cbox = new JCheckBox();
		if(text != null) cbox.setText(text);
		if(selected != null) cbox.setSelected(selected);
		if(toolTipText != null) cbox.setToolTipText(toolTipText);
		if(prefDim != null) cbox.setPreferredSize(prefDim);
		return cbox;
	}

	public static JRadioButton createRadioButton(Action action, Boolean selected, ButtonGroup bg, Dimension prefDim) {
		JRadioButton rbtn = new JRadioButton(action);
		if(selected != null) rbtn.setSelected(selected);
		if(bg != null) bg.add(rbtn);
		if(prefDim != null) rbtn.setPreferredSize(prefDim);
		return rbtn;
	}

	public static JRadioButton createRadioButton(String text, String toolTipText, Boolean selected, Dimension prefDim, ButtonGroup bg) {
		JRadioButton rbtn = new JRadioButton();
		if(text != null) rbtn.setText(text);
		if(selected != null) rbtn.setSelected(selected);
		if(toolTipText != null) rbtn.setToolTipText(toolTipText);
		if(prefDim != null) rbtn.setPreferredSize(prefDim);
		if(bg != null) bg.add(rbtn);
		return rbtn;
	}

	public static<T> JComboBox<T> createComboBox(T[] items, Dimension prefDim) {
		JComboBox<T> cbox = null;
		// Null items fall back to an empty combo box instead of failing.
		if(items != null) cbox = new JComboBox<>(items);
		else cbox = new JComboBox<>();
		if(prefDim != null) cbox.setPreferredSize(prefDim);
		return cbox;
	}

	public static<T> JComboBox<T> createComboBox(Vector<T> items) {
		JComboBox<T> cbox = null;
		if(items != null) cbox = new JComboBox<>(items);
		else cbox = new JComboBox<>();
		return cbox;
	}

	public static<T> JComboBox<T> createComboBox(ComboBoxModel<T> comboBoxModel) {
		JComboBox<T> cbox = null;
		if(comboBoxModel != null) cbox = new JComboBox<>(comboBoxModel);
		else cbox = new JComboBox<>();
		return cbox;
	}

	public static<T> JList<T> createList(T[] items, Dimension prefDim) {
		JList<T> list = null;
		if(items != null) list = new JList<>(items);
		else list = new JList<>();
		if(prefDim != null) list.setPreferredSize(prefDim);
		return list;
	}
	public static<T> JList<T> createList(ListModel<T> listModel) {
		JList<T> list = null;
		if(listModel != null) list = new JList<>(listModel);
		else list = new JList<>();
		return list;
	}

	public static JPanel createPanel(Boolean opaque, Dimension prefDim) {
		JPanel panel = new JPanel();
		if(opaque != null) panel.setOpaque(opaque);
		if(prefDim != null) panel.setPreferredSize(prefDim);
		return panel;
	}

	public static JScrollPane createScrollPane(Component view, Integer vsbPolicy, Integer hsbPolicy, Boolean resetBorder, Boolean opaque) {
		JScrollPane scrollPane = new JScrollPane(view);
		if(vsbPolicy != null) scrollPane.setVerticalScrollBarPolicy(vsbPolicy);
		if(hsbPolicy != null) scrollPane.setHorizontalScrollBarPolicy(hsbPolicy);
		// A null value for resetBorder or opaque keeps the JScrollPane defaults. Only an explicit
		// true resets the borders, and only an explicit false makes the pane transparent.
		if(resetBorder != null && resetBorder) {
			scrollPane.setBorder(null);
			scrollPane.getViewport().setBorder(null);
		}
		if(opaque != null && opaque == false) {
			scrollPane.setOpaque(false);
			scrollPane.getViewport().setOpaque(false);
		}
		// Every scroll pane built here gets fixed vertical increments of 16 px per unit and 64 px
		// per block, whatever the arguments are.
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.getVerticalScrollBar().setBlockIncrement(64);
		return scrollPane;
	}

	public static JSlider createSlider(Integer orientation, Integer min, Integer max, Integer value) {
		JSlider slider = new JSlider();
		if(orientation != null) slider.setOrientation(orientation);
		// The minimum is applied before the maximum and then the value. A value outside the final
		// range is handled by the slider model.
		if(min != null) slider.setMinimum(min);
		if(max != null) slider.setMaximum(max);
		if(value != null) slider.setValue(value);
		return slider;
	}

	public static JSpinner createSpinner(SpinnerModel spinnerModel, Dimension prefDim) {
		JSpinner spinner = null;
		if(spinnerModel != null) spinner = new JSpinner(spinnerModel);
		else spinner = new JSpinner();
		if(prefDim != null) spinner.setPreferredSize(prefDim);
		return spinner;
	}
	
	public static JTabbedPane createTabbedPane(Integer tabPlacement, Integer tabLayoutPolicy, Boolean resetBorder, Boolean opaque) {
		JTabbedPane tabbedPane = new JTabbedPane(tabPlacement, tabLayoutPolicy);
		// Any non-null resetBorder removes the border, even Boolean.FALSE. tabPlacement and
		// tabLayoutPolicy are unboxed, so null for either throws.
		if(resetBorder != null) tabbedPane.setBorder(null);
		if(opaque != null) tabbedPane.setOpaque(opaque);
		return tabbedPane;
	}

	public static JSeparator2 createSeparator(JSeparator2.SeparatorOrientation orientation, JSeparator2.SeparatorType type, Dimension prefDim) {
		return new JSeparator2(orientation, type, prefDim);
	}

	public static JMenuItem createMenuItem(Action action) {
		return new JMenuItem(action);
	}

	public static JMenuItem createMenuItem(String text, Icon icon, Integer mnemonic) {
		JMenuItem mi = new JMenuItem();
		if(text != null) mi.setText(text);
		setIcons(mi, icon);
		if(mnemonic != null) mi.setMnemonic(mnemonic);
		return mi;
	}

	public static JRadioButtonMenuItem createRadioButtonMenuItem(Action action, Boolean selected, ButtonGroup bg) {
		JRadioButtonMenuItem rbMI = new JRadioButtonMenuItem(action);
		if(selected != null) rbMI.setSelected(selected);
		if(bg != null) bg.add(rbMI);
		return rbMI;
	}

	public static JRadioButtonMenuItem createRadioButtonMenuItem(String text, Icon icon, Boolean selected, ButtonGroup bg, Integer mnemonic) {
		JRadioButtonMenuItem rbMI = new JRadioButtonMenuItem();
		if(text != null) rbMI.setText(text);
		setIcons(rbMI, icon);
		if(selected != null) rbMI.setSelected(selected);
		if(bg != null) bg.add(rbMI);
		if(mnemonic != null) rbMI.setMnemonic(mnemonic);
		return rbMI;
	}

	public static JCheckBoxMenuItem createCheckBoxMenuItem(Action action, Boolean selected) {
		JCheckBoxMenuItem cbMI = new JCheckBoxMenuItem(action);
		if(selected != null) cbMI.setSelected(selected);
		return cbMI;
	}

	public static JCheckBoxMenuItem createCheckBoxMenuItem(String text, Icon icon, Boolean selected, Integer mnemonic) {
		JCheckBoxMenuItem cbMI = new JCheckBoxMenuItem();
		if(text != null) cbMI.setText(text);
		setIcons(cbMI, icon);
		if(selected != null) cbMI.setSelected(selected);
		if(mnemonic != null) cbMI.setMnemonic(mnemonic);
		return cbMI;
	}

	public static JMenu createMenu(String text, Icon icon, Integer mnemonic) {
		JMenu menu = new JMenu();
		if(text != null) menu.setText(text);
		setIcons(menu, icon);
		if(mnemonic != null) menu.setMnemonic(mnemonic);
		return menu;
	}

	public static DateBox createDateBox(Date date, boolean formatDate, boolean formatTime, boolean allowEmptyInput) {
		return new DateBox(date, formatDate, formatTime, allowEmptyInput);
	}
	
	public static DateBox createDateBox(Date date, boolean formatDate, boolean formatTime) {
		return new DateBox(date, formatDate, formatTime);
	}

	public static Border createEmptyBorder(int gap) {
		return BorderFactory.createEmptyBorder(gap, gap, gap, gap);
	}
	
	/**
	 * Returns whether a certain component is on or below the
	 * given parent container.
	 * 
	 * @param container
	 *            The container to search in.
	 * @param c
	 *            The component to search.
	 * @return true if the component was found.
	 */
	public static boolean hasAsChild(Container container, Component c) {
		// A container counts as containing itself. Only identity is compared, not equals.
		if (container == c)
			return true;

		// Leaf components are compared directly. Containers are searched recursively, and the
		// recursive call also matches the container itself through the identity check at the top.
		for (Component cmp : container.getComponents()) {
			if (cmp instanceof Container) {
				if (hasAsChild((Container) cmp, c))
					return true;
			} else {
				if (cmp == c)
					return true;
			}
		}
		return false;
	}

	/**
	 * Enables/disables all components in the given container.
	 * 
	 * @param container The container.
	 * @param enable Whether to enable or disable.
	 * @param exclude Optional components to exclude. Do not set the enabledness
	 *            of them.
	 */
	public static void setComponentHierarchyEnabled(Container container, boolean enable, Component ... exclude) {
		// Excluded components are skipped together with their whole subtree, because the recursion
		// happens only after the exclusion check. A null or empty exclude array disables nothing
		// extra.
		for (Component c : container.getComponents()) {
			if (exclude != null && ArrayUtils.contains(exclude, c)) {
				continue; 
			}
			
			// The container passed in is not itself enabled or disabled; only its descendants are.
			c.setEnabled(enable);
			if (c instanceof Container) {
				setComponentHierarchyEnabled((Container) c, enable, exclude);
			}
		}
	}

	/**
	 * Hides the slider value tooltip. 
	 */
	public static void hideSliderValue(JSlider slider) {
		try {
			// The field is looked up by name on the Synth slider delegate through reflection. If
			// the class or field is not present, the exception is logged and the slider is left
			// unchanged.
			final Class<?> sliderUIClass = Class.forName("javax.swing.plaf.synth.SynthSliderUI");
			final Field paintValue = sliderUIClass.getDeclaredField("paintValue");
			if (paintValue != null) {
				paintValue.setAccessible(true);
				// The field is written on a separate thread, against whatever UI delegate the
				// slider has when that thread runs. A failure there is rethrown on that thread and
				// does not reach the caller.
				Thread t = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							paintValue.set(slider.getUI(), false);
						} catch (Exception e) {
							throw new RuntimeException(e);
						}
					}
				});
				t.start();
			}
		} catch (ClassNotFoundException | NoSuchFieldException | SecurityException e1) {
			LOGGER.error("Error on hiding slider value", e1);
		}
	}

	/**
	 * Enables row sorting for the given table, using the given row sorter.
	 * @param table The table to enable sorting for.
	 * @param sorter The table row sorter to use.
	 */
	public static void enableTableRowSorting(IComponentFactory componentFactory, JTable table, TableRowSorter<? extends TableModel> sorter) {
		table.setRowSorter(sorter);
		table.getTableHeader().setDefaultRenderer(new SortableTableHeaderRenderer(componentFactory));
	}

	/**
	 * Sets the given table cell renderer as default cell renderer
	 * for the given table column. The renderer is wrapped to remove the
	 * default padding imposed by the UI delegation.
	 * @param tableColumn The table column, to set the renderer at.
	 * @param cellRenderer The cell renderer to set.
	 */
	public static void setTableColumnRenderer(TableColumn tableColumn, TableCellRenderer cellRenderer) {
		tableColumn.setCellRenderer(wrapTableCellRenderer(cellRenderer));
	}

	/**
	 * Wraps the given cell renderer to remove the built-in
	 * UI delegated padding of the used cell renderer.
	 * @param cellRenderer The cell renderer to wrap.
	 * @return The wrapped cell renderer.
	 */
	public static TableCellRenderer wrapTableCellRenderer(TableCellRenderer cellRenderer) {
		return NiceTableCellRenderer.wrap(cellRenderer);
	}
	
	/**
	 * Sets both normal and disabled icon to the given button.
	 * @param button The button to set icons at.
	 * @param icon The icon to set.
	 */
	public static void setIcons(AbstractButton button, Icon icon) {
		// A null icon leaves both the normal and the disabled icon untouched.
		if (icon != null) {
			button.setIcon(icon);
			button.setDisabledIcon(createDisabledIcon(icon, button));
		}
	}
	
	private static void setDisabledIcon(Action action, AbstractButton button) {
		// Only an Icon stored under SMALL_ICON gets a disabled variant. A missing or non-Icon
		// value leaves the button's default handling in place. The action must not be null.
		Object icon = action.getValue(Action.SMALL_ICON);
		if (icon instanceof Icon) {
			button.setDisabledIcon(createDisabledIcon((Icon) icon, button));
		}
	}
	
	/**
	 * PIcon instances produce their own disabled variant. Any other icon is darkened through an
	 * ImageIcon, and a non-ImageIcon is first rendered to an image in the context of the button.
	 */
	private static Icon createDisabledIcon(Icon icon, AbstractButton button) {
		if (icon instanceof PIcon) {
			return ((PIcon) icon).createDisabledIconFor(button, DISABLED_ICON_DARKEN_FACTOR);
			
		} else {
			ImageIcon image;
			if (icon instanceof ImageIcon) {
				image = (ImageIcon) icon;
			} else {
				image = new ImageIcon(IconUtil.toImage(icon, button));
			}
			return IconUtil.darkenIcon(image, DISABLED_ICON_DARKEN_FACTOR);
		}
	}
	
}
