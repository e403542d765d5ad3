/*
 * Binds one PAction to one AbstractButton and keeps the two in step. Binding may enlarge the
 * button's preferred size, and release undoes only a size it set itself. A PActionListener copies
 * the action's enabled, selected and content changes onto the button. A button ActionListener
 * performs the action when the button fires. Text and icons depend on the ActionUIScope: menu
 * entries get text and no icons, while icon-bearing actions elsewhere show icons without text.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.utils.NavigationDirection;
import com.renvorio.pacs.listtext.swingx.util.ScaledIconWrapper;
import com.dordarex.jvision.toptoolbar.OnlyOneStudyNavigationDataAction;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuSelectionManager;

/**
 * A button of any kind (also AbstractButton of course)
 */
public class ButtonActionUI extends AbstractActionUI<AbstractButton> {

	/**
	 * Action IDs whose buttons keep their natural size in the TopToolbar scope;
	 * shouldAdjustNimbusSize returns false for them there.
	 */
	private static final Set<String> NON_SIZE_ADJUSTING_ACTION_IDS = new HashSet<String>(Arrays.asList(
		new String[] { //
		"MINIMIZE", //$NON-NLS-1$
			"EXIT", //$NON-NLS-1$
			"NEXT_SERIE", //$NON-NLS-1$
			"PREVIOUS_SERIE", //$NON-NLS-1$
			"NEXT_PATIENT", //$NON-NLS-1$
			"PREVIOUS_PATIENT", //$NON-NLS-1$
			OnlyOneStudyNavigationDataAction.getActionID(NavigationDirection.PREV),
			OnlyOneStudyNavigationDataAction.getActionID(NavigationDirection.NEXT)
		}));

	private PActionListener actionListener;
	private ActionListener buttonListener;
	/**
	 * Set only when bind enlarged the preferred size, so release clears only a size this class
	 * set.
	 */
	private boolean prefSizeSet = false;

	/**
	 * When false, no PActionListener is added and the button no longer follows the action's state;
	 * the button listener is still installed.
	 */
	private final boolean isActionListener;

	public ButtonActionUI(PAction action, AbstractButton button, ActionUIScope scope) {
		this(action, button, scope, true);
	}

	/**
	 * The flag is assigned before bind() so any listener registration during binding sees it; the
	 * assert only runs when assertions are enabled.
	 */
	ButtonActionUI(PAction action, AbstractButton button, ActionUIScope scope, boolean isActionListener) {
		super(action, button, scope);
		this.isActionListener = isActionListener;
		assert ActionUIUtilities.isExecutable(action) : "create button-action-ui error: action is not executable!"; //$NON-NLS-1$
		bind();
	}

	/**
	 * Adds some space to the preferred size of the given button.
	 * 
	 * @see ActionUIUtilities#isIconButtonAction(PAction)
	 */
	public static void adjustNimbusSize(AbstractButton btn) {
		// Example: a preferred size of 40x30 becomes 46x38, and setting it fixes that size until
		// it is reset.
		Dimension prefSize = btn.getPreferredSize();
		prefSize.width += 6;
		prefSize.height += 8;
		btn.setPreferredSize(prefSize);
	}

	@Override
	public void bind() {
		super.bind();
		if(shouldAdjustNimbusSize()) {
			adjustNimbusSize(getComponent());
			prefSizeSet = true;
		}
	}

	@Override
	public void release() {
		if(prefSizeSet) {
			// Passing null lets the button compute its preferred size again.
			getComponent().setPreferredSize(null);
			prefSizeSet = false;
		}
		super.release();
	}

	@Override
	protected void updateComponent(PAction a, AbstractButton button, ActionUIScope scope) {
		updateComponent(a, button, scope, true, true);
	}

	@Override
	protected void registerListeners(PAction a, AbstractButton button) {
		if(isActionListener) {
			// Each listener is created once and reused, so unregisterListeners removes the same
			// instance that was added.
			if(actionListener == null) {
				actionListener = createActionListener();
			}
			a.addListener(actionListener);
		}

		if(buttonListener == null) {
			buttonListener = createButtonListener();
		}
		button.addActionListener(buttonListener);
	}

	@Override
	protected void unregisterListeners(PAction a, AbstractButton button) {
		if(actionListener != null) {
			a.removeListener(actionListener);
		}

		if(buttonListener != null) {
			button.removeActionListener(buttonListener);
		}
	}

	protected PActionListener createActionListener() {
		return new DefaultActionListener();
	}

	protected ActionListener createButtonListener() {
		return new DefaultButtonListener();
	}

	/**
	 * The flags let content-change events refresh text, icons, or both.
	 */
	private void updateComponent(PAction a, AbstractButton button, ActionUIScope scope, boolean updateText, boolean updateIcons) {
		super.updateComponent(a, button, scope);

		if(updateText) {
			String text = null;

			// In VisMenu a menu item with no parent shows the full name, otherwise the caption,
			// and its tooltip is cleared; a non-menu button there gets null text. In other scopes
			// only actions without an icon show their caption.
			if(ActionUIScope.VisMenu == scope) {
				if(button instanceof JMenuItem) {
					if(button.getParent() == null) {
						text = a.getName();
					} else {
						text = a.getCaption();
					}
					button.setToolTipText(null);
				}
			} else if(!a.hasIcon()) {
				text = a.getCaption();
			}

			button.setText(text);
		}

		if(updateIcons) {

			button.setRolloverEnabled(true);
			button.setBorderPainted(false);
			button.setFocusable(false);

			button.setSelected(a.isSelected());

			// Menu items in VisMenu always show no icons, including rollover and disabled icons.
			if(button instanceof JMenuItem && ActionUIScope.VisMenu.equals(scope)) {
				button.setIcon(null);
				button.setDisabledIcon(null);
				button.setRolloverIcon(null);
				button.setRolloverSelectedIcon(null);
			} else {
				// VisMenu and Other use small icons; TopToolbar and DisplayToolbar use large ones.
				boolean smallIcon = scope == ActionUIScope.VisMenu || scope == ActionUIScope.Other;
				Icon icon = a.getIcon(smallIcon);
				Icon hoverIcon = a.getPopupIcon(smallIcon);
				Icon disabledIcon = a.getDisabledIcon(smallIcon);

				button.setIcon(getIconForButton(icon, button, scope));
				button.setDisabledIcon(getIconForButton(disabledIcon, button, scope));
				button.setRolloverIcon(getIconForButton(hoverIcon, button, scope));
				button.setRolloverSelectedIcon(getIconForButton(hoverIcon, button, scope));
			}
		}
	}

	private Icon getIconForButton(Icon icon, AbstractButton button, ActionUIScope scope) {
		// Only DisplayToolbar buttons without a popup menu get a ScaledIconWrapper; a null icon
		// stays null.
		return ActionUIScope.DisplayToolbar.equals(scope) &&
				button.getComponentPopupMenu() == null &&
				icon != null
					? new ScaledIconWrapper(icon, button)
					: icon;
	}

	private boolean shouldAdjustNimbusSize() {
		// Example: "EXIT" in TopToolbar returns false; a VisMenu button with text "Zoom" returns
		// false; the same button with empty text returns true.
		if(getScope() == ActionUIScope.TopToolbar && NON_SIZE_ADJUSTING_ACTION_IDS.contains(getAction().getID()))
			return false;

		String caption = getComponent().getText();
		return	caption == null
				|| caption.length() == 0
				|| !ActionUIScope.VisMenu.equals(getScope());
	}

	private class DefaultActionListener implements PActionListener {

		@Override
		public void enabledStateChanged(boolean newState) {
			getComponent().setEnabled(newState);
		}

		@Override
		public void selectionStateChanged(boolean newState) {
			getComponent().setSelected(newState);
		}

		@Override
		public void contentChanged(String text, String tooltip, boolean iconsChanged) {
			// The passed text and tooltip are ignored because updateComponent reads both from the
			// action, and text is never refreshed in VisMenu.
			updateComponent(getAction(), getComponent(), getScope(), !getScope().equals(ActionUIScope.VisMenu), iconsChanged);
		}
	}

	private class DefaultButtonListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent aE) {

			// Clearing the selected path closes open menus before the action runs, for top-toolbar
			// buttons inside a popup.
			if(isPopupMenuButton(getComponent())
				&& ActionUIScope.TopToolbar.equals(getScope())) {
				MenuSelectionManager.defaultManager().clearSelectedPath();
			}

			getAction().perform(ActionUIUtilities.getActionUIContext(getComponent()));

			// VisMenu actions are followed by a repaint of the current display, if one exists.
			if(ActionUIScope.VisMenu == getScope() && AbstractPDataAction.getCurrentDisplay() != null) {
				AbstractPDataAction.getCurrentDisplay().repaint();
			}
		}

		private boolean isPopupMenuButton(AbstractButton button) {
			// Walks all ancestors, so a popup menu at any depth counts.
			Container parent = button.getParent();
			while(parent != null) {
				if(parent instanceof JPopupMenu) {
					return true;
				}
				parent = parent.getParent();
			}
			return false;
		}

	}

}
