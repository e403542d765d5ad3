/*
 * Mutable holder for film-box print settings, filled through setters and read back through the
 * IMapperFilmBoxConfiguration getters. No setter validates or converts its value, and every field
 * starts as null, so a getter returns null for anything never set. Density-like values are plain
 * nullable Integers, while border and empty-image densities use the Density type.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.dicomobject.type.print.Density;
import com.renvorio.pacs.listtext.dicomobject.type.print.MagnificationType;
import com.renvorio.pacs.listtext.print.mapper.IMapperFilmBoxConfiguration;

public class DicomFilmBoxConfiguration implements IMapperFilmBoxConfiguration {

	/**
	 * Free-form identifier string, stored as given.
	 */
	private String annotationDisplayFormatID;
	private MagnificationType magnificationType;
	private String smoothingType;
	/**
	 * Border and empty-image densities use the Density type rather than the Integer used for min
	 * and max density.
	 */
	private Density borderDensity;
	private Density emptyImageDensity;
	/**
	 * Min and max densities are nullable and checked against nothing, so min may be set above max.
	 */
	private Integer minDensity;
	private Integer maxDensity;
	/**
	 * Trim is a YesNo value rather than a boolean, so it has a third, unset state of null.
	 */
	private YesNo trim;
	private ConfigurationInformation configurationInformation;
	private Integer illumination;
	private Integer reflectedAmbientLight;
	/**
	 * Stays null until set, so readers must tell "no DPI requested" apart from a number.
	 */
	private Integer requestedDPI;

	public String getAnnotationDisplayFormatID() {
		return this.annotationDisplayFormatID;
	}

	public void setAnnotationDisplayFormatID(String annotationDisplayFormatID) {
		this.annotationDisplayFormatID = annotationDisplayFormatID;
	}

	public Density getBorderDensity() {
		return this.borderDensity;
	}

	public void setBorderDensity(Density borderDensity) {
		this.borderDensity = borderDensity;
	}

	public ConfigurationInformation getConfigurationInformation() {
		return configurationInformation;
	}

	public void setConfigurationInformation(
			ConfigurationInformation configurationInformation) {
		this.configurationInformation = configurationInformation;
	}

	public Density getEmptyImageDensity() {
		return this.emptyImageDensity;
	}

	public void setEmptyImageDensity(Density emptyImageDensity) {
		this.emptyImageDensity = emptyImageDensity;
	}

	public Integer getIllumination() {
		return illumination;
	}

	public void setIllumination(Integer illumination) {
		this.illumination = illumination;
	}

	public MagnificationType getMagnificationType() {
		return this.magnificationType;
	}

	public void setMagnificationType(MagnificationType magnificationType) {
		this.magnificationType = magnificationType;
	}

	public Integer getMaxDensity() {
		return maxDensity;
	}

	public void setMaxDensity(Integer maxDensity) {
		this.maxDensity = maxDensity;
	}

	public Integer getMinDensity() {
		return minDensity;
	}

	public void setMinDensity(Integer minDensity) {
		this.minDensity = minDensity;
	}

	public Integer getReflectedAmbientLight() {
		return reflectedAmbientLight;
	}

	public void setReflectedAmbientLight(Integer reflectedAmbientLight) {
		this.reflectedAmbientLight = reflectedAmbientLight;
	}

	public Integer getRequestedDPI() {
		return this.requestedDPI;
	}

	/**
	 * The value is stored as given; null clears an earlier request.
	 */
	public void setRequestedDPI(Integer dpi) {
		this.requestedDPI = dpi;
	}

	public String getSmoothingType() {
		return smoothingType;
	}

	public void setSmoothingType(String smoothingType) {
		this.smoothingType = smoothingType;
	}

	public YesNo getTrim() {
		return trim;
	}

	public void setTrim(YesNo trim) {
		this.trim = trim;
	}
}
