/*
 * JAXB-bound description of one license: a product id, signature data with its signature, and a
 * list of limitations. Fields are filled only by unmarshalling, since the class has no setters or
 * constructor logic.
 */
package com.renvorio.pacs.base.lic.xml.v2;

import com.renvorio.pacs.base.lic.xml.v2.file.LicenseLimitation;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;

public class LicenseInfo implements Serializable {
	@XmlElement(name = "productId")
	private String productId;
	@XmlElement(name = "signatureData")
	private String signatureData;
	@XmlElement(name = "signature")
	private String signature;
	/**
	 * The wrapper and each item are both named limitations, so the XML nests limitations elements
	 * inside a limitations element.
	 */
	@XmlElementWrapper(name = "limitations")
	@XmlElement(name = "limitations")
	private List<LicenseLimitation> limitations;

	public String getProductId() {
		return productId;
	}

	public List<LicenseLimitation> getLimitations() {
		return limitations;
	}

	public String getSignatureData() {
		return signatureData;
	}

	public String getSignature() {
		return signature;
	}
}
