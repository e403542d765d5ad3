/*
 * Lists SR selection choices; each resolves its label and tooltip from messages keyed by its
 * constant name.
 */
package com.renvorio.pacs.data.shared.util;

import com.renvorio.pacs.data.shared.Messages;

public enum SRSelectionType {

	NONE, MOST_RECENT, VALIDATED, ALL;

	@Override
	public String toString() {

		return Messages.getString("SRSelection." + this.name() + ".Text");
	}

	public String getTooltip() {

		return Messages.getString("SRSelection." + this.name() + ".ToolTip");
	}

}
