package com.renvorio.pacs.impaxee.gui;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain document that holds at most a given number of characters; an insert that would exceed
 * the limit is cut to the remaining room.
 */
public class LimitedPlainDocument extends PlainDocument {

	private final int maxLength;

	public LimitedPlainDocument(int maxLength) {
		this.maxLength = maxLength;
	}

	@Override
	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		if (str == null) {
			return;
		}
		// Example: with a limit of 10, 8 characters held and "abcde" inserted, room is 2 and only
		// "ab" is added.
		int room = maxLength - getLength();
		// A full document, or a limit of zero or less, drops the insert without any error.
		if (room <= 0) {
			return;
		}
		if (str.length() > room) {
			str = str.substring(0, room);
		}
		super.insertString(offs, str, a);
	}
}
