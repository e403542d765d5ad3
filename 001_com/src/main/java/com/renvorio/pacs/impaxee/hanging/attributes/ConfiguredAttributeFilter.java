/*
 * Builds the one shared attribute filter, whose four level subsets come from XML strings in the
 * configuration when the class is first initialised. Each level is parsed on its own, so a
 * MarshalException for one level leaves only that level empty and the others loaded. The subset
 * fields inherited from AttributeFilter are overwritten here, and the level array then points at
 * the loaded subsets.
 */
package com.renvorio.pacs.impaxee.hanging.attributes;

import com.renvorio.pacs.impaxee.config.Config;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;

public class ConfiguredAttributeFilter extends AttributeFilter {

	/**
	 * Created eagerly, so the configuration is read once when the class initialises.
	 */
	private static ConfiguredAttributeFilter instance = new ConfiguredAttributeFilter();

	public static ConfiguredAttributeFilter getInstance() {
		return instance;
	}

	/**
	 * The subsets are replaced after the superclass constructor has already filled its level array
	 * with the default empty ones, so the array is filled again with the loaded ones at the end.
	 */
	private ConfiguredAttributeFilter() {

		// -------------------------------------------------------- Patient
		String patientXML = Config.impaxee.jvision.HANGMAN.attributeFilter.patient.get();
		try {
			// The cast fits because the loader is given the same class.
			patientAttributes = (Patient) new XmlLoader().load(patientXML, Patient.class);
		} catch (MarshalException ex) {
			patientAttributes = new Patient();
		}
		// -------------------------------------------------------- Patient
		// -------------------------------------------------------- Study
		String studyXML = Config.impaxee.jvision.HANGMAN.attributeFilter.study.get();
		try {
			studyAttributes = (Study) new XmlLoader().load(studyXML, Study.class);
		} catch (MarshalException ex) {
			studyAttributes = new Study();
		}
		// -------------------------------------------------------- Study
		// -------------------------------------------------------- Series
		String seriesXML = Config.impaxee.jvision.HANGMAN.attributeFilter.series.get();
		try {
			seriesAttributes = (Series) new XmlLoader().load(seriesXML, Series.class);
		} catch (MarshalException ex) {
			seriesAttributes = new Series();
		}
		// -------------------------------------------------------- Series
		// -------------------------------------------------------- Instance
		String instanceXML = Config.impaxee.jvision.HANGMAN.attributeFilter.instance.get();
		try {
			instanceAttributes = (Instance) new XmlLoader().load(instanceXML, Instance.class);
		} catch (MarshalException ex) {
			instanceAttributes = new Instance();
		}
		// -------------------------------------------------------- Instance
		attributes[AttributeFilterLevel.PATIENTLEVEL.getIndex()] = patientAttributes;
		attributes[AttributeFilterLevel.STUDYLEVEL.getIndex()] = studyAttributes;
		attributes[AttributeFilterLevel.SERIESLEVEL.getIndex()] = seriesAttributes;
		attributes[AttributeFilterLevel.INSTANCELEVEL.getIndex()] = instanceAttributes;
	}
}
