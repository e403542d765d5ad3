package com.renvorio.pacs.impaxee.setlive;

import org.dcm4che3.data.Attributes;

/**
 * Interface for views whose data shall be passed to the Secondary Capture views.
 */
public interface ISetLiveView
{

	/**
	 * @return the DICOM Object containing the application specific Set Live settings
	 */
	Attributes getSetLiveData();

}
