/*
 * Builds a customer record from a DOM element, taking the name from its name attribute and the
 * country and location from optional child elements; only the country can be changed after
 * construction.
 */
package com.renvorio.pacs.base.lic.xml;

import com.renvorio.pacs.base.lic.impl.XMLUtils;

import java.io.Serializable;

import org.w3c.dom.Node;

public class Customer implements Serializable {

	protected String location;
	protected String country;
	protected String name;

    /**
     * Protected, so only classes in this package, such as LicenseTicket and LicensesType, build
     * customers from parsed XML.
     */
    protected Customer(Node me) throws ParseException {
    	this.name = XMLUtils.getAttribute(me, "name");
    	this.country = XMLUtils.getSingleChildContentNotRequired(me, "country");
    	this.location = XMLUtils.getSingleChildContentNotRequired(me, "location");
	}

    public String getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String value) {
        this.country = value;
    }

}
