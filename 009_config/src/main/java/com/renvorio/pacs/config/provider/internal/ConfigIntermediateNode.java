/*
 * Keeps one level of a dotted configuration tree as a map from path segment to child node, and
 * passes each read, write and removal one segment further down. A segment of the form name#id
 * addresses item id inside the list node stored under name, while plain segments address
 * intermediate or leaf children directly. initValue creates missing nodes while loading. setValue
 * only descends through existing nodes, and when one is absent it falls back to initValue at the
 * first level of the full path's lookup sequence. internalScanCache walks the whole subtree and
 * rebuilds dotted paths for the visitor.
 */
package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public class ConfigIntermediateNode extends ConfigNode {
	/**
	 * Hashtable rejects null keys and values, so every segment name and child must be non-null.
	 */
	private Map<String, ConfigNode> values = new Hashtable<String, ConfigNode>();

	protected ConfigIntermediateNode() {
	}

	/**
	 * Consumes path[pathLevel] and creates any child that is missing. For "printers#p1", a list
	 * node is ensured under "printers" and item "p1" is initialised one level deeper. A non-final
	 * plain segment gets an intermediate node, and the final segment gets a leaf of the given
	 * type.
	 */
	@Override
	protected void initValue(ConfigLevel actualLevel, String[] path,
			int pathLevel, ConfigType type, String value, String role) {
		String key = path[pathLevel];
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode ce = (ConfigListNode)values.get(key);
			if (ce==null) {
				ce= new ConfigListNode();
				values.put(key, ce);
			}
			// A trailing '#' with no ID, such as "printers#", only ensures that the list node
			// exists and adds no item.
			if (itemID.length()!=0) {
				ce.initValue(itemID, actualLevel, path, pathLevel + 1,
						type, value, role);
			}
		} else
		if (path.length > pathLevel + 1) {
			// We have to search the config level next
			// (or create it if it does not exist)
			ConfigIntermediateNode ce = (ConfigIntermediateNode)values.get(key);
			if (ce == null) {
				ce = new ConfigIntermediateNode();
				values.put(key, ce);
			}
			ce.initValue(actualLevel, path, pathLevel + 1, type, value, role);
		} else {
			// We have to change the value next
			// (or create it if it does not exist)
			ConfigNode ce = values.get(key);
			if (ce == null) {
				ce = new ConfigLeafNode(type);
				values.put(key, ce);
			}
			// A leaf throws when the path has no lookup sequence or the level is not allowed. The
			// value is then dropped, but a leaf created just above stays in the map.
			try {
				ce.initValue(actualLevel, path, pathLevel, type, value, role);
			} catch (IllegalArgumentException e) {
				// ignore the illegal configuration value silently
			}
		}
	}

	/**
	 * Each call consumes exactly one segment and hands the rest of the iterator to the child. An
	 * unknown name, missing list or unknown item ID yields null, and the iterator must still have
	 * a segment left. getRole, getLocalizedValues and getMap below follow the same steps.
	 */
	@Override
	protected Object getValue(Iterator<String> path) {
		String key = path.next();
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode configList = (ConfigListNode)values.get(key);
			if (configList!=null) {
				ConfigNode child = configList.getNodeById(itemID);
				if (child != null) {
					return child.getValue(path);
				}
			}
			return null;
		}
		ConfigNode node = values.get(key);
		if (node == null)
			return null;
		return node.getValue(path);
	}

	@Override
	protected String getRole(Iterator<String> path) {
		String key = path.next();
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode configList = (ConfigListNode)values.get(key);
			if (configList!=null) {
				ConfigNode child = configList.getNodeById(itemID);
				if (child != null) {
					return child.getRole(path);
				}
			}
			return null;
		}
		
		ConfigNode node = values.get(key);
		if (node == null)
			return null;
		return node.getRole(path);
	}
	
	@Override
	protected Map<String, String> getLocalizedValues(Iterator<String> path) {
		String key = path.next();
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode configList = (ConfigListNode)values.get(key);
			if (configList!=null) {
				ConfigNode child = configList.getNodeById(itemID);
				if (child != null) {
					return child.getLocalizedValues(path);
				}
			}
			return null;
		}
		
		ConfigNode node = values.get(key);
		if (node == null)
			return null;
		return node.getLocalizedValues(path);
	}

	@Override
	protected Map<ConfigLevel, Object> getMap(Iterator<String> path) {
		String key = path.next();
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode configList = (ConfigListNode)values.get(key);
			if (configList!=null) {
				ConfigNode child = configList.getNodeById(itemID);
				if (child != null) {
					return child.getMap(path);
				}
			}
			return null;
		}
		ConfigNode node = values.get(key);
		if (node == null)
			return null;
		return node.getMap(path);
	}

	/**
	 * When the path is used up, wraps this node in a copy of root whose prefix joins root.prefix
	 * and prefix with a dot, so "a" and "b.c" give "a.b.c". An empty root prefix leaves prefix
	 * unchanged.
	 */
	@Override
	public IConfigurationProvider getNode(ConfigTree root, String prefix,
			Iterator<String> path) {
		if (!path.hasNext()) {
			if (root.prefix.length() < 1) {
				return root.clone(this, prefix);
			} else {
				return root.clone(this, root.prefix + '.' + prefix);
			}
		}

		String key = path.next();
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode configList = (ConfigListNode)values.get(key);
			if (configList!=null) {
				ConfigNode child = configList.getNodeById(itemID);
				if (child != null) {
					return child.getNode(root, prefix, path);
				}
			}
			return null;
		}
		if (false == values.containsKey(key))
			return null;

		return values.get(key).getNode(root, prefix, path);
	}

	/**
	 * Returns the node at the end of the path, this node for an empty path, or null when any
	 * segment is unknown.
	 */
	@Override
	public ConfigNode getNode(Iterator<String> path) {
		if (!path.hasNext()) {
			return this;
		}

		String key = path.next();
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode configList = (ConfigListNode)values.get(key);
			if (configList!=null) {
				ConfigNode child = configList.getNodeById(itemID);
				if (child != null) {
					return child.getNode(path);
				}
			}
			return null;
		}
		
		if (false == values.containsKey(key))
			return null;

		return values.get(key).getNode(path);
	}

	/**
	 * Unlike the getters above, this method does not split on '#', so the whole segment is the map
	 * key.
	 */
	@Override
	public IConfigurationList getList(ConfigTree root, String prefix,
			Iterator<String> path) {
		if (!path.hasNext()) {
			throw new IllegalArgumentException("value not list");
		}

		String key = path.next();
		if (false == values.containsKey(key))
			return null;

		return values.get(key).getList(root, prefix, path);
	}

	/**
	 * When the path is used up, a new list node is stored under the name value, replacing any
	 * child of that name. It is returned with the same prefix joining as getNode. Missing segments
	 * on the way get new intermediate nodes.
	 */
	@Override
	public IConfigurationList createList(ConfigTree root, String prefix,
			Iterator<String> path, String value) {
		if (!path.hasNext()) {
			// Cache it as ConfigListNode
			ConfigListNode newNode = new ConfigListNode();
			values.put(value, newNode);
			return new ConfigTreeList(root, newNode, root.prefix.length() > 0 ? root.prefix + '.' + prefix : prefix);
		}
		
		String key = path.next();
		if (false == values.containsKey(key)) {
			// Cache as ConfigIntermediateNode
			final ConfigIntermediateNode newNode = new ConfigIntermediateNode();
			values.put(key, newNode);
			return newNode.createList(root, prefix, path, value);
		}
		
		return values.get(key).createList(root, prefix, path, value);
	}
	   

	/**
	 * pathLevel advances by one per node, so a leaf is reached with pathLevel equal to
	 * path.length. The first missing name or list item hands the write to setValueInSharedBundle.
	 */
	@Override
	public ValueModificationReturn setValue(String[] path, int pathLevel, String fullPath, ConfigType type, Object value, String role)
			throws MissingLookupSequence
	{
		if (path.length == pathLevel) {
			throw new IllegalArgumentException("path not leaf node");
		}

		// Do we have a sub node?
		final String key = path[pathLevel];
		
		// Check if the key contains a '#' for list elements
		String[] keySplit = StringSplit.split(key, '#');
		String prefix = keySplit[0];
		
		ConfigNode configNode = values.get(prefix);	
		if (configNode == null){
			return setValueInSharedBundle(path, pathLevel, fullPath, type, value, role);	
		}
		if (configNode instanceof ConfigListNode){
			ConfigListNode configListNode = (ConfigListNode)configNode;
			// If it is a list, we have to use the ID at postfix 1!
			String postfix = keySplit[1];
			ConfigNode listNode = configListNode.getNodeById(postfix);
			if (listNode == null){
				return setValueInSharedBundle(path, pathLevel, fullPath, type, value, role);
			}
			return listNode.setValue(path, pathLevel + 1, fullPath, type, value, role);
		}

		return configNode.setValue(path, pathLevel + 1, fullPath, type, value, role);
	}
	/**
	 * path may hold only the trailing segments of fullPath, so pathLevel is shifted by the
	 * difference in their lengths. For example, "a.b.c.d" with path ["c","d"] and pathLevel 1
	 * gives 4 - 2 + 1 = 3, the index of "d". value must be non-null because it is stored through
	 * toString.
	 */
	private ValueModificationReturn setValueInSharedBundle(String[] path, int pathLevel,String fullPath, ConfigType type, Object value, String role) throws MissingLookupSequence{
				
			String[] fullPathA = StringSplit.split(fullPath, '.');
			byte[] sequence = getLookupSequence(fullPathA);
			if (sequence==null)
				throw new MissingLookupSequence("Key specified without lookup sequence definition:"+fullPath);
			ConfigLevel nLevel = ConfigLevel.values()[sequence[0]];
			
			// and create the new value on the first level int the sequence
			pathLevel = fullPathA.length-path.length + pathLevel;
			initValue(nLevel, fullPathA, pathLevel, type, value.toString(), role);
			return new ValueModificationReturn(nLevel, type);
	}

	/**
	 * Follows existing nodes only. An unknown name, or a list name without '#id', raises
	 * IllegalArgumentException instead of returning null.
	 */
	@Override
	public ValueModificationReturn removeValue(Iterator<String> path) {
		if (!path.hasNext()) {
			throw new IllegalArgumentException("path not leaf node");
		}

		// Do we have a sub node?
		String key = path.next();
		
		// Check if the key contains a '#' for list elements
		String[] keySplit = StringSplit.split(key, '#');
		key = keySplit[0];
	
		if (!values.containsKey(key)) {
			throw new IllegalArgumentException("path not found");
		}
		
		ValueModificationReturn returnVal;
		ConfigNode configNode = values.get(key);
		if (configNode instanceof ConfigListNode){
			if (keySplit.length<2){ // list node addressed without an item ID - error
				throw new IllegalArgumentException("path not found");
			}
			ConfigNode configListEntry = ((ConfigListNode) configNode).getNodeById(keySplit[1]);
			returnVal = configListEntry.removeValue(path);
		} else {
			returnVal = configNode.removeValue(path);
		}
		return returnVal;
	}

	/**
	 * For name#id, the item is removed only when it is the last segment; a deeper path or a
	 * missing list is ignored without error. For a plain name, the last segment drops the whole
	 * child subtree.
	 */
	@Override
	public void removeNode(Iterator<String> path) {
		if (!path.hasNext()) {
			throw new IllegalArgumentException("path not leaf node");
		}

		// Do we have a sub node?
		String key = path.next();
		String itemID;
		int itemSeparatorIndex = key.indexOf('#');
		if (itemSeparatorIndex>=0) {
			itemID = key.substring(itemSeparatorIndex + 1);
			key = key.substring(0, itemSeparatorIndex);
			ConfigListNode configList = (ConfigListNode)values.get(key);
			if (configList!=null && !path.hasNext()) {
				configList.remove(itemID,null);
			}
		} else {
			if (!values.containsKey(key)) {
				throw new IllegalArgumentException("path not found");
			}
			if (!path.hasNext())
				this.values.remove(key);
			else
				values.get(key).removeNode(path);
		}
	}

	/**
	 * With an empty prefix no leading dot is added, so "" and "a" give "a", while "a" and "b" give
	 * "a.b". This node's own dirty flag is cleared only after all of its children have been
	 * visited.
	 */
	@Override
	protected void internalScanCache(String prefix, IConfigurationCacheVisitor visitor, boolean dirtyOnly, boolean clearDirty) {
		for (Map.Entry<String, ConfigNode> node : values.entrySet()) {
			String fullPath = prefix + (prefix.length() == 0 ? "" : Character.valueOf('.')) + node.getKey();
			node.getValue().internalScanCache(fullPath, visitor, dirtyOnly, clearDirty);
		}
		if (clearDirty)
			dirty = false;
	}
}
