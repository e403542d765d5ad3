/*
 * Base for XML layout elements that holds one horizontalXVertical string, defaulting to "2x2"; the
 * setter stores any value, including null, without checking its form.
 */
package com.renvorio.pacs.impaxee.hanging.model.xml;

import com.dordarex.config.xml.minijaxb.AbstractIntermediateXMLElement;

public abstract class AbstractLayoutable extends AbstractIntermediateXMLElement {

	private String horizontalXVertical = "2x2";

	public AbstractLayoutable() {
		super();
	}

	public String getHorizontalXVertical() {
		return horizontalXVertical;
	}

	public void setHorizontalXVertical(final String horizontalXVertical) {
		this.horizontalXVertical = horizontalXVertical;
	}

}
