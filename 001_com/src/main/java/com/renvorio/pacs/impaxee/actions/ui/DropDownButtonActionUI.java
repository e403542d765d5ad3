/*
 * Keeps a drop-down button in step with a parent action and its subactions. When the parent action
 * has no large icon, the button face stands in for one subaction: the constructor picks the
 * selected subaction or else the first one, updateComponent shows that subaction's icon, caption
 * and tooltip, and a click on the button performs it. Listeners on the parent action, on every
 * subaction and on the popup's subaction buttons update selectedAction and then redraw the face.
 * The constructor chooses selectedAction before it calls bind(), so the choice is in place when
 * binding runs.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * Layer between Action and DropDownButton Component (UI)
 */
public class DropDownButtonActionUI extends AbstractParentActionUI<DropDownButton> {
	private static final ALogger log = ALogger.getLogger(DropDownButtonActionUI.class);

	private PActionListener actionListener;
	private SubActionListener subActionListener;
	private ActionListener buttonListener;
	/**
	 * Subaction shown on the button face and performed on a click; null means the face shows the
	 * parent action itself or, when subaction selection is handled, stays blank.
	 */
	private PAction selectedAction;

	public DropDownButtonActionUI(PAction action, DropDownButton component, ActionUIScope scope) {
		super(action, component, scope);
		// Selection is handled only when the parent action has no large icon (getIcon(false) is
		// null).
		if (shallHandleSubActionSelection()) {
			selectedAction = getSelectedSubAction(action);
			// Fallback when no subaction is selected: with three subactions and none selected,
			// index 0 becomes the face.
			if (selectedAction == null && ActionUIUtilities.hasSubActions(action)) {
				selectedAction = action.getSubactions()[0];
			}
		}
		bind();
	}

	/**
	 * @see AbstractActionUI#registerListeners(PAction, JComponent)
	 */
	@Override
	protected void registerListeners(PAction action, DropDownButton button) {
		// The null check keeps repeated registration from adding a second parent listener.
		if (this.actionListener == null) {
			this.actionListener = createActionListener();
			action.addListener(this.actionListener);
		}

		if (shallHandleSubActionSelection()) {
			// In DisplayToolbar scope no click listener is added, so a click there does not
			// perform the selected subaction through this class.
			if (this.buttonListener == null && getScope() != ActionUIScope.DisplayToolbar) {
				this.buttonListener = createButtonListener();
				button.addActionListener(this.buttonListener);
			}
		}
	}

	/**
	 * @see AbstractActionUI#unregisterListeners(PAction, JComponent)
	 */
	@Override
	protected void unregisterListeners(PAction action, DropDownButton button) {
		// Both fields are reset to null so a later registerListeners call creates and adds fresh
		// listeners.
		if (this.actionListener != null) {
			action.removeListener(this.actionListener);
			this.actionListener = null;
		}
		if (this.buttonListener != null) {
			button.removeActionListener(this.buttonListener);
			this.buttonListener = null;
		}
	}

	/**
	 * @see AbstractActionUI#updateComponent(PAction, JComponent, ActionUIScope)
	 */
	@Override
	protected void updateComponent(PAction action, DropDownButton button, ActionUIScope scope) {
		super.updateComponent(action, button, scope);
		// VisMenu, Other and DisplayToolbar use small icons; every other scope, TopToolbar for
		// example, uses large ones.
		boolean smallIcon = scope == ActionUIScope.VisMenu || scope == ActionUIScope.Other || scope == ActionUIScope.DisplayToolbar;
		if (this.selectedAction == null) {
			// No subaction to show while selection is handled, so every part of the face is
			// cleared rather than showing the parent.
			if (shallHandleSubActionSelection()) {
				button.setIcon(null);
				button.setRolloverIcon(null);
				button.setDisabledIcon(null);
				button.setText(null);
				button.setToolTipText(null);
			} else {
				Icon icon = action.getIcon(smallIcon);
				button.setIcon(icon);
				button.setRolloverIcon(action.getPopupIcon(smallIcon));
				button.setDisabledIcon(action.getDisabledIcon(smallIcon));
				// The caption appears only when the action has no icon for this size.
				button.setText(icon == null ? action.getCaption() : null);
				button.setToolTipText(AbstractPAction.getTooltipTextWithShortcut(action));
			}
			button.setBorder(null);
			button.setEnabled(action.isEnabled());
		} else {
			String actionID = selectedAction.getID();
			
			Icon icon = selectedAction.getIcon(smallIcon);
			Icon hoverIcon = selectedAction.getPopupIcon(smallIcon);
			Icon disabledIcon = selectedAction.getDisabledIcon(smallIcon);

			// Text is shown by default only when the selected subaction has no icon.
			boolean showText = icon == null;
			
			// Set text only if in TopToolbar
			if (!showText && (actionID.startsWith("VARIABLE_LAYOUT_CHOOSER") || actionID.startsWith("DISPLAY_LAYOUT_CHOOSER"))) {
				showText = scope.equals(ActionUIScope.TopToolbar); 
			}
			
			button.setText(showText ? selectedAction.getCaption() : null);
			
			button.setToolTipText(AbstractPAction.getTooltipTextWithShortcut(selectedAction));
			button.setIcon(icon);
			button.setDisabledIcon(disabledIcon);
			button.setRolloverIcon(hoverIcon);
			button.setRolloverSelectedIcon(hoverIcon);
			button.setBorder(null);
			// The enabled state follows the parent action, not the selected subaction.
			button.setEnabled(action.isEnabled());
			// Text and icon changes can change the preferred size, so layout and painting are
			// redone.
			button.revalidate();
			button.repaint();
		}
	}

	/**
	 * @see AbstractParentActionUI#bindSubActions()
	 */
	@Override
	protected void bindSubActions() {
		super.bindSubActions();

		// One SubActionListener is created lazily and shared by all subactions, so their
		// selection, enabled and content changes all redraw this button.
		if (shallHandleSubActionSelection()) {
			for (PAction subAction : getAction().getSubactions()) {
				if (this.subActionListener == null) {
					this.subActionListener = new SubActionListener();
				}
				subAction.addListener(this.subActionListener);
			}
		}
	}

	/**
	 * @see AbstractParentActionUI#releaseSubActions()
	 */
	@Override
	protected void releaseSubActions() {
		super.releaseSubActions();

		for (PAction subAction : getAction().getSubactions()) {
			subAction.removeListener(this.subActionListener);
		}
	}

	/**
	 * @see AbstractParentActionUI#registerSubActionListener(PAction, IActionUI)
	 */
	@Override
	protected void registerSubActionListener(PAction subAction, IActionUI subActionUI) {
		super.registerSubActionListener(subAction, subActionUI);

		if (shallHandleSubActionSelection()) {
			if (this.subActionListener == null) {
				this.subActionListener = new SubActionListener();
			}
			// Only button components get the click listener; clicking one makes its subaction the
			// new face.
			if (subActionUI.getComponent() instanceof AbstractButton) {
				((AbstractButton) subActionUI.getComponent()).addActionListener(this.subActionListener);
			}
		}
	}

	/**
	 * @see AbstractParentActionUI#unregisterSubActionListener(PAction, IActionUI)
	 */
	@Override
	protected void unregisterSubActionListener(PAction subAction, IActionUI subActionUI) {
		super.unregisterSubActionListener(subAction, subActionUI);

		if (this.subActionListener != null) {
			if (subActionUI.getComponent() instanceof AbstractButton) {
				((AbstractButton) subActionUI.getComponent()).removeActionListener(this.subActionListener);
			}
		}
	}

	/**
	 * @see AbstractParentActionUI#getParentComponent()
	 */
	@Override
	protected JPopupMenu getParentComponent() {
		// Subaction components of this parent go into the button's popup menu.
		return getComponent().getPopupMenu();
	}

	protected ActionListener createButtonListener() {
		return new DropDownButtonListener();
	}

	protected PActionListener createActionListener() {
		return new ParentActionListener();
	}

	private PAction getSelectedSubAction(PAction action) {
		PAction[] subActions = action.getSubactions();
		if (subActions != null) {
			for (PAction subAction : action.getSubactions()) {
				if (subAction.isSelected()) {
					return subAction;
				}
			}
		}
		return null;
	}

	private boolean shallHandleSubActionSelection() {
		// A parent without a large icon lets its selected subaction represent the button.
		return getAction().getIcon(false) == null;
	}

	private class DropDownButtonListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent e) {
			PAction subAction = selectedAction;
			if (subAction != null) {
				log.debug("detected ui-trigger (button-click) to execute action " + subAction.getID());
				// The subaction runs with a UI context derived from this button.
				subAction.perform(ActionUIUtilities.getActionUIContext(getComponent()));
			}
		}
	}

	private class ParentActionListener implements PActionListener {

		@Override
		public void enabledStateChanged(boolean newState) {
			getComponent().setEnabled(newState);
		}

		@Override
		public void selectionStateChanged(boolean newState) {
			// For exclusive submenus the selected subaction is read again from the subactions
			// before the face is redrawn.
			if (PAction.ActionType.SubmenuExclusive.equals(getAction().getActionType())) {
				if (shallHandleSubActionSelection()) {
					selectedAction = getSelectedSubAction(getAction());
				}
				updateComponent();
			} else {
				updateComponent(getAction(), getComponent(), getScope());
			}
		}

		@Override
		public void contentChanged(String text, String tooltip, boolean iconsChanged) {
			updateComponent();
		}
	}

	private class SubActionListener implements PActionListener, ActionListener {

		@Override
		public void enabledStateChanged(boolean newState) {
			updateComponent();
		}

		@Override
		public void selectionStateChanged(boolean newState) {
			// Only the subaction turning on triggers re-selection; the deselect event of the
			// previous subaction is ignored, so the face changes once the new one reports itself
			// selected.
			if (newState && PAction.ActionType.SubmenuExclusive.equals(getAction().getActionType())) {
				selectedAction = getSelectedSubAction(getAction());
				updateComponent();
			}
		}
		
		@Override
		public void contentChanged(String text, String tooltip, boolean iconsChanged) {
			updateComponent();
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Maps the clicked popup button back to its subaction and makes that the face.
			selectedAction = findSubActionForComponent((Component) e.getSource());
			updateComponent();
		}
	}
}
