/*
 * Holds a keyword string, its icon and an optional user prefix, with no setters. getUserPrefix
 * reports a null prefix as an empty string, and toString reports a null keyword the same way.
 */
package com.renvorio.pacs.listtext.lta.editAttribute;

import com.renvorio.pacs.base.swing.icon.PIcon;

public class Keyword {

	private String	keyWord;
	private PIcon	icon;
	private String	userPrefix;

	public Keyword(final String keyword, final PIcon icon, final String userPrefix) {
		this.keyWord = keyword;
		this.icon = icon;
		this.userPrefix = userPrefix;
	}

	public String getKeyword() {
		return keyWord;
	}

	public PIcon getIcon() {
		return icon;
	}

	public String getUserPrefix() {
		if (userPrefix == null) {
			return ""; //$NON-NLS-1$
		} else {
		return userPrefix;
	}
	}

	@Override
	public String toString() {
		return keyWord == null ? "" : keyWord; //$NON-NLS-1$
	}
}
