package com.dordarex.gui.util.panel.flexible;

import com.dordarex.gui.util.LocationUtil;
import com.dordarex.gui.util.event.DefaultMouseMoveListener;
import com.dordarex.gui.util.event.MouseKnocking;
import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

//-------------------------------------------------------------------------------------------
class MouseKnockPopupVisualizer extends AbstractPopupVisualizer
{
//-------------------------------------------------------------------------------------------
// M e m b e r   V a r i a b l e s   &   C o n t a n t s
//-------------------------------------------------------------------------------------------

    private String alignment;

//-------------------------------------------------------------------------------------------
// C o n s t r u c t o r   &    S e t u p
//-------------------------------------------------------------------------------------------

    protected MouseKnockPopupVisualizer(Container flexiblePanel,
                                        Container parentContainer,
                                        String alignment,
                                        Component mouseSensor)
    {
        // The sensor is handed to the base class, which creates the mouse listener through
        // newMouseListener.
        super(flexiblePanel, parentContainer, mouseSensor);

        // CENTER has no edge to knock against, so only NORTH, SOUTH, EAST or WEST are accepted;
        // null is rejected here instead of failing later in equals.
        if (alignment == null || alignment.equals(BorderLayout.CENTER))
        {
            throw new IllegalArgumentException("Need a mouse knock edge other than "+alignment);
        }

        this.alignment = alignment;
    }

//-------------------------------------------------------------------------------------------
// I n p l e m e n t a t i o n
//-------------------------------------------------------------------------------------------

    protected RecursivelyInstallableMouseListenerMixin newMouseListener(Component sensor)
    {

        // Each sensor gets its own listener, so knock detection is measured against that sensor's
        // bounds.
        return new MouseKnockListener(this, sensor);
    }

//-------------------------------------------------------------------------------------------

    protected Rectangle calculateAbsolutePopupBounds()
    {
        return calculateActualAbsolutePopupBounds();
    }

//-------------------------------------------------------------------------------------------

    Rectangle calculateActualAbsolutePopupBounds()
    {
        // The preferred size gives the popup's thickness along the knocked edge; the other
        // dimension is taken from the parent.
        Dimension panelSize = getPreferredPanelSize();

        // Only checked with assertions enabled; without them a tiny or null size passes through,
        // and null fails below.
        assert panelSize != null && panelSize.width > 8 && panelSize.height > 8
            :  "Can not create a mouseknock-popup with zero width ("+(panelSize!=null ? Integer.toString(panelSize.width) : "null")
                 +") or height ("+(panelSize!=null ? Integer.toString(panelSize.height) : "null")+")!";

        Container parentContainer = getParentContainer();
        // Only the width and height are used from here; the origin comes from the screen location
        // below, so the result is in screen coordinates.
        Rectangle parentBounds = LocationUtil.getBounds(parentContainer);
        Point p = parentContainer.getLocationOnScreen();
        Rectangle bounds = new Rectangle(p.x, p.y, parentBounds.width, parentBounds.height);

        // EAST and SOUTH move the origin so the popup sits against the far edge. For example, a
        // parent 500 wide and a panel 120 wide give x += 381, one pixel past a flush fit.
        if (alignment.equals(BorderLayout.EAST))
        {
            bounds.x += bounds.width-panelSize.width+1;
        }
        else if (alignment.equals(BorderLayout.SOUTH))
        {
            bounds.y += bounds.height-panelSize.height+1;
        }

        // The shift above and the size clamp here are separate steps: the shift needs the full
        // parent extent, so it has to run before the width or height is replaced.
        if (alignment.equals(BorderLayout.WEST) || alignment.equals(BorderLayout.EAST))
        {
            bounds.width = panelSize.width;
        }
        else if (alignment.equals(BorderLayout.NORTH) || alignment.equals(BorderLayout.SOUTH))
        {
            bounds.height = panelSize.height;
        }

        // WEST and NORTH keep the parent's origin, so they sit against the near edge.
        return bounds;
    }

//-------------------------------------------------------------------------------------------
// N e s t e d   C l a s s e s   &   I n t e r f a c e s
//-------------------------------------------------------------------------------------------

    private static class MouseKnockListener extends DefaultMouseMoveListener
    {
        private final Component sensor;
        private final MouseKnockPopupVisualizer popupVisualizer;

//-------------------------------------------------------------------------------------------

        private MouseKnockListener(MouseKnockPopupVisualizer popupVisualizer, Component sensor)
        {
            this.popupVisualizer = popupVisualizer;
            this.sensor = sensor;
        }

//-------------------------------------------------------------------------------------------

        protected void exited(MouseEvent e)
        {
            // Hidden state is the only thing changed here; the popup is shown only when the knock
            // side matches this visualizer's edge and it is currently hidden.
            String side = detectMouseKnocking(e);
            if (side != null && side.equals(this.popupVisualizer.alignment) && popupVisualizer.isHidden())
            {
                this.popupVisualizer.setHidden(false);
            }
        }

//-------------------------------------------------------------------------------------------

        private String detectMouseKnocking(MouseEvent e)
        {
            // While dragging, no knock is reported, so the popup does not appear during a drag
            // that crosses the edge.
            if (isDragging())
            {
                return null;
            }

            // The mouse point is recorded before detection, so it is updated on every non-drag
            // move or exit.
            this.popupVisualizer.setCurrentMousePoint(e);
            return new MouseKnocking(sensor, e).getSide();
        }

//-------------------------------------------------------------------------------------------
// I n t e r f a c e   M o u s e M o t i o n L i s t e n e r
//-------------------------------------------------------------------------------------------

        public void mouseMoved(MouseEvent e)
        {
            super.mouseMoved(e);
            // Each move is also checked as a possible exit, so knocking is seen even without a
            // real exit event.
            exited(e);
        }

//-------------------------------------------------------------------------------------------
    };
}
