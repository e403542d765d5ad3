/*
 * Popup menu that builds one item per IPopupMenuAction, in the order they are added. Each item
 * wraps the action's Swing Action, is named after action.toString(), gets a scaled font and is
 * centred on both axes with vertically centred text.
 */
package com.renvorio.pacs.impaxee.gui.mvc;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorMenuItem;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

class SelectionPopupMenu extends JPopupMenu {

	JMenuItem addPopupMenuAction(IPopupMenuAction action) {
		JMenuItem menuItem = createMenuItem(action.getSwingAction());
		add(menuItem);
		configureMenuItem(menuItem);
		return menuItem;
	}

	private JMenuItem createMenuItem(Action action) {
		JMenuItem mi = new MultiMonitorMenuItem(action);
		mi.setName(action.toString());
		ComponentFactory.instance.scaleFont(mi);
		return mi;
	}

	private void configureMenuItem(JMenuItem item) {
		item.setAlignmentY(Component.CENTER_ALIGNMENT);
		item.setAlignmentX(Component.CENTER_ALIGNMENT);
		item.setVerticalTextPosition(SwingConstants.CENTER);
	}
}
