package com.renvorio.pacs.data.export.tce.keyword;

import com.renvorio.pacs.data.shared.code.Code;

/**
 * A dictionary of keywords. Its type names the keyword UI (IKeywordProviderUI.getUIType) that
 * lets the user pick keywords from it.
 */
public interface IKeywordProvider {

	public String getId();

	public String getName();

	/**
	 * Must equal the getUIType of the keyword UI that lets the user pick from this provider.
	 */
	public String getType();

	/**
	 * @return true if the keywords of this provider carry DICOM codes
	 */
	public boolean supportsDicomCodes();

	/**
	 * @return the keyword with the specified DICOM code, or null
	 */
	public IKeyword findKeyword(Code dicomCode);

	/**
	 * @return the keyword with the specified text, or null
	 */
	public IKeyword findKeyword(String text);
}
