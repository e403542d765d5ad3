/*
 * Shows a small control component over the top-right corner of a flexible panel while the mouse is
 * over that corner, and hides it again afterwards. The trigger is installed on both the panel and
 * the control, so mouse events from each arrive here. Events from inside the control do not cause
 * it to be shown, and leaving the control across an edge hides it. Installing also binds Alt+F8 on
 * each JComponent reached to toggle the control, and Escape inside the control to hide it. The
 * control sits in the root pane's layered pane only while visible and is removed when hidden.
 */
package com.dordarex.gui.util.panel.flexible.behaviourcontrol;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.LocationUtil;
import com.dordarex.gui.util.event.MouseKnocking;
import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

//-------------------------------------------------------------------------------------------

class MouseOverVisibilityTrigger extends RecursivelyInstallableMouseListenerMixin
{
//-------------------------------------------------------------------------------------------
// M e m b e r   V a r i a b l e s   &   C o n t a n t s
//-------------------------------------------------------------------------------------------

    private static final KeyStroke TOGGLE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_F8, Event.ALT_MASK);
    private static final KeyStroke HIDE_KEYSTROKE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    private static final ALogger log = ALogger.getLogger(MouseOverVisibilityTrigger.class);

    private final Component flexiblePanel;
    private final Component stateControl;

    private final Action toggleAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent e)
        {
            toggleControl();
        }
    };

    private final Action hideAction = new AbstractAction()
    {
        public void actionPerformed(ActionEvent e)
        {
            hideControl();
        }
    };

//-------------------------------------------------------------------------------------------
// I n s t a l l   &   u n i n s t a l l
//-------------------------------------------------------------------------------------------

    MouseOverVisibilityTrigger(Component flexiblePanel, Component stateControl)
    {
        super();
        this.flexiblePanel = flexiblePanel;
        this.stateControl = stateControl;
        // The control starts hidden, so the first mouse-over or toggle is what adds it to the
        // layered pane.
        stateControl.setVisible(false);
    }

//-------------------------------------------------------------------------------------------

    @Override
    protected void handleMouseListenerRecursive(Component c, boolean add, Class<?> rootClass, ContainerListener containerHierarchyListener)
    {
        if(c instanceof JComponent)
        {
            JComponent jc = (JComponent)c;
            String toggleActionName = "ToggleStateControlPanel";

            { // add the action to show/hide the state control
                // The toggle key is bound only when it is free or already mapped to this trigger's
                // action name. A different existing binding is left untouched and a warning is
                // logged, on both install and uninstall.
                Object o = jc.getInputMap().get(TOGGLE_KEYSTROKE);

                if (o!=null && !o.equals(toggleActionName))
                {
                    log.warn("MouseOverVisibiltyTrigger: Could not "+(add ? "" : "de-")+"install "+TOGGLE_KEYSTROKE+" to state control, occupied by: "+o);
                }
                else
                {
                    // Removing first and then putting again makes repeated installs leave a single
                    // binding; on uninstall only the removal takes effect.
                    jc.getInputMap().remove(TOGGLE_KEYSTROKE);
                    jc.getActionMap().remove(toggleActionName);

                    if(add)
                    {
                        jc.getInputMap().put(TOGGLE_KEYSTROKE, toggleActionName);
                        jc.getActionMap().put(toggleActionName, toggleAction);
                    }
                }
            }

            // the hide action is only bound within the state control
            if(isDescendingFromStateControl(jc))
            {
                String hideActionName = "HideStateControlPanel";

                // any existing hide binding is replaced
                jc.getInputMap().remove(HIDE_KEYSTROKE);
                jc.getActionMap().remove(hideActionName);

                if(add)
                {
                    jc.getInputMap().put(HIDE_KEYSTROKE, hideActionName);
                    jc.getActionMap().put(hideActionName, hideAction);
                }
            }
        }

        // The superclass still does its own handling of c; this override only adds the key
        // bindings before it.
        super.handleMouseListenerRecursive(c, add, rootClass, containerHierarchyListener);
    }

//-------------------------------------------------------------------------------------------
// I n t e r f a c e   M o u s e L i s t e n e r   &   M o u s e M o t i o n L i s t e n e r
//-------------------------------------------------------------------------------------------

    public void mouseMoved(MouseEvent e)
    {
        // Moves inside the control are ignored so that the control does not hide itself, because
        // adjustControlVisibility calls hideControl whenever the control is already visible.
        if (!isEventFromStateControl(e))
        {
            adjustControlVisibility(e);
        }
    }

//-------------------------------------------------------------------------------------------

    public void mouseDragged(MouseEvent e) {}

//-------------------------------------------------------------------------------------------

    public void mouseEntered(MouseEvent e)
    {
        if (!isEventFromStateControl(e))
        {
            adjustControlVisibility(e);
        }
    }

//-------------------------------------------------------------------------------------------

    public void mouseExited(MouseEvent e)
    {
        // Leaving the control hides it only when MouseKnocking reports a side for this exit; with
        // a null side the control stays.
        if (isEventFromStateControl(e) && new MouseKnocking(stateControl, e).getSide()!=null)
        {
            hideControl();
        }
    }

//-------------------------------------------------------------------------------------------
// P r i v a t e   H e l p e r   M e t h o d s
//-------------------------------------------------------------------------------------------

    private boolean isEventFromStateControl(MouseEvent e)
    {
        return isDescendingFromStateControl(e.getComponent());
    }

    private boolean isDescendingFromStateControl(Component c)
    {
        return c==stateControl || SwingUtilities.isDescendingFrom(c, stateControl);
    }

//-------------------------------------------------------------------------------------------

    private void toggleControl()
    {
        if (stateControl.isVisible())
        {
            hideControl();
        }
        else
        {
            showControl();
        }
    }

//-------------------------------------------------------------------------------------------

    private void adjustControlVisibility(MouseEvent e)
    {
        // getControlBounds is relative to the panel, so a point from a child is converted: (5,5)
        // in a child whose origin is at (100,0) in the panel becomes (105,5).
        Point mousePoint = e.getPoint();
        if(e.getComponent()!=flexiblePanel)
        {
            mousePoint = SwingUtilities.convertPoint(e.getComponent(), mousePoint, flexiblePanel);
        }

        Rectangle mustDisplayControl = null;

        // Only a hidden control can be shown here. If it is already visible, mustDisplayControl
        // stays null and the control is hidden, so any move over the panel outside the control
        // ends the display.
        if (!stateControl.isVisible())
        {
            Rectangle r = getControlBounds();
            if (r.contains(mousePoint))
            {
                mustDisplayControl = r;
            }
        }

        if (mustDisplayControl!=null)
        {
            showControl(mustDisplayControl);
        }
        else
        {
            hideControl();
        }
    }

//-------------------------------------------------------------------------------------------

    private void showControl()
    {
        Rectangle r = getControlBounds();
        showControl(r);
    }

//-------------------------------------------------------------------------------------------

    private void showControl(Rectangle r)
    {
        if (isOnDialog()) return; // not shown on decorated dialogs

        // The control is placed in the layered pane of the panel's root pane, with the position
        // converted from panel coordinates so that it lands over the panel's top-right corner.
        JLayeredPane layeredPane = getLayeredPane();

        Point controlPoint = SwingUtilities.convertPoint(flexiblePanel, r.x, r.y, layeredPane);
        stateControl.setBounds(controlPoint.x, controlPoint.y,  r.width, r.height);

        // DRAG_LAYER lies above the default, palette, modal and popup layers, so the control is
        // drawn on top of the panel content.
        layeredPane.add(stateControl, JLayeredPane.DRAG_LAYER);
        stateControl.setVisible(true);
    }

//-------------------------------------------------------------------------------------------

    private void hideControl()
    {
        // Returning early keeps a repeated hide from removing the control twice; being visible is
        // what marks the control as present in the layered pane.
        if (!stateControl.isVisible())
        {
            return;
        }

        stateControl.setVisible(false);
        stateControl.getParent().remove(stateControl);
    }

//-------------------------------------------------------------------------------------------

    private Rectangle getControlBounds()
    {
        Dimension panelSize = LocationUtil.getSize(flexiblePanel);
        Dimension controlSize = LocationUtil.getSize(stateControl);

        // Top-right corner of the panel at the control's own size: a panel 400 wide with a 60x20
        // control gives x 340, y 0, width 60 and height 20, so a mouse at (350,10) shows the
        // control and one at (300,10) does not.
        return new Rectangle(panelSize.width-controlSize.width, 0, controlSize.width, controlSize.height);
    }

//-------------------------------------------------------------------------------------------

    private JLayeredPane getLayeredPane()
    {
        JRootPane rootPane = SwingUtilities.getRootPane(flexiblePanel);
        return rootPane.getLayeredPane();
    }

//-------------------------------------------------------------------------------------------

    private boolean isOnDialog()
    {
        Window window = SwingUtilities.getWindowAncestor(flexiblePanel);
        // An undecorated JDialog still shows the control; only a JDialog with decorations blocks
        // it.
        return window instanceof JDialog && !((JDialog)window).isUndecorated();
    }

//-------------------------------------------------------------------------------------------
}
