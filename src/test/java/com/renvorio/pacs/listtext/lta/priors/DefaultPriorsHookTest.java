package com.renvorio.pacs.listtext.lta.priors;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Relevant priors: groups sharing an imaging modality with the base group; document modalities
 * (KO, PR, SR) do not count.
 */
class DefaultPriorsHookTest {

	/** A group known only by its modalities (no studies loaded). */
	private static final class Group implements IStudyInfoGroup {
		/**
		 * Kept in insertion order, so getIdentifier gives the same text for the same arguments.
		 */
		private final Set<String> modalities;

		Group(String... modalities) {
			this.modalities = new LinkedHashSet<>(Arrays.asList(modalities));
		}

		public Set<String> getModalitiesInStudy() { return modalities; }
		public List<IStudyInfo> getStudies() { return Collections.emptyList(); }
		public String getIdentifier() { return String.valueOf(modalities); }
		public String getGroupName() { return null; }
		public String getGroupDescription() { return null; }
		/**
		 * No studies, so the hook can judge this group only by getModalitiesInStudy.
		 */
		public boolean isEmpty() { return true; }
		public int getStudyCount() { return 0; }
		public boolean containsStudyWithStudyInstanceUID(String studyInstanceUID) { return false; }
		public Date getEarliestStudyDateTime() { return null; }
		public String getDateTimeString() { return null; }
		public String getDateString() { return null; }
		public IPatientInfo getPatient() { return null; }
		public Availability getAvailability() { return null; }
	}

	@Test
	void priorsShareAnImagingModality() {
		DefaultPriorsHook hook = new DefaultPriorsHook();
		IStudyInfoGroup sameModality = new Group("CT", "SR");
		IStudyInfoGroup onlyDocuments = new Group("KO", "PR");
		IStudyInfoGroup other = new Group("US");
		// The base's "ct" matches the prior's "CT", so case does not matter. KO in the base and SR
		// in the prior are ignored. A group with only document modalities, or with another imaging
		// modality, is not relevant.
		assertEquals(Collections.singletonList(sameModality),
				hook.getRelevantPriors(new Group("ct", "KO"), Arrays.asList(sameModality, onlyDocuments, other)));

		// a base without imaging modality and body part makes every group relevant
		assertEquals(Arrays.asList(other, onlyDocuments), hook.getRelevantPriors(new Group("KO"), Arrays.asList(other, onlyDocuments)));
	}

	/**
	 * The whole-patient search of an archive builds each study from its series rows, so a
	 * prior names its modality on its series only; it is still a prior of a base of that modality.
	 */
	@Test
	void aPriorNamesItsModalityOnItsSeries() {
		DataInfoFactory factory = new DataInfoFactory();
		IPatientInfo patient = factory.createPatientInfo(factory.createRootInfo("root"), new Attributes(), "P001");
		Attributes found = new Attributes();
		found.setString(Tag.ModalitiesInStudy, VR.CS, "CT");
		// The base's modality comes only from ModalitiesInStudy in the study's own attributes.
		IStudyInfoGroup base = IStudyInfoGroup.create(factory.createStudyInfo(patient, found, "1.1"));
		// The prior study's attributes are empty. Its one modality is the Modality of the series
		// added below.
		IStudyInfo older = factory.createStudyInfo(patient, new Attributes(), "1.3");
		Attributes series = new Attributes();
		series.setString(Tag.Modality, VR.CS, "CT");
		older.addChild(factory.createSeriesInfo(older, series, "1.3.5"));
		IStudyInfoGroup prior = IStudyInfoGroup.create(older);

		assertEquals(Collections.singletonList(prior), new DefaultPriorsHook().getRelevantPriors(base, Arrays.asList(prior)));
	}

	@Test
	void eachBodyPartIsItsOwnGroup() {
		DefaultPriorsHook hook = new DefaultPriorsHook();
		// The name is trimmed and upper-cased: " head " becomes "HEAD".
		assertEquals(Collections.singletonList("HEAD"), hook.getBodyPartGroupNames(" head "));
		assertEquals(Collections.emptyList(), hook.getBodyPartGroupNames(""));
		// An empty or null name gives an empty list rather than null. The cast selects the String
		// overload.
		assertEquals(Collections.emptyList(), hook.getBodyPartGroupNames((String) null));
	}
}
