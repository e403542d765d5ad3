package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.ConfigLevel;
import com.renvorio.pacs.config.ConfigType;
import com.renvorio.pacs.config.IConfigurationCacheVisitor;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implementation of a configuration list.<br>
 * You can add or delete elements<br>
 * unlike with IConfigurationNode the list elements keep their order and can
 * be looked up by index<br>
 * <br>
 * Configuration lives in an internal separate namespace.<br>
 * To be able to access items by id we hold an internal index mapping id to
 * node
 */
public class ConfigListNode extends ConfigNode
{
	/**
	 * Children in insertion order, or at the position given to addChild; the order the list
	 * reports and scans in.
	 */
	private List<ConfigNode> items;
	/**
	 * Maps item id to the same node objects held in items; initValue, addChild and remove keep
	 * both collections in step.
	 */
	private Map<String, ConfigNode> idIndex;

	protected ConfigListNode()
	{
		items = new ArrayList<ConfigNode>();
		idIndex = new HashMap<String, ConfigNode>();
	}

	protected List<ConfigNode> getChildren()
	{
		return items;
	}

	protected int getSize()
	{
		return items.size();
	}

	/**
	 * number of children alone doesn't reveal if they are intermediate nodes or
	 * leafs, so the remaining path decides
	 */
	protected synchronized void initValue(String itemID, ConfigLevel actualLevel, String[] path, int pathLevel,
			ConfigType type, String value, String role)
	{
		// With path elements left after pathLevel the id names an intermediate node; otherwise it
		// names a leaf.
		if (path.length > pathLevel) // more path elements follow - we create an intermediate node
		{
			// A node already stored under this id is reused, so repeated initialisation of one id
			// merges into it instead of appending a duplicate.
			ConfigIntermediateNode intermediate = (ConfigIntermediateNode) idIndex.get(itemID);
			if (intermediate == null)
			{
				intermediate = new ConfigIntermediateNode();
				items.add(intermediate);
				idIndex.put(itemID, intermediate);
			}
			intermediate.initValue(actualLevel, path, pathLevel, type, value, role);
		}
		else
		{
			// must be a leaf
			ConfigLeafNode leaf = (ConfigLeafNode) idIndex.get(itemID);
			if (leaf == null)
			{
				leaf = new ConfigLeafNode(type);
				items.add(leaf);
				idIndex.put(itemID, leaf);
			}
			leaf.initValue(actualLevel, path, pathLevel, type, value, role);
		}
	}

	/**
	 * list items can only be initialized with an item id
	 */
	@Override
	public void initValue(ConfigLevel actualLevel, String[] path, int pathLevel, ConfigType type, String value,
			String role)
	{
		// List children need an item id to be indexed, so this entry point is rejected.
		throw new IllegalArgumentException("need index to build up list");
	}

	@Override
	protected Object getValue(Iterator<String> path)
	{
		// The flag passed on is true when the path ends at the list itself, false when deeper
		// elements follow.
		throw new ListDirectAccessException("illegal access to list items:", !path.hasNext());
	}

	@Override
	protected String getRole(Iterator<String> path)
	{
		throw new ListDirectAccessException("illegal access to list items:", !path.hasNext());
	}

	@Override
	protected Map<ConfigLevel, Object> getMap(Iterator<String> path)
	{
		throw new ListDirectAccessException("illegal access to list items", !path.hasNext());
	}

	/**
	 * getting an index is allowed, but we return - ourselves!
	 * 
	 */
	@Override
	protected ConfigNode getNode(Iterator<String> path)
	{
		if (!path.hasNext())
			return this;
		else
			throw new ListDirectAccessException("illegal access to list items", !path.hasNext());
	}

	/**
	 * getting an index is allowed, but we return - ourselves!
	 * 
	 */
	@Override
	public IConfigurationProvider getNode(ConfigTree root, String prefix, Iterator<String> path)
	{
		// Only a path ending at the list yields a provider; the prefix is joined to a non-empty
		// root prefix here.
		if (!path.hasNext())
			return new ConfigTreeList(root, this, root.prefix.length() < 1 ? prefix : root.prefix + "." + prefix);
		else
			throw new ListDirectAccessException("illegal access to list items", false);
	}

	@Override
	public IConfigurationList getList(ConfigTree root, String prefix, Iterator<String> path)
	{
		if (!path.hasNext())
		{
			// wrap the node with a new ConfigTreeList instance
			// we must give the complete path prefix to the path entry from
			// here, so we must explicitly declare that it is a list
			if (root.prefix.length() < 1)
				// we are just before the actual list and already have the
				// complete path so we give it down to the list
				return new ConfigTreeList(root, this, prefix);
			else
				return new ConfigTreeList(root, this, root.prefix + "." + prefix);

		}
		else
			throw new ListDirectAccessException("illegal access to list items", false);
	}

	@Override
	public ValueModificationReturn setValue(String[] path, int pathLevel, String fullPath, ConfigType type,
			Object value, String role)
	{
		throw new ListDirectAccessException("illegal access to list items", path.length > pathLevel);
	}

	@Override
	public ValueModificationReturn removeValue(Iterator<String> path)
	{
		throw new ListDirectAccessException("illegal access to list items", !path.hasNext());
	}

	@Override
	void removeNode(Iterator<String> path)
	{
		throw new ListDirectAccessException("illegal access to list items", !path.hasNext());
	}

	@Override
	protected synchronized void internalScanCache(String prefix, IConfigurationCacheVisitor visitor, boolean dirtyOnly,
			boolean clearDirty)
	{
		// Reverse map built per scan so each child's id can be found while walking items in list
		// order.
		Map<ConfigNode, String> nodeToId = new HashMap<ConfigNode, String>();
		for (Map.Entry<String, ConfigNode> entry : idIndex.entrySet())
		{
			nodeToId.put(entry.getValue(), entry.getKey());
		}
		for (int i = 0; i < items.size(); i++)
		{
			// Child path is prefix plus "#" plus item id; a child missing from idIndex would get
			// "#null".
			items.get(i).internalScanCache(prefix + "#" + nodeToId.get(items.get(i)), visitor, dirtyOnly, clearDirty);
		}

		// list without elements
		if (items.isEmpty())
		{
			visitor.visitEntry(null, 0, prefix + "#", null, "");
		}
		// Only this node's flag is cleared here; children clear their own during their scan.
		if (clearDirty)
			dirty = false;

	}

	protected synchronized void addChild(String itemID, ConfigNode node, int index)
	{
		// A negative index appends; any other index must be within 0..size or ArrayList throws.
		if (index < 0)
			items.add(node);
		else
			items.add(index, node);
		// An id already in use is remapped to the new node while the old node stays in items.
		idIndex.put(itemID, node);
	}

	protected String getIdFromIndex(int index)
	{
		// Linear search over the index by equals; returns null when no id maps to the node.
		ConfigNode node = items.get(index);
		for (Map.Entry<String, ConfigNode> entry : idIndex.entrySet())
		{
			if (entry.getValue().equals(node))
			{
				return entry.getKey();
			}
		}
		return null;
	}

	protected Map<String, ConfigNode> getId2NodeMap()
	{
		// The live internal map is returned; changes through it bypass items.
		return idIndex;
	}

	synchronized void remove(String id, String path)
	{
		ConfigNode child = idIndex.get(id);
		// An unknown id is rejected before either collection is touched.
		if (child == null)
			throw new IllegalArgumentException("Item not found.Delete not possible");
		items.remove(child);
		idIndex.remove(id);
	}

	@Override
	public IConfigurationList createList(ConfigTree root, String prefix, Iterator<String> path, String name)
	{
		throw new ListDirectAccessException("illegal access to list elements", !path.hasNext());
	}

	@Override
	protected Map<String, String> getLocalizedValues(Iterator<String> path)
	{
		throw new ListDirectAccessException("Illegal access to list items", !path.hasNext());
	}
	
	ConfigNode getNodeById(String id)
	{
		return idIndex.get(id);
	}

}
