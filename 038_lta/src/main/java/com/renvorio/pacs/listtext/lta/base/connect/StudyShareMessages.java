/*
 * Turns enum constants into localized text by looking up the key "SimpleClassName.CONSTANT". For
 * example, StudySharePermission.VIEW is looked up as "StudySharePermission.VIEW". A null constant
 * gives null.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import com.renvorio.hap.pacs.impaxee.studyshare.StudyShareFailureType;
import com.renvorio.pacs.listtext.lta.base.Messages;

public class StudyShareMessages {

	private StudyShareMessages() {
	}

	public static String getString(IStudySharePDFOptions.PatientIdentificationType type) {
		return getStringImpl(type);
	}

	public static String getString(StudySharePermission permission) {
		return getStringImpl(permission);
	}

	public static String getString(StudyShareFailureType type) {
		return getStringImpl(type);
	}

	private static String getStringImpl(Enum<?> element) {
		if (element == null) {
			return null;
		} else {
			return Messages.getString(element.getClass().getSimpleName() + '.' + element.name());
		}
	}
}
