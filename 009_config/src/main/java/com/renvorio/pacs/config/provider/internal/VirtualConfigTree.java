package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.concurrent.ThreadLocalRandom;

/* Represents a node of a ConfigTreeList that is only turned into a real configuration tree
 * once it is first written or read through a typed accessor.
 */
public class VirtualConfigTree implements IConfigurationProvider {
    
    private ConfigTreeList parent;
    private String itemID; // Id of the item in parent associated with this node
    private ConfigTree master; // The tree from which the real tree is cloned on devirtualization
    private String prefix; // Prefix for the local configuration path elements
    private int index; // Index passed to the parent list on devirtualization, initially -1
    private ConfigTree realTree = null; // The actual configuration tree, once devirtualized.

    // Construct an empty VirtualConfigTree, with a random itemID
    protected VirtualConfigTree(ConfigTreeList parent, ConfigTree master, String prefix) {
        // nextInt(Integer.MAX_VALUE) yields 0 to Integer.MAX_VALUE - 1, so the generated id never
        // carries a minus sign.
        this(parent, master, prefix, Integer.toString(ThreadLocalRandom.current().nextInt(Integer.MAX_VALUE)));
    }

    // Construct an empty VirtualConfigTree with the given itemID
    protected VirtualConfigTree(ConfigTreeList parent, ConfigTree master, String prefix, String itemID) {
        this.parent = parent;
        this.itemID = itemID;
        this.master = master;
        this.prefix = prefix;
        this.index = -1;
    }

    /* Creates the real tree, if not done yet: an empty key yields a list or leaf node of the requested type,
     * any other key an intermediate node. The node is appended to the parent and the master is cloned into it.
     */
    private synchronized void devirtualize(String local, ConfigType lastType) {
        // Runs at most once per instance because the method is synchronized and checks realTree
        // first; later calls keep the first node type, even if a different type is requested.
        if(realTree != null) return; // Already devirtualized
        // Construct a node, with the appropriate type of node and real path
        ConfigNode cn;
        // The requested type matters only when the accessor targets this node itself (empty key);
        // any non-empty key, even one without a dot, makes an intermediate node.
        if(local.length() == 0) {// Need to devirtualize to the correct type
            if(ConfigType.List == lastType) {
                cn = new ConfigListNode();
            }
            else {
                // When getNode is called with an empty key, lastType is null, so this builds a
                // leaf node with a null type.
                cn = new ConfigLeafNode(lastType);
            }
        }
        else {
            cn = new ConfigIntermediateNode();
        }
        // Populate the ConfigNode with a real tree
        parent.appendDevirtualizedNode(cn, this.itemID, this.index);
        // The cloned path joins prefix and id with '#', e.g. prefix "a.b" and id "17" give
        // "a.b#17".
        this.realTree = master.clone(cn, this.prefix + "#" + this.itemID);
    }
    public String getId() {
        return this.itemID;
    }

    public String getString(String local) throws IllegalArgumentException {
        devirtualize(local, ConfigType.String);
        return this.realTree.getString(local);
    }

    public boolean exists(String local) {
        // Querying does not devirtualize: a virtual tree reports that nothing exists.
        if(this.realTree == null) return false;
        return realTree.exists(local);
    }

    public void setString(String local, String value) throws IllegalArgumentException { 
        devirtualize(local, ConfigType.String);

        this.realTree.setString(local, value);
    }

    public void removeValue(String local) throws IllegalArgumentException {
        // Removing from a virtual tree is a no-op and does not create the real tree.
        if(this.realTree == null) return;
        this.realTree.removeValue(local);
    }

    public IConfigurationProvider getNode(String local) {
        // A null type is passed, so a non-empty key yields an intermediate node.
        devirtualize(local, null);
        
        return realTree.getNode(local);
    }

    public IConfigurationList getList(String local) {
        devirtualize(local, ConfigType.List);
        return this.realTree.getList(local);
    }

    public double getDouble(String local) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Double);
        return realTree.getDouble(local);
    }

    public long getLong(String local) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Long);
        return realTree.getLong(local);
    }

    public boolean getBoolean(String local) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Boolean);
        return realTree.getBoolean(local);
    }

    public void setDouble(String local, double value) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Double);
        realTree.setDouble(local, value);
    }

    public void setLong(String local, long value) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Long);
        realTree.setLong(local, value);
    }

    public void setBoolean(String local, boolean value) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Boolean);
        realTree.setBoolean(local, value);
    }

    // Listeners are not supported on virtual trees
    public void registerConfigurationChangeListener(String path, IConfigurationChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    public void deregisterConfigurationChangeListener(String path, IConfigurationChangeListener listener) {
        throw new UnsupportedOperationException();
    }

    public IConfigurationList createList(String local) {
        String[] split = StringSplit.split(local, '.');
        // A dotted key such as "x.y" places the list below this node, so no list type is
        // requested. A single-element key still yields an intermediate node, because devirtualize
        // only checks for an empty key.
        if(split.length > 1) {
            this.devirtualize(local, null);
            return realTree.createList(local);
            
        }
        else {
            this.devirtualize(local, ConfigType.List);
            return realTree.createList(local);
        }
    }

    /**
     * Role changes are ignored; the role always comes from the master.
     */
    public void setRole(String role) {
        // Do nothing.
    }

    public String getRole() {
        return master.getRole();
    }

    public String toString() {
        return "Node:"+this.prefix;
    }

    public String getText(String local) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Text);
        return realTree.getText(local);
    }

    public void setText(String local, String val) throws IllegalArgumentException {
        devirtualize(local, ConfigType.Text);
        realTree.setText(local, val);
    }

    public boolean isSupportingRoles() {
        return master.isSupportingRoles();
    }

    public IConfigurationProvider clone(String newRole) {
        throw new UnsupportedOperationException("Not supported");
    }

    public String getType(String local) throws IllegalArgumentException  {
        // Unlike the typed accessors, this does not devirtualize and throws until the real tree
        // exists.
        if(this.realTree == null) throw new IllegalArgumentException("Not supported for virtual truees");
        return this.realTree.getType(local);
    }

    /**
     * Both methods are intentionally empty no-ops for virtual trees.
     */
    public void storeAllConfiguration() {}

    public void updateCache(String path) {
    }

    public void storeConfigurationForRole(String role) {
        throw new UnsupportedOperationException("Not allowed");
    }

    public String getRole(String local) {
        if(this.realTree == null) throw new IllegalArgumentException("Not supported for virtual truees");
        return this.realTree.getRole(local);
    }
}
