/*
 * Handles the double-click action on the vis under the pointer while the display is in the default
 * mouse sub mode. A click in the top half of the vis shows it on the full display when the display
 * can do that, and on the full screen otherwise. A click in the bottom half always goes full
 * screen. After a switch, a synthetic button-1 release is sent to whichever vis the view then
 * holds.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

public class DoubleClickAction extends AbstractPAction
{
    private static final String ID = "DOUBLE_CLICK";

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
        return "Double click";
    }
    
    @Override
    public KeyShortcut getDefaultShortcut()
    {
        return new KeyShortcut(402, 1024);
    }

    @Override
    public String getToolTipText()
    {
        return getCaption();
    }

    @Override
    public boolean perform(Component uiComponent)
    {
        View view = MouseUtils.getAssociatedView(uiComponent);
        if(view == null)
            return false;
        
        Vis2 vis = view.getVisView();
        // A hidden vis cannot give a pointer location, so the action reports it was not handled.
        if (vis == null || !vis.isShowing())
            return false;
        
        VisDisplay2 display = view.getDisplay();
        IMouseModeInfo mouse = display.getData().getDisplayPlugin().getMouseModeInfo();
        // In any other sub mode nothing switches, yet the method still returns true.
        if (mouse.getSubMode() == MouseSubModes.DEFAULT)
        {
            notifyActionPerformed();

            Point location = MouseUtils.mouseLocationForComponent(vis);

            if(switchFullSize(location, vis)) 
            {
                // The release uses the pointer position relative to the old vis and carries no
                // modifiers.
                MouseEvent e = new MouseEvent(vis, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, location.x, location.y, 0, false, MouseEvent.BUTTON1);
                
                // fetch the Vis again, the switch may have replaced it
                Vis2 newVis = view.getVisView();
                if(newVis != null)
                    newVis.getMouseHandler().mouseReleased(e);
            }
        }
        return true;
    }

    /**
     * Switch Vis on top area to full display if possible, otherwise to full screen.
     * Switch Vis on bottom area to full screen.
     * 
     * @param location relative to Vis (mouseX, mouseY)
     * @return true if full size was activated
     */
    public static boolean switchFullSize(Point location, Vis2 vis)
    {
        // Integer half height. For a 600 px tall vis, y 299 is in the top half and y 300 in the
        // bottom half.
        if (location.getY() < vis.getSize().height / 2)
        {
            if (vis.getVisDisplay().canDoFullSwitch())
            {
                vis.getVisDisplay().switchFullDisplay(true);
            }
            else
            {
                vis.getVisDisplay().switchFullScreen(true);
            }
            // Returns true whether the display went full display or full screen, since both count
            // as full size.
            return true;
        }
        else if (location.getY() >= vis.getSize().height / 2)
        {
            vis.getVisDisplay().switchFullScreen(true);
            return true;
        }
        return false;
    }

}
