/*
 * Presents a fixed list of actions as a two-level tree. The root's children are the sorted group
 * names of unscoped actions, followed by the plugins named in any scope sorted by caption, and
 * each of those nodes lists its actions sorted by name. Groups and plugins are computed once in
 * the constructor, while the action lists under them are rebuilt and sorted on every query.
 * getChildCount, getChild and getIndexOfChild share one index layout, groups first and plugins
 * after, and the root is matched by identity.
 */
package com.dordarex.jvision.keypress.gui;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.dordarex.jvision.plugin.PluginName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

@SuppressWarnings(value = { "rawtypes", "unchecked" })
class ActionTreeModel implements TreeModel {

    // Orders actions by name with String.compareTo, so the ordering is case-sensitive.
    static final Comparator<PAction> ACTION_SORTER = new ActionSorter();

    private List<PAction> actionList;
    private List<String> simpleGroups;
    private List<PluginName> plugins;
    private Object root;

    private List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

    ActionTreeModel(Object root, List<PAction> actionList) {
        this.actionList = actionList;
        this.root = root;

        Set<String> groups = new HashSet<String>();
        // PluginName is an enum, so this set drops duplicates. Null scopes are skipped because
        // they mean the global block and get no node of their own.
        Set<PluginName> plugins = EnumSet.noneOf(PluginName.class);
        for (PAction action : actionList) {
            if (action.getScopes() != null) {
                for (PluginName pluginName : action.getScopes()) {
                    if (pluginName != null) {
                        plugins.add(pluginName);
                    }
                }
            }
            else {
                // Group nodes come only from unscoped actions, yet getActions(String) below lists
                // every action of that group, scoped ones included, except for INTERNAL.
                groups.add(action.getGroupName());
            }
        }
        this.simpleGroups = new ArrayList<String>(groups);
        this.plugins = new ArrayList<PluginName>(plugins);
        Collections.sort(this.simpleGroups);
        // Plugins are ordered by caption text, not by enum declaration order.
        Collections.sort(this.plugins, new PluginSorter());

    }

    private static class PluginSorter implements Comparator<PluginName> {
        @Override
        public int compare(PluginName o1, PluginName o2) {
            return o1.getCaption().compareTo(o2.getCaption());
        }
    }

    private static class ActionSorter implements Comparator<PAction> {
        @Override
        public int compare(PAction action1, PAction action2) {
            return action1.getName().compareTo(action2.getName());
        }
    }

    private List<PAction> getActions(String group) {
        List<PAction> result = new ArrayList<PAction>();
        // For INTERNAL only unscoped actions are listed, so scoped INTERNAL actions appear only
        // under their plugins.
        if (group.equals("INTERNAL")) {
            for (PAction action : actionList) {
                if (action.getGroupName().equals(group) && action.getScopes() == null) {
                    result.add(action);
                }
            }
        }
        else {
            for (PAction action : actionList) {
                if (action.getGroupName().equals(group)) {
                    result.add(action);
                }
            }
        }
        // Collections.sort is stable and the source list does not change, so repeated calls give
        // the same order. getChild and getIndexOfChild rely on this to agree.
        Collections.sort(result, ACTION_SORTER);
        return result;
    }

    private List<PAction> getActions(PluginName plugin) {
        List<PAction> result = new ArrayList<PAction>();
        for (PAction action : actionList) {
            if (action.getScopes() != null) {
                for (PluginName scope : action.getScopes()) {
                    // Identity comparison is enough for enum constants.
                    if (scope == plugin) {
                        result.add(action);
                    }
                }
            }
        }
        Collections.sort(result, ACTION_SORTER);
        return result;
    }

    @Override
    public Object getRoot() {
        return root;
    }

    @Override
    public int getIndexOfChild(Object parent, Object obj) {
        if (parent == root) {
            if (obj instanceof String) {
                return simpleGroups.indexOf(obj);
            }
            else if (obj instanceof PluginName) {
                // Plugin indices follow all groups: with three groups, the plugin at position 1
                // has index 4.
                return simpleGroups.size() + plugins.indexOf(obj);
            }
            else {
                return -1;
            }
        }
        else {
            if (parent instanceof String) {
                return getActions((String) parent).indexOf(obj);
            }
            else if (parent instanceof PluginName) {
                return getActions((PluginName) parent).indexOf(obj);
            }
            else {
                return 0;
            }
        }
    }

    @Override
    public boolean isLeaf(Object parent) {
        // Only actions are leaves; a group or plugin node counts as a branch even with no
        // children.
        if (parent instanceof PAction) {
            return true;
        }
        return false;
    }

    @Override
    public int getChildCount(Object parent) {
        if (parent == root) {
            return simpleGroups.size() + plugins.size();
        }
        else {
            if (parent instanceof String) {
                return getActions((String) parent).size();
            }
            else if (parent instanceof PluginName) {
                return getActions((PluginName) parent).size();
            }
            else {
                return 0;
            }
        }
    }

    @Override
    public Object getChild(Object parent, int index) {
        if (parent == root) {
            // Mirrors getIndexOfChild: with three groups, index 4 maps to plugins.get(1).
            if(index >= simpleGroups.size()){
                return plugins.get(index - simpleGroups.size());
            }
            else{
                return simpleGroups.get(index);
            }
        }
        else {
            if (parent instanceof String) {
                return getActions((String) parent).get(index);
            }
            else if (parent instanceof PluginName) {
                return getActions((PluginName) parent).get(index);
            }
            else {
                return null;
            }
        }
    }

    @Override
    public void valueForPathChanged(TreePath treePath, Object obj) {}

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        listeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        listeners.remove(l);
    }

    // Checks only the last path component against the current groups, plugins and actions, not
    // whether the chain of parents above it matches.
    public boolean pathExists(final TreePath path) {

        // treePath may be null
        if (path == null) {
            return false;
        }

        Object node = path.getLastPathComponent();

        if (node == null) {
            return false;
        }
        else if (node == root) {
            return true;
        }
        else if (node instanceof String){
            return simpleGroups.contains(node);
        }
        else if(node instanceof PluginName){
            return plugins.contains(node);
        }
        else if(node instanceof PAction){
            return actionList.contains(node);
        }
        else {
            return false;
        }
    }
}
