/*
 * Holds one named limitation parameter: the name attribute of a parameter element and its whole
 * text content, left untrimmed unlike the server identifications in LicensesType.
 */
package com.renvorio.pacs.base.lic.xml;

import com.renvorio.pacs.base.lic.impl.XMLUtils;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Parameter implements Serializable {
	
	protected String value;
    protected String name;

	public Parameter(Node me) throws ParseException {
		this.name = XMLUtils.getAttribute(me, "name");
		this.value = me.getTextContent();
	}

	public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

}
