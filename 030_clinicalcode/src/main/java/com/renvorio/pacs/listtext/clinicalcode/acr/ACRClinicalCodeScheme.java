/*
 * Builds the ACR anatomy code tree once, in the constructor, and answers every lookup by searching
 * that tree from its root. String ids are first turned into an ACRCode by ACRCodeFactory. DICOM
 * Codes are searched by their code value, through the same string path. A lookup returns null when
 * the id cannot be parsed.
 */
package com.renvorio.pacs.listtext.clinicalcode.acr;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCode;
import com.renvorio.pacs.listtext.clinicalcode.IClinicalCodeScheme;
import com.renvorio.pacs.listtext.clinicalcode.acr.code.ACRCodeFactory;
import com.renvorio.pacs.listtext.clinicalcode.acr.node.ACRNodeFactory;

public class ACRClinicalCodeScheme implements IClinicalCodeScheme {

	public static final String ID = "ACR";
	public static final String NAME = "ACR Coding Scheme";
	
	private ACRNode rootNode;
	
	public ACRClinicalCodeScheme() {
		rootNode = ACRNodeFactory.createAnatomyRoot();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getId() {
		return ID;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return NAME;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRNode getRootNode() {
		return rootNode;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRNode findNodeForCode(IClinicalCode acrCode) {
		// The argument must be an ACRCode. Other IClinicalCode types throw ClassCastException.
		return rootNode.findNodeForCode((ACRCode) acrCode);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRNode findNodeForCode(String code) {
		ACRCode acrCode = ACRCodeFactory.createInstance(code);
		// createInstance returns null when parsing fails. The tree is searched only when an id was
		// parsed.
		if (acrCode != null) {
			return rootNode.findNodeForCode(acrCode);
		}
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ACRNode findNodeForCode(Code code) {
		// Only the code value is used, so the Code's coding scheme is not compared.
		return findNodeForCode(code.getCodeValue());
	}

}
