/*
 * Refers to a persisted action by id and adds its position on the display toolbar. Instances are
 * read from an XML node's "id" and "pos" attributes and written back with the position attribute
 * after the base attributes. Equality and hash code use only the id, so references that differ
 * only in position are equal. setPosition notifies the registered listeners, but only when the
 * value actually changes.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import com.renvorio.pacs.impaxee.actions.PActionPersistenceRef;

import java.util.ArrayList;
import java.util.Collection;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class VisDisplayToolbarAction extends PActionPersistenceRef {

	public interface IVisDisplayToolbarActionListener {
		void actionChanged(VisDisplayToolbarAction menuAction);
	}

	public static final String POSITION_XML_ATTR_NAME = "pos";

	private int pos;

	private Collection<IVisDisplayToolbarActionListener> listeners;

	/**
	 * Create a new VisDisplayToolbarAction instance
	 * @param actionId Action
	 * @param pos Position in the toolbar
	 */
	public VisDisplayToolbarAction(String actionId, int pos) {
		super(actionId);
		this.pos = pos;
	}

	public static VisDisplayToolbarAction create(Node node)
	throws Exception {
		NamedNodeMap attrMap = node.getAttributes();

		// A missing "id" or "pos" attribute makes getNamedItem return null, so getNodeValue
		// throws; a non-numeric pos throws NumberFormatException.
		String actionId = attrMap.getNamedItem("id").getNodeValue();
		int pos = Integer.valueOf(attrMap.getNamedItem(POSITION_XML_ATTR_NAME).getNodeValue());

		return new VisDisplayToolbarAction(actionId, pos);
	}

	/**
	 * Get the position of this action
	 * @return  Position
	 */
	public int getPosition() {
		return this.pos;
	}

	public void setPosition(int position) {
		if( pos != position ) {
			pos = position;
			fireActionChanged();
		}
	}

	/**
	 * The copy keeps the id and position but has no listeners.
	 */
	public VisDisplayToolbarAction copy() {
		return new VisDisplayToolbarAction(getActionId(),getPosition());
	}

	@Override
	public boolean equals(Object o) {
		if( o instanceof VisDisplayToolbarAction ) {
			VisDisplayToolbarAction a = (VisDisplayToolbarAction)o;
			return getActionId().equals(a.getActionId());
		} else
			return super.equals(o);
	}

	@Override
	public int hashCode() {
		String actionId = getActionId();
		return actionId.hashCode();
	}

	public void addActionListener(IVisDisplayToolbarActionListener l) {
		// The list is created on first use, and a listener that is already registered is not added
		// twice.
		if( listeners == null )
			listeners = new ArrayList<IVisDisplayToolbarActionListener>();
		if( !listeners.contains(l) )
			listeners.add(l);
	}

	public void removeActionListener(IVisDisplayToolbarActionListener l) {
		if( listeners != null )
			listeners.remove(l);
	}

	@Override
	protected String attrsToXML() {
		// Appends the position after the base attributes; for position 3 the added text is `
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

	private void fireActionChanged() {
		if( listeners != null ) {
			for( IVisDisplayToolbarActionListener l : listeners )
				l.actionChanged(this);
		}
	}
}
