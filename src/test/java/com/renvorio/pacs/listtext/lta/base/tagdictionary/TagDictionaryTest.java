/*
 * Checks the shared dictionary instance. A standard tag is looked up by number and by keyword and
 * comes with its VR and a printable form. A name that is not a standard keyword is resolved
 * through the private tags, and unknown names or numbers give null.
 */
package com.renvorio.pacs.listtext.lta.base.tagdictionary;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The DICOM tag dictionary: standard tags come from the Tag constants (name, keyword, VR from the
 * element dictionary), private tags from PrivateTagDictionary.
 */
class TagDictionaryTest {

	@Test
	void looksUpStandardTagsByNumberAndName() {
		TagDictionary dictionary = TagDictionary.getInstance();

		// For a standard tag the description is the keyword itself, "PatientName".
		assertEquals("PatientName", dictionary.descriptionForTag(0x00100010));
		DicomTag tag = dictionary.getTagForName("PatientName");
		assertEquals(Integer.valueOf(0x00100010), tag.getNumber());
		assertEquals("PN", tag.getVr());
		// The printed form is the group and element in four hex digits each, followed by the
		// keyword.
		assertEquals("(0010,0010): PatientName", tag.toString());
		assertTrue(dictionary.getAllTags().length > 1000, "the whole standard dictionary is listed");
	}

	@Test
	void privateTagsAreFoundWhenNoStandardTagHasTheName() {
		TagDictionary dictionary = TagDictionary.getInstance();

		DicomTag frameNumber = dictionary.getTagForName("FrameNumber");
		assertTrue(frameNumber instanceof PrivateTag);
		assertEquals(Integer.valueOf(PrivateTagDictionary.frameNumberTag), frameNumber.getNumber());
		assertTrue(dictionary.isPrivatTag("FrameNumber"));
		// A private tag's description is the spaced text "Frame Number", not the keyword used to
		// look it up.
		assertEquals("Frame Number", dictionary.descriptionForTag(PrivateTagDictionary.frameNumberTag));

		assertNull(dictionary.getTagForName("NoSuchTagName"));
		// Neither the standard nor the private tags hold the number 0x7FFF7FFF, so the description
		// is null.
		assertNull(dictionary.descriptionForTag(0x7FFF7FFF));
	}
}
