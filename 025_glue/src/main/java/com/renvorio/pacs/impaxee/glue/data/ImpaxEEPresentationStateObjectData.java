/*
 * Exposes a presentation state object as a DicomInformationObject, built on first request by the
 * factory from the SOP Class UID and a dataset merging the query's patient, study and series
 * attributes with this object's own.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObject;
import com.renvorio.pacs.listtext.dicomobject.DicomInformationObjectFactory;
import com.dordarex.base.data.IPresentationStateObjectData;

import org.dcm4che3.data.Attributes;

/**
 * ImpaxEE specific implementation of {@link IPresentationStateObjectData}. Creates a 
 * {@link DicomInformationObject} from the dicom object of this object.
 * 
 */
public class ImpaxEEPresentationStateObjectData extends ImpaxEENonImageObjectData implements IPresentationStateObjectData {

	private DicomInformationObject dicomInformationObject = null;

	public ImpaxEEPresentationStateObjectData(IObjectInfo oi) {
		super(oi);
	}

	public DicomInformationObject getDicomInformationObject() {
		// The result is kept after the first success. If creation throws, the error is only
		// logged, null is returned and the next call tries again.
		if (dicomInformationObject == null) {
			try {
				// Merged in patient, study, series, object order, so on shared tags this object's
				// values take precedence.
				Attributes dcm = getMergedDatasetFromQueryObject();
				dicomInformationObject = DicomInformationObjectFactory.getInstance().createDicomInformationObject(
						getSOPClassUID(), dcm);
			} catch (Exception e) {
				log.error("DicomInformationObject creation error", e);
			}
		}
		return dicomInformationObject;
	}
}
