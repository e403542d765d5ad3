/*
 * Shows one hanging-protocol snapshot as a tree node with one ScreenTreeNode child per screen
 * layout of the snapshot's layout. The constructor first makes sure the snapshot has an order
 * hanging and a conditional hanging, each with one screen entry per screen layout, creating empty
 * ones where they are missing. It then builds the screen nodes and a settings panel, all sharing
 * the same hanging objects. Later, activation events from the screen children remove or re-add
 * each screen's entries in the snapshot. Screens added or duplicated afterwards go through the
 * tree model, which must be set by then.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.HangingProtocolManipulationHandler;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.IHangingProtocolDefinition;
import com.renvorio.pacs.impaxee.hanging.model.ILayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHangingScreen;
import com.renvorio.pacs.impaxee.hanging.runtime.ISnapshotDefinition;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.layout.StateLytScreen;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

public class SnapshotTreeNode extends ActivationStateTreeNode implements
		IHangingProtocolManipulationListener, IActivationStateTreeListener {

	private SnapshotSettingsPanel snapshotSettingsPanel;
	private ISnapshotDefinition snapshot;
	private ConditionalHanging conditionalHanging;
	private OrderHanging orderHanging;
	/**
	 * True when the snapshot had no conditional hanging at construction. kindOfHangingChanged
	 * updates it afterwards, and new screen nodes are created with the current value.
	 */
	private boolean isOrderHanging;
	private HangingProtocolManipulationHandler hangingProtocolManipulationHandler;
	/**
	 * Stays false until setAddToParentFinished(true), so hangingChanged does not touch the tree
	 * model before this node has been placed in it.
	 */
	private boolean addToParentFinished = false;

	public SnapshotTreeNode(Window parentWindow,
			IHangingProtocolDefinition hangingProtocolDefinition,
			ISnapshotDefinition snapshot,
			HangingProtocolManipulationHandler hangingProtocolManipulationHandler, IComponentFactory componentFactory) {
		super(componentFactory);
		this.snapshot = snapshot;
		this.parentWindow=parentWindow;
		this.hangingProtocolManipulationHandler = hangingProtocolManipulationHandler;
		// Registering here means hangingChanged can be called as soon as the constructor has run.
		this.hangingProtocolManipulationHandler.registerListener(this);
		conditionalHanging = snapshot.getConditionalHanging();
		// a snapshot without conditional hanging is treated as order hanging
		if (conditionalHanging != null)
			isOrderHanging = false;
		else
		{
			// An empty conditional hanging is attached even in order mode, so every screen node
			// always receives a ConditionalHangingScreen and switching modes later needs no setup.
			conditionalHanging = new ConditionalHanging();
			snapshot.setConditionalHanging(conditionalHanging);
			isOrderHanging = true;
		}

		// A missing order hanging is created, but unlike the conditional case this has no effect
		// on isOrderHanging.
		orderHanging = snapshot.getOrderHanging();
		if(orderHanging == null)
		{
			orderHanging = new OrderHanging();
			snapshot.setOrderHanging(orderHanging);
		}
		ILayoutDefinition layout = snapshot.getLayout();
		IScreenLayoutDefinition[] screenLayouts = layout.screenLayouts();
		// Screen s pairs with order and conditional entry s, and missing entries are appended. For
		// example, a layout with three screens and an order hanging holding one screen gets two
		// new order screens. The screen node is numbered s + 1, so numbering starts at one.
		for (int s = 0; s < screenLayouts.length; s++) {
			IScreenLayoutDefinition screenLayout = screenLayouts[s];
			OrderHangingScreen orderHangingScreen = orderHanging
					.getOrderHangingScreen(s);
			if (orderHangingScreen == null) {
				orderHangingScreen = new OrderHangingScreen();
				orderHanging.addOrderHangingScreen(orderHangingScreen);
			}
			ConditionalHangingScreen conditionalHangingScreen = conditionalHanging
					.getConditionalHangingScreen(s);
			if (conditionalHangingScreen == null) {
				conditionalHangingScreen = new ConditionalHangingScreen();
				conditionalHanging
						.addConditionalHangingScreen(conditionalHangingScreen);
			}
			ScreenTreeNode screenTreeNode = new ScreenTreeNode(parentWindow,
					snapshot.getLayout().getType(), screenLayout,
					orderHangingScreen, conditionalHangingScreen,
					isOrderHanging, s + 1,
					hangingProtocolManipulationHandler, componentFactory);
			add(screenTreeNode);
			screenTreeNode.addActivationStateTreeListener(this);
		}
		snapshotSettingsPanel = new SnapshotSettingsPanel(
				hangingProtocolDefinition, snapshot, isOrderHanging,
				hangingProtocolManipulationHandler, componentFactory);
		// Lets the settings panel reach back to this node.
		snapshotSettingsPanel.setOwner(this);
	}

	public SnapshotSettingsPanel getSnapshotSettingsPanel() {
		return snapshotSettingsPanel;
	}

	public String toString() {
		// The label is the localized snapshot text, an asterisk if the snapshot is a runtime
		// snapshot initialized from runtime, then a colon and the snapshot name.
		boolean initedFromRuntime = false;
		if (snapshot instanceof HangingProtocolSnapshotRuntime)
			initedFromRuntime = ((HangingProtocolSnapshotRuntime) snapshot)
					.isInitedFromRuntime();
		return Messages
				.getString("HangingDefinitionConfigurationSavePanel.Snapshot")
				+ (initedFromRuntime ? "*" : "")
				+ ": " + snapshot.getName();
	}

	public JPanel getPanel() {
		return snapshotSettingsPanel;
	}

	/**
	 * For any type other than variable, only the first screen child stays active. With three
	 * screens and a non-variable type, screen one is set active and screens two and three
	 * inactive. With variable, all three are active. Each changed child is reported to the model
	 * when one is set.
	 */
	public void screenLayoutTypeChanged(MainLayoutType screenlayoutType) {
		int count = 0;
		if (children != null)
			for (Object child : children) {
				if (child instanceof ScreenTreeNode) {
					if (screenlayoutType != MainLayoutType.variable
							&& count > 0)
						((ScreenTreeNode) child).setActive(false);
					else
						((ScreenTreeNode) child).setActive(true);
					((ScreenTreeNode) child)
							.screenLayoutTypeChanged(screenlayoutType);
					count++;
					if (model != null) {
						model.nodeChanged((TreeNode) child);
					}
				}
			}
	}

	public void kindOfHangingChanged(boolean isOrderHanging) {
		// Children are only told when the mode actually changes, and the field is updated after
		// them.
		if (this.isOrderHanging != isOrderHanging) {
			if (children != null)
				for (Object child : children) {
					if (child instanceof ScreenTreeNode) {
						((ScreenTreeNode) child)
								.kindOfHangingChanged(isOrderHanging);
					}
				}
			this.isOrderHanging = isOrderHanging;
		}
	}

	public String getSnapshotName() {
		return snapshot.getName();
	}
	
	/**
	 * Copies the screen layout at screenIndex and appends the copy to the snapshot's layout. It
	 * then adds a screen node that uses clones of that index's order and conditional screens. An
	 * index outside the range is only logged.
	 */
	void duplicateScreen(int screenIndex)
	{
		IScreenLayoutDefinition[] screenLayouts=snapshot.getLayout().screenLayouts();
		
		if(screenIndex>=0 && screenIndex<screenLayouts.length)
		{
			IScreenLayoutDefinition duplicatedScreenLayout=screenLayouts[screenIndex].createCopy();
			getSnapshot().getLayout().appendScreenLayout(duplicatedScreenLayout);
			addScreen(snapshotSettingsPanel.getScreenLayoutType(), 
							duplicatedScreenLayout, 
							orderHanging.getOrderHangingScreen(screenIndex).clone(), 
							conditionalHanging.getConditionalHangingScreen(screenIndex).clone());
		}
		else
			ALogger.getLogger(getClass()).warn("Invalid screen index: {} not in [0,{})", screenIndex, screenLayouts.length);
	}
	
	/**
	 * Adds a screen with fresh, empty order and conditional hanging screens. This method does not
	 * append screenLayout to the snapshot's layout itself.
	 */
	void addScreen(MainLayoutType mainLayoutType,
			IScreenLayoutDefinition screenLayout) {

		OrderHangingScreen newOrderHangingScreen = new OrderHangingScreen();
		ConditionalHangingScreen newConditionalHangingScreen = new ConditionalHangingScreen();
		addScreen(mainLayoutType, screenLayout, newOrderHangingScreen, newConditionalHangingScreen);
	}
	
	/**
	 * Appends both hanging screens and numbers the node one past the current child count. It pads
	 * displays up to the count the main layout type requires, then inserts the node last. model
	 * must be non-null here.
	 */
	private void addScreen(MainLayoutType mainLayoutType,
			IScreenLayoutDefinition screenLayout,
			OrderHangingScreen newOrderHangingScreen,
			ConditionalHangingScreen newConditionalHangingScreen) {

		orderHanging.addOrderHangingScreen(newOrderHangingScreen);
		conditionalHanging
				.addConditionalHangingScreen(newConditionalHangingScreen);

		ScreenTreeNode newScreenTreeNode = new ScreenTreeNode(parentWindow,
				mainLayoutType, screenLayout, newOrderHangingScreen,
				newConditionalHangingScreen, isOrderHanging, this
						.getChildCount() + 1,
				hangingProtocolManipulationHandler, componentFactory);
		newScreenTreeNode.setModel(model);
		int displayCount=StateLytScreen.getRequiredDisplayCount(mainLayoutType, screenLayout.getHorizontalXVertical());
		// If the layout has one display and the type needs two, one 1x1 display with the default
		// plugin is added.
		for(int displayIndex=screenLayout.displayLayoutCount();displayIndex<displayCount;displayIndex++)// make sure you have at least as many displaylayouts as needed by the mainlayouttype
			newScreenTreeNode.addDisplay(mainLayoutType, "1x1", PluginName.DEFAULT.getPluginName());

		model.insertNodeInto(newScreenTreeNode, this, this.getChildCount());
		newScreenTreeNode.addActivationStateTreeListener(this);
	}

	public ISnapshotDefinition getSnapshot() {
		return snapshot;
	}

	/**
	 * Acts only on a ScreenTreeNode that is a direct child. Deactivation removes its order screen,
	 * conditional screen and screen layout from the snapshot. Reactivation adds them back through
	 * the add and append calls, so in those lists the screen goes to the end while its tree
	 * position stays the same.
	 */
	public void activationChanged(ActivationStateTreeNode activationStateTreeNode) {
		if (activationStateTreeNode instanceof ScreenTreeNode) {
			for (Object child : children) {
				if (child == activationStateTreeNode) {
					if (!activationStateTreeNode.isActive()) {
						orderHanging.removeOrderHangingScreen(((ScreenTreeNode) activationStateTreeNode).getOrderScreen());
						conditionalHanging.removeConditionalHangingScreen(((ScreenTreeNode) activationStateTreeNode).getConditionalHangingScreen());
						snapshot.getLayout().removeScreenLayout(((ScreenTreeNode) activationStateTreeNode).getScreenLayout());
					}
					else {
						orderHanging.addOrderHangingScreen(((ScreenTreeNode) activationStateTreeNode).getOrderScreen());
						conditionalHanging.addConditionalHangingScreen(((ScreenTreeNode) activationStateTreeNode).getConditionalHangingScreen());
						snapshot.getLayout().appendScreenLayout(((ScreenTreeNode) activationStateTreeNode).getScreenLayout());
					}
				}
			}
		}
	}

	public void hangingChanged() {
		// Skipped until the node has been added to its parent, because the tree model may not be
		// usable before then.
		if (addToParentFinished)
			model.nodeChanged(this);
	}

	/**
	 * Called once the node is in the tree, which enables the refreshes in hangingChanged.
	 */
	public void setAddToParentFinished (boolean addToParentFinished) {
		this.addToParentFinished = addToParentFinished;
		
	}

	
}
