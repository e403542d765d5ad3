package com.renvorio.pacs.impaxee.attributefilter;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.attributes.Instance;
import com.renvorio.pacs.impaxee.hanging.attributes.Patient;
import com.renvorio.pacs.impaxee.hanging.attributes.Series;
import com.renvorio.pacs.impaxee.hanging.attributes.Study;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.DicomTag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.xml.minijaxb.MarshalException;
import com.dordarex.config.xml.minijaxb.XmlLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registry for the configurable attributes the HANGMAN can have.
 * 
 */
public class AttributeFilterRegistry {

	private static final ALogger log = ALogger.getLogger(AttributeFilterRegistry.class);

	/**
	 * The instance is created during class initialization, so the configuration is read once, when
	 * the class is first used.
	 */
	private static final AttributeFilterRegistry instance = new AttributeFilterRegistry();

	private Patient patientTags;
	private Study studyTags;
	private Series seriesTags;
	private Instance instanceTags;

	public AttributeFilterRegistry() {
		loadFromConfig();
	}

	private void loadFromConfig() {
		String patientXML = Config.impaxee.jvision.HANGMAN.attributeFilter.patient.get();
		String studyXML = Config.impaxee.jvision.HANGMAN.attributeFilter.study.get();
		String seriesXML = Config.impaxee.jvision.HANGMAN.attributeFilter.series.get();
		String instanceXML = Config.impaxee.jvision.HANGMAN.attributeFilter.instance.get();

		// Each level is parsed on its own, so a bad XML for one level leaves only that field null
		// and the other levels still load.
		try {
			patientTags = (Patient) new XmlLoader().load(patientXML, Patient.class);
		} catch (MarshalException e) {
			log.error("Patient level of attribute filter could not be parsed.");
		}

		try {
			studyTags = (Study) new XmlLoader().load(studyXML, Study.class);
		} catch (MarshalException e) {
			log.error("Study level of attribute filter could not be parsed.");
		}

		try {
			seriesTags = (Series) new XmlLoader().load(seriesXML, Series.class);
		} catch (MarshalException e) {
			log.error("Series level of attribute filter could not be parsed.");
		}

		try {
			instanceTags = (Instance) new XmlLoader().load(instanceXML, Instance.class);
		} catch (MarshalException e) {
			log.error("Instance level of attribute filter could not be parsed.");
		}
	}

	/**
	 * @return the shared {@link AttributeFilterRegistry} with tags loaded from the
	 *         configuration
	 */
	public static AttributeFilterRegistry getInstance() {
		return instance;
	}

	/**
	 * @return a list of tags corresponding to {@link Patient}
	 */
	public List<DicomTag> getPatientDicomTags() {
		// If the patient XML failed to parse, patientTags is null and this call throws a
		// NullPointerException.
		return patientTags.createDicomTagList();
	}

	/**
	 * @return a list of tags corresponding to {@link Study}
	 */
	public List<DicomTag> getStudyDicomTags() {
		return studyTags.createDicomTagList();
	}

	/**
	 * @return a list of tags corresponding to {@link Series}
	 */
	public List<DicomTag> getSeriesDicomTags() {
		return seriesTags.createDicomTagList();
	}

	/**
	 * @return a list of tags corresponding to {@link Instance}
	 */
	public List<DicomTag> getInstanceDicomTags() {
		return instanceTags.createDicomTagList();
	}

	/**
	 * @return the set of tags requested by the HANGMAN from the DICOM source
	 */
	public Set<DicomTag> getCFindTags() {
		// A set is used so that tags configured on several levels, or repeated among the fixed
		// tags, are requested only once.
		Set<DicomTag> hangingKeys = new HashSet<DicomTag>();
		hangingKeys.addAll(getPatientDicomTags());
		hangingKeys.addAll(getStudyDicomTags());
		hangingKeys.addAll(getSeriesDicomTags());
		hangingKeys.addAll(getInstanceDicomTags());
		// All private tags from the dictionary are requested in addition to the configured levels.
		hangingKeys.addAll(TagDictionary.getInstance().getAllPrivateTagsAsList());
		// additional fixed tags beyond the configured filter levels
		hangingKeys.add(TagDictionary.getInstance().getDicomTag(0x209056));
		hangingKeys.add(TagDictionary.getInstance().getDicomTag(0x209128));
		hangingKeys.add(TagDictionary.getInstance().getDicomTag(0x209057));
		hangingKeys.add(TagDictionary.getInstance().getDicomTag(0x209453));
		hangingKeys.add(TagDictionary.getInstance().getDicomTag(0x209157));
		hangingKeys.add(TagDictionary.getInstance().getDicomTag(0x80062));
		return hangingKeys;
	}
}
