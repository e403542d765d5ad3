/*
 * Checks DisplayedStudies, which is built from an active study key, the base study group, the key
 * of the remembered first base study, the prior groups and the other studies. Studies are made
 * through DataInfoFactoryProvider under one static patient, with keys equal to their study UIDs.
 * The tests compare the resulting order, the de-duplicated other studies and the studies chosen by
 * key.
 */
package com.renvorio.pacs.impaxee.glue.cycling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.renvorio.pacs.config.TestExtensionRegistry;
import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProvider;
import com.renvorio.pacs.data.shared.lw.DataInfoFactoryProviderEclipseImpl;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * What the viewer tells the study list it shows: the base study group, its relevant priors and
 * the other displayed studies, each study once, base first, and the active study among them.
 */
class DisplayedStudiesTest {

	/** loaded by name through FactorySelector, so named here to be compiled with the test */
	static final Class<?> FACTORY_PROVIDER = DataInfoFactoryProviderEclipseImpl.class;

	private static final String DATA_INFO_FACTORY = "com.renvorio.pacs.data.shared.DataInfoFactory";

	private static IPatientInfo patient;

	@BeforeAll
	static void factory() throws Exception {
		// The factory extension point is contributed only when no registry exists or the registry
		// lacks that point. A registry already set up by another test is reused rather than given
		// a second contribution.
		if (RegistryFactory.getRegistry() == null || RegistryFactory.getRegistry().getExtensionPoint(DATA_INFO_FACTORY) == null) {
			TestExtensionRegistry.contribute("displayed-studies-test",
					"<extension-point id=\"" + DATA_INFO_FACTORY + "\" name=\"DataInfoFactory\"/>"
							+ "<extension point=\"" + DATA_INFO_FACTORY + "\"><factory class=\""
							+ DataInfoFactory.class.getName() + "\"/></extension>");
		}
		IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
		IRootInfo root = factory.createRootInfo("displayed");
		Attributes pat = new Attributes();
		pat.setString(Tag.PatientID, VR.LO, "PID7");
		patient = factory.createPatientInfo(root, pat, "PID7");
		root.addChild(patient);
	}

	/**
	 * Creates a study with one series, whose UID is the study UID plus .1, and hangs it under the
	 * shared patient. Studies accumulate there across tests.
	 */
	private static IStudyInfo study(String uid) {
		IDataInfoFactory factory = DataInfoFactoryProvider.getInstance();
		Attributes st = new Attributes();
		st.setString(Tag.StudyInstanceUID, VR.UI, uid);
		IStudyInfo study = factory.createStudyInfo(patient, st, uid);
		patient.addChild(study);
		Attributes se = new Attributes();
		se.setString(Tag.SeriesInstanceUID, VR.UI, uid + ".1");
		study.addChild(factory.createSeriesInfo(study, se, uid + ".1"));
		return study;
	}

	private static List<String> keys(Iterable<IStudyInfo> studies) {
		List<String> keys = new ArrayList<>();
		for (IStudyInfo study : studies) {
			keys.add(study.getKey());
		}
		return keys;
	}

	@Test
	void baseStudiesComeFirstThenPriorsThenOthersEachOnce() {
		IStudyInfo base1 = study("7.1");
		IStudyInfo base2 = study("7.2");
		IStudyInfo prior = study("7.3");
		IStudyInfo other = study("7.4");
		IStudyInfoGroup baseGroup = IStudyInfoGroup.create("Group", Arrays.asList(base1, base2));

		// The others list repeats 7.4 and also holds base1 and prior, which are already shown as
		// base and prior.
		DisplayedStudies displayed = new DisplayedStudies("7.3", baseGroup, "7.2",
				Collections.singletonList(IStudyInfoGroup.create(prior)), Arrays.asList(other, base1, prior, other));

		// Base group order comes first, then priors, then others, with each key once. The second
		// 7.4 and the repeats of 7.1 and 7.3 are dropped.
		assertEquals(Arrays.asList("7.1", "7.2", "7.3", "7.4"), keys(displayed.getAllStudies()));
		assertEquals(Collections.singletonList("7.4"), keys(displayed.getOtherStudies()));
		assertSame(prior, displayed.getActiveStudy());
		// the remembered first base study, not simply the first of the group
		assertSame(base2, displayed.getBaseStudy());
		assertSame(patient, displayed.getPatient());
	}

	@Test
	void unknownKeysFallBackOrGiveNothing() {
		IStudyInfo base = study("8.1");
		// Active key 9.9 matches no study and gives null, while the unknown base key falls back to
		// the group's study.
		DisplayedStudies displayed = new DisplayedStudies("9.9", IStudyInfoGroup.create(base), "9.9",
				Collections.emptyList(), Collections.emptyList());
		assertNull(displayed.getActiveStudy());
		assertSame(base, displayed.getBaseStudy());

		// With no group at all, the base study and the patient are null and the base study list is
		// empty rather than null.
		DisplayedStudies nothing = new DisplayedStudies(null, null, null, Collections.emptyList(), Collections.emptyList());
		assertNull(nothing.getBaseStudy());
		assertNull(nothing.getPatient());
		assertEquals(0, nothing.getBaseStudies().size());
	}
}
