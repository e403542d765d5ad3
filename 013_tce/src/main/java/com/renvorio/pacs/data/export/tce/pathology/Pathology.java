/*
 * Defines the fixed set of pathology categories that can be used as teaching-file keywords. A
 * category's keyword text and its DICOM string are both the constant name. Its display text is
 * looked up in the localized messages. No category carries a DICOM code.
 */
package com.renvorio.pacs.data.export.tce.pathology;

import com.renvorio.pacs.data.export.tce.Messages;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.shared.code.Code;

public enum Pathology implements IKeyword {

	BenignMassCyst,
	Congenital,
	Hematological,
	Iatrogenic,
	Infection,
	Metabolic,
	Neoplasm,
	NormalVariants,
	NonInfectiousInflammatoryDisease,
	Other,
	Trauma,
	Vascular,
	Unspecified;

	@Override
	public String getText() {
		return this.name();
	}

	@Override
	public Code getDicomCode() {
		// no code defined
		return null;
	}

	@Override
	public String toString() {
		// The message key is built from the constant name, for example Trauma looks up
		// TeachingFileProperty.Pathology.Trauma.
		return Messages.getString("TeachingFileProperty.Pathology." + name()); //$NON-NLS-1$
	}
	
	public String toDicomString() {
		return this.name();
	}

	/**
	 * This is an instance method, so a constant is needed to call it; valueOf throws
	 * IllegalArgumentException for any string that is not an exact constant name.
	 */
	public Pathology fromDicomString(String s) {
		return Pathology.valueOf(s);
	}
}
