package com.renvorio.pacs.listtext.swingx.controls;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

/**
 * Dialog showing a message (text or component) with an icon of its type and a row of option
 * buttons, optionally with a "don't show this dialog again" check box.
 * <p>
 * Types: 0 information, 1 warning, 2 error, 3 plain (no icon), 4 question. Option sets:
 * "OK_OPTION", "OK_CANCEL_OPTION", "YES_NO_OPTION"; the selected option is "OK_OPTION",
 * "CANCEL_OPTION", "YES_OPTION" or "NO_OPTION". Closing the window selects the last option of the
 * set (OK, CANCEL or NO).
 */
@SuppressWarnings("serial")
public class MessageDialog extends JDialog {

	/**
	 * The type selects the icon. Plain and unknown types get no icon.
	 */
	public static final int INFORMATION_TYPE = 0;
	public static final int WARNING_TYPE = 1;
	public static final int ERROR_TYPE = 2;
	public static final int PLAIN_TYPE = 3;
	public static final int QUESTION_TYPE = 4;

	public static final String OK_OPTION = "OK_OPTION"; //$NON-NLS-1$
	public static final String CANCEL_OPTION = "CANCEL_OPTION"; //$NON-NLS-1$
	public static final String YES_OPTION = "YES_OPTION"; //$NON-NLS-1$
	public static final String NO_OPTION = "NO_OPTION"; //$NON-NLS-1$

	public static final String OK_CANCEL_OPTION = "OK_CANCEL_OPTION"; //$NON-NLS-1$
	public static final String YES_NO_OPTION = "YES_NO_OPTION"; //$NON-NLS-1$

	/**
	 * Asked before the dialog closes on a selected option; the dialog stays open when it answers
	 * false.
	 */
	public interface IClosingCallback {
		/**
		 * getSelectedOption already returns the option being selected while this runs.
		 */
		boolean canCloseDialog(MessageDialog dlg);
	}

	/**
	 * Decides which option buttons are enabled; a subclass calls {@link #notifyListener()} when its
	 * answer may have changed.
	 */
	public static abstract class AbstractOptionStateCallback {

		/**
		 * The dialog to update, or null once the callback is detached.
		 */
		private MessageDialog listener;

		public abstract boolean isOptionEnabled(String option);

		/**
		 * Set only by setOptionStateCallback.
		 */
		void setListener(MessageDialog listener) {
			this.listener = listener;
		}

		protected void notifyListener() {
			if (listener != null) {
				listener.updateOptionStates();
			}
		}
	}

	private final Map<String, JButton> optionButtons = new LinkedHashMap<String, JButton>();

	private final String closeOption;

	private String selectedOption;

	private JCheckBox dontShowAgainCheckBox;

	private IClosingCallback closingCallback;

	private AbstractOptionStateCallback optionStateCallback;

	/**
	 * @param owner
	 *            a component in the window that owns the dialog, may be null
	 * @param type
	 *            0 information, 1 warning, 2 error, 3 plain, 4 question
	 * @param options
	 *            "OK_OPTION", "OK_CANCEL_OPTION" or "YES_NO_OPTION"
	 */
	public static MessageDialog createMessageDialog(Component owner, String title, Object message, boolean modal,
			int type, String options) {
		return createMessageDialog(owner, title, message, modal, type, options, false);
	}

	/**
	 * @param dontShowAgain
	 *            whether the dialog offers the "don't show this dialog again" check box
	 */
	public static MessageDialog createMessageDialog(Component owner, String title, Object message, boolean modal,
			int type, String options, boolean dontShowAgain) {
		return createMessageDialog(owner, title, message, modal, type, options, dontShowAgain, null);
	}

	/**
	 * @param componentFactory
	 *            creates the buttons, labels and check box; null for plain Swing components
	 */
	public static MessageDialog createMessageDialog(Component owner, String title, Object message, boolean modal,
			int type, String options, boolean dontShowAgain, IComponentFactory componentFactory) {
		// A dialog found for the owner takes precedence; otherwise the owner is the component's
		// frame.
		Dialog dialogOwner = SwingUtilities2.findNextDialogOwner(owner);
		if (dialogOwner != null) {
			return new MessageDialog(dialogOwner, title, message, modal, type, options, dontShowAgain,
					componentFactory);
		}
		return new MessageDialog(SwingUtilities2.frameForComponent(owner), title, message, modal, type, options,
				dontShowAgain, componentFactory);
	}

	protected MessageDialog(Dialog owner, String title, Object message, boolean modal, int type, String options,
			boolean dontShowAgain, IComponentFactory componentFactory) {
		super(owner, title, modal);
		// closeOption can only be set here because it is final. init runs after the window exists.
		this.closeOption = init(message, type, options, dontShowAgain, componentFactory);
	}

	protected MessageDialog(Frame owner, String title, Object message, boolean modal, int type, String options,
			boolean dontShowAgain, IComponentFactory componentFactory) {
		super(owner, title, modal);
		this.closeOption = init(message, type, options, dontShowAgain, componentFactory);
	}

	/**
	 * Builds the content and returns the option that closing the window selects.
	 */
	private String init(Object message, int type, String options, boolean dontShowAgain,
			IComponentFactory componentFactory) {
		// An unknown option set throws IllegalArgumentException before any component is built.
		String[] optionList = getOptions(options);

		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

		Icon icon = getIcon(type);
		if (icon != null) {
			JLabel iconLabel = componentFactory != null ? componentFactory.createLabel(icon) : new JLabel(icon);
			iconLabel.setVerticalAlignment(JLabel.TOP);
			content.add(iconLabel, BorderLayout.WEST);
		}
		content.add(createMessageComponent(message, componentFactory), BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		if (dontShowAgain) {
			String text = getCaptionForDontShowDlgAgain();
			dontShowAgainCheckBox = componentFactory != null
					? componentFactory.createCheckBox(text, "dontShowAgain") //$NON-NLS-1$
					: new JCheckBox(text);
			south.add(dontShowAgainCheckBox, BorderLayout.WEST);
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT, 6, 0));
		for (final String option : optionList) {
			String text = getCaptionForOption(option);
			JButton button = componentFactory != null ? componentFactory.createButton(text, option)
					: new JButton(text);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					optionSelected(option);
				}
			});
			optionButtons.put(option, button);
			buttons.add(button);
		}
		south.add(buttons, BorderLayout.EAST);
		content.add(south, BorderLayout.SOUTH);

		setContentPane(content);
		// The first option (OK or YES) is the button that Enter presses.
		getRootPane().setDefaultButton(optionButtons.get(optionList[0]));

		// The last option is the one selected by closing the window: OK when it stands alone,
		// otherwise CANCEL or NO.
		final String close = optionList[optionList.length - 1];
		// The window does not hide by itself, so closing it goes through optionSelected and the
		// closing callback can keep it open.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				optionSelected(close);
			}
		});
		return close;
	}

	/**
	 * The order matters: the first entry becomes the default button and the last the close option.
	 */
	private static String[] getOptions(String options) {
		if (OK_CANCEL_OPTION.equals(options)) {
			return new String[] { OK_OPTION, CANCEL_OPTION };
		}
		if (YES_NO_OPTION.equals(options)) {
			return new String[] { YES_OPTION, NO_OPTION };
		}
		if (OK_OPTION.equals(options)) {
			return new String[] { OK_OPTION };
		}
		throw new IllegalArgumentException("Unknown options " + options); //$NON-NLS-1$
	}

	/**
	 * The caption of the "don't show again" check box; subclasses may give their own.
	 */
	protected String getCaptionForDontShowDlgAgain() {
		return Messages.getString("MessageDialog.DontShowAgain"); //$NON-NLS-1$
	}

	/**
	 * The caption of an option's button; subclasses may give their own.
	 */
	protected String getCaptionForOption(String option) {
		// A null option throws NullPointerException here. Every option other than OK, CANCEL and
		// YES gets the No caption.
		switch (option) {
		case OK_OPTION:
			return UIManager.getString("OptionPane.okButtonText"); //$NON-NLS-1$
		case CANCEL_OPTION:
			return UIManager.getString("OptionPane.cancelButtonText"); //$NON-NLS-1$
		case YES_OPTION:
			return UIManager.getString("OptionPane.yesButtonText"); //$NON-NLS-1$
		default:
			return UIManager.getString("OptionPane.noButtonText"); //$NON-NLS-1$
		}
	}

	private static Icon getIcon(int type) {
		switch (type) {
		case INFORMATION_TYPE:
			return UIManager.getIcon("OptionPane.informationIcon"); //$NON-NLS-1$
		case WARNING_TYPE:
			return UIManager.getIcon("OptionPane.warningIcon"); //$NON-NLS-1$
		case ERROR_TYPE:
			return UIManager.getIcon("OptionPane.errorIcon"); //$NON-NLS-1$
		case QUESTION_TYPE:
			return UIManager.getIcon("OptionPane.questionIcon"); //$NON-NLS-1$
		default:
			return null;
		}
	}

	/**
	 * A component is shown as it is; any other message as text, its line breaks kept.
	 */
	private static Component createMessageComponent(Object message, IComponentFactory componentFactory) {
		if (message instanceof Component) {
			return (Component) message;
		}
		String text = message == null ? "" : message.toString(); //$NON-NLS-1$
		// Only text with a line break that does not already start with "<html>" (any case) is
		// wrapped. The & is escaped before < so the new entities are not escaped again, e.g.
		// "a<b\nc" becomes "<html>a&lt;b<br>c</html>".
		if (text.indexOf('\n') >= 0 && !text.regionMatches(true, 0, "<html>", 0, 6)) { //$NON-NLS-1$
			text = "<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
					+ "</html>"; //$NON-NLS-1$
		}
		return componentFactory != null ? componentFactory.createLabel(text) : new JLabel(text);
	}

	/**
	 * Called when an option button is pressed or the window is closed: keeps the option and closes
	 * the dialog, unless the closing callback refuses.
	 */
	protected void optionSelected(String option) {
		// The option is kept even when the callback refuses, so a later close may report it.
		selectedOption = option;
		if (closingCallback != null && !closingCallback.canCloseDialog(this)) {
			return;
		}
		setVisible(false);
		dispose();
	}

	/**
	 * @return the option the user chose; before that the one closing the window selects
	 */
	public String getSelectedOption() {
		// Before any choice this returns the close option, never null.
		return selectedOption != null ? selectedOption : closeOption;
	}

	public boolean isDontShowDlgAgainSelected() {
		// This is always false when the dialog was created without the check box.
		return dontShowAgainCheckBox != null && dontShowAgainCheckBox.isSelected();
	}

	public void setClosingCallback(IClosingCallback closingCallback) {
		this.closingCallback = closingCallback;
	}

	public void setOptionStateCallback(AbstractOptionStateCallback optionStateCallback) {
		// The previous callback is detached so its notifyListener no longer reaches this dialog.
		if (this.optionStateCallback != null) {
			this.optionStateCallback.setListener(null);
		}
		this.optionStateCallback = optionStateCallback;
		if (optionStateCallback != null) {
			optionStateCallback.setListener(this);
		}
		// The buttons take the new callback's states at once; with null all of them are enabled.
		updateOptionStates();
	}

	private void updateOptionStates() {
		for (Map.Entry<String, JButton> entry : optionButtons.entrySet()) {
			entry.getValue().setEnabled(optionStateCallback == null || optionStateCallback.isOptionEnabled(entry.getKey()));
		}
	}

	/**
	 * Shows the dialog centered on its owner; a modal dialog blocks until it closes.
	 */
	public void showCenteredInOwner() {
		showCenteredInComponent(getOwner());
	}

	/**
	 * Shows the dialog centered on the component (on the screen if it is null); a modal dialog
	 * blocks until it closes.
	 */
	public void showCenteredInComponent(Component component) {
		// pack comes first so the size is known when the dialog is centred.
		pack();
		setLocationRelativeTo(component);
		setVisible(true);
	}
}
