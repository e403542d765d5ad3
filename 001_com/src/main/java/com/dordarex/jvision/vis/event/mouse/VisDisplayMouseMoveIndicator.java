package com.dordarex.jvision.vis.event.mouse;

import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayScrollBar;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public class VisDisplayMouseMoveIndicator extends MouseAdapter {
    
    private VisDisplay2 parent;
    
    public VisDisplayMouseMoveIndicator(VisDisplay2 parent) {
        this.parent = parent;
    }
    
    @Override
    public void mouseExited(MouseEvent e) {
        //if button1 is pressed, we are coming out of
        //an scrollbar action and not knocking
        int mods = e.getModifiers();
        // 0x10 is the old-style BUTTON1 mask: leaving with button 1 held ends a scrollbar drag and
        // is not a knock.
        if ((mods & 0x10) != 0) {
            return;
        }

        // If no knocking side was detected, return
        VisMouseKnocking mk = new VisMouseKnocking(parent, e, false);
        if (mk.getLytSide() == -1) {
            return;
        }
        
        // A hidden scrollbar is shown again only when the pointer left on the side where it is
        // aligned.
        if (parent.isScrollBarOn()
                && VisDisplayScrollBar.isHideScrollbar()
                && VisDisplayScrollBar.getConfiguredAlignment()
                    == mk.getLytSide()) {
            parent.getScrollBar().setVisible(true);
        }
    }
}
