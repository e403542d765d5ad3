/*
 * Renders tree cells so that each ActivationStateTreeNode shows its state: inactive nodes in
 * italics and active ones in plain text, the node's error or warning icon in place of the default
 * icon when it has one, and a tooltip built from its collected messages. Other values keep the
 * default rendering.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import java.awt.Font;
import java.util.Collection;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Highlights the activation state of the nodes. Draws a node, which is inactive in italics, and shows its error and
 * warning icon and messages.
 */
public class ActivationStateTreeCellRenderer extends DefaultTreeCellRenderer {
    @Override
    public JLabel getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf,
        int row, boolean isFocused) {
        JLabel label =
            (JLabel) super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, isFocused);
        // The renderer returns the same label for every cell, so both branches set the style
        // explicitly instead of relying on the previous cell's font.
        if (label != null && value != null && value instanceof ActivationStateTreeNode) {
            if (((ActivationStateTreeNode) value).isActive()) {
                label.setFont(label.getFont().deriveFont(Font.PLAIN));
            } else {
                label.setFont(label.getFont().deriveFont(Font.ITALIC));
            }
            Icon icon = ((ActivationStateTreeNode) value).getIcon();
            // With no state icon, the default leaf or folder icon chosen by the superclass stays.
            if (icon != null) {
                label.setIcon(icon);
            }
            label.setToolTipText(createToolTipText((ActivationStateTreeNode) value));
        }
        return label;
    }

    private String createToolTipText(ActivationStateTreeNode node) {
        Collection<String> errorMessages = node.getErrorMessages();
        Collection<String> warningMessages = node.getWarningMessages();
        return HangingProtocolWarningUtil.createToolTipText(errorMessages, warningMessages);
    }
}
