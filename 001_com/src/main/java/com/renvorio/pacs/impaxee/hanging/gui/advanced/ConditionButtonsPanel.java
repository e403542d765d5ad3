package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;

import java.awt.GridLayout;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Buttons for the edit condition panel to add or delete a single condition.
 */
public class ConditionButtonsPanel extends JPanel {

    private JButton addConditionBtn;
    private JButton deleteConditionBtn;

    public ConditionButtonsPanel(IComponentFactory componentFactory,
        AbstractAction addConditionAction, AbstractAction deleteconditionAction) {
        // One row with as many columns as buttons and a 10 px gap between them.
        setLayout(new GridLayout(1, 0, 10, 0));
        setOpaque(false);
        setBorder(new EmptyBorder(5, 5, 5, 5));

        // add condition button
        addConditionBtn = componentFactory.createButton(addConditionAction);

        // delete condition button
        deleteConditionBtn = componentFactory.createButton(deleteconditionAction);

        add(addConditionBtn);
        add(deleteConditionBtn);
    }

    /**
     * Enables/disables the buttons
     * 
     * @param enable if <code>false</code>, buttons are disabled
     */
    void enableButtons(boolean enable) {
        // Both buttons are checked together, so the call does nothing unless both exist.
        if (addConditionBtn != null && deleteConditionBtn != null) {
            addConditionBtn.setEnabled(enable);
            deleteConditionBtn.setEnabled(enable);
        }
    }
}
