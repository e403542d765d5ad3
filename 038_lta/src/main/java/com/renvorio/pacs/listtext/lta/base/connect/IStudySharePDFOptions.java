package com.renvorio.pacs.listtext.lta.base.connect;

/**
 * Institution, department and QR-code settings for the study share PDF.
 */
public interface IStudySharePDFOptions {
	
	/** Name of the institution */
	public String getInstitutionName();

	/** Name of the department */
	public String getDepartmentName();

	/** If true a QR code is generated and added to the PDF */
	public boolean isQRCodeEnabled();

}
