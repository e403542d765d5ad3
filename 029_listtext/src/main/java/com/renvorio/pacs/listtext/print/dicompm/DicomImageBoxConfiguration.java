/*
 * Mutable holder for per-image-box print settings, read through the IMapperImageBoxConfiguration
 * getters. It has no constructor logic, defaults or validation, so every field is null until its
 * setter is called and any value, including null, is stored unchanged.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.dicomobject.type.print.DecimateCropBehavior;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.dicomobject.type.print.Polarity;
import com.renvorio.pacs.listtext.print.mapper.IMapperImageBoxConfiguration;

public class DicomImageBoxConfiguration implements IMapperImageBoxConfiguration {

	private Polarity polarity;
	private MagnificationType magnificationType;
	/**
	 * Kept as a plain string with no fixed set of allowed values.
	 */
	private String smoothingType;
	private ConfigurationInformation configurationInformation;
	/**
	 * Null until set, meaning no decimate or crop behavior is requested.
	 */
	private DecimateCropBehavior requestedDecimateCropBehavior;
	/**
	 * Min and max densities are nullable Integers and are not checked against each other.
	 */
	private Integer minDensity;
	private Integer maxDensity;
	
	public ConfigurationInformation getConfigurationInformation() {
		return this.configurationInformation;
	}

	public void setConfigurationInformation(
			ConfigurationInformation configurationInformation) {
		this.configurationInformation = configurationInformation;
	}

	public MagnificationType getMagnificationType() {
		return this.magnificationType;
	}

	public void setMagnificationType(MagnificationType magnificationType) {
		this.magnificationType = magnificationType;
	}

	public Integer getMaxDensity() {
		return this.maxDensity;
	}

	public void setMaxDensity(Integer maxDensity) {
		this.maxDensity = maxDensity;
	}

	public Integer getMinDensity() {
		return this.minDensity;
	}

	public void setMinDensity(Integer minDensity) {
		this.minDensity = minDensity;
	}

	public Polarity getPolarity() {
		return this.polarity;
	}

	/**
	 * The fully qualified parameter type is the same Polarity class imported above.
	 */
	public void setPolarity(com.renvorio.pacs.listtext.dicomobject.type.print.Polarity polarity) {
		this.polarity = polarity;
	}

	public DecimateCropBehavior getRequestedDecimateCropBehavior() {
		return this.requestedDecimateCropBehavior;
	}

	public void setRequestedDecimateCropBehavior(
			DecimateCropBehavior requestedDecimateCropBehavior) {
		this.requestedDecimateCropBehavior = requestedDecimateCropBehavior;
	}

	public String getSmoothingType() {
		return this.smoothingType;
	}

	public void setSmoothingType(String smoothingType) {
		this.smoothingType = smoothingType;
	}

}
