/*
 * An ACR code that is an anatomy code, a pathology code, or a composite of one anatomy and one
 * pathology code.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr;

import com.renvorio.pacs.listtext.clinicalcode.IClinicalCode;

public interface ACRCode extends IClinicalCode {
	
	public enum ACRCodeType {
		ANATOMY_CODE,
		PATHOLOGY_CODE,
		COMPOSITE_CODE
	}
	
	public ACRCodeType getACRCodeType();
	
	public boolean isCompositeCode();
	
	public boolean isAnatomyCode();
	
	public boolean isPathologyCode();
	
	public ACRCode getAnatomyCode();
	
	public ACRCode getPathologyCode();
}
