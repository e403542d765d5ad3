package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.model.xml.shared.INamedElement;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.apache.commons.lang3.StringUtils;

/**
 * Superclass for tree nodes that hold conditions. Defines functionality that is needed to manage the condition tab
 * within the AbstractNodes.
 */
public abstract class AbstractTreeNode extends ActivationStateTreeNode {
    /**
     * Counter for default names; it only ever increases, so deleting a tab never reuses a number.
     */
    private int conditionNumber = 1;
    /**
     * Kept index-aligned with the tabs this node added, so deleteCondition can remove by tab
     * index.
     */
    private List<String> conditionNames = new ArrayList<String>();
    private List<CreateAbstractConditionPanel> conditionPanels = new ArrayList<CreateAbstractConditionPanel>();

    public AbstractTreeNode(IComponentFactory componentFactory) {
        super(componentFactory);
    }

    /**
     * @return the number of conditions of this node.
     */
    int getConditionCount() {
        return conditionNames.size();
    }

    /**
     * Registers the panel as a new tab, selects it, and gives an unnamed condition the default
     * name "Rule N", writing that name back into the condition.
     */
    void addCondition(INamedElement condition, JTabbedPane tabbedPane, CreateAbstractConditionPanel conditionPanel) {
        conditionPanels.add(conditionPanel);
        String conditionName = condition.getName();

        // give unnamed conditions a numbered default name
        if (StringUtils.isEmpty(conditionName)) {
            conditionName = Messages.getString("Condition.Rule") + " " + conditionNumber; //$NON-NLS-1$ //$NON-NLS-2$
            conditionNumber++;
            condition.setName(conditionName);
        }
        tabbedPane.add(conditionPanel, conditionName);
        tabbedPane.setSelectedIndex(tabbedPane.getTabCount() - 1);
        conditionNames.add(conditionName);
    }

    /**
     * The tab at index must be a CreateAbstractConditionPanel; its listener is deregistered before
     * removal so it receives no further events.
     */
    void deleteCondition(int index, JTabbedPane tabbedPane) {
        CreateAbstractConditionPanel conditionPanel = (CreateAbstractConditionPanel) tabbedPane.getComponentAt(index);
        conditionPanel.deregisterListener();
        tabbedPane.remove(index);
        conditionNames.remove(index);
    }

    /**
     * @param name
     * @return <code>false</code>, if the passed name is null, empty or blank. If conditions exist, their names will be
     *         checked against the passed name ignoring case. If the names are identical, <code>false</code> will be
     *         returned. Otherwise return <code>true</code>.
     */
    boolean isNameAllowedForCondition(String name) {
        // isBlank already covers empty; both reject null.
        if (StringUtils.isEmpty(name) || StringUtils.isBlank(name)) {
            return false;
        }
        for (String conditionName : conditionNames) {
            // Names are compared ignoring case, so "Rule 1" and "rule 1" count as duplicates.
            if (name.equalsIgnoreCase(conditionName)) {
                return false;
            }
        }
        return true;
    }
}
