package com.renvorio.pacs.base.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Date;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * Dataset helpers the demographics, filters and set-aside rest on: tag paths into sequences, raw
 * (UN) values as text in the dataset's character set, the Java charset of a dataset and date/time
 * values.
 */
class Dcm4cheUtilsTest {

	@Test
	void walksTagPathsIntoSequenceItems() {
		Attributes dataset = new Attributes();
		Attributes item = new Attributes();
		item.setString(Tag.RequestedProcedureID, VR.SH, "RP1", "RP2");
		dataset.newSequence(Tag.RequestAttributesSequence, 1).add(item);
		// The path alternates sequence tag and item index and ends with the leaf tag.
		// getNestedDataset returns the item that holds the leaf, not the leaf's value.
		int[] path = { Tag.RequestAttributesSequence, 0, Tag.RequestedProcedureID };

		assertSame(item, Dcm4cheUtils.getNestedDataset(path, dataset, false));
		assertArrayEquals(new String[] { "RP1", "RP2" }, Dcm4cheUtils.getStrings(path, dataset));

		// a missing item or sequence gives null unless the path may be created
		assertNull(Dcm4cheUtils.getNestedDataset(new int[] { Tag.RequestAttributesSequence, 1, Tag.RequestedProcedureID },
				dataset, false));
		Attributes empty = new Attributes();
		assertNull(Dcm4cheUtils.getStrings(path, empty));
		// With create set, the missing sequence and item 0 are added to the passed dataset, so the
		// write below shows up through empty.
		Attributes created = Dcm4cheUtils.getNestedDataset(path, empty, true);
		created.setString(Tag.RequestedProcedureID, VR.SH, "NEW");
		assertEquals("NEW", empty.getSequence(Tag.RequestAttributesSequence).get(0).getString(Tag.RequestedProcedureID));
		// a path of only the leaf tag is the dataset itself
		assertSame(dataset, Dcm4cheUtils.getNestedDataset(new int[] { Tag.PatientName }, dataset, false));
	}

	@Test
	void decodesRawValuesInTheDatasetCharacterSet() {
		Attributes dataset = new Attributes();
		assertNull(Dcm4cheUtils.getCharsetName(dataset));

		int privateTag = 0x00091010;
		// The value is stored as UN bytes, so how it decodes depends on the Specific Character Set
		// that is set afterwards.
		dataset.setBytes(privateTag, VR.UN, "Müller  \0".getBytes(StandardCharsets.ISO_8859_1));
		dataset.setString(Tag.SpecificCharacterSet, VR.CS, "ISO_IR 100");
		assertEquals("ISO-8859-1", Dcm4cheUtils.getCharsetName(dataset));
		// padding (blanks, NUL) is dropped
		assertEquals("Müller", Dcm4cheUtils.getBytesAsString(dataset, privateTag));
		assertNull(Dcm4cheUtils.getBytesAsString(dataset, 0x00091011));

		dataset.setString(Tag.SpecificCharacterSet, VR.CS, "ISO_IR 192");
		// Switching to ISO_IR 192 needs the bytes re-encoded as well: "ü" is two bytes in UTF-8
		// and one in ISO-8859-1.
		dataset.setBytes(privateTag, VR.UN, "Müller".getBytes(StandardCharsets.UTF_8));
		assertEquals("Müller", Dcm4cheUtils.getBytesAsString(dataset, new int[] { privateTag }));

		// with code extensions the first value may be empty (default repertoire)
		dataset.setString(Tag.SpecificCharacterSet, VR.CS, "", "ISO 2022 IR 87");
		assertEquals("ISO-2022-JP", Dcm4cheUtils.getCharsetName(dataset));
		// An unrecognised term gives null, not a fallback charset.
		dataset.setString(Tag.SpecificCharacterSet, VR.CS, "UNKNOWN");
		assertNull(Dcm4cheUtils.getCharsetName(dataset));
	}

	@Test
	void readsDatesAndCombinedDateTimes() {
		Attributes dataset = new Attributes();
		assertNull(Dcm4cheUtils.getDate(Tag.StudyDate, dataset));
		// A null dataset gives null, not an exception.
		assertNull(Dcm4cheUtils.getDate(Tag.StudyDate, null));
		dataset.setString(Tag.StudyDate, VR.DA, "20240131");
		dataset.setString(Tag.StudyTime, VR.TM, "101500");

		Calendar cal = Calendar.getInstance();
		// StudyDateAndTime joins StudyDate and StudyTime: "20240131" and "101500" give 31 January
		// 2024, 10:15, read in the default calendar.
		cal.setTime(Dcm4cheUtils.getDateTime(Tag.StudyDateAndTime, dataset));
		assertEquals(2024, cal.get(Calendar.YEAR));
		assertEquals(Calendar.JANUARY, cal.get(Calendar.MONTH));
		assertEquals(31, cal.get(Calendar.DAY_OF_MONTH));
		assertEquals(10, cal.get(Calendar.HOUR_OF_DAY));
		assertEquals(15, cal.get(Calendar.MINUTE));

		Date dateOnly = Dcm4cheUtils.getDate(Tag.StudyDate, dataset);
		cal.setTime(dateOnly);
		// A date read alone starts at midnight, even though StudyTime is present.
		assertEquals(0, cal.get(Calendar.HOUR_OF_DAY));
	}
}
