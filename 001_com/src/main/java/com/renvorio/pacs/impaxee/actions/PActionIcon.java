/*
 * Supplies an action's normal, popup and disabled icons, each taking the askForHires flag.
 */
package com.renvorio.pacs.impaxee.actions;

import javax.swing.Icon;

public interface PActionIcon {

	Icon getIcon(boolean askForHires);

	Icon getPopupIcon(boolean askForHires);

	Icon getDisabledIcon(boolean askForHires);

}
