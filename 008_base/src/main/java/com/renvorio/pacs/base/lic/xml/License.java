/*
 * Parses one license element into its id attribute, a description, an optional server flag, an
 * optional due date and any limitation children, each handed to Limitation. Optional values that
 * are absent stay null, so callers of isServer and getDueDate must handle null.
 */
package com.renvorio.pacs.base.lic.xml;

import com.renvorio.pacs.base.lic.impl.XMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

import org.w3c.dom.Node;

public class License implements Serializable {
	
	protected String description;
	protected XMLGregorianCalendar dueDate;
	protected Boolean server;
	protected List<Limitation> limitation;
	protected String id;

    protected License(Node me) throws ParseException {
    	
    	this.id = XMLUtils.getAttribute(me, "id");
    	this.description = XMLUtils.getSingleChildContent(me, "description");
    	// Boolean.parseBoolean yields true only for the text true in any letter case; any other
    	// text, such as yes, gives false rather than an error.
    	String serverB = XMLUtils.getSingleChildContentNotRequired(me, "server");
    	if (serverB != null) {
    		this.server = Boolean.parseBoolean(serverB);
    	}
    	String dueDateD = XMLUtils.getSingleChildContentNotRequired(me, "dueDate");
    	if (dueDateD != null) {
    		// The due date text must be in XML Schema lexical form, for example 2030-01-31;
    		// malformed text makes newXMLGregorianCalendar throw IllegalArgumentException, which
    		// is not caught here, while a missing factory implementation becomes a ParseException.
    		try {
				this.dueDate = DatatypeFactory.newInstance().newXMLGregorianCalendar(dueDateD);
			} catch (DatatypeConfigurationException e) {
				throw new ParseException(e);
			}
    	}
		List<Node> limitations = XMLUtils.getChildList(me, "limitation");
		// The list is created only when limitation children exist, so the field stays null for a
		// license without any.
		if (!limitations.isEmpty()) {
			limitation = new ArrayList<Limitation>();
			for (Node el : limitations) {
				limitation.add(new Limitation(el));
			}
		}
    	
	}

	public String getDescription() {
        return description;
    }

	public XMLGregorianCalendar getDueDate() {
		return dueDate;
	}

	public Boolean isServer() {
		return server;
	}

    /**
     * Replaces a null list with an empty one, then returns a read-only view, so callers cannot
     * change a parsed license's limitations.
     */
    public List<Limitation> getLimitation() {
    	if (limitation == null) {
    		limitation = new ArrayList<Limitation>();
    	}
        return Collections.unmodifiableList(limitation);
    }

    public String getId() {
        return id;
    }

}
