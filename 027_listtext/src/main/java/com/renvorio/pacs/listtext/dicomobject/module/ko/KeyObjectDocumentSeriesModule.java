/*
 * Reads and writes the series-level attributes of a key object document: the modality and the
 * referenced performed procedure step. readFrom replaces both fields from the dataset, and writeTo
 * sets them back with their requirement types. specializationOf ties this module to
 * GeneralSeriesModule.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ko;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.GeneralSeriesModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Key Object Document Series Module (modality KO). Specializes GeneralSeriesModule: modality and the referenced performed procedure step, which
 * is written empty when unknown.
 */
public class KeyObjectDocumentSeriesModule extends AbstractModule {

	private String modality;
	private ReferencedSOP referencedPerformedProcedureStep;

	public KeyObjectDocumentSeriesModule() {
		super(Level.Series);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends IModule>[] specializationOf() {
		return new Class[] { GeneralSeriesModule.class };
	}

	@Override
	public boolean isValid() {
		// No checks are made; every state counts as valid.
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		// Any dataset with both Modality and Series Instance UID matches, whatever the modality
		// value is.
		return ds.contains(Tag.Modality) && ds.contains(Tag.SeriesInstanceUID);
	}

	@Override
	public void readFrom(Attributes ds) {
		modality = getString(ds, Tag.Modality);
		// getNestedDataset returns only the first item of the sequence, so any further items are
		// not read.
		referencedPerformedProcedureStep = ReferencedSOP.create(ds.getNestedDataset(Tag.ReferencedPerformedProcedureStepSequence));
	}

	@Override
	public void writeTo(Attributes ds) {
		set(modality, ds, Tag.Modality, Type.Mandatory);
		set(referencedPerformedProcedureStep, ds, Tag.ReferencedPerformedProcedureStepSequence, Type.MandatoryOrEmpty);
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	public ReferencedSOP getReferencedPerformedProcedureStep() {
		return referencedPerformedProcedureStep;
	}

	public void setReferencedPerformedProcedureStep(ReferencedSOP referencedPerformedProcedureStep) {
		this.referencedPerformedProcedureStep = referencedPerformedProcedureStep;
	}
}
