/*
 * Refers to a role by name with a forbidden flag, and reports its XML tag from the class base
 * name. clone copies both values to a new instance.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractXmlElement;

public class ReferencedRole extends AbstractXmlElement {
	private static final String xmlName = classBaseName(ReferencedRole.class);
	private String name;
	private Boolean forbidden = Boolean.FALSE;

	public ReferencedRole() {
	}
	
	public ReferencedRole(String name, boolean forbidden) {
		this.name = name;
		// The primitive parameter is autoboxed, so this constructor cannot store null.
		this.forbidden = forbidden;
	}

	public Boolean getForbidden() {
		return forbidden;
	}

	public String getName() {
		return name;
	}

	/**
	 * @param forbidden to set
	 */
	public void setForbidden(Boolean forbidden) {
		// Null becomes FALSE. Together with the field default, the boolean constructor and clone,
		// this means getForbidden never returns null.
		if (forbidden == null) {
			forbidden = Boolean.FALSE;
		}
		this.forbidden = forbidden;
	}

	/**
	 * @param name to set
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	@Override
	public ReferencedRole clone() {
		ReferencedRole clone = new ReferencedRole();
		clone.name = name;
		clone.forbidden = forbidden;
		return clone;
	}

	public String tagName() {
		return xmlName;
	}
}
