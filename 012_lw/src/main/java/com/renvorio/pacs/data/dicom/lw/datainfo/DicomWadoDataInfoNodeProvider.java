package com.renvorio.pacs.data.dicom.lw.datainfo;

import com.renvorio.pacs.data.shared.util.SharedConstants;

/**
 * Creates the data source nodes of the DICOM WADO type ({@link SharedConstants#IMPAXEE_DICOM_WADO_DATA_NODE}): a
 * DICOM archive searched with C-FIND whose properties also name its WADO URI, e.g. the service archive of
 * config.archive.
 */
public class DicomWadoDataInfoNodeProvider extends DicomDataInfoNodeProvider {

	@Override
	public String getType() {
		// createDataNode is inherited, so this type ends up in the identifier and in the node's
		// getType.
		return SharedConstants.IMPAXEE_DICOM_WADO_DATA_NODE;
	}
}
