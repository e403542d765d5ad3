/*
 * Opens a modal dialog with one text field and passes the entered text to the subclass hook
 * processResult. Each action builds a fresh InputCheckOptionPane. That pane assigns the outer
 * field, which actionPerformed reads after the dialog closes. The OK button stays disabled until
 * the text is non-empty and contains neither a space nor "|", so only such text can be accepted.
 * RequestFocusListener moves keyboard focus into the field once the dialog shows it.
 */
package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class AbstractInputCheckAddAction extends AbstractAction {

	private Container parent;
	/**
	 * Replaced by each new InputCheckOptionPane and read only after its dialog has returned; null
	 * until the first action.
	 */
	private JTextField field;

	public AbstractInputCheckAddAction(Container parent) {
		super(Messages.getString("InputCheckAction.AddNewEntry"));
		this.parent = parent;
	}

	@Override
	public void actionPerformed(final ActionEvent e) {
		InputCheckOptionPane optionPane = new InputCheckOptionPane();

		int result = optionPane.show();

		// showOptionDialog returns the index into the options array {okBtn, cancelBtn}, so 0 means
		// OK, 1 means Cancel and closing the window gives JOptionPane.CLOSED_OPTION (-1).
		if (0 == result) {
			String inputText = field.getText();
			if (inputText != null && !inputText.isEmpty()) {
				processResult(inputText);
			}
		}

	}

	public abstract void processResult(String inputText);

	private class InputCheckOptionPane {
		private final JButton okBtn;
		private final JButton cancelBtn;

		private final JPanel panel;

		public InputCheckOptionPane() {
			okBtn = new JButton(Messages.getString("Ok"));
			okBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					// Custom option buttons do not close the dialog by themselves; setting the
					// pane's value to the button ends it and fixes the index showOptionDialog
					// returns.
					JOptionPane pane = getOptionPane((JComponent) e.getSource());
					pane.setValue(okBtn);
				}
			});
			okBtn.setEnabled(false);
			cancelBtn = new JButton(Messages.getString("Cancel"));
			cancelBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					JOptionPane pane = getOptionPane((JComponent) e.getSource());
					pane.setValue(cancelBtn);
				}
			});
			field = SwingUtilities2.createTextField(null, null, null);
			field.addAncestorListener(new RequestFocusListener());
			field.getDocument().addDocumentListener(new DocumentListener() {

				@Override
				public void insertUpdate(final DocumentEvent e) {
					update();
				}

				@Override
				public void removeUpdate(final DocumentEvent e) {
					update();
				}

				@Override
				public void changedUpdate(final DocumentEvent e) {
					update();
				}

				private void update() {
					// Rechecked on every edit, so "ab" enables OK while "a b", "a|b" or "" disable
					// it again.
					okBtn.setEnabled(!field.getText().isEmpty() && !field.getText().contains(" ") && !field.getText().contains("|"));
				}
			});

			JLabel entryLb = SwingUtilities2.createLabel(Messages.getString("InputCheckAction.NewKeyword") + ":", null, null, null);
			this.panel = SwingUtilities2.createPanel(Boolean.FALSE, null);
			panel.setLayout(new BorderLayout());
			panel.add(entryLb, BorderLayout.NORTH);
			panel.add(field, BorderLayout.CENTER);
		}

		private JOptionPane getOptionPane(final JComponent parent) {
			// Climbs the parent chain from the pressed button until it reaches the enclosing
			// JOptionPane.
			return parent instanceof JOptionPane ? (JOptionPane) parent : getOptionPane((JComponent) parent.getParent());
		}

		int show() {
			// okBtn is passed as the initial value so it is the dialog's default button.
			return JOptionPane.showOptionDialog(parent, panel, Messages.getString("InputCheckAction.EnterKeyword.Title"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, new Object[] { okBtn, cancelBtn }, okBtn);
		}
	}

	public static class RequestFocusListener implements AncestorListener {

		@Override
		public void ancestorAdded(final AncestorEvent e) {
			final AncestorListener ancestorListener = this;
			// Deferred so the focus request runs after the dialog has finished showing; the
			// listener then removes itself, so focus is requested only on the first add.
			SwingUtilities.invokeLater(new Runnable() {

				@Override
				public void run() {
					JComponent component = e.getComponent();
					component.requestFocusInWindow();
					component.removeAncestorListener(ancestorListener);
				}
			});
		}

		@Override
		public void ancestorMoved(final AncestorEvent e) {
		}

		@Override
		public void ancestorRemoved(final AncestorEvent e) {
		}
	}
}
