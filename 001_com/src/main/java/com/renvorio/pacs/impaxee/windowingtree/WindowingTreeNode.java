package com.renvorio.pacs.impaxee.windowingtree;

import com.renvorio.pacs.config.IConfigurationProvider;

import java.text.Collator;
import java.util.Collections;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Representiert die einzelnen Nodes des Baums. Es wird unterschieden zwischen 'category'-Nodes, welche in anderen
 * untergeordnet werden und dann letztendlich das Endresultat oder eine andere Unterteilung, sind.
 * Des weiteren gibt es Endnodes. Diese besitzen die Informationen zum dazugehoerigen Windowingsvalue.
 *
 */
public class WindowingTreeNode extends DefaultMutableTreeNode implements Comparable<WindowingTreeNode> {
	private String ID;
	private String configID = null;
	private IConfigurationProvider configProvider = null;
	private Collator collator;
	
	/**
	 * Gibt die Konfigurations-ID des Nodes zurueck.
	 * 
	 * @return configID
	 */
	public String getConfigID() {
		return configID;
	}
	
	/**
	 * @return the configProvider
	 */
	public IConfigurationProvider getConfigProvider() {
		return configProvider;
	}
	
	/**
	 * @param userObject
	 */
	public WindowingTreeNode(Object userObject) {
		super(userObject);
		
		// Every node gets its own collator instance, set to primary strength.
		collator = Collator.getInstance();
		collator.setStrength(Collator.PRIMARY);
	}
	
	/**
	 * Konstruktor
	 * 
	 * @param userObject
	 * @param configProvider
	 * @param configID
	 */
	public WindowingTreeNode(Object userObject, IConfigurationProvider configProvider, String configID) {
		this(userObject);
		this.configProvider = configProvider;
		this.configID = configID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String id) {
		ID = id;
	}
	
	/**
	 * Aendern eines Wertes im Tree.
	 * 
	 * @param userObject
	 */
	public void setUserObject(Object userObject) {
		// A node without a config provider only updates its display value. A node with one writes
		// the change into its configuration first.
		if(configProvider == null){
			// Knoten hat keine Konfiguration, nur Wert anpassen
			super.setUserObject(userObject);
			return;
		}
		else {
			// Center and width accept only integer text; anything else, such as "40.5", is dropped
			// without a change.
			if (ID.equals("center") || ID.equals("width")) {
				int value;
				try { value = Integer.parseInt(userObject.toString()); }
				catch(NumberFormatException nfe) {
					return; // Float-Wert bei Integer-ConfigValues nicht gestattet
				}
				Long configValue = configProvider.getLong(ID);
				// Writing and re-sorting happen only when the value really changed, or when no
				// value was stored yet.
				if (configValue == null || configValue != value) {
					configProvider.setLong(ID, value);
					ensureItemOnOneLevel();
				}
			}
			else if (ID.equals(WindowingTree.LEVEL1)) {
				String configValue = configProvider.getString("name");
				// This throws if "name" or "category" has no configured value.
				if(!configValue.equals(userObject.toString())){
					configProvider.setString("name", userObject.toString());
					ensureItemOnOneLevel();
				}				
			}
			else if(ID.equals(WindowingTree.LEVEL0)) {
				String configValue = configProvider.getString("category");
				if(!configValue.equals(userObject.toString())){
					configProvider.setString("category", userObject.toString());
				}				
			}
		}
		
		super.setUserObject(userObject);
	}
	
	/**
	 * Aendert die Werte kurzzeitig und setzt sie zurueck, um das Abspeichern und 
	 * Neuanordnen des kompletten Baums zu gewaehrleisten.
	 */
	private void ensureItemOnOneLevel() {
		Long center = configProvider.getLong("center");
		Long width = configProvider.getLong("width");
		String name = configProvider.getString("name");
		configProvider.setLong("center", center+1);
		configProvider.setLong("width", width+1);
		configProvider.setString("name", name + "temp");
		configProvider.setLong("center", center);
		configProvider.setLong("width", width);
		configProvider.setString("name", name);
	}

	/**
	 * Vergleicht den aktuellen Node mit einem anderen uns sortiert nach Namen.
	 * 
	 * @param otherNode
	 * <br>
	 * @return = 0 other equal<br>
	 */
	public int compareTo(WindowingTreeNode otherNode) {
		// A null user object sorts before any non-null one, and two nulls are equal.
		if (userObject != null) {
			if(otherNode.userObject != null){
				return collator.compare(userObject.toString(), otherNode.userObject.toString());
			}
			else {
				return 1; 
			}
		}
		else if(otherNode.userObject == null) {
			return 0; 
		}
		else {
			return -1; 
		}

	}
	
	/**
	 * Sortiert die direkt untergeordneten Nodes.
	 */
	public void sortChilds() {
		// The children must all be WindowingTreeNodes, or the raw cast fails when sorting.
		Collections.sort((List) this.children);
	}
	
	/**
	 * Liefert den (Einfuege-)Index eines Nodes unter den direkt untergeordneten Nodes dieses Nodes.
	 * @param lookNode
	 *            Node welcher nach seinem Index gefragt wird
	 * @return Index
	 */
	public int getIndexFor(WindowingTreeNode lookNode) {
		int pos = Collections.binarySearch((List) children, lookNode);
		if (pos < 0) {
			return -pos-1;
		}
		else {
			return pos;
		}
	}

}
