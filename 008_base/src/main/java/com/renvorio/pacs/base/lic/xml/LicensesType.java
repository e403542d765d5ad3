/*
 * Parses the licenses element: its issuer child, a numeric serial number, each license child
 * through License and the trimmed text of each serverIdentification child. The constructor always
 * creates both lists, empty when no children match.
 */
package com.renvorio.pacs.base.lic.xml;

import com.renvorio.pacs.base.lic.impl.XMLUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Node;

public class LicensesType implements Serializable {
	
	protected Customer issuer;
	protected List<License> license;
	protected long serialNumber;
	protected List<String> serverIdentification;


    protected LicensesType(Node me) throws ParseException {
    	this.issuer = new Customer(XMLUtils.getSingleChild(me, "issuer"));
    	try {
			// The serial number must be decimal text within long range, for example 1042; letters
			// or a value above 9223372036854775807 give NumberFormatException, which is turned
			// into ParseException.
			this.serialNumber = Long.parseLong(XMLUtils.getSingleChildContent(me, "serialNumber"));
		} catch (NumberFormatException e) {
			throw new ParseException(e);
		}
		List<Node> lics = XMLUtils.getChildList(me, "license");
		this.license = new LinkedList<License>();
		for (Node el : lics) {
			this.license.add(new License(el));
		}
		List<Node> servers = XMLUtils.getChildList(me, "serverIdentification");
		this.serverIdentification = new LinkedList<String>();
		for (Node el : servers) {
			// Trimmed so whitespace or line breaks around the value in the XML do not end up in
			// the identifier.
			this.serverIdentification.add(el.getTextContent().trim());
		}	
	}

	public Customer getIssuer() {
        return issuer;
    }

    public void setIssuer(Customer value) {
        this.issuer = value;
    }

    /**
     * Returns a read-only view of the parsed licenses.
     */
    public List<License> getLicense() {
    	if (license == null) {
    		license = new ArrayList<License>();
    	}
        return Collections.unmodifiableList(license);
    }

    public long getSerialNumber() {
        return serialNumber;
    }

	/**
	 * Unlike the other list getters here, returns the live list, so callers can add or remove
	 * entries.
	 */
	public List<String> getServerIdentification() {
		if (serverIdentification == null) {
			serverIdentification = new ArrayList<>();
		}
		return serverIdentification;
	}

}
