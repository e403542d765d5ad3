/*
 * An object-level module for blending. It holds the blending sequence items, a relative opacity
 * and references to spatial registrations. Only BlendingSequence decides whether the module is
 * present. readFrom builds both lists with their createList helpers, and writeTo writes them back
 * with the opacity.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.general.SOPInstanceReference;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationStateBlendingModule extends AbstractModule {
	private List<Blending> blendings;
	/**
	 * The opacity is a primitive float, so it reads 0 until readFrom assigns it.
	 */
	private float realtiveOpacity;
	private List<SOPInstanceReference> referencedSpatialRegistrations;
	
	public PresentationStateBlendingModule() {
		super(Level.Object);
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	@Override
	public boolean containsModule(Attributes ds) {
		return ds.contains(Tag.BlendingSequence);
	}
	
	@Override
	public void readFrom(Attributes ds) {
		// Blending.createList turns each item of the blending sequence into a Blending entry.
		blendings = Blending.createList(ds, Tag.BlendingSequence);		
		realtiveOpacity = getFloat(ds, Tag.RelativeOpacity);
		referencedSpatialRegistrations = SOPInstanceReference.createList(ds, Tag.ReferencedSpatialRegistrationSequence);
	}
	
	@Override
	public void writeTo(Attributes ds) {
		set(blendings, ds, Tag.BlendingSequence, Type.Mandatory);
		set(realtiveOpacity, ds, Tag.RelativeOpacity, Type.Mandatory);
		set(referencedSpatialRegistrations, ds, Tag.ReferencedSpatialRegistrationSequence, Type.Optional);
	}

	/**
	 * The lists are returned as stored, so callers share them with this module.
	 */
	public List<Blending> blendings() {
		return blendings;
	}

	public float getRealtiveOpacity() {
		return realtiveOpacity;
	}

	public List<SOPInstanceReference> referencedSpatialRegistrations() {
		return referencedSpatialRegistrations;
	}

}
