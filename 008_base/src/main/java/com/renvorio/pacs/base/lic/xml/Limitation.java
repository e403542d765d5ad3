/*
 * Parses a limitation element into its limitOn attribute and an ordered list of Parameter objects,
 * one per parameter child; getParameter exposes that list read-only.
 */
package com.renvorio.pacs.base.lic.xml;

import com.renvorio.pacs.base.lic.impl.XMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

public class Limitation implements Serializable {

	protected List<Parameter> parameter;
    protected String limitOn;

    public Limitation(Node me) throws ParseException {
    	this.limitOn = XMLUtils.getAttribute(me, "limitOn");
    	List<Node> params = XMLUtils.getChildList(me, "parameter");
    	this.parameter = new LinkedList<Parameter>();
    	// Parameters are appended in document order, so callers see them in the same sequence as
    	// the XML.
    	for (Node el : params) {
    		parameter.add(new Parameter(el));
    	}
	}

	public List<Parameter> getParameter() {
    	if (parameter == null) {
    		parameter = new ArrayList<Parameter>();
    	}
        return Collections.unmodifiableList(parameter);
    }

    public String getLimitOn() {
        return limitOn;
    }

}
