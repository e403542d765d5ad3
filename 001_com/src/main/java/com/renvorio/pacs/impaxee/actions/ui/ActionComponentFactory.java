/*
 * Turns PAction descriptions into Swing components. createComponent picks the component kind from
 * the action's ID, then the scope, then its action type, executability, selectability and
 * sub-actions. Flat groups recurse back into createComponent for each child. Menus and drop-down
 * popups are filled by buildMenu, which recurses through createSubMenuItem and createMenuItem.
 * Every component made here gets the action's ID in its "componentID" client property, which is
 * its only link back to the action; buttons and menu items are created without text. The class
 * holds no state, so all methods are independent static calls.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.busylabel.UIManagerExt;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.renvorio.pacs.listtext.swingx.controls.DropDownBox;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorLabel;
import com.dordarex.jvision.toptoolbar.DisplayLayoutChooserDataAction;
import com.dordarex.jvision.toptoolbar.OnlyOneStudyChooserDataAction;
import com.dordarex.jvision.toptoolbar.VariableLayoutChooserDataAction;
import com.dordarex.jvision.vis.VisData;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToggleButton;
import javax.swing.UIManager;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public final class ActionComponentFactory {

	/** Name prefix of the item button inside a drop-down box. */
	public static final String DROP_DOWN_BOX_BUTTON_NAME = "DROP_DOWN_BOX_ACTION_BUTTON";
	
	/**
	 * Prefix of the "componentID" of a drop-down box's arrow button, joined by SEPARATOR to the
	 * action ID; for an action "X" the value is "DROP_DOWN_BOX_ARROW_BUTTON*X".
	 */
	public static final String ARROW_BUTTON_NAME = "DROP_DOWN_BOX_ARROW_BUTTON";
	
	/**
	 * Is used in the {@link JComponent}s client property for the "componentID"
	 */
	public static final String SEPARATOR = "*";
	
	/**
	 * Create UI-Component for the provided action and scope.
	 * 
	 * @param action
	 * @param scope
	 * @return UI-Component
	 */
	public static JComponent createComponent(final PAction action, final ActionUIScope scope, final VisData data) {

		// The branches below are tried in order, so ID-based special cases win over scope and
		// type: an action with ID "SEPARATOR" becomes a separator whatever its type.
		final PAction.ActionType type = action.getActionType();
		final boolean selectable = action.isSelectable();
		final boolean hasSubActions = ArrayUtils.isNotEmpty(action.getSubactions());
		final String id = action.getID();
		JComponent result = null;
		
		if ("SEPARATOR".equals(id)) {
			result = createSeparatorImpl(action);
		} else if ("PATIENT_INFO".equals(action.getID())) {
			result = createPatientInfoComponentImpl(action);
		} else if ((action.getID().startsWith("ONLY_ONE_STUDY"))
				&& (action instanceof OnlyOneStudyChooserDataAction.OnlyOneStudyChooserAction)) {
			// The instanceof test is required as well as the ID prefix because
			// createOnlyOneStudyComponentImpl casts the action to OnlyOneStudyChooserAction.
			result = createOnlyOneStudyComponentImpl(action);
		}
		// layout choosers, and sync options outside the vis menu, get a drop-down button
		else if (id.startsWith("VARIABLE_LAYOUT_CHOOSER")
				|| id.startsWith("DISPLAY_LAYOUT_CHOOSER")
				|| (id.equals("SYNC_OPTIONS") && scope != ActionUIScope.VisMenu)) {

			// In the VisMenu scope, SYNC_OPTIONS skips this branch and falls into the VisMenu
			// branch below, so it becomes a menu item there.
			result = createDropDownButtonImpl(action, scope);

		} else if (ActionUIScope.VisMenu.equals(scope)) {

			if (PAction.ActionType.FlatGroup.equals(action.getActionType())) {
				// The children of a flat group are built with scope Other, so they become buttons
				// and labels in a panel rather than menu items, even inside the vis menu.
				result = createFlatGroupPanel(action, ActionUIScope.Other, data);
			} else {
				result = createMenuItem(action, scope, data);
			}
		} else if (PAction.ActionType.None.equals(type)) {

			// A None action that can execute becomes a toggle button if selectable and a plain
			// button otherwise. One that can't execute becomes a label when it has no sub-actions,
			// and otherwise a drop-down: a button on the display toolbar, or a box elsewhere. Only
			// MOUSE_MODE_GROUP's box uses toggle mode.
			if (ActionUIUtilities.isExecutable(action)) {
				if (selectable) {
					result = createToggleButtonImpl(action, scope);
				} else {
					result = createButtonImpl(action, scope);
				}
			} else {
				if (!hasSubActions) {
					result = createLabelImpl(action);
				} else if (ActionUIScope.DisplayToolbar.equals(scope)) {
					result = createDropDownButtonImpl(action, scope);
				} else {
					result = createDropDownBoxImpl(action, scope, "MOUSE_MODE_GROUP".equals(action.getID()));
				}
			}
		} else if (PAction.ActionType.TextLabel.equals(type)) {

			result = createLabelImpl(action);
		} else if (PAction.ActionType.FlatGroup.equals(type)) {
			
			// The assert runs only with assertions enabled; without them a flat group with no
			// sub-actions yields an empty panel.
			assert ActionUIUtilities.hasSubActions(action) : "create action component: action '" + action.getID() + "' is declared to be of type 'flatgroup' but doesn't has any sub-actions!";
			result = createFlatGroupPanel(action, scope, data);
		} else {

			// Every other action type, such as the submenu types, is shown as a drop-down whose
			// popup lists the sub-actions.
			if (ActionUIScope.DisplayToolbar.equals(scope)) {
				result = createDropDownButtonImpl(action, scope);
			} else {
				result = createDropDownBoxImpl(action, scope, "MOUSE_MODE_GROUP".equals(action.getID()));
			}
		}
		return result;
	}
	
	/**
	 * Build {@link JPopupMenu} with UI-Components for the provided collection of actions.
	 * 
	 * @param actions
	 * @param scope
	 * @return PopupMenu
	 */
	public static JPopupMenu createPopupMenu(final Collection<PAction> actions, final ActionUIScope scope) {
		
		// The popup gets no action, so it carries no "componentID".
		final JPopupMenu menu = createPopupImpl(null, scope);
		
		buildMenu(menu, actions, scope);
		
		return menu;
	}

	/**
	 * create fast-access component for vismenu - can only be of type
	 * ActionType.None or a submenu and needs to be a button or a popup
	 * 
	 * @param action
	 * @return
	 */
	public static JComponent createFastAccessVisMenuComponent(final PAction action) {

		// Returns null for a non-executable None action without sub-actions and for any type other
		// than None, Submenu or SubmenuExclusive. canCreateFastAccessVisMenuComponent returns
		// false in those same cases.
		final PAction.ActionType type = action.getActionType();

		JComponent result = null;

		if (PAction.ActionType.None.equals(type)) {
			if (ActionUIUtilities.isExecutable(action)) {
				final boolean selectable = action.isSelectable();
				if (selectable) {
					result = createToggleButtonImpl(action, ActionUIScope.VisMenu);
				} else {
					result = createButtonImpl(action, ActionUIScope.VisMenu);
				}
			} else {
				final boolean hasSubActions = ArrayUtils.isNotEmpty(action.getSubactions());
				if (hasSubActions) {
					result = createDropDownButtonImpl(action, ActionUIScope.VisMenu);
				}
			}
		}
		else if (PAction.ActionType.Submenu.equals(type) || PAction.ActionType.SubmenuExclusive.equals(type)) {
			result = createDropDownButtonImpl(action, ActionUIScope.VisMenu);
		}

		return result;
	}

	/**
	 * check if a fast-access component is possible -> only works if the item
	 * only has an icon, or if all subitems which should be shown also only have
	 * icons
	 * 
	 * @param action
	 * @return
	 */
	public static boolean canCreateFastAccessVisMenuComponent(final PAction action) {
		
		final PAction.ActionType type = action.getActionType();
		if (PAction.ActionType.None.equals(type)) {
			if (ActionUIUtilities.isExecutable(action)) {
				// An executable action needs its own icon. A non-executable None action only needs
				// sub-actions, and their icons are not checked.
				return action.hasIcon();
			}
			else {
				return ArrayUtils.isNotEmpty(action.getSubactions());
			}
		}
		
		if (PAction.ActionType.Submenu.equals(type) || PAction.ActionType.SubmenuExclusive.equals(type)) {
			PAction[] subActions = action.getSubactions();
			// A submenu qualifies only if it has at least one sub-action and every sub-action has
			// an icon; a null or empty array gives false.
			if ((subActions != null) && (action.getSubactions().length > 0)) {
				for (PAction subAction : subActions) {
					if (!subAction.hasIcon()) {
						return false;
					}
				}
				return true;
			}
		}

		return false;
	}
	
	/**
	 * None actions become check-box items when selectable and plain items otherwise. TextLabel
	 * actions become plain items, and any other type becomes a JMenu filled with its sub-actions.
	 * Separators are always added. Other sub-actions are added only if isEnabled() holds and, when
	 * data is given, isEnabled(data) too. Nested levels are built with null data, so only this
	 * level is filtered by data.
	 */
	private static JMenuItem createMenuItem(final PAction action, final ActionUIScope scope, final VisData data) {

		final PAction.ActionType type = action.getActionType();

		if (PAction.ActionType.None == type) {
			if (action.isSelectable()) {
				return createCheckBoxMenuItemImpl(action);
			} else {
				return createMenuItemImpl(action);
			}
		} else if (PAction.ActionType.TextLabel.equals(type)) {
			return createMenuItemImpl(action);
		} else {
			final JMenu menu = createMenuImpl(action);
			final PAction[] subActions = action.getSubactions();
			if (subActions != null) {
				for (PAction subAction : subActions) {
					if ("SEPARATOR".equals(subAction.getID())) {
						menu.add(createSeparatorImpl(subAction));
					}
					else {
						if (subAction.isEnabled() && ((data == null) || subAction.isEnabled(data))) {
							final JMenuItem subMenuItem = createSubMenuItem(action, subAction, scope);
							if (subMenuItem != null) {
								menu.add(subMenuItem);
							}
						}
					}
				}
			}

			return menu;
		}
	}
	
	/**
	 * A None sub-action under a SubmenuExclusive parent always becomes a radio item, even if not
	 * selectable. In the VisMenu scope a selectable one becomes a check box, and otherwise a plain
	 * item. Sub-actions of other types recurse into createMenuItem with no VisData filter.
	 */
	static final JMenuItem createSubMenuItem(PAction parentAction, PAction subAction, ActionUIScope scope) {
		
		final PAction.ActionType subType = subAction.getActionType();
		
		if (PAction.ActionType.None.equals(subType)) {
			final PAction.ActionType parentType = parentAction.getActionType();
			if (PAction.ActionType.SubmenuExclusive.equals(parentType)) {
				return createRadioButtonMenuItemImpl(subAction);
			} else if (ActionUIScope.VisMenu.equals(scope) && subAction.isSelectable()) {
				return createCheckBoxMenuItemImpl(subAction);
			} else {
				assert ActionUIUtilities.isExecutable(subAction) : "create action component: action '" + subAction.getID() + "' is not executable!";
				return createMenuItemImpl(subAction);
			}
		}
		
		return createMenuItem(subAction, scope, null);
	}
	
	/**
	 * A panel containing the direct sub-actions (including separators) in one row on a flat background.
	 * 
	 * @param action
	 * @param scope
	 * @return UI-Panel
	 */
	private static JPanel createFlatGroupPanel(final PAction action, final ActionUIScope scope, final VisData data) {

		assert PAction.ActionType.FlatGroup.equals(action.getActionType()) : "create action component: action '" + action.getID() + "' must be of type 'flatgroup'!";
		
		JPanel panel = createPanelImpl(action);
		
		// Without sub-actions the panel keeps JPanel's default layout and stays empty.
		if (ActionUIUtilities.hasSubActions(action)) {

			final GridBagLayout gbl = new GridBagLayout();
			panel.setLayout(gbl);
			
			int i = 0;
			for(PAction subAction : action.getSubactions()) {
				
				final JComponent c = createComponent(subAction, scope, data);
				// Sub-action i goes in column i of row 0, with weightx 0 and weighty 1, and fills
				// its cell; the third child, for example, sits at gridx 2. Each child gets a
				// scaled 1-pixel gap left and right, and TEXT_INFO also gets a scaled 5-pixel
				// bottom inset.
				gbl.setConstraints(c, new GridBagConstraints(i, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
						new Insets(0, GUI.getScaledDiagnosticInt(1), "TEXT_INFO".equals(subAction.getID()) ? GUI.getScaledDiagnosticInt(5) : 0, GUI.getScaledDiagnosticInt(1)), 0, 0));
				panel.add(c);
				i++;
			}
		}
		
		return panel;
	}
	
	/**
	 * Create UI-PopupMenu to be used by a {@link DropDownBox} or ... 
	 * 
	 * @param action
	 * @param scope
	 * @return UI-PopupMenu
	 */
	
	private static JPopupMenu createDropDownMenu(final PAction action, final ActionUIScope scope) {
		
		// PS_CHOOSER on the display toolbar gets a dynamic popup that is not pre-filled here.
		if (ActionUIScope.DisplayToolbar.equals(scope) && "PS_CHOOSER".equals(action.getID())) {
			return createDynamicPopupImpl(action, scope);
		}
		// Only the part of the ID before the first '@' is compared: "WINDOWLEVEL_GROUP@2" matches.
		// An ID without '@' is compared whole, because substringBefore returns the full string
		// when the separator is absent.
		if ("WINDOWLEVEL_GROUP".equals(StringUtils.substringBefore(action.getID(), Character.toString('@')))) {
			DynamicActionPopupMenu menu = createDynamicPopupImpl(action, scope);
			buildMenu(menu, action, scope);
			// Called after buildMenu so that the cache holds the items just built.
			menu.cacheCurrentComponents();
			return menu;
		}

		if (action.getID().startsWith("VARIABLE_LAYOUT_CHOOSER")) {
			// These casts hold only for actions of the layout-chooser classes; createComponent
			// sends these ID prefixes here through createDropDownButtonImpl.
			return LayoutChooserPopupMenu
					.createVariableLayoutPopupMenu((VariableLayoutChooserDataAction.VariableLayoutChooserAction) action);
		}
		if (action.getID().startsWith("DISPLAY_LAYOUT_CHOOSER")) {
			return LayoutChooserPopupMenu
					.createDisplayLayoutPopupMenu((DisplayLayoutChooserDataAction.DisplayLayoutChooserAction) action);
		}

		final JPopupMenu menu = createPopupImpl(action, scope);
		buildMenu(menu, action, scope);
		
		return menu;
	}

	
	/**
	 * Each icon-button action becomes a toggle button if selectable and a plain button otherwise.
	 * ButtonPopupMenuPanel arranges them in between minColumns and maxColumns columns, and an
	 * empty or null collection gives it no buttons.
	 */
	private static final ButtonPopupMenuPanel createButtonPopupMenuPanel(final JPopupMenu popupMenu, final Collection<PAction> actions, final int minColumns, final int maxColumns, final ActionUIScope scope) {
		
		Collection<AbstractButton> buttons = new ArrayList<AbstractButton>();
		if ((actions != null) && !actions.isEmpty()) {
			
			for(PAction action : actions) {
				
				assert ActionUIUtilities.isIconButtonAction(action) : "create action icon-group button: action '" + action.getID() + "' is not icon-group action!";
				
				AbstractButton button = null;
				if (action.isSelectable()) {
					button = createToggleButtonImpl(action, scope);
				}
				else {
					button = createButtonImpl(action, scope);
				}
				if (button != null) {
					buttons.add(button);
				}
			}
		}
		return ButtonPopupMenuPanel.create(popupMenu, buttons, minColumns, maxColumns);
	}

	
	
	/**
	 * Separators also carry the action's "componentID", like every other component made here.
	 */
	static final JSeparator createSeparatorImpl(final PAction action) {
		
		final JSeparator separator = new JSeparator();
		setClientProperty(separator, action);
		
		return separator;
	}
	
	
	static final JButton createButtonImpl(final PAction action, final ActionUIScope scope) {
		
		final JButton button = ComponentFactory.instance.createMultiMonitorButton((String)null);
		button.setName("ImageAreaButton");
		setClientProperty(button, action);
		
		return button;
	}
	
	private static JToggleButton createToggleButtonImpl(final PAction action, final ActionUIScope scope) {
		
		final JToggleButton button = ComponentFactory.instance.createMultiMonitorToggleButton((String)null);
		button.setName("ImageAreaToggleButton");
		setClientProperty(button, action);
		
		return button;
	}
	
	private static DropDownBox createDropDownBoxImpl(final PAction action, final ActionUIScope scope, final boolean toggle) {
		
		// The popup is built before the box exists, so its contents are fixed from the action's
		// sub-actions at creation time, except for the dynamic popups.
		final DropDownBox box = new DropDownBox(null, null, createDropDownMenu(action, scope), DropDownBox.Orientation.bottom, toggle) {
            protected JButton createItemButton() {
                JButton btn = ComponentFactory.instance.createMultiMonitorButton((String)null);
                btn.setName("ImageAreaButton");
                // Item buttons are tagged with DROP_DOWN_BOX_BUTTON_NAME, SEPARATOR and the action
                // ID, for example "DROP_DOWN_BOX_ACTION_BUTTON*MOUSE_MODE_GROUP". This tag sets
                // them apart from the box itself, which carries the bare ID.
                btn.putClientProperty("componentID", DROP_DOWN_BOX_BUTTON_NAME + SEPARATOR + action.getID());
                btn.setBorderPainted(false);
                btn.setFocusable(false);
                btn.setRolloverEnabled(true);
                return btn;
            }
            protected JToggleButton createItemToggleButton() {
                JToggleButton btn = ComponentFactory.instance.createMultiMonitorToggleButton((String)null);
                btn.setName("ImageAreaToggleButton");
                btn.putClientProperty("componentID", DROP_DOWN_BOX_BUTTON_NAME + SEPARATOR + action.getID());
                btn.setBorderPainted(false);
                btn.setFocusable(false);
                btn.setRolloverEnabled(true);
                // The toggle item starts unselected.
                btn.setSelected(false);
                return btn;
            }
			@Override
            protected JButton createArrowButton() {
                JButton btn =  super.createArrowButton();
                btn.setName("ImageAreaButton");
                btn.putClientProperty("componentID", ARROW_BUTTON_NAME + SEPARATOR + action.getID());
                // With touch input the arrow is wider: a scaled width of 32 and a 20-pixel right
                // border, against 13 and 4 otherwise. Borders and heights are not scaled.
                if (TouchUtils.supportsTouchInput()) {
					btn.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 20)); // unscaled
					btn.setPreferredSize(new Dimension(GUI.getScaledDiagnosticInt(32), 20)); // height unscaled
				} else {
					btn.setBorder(BorderFactory.createEmptyBorder(0, 1, 0, 4)); // unscaled
					btn.setPreferredSize(new Dimension(GUI.getScaledDiagnosticInt(13), 9)); // height unscaled
				}
                return btn;
            }
		};
		setClientProperty(box, action);
		
		return box;
	}
	
	private static DropDownButton createDropDownButtonImpl(final PAction action, final ActionUIScope scope) {
		
		final DropDownButton button = new DropDownButton(null, null, createDropDownMenu(action, scope), DropDownButton.Orientation.bottom) {
			@Override
			protected int getArrowIconWidth(final Orientation orientation) {
				// A left- or right-pointing arrow icon is 4 wide by 8 high, and any other
				// orientation is 8 by 4, both scaled.
				return DropDownButton.Orientation.left.equals(orientation) || DropDownButton.Orientation.right.equals(orientation) ?
						GUI.getScaledDiagnosticInt(4) : GUI.getScaledDiagnosticInt(8);
			}
			@Override
			protected int getArrowIconHeight(final Orientation orientation) {
				return DropDownButton.Orientation.left.equals(orientation) || DropDownButton.Orientation.right.equals(orientation) ?
						GUI.getScaledDiagnosticInt(8) : GUI.getScaledDiagnosticInt(4);
			}
		};
		setClientProperty(button, action);
		
		return button;
	}

	private static JLabel createLabelImpl(final PAction action) {
		
		// Only DENSITY_VALUE gets the padded DensityLabel; every other label is a plain
		// multi-monitor label.
		final JLabel label = "DENSITY_VALUE".equals(action.getID()) ? new DensityLabel() : ComponentFactory.instance.createMultiMonitorLabel();
		
		setClientProperty(label, action);

		return label;
	}
	
	private static PatientInfoComponent createPatientInfoComponentImpl(final PAction action) {
		
		final PatientInfoComponent comp = new PatientInfoComponent();

		ComponentFactory.instance.scaleFont(comp);
		setClientProperty(comp, action);
		
		return comp;
	}
	private static JComponent createOnlyOneStudyComponentImpl(final PAction action) {

		final OnlyOneStudyComponent comp = new OnlyOneStudyComponent(
				((OnlyOneStudyChooserDataAction.OnlyOneStudyChooserAction) action).getScreen().getOnlyOneStudyChooser());

		setClientProperty(comp, action);

		return comp;
	}

	
	private static JPanel createPanelImpl(final PAction action) {
		
		final JPanel panel = new JPanel();
		
		setClientProperty(panel, action);
		
		return panel;
	}
	
	private static JPopupMenu createPopupImpl(final PAction action, final ActionUIScope scope) {
		
		final JPopupMenu popup = new JPopupMenu();
		
		if (action != null) {
			setClientProperty(popup, action);
		}
		
		popup.setBorder(BorderFactory.createLineBorder(UIManager.getColor("color.primary.3")));
		// Heavyweight popups are shown in their own native window instead of being painted in the
		// parent's layered pane.
		popup.setLightWeightPopupEnabled(false);
		
		return popup;
	}

	private static DynamicActionPopupMenu createDynamicPopupImpl(final PAction action, final ActionUIScope scope) {
		
		final DynamicActionPopupMenu popup = new DynamicActionPopupMenu(scope, action);
		setClientProperty(popup, action);
		
		popup.setBorder(BorderFactory.createLineBorder(UIManagerExt.getColor("color.primary.3"))); 
		popup.setLightWeightPopupEnabled(false);
		
		return popup;
	}

	private static JMenuItem createMenuItemImpl(final PAction action) {
		
		final JMenuItem mi = ComponentFactory.instance.createMultiMonitorMenuItem(null);
		setClientProperty(mi, action);
		
		return mi;
	}

	private static JRadioButtonMenuItem createRadioButtonMenuItemImpl(final PAction action) {
		
		final JRadioButtonMenuItem mi = ComponentFactory.instance.createRadioButtonMenuItem(null);
		setClientProperty(mi, action);
		
		return mi;
	}	

	private static JCheckBoxMenuItem createCheckBoxMenuItemImpl(final PAction action) {
		
		final JCheckBoxMenuItem mi = ComponentFactory.instance.createCheckBoxMenuItem(null, false);
		setClientProperty(mi, action);
		
		return mi;
	}	
	
	private static JMenu createMenuImpl(final PAction action) {
		
		final JMenu menu = ComponentFactory.instance.createMenu(null);
		setClientProperty(menu, action);
		
		return menu;
	}

	private static void setClientProperty(JComponent c, final PAction action) {
		
		// This ID is the only action data put on the component.
		c.putClientProperty("componentID", action.getID());
	}
	
	/**
	 * Clears the menu and then appends a menu item for each action that is not an icon button,
	 * through createMenuItem with no VisData, so no data filter applies. Icon-button actions are
	 * gathered and placed in a button panel of 1 to 5 columns at the top. The result runs panel,
	 * separator, 2-pixel strut, then the items; the separator and strut appear only if items
	 * exist. An empty collection leaves the menu empty.
	 */
	private static void buildMenu(JPopupMenu menu, final Collection<PAction> actions, final ActionUIScope scope) {

		menu.removeAll();
		
		Collection<PAction> iconGroupActions = null;
		for(PAction action : actions) {
			if (ActionUIUtilities.isIconButtonAction(action)) {
				if (iconGroupActions == null) {
					iconGroupActions = new ArrayList<PAction>();
				}
				iconGroupActions.add(action);
			}
			else {
				menu.add(ActionComponentFactory.createMenuItem(action, scope, null));
			}
		}
		
		if ((iconGroupActions != null) && !iconGroupActions.isEmpty()) {
			
			if (menu.getComponentCount() > 0) {
				// Each insertion at index 0 or 1 shifts the earlier components down, and the panel
				// added last at index 0 ends up above this separator.
				menu.add(createSeparatorImpl(new SeparatorPAction()), 0);
				menu.add(Box.createVerticalStrut(GUI.getScaledDiagnosticInt(2)), 1);
			}
			
			menu.add(createButtonPopupMenuPanel(menu, iconGroupActions, 1, 5, scope), 0);
		}
	}

	/**
	 * Works like the collection variant, but for the action's own sub-actions. It goes through
	 * createSubMenuItem, so an exclusive parent gives radio items, and the icon panel has at least
	 * 3 columns. Unlike createMenuItem, sub-actions here are not filtered by isEnabled.
	 */
	private static void buildMenu(final JPopupMenu menu, final PAction action, final ActionUIScope scope) {

		menu.removeAll();
		
		Collection<PAction> iconGroupActions = null;
		for (PAction subAction : action.getSubactions()) {
			
			if (ActionUIUtilities.isIconButtonAction(subAction)) {
				
				if (iconGroupActions == null) {
					iconGroupActions = new ArrayList<PAction>();
				}
				iconGroupActions.add(subAction);
			}
			else {
				final JMenuItem subMenuItem = createSubMenuItem(action, subAction, scope);
				menu.add(subMenuItem);
			}
		}
		
		if ((iconGroupActions != null) && !iconGroupActions.isEmpty()) {
			
			if (menu.getComponentCount() > 0) {
				menu.add(createSeparatorImpl(new SeparatorPAction()), 0);
				menu.add(Box.createVerticalStrut(GUI.getScaledDiagnosticInt(2)), 1);
			}
			
			menu.add(createButtonPopupMenuPanel(menu, iconGroupActions, 3, 5, scope), 0);
		}
	}

	
	/**
	 * Label for DENSITY_VALUE that right-aligns its text to at least 8 characters with leading
	 * spaces. It skips the layout pass when a new value renders as wide as the old one.
	 */
	private static class DensityLabel extends MultiMonitorLabel
	{
		private boolean disableValidate = false;
		
		DensityLabel()
		{
			ComponentFactory.instance.scaleFont(this);
		}
		
		@Override
		public void setText(String text) {
			try
			{
				String newText = padSpaces(text, 8);
				String oldText = getText();
				
				int oldWidth = oldText != null && getGraphics() != null ? getGraphics().getFontMetrics().charsWidth(oldText.toCharArray(), 0, oldText.length()) : -1;
				int newWidth = newText != null && getGraphics() != null ? getGraphics().getFontMetrics().charsWidth(newText.toCharArray(), 0, newText.length()) : -1;
				// The width is -1 when the text is null or there are no graphics yet, so two -1
				// values also count as equal. With no graphics, revalidate is therefore always
				// skipped.
				disableValidate = oldWidth == newWidth;

				super.setText(newText);			
			}
			finally
			{
				// Resetting the flag in finally keeps later revalidate calls working even if
				// setText throws.
				disableValidate = false;
			}
		}
		
		@Override
		public void revalidate() {
			if (!disableValidate)
			{
				super.revalidate();
			}
		}
		
		private String padSpaces(String s, int minLength)
		{
			// Null text, or text already 8 or more characters long, is returned unchanged; "12.5"
			// becomes four spaces followed by "12.5".
			if (s != null && s.length() < minLength)
			{
				int dif = minLength - s.length();
		        int nSpacesBegin = dif;
		        
		        StringBuilder sbuilder = new StringBuilder(minLength);
		        for (int i = 0; i < nSpacesBegin; i++) {
		            sbuilder.append(' ');
		        }

		        sbuilder.append(s);
		        return sbuilder.toString();			
			}
			
			return s;
		}
	}
}
