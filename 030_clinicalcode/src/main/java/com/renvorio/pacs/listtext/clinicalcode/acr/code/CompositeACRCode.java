/*
 * Pairs an anatomy code with a pathology code into one code. Its id and description join the two
 * parts with a dot: anatomy 71 and pathology 2 give id "71.2". If one part is null, the other
 * part's value is used alone. Equality and hashing compare only the id, so this code equals any
 * ACRCode with the same id, simple or composite. The static helpers recognise and split dotted ids
 * for ACRCodeFactory.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr.code;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRClinicalCodeScheme;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRCode;

public class CompositeACRCode implements ACRCode {

	private ACRCode anatomyCode;
	private ACRCode pathologyCode;
	
	public CompositeACRCode(ACRCode anatomyCode, ACRCode pathologyCode) {
		this.anatomyCode = anatomyCode;
		this.pathologyCode = pathologyCode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRCodeType getACRCodeType() {
		return ACRCodeType.COMPOSITE_CODE;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCompositeCode() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPathologyCode() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAnatomyCode() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRCode getAnatomyCode() {
		return anatomyCode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRCode getPathologyCode() {
		return pathologyCode;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public ACRCode[] getSubCodes() {
		// Only the parts that are not null are returned, anatomy first. The array is empty when
		// both are null.
		if (anatomyCode != null && pathologyCode != null)
			return new ACRCode[] {anatomyCode, pathologyCode};
		if (anatomyCode != null)
			return new ACRCode[] {anatomyCode};
		if (pathologyCode != null)
			return new ACRCode[] {pathologyCode};
		return new ACRCode[] {};
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		String anatomyId = anatomyCode != null ? anatomyCode.getId() : null; 
		String pathologyId = pathologyCode != null ? pathologyCode.getId() : null;
		
		String id;
		// With both parts null, the id is null.
		if ((anatomyId != null) && (pathologyId != null))
			id = anatomyId + "." + pathologyId;
		else
			if (anatomyId == null)
				id = pathologyId;
			else
				id = anatomyId;
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		// The initial "" is replaced on every branch, so when both descriptions are null the
		// result is null, not empty.
		String description = "";
		String anatomyDescription = anatomyCode != null ? anatomyCode.getDescription() : null;
		String pathologyDescription = pathologyCode != null ? pathologyCode.getDescription() : null;
		
		if ((anatomyDescription != null) && (pathologyDescription != null))
			description = anatomyDescription + "." + pathologyDescription;
		else
			if (anatomyDescription == null)
				description = pathologyDescription;
			else
				description = anatomyDescription;
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Code getAsDicomCode() {
		// The scheme id "ACR" is the coding scheme, and the joined id and description are the
		// value and meaning.
		return new Code(ACRClinicalCodeScheme.ID, getId(), getDescription());
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasSubCodes() {
		return (anatomyCode != null || pathologyCode != null);
	}

	public static boolean isCompositeId(String id) {
		return id.split("\\.").length == 2;
	}
	
	public static String[] getSimpleIds(String compositeId) {
		return compositeId.split("\\.");
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ACRCode) {
			return getId().equals(((ACRCode) o).getId());
		}
		return false;
	}
	
	@Override
	public int hashCode() {
		return getId().hashCode();
	}

	@Override
	public String toString() {
		return toString(false);
	}
	
	public String toString(boolean withDescription) {
		String id = getId();
		// With the flag set the result is "description (id)", for example "… (71.2)". Without it
		// the result is the id alone.
		String description = (withDescription) ? getDescription() : "";
		
		if (withDescription) {
			return description + " (" + id + ")";
		}
		return id;
	}
}
