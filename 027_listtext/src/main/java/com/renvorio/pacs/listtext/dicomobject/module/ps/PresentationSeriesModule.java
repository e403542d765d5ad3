/*
 * A series-level module that stores only the Modality value. It declares itself a specialization
 * of GeneralSeriesModule.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor.Type;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.listtext.dicomobject.module.series.GeneralSeriesModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationSeriesModule extends AbstractModule {

	private String modality;
	public PresentationSeriesModule() {
		super(Level.Series);
	}
	@Override
	public Class<? extends IModule>[] specializationOf() {
		return new Class[] { GeneralSeriesModule.class };
	}
	@Override
	public boolean isValid() {
		return true;
	}
	@Override
	public boolean containsModule(Attributes ds) {
		// Both Modality and SeriesInstanceUID must be present, although only Modality is read.
		return ds.contains(Tag.Modality) && ds.contains(Tag.SeriesInstanceUID);
	}
	@Override
	public void readFrom(Attributes ds) {
		// readFrom and writeTo touch only Modality, so any other series tags are left to other
		// modules.
		modality = getString(ds, Tag.Modality);
	}
	@Override
	public void writeTo(Attributes ds) {
		set(modality, ds, Tag.Modality, Type.Mandatory);
	}
	public String getModality() {
		return modality;
	}
	
}
