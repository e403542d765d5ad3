/*
 * Fills a popup menu from a parent action's subactions only when it is packed or shown, and
 * empties it again when hidden. Icon-button subactions, collected from any depth, go into a button
 * panel at the top; executable subactions become menu items; enabled non-executable subactions are
 * expanded in place. The menuBuilt flag makes pack and setVisible(true) share one build, and
 * cachedComponents lets buttons saved by cacheCurrentComponents be reused instead of created
 * again.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu that builds its content the moment it becomes visible or is packed.
 */
public class DynamicActionPopupMenu extends JPopupMenu {

	private static final ALogger log = ALogger.getLogger(DynamicActionPopupMenu.class);

	private ActionUIScope scope;
	private PAction parentAction;

	private Collection<IActionUI> actionUIs;
	private boolean menuBuilt = false;

	/**
	 * Reusable buttons keyed by subaction; entries are added only by cacheCurrentComponents.
	 */
	private final Map<PAction, AbstractButton> cachedComponents;

	public DynamicActionPopupMenu(ActionUIScope scope, PAction parentAction) {
		super();

		this.scope = scope;
		this.parentAction = parentAction;

		actionUIs = new ArrayList<>();
		cachedComponents = new HashMap<>(4);

		// Forces a heavyweight popup, which gets its own native window even when it fits inside
		// its owner.
		setLightWeightPopupEnabled(false);
	}

	public Collection<PAction> getActions() {
		return Arrays.asList(parentAction.getSubactions());
	}

	@Override
	public void pack() {
		if (!this.menuBuilt) {
			buildMenu();
		}
		super.pack();
	}

	@Override
	public void setVisible(boolean b) {
		if (!b) {
			// Hiding releases the content, so the next show rebuilds from the current subactions.
			releaseMenu();
		} else if (this.menuBuilt == false) {
			buildMenu();
		}
		super.setVisible(b);
	}

	/**
	 * Saves all button components that are children of this popup menu in a cache so
	 * they are reused when the menu is rebuilt.
	 */
	void cacheCurrentComponents() {
		PAction[] actions = parentAction.getSubactions();
		if (actions != null) {
			Map<Component, PAction> map = ActionUIUtilities.createComponentActionMap(this, Arrays.asList(actions));
			for (Map.Entry<Component, PAction> entry : map.entrySet()) {
				Component comp = entry.getKey();
				if (comp instanceof AbstractButton) {
					// Only button children are cached; other components such as separators are
					// rebuilt.
					cachedComponents.put(entry.getValue(), (AbstractButton) comp);
				}
			}
		}
	}

	private void buildMenu() {
		removeAll();
		Collection<PAction> iconGroupActions = new ArrayList<>();
		buildMenu(parentAction, iconGroupActions);
		if (!iconGroupActions.isEmpty()) {
			// A separator and strut go in only when menu items exist. Inserted at 0 and 1, they
			// are pushed to 1 and 2 when the panel is added at 0, giving panel, separator, strut,
			// items.
			if (getComponentCount() > 0) {
				add(ActionComponentFactory.createSeparatorImpl(new SeparatorPAction()), 0);
				add(Box.createVerticalStrut(GUI.getScaledDiagnosticInt(2)), 1);
			}
			add(createButtonPopupMenuPanel(this, iconGroupActions), 0);
		}
		this.menuBuilt = true;
	}

	private void buildMenu(PAction parent, Collection<PAction> iconGroupActions) {
		PAction[] actions = parent.getSubactions();
		if (actions != null) {
			for (PAction action : actions) {
				if (ActionUIUtilities.isIconButtonAction(action)) {
					iconGroupActions.add(action);
				} else if (!ActionUIUtilities.isExecutable(action)) {
					// normally a submenu or -group
					if (action.isEnabled()) {
						// A disabled group is left out entirely, including any icon buttons inside
						// it.
						buildMenu(action, iconGroupActions);
					}
				} else {
					// normally a submenuitem or -separator
					try {
						Component comp = cachedComponents.get(action);
						if (comp == null) {
							JMenuItem c = ActionComponentFactory.createSubMenuItem(parent, action, this.scope);
							ButtonActionUI actionUI = new ButtonActionUI(action, c, this.scope, false);
							comp = actionUI.getComponent();
						}
						add(comp);
					} catch (Exception e) {
						log.warn("Can't create action-ui for action '" + action.getID() + "'. Action is skipped!", e);
					}
				}
			}
		}
	}

	private void releaseMenu() {
		removeAll();
		if (this.actionUIs != null) {
			for (IActionUI actionUI : this.actionUIs) {
				actionUI.release();
			}
			this.actionUIs.clear();
		}
		// Clears any preferred size so the next pack measures the new content.
		setPreferredSize(null);
		this.menuBuilt = false;
	}

	private ButtonPopupMenuPanel createButtonPopupMenuPanel(JPopupMenu popupMenu, Collection<PAction> actions) {
		Collection<AbstractButton> buttons = new ArrayList<>();
		if (actions != null && !actions.isEmpty()) {
			for (PAction action : actions) {
				assert (ActionUIUtilities.isIconButtonAction(action)) : "create action icon-group button: action '" + action.getID() + "' is not icon-group action!";
				Component cachedComponent = cachedComponents.get(action);
				AbstractButton button;
				if (cachedComponent instanceof AbstractButton) {
					button = (AbstractButton) cachedComponent;
				} else {
					button = ActionComponentFactory.createButtonImpl(action, this.scope);
					IActionUI buttonUI = new ButtonActionUI(action, button, this.scope);
					// Only newly created buttons are tracked in actionUIs and released when the
					// menu hides; cached buttons are not.
					this.actionUIs.add(buttonUI);
				}
				buttons.add(button);
			}
		}

		return ButtonPopupMenuPanel.create(popupMenu, buttons, 3, 5);
	}
}
