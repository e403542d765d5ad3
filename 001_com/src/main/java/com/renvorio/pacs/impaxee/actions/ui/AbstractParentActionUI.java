package com.renvorio.pacs.impaxee.actions.ui;

import com.renvorio.pacs.base.swing.util.ComponentUtil;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JMenu;

public class AbstractParentActionUI<C extends JComponent> extends
		AbstractActionUI<C> {

	private static final ALogger log = ALogger.getLogger(AbstractParentActionUI.class);
	
	private Collection<IActionUI> subActions;
	
	public AbstractParentActionUI(PAction action, C component, ActionUIScope scope) {
		super(action, component, scope);
	}
	
	@Override
	protected void bindSubActions() {
		// The list is reused across binds. Clearing it drops earlier entries without releasing
		// them.
		if(subActions == null) {
			subActions = new ArrayList<>();
		} else {
			subActions.clear();
		}
		
		IActionUI subActionUI;
		Container parent = getParentComponent();
		for(PAction subAction : getAction().getSubactions()) {
			// Separator entries carry no behaviour, so no UI is created for them.
			if("SEPARATOR".equals(subAction.getID())) {
				continue;
			}
			
			// A failure for one sub-action is logged and skipped, so the remaining sub-actions are
			// still bound.
			try {
				Component c = findComponentForSubAction(parent, subAction);
				// Sub-actions with no matching component in the parent get no UI and are not
				// tracked.
				if(c != null) {
					subActionUI = ActionUIFactory.createUI(subAction, c, getScope());
					if(subActionUI != null) {
						registerSubActionListener(subActionUI.getAction(), subActionUI);
						subActions.add(subActionUI);
					}
				}
			} catch (Exception e) {
				log.error("Creating action-ui for sub-action '"+subAction.getID()+"' failed!", e);
			}
		}
	}
	
	@Override
	protected void releaseSubActions() {
		if(subActions != null) {
			for(IActionUI subActionUI : subActions) {
				unregisterSubActionListener(subActionUI.getAction(), subActionUI);
				// Each sub-UI's listener is removed before that sub-UI is released.
				subActionUI.release(); // unbind subaction
			}
			subActions.clear();
		}
	}
	
	/**
	 * returns the container containing sub-components for sub-actions.
	 * <p>
	 * by default this is the button itself. for menus this method must return
	 * the menu-component itself, since the sub-components of the menu contain
	 * the sub-actions.
	 * 
	 * @return the parent container of sub-components for sub-actions
	 */
	protected Container getParentComponent() {
		return getComponent();
	}
	
	protected void registerSubActionListener(PAction subAction, IActionUI subActionUI) {
		// folder action has nothing to do with sub actions per default.
	}
	
	protected void unregisterSubActionListener(PAction subAction, IActionUI subActionUI) {
		// folder action has nothing to do with sub actions per default.
	}

	protected final Component findComponentForSubAction(Container parent, PAction subAction) {
		// Menu items of a JMenu sit in its popup menu, so getMenuComponents is used instead of
		// getComponents.
		Component[] components = (parent instanceof JMenu) 
			? ((JMenu) parent).getMenuComponents() 
			: parent.getComponents();
		// A null sub-action yields null without searching.
		if(components != null 
				&& subAction != null) {
			
			String actionID;
			for (Component c : components) {
				actionID = ComponentUtil.getComponentID(c);
				// The search is depth-first and returns the first component whose ID matches,
				// including components nested in child containers.
				if(subAction.getID().equals(actionID)) {
					return c;
					
				} else if(c instanceof Container) {
					// recursive find-call for sub-sub-actions!
					Component match = findComponentForSubAction((Container)c, subAction);
					if(match != null) {
						return match;
					}
				}
			}
		}
		return null;
	}
	
	protected final PAction findSubActionForComponent(Component c) {
		if(subActions != null) {
			// Only sub-actions that got a UI during binding are searched, matched by component ID.
			// Before the first bind this returns null.
			String name = ComponentUtil.getComponentID(c);
			if(name != null) {
				PAction action;
				for(IActionUI actionUI : subActions) {
					action = actionUI.getAction();
					if(name.equals(action.getID())) {
						return action;
					}
				}
			}
		}
		return null;
	}
}
