/*
 * A pluggable source of one code scheme and its UI. It is registered under EXT_PT and selected by
 * getId.
 */
package com.renvorio.pacs.listtext.clinicalcode;

public interface IClinicalCodeProvider {

	public final static String EXT_PT = "com.renvorio.pacs.data.clinicalcode.ClinicalCodeProvider";
	
	public String getId();
	
	public String getName();
	
	public IClinicalCodeScheme createCodeScheme();
	
	public IClinicalCodeSchemeUI createCodeSchemeUI(IClinicalCodeScheme codeScheme);
}
