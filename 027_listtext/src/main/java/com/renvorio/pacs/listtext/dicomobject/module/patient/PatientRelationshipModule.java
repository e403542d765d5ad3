/*
 * Reads and writes three sequences of referenced SOP items at patient level: studies, visits and
 * patient aliases. Each is converted item by item by ReferencedSOP.createList and written back
 * with Type.Mandatory.
 */
package com.renvorio.pacs.listtext.dicomobject.module.patient;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PatientRelationshipModule extends AbstractModule {

	/**
	 * The lists start empty rather than null, so the accessors return a usable list before
	 * readFrom runs; readFrom then replaces each with the list built from the dataset.
	 */
	private List<ReferencedSOP> referencedStudies = new ArrayList<ReferencedSOP>();
	private List<ReferencedSOP> referencedVisits = new ArrayList<ReferencedSOP>();
	private List<ReferencedSOP> referencedPatientAliases = new ArrayList<ReferencedSOP>();

	public PatientRelationshipModule() {
		super(Level.Patient);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		referencedStudies = ReferencedSOP.createList(ds,
				Tag.ReferencedStudySequence);
		referencedVisits = ReferencedSOP.createList(ds,
				Tag.ReferencedVisitSequence);
		referencedPatientAliases = ReferencedSOP.createList(ds,
				Tag.ReferencedPatientAliasSequence);
	}

	/**
	 * Each list is passed whole to set; an empty list, as left by the field initialisers, still
	 * reaches set with Type.Mandatory.
	 */
	@Override
	public void writeTo(Attributes ds) {
		set(referencedStudies, ds,
				Tag.ReferencedStudySequence,
				Type.Mandatory);
		set(referencedVisits, ds, Tag.ReferencedVisitSequence, Type.Mandatory);
		set(referencedPatientAliases, ds, Tag.ReferencedPatientAliasSequence,
				Type.Mandatory);
	}

	public List<ReferencedSOP> referencedPatientAliases() {
		return referencedPatientAliases;
	}

	public List<ReferencedSOP> referencedStudies() {
		return referencedStudies;
	}

	public List<ReferencedSOP> referencedVisits() {
		return referencedVisits;
	}

}
