/*
 * Wraps the source element of a license ticket: reads its signature text and passes its single
 * licenses child to LicensesType, which parses the issuer, serial number, licenses and server
 * identifications.
 */
package com.renvorio.pacs.base.lic.xml;

import com.renvorio.pacs.base.lic.impl.XMLUtils;

import java.io.Serializable;

import org.w3c.dom.Node;

public class LicenseFileType implements Serializable {
	
	protected LicensesType licenses;
	protected String signature;

	public LicenseFileType(Node me) throws ParseException {
		this.signature = XMLUtils.getSingleChildContent(me, "signature");
		this.licenses = new LicensesType(XMLUtils.getSingleChild(me, "licenses"));
	}

	public LicensesType getLicenses() {
        return licenses;
    }

    public String getSignature() {
        return signature;
    }

}
