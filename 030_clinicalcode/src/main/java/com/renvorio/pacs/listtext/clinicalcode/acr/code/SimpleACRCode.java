/*
 * A single anatomy or pathology code that holds the type, id and description exactly as they were
 * passed in. It has no sub-codes. getAnatomyCode and getPathologyCode return the object itself
 * when its type matches and null otherwise. Equality and hashing compare only the id, like
 * CompositeACRCode, so a simple code and a composite code with the same id are equal.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr.code;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRClinicalCodeScheme;
import com.renvorio.pacs.listtext.clinicalcode.acr.ACRCode;

public class SimpleACRCode implements ACRCode {
	
	private ACRCodeType acrCodeType;
	private String id;
	private String description;

	/**
	 * The type is not checked. Given COMPOSITE_CODE, both isAnatomyCode and isPathologyCode report
	 * false.
	 */
	public SimpleACRCode(ACRCodeType acrCodeType, String id, String description) {
		this.acrCodeType = acrCodeType;
		this.id = id;
		this.description = description;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRCodeType getACRCodeType() {
		return acrCodeType;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCompositeCode() {
		return false;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isAnatomyCode() {
		return ACRCodeType.ANATOMY_CODE.equals(acrCodeType);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isPathologyCode() {
		return ACRCodeType.PATHOLOGY_CODE.equals(acrCodeType);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRCode getPathologyCode() {
		return isPathologyCode() ? this : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRCode getAnatomyCode() {
		return isAnatomyCode() ? this : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return id;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return description;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Code getAsDicomCode() {
		return new Code(ACRClinicalCodeScheme.ID, getId(), getDescription());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRCode[] getSubCodes() {
		return new ACRCode[] {};
	}
	

	/**
	 * {@inheritDoc}
	 */
	public boolean hasSubCodes() {
		return false;
	}

	public int getIntegerId() {
		// Throws NumberFormatException for any id that is not a plain decimal integer.
		return Integer.parseInt(id);
	}
	
	public String toString(boolean withDescription) {
		String my_id = getId();
		String my_description = getDescription();
		// With the flag set the result is "description (id)". Without it the result is the stored
		// id field.
		return (withDescription) ? my_description + " (" + my_id + ")" : id;
	}
	
	@Override
	public String toString() {
		return toString(false);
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
}
