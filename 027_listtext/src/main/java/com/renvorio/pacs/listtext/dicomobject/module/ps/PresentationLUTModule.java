/*
 * An object-level module that holds one PresentationLUT. It is detected by either of its two tags,
 * and building and writing are left to PresentationLUT.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationLUTModule extends AbstractModule {
	private PresentationLUT presentationLUT;
	public PresentationLUTModule() {
		super(Level.Object);
	}
	@Override
	public boolean isValid() {
		return true;
	}
	@Override
	public boolean containsModule(Attributes ds) {
		// Either tag is enough, which matches the two branches PresentationLUT.create accepts.
		return ds.contains(Tag.PresentationLUTSequence) || ds.contains(Tag.PresentationLUTShape);
	}
	/**
	 * The field becomes null when the dataset has neither tag.
	 */
	public void readFrom(Attributes ds) {
		presentationLUT = PresentationLUT.create(ds);
	}
	public void writeTo(Attributes ds) {
		set(presentationLUT, ds);
		
	}
	public PresentationLUT getPresentationLUT() {
		return presentationLUT;
	}
	public void setPresentationLUT(PresentationLUT presentationLUT) {
		this.presentationLUT = presentationLUT;
	}
	
}
