package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.ConfigurationSourceFactory;
import com.renvorio.pacs.config.IConfigurationCache;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.config.IConfigurationSource;
import com.renvorio.pacs.logging.ALogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A ConfigTree is an implementation of a configurationable tree. It cannot be
 * used standalone, but has to be static mapped to a configuration. But it can
 * get the role set (preferences), load configration keys if needed and pass
 * these to the configuration.
 */
public class ConfigTree implements IConfigurationProvider {
    private static final String DUMMY_PLUGIN = "";
    private static final ALogger log = ALogger.getLogger(ConfigTree.class);

    /**
     * the root node of the tree which contains all cached values
     */
    private ConfigNode rootNode;

    /**
     * Each lookup runs in two passes: first the cache, then a request to every configuration
     * source and a second cache read.
     */
    private GetProcessor processor = new GetProcessor();

    /** the prefix of the current node in the tree */
    protected String prefix = ""; // $NON-NLS-1$
    /** the master node if neccessary, else null */
    protected ConfigTree master;

    /** the config listeners of all plugins */
    private ReadWriteLock configListenerLock;
    private Map<String, Object> configurationListeners;

    /**
     * the role if not NULL
     */
    private String role = null;

    /**
     * Create the root node
     */
    public ConfigTree() {
	configurationListeners = new Hashtable<String, Object>();
	configListenerLock = new ReentrantReadWriteLock();
	rootNode = new ConfigIntermediateNode();
    }

    /**
     * Clone an existing node as you would visit a sub-node of it
     * 
     * @param master
     *            the root of the master
     * @param rootNode
     *            the root node for the clone
     * @param prefix
     *            the prefix of the cloned node within the master
     */
    protected ConfigTree(ConfigTree master, ConfigNode rootNode, String prefix) {
	// A clone of a clone attaches to the outermost tree, so master is never itself a clone and
	// listeners and role lookups are shared with that one tree.
	if ((master != null) && (master.master != null)) {
	    master = master.master;
	}
	this.prefix = prefix;
	this.master = master;
	if (master != null) {
	    // Clones share the master's listener map and lock rather than copying them, so a listener
	    // registered through any clone is seen by all.
	    configurationListeners = master.configurationListeners;
	    configListenerLock = master.configListenerLock;
	    role = master.role;
	}
	this.rootNode = rootNode;
    }

    /**
     * Clones the current node within this tree as it would be sub-node of an
     * existing parent.
     * 
     * @param rootNodeForClone
     *            the root node for the clone. If this is set, the current node
     *            itself is ignored. Might be NULL
     * @param prefixForClone
     *            the new prefix to access the cloned node
     * @return a clone of this node with the new prefix
     */
    public ConfigTree clone(ConfigNode rootNodeForClone, String prefixForClone) {
	return new ConfigTree(this, rootNodeForClone, prefixForClone);
    }

    private class GetProcessor {

	/**
	 * A null from the cache means not loaded yet, so the sources are asked to fill it and the
	 * cache is read once more; null after that means the key is absent.
	 */
	private Object getValue(String key) throws IllegalArgumentException {
	    Object obj = getValueInternal(key);
	    if (obj == null) {
		final boolean found = findValue(key);
		if (found) {
		    obj = getValueInternal(key);
		}
	    }
	    return obj;
	}

	public String getRole(String key) throws IllegalArgumentException {
	    String keyRole = getRoleInternal(key);
	    if (keyRole == null) {
		final boolean found = findValue(key);
		if (found) {
		    keyRole = getRoleInternal(key);
		}
	    }
	    return keyRole;
	}

	private Map<String, String> getLocalizedValues(String key) throws IllegalArgumentException {
	    Map<String, String> localizedStringsFromNodeValue = getLocalizedValuesInternal(key);
	    if (localizedStringsFromNodeValue == null) {
		final boolean found = findValue(key);
		if (found) {
		    localizedStringsFromNodeValue = getLocalizedValuesInternal(key);
		}
	    }
	    return localizedStringsFromNodeValue;
	}

	private boolean findValue(String key) {
	    // requestKey qualifies the key with this tree's prefix when a master exists.
	    return requestKey(key);
	}

	private Map<ConfigLevel, Object> getMap(String key) {
	    final String[] path = StringSplit.split(key, '.');
	    return rootNode.getMap(Arrays.asList(path).iterator());
	}

	private Object getValueInternal(String key) throws IllegalArgumentException {
	    final String[] path = StringSplit.split(key, '.');
	    return rootNode.getValue(Arrays.asList(path).iterator());
	}

	private String getRoleInternal(String key) throws IllegalArgumentException {
	    final String[] path = StringSplit.split(key, '.');
	    return rootNode.getRole(Arrays.asList(path).iterator());
	}

	private Map<String, String> getLocalizedValuesInternal(String key) {
	    final String[] path = StringSplit.split(key, '.');
	    return rootNode.getLocalizedValues(Arrays.asList(path).iterator());
	}

    }

    /**
     * Request a value from the configuration because it is read.
     * 
     * @param key
     * @return <code>true</code> if value was found, else <code>false</code>.
     * @see IConfigurationSource#requestKey(ConfigNode, String, String, String)
     */
    private boolean requestKey(String key) {
	boolean foundAgregated = false;
	// Every source is asked even after one has found the key; the "||" order keeps
	// source.requestKey evaluated each time, so all sources get the chance to load their values.
	for (IConfigurationSource source : ConfigurationSourceFactory.getConfig()) {
	    if (master != null) {
		// A clone has no root of its own in the sources' view, so the master root and the prefixed
		// key are passed instead.
		foundAgregated = source.requestKey(master.rootNode, prefix + "." + key, DUMMY_PLUGIN, role) || foundAgregated; //$NON-NLS-1$
	    } else {
		foundAgregated = source.requestKey(rootNode, key, DUMMY_PLUGIN, role) || foundAgregated; //$NON-NLS-1$
	    }
	}
	return foundAgregated;
    }

    /**
     * Inform the listener about a changed configuration key
     * 
     * @param listener
     *            the listener to be informed. Might be NULL
     * @param key
     *            the key
     * @return <code>true</code> if the listener was notified else <code>false</code> if it was NULL
     */
    private boolean notifyListener(IConfigurationChangeListener listener, String key) {
	if (listener != null) {
	    // A failing listener is logged and still counts as notified, so one bad listener neither
	    // stops the others nor gets removed.
	    try {
		listener.configurationChanged(key);
	    } catch (Exception e) {
		log.error("Error in Configuration notification:", e); //$NON-NLS-1$
	    }
	    return true;
	}
	return false;
    }

    /**
     * Inform all registered listeners of this plugin as well as all parent
     * listeners about changes in the cache. Notify the current and all parent
     * registered listeners parent keys (parent.child, parent)
     * 
     * @param key
     *            the key, the key must already be valid within this node
     * @param affectedLevel
     *            the level which was affected
     * @param value
     *            the new value
     * @param type
     *            the type of the new value
     */
    protected void valueModified(String key, ConfigLevel affectedLevel, Object value, ConfigType type) {
	// Sources are told first; listeners run afterwards and may read the already updated sources.
	for (IConfigurationSource source : ConfigurationSourceFactory.getConfig()) {
	    source.valueModified(key, affectedLevel, role, value, type);
	}
	// Listeners are notified for the key and then each ancestor, always with the full key; for
	// "a.b#c" the keys tried are "a.b#c", "a.b" and "a".
	String currentKey = key;
	do {
	    // Only the read of the map is done under the read lock; listeners run with no lock held,
	    // so they may register or deregister without deadlock.
	    if (configurationListeners == null) {
		break;
	    }
	    Object listeners;
	    configListenerLock.readLock().lock();
	    listeners = configurationListeners.get(currentKey);
	    configListenerLock.readLock().unlock();

	    if (listeners instanceof WeakReference<?>) {
		IConfigurationChangeListener listener;
		listener = (IConfigurationChangeListener) ((WeakReference<?>) listeners).get();
		// A cleared weak reference means the listener was collected, so its entry is dropped.
		if (!notifyListener(listener, key)) {
		    configListenerLock.writeLock().lock();
		    configurationListeners.remove(currentKey);
		    configListenerLock.writeLock().unlock();
		    ALogger.getLogger(ConfigTree.class).info("Not valid configuration listener");
		}
	    } else if (listeners instanceof ArrayList) {
		@SuppressWarnings("unchecked")
		ArrayList<WeakReference> listenerList = (ArrayList<WeakReference>) listeners;
		// iterate over listeners and notify them
		for (int i = 0; i < listenerList.size(); i++) {
		    IConfigurationChangeListener listener = (IConfigurationChangeListener) listenerList.get(i).get();
		    if (!notifyListener(listener, key)) {
			// remove invalid rows at position..
			ALogger.getLogger(ConfigTree.class).info("Not valid configuration listener");
			// Swap-with-last removal: the last entry moves into slot i and i is decremented so
			// that moved entry is checked too. Notification order is not kept.
			if (i < listenerList.size() - 1) {
			    listenerList.set(i, listenerList.get(listenerList.size() - 1));
			}
			listenerList.remove(listenerList.size() - 1);
			i--;
		    }
		}

		if (listenerList.isEmpty()) {
		    configListenerLock.writeLock().lock();
		    configurationListeners.remove(currentKey);
		    configListenerLock.writeLock().unlock();
		}
	    }

	    // create the parent key, old style when all was . now also #
	    int lastDot = currentKey.lastIndexOf('.');
	    int lastHash = currentKey.lastIndexOf('#');
	    if (lastHash > lastDot) {
		lastDot = lastHash;
	    }

	    if (lastDot < 0) {
		currentKey = null;
	    } else {
		currentKey = currentKey.substring(0, lastDot);
	    }
	} while (currentKey != null);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#exists(java.lang.String)
     */
    public boolean exists(String key) {
	try {
	    Object ret = processor.getValue(key);
	    return ret != null;
	} catch (NoSuchElementException pathEnded) {
	   //exact path not ending means exists
	   return true;
	} catch (com.renvorio.pacs.config.provider.internal.ListDirectAccessException listException) {
	   // A list hit counts as existing only when the key ended exactly at the list.
	   return listException.pathEnded;	   
	} catch (Exception notExisting) {
	   log.error("exception while accessing config key "+key,notExisting);
	    return false;
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#getString(java.lang.String)
     */
    public String getString(String key) throws IllegalArgumentException {
	Object ret = processor.getValue(key);
	if (ret == null) {
	    throw new IllegalArgumentException("Path for value of type String not found: " + prefix + "." + key + ", role is " + role); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	if (ret instanceof String) {
	    return (String) ret;
	}
	throw new IllegalArgumentException("Type not compatible"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#getText(java.lang.String)
     */
    public String getText(String key) throws IllegalArgumentException {
	Object ret = processor.getValue(key);
	if (ret == null) {
	    throw new IllegalArgumentException("Path for value of type Text not found: " + prefix + "." + key + ", role is " + role); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	if (ret instanceof String) {
	    return (String) ret;
	}
	throw new IllegalArgumentException("Type not compatible"); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#getNode(java.lang.String)
     */
    public IConfigurationProvider getNode(String key) {
	// The sources are always asked here, even if the node is already cached.
	requestKey(prefix + "." + key);
	IConfigurationProvider node = getNodeInternal(key);
	if (node == null) {
	    throw new IllegalArgumentException("Path for Node not found: " + prefix + "." + key + ", role is " + role); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	return node;
    }

    public IConfigurationList createList(String key) {
	return getList(key);
    }

    /**
     * Create a list node at the corresponding position in the cache, if it
     * doesn't exist yet. A list can not be created in a config list.
     * 
     * @param key
     *            the key to create the node, must currently exactly point to a config list
     * @return the created list node or NULL if the node couldn't be created
     */
    private IConfigurationList createListInternal(String key) {
	final String[] path = StringSplit.split(key, '.');
	// All segments but the last lead to the parent; the last segment names the new list. An empty
	// key gives an empty parent path and the whole key as the name.
	final String[] npath = new String[path.length - 1];
	for (int i = 0; i < npath.length; i++) {
	    npath[i] = path[i];
	}

	return rootNode.createList(this, key, Arrays.asList(npath).iterator(), path[path.length - 1]);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#getList(java.lang.String)
     */
    public IConfigurationList getList(String key) {
	IConfigurationList list = getListInternal(key);
	// A missing list is loaded from the sources and, failing that, created in the cache, so this
	// returns null only if creation fails.
	if (list == null) {
	    final boolean found = requestKey(key);
	    if (found) {
		list = getListInternal(key);
	    }
	    if (list == null) {
		return createListInternal(key);
	    }
	}
	return list;
    }

    /**
     * Get the list matching the key internally.
     * 
     * @param key
     * @return
     * @throws IllegalArgumentException
     */
    private IConfigurationList getListInternal(String key) throws IllegalArgumentException {
	final String[] path = StringSplit.split(key, '.');
	return rootNode.getList(this, key, Arrays.asList(path).iterator());
    }

    /**
     * Get the node matching the key internally.
     * 
     * @param key
     * @throws IllegalArgumentException
     */
    private IConfigurationProvider getNodeInternal(String key) throws IllegalArgumentException {
	final String[] path = StringSplit.split(key, '.');
	return rootNode.getNode(this, key, Arrays.asList(path).iterator());
    }
    
    /**
     * Try to get the node directly from the cache.
     * @param key   
     * @throws IllegalArgumentException
     */
    private ConfigNode getNodeDirectly(String key) throws IllegalArgumentException {
	final String[] path = StringSplit.split(key, '.');
	return rootNode.getNode(Arrays.asList(path).iterator());
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#setString(java.lang.String, java.lang.String)
     */
    public void setString(String key, String value) throws IllegalArgumentException {
	setValue(key, ConfigType.String, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#setText(java.lang.String, java.lang.String)
     */
    public void setText(String key, String value) throws IllegalArgumentException {
	setValue(key, ConfigType.Text, value);
    }

    /**
     * Set a value for a key.
     * 
     * @param key
     * @param type
     * @param value
     * @throws IllegalArgumentException
     *             if the type doesn't matched, a parent controls a list or the key doesn't exist
     */
    private void setValue(String key, ConfigType type, Object value) {
	final String[] path = StringSplit.split(key, '.');
	String fullPath = key;
	// The cache and the listeners see the full key from the master's root; a clone with an empty
	// key stands for its own prefix.
	if (master != null) {
	    fullPath = prefix + "." + fullPath;
	}

	ValueModificationReturn mod = null;
	try {
	    // Without a role the empty plugin name is passed on.
	    mod = rootNode.setValue(path, 0, (fullPath), type, value, (role == null ? DUMMY_PLUGIN : role));
	} catch (MissingLookupSequence e) {
	    throw new java.lang.IllegalArgumentException("No lookup sequence specified for key:" + key);
	}
	// A null result means nothing changed, so no one is notified.
	if (mod != null) {
	    if (master != null) {
		valueModified((key.length() > 0 ? (prefix + "." + key) : prefix), mod.level, value, mod.type);
	    } else {
		valueModified(key, mod.level, value, mod.type);
	    }
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#removeValue(java.lang.
     * String)
     */
    public void removeValue(String key) throws IllegalArgumentException {
	// Reading first loads the value from the sources into the cache so the removal below can find
	// it; any failure just means there is nothing to load.
	try {
	    // if we cannot get the string the value already doesn't exists
	    getString(key);
	} catch (Exception e) {
	    // ignore the exception
	}
	final String[] path = StringSplit.split(key, '.');
	// Unlike setValue, this removes from this tree's own root using the key as given.
	ValueModificationReturn mod = rootNode.removeValue(Arrays.asList(path).iterator());
	if (mod != null) {
	    if (master != null) {
		valueModified((key.length() > 0 ? (prefix + "." + key) : prefix), mod.level, null, null);
	    } else {
		valueModified(key, mod.level, null, null);
	    }
	}
    }

    /**
     * Get the root node of the config cache
     * 
     * @return the root node
     */
    public ConfigNode getRootNode() {
	return rootNode;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#getDouble(java.lang.String)
     */
    public double getDouble(String key) throws IllegalArgumentException {
	Object ret = processor.getValue(key);
	if (ret == null) {
	    throw new IllegalArgumentException("Path not found " + key); //$NON-NLS-1$
	}
	if (ret instanceof Double) {
	    return ((Double) ret).doubleValue();
	}
	throw new IllegalArgumentException("Type mismatch " + key); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#getLong(java.lang.String)
     */
    public long getLong(String key) throws IllegalArgumentException {
	Object ret = processor.getValue(key);
	if (ret == null) {
	    throw new IllegalArgumentException("Path not found " + key); //$NON-NLS-1$
	}
	if (ret instanceof Long) {
	    return ((Long) ret).longValue();
	}
	throw new IllegalArgumentException("Type mismatch " + key); //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#getBoolean(java.lang.String)
     */
    public boolean getBoolean(String key) throws IllegalArgumentException {
	Object ret = processor.getValue(key);
	if (ret == null) {
	    throw new IllegalArgumentException("Path not found: " + key); //$NON-NLS-1$
	}
	if (ret instanceof Boolean) {
	    return ((Boolean) ret).booleanValue();
	}
	throw new IllegalArgumentException("Type mismatch " + key); //$NON-NLS-1$
    }

    public String getType(String key) throws IllegalArgumentException {
	Object ret = processor.getValue(key);
	if (ret == null) {
	    throw new IllegalArgumentException("Path not found: " + key); //$NON-NLS-1$
	}
	if (ret instanceof String) {
	    return "String";
	}
	if (ret instanceof Boolean) {
	    return "Boolean";
	}
	if (ret instanceof Long) {
	    return "Long";
	}
	if (ret instanceof Double) {
	    return "Double";
	}
	throw new IllegalArgumentException("Unknown type");
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#setDouble(java.lang.String,
     * double)
     */
    public void setDouble(String key, double value) throws IllegalArgumentException {
	setValue(key, ConfigType.Double, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#setLong(java.lang.String,
     * long)
     */
    public void setLong(String key, long value) throws IllegalArgumentException {
	setValue(key, ConfigType.Long, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#setBoolean(java.lang.String,
     * boolean)
     */
    public void setBoolean(String key, boolean value) throws IllegalArgumentException {
	setValue(key, ConfigType.Boolean, value);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.renvorio.pacs.config.IConfigurationProvider#registerConfigurationChangeListener
     * (java.lang.String, com.renvorio.pacs.config.IConfigurationChangeListener)
     */
    public synchronized void registerConfigurationChangeListener(String key, IConfigurationChangeListener listener) {
	// Clones register on the master under the prefixed key, so all listeners live in one map.
	if (master != null) {
	    master.registerConfigurationChangeListener(prefix + "." + key, listener);
	    return;
	}

	configListenerLock.writeLock().lock();
	try {
	    Object registered = configurationListeners.get(key);
	    if (registered == null) {
		// One listener is stored as a bare WeakReference; a second turns the entry into an
		// ArrayList. valueModified relies on exactly these two shapes.
		configurationListeners.put(key, new WeakReference<IConfigurationChangeListener>(listener));
		return;
	    }

	    if (registered instanceof WeakReference) {
		ArrayList<Object> newList = new ArrayList<Object>();
		newList.add(registered);
		configurationListeners.put(key, newList);
		registered = newList;
	    }
	    ((List<WeakReference<IConfigurationChangeListener>>) registered).add(new WeakReference<IConfigurationChangeListener>(listener));
	} finally {
	    configListenerLock.writeLock().unlock();
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#deregisterConfigurationChangeListener
     * (java.lang.String, com.renvorio.pacs.config.IConfigurationChangeListener)
     */
    public void deregisterConfigurationChangeListener(String key, IConfigurationChangeListener listener) {
	if (master != null) {
	    master.deregisterConfigurationChangeListener(prefix + "." + key, listener);
	    return;
	}
	configListenerLock.writeLock().lock();
	try {
	    Object registered = configurationListeners.get(key);
	    if (registered == null) {
		return;
	    }
	    if (registered instanceof WeakReference) {
		IConfigurationChangeListener l = ((WeakReference<IConfigurationChangeListener>) registered).get();
		if ((l != null) && (listener == l)) {
		    configurationListeners.remove(key);
		}
	    } else if (registered instanceof List) {
		List<WeakReference<IConfigurationChangeListener>> list = (List<WeakReference<IConfigurationChangeListener>>) registered;
		for (WeakReference<IConfigurationChangeListener> element : list) {
		    IConfigurationChangeListener l = element.get();
		    if ((l != null) && (l == listener)) {
			// Removal during the for-each is only allowed because the method returns at once
			// afterwards.
			list.remove(element);
			return;
		    }
		}
	    }
	} finally {
	    configListenerLock.writeLock().unlock();
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#setRole(String)
     */
    public void setRole(String role) {
	if ((role != null) && !isSupportingRoles()) {
	    throw new IllegalArgumentException("Not supporting roles");
	}
	this.role = role;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
	return "Node:" + prefix; //$NON-NLS-1$
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#isSupportingRoles()
     */
    public boolean isSupportingRoles() {
	return ConfigurationSourceFactory.isSupportingRoles();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#getRole()
     */
    public String getRole() {
	return role;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#clone(java.lang.String)
     */
    public IConfigurationProvider clone(String newRole) {
	// Shares the cache root but detaches from the master, so this tree's own prefix-free keys are
	// used and it keeps its own role.
	ConfigTree newTree = new ConfigTree(this, rootNode, "");
	newTree.setRole(newRole);
	newTree.master = null;
	return newTree;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#storeAllConfiguration()
     */
    public void storeAllConfiguration() {
	for (IConfigurationSource source : ConfigurationSourceFactory.getConfig()) {
	    source.storeConfig();
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#storeConfigurationForRole(java.lang.String)
     */
    public void storeConfigurationForRole(String role) {
	for (IConfigurationSource source : ConfigurationSourceFactory.getConfig()) {
	    source.storeForRole(role);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.renvorio.pacs.config.IConfigurationProvider#updateCache(java.lang.String)
     */
    public void updateCache(String key) {
	ConfigNode node = null; 
	String completeKey = key;
	boolean toDelete = true;
	// Walk up the key until some prefix exists in the cache. toDelete stays true only if the exact
	// key was found; otherwise that parent is refreshed instead.
	do {
	    try{
	      node = getNodeDirectly(key);
	    } catch (IllegalArgumentException e) {
	      // not in the cache, continue with the parent key
	    }
	    if(node == null) {
		toDelete = false;
		int startOfLastToken = key.lastIndexOf('.');
		if( startOfLastToken != -1){
		    key = key.substring(0, startOfLastToken);
		} else {
		    key = "";
		}
	    }
	} while(node == null && key.length() > 0 );
	if(node == null) {
	    log.warn("Unable to update cache. Key not found '"+completeKey+"'");
	    return;
	}
	
	// Sources must always get the outermost cache root.
	IConfigurationCache rootCache = rootNode;
	if (master != null) {
	    rootCache = master.rootNode;
	    key = (key.length() > 0 ? (prefix + "." + key) : prefix);
	}
	for (IConfigurationSource source : ConfigurationSourceFactory.getConfig()) {
	    source.requestKeyUpdate(rootCache, key, new ArrayList<String>(), role, toDelete);
	}
    }

    /*
     * (non-Javadoc)
     * 
     * @see IConfigurationProvider#getRole(String)
     */
    public String getRole(String key) {
	return processor.getRole(key);
    }
    
}
