package com.renvorio.pacs.data.export;

import com.renvorio.pacs.base.util.DateTimeUtils;
import com.renvorio.pacs.base.util.Dcm4cheUtils;
import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.text.MessageFormat;
import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * Factory class to create appropriate error messages for {@link ProcessingException}
 * instances (used for user interaction).
 */
public class ProcessingExceptionMessageFactory {

	private ProcessingExceptionMessageFactory() {
	}

	/**
	 * Returns a processing exception message with the given property key (<var>basePropertyKey</var>)
	 * and information from the given {@link ImageObject}.
	 *
	 * @param basePropertyKey the base property key for the message
	 * @param dataset the data set to retrieve information from
	 * @return the created message
	 *
	 * @see #getProcessingExceptionMessage(String, IObjectInfo)
	 * @see #getProcessingExceptionMessage(String, Attributes, String)
	 */
	public static String getProcessingExceptionMessage(final String basePropertyKey, final ImageObject dataset) {

		// The object info, when present, takes precedence because it also gives the file location.
		IObjectInfo objectInfo = dataset.getObjectInfo();
		if (objectInfo == null) {
			return getProcessingExceptionMessage(basePropertyKey, dataset.getDataset(), null);
		}
		return getProcessingExceptionMessage(basePropertyKey, objectInfo);
	}

	/**
	 * Returns a processing exception message with the given property key (<var>basePropertyKey</var>)
	 * and information from the given {@link IObjectInfo}.
	 *
	 * @param basePropertyKey the base property key for the message
	 * @param dataset the data set to retrieve information from
	 * @return the created message
	 *
	 * @see #getProcessingExceptionMessage(String, Attributes, String)
	 */
	public static String getProcessingExceptionMessage(final String basePropertyKey, final IObjectInfo dataset) {

		return getProcessingExceptionMessage(basePropertyKey, dataset.getDicomObjectMerged(), dataset.getInstanceInfo() == null ? null : dataset.getInstanceInfo().getURIString());
	}

	/**
	 * Returns a processing exception message with the given property key (<var>basePropertyKey</var>)
	 * and information from the given data set (<var>dataset</var>); the key suffix ".UnknownFile" is used
	 * for a {@code null} <var>fileLocation</var>, ".SpecificFile" otherwise.
	 *
	 * @param basePropertyKey the base property key for the message
	 * @param dataset the data set to retrieve information from
	 * @param fileLocation the location of the file, may be {@code null}
	 * @return the created message
	 *
	 * @see #getProcessingExceptionMessage(String, IObjectInfo)
	 */
	public static String getProcessingExceptionMessage(final String basePropertyKey, final Attributes dataset, final String fileLocation) {
		final String patientDescription;

		// A null dataset still produces a message, using the unknown-patient text.
		if (dataset == null) {
			patientDescription = Messages.getString("ProcessingExceptionMessageFactory.UnknownPatient");
		} else {
			patientDescription = getPatientStudyDescription(dataset);
		}

		// The key suffix depends on the location. For example, "export.errorLoadingData" becomes
		// "export.errorLoadingData.UnknownFile" with one argument, or ".SpecificFile" with two.
		if (fileLocation == null) {
			return MessageFormat.format(Messages.getString(basePropertyKey + ".UnknownFile"), patientDescription);
		}
		return MessageFormat.format(Messages.getString(basePropertyKey + ".SpecificFile"), patientDescription, fileLocation);
	}

	private static String getPatientStudyDescription(Attributes dataset) {
		StringBuilder txt = new StringBuilder();
		txt.append(PersonNameUtilities.personNameToHR(new PersonName(dataset.getString(Tag.PatientName), true)));

		String studyDesc = dataset.getString(Tag.StudyDescription);
		Date studyDate = Dcm4cheUtils.getDate(Tag.StudyDate, dataset);

		// The study part in parentheses is added only when there is a description or a date, and
		// the text is chosen by which of the two are present.
		if (studyDesc != null || studyDate != null) {
			String study;
			if (studyDesc == null) {
				study = MessageFormat.format(Messages.getString("ProcessingExceptionMessageFactory.StudyWithDate"), DateTimeUtils.date2String(studyDate));
			} else if (studyDate == null) {
				study = MessageFormat.format(Messages.getString("ProcessingExceptionMessageFactory.StudyWithName"), studyDesc);
			} else {
				study = MessageFormat.format(Messages.getString("ProcessingExceptionMessageFactory.StudyWithNameAndDate"),
				                             studyDesc, DateTimeUtils.date2String(studyDate));
			}

			txt.append(" (");
			txt.append(study);
			txt.append(')');
		}

		return txt.toString();
	}
}
