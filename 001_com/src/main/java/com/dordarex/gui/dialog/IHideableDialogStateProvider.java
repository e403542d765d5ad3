/*
 * Reads and stores whether a hideable dialog should still be shown.
 */
package com.dordarex.gui.dialog;

public interface IHideableDialogStateProvider {
	void setVisible(boolean isHidden);
	boolean isVisible();

}
