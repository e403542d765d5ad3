package com.dordarex.gui.dialog;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

/**
 * A modal dialog with a centered content area and a row of equal-width buttons at the bottom. It
 * closes on ESC with a CANCEL result.
 */
public class StandardDialog extends ImageAreaDialog {

	private static final Icon iconApply = IAIconFactory.DEFAULT_FACTORY.loadIcon("apply.svg"); //$NON-NLS-1$
	private static final Icon iconExit = IAIconFactory.DEFAULT_FACTORY.loadIcon("cancel.svg"); //$NON-NLS-1$

	private JPanel panelButtons;
	/**
	 * CANCEL is the default, so closing the window any way except a button reports cancel.
	 */
	private int result = JOptionPane.CANCEL_OPTION;
	private boolean locationCalled;
	private IComponentFactory componentFactory;

	public StandardDialog(Dialog parent, String title, IComponentFactory componentFactory) {
		super(parent, title, true);
		this.componentFactory = componentFactory == null ? ComponentFactory.instance : componentFactory;
		init();
	}

	public StandardDialog(Frame parent, String title, IComponentFactory componentFactory) {
		super(parent, title, true);
		this.componentFactory = componentFactory == null ? ComponentFactory.instance : componentFactory;
		init();
	}

	public StandardDialog(Dialog parent, String title) {
		this(parent, title, (IComponentFactory) null);
	}

	public StandardDialog(Frame parent, String title) {
		this(parent, title, (IComponentFactory) null);
	}

	private void init() {
		setResizable(true);
		setLayout(new BorderLayout());

		// A single row with any number of columns, so all buttons get the same width.
		panelButtons = new JPanel(new GridLayout(1, 0, 5, 5));

		JPanel panelBottom = new JPanel(new FlowLayout(FlowLayout.CENTER));
		panelBottom.add(panelButtons);
		super.getContentPane().add(panelBottom, "South"); //$NON-NLS-1$

		// register the action for ESC
		String escapeActioName = "escape_action"; //$NON-NLS-1$
		Action escapeAction = new AbstractAction() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setDialogResult(JOptionPane.CANCEL_OPTION);
				setVisible(false);
			}

		};

		JComponent cp = (JComponent) super.getContentPane();
		// WHEN_IN_FOCUSED_WINDOW makes ESC work whichever child component has focus.
		cp.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				escapeActioName);
		cp.getActionMap().put(escapeActioName, escapeAction);

	}

	/**
	 * This method should be called after the dialog is completely initialized.
	 * The default implementation will put the dialog in the center of the 
	 * parent dialog. If the parent is not a showing dialog then the dialog will
	 * be positioned at the proposed dialog location
	 */
	protected void initLocation() {
		// Marks the location as set so setVisible doesn't center the dialog again and undo a
		// custom position.
		locationCalled = true;
		DialogUtils.centerSizedWindow(this);
	}

	/**
	 * simply adds the given action to the button panel without any modifications
	 * 
	 * @param action the action to be used as button
	 */
	protected void addButton(Action action) {
		panelButtons.add(componentFactory.createButton(action));
	}

	/**
	 * adds an button with the apply icon to the bottom.
	 * 
	 * @param action the action to be used as button
	 */
	protected void addOKButton(Action action) {
		action.putValue(Action.SMALL_ICON, iconApply);
		addButton(action);
	}

	/**
	 * adds an button with the cancel icon to the bottom.
	 * 
	 * @param action the action to be used as button
	 */
	protected void addCancelButton(Action action) {
		action.putValue(Action.SMALL_ICON, iconExit);
		addButton(action);
	}

	/**
	 * Adds the given component as center content of this dialog.
	 * If null is passed, all content of the dialog is removed.
	 * 
	 * @param content the new content
	 */
	public void setContent(JComponent content) {
		if (content == null) {
			// This also removes the button panel added in init.
			super.getContentPane().removeAll();
		} else {
			super.getContentPane().add(content, "Center"); //$NON-NLS-1$
		}
	}

	/** sets the given result of the dialog. The value has to be one
	 * of JOptionPane.OK_OPTION, JOptionPane.NO_OPTION
	 * or JOptionPane.CANCEL_OPTION.
	 * <p/>
	 * A call to getDialogResult() will return the given value
	 */
	protected void setDialogResult(int result) {
		// OK_OPTION is checked twice. YES_OPTION equals OK_OPTION in JOptionPane, so it passes as
		// well.
		assert result == JOptionPane.OK_OPTION ||
				result == JOptionPane.NO_OPTION ||
				result == JOptionPane.CANCEL_OPTION ||
				result == JOptionPane.OK_OPTION;

		this.result = result;
	}

	/**
	 * @return the dialog result, JOptionPane.CANCEL_OPTION unless set otherwise
	 */
	public int getDialogResult() {
		return this.result;
	}

	@Override
	public void setVisible(boolean b) {
		// Positions the dialog the first time it is shown, even if a subclass never called
		// initLocation. This also runs for setVisible(false).
		if (!locationCalled) {
			initLocation();
		}

		super.setVisible(b);
	}

	@Override
	public final Container getContentPane() {
		return super.getContentPane();
	}

	@Override
	public void setLayout(LayoutManager manager) {
		// Routes layout calls to the content pane while root-pane checking is on, just as add()
		// does.
		if (isRootPaneCheckingEnabled()) {
			super.getContentPane().setLayout(manager);
		} else {
			super.setLayout(manager);
		}
	}

}
