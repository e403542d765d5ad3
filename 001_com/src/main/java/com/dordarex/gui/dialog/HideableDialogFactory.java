/*
 * Shows warning and yes/no question dialogs that carry a "don't show again" box, and skips them
 * once a state provider reports them hidden. The string-key overloads wrap the key in a
 * config-backed provider. The provider is read before showing and written by the dialog when an
 * option is chosen. Each dialog is owned by the dialog nearest the parent, or else by its frame,
 * and is shown centered through GUIMessageHandler.
 */
package com.dordarex.gui.dialog;

import com.renvorio.pacs.listtext.swingx.controls.MessageDialog;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;

public class HideableDialogFactory {

	private HideableDialogFactory() {
	}

	public static void showWarningDialog(Component parent, String message, String configKey) {
		showWarningDialog(parent, message, new ConfigBasedHideableDialogStateProvider(configKey));
	}

	public static void showWarningDialog(Component parent, String message,
			IHideableDialogStateProvider hideableDialogStateProvider) {
		if (!hideableDialogStateProvider.isVisible()) {
			return;
		}

		MessageDialog dlg = HideableMessageDialog.create(parent, IMessageHandler.DEFAULT_WARNING_TITLE, message,
				1, "OK_OPTION", hideableDialogStateProvider);
		GUIMessageHandler.getInstance().showCentered(dlg);
	}

	public static boolean showConfirmDialog(final Component parent, final String question, String configKey) {
		return showConfirmDialog(parent, question, new ConfigBasedHideableDialogStateProvider(configKey));
	}

	public static boolean showConfirmDialog(Component parent, String question,
			IHideableDialogStateProvider hideableDialogStateProvider) {
		// A hidden question counts as answered "yes", so callers go on as if the user had
		// confirmed.
		if (!hideableDialogStateProvider.isVisible()) {
			return true;
		}

		MessageDialog dlg = HideableMessageDialog.create(parent, IMessageHandler.DEFAULT_QUESTION_TITLE, question,
				MessageDialog.QUESTION_TYPE, "YES_NO_OPTION", hideableDialogStateProvider);
		GUIMessageHandler.getInstance().showCentered(dlg);
		// Any selection other than YES_OPTION, or no selection at all, yields false.
		return "YES_OPTION".equals(dlg.getSelectedOption());
	}

	/**
	 * Message dialog that writes the visibility flag back to its provider when the user chooses an
	 * option.
	 */
	private static class HideableMessageDialog extends MessageDialog {

		/**
		 * The same provider the factory methods read before showing; it is written on every option
		 * choice.
		 */
		private final IHideableDialogStateProvider stateProvider;

		private HideableMessageDialog(Dialog dlg, String title, Object message, int type, String options,
				IHideableDialogStateProvider stateProvider) {
			super(dlg, title, message, true, type, options, true, null);
			this.stateProvider = stateProvider;
		}

		private HideableMessageDialog(Frame dlg, String title, Object message, int type, String options,
				IHideableDialogStateProvider stateProvider) {
			super(dlg, title, message, true, type, options, true, null);
			this.stateProvider = stateProvider;
		}

		static MessageDialog create(Component parent, String title, Object message, int type, String options,
				IHideableDialogStateProvider stateProvider) {
			// Prefers the nearest dialog owner so the message belongs to an open dialog when there
			// is one; only if none is found does it fall back to the parent's frame.
			Dialog dlg = SwingUtilities2.findNextDialogOwner(parent);
			if (dlg != null) {
				return new HideableMessageDialog(dlg, title, message, type, options, stateProvider);
			} else {
				return new HideableMessageDialog(SwingUtilities2.frameForComponent(parent), title, message, type,
						options, stateProvider);
			}
		}

		@Override
		protected void optionSelected(String option) {
			// This runs for every option, but ticking "don't show again" hides the dialog only when
			// the user answers "yes" or "OK". The new state is saved before the base class handles the
			// option.
			stateProvider.setVisible(!(isDontShowDlgAgainSelected()
					&& ("YES_OPTION".equals(option) || "OK_OPTION".equals(option))));
			super.optionSelected(option);
		}
	}

}
