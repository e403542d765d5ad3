/*
 * Internal action bound by default to the Escape key; it turns off the magnifier when it is on and
 * then performs the registered normal mouse mode action.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.dordarex.jvision.toptoolbar.MagnifierAction;

import java.awt.Component;
import java.awt.event.KeyEvent;

/**
 * On the escape key, disables the magnifier if enabled and switches back to the normal mouse mode.
 */
public class EscapeAction extends AbstractPAction {
    public static final String ID = "ESCAPE_ACTION";
    
    @Override
    public String getCaption() {
        // Has no caption or tooltip text; the action belongs to the INTERNAL group.
        return null;
    }
    
    @Override
    public String getGroupName() {
        return "INTERNAL";
    }
    
    @Override
    public String getID() {
        return ID;
    }
    
    @Override
    public String getToolTipText() {
        return null;
    }
    
    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_ESCAPE);
    }
    
    @Override
    public boolean perform(Component uiComponent) {
        if (MagnifierAction.isMagnifierEnabled()) {
            MagnifierAction.disableMagnifier();
        }
        // The normal mouse mode is restored on every Escape press, whether or not the magnifier
        // was on, and that action is performed with a null component.
        PActionRegistry.getAction(MouseModeActionProvider.NORMAL_MOUSE_MODE).perform(null);
        
        // Reports the key press as handled in every case.
        return true;
    }
    
}
