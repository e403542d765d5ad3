/*
 * Names the parameters of a study share request; toString returns the parameter name, so a
 * constant can be concatenated directly into text.
 */
package com.renvorio.pacs.listtext.lta.base.connect;

import java.util.Date;

import org.apache.commons.lang3.time.DateFormatUtils;

public enum StudyShareParameter {

	EXPIRATION_DATE("expirationDate"),
	PATIENT_BIRTHDATE("patBirthdate"),
	USER_ID("userId"),
	ACTION("action"),
	IDS("ids"),
	STUDY_UIDS("studyIuids"),
	PERMISSION("permission"),
	PDF_DATA("pdfdata"),
	QR_CODE("qrCode"),
	@Deprecated
	QR_CODE_SERVLET_URL("qrCodeServletUrl");


	private final String parameterName;

	private StudyShareParameter(String parameterName) {
		this.parameterName = parameterName;
	}

	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Dotted day, month, four-digit year, so day 5 of month 3 starts with 05.03.
	 */
	public static String formatDate(Date date) {
		return DateFormatUtils.format(date, "dd.MM.yyyy");
	}

	@Override
	public String toString() {
		return getParameterName();
	}

}
