/*
 * Binds a non-executable parent action to a DropDownBox whose face shows one chosen sub-action,
 * the selectedAction field. The box's popup menu is the parent component for the sub-action UIs.
 * The face starts as the selected sub-action, or as the first one when none is selected, and
 * pressing the box performs it. Listeners on the parent action, on each sub-action and on each
 * sub-action's button change selectedAction and redraw the box through updateComponent. bind may
 * enlarge the preferred size, and release undoes only that change.
 */
package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionListener;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.listtext.swingx.controls.DropDownBox;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

public class DropDownBoxActionUI extends AbstractParentActionUI<DropDownBox> {

	private static final ALogger log = ALogger.getLogger(DropDownBoxActionUI.class);
	
	private PActionListener actionListener;

	private SubActionListener subActionListener;
	private ActionListener buttonListener;
	/**
	 * Null only when no sub-action is selected and the parent has no sub-actions; updateComponent
	 * then blanks the box.
	 */
	private PAction selectedAction;

	/**
	 * Records that bind overrode the preferred size, so release resets only a size it set itself.
	 */
	private boolean prefSizeSet = false;

	public DropDownBoxActionUI(PAction action, DropDownBox box, ActionUIScope scope) {
		super(action, box, scope);

		assert !ActionUIUtilities.isExecutable(action) : "create dropdown-box action-ui error: action must not be executable!";

		// The face sub-action is chosen before bind() runs.
		selectedAction = getSelectedSubAction(action);
		if (selectedAction == null && ActionUIUtilities.hasSubActions(action)) {
			selectedAction = action.getSubactions()[0];
		}
		bind();
	}

	@Override
	public void bind() {
		super.bind();

		// True when the caption is empty or the scope is not VisMenu; for example, a preferred
		// size of 24x24 becomes 34x32.
		if (shouldAdjustNimbusSize()) {
			Dimension prefSize = getComponent().getPreferredSize();
			prefSize.width += 10;
			prefSize.height += 8;
			getComponent().setPreferredSize(prefSize);
			prefSizeSet = true;
		}
	}

	@Override
	public void release() {
		if (prefSizeSet) {
			// Setting null returns the box to computing its own preferred size.
			getComponent().setPreferredSize(null);
			prefSizeSet = false;
		}

		super.release();
	}

	@Override
	protected void registerListeners(PAction a, DropDownBox box) {
		// Listeners are created once and reused, so unregisterListeners removes the same instances
		// it added.
		if (actionListener == null) actionListener = createActionListener();
		if (buttonListener == null) buttonListener = createButtonListener();
		a.addListener(actionListener);
		box.addActionListener(buttonListener);
	}

	@Override
	protected void unregisterListeners(PAction a, DropDownBox box) {
		if (actionListener != null) a.removeListener(actionListener);
		if (buttonListener != null) box.removeActionListener(buttonListener);
	}

	@Override
	protected void updateComponent(PAction a, DropDownBox box, ActionUIScope scope) {
		super.updateComponent(a, box, scope);

		if (selectedAction == null) {
			box.setText(null);
			box.setToolTipText(null);
			box.setIcon(null);
			box.setRolloverIcon(null);
			box.setDisabledIcon(null);
		    box.setSelectedActionID(null);
		} else {
			// Small icons are used only in the VisMenu and Other scopes.
			boolean smallIcon = scope == ActionUIScope.VisMenu || scope == ActionUIScope.Other;
			
			Icon icon = selectedAction.getIcon(smallIcon);
			Icon hoverIcon = selectedAction.getPopupIcon(smallIcon);
			Icon disabledIcon = selectedAction.getDisabledIcon(smallIcon);

			// The caption appears only when the sub-action has no icon.
			box.setText(icon == null ? selectedAction.getCaption() : null);
			box.setToolTipText(AbstractPAction.getTooltipTextWithShortcut(selectedAction));
			// Marks the box selected only while its face sub-action is the parent's selected
			// sub-action.
			box.setSelected(selectedAction == getSelectedSubAction(getAction()));
			box.setSelectedActionID(selectedAction.getID());
			box.setIcon(icon);
			box.setDisabledIcon(disabledIcon);
			
			box.setRolloverIcon(hoverIcon);
			box.setRolloverSelectedIcon(hoverIcon);

			// A disabled parent disables the whole box. If only the face sub-action is disabled,
			// the box is disabled and setDropDownEnabled is then applied. Neither branch
			// re-enables the box.
			if (!a.isEnabled()) { // disabled actions have priority, submenu will not be active if parent itself is disabled
				box.setEnabled(false);
			}else if (!selectedAction.isEnabled()) {
				box.setEnabled(false);
				box.setDropDownEnabled();
			}

			if (ActionUIScope.DisplayToolbar.equals(scope)) {
				box.setIconScalingEnabled(true);
			}
		}
	}

	@Override
	protected void bindSubActions() {
		super.bindSubActions();
		// All sub-actions share one listener, created on the first pass.
		for (PAction subAction : getAction().getSubactions()) {
			if (subActionListener == null) {
				subActionListener = new SubActionListener();
			}
			subAction.addListener(subActionListener);
		}
	}

	@Override
	protected void releaseSubActions() {
		super.releaseSubActions();
		for (PAction subAction : getAction().getSubactions()) {
			subAction.removeListener(subActionListener);
		}
	}

	@Override
	protected void registerSubActionListener(PAction subAction, IActionUI subActionUI) {
		super.registerSubActionListener(subAction, subActionUI);
		if (subActionListener == null) {
			subActionListener = new SubActionListener();
		}
		// Sub-action buttons report presses here, so the pressed one becomes the face.
		if (subActionUI.getComponent() instanceof AbstractButton) {
			((AbstractButton)subActionUI.getComponent()).addActionListener(subActionListener);
		}
	}

	@Override
	protected void unregisterSubActionListener(PAction subAction, IActionUI subActionUI) {
		super.unregisterSubActionListener(subAction, subActionUI);
		if (subActionListener != null) {
			if (subActionUI.getComponent() instanceof AbstractButton) {
				((AbstractButton)subActionUI.getComponent()).removeActionListener(subActionListener);
			}
		}
	}

	@Override
	protected JPopupMenu getParentComponent() {
		return getComponent().getPopupMenu();
	}

	protected ActionListener createButtonListener() {
		return new DropDownBoxListener();
	}

	protected PActionListener createActionListener() {
		return new ParentActionListener();
	}

	private PAction getSelectedSubAction(PAction action) {
		for (PAction a : action.getSubactions()) {
			if (a.isSelected()) {
				return a;
			}
		}
		return null;
	}

	private boolean shouldAdjustNimbusSize() {
		String caption = getComponent().getText();
		return caption == null || caption.length() == 0 || !ActionUIScope.VisMenu.equals(getScope());
	}

	private class DropDownBoxListener implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent aE) {
			// Reads the field once, so the null check and the call use the same sub-action.
			PAction subAction = selectedAction;
			if (subAction != null) {
				log.debug("detected ui-trigger (button-click) to execute action " + subAction.getID());
				// The sub-action is performed with a context taken from the box component.
				subAction.perform(ActionUIUtilities.getActionUIContext(getComponent()));
			}
		}

	}

	private class ParentActionListener implements PActionListener {

		@Override
		public void enabledStateChanged(boolean newState) {
			// An enabled-state change only toggles enabled and skips the full refresh.
			getComponent().setEnabled(newState);
		}

		@Override
		public void selectionStateChanged(boolean newState) {
			updateComponent(getAction(), getComponent(), getScope());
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
			// Acts only when a sub-action becomes selected under an exclusive submenu; deselection
			// events leave the face unchanged.
			if (newState && PAction.ActionType.SubmenuExclusive.equals(getAction().getActionType())) { // set parent action icon according to selected icon, only for exclusive radiobutton actions
				selectedAction = getSelectedSubAction(getAction());
				updateComponent();
			}
		}

		@Override
		public void contentChanged(String text, String tooltip, boolean iconsChanged) {
			updateComponent();
		}

		@Override
		public void actionPerformed(ActionEvent aE) {
			// The pressed component is mapped back to its sub-action, which becomes the new face
			// before the redraw.
			selectedAction = findSubActionForComponent((Component)aE.getSource());
			updateComponent();
		}
	}
}
