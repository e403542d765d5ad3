/*
 * Contract for factories contributed at the EXT_PT extension point: the Eclipse provider keeps
 * only those whose isEnabled is true, and each can report whether it supports a patient's object
 * before building composite data from DICOM attributes.
 */
package com.renvorio.pacs.impaxee.glue.data.composite;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.dordarex.base.data.IPatientData;

import org.dcm4che3.data.Attributes;

public interface ICompositeObjectDataFactory {

	public static final String EXT_PT = "com.renvorio.pacs.impaxee.glue.listtext.CompositeObjectDataFactory";

	boolean isEnabled();

	boolean supportsData(IPatientData patient, IObjectInfo objectInfo);

	ICompositeObjectData createObjectData(IPatientData patient, IObjectInfo objectInfo, Attributes attrs);

	void onDicomDataError(IPatientData patient, String message);
}
