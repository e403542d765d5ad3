/*
 * Checked exception for failures while loading or building icon images; its constructors mirror
 * those of Exception.
 */
package com.renvorio.pacs.data.shared.icon;

public class IconException extends Exception {

	public IconException() {
		super();
	}

	public IconException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public IconException(final String message) {
		super(message);
	}

	public IconException(final Throwable cause) {
		super(cause);
	}
}
