/*
 * Wraps a clinical code provider as a keyword provider. Id and name come straight from the
 * provider. The code scheme is created on the first look-up and kept, and each node found with a
 * code is returned as a new keyword adapter over that code.
 */
package com.renvorio.pacs.data.export.tce.keyword;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeNode;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeProvider;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeScheme;

/**
 * A clinical code scheme used as keyword provider (keyword UI type "ClinicalCodes").
 */
public class ClinicalCodeProviderAdapter implements IKeywordProvider {

	public static final String TYPE = "ClinicalCodes"; //$NON-NLS-1$

	private final IClinicalCodeProvider provider;

	/**
	 * Created on the first look-up.
	 */
	private IClinicalCodeScheme codeScheme;

	public ClinicalCodeProviderAdapter(IClinicalCodeProvider provider) {
		this.provider = provider;
	}

	public IClinicalCodeProvider getClinicalCodeProvider() {
		return provider;
	}

	/**
	 * Synchronized so that concurrent first look-ups create the scheme only once. If
	 * createCodeScheme returns null, the next call tries again.
	 */
	private synchronized IClinicalCodeScheme getCodeScheme() {
		if (codeScheme == null) {
			codeScheme = provider.createCodeScheme();
		}
		return codeScheme;
	}

	@Override
	public String getId() {
		return provider.getId();
	}

	@Override
	public String getName() {
		return provider.getName();
	}

	@Override
	public String getType() {
		return TYPE;
	}

	@Override
	public boolean supportsDicomCodes() {
		return true;
	}

	/**
	 * Finds codes of the scheme only: the coding scheme designator must be the scheme's id.
	 */
	@Override
	public IKeyword findKeyword(Code dicomCode) {
		// A code whose coding scheme designator differs from the scheme's id gives null without
		// searching the scheme.
		if (dicomCode != null && getCodeScheme().getId().equals(dicomCode.getCodingSchemeDesignator())) {
			return toKeyword(getCodeScheme().findNodeForCode(dicomCode));
		}
		return null;
	}

	@Override
	public IKeyword findKeyword(String text) {
		return text != null ? toKeyword(getCodeScheme().findNodeForCode(text)) : null;
	}

	/**
	 * A node that has no code gives null, the same as a node that was not found.
	 */
	private static IKeyword toKeyword(IClinicalCodeNode node) {
		return node != null && node.getCode() != null ? new KeywordClinicalCodeAdapter(node.getCode()) : null;
	}
}
