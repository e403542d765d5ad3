/*
 * Checks DataInfoUtilities on one data tree that each test builds afresh: a root, patient PID1,
 * study 1.1 with two series of three objects, and study 1.2 with one series of one object. The
 * tests walk levels down from a node and up from objects, match children to a parent, find a node
 * equal to another, and clone studies or objects. The clone tests check that copies get copied
 * ancestors shared between siblings, while the original tree is left as it was.
 */
package com.renvorio.pacs.data.shared.lw;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.data.lw.DataInfoFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The data tree rules: walking levels down and up, finding equal nodes, picking the children of a
 * parent and cloning parts of the tree with their parents.
 */
class DataInfoUtilitiesTest {

	/** loaded by name through FactorySelector when DataInfoUtilities initialises */
	static final Class<?> FACTORY_PROVIDER = DataInfoFactoryProviderEclipseImpl.class;

	private final IDataInfoFactory factory = new DataInfoFactory();

	private IRootInfo root;
	private IPatientInfo patient;
	private IStudyInfo study1;
	private IStudyInfo study2;
	/**
	 * Every object is added here in creation order, so the first three belong to series 1.1.1 and
	 * the first four span both series of study 1.1.
	 */
	private List<IObjectInfo> objects = new ArrayList<>();

	@BeforeEach
	void buildTree() {
		root = factory.createRootInfo("root");
		Attributes pat = new Attributes();
		pat.setString(Tag.PatientID, VR.LO, "PID1");
		patient = factory.createPatientInfo(root, pat, "PID1");
		// The factory is given the parent and addChild links the child below it, so the tests can
		// walk the tree both down and up.
		root.addChild(patient);
		// 2 series × 3 objects gives 6 objects in study 1.1; study 1.2 adds 1, for 3 series and 7
		// objects in all.
		study1 = study("1.1", 2, 3);
		study2 = study("1.2", 1, 1);
	}

	private IStudyInfo study(String uid, int seriesCount, int objectCount) {
		IStudyInfo study = factory.createStudyInfo(patient, new Attributes(), uid);
		patient.addChild(study);
		for (int s = 1; s <= seriesCount; s++) {
			ISeriesInfo series = factory.createSeriesInfo(study, new Attributes(), uid + "." + s);
			study.addChild(series);
			for (int o = 1; o <= objectCount; o++) {
				IObjectInfo object = factory.createObjectInfo(series, new Attributes(), uid + "." + s + "." + o);
				series.addChild(object);
				objects.add(object);
			}
		}
		return study;
	}

	@Test
	void walksLevelsDownAndUp() {
		// From the root, the levels below give 2 + 1 = 3 series.
		assertEquals(3, DataInfoUtilities.getLevel(root, ISeriesInfo.class).size());
		assertEquals(7, DataInfoUtilities.getLevel(Arrays.asList(study1, study2), IObjectInfo.class).size());
		// going up gives each ancestor once
		List<IStudyInfo> studies = DataInfoUtilities.getLevel(objects, IStudyInfo.class);
		assertEquals(Arrays.asList(study1, study2), studies);
		// a list of any element type, as the export elements pass it
		List<Object> mixed = new ArrayList<>(objects);
		// Objects typed only as Object still resolve upward, to the single patient.
		List<IDataInfo> asDataInfos = DataInfoUtilities.getLevel(mixed, IPatientInfo.class);
		assertEquals(Arrays.asList(patient), asDataInfos);
	}

	@Test
	void findsChildrenOfAParentByKey() {
		List<Object> selection = new ArrayList<>(objects.subList(0, 4));
		// All four selected objects lie below study 1.1, so all are kept and none match study 1.2.
		List<IDataInfo> ofStudy1 = DataInfoUtilities.extractChildrenBelongingToParent(study1, selection);
		assertEquals(4, ofStudy1.size());
		assertTrue(DataInfoUtilities.extractChildrenBelongingToParent(study2, selection).isEmpty());

		// This node is parentless and separate from study2 but has the key "1.2", and findEqual
		// returns study2 for it.
		IStudyInfo other = factory.createStudyInfo(null, new Attributes(), "1.2");
		IStudyInfo found = DataInfoUtilities.findEqual(Arrays.asList(study1, study2), other);
		assertSame(study2, found);
		assertNull(DataInfoUtilities.findEqual(Arrays.asList(study1), other));
	}

	@Test
	void findsChildrenWhoseParentIsTheTopOfTheirChain() {
		IPatientInfo top = factory.createPatientInfo(null, new Attributes(), "PID2");
		IStudyInfo study = factory.createStudyInfo(top, new Attributes(), "2.1");
		top.addChild(study);
		IStudyInfo parentless = factory.createStudyInfo(null, new Attributes(), "2.2");
		// Only the study linked to top is picked; the parentless study with a similar key is not.
		assertEquals(Arrays.asList(study), DataInfoUtilities.extractChildrenBelongingToParent(top, Arrays.asList(study, parentless)));
	}

	@Test
	void clonesStudiesWithoutTheirSeries() {
		List<IStudyInfo> clones = DataInfoUtilities.cloneAndCutBelowStudies(Arrays.asList(study1, study2));
		assertEquals(2, clones.size());
		IStudyInfo clone = clones.get(0);
		assertNotSame(study1, clone);
		assertEquals("1.1", clone.getKey());
		// A study clone has no children, although study 1.1 has two series.
		assertFalse(clone.childrenAvailable());
		// both clones hang below one copy of the patient
		IDataInfo patientCopy = clone.getTreeParent();
		assertNotSame(patient, patientCopy);
		assertEquals("PID1", patientCopy.getKey());
		assertSame(patientCopy, clones.get(1).getTreeParent());
		// the original tree keeps its children
		assertEquals(2, study1.children().size());
	}

	@Test
	void clonesObjectsWithTheirParents() {
		// The first three objects all sit in series 1.1.1, so their copies share one copied
		// series.
		List<IObjectInfo> copies = DataInfoUtilities.cloneData(objects.subList(0, 3), false);
		assertEquals(3, copies.size());
		IDataInfo seriesCopy = copies.get(0).getTreeParent();
		assertEquals("1.1.1", seriesCopy.getKey());
		assertSame(seriesCopy, copies.get(2).getTreeParent());
		// The copied series holds just the three copied objects.
		assertEquals(3, seriesCopy.children().size());
		assertEquals("PID1", DataInfoUtilities.getLevel(copies, IPatientInfo.class).get(0).getKey());
		// The patient reached from the copies has the original key but is a different instance.
		assertNotSame(patient, DataInfoUtilities.getLevel(copies, IPatientInfo.class).get(0));
	}
}
