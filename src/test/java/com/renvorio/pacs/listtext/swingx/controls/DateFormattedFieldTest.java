package com.renvorio.pacs.listtext.swingx.controls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Date;

import org.junit.jupiter.api.Test;

/**
 * The text field of a date box that also takes day offsets: 0 and 1 are shown by their acronym.
 */
class DateFormattedFieldTest {

	@Test
	void anOffsetShownAsItsAcronymStaysAnOffset() {
		DateFormattedField field = new DateFormattedField(new Date(), true, false, false, true, false);

		// 1 is shown by its acronym, yet the field must still report an INTEGER type and the value
		// 1.
		field.setIntValue(1);

		assertEquals(IDateValue.Types.INTEGER, field.getType());
		assertEquals(1, field.getValue());
	}
}
