package com.renvorio.pacs.data.shared.code;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * A concept name of a structured report without a translation in the messages is shown by
 * the code's own meaning, not by the missing-key marker.
 */
class CodeDictionaryTest {

	@Test
	void anUntranslatedCodeShowsItsMeaning() {
		Code finding = CodeDictionary.DefaultSRContent.getCodeForValue("121071");
		// 121071 has no translation, so both the static lookup and the code's own method fall back
		// to its meaning.
		assertEquals("Finding", CodeDictionary.getLocalizedCodeMeaning(finding));
		assertEquals("Finding", finding.getLocalizedCodeMeaning());
	}
}
