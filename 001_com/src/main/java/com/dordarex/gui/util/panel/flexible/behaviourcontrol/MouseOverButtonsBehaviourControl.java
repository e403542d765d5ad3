/*
 * Builds a row of icon-only buttons, one for each non-null entry of the inherited orderedActions
 * array, and lets a MouseOverVisibilityTrigger show that row over the top-right corner of the
 * flexible panel while the mouse is there. The buttons array keeps the same indices as
 * orderedActions, with null where an action is absent, so an index can be matched against the
 * panel's behaviour state. When the state changes, the button for the new state is dropped from
 * the row, and the row is hidden and detached. close removes the trigger from both components it
 * was installed on before the superclass closes.
 */
package com.dordarex.gui.util.panel.flexible.behaviourcontrol;

import com.dordarex.config.resources.ResourceManager;
import com.dordarex.gui.util.panel.flexible.AbstractBehaviourControl;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorButton;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;

import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

//-------------------------------------------------------------------------------------------

public class MouseOverButtonsBehaviourControl extends AbstractBehaviourControl
{
//-------------------------------------------------------------------------------------------
// M e m b e r   V a r i a b l e s   &   C o n t a n t s
//-------------------------------------------------------------------------------------------

    private JButton[] buttons = new JButton[orderedActions.length];

    private JPanel buttonsPanel;
    private MouseOverVisibilityTrigger listener;
    /**
     * Sizes the grid columns, both at construction and when one button is left out.
     */
    private int realButtonsCount; // count of non-null buttons

//-------------------------------------------------------------------------------------------
// C o n s t r u c t o r
//-------------------------------------------------------------------------------------------

    public MouseOverButtonsBehaviourControl(FlexiblePanel flexiblePanel, int options)
    {
        super(flexiblePanel, options);

        for (int i = 0; i<orderedActions.length; ++i)
        {
            if (orderedActions[i]!=null)
            {
                buttons[i] = new StateControlButton(orderedActions[i]);
                // setAction copies the action's name into the button text, and clearing it leaves
                // only the action's icon, if it has one, on the button.
                buttons[i].setText(null);
                realButtonsCount++;
            }
        }

        buttonsPanel = new Panel();
        buttonsPanel.setOpaque(false);
        // One row with a column for each real button: with three non-null actions the grid is 1 by
        // 3.
        buttonsPanel.setLayout(new GridLayout(1, realButtonsCount));

        for (int i = 0; i<buttons.length; ++i)
        {
            if (buttons[i]!=null)
            {
                buttonsPanel.add(buttons[i]);
            }
        }

        // The trigger hides buttonsPanel when it is created, and it is installed on both the row
        // and the panel, so mouse movement over either one reaches it.
        listener = new MouseOverVisibilityTrigger(flexiblePanel, buttonsPanel);
        listener.installOn(buttonsPanel);
        listener.installOn(flexiblePanel);
    }

//-------------------------------------------------------------------------------------------

    public void close()
    {
        listener.deinstallFrom(flexiblePanel);
        listener.deinstallFrom(buttonsPanel);
        super.close();
    }

//-------------------------------------------------------------------------------------------

    public void stateChanged(ChangeEvent e)
    {
        int newState = this.flexiblePanel.getBehaviour();

        for (int i = 0; i<buttons.length; ++i)
        {
            // Only the first non-null index that matches the new state is used; isIndexForState is
            // inherited.
            if (buttons[i]!=null && isIndexForState(newState, i))
            {
                showAllExcept(buttons[i]);
                break;
            }
        }

        // After the superclass handles the change, the row is hidden and taken out of whatever
        // container holds it, so the next mouse-over adds it again with the new set of buttons.
        super.stateChanged(e);
        buttonsPanel.setVisible(false);
        if (buttonsPanel.getParent()!=null)
        {
            buttonsPanel.getParent().remove(buttonsPanel);
        }
    }

//-------------------------------------------------------------------------------------------

    private void showAllExcept(JButton b)
    {
        // Rebuilds the row without b: with four real buttons the grid becomes 1 by 3 and holds the
        // other three in their original order.
        buttonsPanel.removeAll();
        buttonsPanel.setLayout(new GridLayout(1, realButtonsCount-1));

        for (int i = 0; i<buttons.length; ++i)
        {
            if (buttons[i]!=null && b!=buttons[i])
            {
                buttonsPanel.add(buttons[i]);
            }
        }
    }

    @Override
    protected Icon loadIcon(String path) {
        return ResourceManager.icon(MouseOverButtonsBehaviourControl.class, path );
    }

//-------------------------------------------------------------------------------------------
// N e s t e d   C l a s s e s   &   I n t e r f a c e s
//-------------------------------------------------------------------------------------------

    private static class StateControlButton extends MultiMonitorButton
    {
//-------------------------------------------------------------------------------------------

        StateControlButton(Action action)
        {
            super();
            setAction(action);
            setName((String)action.getValue("Name"));
        }

//-------------------------------------------------------------------------------------------

        @Override
        public Insets getInsets() {
                // Fixed 3-pixel insets on every side, whatever the border would give.
                return new Insets(3, 3, 3, 3);
        }

//-------------------------------------------------------------------------------------------
    }


    /**
     * Moving focus to the first component when the row becomes visible lets keystrokes bound in
     * the focused input map inside the row, such as Escape to hide it, reach a component in it.
     */
    public static class Panel extends MultiMonitorPanel {

        @Override
        public void setVisible(boolean visible) {
            super.setVisible(visible);
            if (visible) {
                getComponent(0).requestFocus();
            }
        }
    }

//-------------------------------------------------------------------------------------------
}
