/*
 * An Attributes subclass whose getItems and toXml both throw UnsupportedOperationException, so
 * subclasses must override whichever of them they use.
 */
package com.renvorio.pacs.data.shared.lw.impl;

import java.util.List;

import org.dcm4che3.data.Attributes;

public abstract class AbstractDicomObject extends Attributes {

	private static final long serialVersionUID = -2384570094879817352L;
	
	public List<Attributes> getItems(final int tag, final String privateCreator) {
		throw new UnsupportedOperationException();
	}

	public String toXml() {
		throw new UnsupportedOperationException();
	}

}
