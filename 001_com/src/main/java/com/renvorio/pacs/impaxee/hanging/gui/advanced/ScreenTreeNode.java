/*
 * Represents one screen of a hanging definition as a tree node whose children are display nodes.
 * It keeps three things in step: the screen layout definition, the conditional screen's display
 * set conditions, and the child nodes in the tree model. The constructor builds one child per
 * existing display layout. Layout changes then activate, deactivate or append displays until the
 * count required by the chosen layout is met, mirroring each change into the layout and conditions
 * and notifying the listener. The change methods and addDisplay call the inherited tree model, so
 * it must be set before they run.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IScreenLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHangingScreen;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplaySetCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.OrderHangingScreen;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.layout.StateLytScreen;

import java.awt.Window;

import javax.swing.JPanel;
import javax.swing.tree.TreeNode;

public class ScreenTreeNode extends ActivationStateTreeNode {

	private ScreenSettingsPanel screenSettingsPanel;
	/**
	 * One-based position of this screen, shown in the node label.
	 */
	private int number;
	private IHangingProtocolManipulationListener imageHangingChangeListener;
	private IScreenLayoutDefinition screenLayout;
	private ConditionalHangingScreen conditionalHangingScreen;
	private OrderHangingScreen orderHangingScreen;
	/**
	 * Current kind of hanging, compared in kindOfHangingChanged so that only a real change is
	 * passed on.
	 */
	private boolean isOrderHanging;
	
	public ScreenTreeNode(Window parentWindow, MainLayoutType mainLayoutType, IScreenLayoutDefinition screenLayout, OrderHangingScreen orderHangingScreen, ConditionalHangingScreen conditionalHangingScreen, boolean isOrderHanging, int number, IHangingProtocolManipulationListener listener, IComponentFactory componentFactory) {
		super(componentFactory);
		this.parentWindow = parentWindow;
		screenSettingsPanel = new ScreenSettingsPanel(mainLayoutType, screenLayout, orderHangingScreen, isOrderHanging, listener, componentFactory);
		this.number = number;
		imageHangingChangeListener = listener;
		this.componentFactory = componentFactory;
		this.screenLayout = screenLayout;
		this.conditionalHangingScreen = conditionalHangingScreen;
		this.orderHangingScreen = orderHangingScreen;
		this.isOrderHanging = isOrderHanging;
		
		// The settings panel is told its owner and registered for activation events, so it follows
		// this node's active state.
		screenSettingsPanel.setOwner(this);
		addActivationStateTreeListener(screenSettingsPanel);
		IDisplayLayoutDefinition[] displayLayouts = screenLayout.displayLayouts();
		
		for (int d = 0; d < displayLayouts.length; d++) {
			// Conditions are paired with displays by index. A null result means no condition is
			// stored, so a new empty one is created and appended.
			DisplaySetCondition dsc = conditionalHangingScreen.getDisplaySetCondition(d);
			
			if (dsc == null) {
				dsc = new DisplaySetCondition();
				conditionalHangingScreen.addDisplaySetCondition(dsc);
			}
			// Display nodes are numbered from 1, so index 0 becomes display 1.
			add(new DisplayTreeNode(parentWindow, mainLayoutType, dsc, displayLayouts[d], listener, componentFactory, d + 1, isOrderHanging));
		}

	}
	
	public ScreenSettingsPanel getScreenSettingsPanel() {
		return screenSettingsPanel;
	}
	
	@Override
	public String toString() {
		return Messages.getString("HangingDefinitionConfigurationSavePanel.Screen") + " " + number;
	}

	@Override
	public JPanel getPanel() {
		return screenSettingsPanel;
	}
	
	/**
	 * Resets the screen to a 1x1 layout. The panel and the children get the new type only while
	 * this screen is active, but every display node is refreshed in the model either way.
	 */
	public void screenLayoutTypeChanged(MainLayoutType mainLayoutType) {
		if (isActive()) {
			getScreenSettingsPanel().setScreenLayout(mainLayoutType, "1x1", null, true);			
		}
		screenLayoutChanged("1x1");
		if (children != null) {
			for (Object child : children) {
				if (child instanceof DisplayTreeNode) {
					if (isActive()) {
						((DisplayTreeNode)child).screenLayoutTypeChanged(mainLayoutType);
					}
					model.nodeChanged((TreeNode)child);
				}
			}
		}		
	}

	public void screenLayoutChanged(String horizontalXVertical) {
		int count = 0;
		// Number of displays the current screen layout type needs for this "HxV" layout string.
		int displayCount = StateLytScreen.getRequiredDisplayCount(getScreenSettingsPanel().getCurrentScreenLayoutType(), horizontalXVertical);
		
		if (children != null) {
			for (Object child : children) {
				if (child instanceof DisplayTreeNode) {
					// While the screen is active, the first displayCount display children are kept
					// active. Any that were inactive are re-added to the layout and conditions.
					// Every other active child is deactivated, and its condition is removed only
					// if its layout was actually removed.
					if (isActive() && count < displayCount) {
						if (!((DisplayTreeNode)child).isActive()) {
							screenLayout.appendDisplayLayout(((DisplayTreeNode)child).getDisplayLayout());
							conditionalHangingScreen.addDisplaySetCondition(((DisplayTreeNode)child).getDisplaySetCondition());
							if (imageHangingChangeListener != null) {
								imageHangingChangeListener.hangingChanged();
							}
						}
						((DisplayTreeNode)child).setActive(true);
					} else if (((DisplayTreeNode)child).isActive()){
						((DisplayTreeNode)child).setActive(false);
						if (screenLayout.removeDisplayLayout(((DisplayTreeNode)child).getDisplayLayout())) {
							conditionalHangingScreen.removeDisplaySetCondition(((DisplayTreeNode)child).getDisplaySetCondition());
							if (imageHangingChangeListener != null) {
								imageHangingChangeListener.hangingChanged();
							}
						}
					}
					// Counts every display child, whether active or not. With 1 display child and
					// a displayCount of 3, count ends at 1, so the loop below appends 2 new
					// displays.
					count++;
					model.nodeChanged((TreeNode)child);
				}
			}
		}
		
		// New displays use the panel's selected stripe layout, or 1x1 when none is selected.
		String defaultHorizontalXVertical = screenSettingsPanel.getSelectedStripeDisplayLayout();
		
		if (defaultHorizontalXVertical == null) {
			defaultHorizontalXVertical = "1x1";
		}
		// add displays until the layout's required display count is reached
		for (; count < displayCount; count++) {
			addDisplay(screenSettingsPanel.getCurrentScreenLayoutType(), defaultHorizontalXVertical, PluginName.DEFAULT.getPluginName());
		}				
	}

	/**
	 * Forwards a display layout change to each display child and refreshes it in the tree.
	 */
	public void displayLayoutChanged(MainLayoutType screenLayoutType, String horizontalXVertical) {
		if (children != null) {
			for (Object child : children) {
				if (child instanceof DisplayTreeNode) {
					((DisplayTreeNode)child).displayLayoutChanged(screenLayoutType, horizontalXVertical);
					model.nodeChanged((TreeNode)child);
				}
			}
		}
	}

	public void kindOfHangingChanged(boolean isOrderHangingNew) {
		if (isOrderHanging != isOrderHangingNew) {
			if (children != null) {
				for (Object child : children) {
					if (child instanceof DisplayTreeNode) {
						((DisplayTreeNode)child).kindOfHangingChanged(isOrderHangingNew);
					}
				}
			}
			// The panel is updated after the children, and the stored flag is updated last.
			if (screenSettingsPanel != null) {
				screenSettingsPanel.kindOfHangingChanged(isOrderHangingNew);
			}
			isOrderHanging = isOrderHangingNew;
		}
	}

	public void addDisplay(MainLayoutType mainLayoutType, String horizontalXVertical, String pluginName) {
		// The layout entry is appended first so the new node can wrap it. A matching empty
		// condition is then appended, keeping the layout and conditions lists paired.
		IDisplayLayoutDefinition displayLayout = screenLayout.appendDisplayLayout(horizontalXVertical);
		
		displayLayout.setPluginName(pluginName);
		
		DisplaySetCondition newDisplaySetCondition = new DisplaySetCondition();
		
		conditionalHangingScreen.addDisplaySetCondition(newDisplaySetCondition);
		
		DisplayTreeNode newDisplayTreeNode = new DisplayTreeNode(parentWindow, mainLayoutType, newDisplaySetCondition, displayLayout, imageHangingChangeListener, componentFactory, getChildCount() + 1, isOrderHanging);
		// Inserting through the model places the node last and notifies tree listeners. setModel
		// follows so the new node can issue its own updates.
		model.insertNodeInto(newDisplayTreeNode, this, getChildCount());		
		
		newDisplayTreeNode.setModel(model);
	}

	public OrderHangingScreen getOrderScreen() {
		return orderHangingScreen;
	}

	/**
	 * This is the same conditions object that screenLayoutChanged and addDisplay add to and remove
	 * from.
	 */
	public ConditionalHangingScreen getConditionalHangingScreen() {
		return conditionalHangingScreen;
	}

	public IScreenLayoutDefinition getScreenLayout() {
		return screenLayout;
	}
	
}
