/*
 * JAXB-bound limitation: a limitOn attribute and a list of parameter elements. The nested LimitOn
 * enum pairs each limitation kind with the parameter that carries its value and a flag for leaving
 * it out of responses.
 */
package com.renvorio.pacs.base.lic.xml.v2.file;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "limitation")
public class LicenseLimitation implements Serializable {

	/**
	 * Kept as plain text rather than LimitOn, so names outside the enum still unmarshal.
	 */
	@XmlAttribute
	private String limitOn;

	@XmlElement(name = "parameter")
	private List<LicenseLimitationParameter> parameters;

	public String getLimitOn() {
		return limitOn;
	}

	public List<LicenseLimitationParameter> getParameters() {
		return parameters;
	}

	/**
	 * COUNT and NODES both take their value from the MAX parameter; COUNT is the only kind not
	 * excluded from responses.
	 */
	public enum LimitOn {
		COUNT(LicenseLimitationParameter.LimitOnParam.MAX, false),
		NODES(LicenseLimitationParameter.LimitOnParam.MAX, true),
		MAC(LicenseLimitationParameter.LimitOnParam.MAC, true),
		ROLE(LicenseLimitationParameter.LimitOnParam.ROLE, true);

		private final LicenseLimitationParameter.LimitOnParam param;
		private final boolean excludeFromResponse;

		private LimitOn(LicenseLimitationParameter.LimitOnParam param, boolean excludeFromResponse) {
			this.param = param;
			this.excludeFromResponse = excludeFromResponse;
		}
	}
}
