/*
 * Supplies the Swing Action from which SelectionPopupMenu builds one menu item.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import javax.swing.Action;

public interface IPopupMenuAction {

	Action getSwingAction();

}
