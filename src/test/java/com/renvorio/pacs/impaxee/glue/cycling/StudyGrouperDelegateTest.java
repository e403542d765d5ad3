/*
 * Checks how StudyGrouperDelegate splits requested studies into groups. Each test builds studies
 * under one shared patient, each with an accession number and one protocol code on its first
 * series. It then builds a delegate over an in-memory registry holding at most one definition, and
 * compares the resulting groups as sorted UID strings. The @BeforeAll setup has to run before any
 * study is built, because study() hangs every study under the static patient. Studies pile up
 * under that patient across tests, so each test uses its own UIDs and accession numbers.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.impaxee.grouping.IStudyGroupingDefinition;
import com.renvorio.pacs.impaxee.grouping.IStudyGroupingDefinitionRegistry;
import com.renvorio.pacs.impaxee.grouping.StudyGroupingDefinition;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.listtext.lta.util.ProcedureCodeExtractor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Studies opened together are grouped before loading: studies of one accession number whose
 * procedure codes make up a configured grouping definition form one group, all others stay single.
 * Further studies of the patient at the archive may join a group but never form one alone.
 */
class StudyGrouperDelegateTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> FACTORY_PROVIDER = DataInfoFactoryProviderEclipseImpl.class;

	/**
	 * Extension point id that the setup contributes, with DataInfoFactory as its factory class,
	 * when the registry lacks it.
	 */
	private static final String DATA_INFO_FACTORY = "com.renvorio.pacs.data.shared.DataInfoFactory";

	/**
	 * Shared by every test and never reset: each study() call adds another child to it.
	 */
	private static IPatientInfo patient;

	@BeforeAll
	static void factory() throws Exception {
		// The point is contributed only when there is no registry or the point is missing, so a
		// registry that already holds it is reused rather than contributed to twice.
		if (RegistryFactory.getRegistry() == null || RegistryFactory.getRegistry().getExtensionPoint(DATA_INFO_FACTORY) == null) {
			TestExtensionRegistry.contribute("grouping-test",
					"<extension-point id=\"" + DATA_INFO_FACTORY + "\" name=\"DataInfoFactory\"/>"
							+ "<extension point=\"" + DATA_INFO_FACTORY + "\"><factory class=\""
							+ DataInfoFactory.class.getName() + "\"/></extension>");
		}
		// Fetched only after the possible contribution above, so the lookup runs against a
		// registry that holds the extension point.
		IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
		IRootInfo root = factory.createRootInfo("grouping");
		Attributes pat = new Attributes();
		pat.setString(Tag.PatientID, VR.LO, "PID1");
		// The patient's attributes carry only the PatientID, and the same ID is passed as its key.
		patient = factory.createPatientInfo(root, pat, "PID1");
		root.addChild(patient);
	}

	/** a study whose first series was scheduled with the given protocol code */
	private static IStudyInfo study(String uid, String accession, String protocolCode) {
		IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
		Attributes st = new Attributes();
		st.setString(Tag.StudyInstanceUID, VR.UI, uid);
		// A null accession leaves the tag out entirely rather than setting it empty; the first
		// test uses this for its study without an accession.
		if (accession != null) {
			st.setString(Tag.AccessionNumber, VR.SH, accession);
		}
		st.setString(Tag.ModalitiesInStudy, VR.CS, "CT");
		IStudyInfo study = factory.createStudyInfo(patient, st, uid);
		patient.addChild(study);
		// The code item uses the LOCAL scheme, the same scheme grouper() gives to the delegate's
		// ProcedureCodeExtractor.
		Attributes code = new Attributes();
		code.setString(Tag.CodeValue, VR.SH, protocolCode);
		code.setString(Tag.CodingSchemeDesignator, VR.SH, "LOCAL");
		code.setString(Tag.CodeMeaning, VR.LO, protocolCode);
		Attributes request = new Attributes();
		// The code is nested two levels deep: a Scheduled Protocol Code Sequence inside one item
		// of the series' Request Attributes Sequence.
		request.newSequence(Tag.ScheduledProtocolCodeSequence, 1).add(code);
		Attributes se = new Attributes();
		// The series UID is the study UID plus ".1", so study "1.1" gets series "1.1.1".
		se.setString(Tag.SeriesInstanceUID, VR.UI, uid + ".1");
		Sequence requests = se.newSequence(Tag.RequestAttributesSequence, 1);
		requests.add(request);
		ISeriesInfo series = factory.createSeriesInfo(study, se, uid + ".1");
		study.addChild(series);
		return study;
	}

	/**
	 * Builds a registry with one definition holding the given codes, or an empty one when name is
	 * null. The delegate keys grouping on the Accession Number, and enabled is passed through
	 * unchanged.
	 */
	private static StudyGrouperDelegate grouper(boolean enabled, String name, String... codes) {
		List<IStudyGroupingDefinition> definitions = new ArrayList<>();
		if (name != null) {
			StudyGroupingDefinition definition = new StudyGroupingDefinition();
			definition.setName(name);
			definition.setProtocolCodes(Arrays.asList(codes));
			definitions.add(definition);
		}
		// Both methods read the same list, so isEmpty is true exactly when no name was given.
		IStudyGroupingDefinitionRegistry registry = new IStudyGroupingDefinitionRegistry() {
			public Iterable<? extends IStudyGroupingDefinition> getDefinitions() {
				return definitions;
			}

			public boolean isEmpty() {
				return definitions.isEmpty();
			}
		};
		return new StudyGrouperDelegate(new ProcedureCodeExtractor("LOCAL"), registry, Tag.AccessionNumber, enabled);
	}

	/** the study UIDs of each group, sorted, as "[a, b]" */
	private static Set<String> groups(List<IStudyInfoGroup> groups) {
		// A TreeSet makes the comparison ignore the order of groups, and sorting each group's UIDs
		// makes it ignore order within a group. A group of 1.2 and 1.1 becomes "[1.1, 1.2]".
		Set<String> result = new TreeSet<>();
		for (IStudyInfoGroup group : groups) {
			List<String> uids = new ArrayList<>();
			for (IStudyInfo study : group.getStudies()) {
				uids.add(study.getStudyInstanceUID());
			}
			Collections.sort(uids);
			result.add(uids.toString());
		}
		return result;
	}

	@Test
	void studiesOfOneAccessionMatchingADefinitionAreGrouped() {
		IStudyInfo head = study("1.1", "ACC1", "HEAD");
		IStudyInfo neck = study("1.2", "ACC1", "NECK");
		IStudyInfo other = study("1.3", "ACC2", "HEAD");
		IStudyInfo noAccession = study("1.4", null, "NECK");

		// A null second argument means no archive lookup: only the four given studies are grouped.
		List<IStudyInfoGroup> result = grouper(true, "Head and neck", "HEAD", "NECK")
				.groupStudies(Arrays.asList(head, neck, other, noAccession), null);

		// 1.1 HEAD and 1.2 NECK share ACC1 and together cover the definition, so they form one
		// group. 1.3 HEAD is alone under ACC2 and lacks NECK. 1.4 has NECK but no accession, so it
		// stays single.
		assertEquals(Set.of("[1.1, 1.2]", "[1.3]", "[1.4]"), groups(result));
	}

	@Test
	void aDefinitionNeedsAllItsCodesAmongTheStudies() {
		IStudyInfo head = study("2.1", "ACC3", "HEAD");
		IStudyInfo chest = study("2.2", "ACC3", "CHEST");

		List<IStudyInfoGroup> result = grouper(true, "Head and neck", "HEAD", "NECK")
				.groupStudies(Arrays.asList(head, chest), null);

		// ACC3 holds HEAD and CHEST; NECK is missing, so the definition is not complete and each
		// study stays alone.
		assertEquals(Set.of("[2.1]", "[2.2]"), groups(result));
	}

	@Test
	void studiesAtTheArchiveJoinAGroupButNeverFormOneAlone() {
		IStudyInfo head = study("3.1", "ACC4", "HEAD");
		IStudyInfo neckAtArchive = study("3.2", "ACC4", "NECK");
		IStudyInfo chest = study("3.3", "ACC5", "CHEST");
		IStudyInfo headAtArchive = study("3.4", "ACC5", "HEAD");
		IStudyInfo neck2AtArchive = study("3.5", "ACC5", "NECK");
		StudyGrouperDelegate grouper = grouper(true, "Head and neck", "HEAD", "NECK");

		// The lambda stands for the archive query taking (timeout, unit); its answer includes the
		// requested study itself. 3.2 NECK joins because, together with the requested 3.1 HEAD, it
		// completes the definition under ACC4.
		List<IStudyInfoGroup> joined = grouper.groupStudies(Collections.singletonList(head),
				(timeout, unit) -> Arrays.asList(head, neckAtArchive));
		assertEquals(Set.of("[3.1, 3.2]"), groups(joined));

		// the archive's studies alone would match, but they are not what was asked for
		List<IStudyInfoGroup> alone = grouper.groupStudies(Collections.singletonList(chest),
				(timeout, unit) -> Arrays.asList(chest, headAtArchive, neck2AtArchive));
		// 3.4 and 3.5 alone cover HEAD and NECK under ACC5, yet the result holds only the
		// requested 3.3. Groups made up only of archive studies are not returned.
		assertEquals(Set.of("[3.3]"), groups(alone));
	}

	@Test
	void withoutDefinitionsOrWhenDisabledNothingIsGrouped() {
		// With no definition the delegate reports itself disabled, even though true was passed.
		assertFalse(grouper(true, null).isEnabled());
		assertFalse(grouper(false, "Head and neck", "HEAD", "NECK").isEnabled());
		// A disabled delegate returns null rather than an empty list, so callers must check for
		// null.
		assertNull(grouper(false, "Head and neck", "HEAD", "NECK").groupStudies(Collections.emptyList(), null));
	}
}
