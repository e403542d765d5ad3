package com.renvorio.pacs.impaxee.hanging.attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * This class contains a list of attributes, split by hierarchy-level
 * (patient, study, series, instance).
 */
public class AttributeFilter {
	// ++++++++++++++++++++++++++++++++++++++++++++++ Patient
	protected Patient patientAttributes = new Patient();

	// ++++++++++++++++++++++++++++++++++++++++++++++ End Patient

	// ++++++++++++++++++++++++++++++++++++++++++++++ Study
	protected Study studyAttributes = new Study();

	// ++++++++++++++++++++++++++++++++++++++++++++++ End Study

	// ++++++++++++++++++++++++++++++++++++++++++++++ Series
	protected Series seriesAttributes = new Series();

	// ++++++++++++++++++++++++++++++++++++++++++++++ End Series

	// ++++++++++++++++++++++++++++++++++++++++++++++ Instance
	protected Instance instanceAttributes = new Instance();

	// ++++++++++++++++++++++++++++++++++++++++++++++ End Instance

	protected AbstractAttributeFilterSubset[] attributes = new AbstractAttributeFilterSubset[4];

	/**
	 * Array slots follow AttributeFilterLevel indices, so addAttribute(level, …) reaches the same
	 * subset as the matching level-specific method.
	 */
	public AttributeFilter() {
		attributes[AttributeFilterLevel.PATIENTLEVEL.getIndex()] = patientAttributes;
		attributes[AttributeFilterLevel.STUDYLEVEL.getIndex()] = studyAttributes;
		attributes[AttributeFilterLevel.SERIESLEVEL.getIndex()] =  seriesAttributes;
		attributes[AttributeFilterLevel.INSTANCELEVEL.getIndex()] =  instanceAttributes;
	}

	/**
	 * Convenience method for getting the tags in patient-level.
	 *
	 * @see #getPatientLevel()
	 * @param tag the DICOM tag
	 * @return {@code true} if the DICOM tag is defined on patient-level
	 */
	public boolean isInPatientLevel(int tag) {
		return patientAttributes.isIn(tag);
	}

	/**
	 * Convenience method for getting the tags in study-level.
	 *
	 * @see #getStudyLevel()
	 * @param tag the DICOM tag
	 * @return {@code true} if the DICOM tag is defined on study-level
	 */
	public boolean isInStudyLevel(int tag) {
		return studyAttributes.isIn(tag);
	}

	/**
	 * Convenience method for getting the tags in series-level.
	 *
	 * @see #getSeriesLevel()
	 * @param tag the DICOM tag
	 * @return {@code true} if the DICOM tag is defined on series-level
	 */
	public boolean isInSeriesLevel(int tag) {
		return seriesAttributes.isIn(tag);
	}

	/**
	 * Convenience method for getting the tags in instance-level.
	 *
	 * @see #getInstanceLevel()
	 * @param tag the DICOM tag
	 * @return {@code true} if the DICOM tag is defined on instance-level
	 */
	public boolean isInInstanceLevel(int tag) {
		return instanceAttributes.isIn(tag);
	}

	public AbstractAttributeFilterSubset getPatientLevel() {
		return (patientAttributes);
	}

	public AbstractAttributeFilterSubset getStudyLevel() {
		return (studyAttributes);
	}

	public AbstractAttributeFilterSubset getSeriesLevel() {
		return (seriesAttributes);
	}

	public AbstractAttributeFilterSubset getInstanceLevel() {
		return (instanceAttributes);
	}

	public void addAttribute(AttributeFilterLevel level, Attr value) {
		attributes[level.getIndex()].addAttr(value);
	}

	public void addAttributeToPatientLevel(Attr value) {
		patientAttributes.addAttr(value);
	}

	public void addAttributeToStudyLevel(Attr value) {
		studyAttributes.addAttr(value);
	}

	public void addAttributeToSeriesLevel(Attr value) {
		seriesAttributes.addAttr(value);
	}

	public void addAttributeToInstanceLevel(Attr value) {
		instanceAttributes.addAttr(value);
	}

	/**
	 * check if {@code tag} is present in the group tags
	 *
	 * @param tag the DICOM tag
	 * @return {@code true} if such tag is present
	 */
	public boolean containsTag(int tag) {
		// The union is built once on first use and is not refreshed, so attributes added
		// afterwards are missed by containsTag.
		if (allAttributes == null) {
			allAttributes = new HashSet<>();
			allAttributes.addAll(patientAttributes.getAllContainedTags());
			allAttributes.addAll(studyAttributes.getAllContainedTags());
			allAttributes.addAll(seriesAttributes.getAllContainedTags());
			allAttributes.addAll(instanceAttributes.getAllContainedTags());
		}
		return allAttributes.contains(tag);
	}

	/**
	 * a set of all tags
	 */
	private Set<Integer> allAttributes;
}
