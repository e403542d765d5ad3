/*
 * Reads and writes the mask subtraction part of an object-level dataset. containsModule checks
 * only for the mask subtraction sequence; readFrom turns its items into MaskSubtraction objects
 * and reads the recommended viewing mode, and writeTo writes both back.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class MaskModule extends AbstractModule {

	private RecommendedViewingMode recommendedViewingMode;
	private List<MaskSubtraction> maskSubtractions;

	public MaskModule() {
		super(Level.Object);
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public boolean containsModule(Attributes ds) {
		return ds.contains(Tag.MaskSubtractionSequence);
	}

	@Override
	public void readFrom(Attributes ds) {
		// createList returns an empty list when the sequence is absent, and it drops items that
		// hold neither mask frame numbers nor a mask operation.
		maskSubtractions = MaskSubtraction.createList(ds, Tag.MaskSubtractionSequence);
		recommendedViewingMode = RecommendedViewingMode.get(getString(ds, Tag.RecommendedViewingMode));
	}

	@Override
	public void writeTo(Attributes ds) {
		set(maskSubtractions, ds, Tag.MaskSubtractionSequence, DatasetAccessor.Type.Mandatory);
		set(recommendedViewingMode, ds, Tag.RecommendedViewingMode, DatasetAccessor.Type.MandatoryOrEmpty);
	}

	public RecommendedViewingMode getRecommendedViewingMode() {
		return recommendedViewingMode;
	}

	/**
	 * Returns the stored list itself; it is null until readFrom has run.
	 */
	public List<MaskSubtraction> maskSubtractions() {
		return maskSubtractions;
	}

}
