/*
 * Builds the right-click popup for one Vis2 viewer from two runtime models. The items model
 * supplies actions that become ordinary menu entries, appended in map order. The buttons model
 * supplies icon-button actions that are packed into button panels and inserted at the top, ahead
 * of those entries. While the popup is visible, view interaction and mouse navigation are switched
 * off globally. Every show of a freshly built menu rebuilds its content in the constructor, so the
 * models are read once per instance.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionComponentFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIUtilities;
import com.renvorio.pacs.impaxee.actions.ui.ButtonPopupMenuPanel;
import com.renvorio.pacs.impaxee.actions.ui.IActionUI;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

public class VisMenu extends JPopupMenu {
	
	private static final ALogger log = ALogger.getLogger(VisMenu.class);
	
	private Vis2 vis;
	private VisMenuItemsModel itemsModel;
	private VisMenuButtonsModel buttonsModel;
	
	public VisMenu(Vis2 vis) {
		this.vis = vis;
		this.itemsModel = VisMenuItemsModel.getRuntimeInstance();
		this.buttonsModel = VisMenuButtonsModel.getRuntimeInstance();
		
		// Forces a heavyweight popup, so Swing shows it in its own window rather than inside the
		// frame's layered pane.
		setLightWeightPopupEnabled(false);
		buildMenu();
	}
	
	@Override
	public void setVisible(boolean b) {
		// The global flags are the inverse of visibility: showing the popup disables views and
		// navigation, and hiding it turns them back on. They are set before the popup itself
		// changes state.
		View.setGlobalEnabled(!b);
		VisMouseHandler.setGlobalNavigEnabled(!b);
		super.setVisible(b);
	}
	
	private void buildMenu() {
		// Clears earlier content so that a rebuild never duplicates entries.
		removeAll();

		// Records whether any menu entry carries an icon; the width adjustment at the end depends
		// on it.
		boolean itemsWithIcon = false;
		
		Map<VisMenuAction, PAction> dynamicActionMap = itemsModel.getDynamicActions(vis);
		for (Entry<VisMenuAction, PAction> me : dynamicActionMap.entrySet()) {
			// Dynamic actions are tested with the argument-free isEnabled(), while the configured
			// actions below are tested against the viewer's data.
			if(me.getValue().isEnabled()) {
				try {
					// A null UI is skipped silently. An exception skips only this action and is
					// logged, so the remaining entries are still built.
					IActionUI actionUI = ActionUIFactory.createUI(me.getValue(), ActionUIScope.VisMenu, vis.getData());
					
					if(actionUI != null) {
						JComponent c = actionUI.getComponent();
						// Only JMenuItem components with an icon set the flag; other component
						// types never do.
						if (c instanceof JMenuItem)
							if (((JMenuItem)c).getIcon() != null)
								itemsWithIcon = true;
						add(c);
					}
				} catch (Exception ex) {
					log.warn("Creating action-ui for action '" + me.getValue().getID() + "' failed! Skipped...");
				}
			}
		}

		Map<VisMenuAction, PAction> actionMap = itemsModel.getActions(vis);
		for (Entry<VisMenuAction, PAction> me : actionMap.entrySet()) {
			// Disabled actions are left out of the menu entirely instead of being shown greyed
			// out.
			if(me.getValue().isEnabled(vis.getData())) {
				try {
					IActionUI actionUI = ActionUIFactory.createUI(me.getValue(), ActionUIScope.VisMenu, vis.getData());
					
					if(actionUI != null) {
						JComponent c = actionUI.getComponent();
						if (c instanceof JMenuItem)
							if (((JMenuItem)c).getIcon() != null)
								itemsWithIcon = true;
						add(c);
					}
				} catch(ActionNotFoundException anf) {
					log.warn("Creating action-ui for action '" + me.getKey().getActionId() + "' failed! Skipped...");
				} catch(Exception ex) {
					log.warn("Creating action-ui for action '" + me.getKey().getActionId() + "' failed! Skipped...", ex);
				}
			}
		}

		Collection<AbstractButton> dynamicDisplayPluginButtons = new ArrayList<AbstractButton>();
		Map<VisMenuAction, PAction> dynamicDisplayPluginActionMap = buttonsModel.getDynamicDisplayPluginActions(vis);
		for (Entry<VisMenuAction, PAction> me : dynamicDisplayPluginActionMap.entrySet()) {
			// Only enabled actions that qualify as icon buttons go into a button panel.
			if(!me.getValue().isEnabled(vis.getData()) || !ActionUIUtilities.isIconButtonAction(me.getValue()))
				continue;
			
			try {
				// Actions that cannot produce a fast-access component get no UI. They fall into
				// the warning branch below rather than throwing.
				Component c = ActionComponentFactory.canCreateFastAccessVisMenuComponent(me.getValue()) ? 
									ActionComponentFactory.createFastAccessVisMenuComponent(me.getValue()) : null;
				IActionUI actionUI = c != null ? ActionUIFactory.createUI(me.getValue(), c, ActionUIScope.VisMenu) : null;

				if(actionUI != null)
					dynamicDisplayPluginButtons.add((AbstractButton)actionUI.getComponent());
				else
					log.warn("creating fast-access vis-menu action component failed! Action '" + me.getKey().getActionId() + "' doesn't support fast-access behaviour!");
			} catch (Exception ex) {
				log.warn("Creating action-ui for action '" + me.getKey().getActionId() + "' failed! Skipped...");
			}
		}
		// The dynamic plugin buttons go to index 0, above all menu entries. The returned index
		// marks where the next block starts.
		int indexPosition = addButtons(dynamicDisplayPluginButtons, 0);

		Collection<AbstractButton> buttons = new ArrayList<AbstractButton>();
		Map<VisMenuAction, PAction> actionMap2 = buttonsModel.getActions(vis);
		for (Entry<VisMenuAction, PAction> me : actionMap2.entrySet()) {
			if(!me.getValue().isEnabled(vis.getData()) || !ActionUIUtilities.isIconButtonAction(me.getValue()))
				continue;
			
			try {
				Component c = ActionComponentFactory.canCreateFastAccessVisMenuComponent(me.getValue()) ? 
									ActionComponentFactory.createFastAccessVisMenuComponent(me.getValue()) : null;
				IActionUI actionUI = c != null ? ActionUIFactory.createUI(me.getValue(), c, ActionUIScope.VisMenu) : null;
				if(actionUI != null)
					buttons.add((AbstractButton)actionUI.getComponent());
				else
					log.warn("creating fast-access vis-menu action component failed! Action '" + me.getKey().getActionId() + "' doesn't support fast-access behaviour!");
			} catch (Exception ex) {
				log.warn("Creating action-ui for action '" + me.getKey().getActionId() + "' failed! Skipped...");
			}
		}
		// Example: if there are dynamic buttons and menu entries, the first call places panel 0,
		// strut 1, separator 2 and strut 3 and returns 4. The configured buttons panel then lands
		// at index 4.
		addButtons(buttons, indexPosition);
		
		// Extra width is added only when icon entries exist and diagnostic scaling is above 1. It
		// is 8 units at the scaled size.
		if (itemsWithIcon && GUI.getScaleDiagnosticFactor() > 1) {
			// widen the popup for items with icons when diagnostic scaling is active
			Dimension prefSize = getPreferredSize();
			prefSize.width += GUI.getScaledDiagnosticInt(8);
			setPreferredSize(prefSize);
		}
	}
	
	private int addButtons(Collection<AbstractButton> buttons, int indexPosition) {
		if(!buttons.isEmpty()) {
			// The panel is at least as wide as the popup's current preferred width, and never
			// narrower than the scaled value of 210.
			JPanel buttonPanel = ButtonPopupMenuPanel.create(this, buttons, Math.max(getPreferredSize().width, GUI.getScaledDiagnosticInt(210)));
			add(buttonPanel, indexPosition++);
			
			// The spacer-separator-spacer block is added only when something besides this panel is
			// already in the menu. It sits directly below the panel.
			if(this.getComponentCount() > 1) {
				// A failure while building the separator block is ignored. indexPosition then
				// counts only the parts added before the failure, because the index is incremented
				// after the component argument has been evaluated.
				try {
					add(Box.createVerticalStrut(GUI.getScaledDiagnosticInt(5)), indexPosition++);
					add(ActionUIFactory.createUI(new SeparatorPAction()).getComponent(), indexPosition++);
					add(Box.createVerticalStrut(GUI.getScaledDiagnosticInt(5)), indexPosition++);
				} catch (Exception e) {
				}
			}
		}
		
		// An empty collection adds nothing and returns the index unchanged.
		return indexPosition;
	}
}
