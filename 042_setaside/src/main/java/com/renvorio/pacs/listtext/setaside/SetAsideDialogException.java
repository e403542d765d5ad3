/*
 * Exception thrown while collecting or applying set-aside state that can carry its own
 * error-dialog title and message, which SetAsideManager shows in place of its generic error
 * dialog.
 */
package com.renvorio.pacs.listtext.setaside;

public class SetAsideDialogException extends Exception {
	private String errorDlgTitle;
	private String errorDlgMsg;

	public SetAsideDialogException(String msg) {
		this(msg, null);
	}

	public SetAsideDialogException(String msg, Throwable cause) {
		super(msg, cause);
	}

	/**
	 * Both title and message must be set; with only one of them set, callers fall back to the
	 * generic dialog.
	 */
	public boolean supportsErrorDialogDisplay() {
		return errorDlgTitle != null && errorDlgMsg != null;
	}

	public void setErrorDialogTitle(String title) {
		errorDlgTitle = title;
	}

	public String getErrorDialogTitle() {
		return errorDlgTitle;
	}

	public String getErrorDialogMessage() {
		return errorDlgMsg;
	}

	public void setErrorDialogMessage(String msg) {
		errorDlgMsg = msg;
	}
}
