package com.renvorio.pacs.listtext.lta.base.shutdown;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.core.ApplicationManagement;
import com.renvorio.pacs.listtext.lta.base.Messages;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactory;

import java.awt.Component;
import java.text.MessageFormat;

public class ShutdownUtil {

	private static final String USE_EXIT_DIALOG_CONFIG_KEY = "impaxee.jvision.MAIN.UseExitDlg"; //$NON-NLS-1$

	/**
	 * Null while no shutdown is in progress; volatile because it is set on the calling thread and
	 * cleared on the event thread.
	 */
	private static volatile ShutdownType shutdownType;

	private ShutdownUtil() {
		// nothing to do
	}

	/**
	 * Checks whether a shutdown has been initiated by {@link #exit(IComponentFactory, Component, boolean, ShutdownType)}
	 * and not revoked by a shutdown preparer.
	 * @see IShutdownPreparer
	 * @see #exit(IComponentFactory, Component, boolean, ShutdownType)
	 * @return Whether the application is in the state of shut down.
	 */
	public static boolean isShuttingDown() {
		return shutdownType != null;
	}

	/**
	 * Checks whether an error dialog should be raised from a running job.
	 * @return false, if the current shutdown was triggered from external, otherwise true
	 */
	public static boolean isErrorMessageEnabled() {
		// Also true when no shutdown is running, since null differs from TRIGGERED_FROM_EXTERNAL.
		return ShutdownUtil.shutdownType != ShutdownType.TRIGGERED_FROM_EXTERNAL;
	}

	/**
	 * Exits the application, with or without restart.
	 * Before the application is really exited,
	 * the user may be asked for confirmation, and the registered shutdown preparers may revoke the shutdown.
	 * When logged in via Kerberos, no restart is done.
	 *
	 * @param component Component factory to create dialogs
	 * @param dialogParent Swing parent for the dialogs to be created
	 * @param restart If true and Impax starts another mode than Kerberos, Impax should restart
	 * @param shutdownType type of shutdown with impact to confirmation
	 */
	public static void exit(final IComponentFactory component, final Component dialogParent, boolean restart,
			final ShutdownType shutdownType) {
		boolean hasRunningJobs = ProgressManagerFactory.getManager().hasRunningJobs();
		// Running jobs force the dialog even for types without confirmation, including SILENT.
		if (hasRunningJobs || isUserConfirmationEnabled(shutdownType)) {
			final String question;
			final StringBuilder msg = new StringBuilder();
			final String basePropertyKey;
			if (hasRunningJobs) {
				msg.append(Messages.getString("ShutdownUtil.RunningJobs.Base.Msg")); //$NON-NLS-1$
				// The blank line separates the running-jobs notice from the exit or restart
				// question.
				msg.append('\n').append('\n');
				basePropertyKey = "ShutdownUtil.RunningJobs"; //$NON-NLS-1$
			}
			else {
				basePropertyKey = "ShutdownUtil"; //$NON-NLS-1$
			}

			if (restart) {
				question = Messages.getString(basePropertyKey + ".Restart.Msg"); //$NON-NLS-1$
			}
			else {
				question = Messages.getString(basePropertyKey + ".Exit.Msg"); //$NON-NLS-1$
			}

			// The question text is a MessageFormat pattern whose first argument is the product
			// name.
			msg.append(MessageFormat.format(question, Product.getProductName()));

			if (!component.showYesNoDialog(Messages.getString("ShutdownUtil.Dialog.Title"), msg.toString(), dialogParent)) { //$NON-NLS-1$
				return;
			}
		}

		boolean useKerberos = Boolean.parseBoolean(System.getProperty("login.kerberos")); //$NON-NLS-1$
		// Kerberos login overrides the caller's restart request, so the application only exits.
		if (useKerberos) {
			// don't restart if using Kerberos
			restart = false;
		}

		if (!Product.isRunningAutoTests() && Boolean.parseBoolean(System.getProperty("feldtest"))) //$NON-NLS-1$
		{
			component.showErrorDialog(Messages.getString("ShutdownUtil.ConfigurationNotSavedTitle"), //$NON-NLS-1$
					Messages.getString("ShutdownUtil.ConfigurationNotSaved"), dialogParent); //$NON-NLS-1$
		}

		// Set before the preparers run so that isShuttingDown is already true while they are
		// asked.
		ShutdownUtil.shutdownType = shutdownType;
		// A final copy is needed because restart is reassigned and the anonymous class can capture
		// only effectively final values.
		final boolean shouldRestart = restart;
		EventUtil.invoke(new Runnable() {
			@Override
			public void run() {
				for (IShutdownPreparer shutdownPreparer : ShutdownPreparerFactory.getInstance().getShutdownPreparers()) {
					// For non-revocable types a refusal is ignored and the remaining preparers are
					// still asked.
					if (!shutdownPreparer.requestShutdown(shutdownType) && shutdownType.isShutdownRevocable()) {
						// Clearing the state makes isShuttingDown false again and re-enables error
						// messages.
						ShutdownUtil.shutdownType = null;
						return;
					}
				}
				ApplicationManagement.getInstance().shutdown(shouldRestart);
			}
		});
	}

	private static boolean isUserConfirmationEnabled(ShutdownType shutdownType) {
		// A missing configuration key counts as false, so the dialog is shown only when the key
		// exists and is true.
		return shutdownType.isUserConfirmationEnabled()
				&& ConfigurationProviderFactory.getConfig().exists(USE_EXIT_DIALOG_CONFIG_KEY)
				&& ConfigurationProviderFactory.getConfig().getBoolean(USE_EXIT_DIALOG_CONFIG_KEY);
	}
}
