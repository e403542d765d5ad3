/*
 * Holds a keyword's value id, display text and optional code. Equality and hash go by value id
 * only, so two keywords with the same id but different text or code are equal.
 */
package com.renvorio.pacs.data.export.tce.keyword;

import com.renvorio.pacs.data.shared.code.Code;

/**
 * A keyword of an XML keyword dictionary, identified within it by its value id.
 */
public class GenericKeyword implements IKeyword {

	private final String valueId;
	private final String text;
	private final Code code;

	public GenericKeyword(String valueId, String text, Code code) {
		this.valueId = valueId;
		this.text = text;
		this.code = code;
	}

	public String getValueId() {
		return valueId;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public Code getDicomCode() {
		return code;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof GenericKeyword) {
			return valueId.equals(((GenericKeyword) o).valueId);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return valueId.hashCode();
	}

	@Override
	public String toString() {
		// Shows the value id when there is no text.
		return text != null ? text : valueId;
	}
}
