/*
 * Builds one Swing action for each behaviour a FlexiblePanel allows and keeps those actions in
 * step with the panel. The constructor fills a four-slot array, in a fixed order, according to
 * option bits, and each action calls setBehaviour on the panel. When stateChanged is notified with
 * the panel as event source, it disables the action whose slot matches the panel's current
 * behaviour and enables the rest. Slots for behaviours not chosen in the options stay null and are
 * skipped.
 */
package com.dordarex.gui.util.panel.flexible;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Provides the actions to switch the behaviour of a FlexiblePanel and
 * disables the action belonging to the current behaviour.
 */
public abstract class AbstractBehaviourControl implements ChangeListener {

    private static final int POPUP_STATE_INDEX = 0;
    private static final int DIALOG_STATE_INDEX = 1;
    private static final int DOCKED_STATE_INDEX = 2;
    private static final int INVISIBLE_STATE_INDEX = 3;

    /**
     * The array length is derived from the highest index, so any added slot must have an index at
     * or below this constant.
     */
    private static final int LAST_STATE_INDEX = INVISIBLE_STATE_INDEX;
    
    /**
     * Indexed by the slot constants above, so subclasses can read the actions in a fixed order:
     * popup, dialog, docked, invisible.
     */
    protected Action orderedActions[] = null;
    
    protected FlexiblePanel flexiblePanel;
    
    /**
     * These icons are loaded once per class, scaled to 70 percent, and shared by every instance.
     */
    private static final Icon POPUP_ICON = IconUtil.scaleIcon(IAIconFactory.DEFAULT_FACTORY.loadIcon("Popup.svg"), 0.7f, null);

    private static final Icon RESTORE_ICON = IconUtil.scaleIcon(IAIconFactory.DEFAULT_FACTORY.loadIcon("Restore.svg"), 0.7f, null);

    private static final Icon MAXIMIZE_ICON = IconUtil.scaleIcon(IAIconFactory.DEFAULT_FACTORY.loadIcon("Maximize.svg"), 0.7f, null);

    private static final Icon HIDE_ICON = IconUtil.scaleIcon(IAIconFactory.DEFAULT_FACTORY.loadIcon("Hide.svg"), 0.7f, null);

    protected AbstractBehaviourControl(FlexiblePanel flexiblePanel, int options) {
        this.flexiblePanel = flexiblePanel;
        
        orderedActions = new Action[LAST_STATE_INDEX + 1];

        // Either popup bit creates the single popup action. The action does not set a fixed
        // constant; it asks the panel for its popup behaviour at click time.
        if(((options & FlexiblePanel.MOUSE_CLICK_POPUP) != 0) || ((options & FlexiblePanel.MOUSE_KNOCK_POPUP) != 0)) {
            // popup actions...
            Action action = new AbstractAction() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    AbstractBehaviourControl.this.flexiblePanel.setBehaviour(AbstractBehaviourControl.this.flexiblePanel.getPopupBehaviour());
                }
            };
            action.putValue(Action.SMALL_ICON, POPUP_ICON);
            action.putValue(Action.NAME, Messages.getString("Popup_Behaviour"));
            action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Popup_Behaviour_Tooltip"));
            orderedActions[POPUP_STATE_INDEX] = action;
        }

        // Options are tested as bits, so they can combine. For example, DIALOG | DOCKED yields two
        // actions and leaves the popup and invisible slots null.
        if((options & FlexiblePanel.DIALOG) != 0) {
            // dialog actions...
            Action action = new AbstractAction() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    AbstractBehaviourControl.this.flexiblePanel.setBehaviour(FlexiblePanel.DIALOG);
                }
            };
            action.putValue(Action.SMALL_ICON, RESTORE_ICON);
            action.putValue(Action.NAME, Messages.getString("Dialog_Behaviour"));
            action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Dialog_Behaviour_Tooltip"));
            orderedActions[DIALOG_STATE_INDEX] = action;
        }

        if((options & FlexiblePanel.DOCKED) != 0) {
            // docked actions...
            Action action = new AbstractAction() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    AbstractBehaviourControl.this.flexiblePanel.setBehaviour(FlexiblePanel.DOCKED);
                }
            };
            action.putValue(Action.SMALL_ICON, MAXIMIZE_ICON);
            action.putValue(Action.NAME, Messages.getString("Docked_Behaviour"));
            action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Docked_Behaviour_Tooltip"));
            orderedActions[DOCKED_STATE_INDEX] = action;
        }

        if((options & FlexiblePanel.INVISIBLE) != 0) {
            // invisible actions...
            Action action = new AbstractAction() {
                @Override
				public void actionPerformed(ActionEvent e) {
                    AbstractBehaviourControl.this.flexiblePanel.setBehaviour(FlexiblePanel.INVISIBLE);
                }
            };
            action.putValue(Action.SMALL_ICON, HIDE_ICON);
            action.putValue(Action.NAME, Messages.getString("Invisible_Behaviour"));
            action.putValue(Action.SHORT_DESCRIPTION, Messages.getString("Invisible_Behaviour_Tooltip"));
            orderedActions[INVISIBLE_STATE_INDEX] = action;
        }        
    }    
    
    @Override
	public void stateChanged(ChangeEvent e) {
        // The event source must be a FlexiblePanel, or the cast throws ClassCastException.
        final FlexiblePanel flexiblePanel = (FlexiblePanel)e.getSource();
        
        final int newState = flexiblePanel.getBehaviour();
        
        // enable only actions which does not refer to the current state
        for(int i = 0; i < orderedActions.length; i++) {
            // Null slots belong to behaviours that were not enabled and have no action to toggle.
            if(orderedActions[i] != null) {
                // STATE <-> INDEX  
                orderedActions[i].setEnabled(!isIndexForState(newState, i));
            
            }
        }
    }
    
    protected final boolean isIndexForState(int newState, int actionIndex) {
        // Both popup variants map to slot 0, so whichever popup mode is active disables the one
        // popup action. For example, MOUSE_KNOCK_POPUP with index 0 gives true, and with index 1
        // gives false.
        return (((actionIndex == POPUP_STATE_INDEX) && (newState == FlexiblePanel.MOUSE_KNOCK_POPUP || newState == FlexiblePanel.MOUSE_CLICK_POPUP)) ||
                ((actionIndex == DIALOG_STATE_INDEX) && (newState == FlexiblePanel.DIALOG)) ||
                ((actionIndex == INVISIBLE_STATE_INDEX) && (newState == FlexiblePanel.INVISIBLE)) ||
                ((actionIndex == DOCKED_STATE_INDEX) && (newState == FlexiblePanel.DOCKED)));
    }
    
    /**
     * Subclasses supply icon loading by file name; the four shared icons above come from the
     * default factory instead.
     */
    protected abstract Icon loadIcon(String fileName);
    
    /**
     * Releases the actions and the panel held by this control.<br>
     * Must be called, if this is not longer in use!
     */
    public void close() {
        // Dropping both references lets the panel and the actions be garbage collected once
        // nothing else holds them.
        orderedActions = null;  
        this.flexiblePanel = null;
    }
    
}
