/*
 * Carries the modality, study ID, performed protocols and performed series of an acquisition, and
 * writes them in three ways. readFrom replaces all four values from a dataset, and writeTo writes
 * all four as Type.Mandatory. writeToNCreate keeps only modality mandatory. writeToNSet writes
 * just the two sequences, as optional, and leaves modality and study ID out.
 */
package com.renvorio.pacs.listtext.dicomobject.module.mwl;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.Protocol;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImageAcquisitionResultsModule extends AbstractModule {

	private String modality;
	private String studyID;
	/**
	 * Both lists start empty, so the accessors return a list before readFrom. readFrom replaces
	 * them with the createList results.
	 */
	private List<Protocol> performedProtocol = new ArrayList<>();
	private List<PerformedSeries> performedSeries = new ArrayList<>();

	public ImageAcquisitionResultsModule() {
		super(null);
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return true;
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public void readFrom(Attributes ds) {
		modality = getString(ds, Tag.Modality);
		studyID = getString(ds, Tag.StudyID);
		performedProtocol = Protocol.createList(ds, Tag.PerformedProtocolCodeSequence);
		performedSeries = PerformedSeries.createList(ds, Tag.PerformedSeriesSequence);
	}

	@Override
	public void writeTo(Attributes ds) {
		set(modality, ds, Tag.Modality, Type.Mandatory);
		set(studyID, ds, Tag.StudyID, Type.Mandatory);
		set(performedProtocol, ds, Tag.PerformedProtocolCodeSequence, Type.Mandatory);
		set(performedSeries, ds, Tag.PerformedSeriesSequence, Type.Mandatory);
	}

	/**
	 * Only modality stays Type.Mandatory. Study ID and both sequences use Type.MandatoryOrEmpty,
	 * so they may go out empty.
	 */
	public void writeToNCreate(Attributes ds) {
		set(modality, ds, Tag.Modality, Type.Mandatory);
		set(studyID, ds, Tag.StudyID, Type.MandatoryOrEmpty);
		set(performedProtocol, ds, Tag.PerformedProtocolCodeSequence, Type.MandatoryOrEmpty);
		set(performedSeries, ds, Tag.PerformedSeriesSequence, Type.MandatoryOrEmpty);
	}

	/**
	 * Modality and study ID are not written here, so a dataset filled only by this method lacks
	 * them.
	 */
	public void writeToNSet(Attributes ds) {
		set(performedProtocol, ds, Tag.PerformedProtocolCodeSequence, Type.Optional);
		set(performedSeries, ds, Tag.PerformedSeriesSequence, Type.Optional);
	}

	public String getModality() {
		return modality;
	}

	public void setModality(String modality) {
		this.modality = modality;
	}

	/**
	 * Returns the live list, so items added to it are written by the next write call.
	 */
	public List<Protocol> performedProtocol() {
		return performedProtocol;
	}

	public List<PerformedSeries> performedSeries() {
		return performedSeries;
	}

	public String getStudyID() {
		return studyID;
	}

	public void setStudyID(String studyID) {
		this.studyID = studyID;
	}
}
