/*
 * Declares a factory that builds each level of a data tree: root, patient, study, series and
 * object. Every non-root node is created under a parent of the level above, is identified by a
 * key, and may be seeded with a dcm4che Attributes dataset.
 */
package com.renvorio.pacs.data.shared.lw;

import org.dcm4che3.data.Attributes;

public interface IDataInfoFactory {

	String EXT_PT = "com.renvorio.pacs.data.shared.DataInfoFactory";

	IRootInfo createRootInfo();
	IRootInfo createRootInfo(String key);
	IPatientInfo createPatientInfo(IRootInfo parent, String key);
	IPatientInfo createPatientInfo(IRootInfo parent, Attributes attributes, String key);

	IStudyInfo createStudyInfo(IPatientInfo parent, String key);
	IStudyInfo createStudyInfo(IPatientInfo parent, Attributes attributes, String key);

	ISeriesInfo createSeriesInfo(IStudyInfo parent, String key);
	ISeriesInfo createSeriesInfo(IStudyInfo parent, Attributes attributes, String key);

	IObjectInfo createObjectInfo(ISeriesInfo parent, String key);
	IObjectInfo createObjectInfo(ISeriesInfo parent, Attributes attributes, String key);
	
}
