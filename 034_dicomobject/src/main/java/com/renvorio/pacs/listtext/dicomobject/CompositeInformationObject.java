/*
 * Composite object that caches, on each init, the first contained modules implementing the study
 * and series identifier interfaces. It derives its UID type from the SOP Class UID held by the SOP
 * Common module.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.listtext.dicomobject.interfaces.ICompositeInformationObject;
import com.renvorio.pacs.listtext.dicomobject.interfaces.ISeriesIdentifier;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IStudyIdentifier;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;

import org.dcm4che3.data.Attributes;

public class CompositeInformationObject extends DicomInformationObject implements ICompositeInformationObject {

    private IStudyIdentifier studyIdentifier;
    private ISeriesIdentifier seriesIdentifier;

	public CompositeInformationObject() {
		super();
	}

	protected CompositeInformationObject(Class<? extends IModule>[] moduleClasses, Attributes ds) {
		super(moduleClasses, ds);
	}

	@Override
	protected void init(boolean init) {
		super.init(init);

			// Either field stays null when no module implements its interface. Modules added later
			// through setModule are not picked up until init runs again.
			studyIdentifier = getObject(IStudyIdentifier.class);
			seriesIdentifier = getObject(ISeriesIdentifier.class);
	}
	
	@Override
	public UIDType getUIDType() {
		// Depends on a SOP Common module being cached, through getSOPClassUID.
		return UIDUtilities.getBaseType(getSOPClassUID());
	}
	
	@Override
	public ISeriesIdentifier getSeriesIdentifier() {
		return seriesIdentifier;
	}

	@Override
	public IStudyIdentifier getStudyIdentifier() {
		return studyIdentifier;
	}
}
