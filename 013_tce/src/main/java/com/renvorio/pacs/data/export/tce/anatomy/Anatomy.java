package com.renvorio.pacs.data.export.tce.anatomy;

import com.renvorio.pacs.data.export.tce.Messages;
import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.shared.code.Code;

/**
 * The anatomic regions of a teaching file (the main anatomy groups of the ACR index).
 */
public enum Anatomy implements IKeyword {

	Breast,
	SkullAndContents,
	FaceMastoidsAndNeck,
	SpineAndContents,
	SkeletalSystem,
	HeartAndGreatVessels,
	LungMediastinumAndPleura,
	GastrointestinalSystem,
	GenitourinarySystem,
	VascularAndLymphaticSystem,
	Unspecified;

	@Override
	public String getText() {
		// The constant name is the keyword text, while toString gives the localized label.
		// Renaming a constant changes this text.
		return this.name();
	}

	@Override
	public Code getDicomCode() {
		// no code defined
		return null;
	}

	@Override
	public String toString() {
		// Each constant needs a message under TeachingFileProperty.Anatomy.<name>.
		return Messages.getString("TeachingFileProperty.Anatomy." + name()); //$NON-NLS-1$
	}
}
