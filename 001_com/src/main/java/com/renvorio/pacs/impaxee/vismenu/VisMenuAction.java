/*
 * Holds a persisted reference to an action id together with its position in the vis menu. The
 * create method parses it from an XML element, turns the submenu marker id into a submenu whose
 * children are parsed recursively and sorted by position, and attrsToXML writes the position back
 * out. Listeners are told about position changes.
 */
package com.renvorio.pacs.impaxee.vismenu;

import com.renvorio.pacs.impaxee.actions.PActionPersistenceRef;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class VisMenuAction extends PActionPersistenceRef {

	/**
	 * The same attribute name is used for reading in create and for writing in attrsToXML.
	 */
	public static final String POSITION_XML_ATTR_NAME = "pos";

	private int pos;
	
	private Collection<VisMenuActionListener> listeners;
	
	public VisMenuAction(String actionId, int pos) {
		super(actionId);
		
		this.pos = pos;
	}
	
	/**
	 * Expects "id" and "pos" attributes. A missing attribute makes getNamedItem return null and
	 * the call fail, and a non-numeric pos throws NumberFormatException.
	 */
	public static VisMenuAction create(Node node) throws Exception {
		NamedNodeMap attrMap = node.getAttributes();
		
		String actionId = attrMap.getNamedItem("id").getNodeValue();
		int pos = Integer.valueOf(attrMap.getNamedItem(POSITION_XML_ATTR_NAME).getNodeValue());
		
		if("VIS_MENU_SUBMENU".equals(actionId)) {
			// Submenu elements also need a "caption" attribute.
			String caption = attrMap.getNamedItem("caption").getNodeValue();
			
			List<VisMenuAction> actions = null;
			NodeList children = node.getChildNodes();
			int childCount = children.getLength();
			// With no child nodes the action list stays null and is passed on as null. Text and
			// comment children are skipped, and only element nodes are parsed.
			if(childCount > 0) {
				actions = new ArrayList<VisMenuAction>(childCount);
				for(int i = 0; i < childCount; i ++) {
					if(children.item(i).getNodeType() != Node.ELEMENT_NODE)
						continue;
					VisMenuAction action = create(children.item(i));
					if(action != null)
						actions.add(action);
				}
				
				// Children are reordered by their pos values, for example 3,1,2 becomes 1,2,3,
				// whatever their order in the XML.
				Collections.sort(actions, new VisMenuActionComparator());
			}
			
			return new VisMenuSubmenuAction(pos, caption, actions);
		} else {
			return new VisMenuAction(actionId, pos);
		}
	}
	
	/**
	 * @return the pos
	 */
	public int getPosition() {
		return pos;
	}

	public void setPosition(int position) {
		// Listeners are notified only when the value actually changes.
		if(this.pos != position) {
			this.pos = position;
			fireActionChanged();
		}
	}
	
	/**
	 * Copies only the id and position; registered listeners are not carried over.
	 */
	public VisMenuAction copy() {
		return new VisMenuAction(getActionId(), getPosition());
	}
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof VisMenuAction) {
			VisMenuAction a = (VisMenuAction)o;
			
			// Two separators never compare equal, so several separators can coexist in lists and
			// lookups. All other actions are equal by id alone, and position is ignored.
			if ("SEPARATOR".equals(a.getActionId()) &&
					"SEPARATOR".equals(getActionId()))
				return false;
			return getActionId().equals(a.getActionId());
		} else {
			// For objects of other types, equality falls back to the superclass.
			return super.equals(o);
		}
	}
	
	@Override
	public int hashCode() {
		String actionId = getActionId();
		// Hashing by id keeps this consistent with equals, because equal actions always share an
		// id.
		return actionId.hashCode();
	}
	
	/*************************************************************/
	/* listeners                                                 */
	/*************************************************************/
	
	public static interface VisMenuActionListener {
		void actionChanged(VisMenuAction a);
	}
	
	public void addActionListener(VisMenuActionListener l) {
		// The listener list is created lazily on the first registration, and a listener that is
		// already present is not added again.
		if(listeners == null)
			listeners = new ArrayList<VisMenuActionListener>();
		if(!listeners.contains(l))
			listeners.add(l);
	}
	
	public void removeActionListener(VisMenuActionListener l) {
		if(listeners != null)
			listeners.remove(l);
	}
	
	/*************************************************************/
	/* service members                                           */
	/*************************************************************/
	
	@Override
	protected String attrsToXML() {
		// Appends ` pos="N"` after the parent's attributes; for example, position 3 gives `
		// pos="3"`.
		StringBuilder sbuf = new StringBuilder(50);
		sbuf.append(super.attrsToXML());
		sbuf.append(" ");
		sbuf.append(POSITION_XML_ATTR_NAME);
		sbuf.append("=\"");
		sbuf.append(Integer.toString(pos));
		sbuf.append("\"");
		return sbuf.toString();
	}
	
	protected void fireActionChanged() {
		if(listeners != null) {
			// Listeners are called in registration order.
			for(VisMenuActionListener l : listeners)
				l.actionChanged(this);
		}
	}
	
	public static class VisMenuActionComparator implements Comparator<VisMenuAction> {

		@Override
		public int compare(VisMenuAction a1, VisMenuAction a2) {
			final int r;
			
			// Sorts ascending by position; equal positions compare as 0.
			r = Integer.compare(a1.getPosition(), a2.getPosition());
			
			return r;
		}

	}
}
