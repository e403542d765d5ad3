package com.renvorio.pacs.data.export.tce.keyword;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCode;

/**
 * A clinical code used as keyword: its text is the code's description, its DICOM code the
 * clinical code as DICOM code.
 */
public class KeywordClinicalCodeAdapter implements IKeyword {

	private final IClinicalCode clinicalCode;

	/**
	 * clinicalCode must not be null: every method here dereferences it.
	 */
	public KeywordClinicalCodeAdapter(IClinicalCode clinicalCode) {
		this.clinicalCode = clinicalCode;
	}

	public IClinicalCode getClinicalCode() {
		return clinicalCode;
	}

	@Override
	public String getText() {
		return clinicalCode.getDescription();
	}

	@Override
	public Code getDicomCode() {
		return clinicalCode.getAsDicomCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof KeywordClinicalCodeAdapter) {
			// Equality and hash follow the clinical code alone, so adapters of equal codes are one
			// keyword in sets and maps.
			return clinicalCode.equals(((KeywordClinicalCodeAdapter) o).clinicalCode);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return clinicalCode.hashCode();
	}

	/**
	 * Returns "description (id)", or the id alone if the code has no description.
	 */
	@Override
	public String toString() {
		String description = clinicalCode.getDescription();
		// Description "X" and id "Y" give "X (Y)"; a null description gives "Y".
		return description != null ? description + " (" + clinicalCode.getId() + ")" : clinicalCode.getId(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
