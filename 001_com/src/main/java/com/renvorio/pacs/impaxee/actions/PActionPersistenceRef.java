/*
 * Names one action by its id for storing in configuration XML. Equality and hash use only the id,
 * which is what makes a container reject a second reference to the same action. toXML writes an
 * element with an id attribute and a body, and subclasses can override attrsToXML, bodyToXML and
 * getPersistableActionId to add attributes, add content or change the stored id.
 */
package com.renvorio.pacs.impaxee.actions;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PActionPersistenceRef {

	public static final String ACTION_REF_XML_ELEMENT_NAME = "action-ref";
	
	public static final String ACTION_ID_XML_ATTR_NAME = "id";
	
	private String actionId;

	protected PActionPersistenceRef(String actionId) {
		this.actionId = actionId;
	}
	
	public static PActionPersistenceRef create(String actionId) {
		return new PActionPersistenceRef(actionId);
	}
	
	public static PActionPersistenceRef create(Node node) throws Exception {
		NamedNodeMap attrMap = node.getAttributes();

		// When the id attribute is absent, getNamedItem returns null and this line throws a
		// NullPointerException.
		String actionId = attrMap.getNamedItem(ACTION_ID_XML_ATTR_NAME).getNodeValue();		
		return create(actionId);
	}
	
	public String getActionId() {
		return actionId;
	}
	
	@Override
	public String toString() {
		return actionId;
	}
	
	@Override
	public boolean equals(Object o) {
		// Any other object falls back to identity comparison.
		if (o instanceof PActionPersistenceRef)
			return actionId.equals(((PActionPersistenceRef)o).getActionId());
		else
			return super.equals(o);
	}
	
	@Override
	public int hashCode() {
		return actionId.hashCode();
	}
	
	public final String toXML() {
		return toXML(ACTION_REF_XML_ELEMENT_NAME);
	}
	
	/**
	 * With id "zoom" and the base hooks this gives <action-ref id="zoom"></action-ref>.
	 */
	public String toXML(String elementName) {
		StringBuilder sbuf = new StringBuilder();
		
		sbuf.append("<");
		sbuf.append(elementName);
		sbuf.append(attrsToXML());
		sbuf.append(">");
		
		sbuf.append(bodyToXML());		
		
		sbuf.append("</");
		sbuf.append(elementName);
		sbuf.append(">");
		
		return sbuf.toString();
	}
	
	protected String attrsToXML() {
		StringBuilder sbuf = new StringBuilder();

		sbuf.append(" ");
		sbuf.append(ACTION_ID_XML_ATTR_NAME);
		sbuf.append("=\"");
		sbuf.append(getPersistableActionId());
		sbuf.append("\"");
		
		return sbuf.toString();
	}
	
	protected String bodyToXML() {
		return "";
	}
	
	protected String getPersistableActionId() {
		return actionId;
	}
}
