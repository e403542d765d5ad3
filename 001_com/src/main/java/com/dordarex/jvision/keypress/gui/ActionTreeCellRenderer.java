/*
 * Turns tree nodes into text labels, then lets the default renderer draw that label. An action
 * becomes its name followed by its shortcuts in brackets, a group name is shown as is, and a
 * plugin is shown by its caption.
 */
package com.dordarex.jvision.keypress.gui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.dordarex.jvision.keypress.ShortCut;
import com.dordarex.jvision.plugin.PluginName;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

class ActionTreeCellRenderer extends DefaultTreeCellRenderer {

    public ActionTreeCellRenderer() {}

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        String label = "";
        if (value instanceof PAction) {
            PAction action = (PAction) value;
            StringBuilder stringBuilder = new StringBuilder(action.getName());
            // The cast ties this renderer to ActionTree, which supplies the shortcuts from the
            // action's first shortcut block.
            List<ShortCut> shortCuts = ((ActionTree) tree).getShortcutsForAction(action);
            // The opening bracket is added only for a non-empty list, and the loop closes it after
            // the last entry. Two shortcuts give "Name [a, b]", and none gives just "Name".
            if (!shortCuts.isEmpty()) {
                stringBuilder.append(" [");
            }
            Iterator<ShortCut> it = shortCuts.iterator();
            while (it.hasNext()) {
                stringBuilder.append(it.next());
                if (it.hasNext()) {
                    stringBuilder.append(", ");
                }
                else {
                    stringBuilder.append("]");
                }
            }
            label = stringBuilder.toString();
        }
        else if (value instanceof String) {
            label = (String) value;
        }
        else if (value instanceof PluginName) {
            label = ((PluginName) value).getCaption();
        }
        return super.getTreeCellRendererComponent(tree, label, sel, expanded, leaf, row, hasFocus);
    }
}
