/*
 * Runs each pattern over the template in list order, feeding each one the previous result, so text
 * inserted early can be matched by a later placeholder.
 */
package com.renvorio.pacs.listtext.lta.util.pattern;

import java.util.List;

import org.dcm4che3.data.Attributes;

public class AttributesPatternReplacer {

	private final List<IAttributesPattern> fields;

	public AttributesPatternReplacer(List<IAttributesPattern> fields) {
		this.fields = fields;
	}

	public String replace(String template, Attributes attrs, int frame, boolean encodeIllegalChars) {
		String result = template;
		for (IAttributesPattern f : fields)
			result = f.replace(result, attrs, frame, encodeIllegalChars);
		return result;
	}

}
