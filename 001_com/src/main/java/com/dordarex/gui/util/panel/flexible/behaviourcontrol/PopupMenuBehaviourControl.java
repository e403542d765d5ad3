/*
 * Offers the inherited orderedActions as a context menu on a flexible panel. createPopup builds
 * one menu item for each non-null action, and a mouse listener installed on the panel shows that
 * menu wherever the platform's popup trigger occurs. close removes the listener before the
 * superclass closes. Subclasses may override installListener and createPopup to change where the
 * trigger is installed or what the menu holds.
 */
package com.dordarex.gui.util.panel.flexible.behaviourcontrol;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.dordarex.config.resources.ResourceManager;
import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;
import com.dordarex.gui.util.panel.flexible.AbstractBehaviourControl;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;

import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

//-------------------------------------------------------------------------------------------

public class PopupMenuBehaviourControl extends AbstractBehaviourControl 
{
//-------------------------------------------------------------------------------------------
// M e m b e r   V a r i a b l e s   &   C o n s t a n t s
//-------------------------------------------------------------------------------------------
    
    private RecursivelyInstallableMouseListenerMixin popupMenuTrigger;
    
//-------------------------------------------------------------------------------------------
// C o n s t r u c t o r
//-------------------------------------------------------------------------------------------

    public PopupMenuBehaviourControl(FlexiblePanel flexiblePanel, int options)
    {
        super(flexiblePanel, options);
        
        // The menu is built once here and reused for every later trigger.
        final JPopupMenu popup = createPopup();
        
        popupMenuTrigger = new RecursivelyInstallableMouseListenerMixin()
        {
            // Both press and release are checked because platforms differ in which of the two
            // reports isPopupTrigger.
            @Override
            public void mousePressed(MouseEvent e)
            {
                trigger(e);
            }

//-------------------------------------------------------------------------------------------

            @Override
            public void mouseReleased(MouseEvent e)
            {
                trigger(e);
            }

//-------------------------------------------------------------------------------------------

            private void trigger(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    // The menu opens at the event position, in the coordinates of the component
                    // that received the event, which may be a child of the panel.
                    popup.show(e.getComponent(), e.getX(), e.getY());
                }
            }
        };
        
        // This call runs from the constructor, so an override of installListener runs before any
        // subclass fields are initialized.
        installListener(popupMenuTrigger, flexiblePanel);
    }
    
//-------------------------------------------------------------------------------------------
    
    protected void installListener(RecursivelyInstallableMouseListenerMixin popupMenuTrigger, FlexiblePanel flexiblePanel)
    {
        popupMenuTrigger.installOn(flexiblePanel);
    }

    @Override
    protected Icon loadIcon(String path) {
        return ResourceManager.icon(PopupMenuBehaviourControl.class, path);
    }

    protected JPopupMenu createPopup()
    {
        JPopupMenu popup = new JPopupMenu();
        
        for (int i = 0; i<orderedActions.length; ++i)
        {
            if (orderedActions[i]!=null)
            {
            	// Items come from the shared ComponentFactory in the order of orderedActions,
            	// skipping null entries.
            	JMenuItem mi = ComponentFactory.instance.createMultiMonitorMenuItem(orderedActions[i]);
                popup.add(mi);
            }
        }
        
        return popup;
    }

//-------------------------------------------------------------------------------------------
    
    public void close()
    {
        // Deinstalls from flexiblePanel, the same component that the default installListener
        // installs on.
        popupMenuTrigger.deinstallFrom(flexiblePanel);
        super.close();
    }

//-------------------------------------------------------------------------------------------
}
