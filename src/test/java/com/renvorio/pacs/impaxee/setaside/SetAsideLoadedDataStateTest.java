/*
 * Creates the loaded-data container through ImpaxEESetAsideHandler, fills it with two patients,
 * writes it with toZipEntries and restores it into a fresh instance with init. The first patient
 * carries a current study, a prior pointing at it and a session study holding a DICOM dataset; the
 * second has no hanging id and is not current. The test checks the entry names and that keys,
 * flags, sources and the session dataset come back in insertion order.
 */
package com.renvorio.pacs.impaxee.setaside;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * The viewer's part of a set-aside working state: the container the handler creates holds the
 * loaded patients with their studies, priors and the current session, written as zip entries (one
 * data XML, one XML per session) and read back when the state is restored.
 */
class SetAsideLoadedDataStateTest {

	@Test
	void loadedPatientsStudiesPriorsAndSessionSurviveTheZip() throws Exception {
		// The handler's container is expected to be a SetAsideLoadedDataState; the cast fails
		// otherwise.
		SetAsideLoadedDataState state = (SetAsideLoadedDataState) new ImpaxEESetAsideHandler().createEmptyDataContainer();
		state.setSinglePatientBrowsingEnabled(true);
		// Key, active hanging id and whether this is the current patient; the angle brackets here
		// and the ampersand in the source below have to survive the XML escaping.
		SetAsidePatientState current = new SetAsidePatientState("P1", "HP<Chest>", true);
		current.addStudy(SetAsideStudyState.createInstance("1.2.3", "PACS & Co"));
		current.addStudy(SetAsideStudyState.createPriorInstance("1.2.1", "PACS & Co", "1.2.3"));
		Attributes session = new Attributes();
		session.setString(Tag.SOPInstanceUID, VR.UI, "1.2.9.1");
		session.setString(Tag.StudyInstanceUID, VR.UI, "1.2.9");
		session.setString(Tag.ContentLabel, VR.CS, "SESSION");
		current.addStudy(SetAsideStudyState.createSessionInstance("1.2.9", session));
		state.addLoadedPatient(current);
		state.addLoadedPatient(new SetAsidePatientState("P2", null, false));

		Map<ZipEntry, byte[]> entries = state.toZipEntries("alice", "20261212");
		List<String> names = new ArrayList<>();
		entries.keySet().forEach(e -> names.add(e.getName()));
		// Sorted so the check does not depend on the order in which the map returns its keys.
		names.sort(null);
		assertEquals(List.of("set-aside-data.xml", "set-aside-session-1.2.9.1.xml"), names);

		SetAsideLoadedDataState restored = SetAsideLoadedDataState.createEmptyInstance();
		restored.init(entries);
		assertTrue(restored.isSinglePatientBrowsingEnabled());
		List<SetAsidePatientState> patients = new ArrayList<>(restored.getLoadedPatients());
		assertEquals(2, patients.size());
		SetAsidePatientState p1 = patients.get(0);
		assertEquals("P1", p1.getKey());
		assertEquals("HP<Chest>", p1.getActiveHangingId());
		assertTrue(p1.isCurrentPatient());
		assertFalse(patients.get(1).isCurrentPatient());
		// A missing hanging id must come back as null, not as an empty string.
		assertNull(patients.get(1).getActiveHangingId());

		List<SetAsideStudyState> studies = new ArrayList<>(p1.getStudies());
		assertEquals(3, studies.size());
		assertEquals("PACS & Co", studies.get(0).getSource());
		assertFalse(studies.get(0).isPrior());
		assertTrue(studies.get(1).isPrior());
		assertEquals("1.2.3", studies.get(1).getBaseStudyKey());
		// The session dataset is read back from its own entry, so its Content Label is still
		// SESSION.
		assertEquals("SESSION", studies.get(2).getSession().getString(Tag.ContentLabel));
	}
}
