/*
 * Checks custom sort orders: saving one to XML and loading it back, and how lookupIndex ranks
 * values. Matching ignores case, and * matches any run of characters while ? matches exactly one.
 * An exact value wins over an earlier wildcard entry, entries that are null or have a null value
 * are not kept, and other characters match literally.
 */
package com.renvorio.pacs.impaxee.sortorders.model.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.dordarex.config.xml.minijaxb.XmlLoader;
import com.dordarex.config.xml.minijaxb.XmlSaver;

import org.junit.jupiter.api.Test;

/**
 * Custom sort orders rank display sets by a tag value (split and sort); they are kept as XML in
 * the configuration (CustomSortOrderRegistry).
 */
class CustomSortOrderTest {

	/**
	 * Entries keep the order of the arguments, so the first value ranks 0.
	 */
	private static CustomSortOrder order(String... values) {
		CustomSortOrder order = new CustomSortOrder();
		order.setName("Modalities");
		for (String value : values) {
			order.addCustomSortOrderListEntry(new CustomSortOrderListEntry(value));
		}
		return order;
	}

	@Test
	void storedOrderLoadsBackAndRanksValues() throws Exception {
		String xml = new XmlSaver(order("CT", "MR*", "PT?")).toXmlString();
		CustomSortOrder loaded = (CustomSortOrder) new XmlLoader().load(xml, CustomSortOrder.class);

		assertEquals("Modalities", loaded.getName());
		// "ct" matches the entry "CT" at index 0, so matching ignores case.
		assertEquals(Integer.valueOf(0), loaded.lookupIndex("ct"));
		assertEquals(Integer.valueOf(1), loaded.lookupIndex("MRA"));
		// "PT?" takes exactly one character after PT: "PT1" ranks 2, while "PT12" has two extra
		// characters and matches nothing.
		assertEquals(Integer.valueOf(2), loaded.lookupIndex("PT1"));
		assertNull(loaded.lookupIndex("PT12"));
		assertNull(loaded.lookupIndex("US"));
	}

	@Test
	void exactValueWinsOverEarlierWildcardAndEmptyEntriesAreIgnored() {
		// "CT" matches both "C*" at 0 and "CT" at 1; the exact entry wins, so CT ranks 1 while
		// "CR" falls to the wildcard at 0.
		CustomSortOrder order = order("C*", "CT");
		order.addCustomSortOrderListEntry(new CustomSortOrderListEntry(null));
		order.addCustomSortOrderListEntry(null);
		assertEquals(Integer.valueOf(1), order.lookupIndex("CT"));
		assertEquals(Integer.valueOf(0), order.lookupIndex("CR"));
		// Neither empty entry was kept, so there is no entry at index 2.
		assertNull(order.getCustomSortOrderListEntry(2));
	}

	@Test
	void aValueWithParenthesesMatchesLiterallyAroundTheWildcard() {
		// The parentheses match as literal characters, not as a group, and the match still ignores
		// case around the wildcard.
		assertEquals(Integer.valueOf(0), order("AX (1)*").lookupIndex("ax (1) head"));
	}
}
