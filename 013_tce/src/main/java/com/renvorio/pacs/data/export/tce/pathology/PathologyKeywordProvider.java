/*
 * Provides the pathology keywords as a keyword source that is looked up only by text, since no
 * category carries a DICOM code. The provider's id also serves as its type.
 */
package com.renvorio.pacs.data.export.tce.pathology;

import com.renvorio.pacs.data.export.tce.keyword.IKeyword;
import com.renvorio.pacs.data.export.tce.keyword.IKeywordProvider;
import com.renvorio.pacs.data.shared.code.Code;

public class PathologyKeywordProvider implements IKeywordProvider {

	public static final String ID = "MIRCPathology"; //$NON-NLS-1$
	public static final String NAME = "MIRC Pathology Keywords"; //$NON-NLS-1$
	
	@Override
	public String getId() {
		return ID;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getType() {
		return getId();
	}

	@Override
	public boolean supportsDicomCodes() {
		return false;
	}

	@Override
	public IKeyword findKeyword(Code dicomCode) {
		return null;
	}

	@Override
	public IKeyword findKeyword(String text) {
		// The match is exact and case-sensitive against the constant name, so text must not be
		// null; null is returned when nothing matches.
		for (Pathology anatomy : Pathology.values())
			if (text.equals(anatomy.getText()))
				return anatomy;
		
		return null;
	}
}
