/*
 * Presents a list node of the configuration cache as a list of providers. Each item is wrapped on
 * demand as a ConfigTree, or as a ConfigTreeList when the child is itself a list node, under the
 * prefix plus "#" plus the item id and with the same master. appendItem hands out a
 * VirtualConfigTree, which can insert its node later through appendDevirtualizedNode. Removal
 * scans the item's cached entries first and then reports each deleted path through valueModified,
 * so sources and listeners learn of the deletion.
 */
package com.renvorio.pacs.config.provider.internal;

import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A list implementation for a given list of a configuration tree.
 */
public class ConfigTreeList extends ConfigTree implements IConfigurationList {

	private ConfigListNode listNode;
	private String lastAddedId = null;

	/**
	 * The list node also becomes the inherited root node, so inherited lookups start at the list
	 * itself.
	 */
	protected ConfigTreeList(ConfigTree master, ConfigListNode listNode, String prefix) {
		super(master, listNode, prefix);
		this.listNode = listNode;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#size()
	 */
	public int size() {
		return listNode.getSize();
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#isEmpty()
	 */
	public boolean isEmpty() {
		return listNode.getSize() == 0;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#iterator()
	 */
	public Iterator<IConfigurationProvider> iterator() {
		// Items come back in the order of the list node's children; the id of each child is found
		// through the inverted id map built in NodeIterator.
		return new NodeIterator( listNode.getChildren().iterator(), listNode.getId2NodeMap() );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#getChildrenItems()
	 */
	public Map<String, IConfigurationProvider> getChildrenItems() {
	    Map<String, IConfigurationProvider> children = new HashMap<String, IConfigurationProvider>();

	    Map<String, ConfigNode> id2Node = listNode.getId2NodeMap();

	    for ( Map.Entry<String, ConfigNode> item : id2Node.entrySet() ) {
	        if ( item.getValue() instanceof ConfigListNode	) {
                // Item prefixes use "#" before the id, and valueModified treats both "#" and "."
                // as parent separators, so a change under "a.b#x" also reaches listeners on "a.b".
                children.put( item.getKey(), new ConfigTreeList( master, (ConfigListNode)item.getValue(), prefix + "#" + item.getKey() ) ); //$NON-NLS-1$
	        } else {
                children.put( item.getKey() , new ConfigTree(master, item.getValue(), prefix + "#" + item.getKey())); //$NON-NLS-1$
	        }
	    }
		
		return children;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#appendItem()
	 */
	public IConfigurationProvider appendItem() {
		VirtualConfigTree tree = new VirtualConfigTree( this, master, prefix );
		// The id is read from the virtual tree here, so getIdOfLastNewElement reports it even
		// before the item is inserted into the list node.
		lastAddedId = tree.getId();
		return tree;
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#appendItem(java.lang.String)
	 */
	public IConfigurationProvider appendItem(String uid) {
		VirtualConfigTree tree  = new VirtualConfigTree( this, master, prefix, uid );
		lastAddedId = uid;
		return tree;
	}

	/**
	 * Devirtualize the made appended tree and append it to the master tree
	 * @param node the new node to use in the master node
	 * @param itemID the ID of the appended item
	 * @param index the index of the appended item
	 */
	protected void appendDevirtualizedNode( ConfigNode node, String itemID, int index) {
		listNode.addChild( itemID, node, index );
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#clear()
	 */
	public void clear() {
		Map<String,ConfigNode> keyMap = listNode.getId2NodeMap();
		// The ids are copied first so the loop does not walk the map that remove(String) changes.
		List<String> keysToDelete = new ArrayList<String>( keyMap.keySet() ); 
		for ( String key : keysToDelete ) {
			remove( key );
		}
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#remove(int)
	 */
	public void remove(int index) {
		String id = listNode.getIdFromIndex( index );	
		remove( id );
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#remove(java.lang.String)
	 */
	public synchronized void remove(String id) {
		// An unknown id returns without touching the list or notifying anyone.
		if ( listNode.getNodeById( id ) == null ) {
			return;
		}
		DeleteScanVisitor visitor = new DeleteScanVisitor( prefix + "#" + id ); //$NON-NLS-1$
		// The scan must run before listNode.remove, while the item's entries can still be reached
		// from the list node.
		listNode.getNodeById( id ).scanCache( visitor, false, false );
		listNode.remove( id, prefix );
		// For prefix "a.b" and id "x", entries that all share one bundle and level yield a single
		// "a.b#x.*" notification; otherwise each entry is reported as "a.b#x." plus its key.
		for ( DeletedItem item : visitor.getItemsToDelete() ) {
			valueModified( item.path, item.level, null, null );
		}
	}
	
	private class NodeIterator implements Iterator<IConfigurationProvider> {

		private Iterator<? extends ConfigNode> nodeIterator;
		Map<ConfigNode, String> idByNode;
		
		public NodeIterator( Iterator<? extends ConfigNode> nodes, Map<String, ConfigNode> idIndex ) {
			nodeIterator = nodes;
			// The map is inverted once so next() can look up each child's id instead of searching
			// the id map per item.
			idByNode = new HashMap<ConfigNode, String>();
			for ( Map.Entry<String, ConfigNode> item : idIndex.entrySet() ) {
				idByNode.put( item.getValue(), item.getKey() );
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#hasNext()
		 */
		public boolean hasNext() {
			return nodeIterator.hasNext();
		}

		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#next()
		 */
		public IConfigurationProvider next() {
			ConfigNode child = nodeIterator.next();
			if ( child instanceof ConfigListNode ) {
				return new ConfigTreeList(master, (ConfigListNode)child, prefix +"#"+idByNode.get( child )); //$NON-NLS-1$
			} else {
				return new ConfigTree(master, child, prefix +"#"+idByNode.get( child )); //$NON-NLS-1$
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see java.util.Iterator#remove()
		 */
		public void  remove() {
			// Items are removed through remove(String) or remove(int) on the list instead.
			throw new RuntimeException( "item remove not possible" ); //$NON-NLS-1$
		}
		
		
	}

	/*
	 * (non-Javadoc)
	 * @see com.renvorio.pacs.config.IConfigurationList#getIdOfLastNewElement()
	 */
	public String getIdOfLastNewElement() {
		// Stays null until appendItem has been called on this instance.
		return lastAddedId;
	}

	

}
