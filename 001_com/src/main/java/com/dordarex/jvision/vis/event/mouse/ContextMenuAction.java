/*
 * Handles the context-menu action for the view behind a UI component. When the display's mouse sub
 * mode does not allow a quick abort, it shows the vis popup menu at the current mouse position. In
 * every other case, including when no mouse-mode info exists, it instead reports an
 * interrupt-measurement action and calls the global escape handler.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeActionProvider;
import com.renvorio.pacs.impaxee.vismenu.VisMenu;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JPopupMenu;

public class ContextMenuAction extends AbstractPAction
{
    public static final String ID = "CONTEXT_MENU";
    
    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public String getGroupName()
    {
        return "INTERNAL";
    }

    @Override
    public String getCaption()
    {
        return Messages.getString("ContextMenu");
    }

    @Override
    public String getToolTipText()
    {
        return getCaption();
    }

    @Override
    public KeyShortcut getDefaultShortcut()
    {
        return new KeyShortcut(400, 4096);
    }

    /**
     * Returns null when there is no display or its plugin gives no mouse-mode info, and
     * isTraditionalPopupMenuEnabled then returns false.
     */
    private static IMouseModeInfo getMouseModeInfo(VisDisplay2 display)
    {
        if (display != null && display.getData().getDisplayPlugin().getMouseModeInfo() != null)
            return display.getData().getDisplayPlugin().getMouseModeInfo();
        return null;
    }
    
    private VisMenu newPopupMenu(Vis2 vis)
    {
        // Returns null when the vis refuses a menu, and the caller then shows nothing.
        return vis.canShowMenu() ? new VisMenu(vis) : null;
    }

    private void showTraditionalPopupMenu(Vis2 vis, Component uiComponent, Point location)
    {
        // Nothing appears while the display has popups turned off, even though the action still
        // counted as performed.
        if (!vis.getVisDisplay().isPopupEnabled())
            return;

        JPopupMenu popup = newPopupMenu(vis);
        if (popup != null)
        {
            // Bring up the popup
            popup.show(uiComponent, (int) location.getX(), (int) location.getY());
        }
    }

    @Override
    public boolean perform(Component uiComponent)
    {
        // Returns false without notifying anyone when no view belongs to the component or the view
        // refuses a context menu.
        View view = MouseUtils.getAssociatedView(uiComponent);
        if (view == null || !view.showContextMenu())
            return false;
        
        if(isTraditionalPopupMenuEnabled(view))
        {
            // Notifies before the popup check, so listeners hear of the action even when the vis
            // is hidden and no menu appears.
            notifyActionPerformed();
            // Shown on the view's vis, since the component may be null or not showing when the
            // action comes from a key or a menu.
            if (view.getVisView() != null && view.getVisView().isShowing())
                showTraditionalPopupMenu(view.getVisView(), view.getVisView(), MouseUtils.mouseLocationForComponent(view.getVisView()));
        }
        else
        {
            // Quick-abort modes and displays without mouse-mode info take this path. The escape
            // ends the current mouse sub mode instead of opening a menu.
            notifyActionPerformed("INTERRUPT_MEASUREMENT_MODE");
            MouseModeActionProvider.handleEscape();
        }
        // Returns true on both paths once a view accepted the context menu.
        return true;
    }

    /**
     * A traditional context menu will be shown if the current mouse sub mode does not allow a quick abort.
     * @return true if a traditional context menu will be shown, false otherwise.
     */
    public static boolean isTraditionalPopupMenuEnabled(View view)
    {
        IMouseModeInfo mouseModeInfo = getMouseModeInfo(view.getDisplay());
        return mouseModeInfo != null && !mouseModeInfo.getSubMode().isQuickAbortEnabled();
    }
}
