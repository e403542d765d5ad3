/*
 * Extends the patient identifier with arrays of other patient IDs and other patient names.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

public interface IExtendedPatientIdentifier extends IPatientIdentifier {

	public String[] getOtherPatientIDs();

	public String[] getOtherPatientNames();

}
