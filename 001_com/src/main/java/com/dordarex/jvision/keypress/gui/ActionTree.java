/*
 * Shows the shortcut-capable actions from the registry in a Swing tree, leaving out unscoped
 * INTERNAL ones. The tree narrows that list as the user types into a search field it listens to.
 * Each key release in the field builds a new ActionTreeModel over the full or filtered list,
 * always around the same root object, and then expands every node. The renderer calls back into
 * getShortcutsForAction, which picks a ShortcutBlock either from the global block or from the
 * per-plugin map. setGlobal and setPlugin replace those blocks, and reload installs a fresh model.
 */
package com.dordarex.jvision.keypress.gui;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.dordarex.gui.util.tree.ImpaxEETree;
import com.dordarex.jvision.keypress.ShortCut;
import com.dordarex.jvision.keypress.ShortcutBlock;
import com.dordarex.jvision.plugin.PluginName;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JTextField;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

@SuppressWarnings(value = { "rawtypes", "unchecked" })
public class ActionTree extends ImpaxEETree implements KeyListener {

    private List<PAction> actions;
    private ShortcutBlock global;
    private Map<PluginName, ShortcutBlock> plugin;
    // Plain sentinel shared by every model this tree builds. ActionTreeModel recognises the root
    // by identity, so reusing this one instance keeps new TreePath(root) valid after each model
    // swap.
    private Object root = new Object();

    // True while a filtered model is installed. It lets a search shorter than two characters
    // restore the full model once, not on every key.
    private boolean filtered = false;

    public ActionTree(final ShortcutBlock global, final Map<PluginName, ShortcutBlock> plugin, IComponentFactory componentFactory) {

        super(componentFactory);

        this.global = global;
        this.plugin = plugin;

        this.setRootVisible(false);
        this.setShowsRootHandles(true);
        this.actions = PActionRegistry.getShortcutActions();

        // do not show internal actions
        Iterator<PAction> it = this.actions.iterator();
        while (it.hasNext()) {
            final PAction action = it.next();
            // Only INTERNAL actions without scopes are dropped; a scoped INTERNAL action stays and
            // shows up under its plugins.
            if (action.getGroupName().equals("INTERNAL") && action.getScopes() == null) {
                it.remove();
            }
        }
        TreeModel model = new ActionTreeModel(root, this.actions);
        this.setModel(model);
        this.setCellRenderer(new ActionTreeCellRenderer());
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        this.expandAll(new TreePath(root));
    }

    // Setting filtered makes keyReleased install a new model in both of its branches, even for a
    // short search text. searchComp must be a JTextField, because keyReleased casts the event
    // source to one.
    public void reload(Component searchComp) {
        filtered = true;
        this.keyReleased(new KeyEvent(searchComp, KeyEvent.KEY_RELEASED, 0, 0, 0));
    }

    List<ShortCut> getShortcutsForAction(final PAction action) {
        // Only the first block is consulted: for scopes [A, null] the shortcuts come from A's
        // block, not the global one.
        return this.getBlockForAction(action).get(0).getShortcutsForAction(action);
    }

    List<ShortcutBlock> getBlockForAction(final PAction action) {

        // actions without scopes belong to the global block

        if (action == null || action.getScopes() == null) {
            return Collections.singletonList(this.global);
        }

        // action has plugin scopes

        List<ShortcutBlock> blocks = new ArrayList<ShortcutBlock>();
        // A null scope entry stands for the global block, and the blocks keep the order of the
        // scopes.
        for (PluginName pluginName : action.getScopes()) {
            if (pluginName == null) {
                blocks.add(this.global);
            }
            else {
                blocks.add(plugin.get(pluginName));
            }
        }
        return blocks;
    }

    public void setGlobal(ShortcutBlock global) {
        this.global = global;
    }

    public void setPlugin(Map<PluginName, ShortcutBlock> plugin) {
        this.plugin = plugin;
    }

    private void expandAll(TreePath parent) {
        // Traverse children
        Object node = parent.getLastPathComponent();
        int childCount = this.getModel().getChildCount(node);
        if (childCount >= 0) {
            for (int i = 0; i < childCount; i++) {
                Object next = this.getModel().getChild(node, i);
                TreePath path = parent.pathByAddingChild(next);
                expandAll(path);
            }
        }
        // Expansion must be done from the bottom up
        this.expandPath(parent);
    }

    @Override
    public void keyPressed(KeyEvent e) {}

    @Override
    public void keyReleased(KeyEvent e) {

        JTextField field = (JTextField) e.getComponent();
        String search = field.getText().toLowerCase(Locale.getDefault());
        // Fewer than two characters means no filtering: typing "z" shows everything, while "zo"
        // starts matching.
        if (search.length() < 2) {
            if (filtered) {
                this.setModel(new ActionTreeModel(root, actions));
            }
            filtered = false;
        }
        else {
            filtered = true;
            List<PAction> filteredActions = new ArrayList<PAction>(actions.size());
            for (PAction action : actions) {
                // The name, then the group name, then the plugin captions are tried in turn. The
                // else-if chain and the break keep each action in the result at most once, even
                // when several fields or scopes match.
                if (action.getName() != null && action.getName().toLowerCase(Locale.getDefault()).contains(search)) {
                    filteredActions.add(action);
                }
                else if (action.getGroupName() != null && action.getGroupName().toLowerCase(Locale.getDefault()).contains(search)) {
                    filteredActions.add(action);
                }
                else if (action.getScopes() != null) {
                    for (PluginName pn : action.getScopes()) {
                        if ((pn != null) && (pn.getCaption().toLowerCase(Locale.getDefault()).contains(search))) {
                            filteredActions.add(action);
                            break;
                        }
                    }
                }
            }
            this.setModel(new ActionTreeModel(root, filteredActions));
        }
        // JTree drops its expansion state when a new model is set, so every branch is expanded
        // again after either path.
        this.expandAll(new TreePath(root));
    }

    @Override
    public void keyTyped(KeyEvent e) {}
}
