package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * A private tag made empty and filled through its setters, as the XML element reader makes it.
 */
class PrivateTagTest {

	@Test
	void aPrivateTagNamedThroughItsSetterRepresentsItsUpperCaseName() {
		PrivateTag tag = new PrivateTag();
		tag.setName("StudyAge");

		assertTrue(tag.representsSameTag("STUDYAGE"));
	}

	@Test
	void aPrivateTagKeepsTheVrSetThroughItsSetter() {
		PrivateTag tag = new PrivateTag();
		tag.setVr("IS");

		assertEquals("IS", tag.getVr());
	}
}
