/*
 * Parses a license ticket from an XML string and keeps both the raw text and the parsed parts.
 * setSourceString is the only way to fill them: it builds a DOM document, finds the LicenseTicket
 * element and hands its issuer, license and source children to Customer, License and
 * LicenseFileType. Getters return null until setSourceString has run.
 */
package com.renvorio.pacs.base.lic.xml;

import com.renvorio.pacs.base.lic.impl.XMLUtils;

import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class LicenseTicket implements Serializable {
	
	protected String ticket;
    protected Customer issuer;
    protected com.renvorio.pacs.base.lic.xml.License license;
    protected com.renvorio.pacs.base.lic.xml.LicenseFileType source;
    
    private String sourceString;
    
    public String getSourceString() {
		return sourceString;
	}
    
    /**
     * The raw string is stored before parsing, so after a failure it holds the new text while the
     * parsed fields may mix values set before the failure with older ones.
     */
    public void setSourceString(String sourceString) throws ParseException {
    	this.sourceString = sourceString;
    	
    	Document doc;
    	
    	StringReader reader = new StringReader(sourceString);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			doc = factory.newDocumentBuilder().parse(new InputSource(reader));
	    	Node me = XMLUtils.getSingleChild(doc, "LicenseTicket");
	    	this.ticket = XMLUtils.getSingleChildContent(me, "ticket");
	    	this.issuer = new Customer(XMLUtils.getSingleChild(me, "issuer"));
	    	this.license = new com.renvorio.pacs.base.lic.xml.License(XMLUtils.getSingleChild(me, "license"));
	    	this.source = new LicenseFileType(XMLUtils.getSingleChild(me, "source"));
		} catch (Exception e) {
			if (e instanceof ParseException) {
				throw (ParseException) e;
			} else {
				throw new ParseException(e);
			}
		}
    	
	}

	public String getTicket() {
        return this.ticket;
    }

    public Customer getIssuer() {
        return issuer;
    }

    public com.renvorio.pacs.base.lic.xml.License getLicense() {
        return license;
    }

    public LicenseFileType getSource() {
        return source;
    }

}
