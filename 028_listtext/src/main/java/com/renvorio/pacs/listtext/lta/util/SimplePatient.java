/*
 * Wraps a patient record to give a one-line display text built from its DICOM attributes: the
 * reversed human-readable name, the birth date and ID when present, then a localized label
 * followed by the name of the source the record came from.
 */
package com.renvorio.pacs.listtext.lta.util;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.listtext.integration.Messages;

import java.util.Date;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

public class SimplePatient {

	private IPatientInfo pat;

	public SimplePatient(IPatientInfo pat) {
		this.pat = pat;
	}

	@Override
	public String toString() {
		// The second argument asks dcm4che to parse the name leniently instead of rejecting
		// malformed values.
		PersonName pn = new PersonName(pat.getAttributes().getString(Tag.PatientName), true);
		Date birth = pat.getAttributes().getDate(Tag.PatientBirthDate);
		final StringBuffer buffer = new StringBuffer(256);
		buffer.append(PersonNameUtilities.personNameToHRReverse(pn));
		// Birth date and patient ID are each skipped when the attribute is absent, so the text
		// never shows an empty "[]".
		if (birth != null) {
			buffer.append(' ').append(DateTimeUtils.date2String(birth));
		}
		String id = pat.getAttributes().getString(Tag.PatientID);
		if (id != null) {
			buffer.append(" [").append(id).append(']');
		}
		buffer.append(' ').append(Messages.getString("TemporaryMergePatientsAction_InArchive")).append(' ').append(pat.getSource().getIdentifier().getName());
		return buffer.toString();
	}
}
