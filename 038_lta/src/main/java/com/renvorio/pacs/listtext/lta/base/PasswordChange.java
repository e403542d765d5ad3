/*
 * A modal dialog that asks for the current password and a new one typed twice, then sends the new
 * password to the server by HTTP POST. The constructor builds the content through getJPanel, which
 * lays out the grid and calls getButtonPanel to create the buttons. The OK listener first checks
 * the current password against the login information, then compares the two new entries. On a
 * match it hides the dialog, posts the change and reports the outcome to the parent frame.
 */
package com.renvorio.pacs.listtext.lta.base;

import com.renvorio.pacs.base.swing.util.RestartNotifier;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.ISession;
import com.renvorio.pacs.login.LoginSessionFactory;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.tools.URLEncodeUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordChange extends JDialog {
	
	private static final long serialVersionUID = -7492242409901329375L;
	
	private JButton cancelButton = null;
	private JButton okButton = null;

	private JLabel jLabelMessage = null;
	private JLabel jLabelPassword = null;
	private JLabel jLabelPasswordReenter = null;
	private JLabel jLabelPasswordOriginal = null;
	
	private JPanel jPanel = null;
	private JPanel buttonPanel = null;
	
	/**
	 * Current password, new password and its confirmation, read by the OK listener.
	 */
	private JPasswordField jPasswordFieldPassword = null;
	private JPasswordField jPasswordFieldPasswordReenter = null;
	private JPasswordField jPasswordFieldPasswordOriginal = null;

	public PasswordChange(Frame parent, String title) {
		super(parent, title);
		
		this.setSize(new Dimension(494, 247));
		this.setModal(true);
		this.setResizable(false );
		
		this.setTitle(title);
		this.setContentPane(getJPanel());
		// This must come after setContentPane, because okButton stays null until getJPanel has
		// called getButtonPanel; reversed, the default button would be null and Enter would not
		// trigger OK.
		getRootPane().setDefaultButton(okButton);
		
		// Runs after setSize so the final dialog size is used for centering.
		SwingUtilities2.centerOnFrame(parent, this);
	}

	private JPanel getJPanel() {
		// The components are created only on the first call; later calls return the same panel.
		if (jPanel == null) {
			jLabelMessage = LTAComponentFactory.instance.createLabel(Messages
					.getString("PasswordChange.Message")); //$NON-NLS-1$
			jLabelPasswordReenter = LTAComponentFactory.instance
					.createLabel(Messages.getString("PasswordChange.ConfirmPassword") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			jLabelPassword = LTAComponentFactory.instance
					.createLabel(Messages.getString("PasswordChange.EnterPassword") + ":"); //$NON-NLS-1$ //$NON-NLS-2$
			jLabelPasswordOriginal = LTAComponentFactory.instance
					.createLabel(Messages.getString("PasswordChange.OriginalPassword") + ":");
			jPanel = LTAComponentFactory.instance
					.createPanel(new GridBagLayout());
			jPasswordFieldPasswordOriginal = new JPasswordField();
			jPasswordFieldPassword = new JPasswordField();
			jPasswordFieldPassword.setToolTipText(Messages
					.getString("PasswordChange.PasswordToolTip")); //$NON-NLS-1$
			jPasswordFieldPasswordReenter = new JPasswordField();
			jPasswordFieldPasswordReenter.setToolTipText(Messages
					.getString("PasswordChange.PasswordReenterToolTip")); //$NON-NLS-1$

			// Row 0 holds the message across two columns, rows 1 to 3 pair a label in column 0
			// with a field in column 1, and row 4 holds the buttons across both columns.
			addComponent(jPanel, 0, 0, 2, jLabelMessage);
			addComponent(jPanel, 0, 1, 1, jLabelPasswordOriginal);
			addComponent(jPanel, 1, 1, 1, jPasswordFieldPasswordOriginal);
			addComponent(jPanel, 0, 2, 1, jLabelPassword);
			addComponent(jPanel, 1, 2, 1, jPasswordFieldPassword);
			addComponent(jPanel, 0, 3, 1, jLabelPasswordReenter);
			addComponent(jPanel, 1, 3, 1, jPasswordFieldPasswordReenter);

			addComponent(jPanel, 0, 4, 2, getButtonPanel());
		}
		return jPanel;
	}

	/**
	 * This is not lazy: each call creates new buttons and overwrites the fields, so it is called
	 * once, from getJPanel.
	 */
	private JPanel getButtonPanel() {
		cancelButton = SwingUtilities2.createButton(Messages
				.getString("PasswordChange.Cancel"), //$NON-NLS-1$
				Messages.getString("PasswordChange.CancelToolTip"), null, null); //$NON-NLS-1$
		cancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {
				// Cancel only hides the dialog and sends nothing to the server.
				setVisible(false);
			}

		});
		okButton = SwingUtilities2.createButton(Messages
				.getString("PasswordChange.OK"), //$NON-NLS-1$
				Messages.getString("PasswordChange.OKToolTip"), null, null); //$NON-NLS-1$
		okButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent actionEvent) {

				
				// A wrong current password shows the same confirmation-failed message as
				// mismatched new entries, and the dialog stays open.
				if (!URLProviderFactory.getProvider().getLoginInformation()
						.getPassword().equals(
								new String(jPasswordFieldPasswordOriginal
										.getPassword()))) {
					JOptionPane
							.showMessageDialog(
									PasswordChange.this,
									Messages
											.getString("PasswordChange.ErrorMessageConfirmationFailed"), Messages.getString("PasswordChange.ErrorTitleConfirmationFailed"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
				}

				else {

					char[] passwordChars = jPasswordFieldPassword.getPassword();
					char[] passwordReenterChars = jPasswordFieldPasswordReenter
							.getPassword();

					boolean passwordOK = true;

					// Compare lengths first
					if (passwordChars.length != passwordReenterChars.length) {
						passwordOK = false;
					} else {
						// Compare chars of equal length
						for (int i = 0; i < passwordChars.length; i++) {
							if (passwordChars[i] != passwordReenterChars[i]) {
								passwordOK = false;
								break;
							}
						}
					}

					if (passwordOK) {

						// The dialog is hidden before the request, so both result messages are
						// owned by the parent instead.
						setVisible(false);

						String newPassword = new String(passwordChars);
						boolean changeOK = changePasswordOnArchiveViaHTTPRequest(newPassword);

						if (changeOK) {
							JOptionPane
									.showMessageDialog(
											PasswordChange.this.getParent(),
											Messages.getString("PasswordChange.PasswordChangedOK"));
							// Set only after the server accepted the change.
							RestartNotifier.setRestartRequired();
						} else {
							JOptionPane
									.showMessageDialog(
											PasswordChange.this.getParent(),
											Messages.getString("PasswordChange.PasswordChangeFailed"));
						}

					} else {
						JOptionPane
								.showMessageDialog(
										PasswordChange.this,
										Messages
												.getString("PasswordChange.ErrorMessageConfirmationFailed"), Messages.getString("PasswordChange.ErrorTitleConfirmationFailed"), JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
					}

				}
			}

		});
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout());
		buttonPanel.add(okButton, null);
		buttonPanel.add(cancelButton, null);

		return buttonPanel;
	}
	
	private boolean changePasswordOnArchiveViaHTTPRequest(String password) {
		boolean result = true;
		HttpURLConnection connection = null;
		try {
			// The path is appended directly, so the server URL must already end with a slash.
			URL url = new URL(URLProviderFactory.getProvider().getServerUrl() + "Agility/" + "passwordchange");
			connection = (HttpURLConnection)url.openConnection();
			ISession session = LoginSessionFactory.getSession();	
			// Without a session no request is sent; the finally block still disconnects.
			if (session == null) {
				return false;				
			} 			
			session.attach(connection);
			// the new password goes in the form-encoded body, not in the URL
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			// Try-with-resources closes the body stream before the response code is read.
			try (OutputStream out = connection.getOutputStream()) {
				// The body is a single field, newP, holding the encoded password.
				out.write(("newP=" + URLEncodeUtil.encode(password)).getBytes(StandardCharsets.US_ASCII));
			}
			final int responseCode = connection.getResponseCode();
			// Any status other than 200 counts as failure, including other 2xx codes such as 204.
			if(responseCode!=HttpURLConnection.HTTP_OK) {
				return false;
			}
			
		}  catch (Exception e) {
			// Any exception, from a malformed URL to an I/O error, is logged and reported as
			// failure.
			ALogger.getLogger("PasswordChange").error("Error while trying to change password", e); //$NON-NLS-1$
			return false;
		} finally {
			// Runs on every path, including the early returns inside the try.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return result;
	}

	/**
	 * Returns true for an empty array, and otherwise only when every character passes isValidChar.
	 */
	private boolean isASCIIString(char[] value) {
		for (int i = 0; i < value.length; ++i) {
			char c = value[i];
			if (!isValidChar(c)) {
				return false;
			}
		}
		return true;
	}

	private boolean isValidChar(char c) {
		// 0x7f (127) is the highest ASCII code, so 'é' (0xE9) is rejected.
		if (c > 0x7f) {
			return false;
		}
		return true;
	}

	/**
	 * Each call uses a fresh constraints object. BOTH fill with zero weights makes a component
	 * fill its cell without taking extra space, and 5-pixel insets separate the cells.
	 */
	public void addComponent(JPanel jPanel, int x, int y, int gridWidth,
			Component component) {
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = x;
		gridBagConstraints.gridy = y;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weightx = 0;
		gridBagConstraints.weighty = 0;
		gridBagConstraints.gridwidth = gridWidth;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		jPanel.add(component, gridBagConstraints);
	}
	
	 
}
