/*
 * Models one numbered display as a node in the hanging-protocol editor tree. It builds a
 * scrollable panel with display settings on top and, below, one tab per display-set condition rule
 * plus add and delete buttons. Edits from the settings panel and the rule panels go through a
 * private dispatcher that notifies both the caller's listener and this node, so hangingChanged
 * refreshes the node in its tree model. When its layout is a runtime layout, the node can also
 * test conditions against the live display set. An order hanging switches rule editing off.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.HangingProtocolManipulationListenerDispatcher;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IConditionEvaluator;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.Condition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetConditionRule;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.ScreenLayoutRuntime;
import com.renvorio.pacs.listtext.lta.base.LTAUtil;
import com.renvorio.pacs.listtext.swingx.util.message.IMessageHandler;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

@SuppressWarnings("serial")
public class DisplayTreeNode extends AbstractTreeNode implements
		IHangingProtocolManipulationListener, IConditionEvaluator {

	/**
	 * Display number, used only for the node label in toString.
	 */
	private int display;
	/**
	 * Holds the panel of the last rule built in the constructor loop, or null when the condition
	 * set had no rules; panels made later by the add action are not stored here.
	 */
	private CreateAbstractConditionPanel conditionPanel;
	private DisplaySettingsPanel displaySettingsPanel;
	private JPanel panel;
	private ConditionButtonsPanel conditionButtonsPanel;
	private JTabbedPane tabbedPane;
	private DisplaySetCondition displaySetCondition;
	private IDisplayLayoutDefinition displayLayout;

	/**
	 * Shared by the settings panel and every rule panel, so that one manipulation reaches all
	 * registered listeners.
	 */
	private HangingProtocolManipulationListenerDispatcher hangingProtocolManipulationListenerDispatcher;

	public DisplayTreeNode(Window parentWindow, MainLayoutType mainLayoutType,
			DisplaySetCondition displaySetCondition,
			IDisplayLayoutDefinition displayLayout,
			IHangingProtocolManipulationListener l,
			IComponentFactory componentFactory, int display,
			boolean isOrderHanging) {
		super(componentFactory);
		this.display = display;
		this.displayLayout = displayLayout;
		this.displaySetCondition = displaySetCondition;
		// The inherited factory field is what createConditionPanel and the add action's error
		// dialog read.
		this.componentFactory = componentFactory;

		// The external listener is registered before this node, so both are notified of each
		// change made through the dispatcher.
		this.hangingProtocolManipulationListenerDispatcher = new HangingProtocolManipulationListenerDispatcher();
		this.hangingProtocolManipulationListenerDispatcher.registerListener(l);
		this.hangingProtocolManipulationListenerDispatcher.registerListener(this);

		displaySettingsPanel = new DisplaySettingsPanel(mainLayoutType,
				displayLayout, componentFactory,
				hangingProtocolManipulationListenerDispatcher);

		tabbedPane = componentFactory.createTabbedPane(JTabbedPane.TOP,
				JTabbedPane.SCROLL_TAB_LAYOUT);
		// Each existing rule gets its own tab, in rule order; the delete action depends on tab
		// index matching rule index.
		for (DisplaySetConditionRule condition : displaySetCondition.rules()) {
			conditionPanel = createConditionPanel(condition);
			addCondition(condition, tabbedPane, conditionPanel);
		}

		conditionButtonsPanel = new ConditionButtonsPanel(componentFactory,
				new AddSeriesConditionAction(), new DeleteSeriesConditionAction());

		JPanel lowerPanel = new JPanel(new BorderLayout());
		lowerPanel.setOpaque(false);
		lowerPanel.add(tabbedPane, BorderLayout.CENTER);
		lowerPanel.add(conditionButtonsPanel, BorderLayout.SOUTH);

		JPanel componentsPanel = ComponentFactory.instance.createPanel(new BorderLayout());

		componentsPanel.add(lowerPanel, BorderLayout.CENTER);
		componentsPanel.add(displaySettingsPanel, BorderLayout.NORTH);

		// scroll pane
		JScrollPane scrollPane = componentFactory.createScrollPane(
				componentsPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED, Boolean.TRUE,
				Boolean.FALSE);

		scrollPane.getViewport().add(componentsPanel);

        panel = ComponentFactory.instance.createPanel(new BorderLayout());
        panel.add(scrollPane);

		// Runs last because kindOfHangingChanged dereferences conditionButtonsPanel and reads
		// conditionPanel, both set above.
		kindOfHangingChanged(isOrderHanging);
	}

	/**
	 * Builds a rule editor wired to the shared dispatcher and to this node, using the inherited
	 * parent window and factory.
	 */
	private CreateAbstractConditionPanel createConditionPanel(
			DisplaySetConditionRule condition) {
		return new CreateAbstractConditionPanel(this.parentWindow,
				Messages.getString("DisplayTreeNode.DisplayConditionSets"),
				condition, this.componentFactory,
				this.hangingProtocolManipulationListenerDispatcher, this);
	}

	@Override
	public String toString() {
		return Messages.getString("MyTreeNode.Display") + " " + display; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public DisplaySettingsPanel getDisplaySettingsPanel() {
		return this.displaySettingsPanel;
	}

    @Override
    public JPanel getPanel() {
        return panel;
    }

	/**
	 * A screen layout change passes null for the orientation value that displayLayoutChanged
	 * supplies.
	 */
	public void screenLayoutTypeChanged(MainLayoutType screenLayoutType) {
		this.getDisplaySettingsPanel().setLayout(screenLayoutType, null);
	}

	public void displayLayoutChanged(MainLayoutType screenLayoutType,
			String horizontalXVertical) {
		this.displaySettingsPanel.setLayout(screenLayoutType,
				horizontalXVertical);
	}

	public DisplaySetCondition getDisplaySetCondition() {
		return this.displaySetCondition;
	}

	/**
	 * Order hanging disables editing: for isOrderHanging true, enable is false and both the stored
	 * rule panel and the buttons are disabled.
	 */
	public void kindOfHangingChanged(boolean isOrderHanging) {
		boolean enable = !isOrderHanging;

		if (conditionPanel != null) {
			setEnabled(conditionPanel, enable);
		}
		conditionButtonsPanel.enableButtons(enable);

		checkForWarningsAndErrors();
	}

	/**
	 * Walks the component tree recursively, because setEnabled on a container does not reach its
	 * children.
	 */
	private void setEnabled(Component comp, boolean enabled) {
		comp.setEnabled(enabled);
		if (comp instanceof Container) {
			Container container = (Container)comp;
			for (Component comp2 : container.getComponents()) {
				setEnabled(comp2, enabled);
			}
		}
	}

	public IDisplayLayoutDefinition getDisplayLayout() {
		return displayLayout;
	}

	/**
	 * Called through the dispatcher after each manipulation; model is null until the node is
	 * placed in a tree model, and then the model is told to refresh this node.
	 */
	@Override
	public void hangingChanged()
	{
		checkForWarningsAndErrors();
		if (this.model != null) {
			model.nodeChanged(this);
		}
	}

	/**
	 * Returns null when the parent is not a ScreenTreeNode, including when the node has no parent.
	 */
	public ScreenTreeNode getScreenNode() {
		TreeNode node = super.getParent();
		if (node instanceof ScreenTreeNode) {
			return (ScreenTreeNode) node;
		}
		return null;
	}

	/**
	 * Always clears this node's own warning flag, since a display node reports no warnings or
	 * errors.
	 */
	private void checkForWarningsAndErrors() {
		// no warnings or errors for a display node
		setHasWarningSelf(false);
	}

	/**
	 * True only when the layout is a DisplayLayoutRuntime that already has both a display set and
	 * a screen layout runtime.
	 */
	@Override
	public boolean isEvaluationPossible() {
		if (this.displayLayout instanceof DisplayLayoutRuntime) {
			DisplayLayoutRuntime displayLayoutRuntime = (DisplayLayoutRuntime) this.displayLayout;
			return (displayLayoutRuntime.getDisplaySet() != null && displayLayoutRuntime
					.getScreenLayoutRuntime() != null);
		}
		return false;
	}

	/**
	 * Returns true when no evaluation is possible, so no rule is filtered out; otherwise it
	 * follows the screen layout runtime through the hanging snapshot and definition up to the
	 * protocol runtime and matches the display set against the conditions.
	 */
	@Override
	public boolean meetsConditions(Iterable<Condition> conditions) {
		if (this.displayLayout instanceof DisplayLayoutRuntime) {
			DisplayLayoutRuntime displayLayoutRuntime = (DisplayLayoutRuntime) this.displayLayout;
			IDisplaySet ds = displayLayoutRuntime.getDisplaySet();
			ScreenLayoutRuntime screenLayoutRuntime = displayLayoutRuntime
					.getScreenLayoutRuntime();
			if (ds != null && screenLayoutRuntime != null) {
				HangingProtocolRuntime hangingCase = screenLayoutRuntime
						.getLayoutRuntime().getHangingSnapshot()
						.getHangingDefinitionRuntime()
						.getHangingProtocolRuntime();
				return HangingUtil.matches(ds, hangingCase, conditions);
			}
		}

		return true;
	}

	/**
	 * Assigns the parent field directly, and recomputes state when the node is attached under an
	 * ActivationStateTreeNode.
	 */
	@Override
	public void setParent(MutableTreeNode newParent) {
		this.parent = newParent;
		if (newParent instanceof ActivationStateTreeNode) {
			hangingChanged();
		}
	}

	/**
	 * Only the stored rule panel is deregistered here, in addition to the superclass cleanup.
	 */
	@Override
	public void deregisterListeners() {
		super.deregisterListeners();
		if (conditionPanel != null) {
			conditionPanel.deregisterListener();
		}
	}

	/**
	 * Asks for a new rule name, creates the rule in the model and appends a matching tab; a name
	 * that is not allowed shows an error dialog and adds nothing.
	 */
	private class AddSeriesConditionAction extends AbstractAction {

		public AddSeriesConditionAction() {
			super(Messages.getString("DisplayTreeNode.AddRule")); //$NON-NLS-1$
			this.putValue(SHORT_DESCRIPTION,
					Messages.getString("DisplayTreeNode.AddRule.ToolTip")); //$NON-NLS-1$
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			String conditionName = JOptionPane
					.showInputDialog(
							LTAUtil.getMainWindow(),
							Messages.getString("DisplayTreeNode.NameOfNewRule") + ":" //$NON-NLS-1$ //$NON-NLS-2$
							);
			// The dialog returns null when the user cancels, and then nothing happens.
			if (conditionName != null) {
				if (isNameAllowedForCondition(conditionName)) {
					DisplaySetConditionRule condition = displaySetCondition
							.createRule(conditionName);
					addCondition(condition, tabbedPane, createConditionPanel(condition));
				} else {
					componentFactory
							.showErrorDialog(
									IMessageHandler.DEFAULT_ERROR_TITLE,
									Messages.getString("HangingProtocolTreeNode.ErrorMessageNonUniqueHangingConditionName"), panel); //$NON-NLS-1$
				}
			}
		}

	}

	/**
	 * Deletes the rule shown in the selected tab after the user confirms.
	 */
	private class DeleteSeriesConditionAction extends AbstractAction {

		public DeleteSeriesConditionAction() {
			super(Messages.getString("DisplayTreeNode.DeleteRule")); //$NON-NLS-1$
			this.putValue(SHORT_DESCRIPTION,
					Messages.getString("DisplayTreeNode.DeleteRule.ToolTip")); //$NON-NLS-1$
		}

		/**
		 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
		 */
		public void actionPerformed(ActionEvent e) {
			// Proceeds only when okCancel returns 0.
			if (Message.okCancel(Messages.getString("DisplayTreeNode.DeleteRule.Title"), Messages.getString("DisplayTreeNode.DeleteRule.Question")) == 0) { //$NON-NLS-1$ //$NON-NLS-2$
				int selectedIndex = tabbedPane.getSelectedIndex();
				// selectedIndex is -1 when there are no tabs, so an empty set is left unchanged.
				if (selectedIndex >= 0) {
					deleteCondition(selectedIndex, tabbedPane);
					// The tab index is reused as the rule index, which holds only while tabs stay
					// in the same order as the rules.
					displaySetCondition.removeRule(selectedIndex);
				}
			}
		}
	}

}
