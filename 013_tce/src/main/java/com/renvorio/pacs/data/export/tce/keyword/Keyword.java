package com.renvorio.pacs.data.export.tce.keyword;

import com.renvorio.pacs.data.shared.code.Code;

import java.util.Objects;

/**
 * A keyword that is only a free text or only a DICOM code, not taken from a dictionary.
 */
public class Keyword implements IKeyword {

	private final String text;
	private final Code code;

	/**
	 * Private: instances come only from createText or createCode, so a keyword is either text
	 * alone or a code with its meaning as text.
	 */
	private Keyword(String text, Code code) {
		this.text = text;
		this.code = code;
	}

	public static Keyword createText(String text) {
		return new Keyword(text, null);
	}

	/**
	 * The text of a code keyword is the code meaning.
	 */
	public static Keyword createCode(Code code) {
		return new Keyword(code != null ? code.getCodeMeaning() : null, code);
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
		if (o instanceof Keyword) {
			Keyword k = (Keyword) o;
			// A text keyword never equals a code keyword with that meaning as text, since their
			// codes differ.
			return Objects.equals(text, k.text) && Objects.equals(code, k.code);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(text, code);
	}

	@Override
	public String toString() {
		return text != null ? text : ""; //$NON-NLS-1$
	}
}
