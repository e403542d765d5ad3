package com.renvorio.pacs.impaxee.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * The description typed when saving unsaved data (AbstractSaveWithDescriptionPanel) is limited to
 * the length the archive accepts.
 */
class LimitedPlainDocumentTest {

	@Test
	void insertsAreCutToTheRemainingRoom() throws Exception {
		LimitedPlainDocument doc = new LimitedPlainDocument(10);
		doc.insertString(0, "Session", null);
		// The 7 characters of "Session" leave room for 3, so only " of" of the 9 inserted
		// characters is kept.
		doc.insertString(7, " of today", null);
		assertEquals("Session of", doc.getText(0, doc.getLength()));
		// The document is full, so nothing is inserted and the length stays 10.
		doc.insertString(0, "X", null);
		assertEquals(10, doc.getLength());
		doc.remove(0, 3);
		// Removing 3 characters leaves "sion of" (7), leaving room for exactly "My ".
		doc.insertString(0, "My ", null);
		assertEquals("My sion of", doc.getText(0, doc.getLength()));
	}
}
