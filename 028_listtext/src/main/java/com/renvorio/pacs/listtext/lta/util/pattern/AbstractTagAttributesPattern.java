/*
 * Holds one int tag for subclasses to read values from, and reports that tag's name from the
 * locale dictionary as the display name.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import com.renvorio.pacs.listtext.lta.util.DicomTagDictionaryFactory;

abstract class AbstractTagAttributesPattern extends AbstractAttributesPattern {
	final int tag;

	AbstractTagAttributesPattern(String baseName, int tag) {
		super(baseName);
		this.tag = tag;
	}

	@Override
	public String getName() {
		return DicomTagDictionaryFactory.getLocaleDictionary().getNameForTag(tag);
	}

}
