/*
 * Object-level module holding one IVOILUT, filled by readFrom through VOILUT.create and written
 * back by writeTo through its toDataset. containsModule relies on && binding tighter than ||: a
 * VOI LUT Sequence alone qualifies, otherwise both Window Center and Window Width are needed, so
 * Window Center alone gives false.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class VOILUTModule extends AbstractModule {
	
	private IVOILUT voiLUT;
	
	public VOILUTModule() {
		super(Level.Object);
	}
	
	@Override
	public boolean isValid() {
		return true;
	}
	
	@Override
	public boolean containsModule(Attributes ds) {
		return ds.contains(Tag.VOILUTSequence) || ds.contains(Tag.WindowCenter) && ds.contains(Tag.WindowWidth);
	}
	
	@Override
	public void readFrom(Attributes ds) {
		voiLUT = VOILUT.create(ds);
	}
	
	@Override
	public void writeTo(Attributes ds) {
		voiLUT.toDataset(ds);
	}

	public IVOILUT getVOILUT() {
		return voiLUT;
	}

	public void setVOILUT(IVOILUT voiLUT) {
		this.voiLUT = voiLUT;
	}
	
}
