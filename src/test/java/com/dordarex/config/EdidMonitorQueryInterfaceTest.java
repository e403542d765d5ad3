package com.dordarex.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The manufacturer label offered when the user chooses among monitor-size groups.
 */
class EdidMonitorQueryInterfaceTest {

	/** A 128-byte EDID block with the given manufacturer id and, if not null, a monitor name. */
	private static byte[] edid(String pnpId, String model) {
		byte[] edid = new byte[128];
		// Each letter takes five bits with A as 1. For example, "DEL" is (4 << 10) | (5 << 5) | 12
		// = 4268 = 0x10AC, which is stored high byte first in bytes 8 and 9.
		int id = ((pnpId.charAt(0) - 'A' + 1) << 10) | ((pnpId.charAt(1) - 'A' + 1) << 5) | (pnpId.charAt(2) - 'A' + 1);
		edid[8] = (byte) (id >> 8);
		edid[9] = (byte) id;
		// first descriptor: detailed timing (non-zero pixel clock)
		edid[54] = 0x01;
		if (model != null) {
			int d = 72; // second descriptor
			// Tag 0xFC marks this descriptor as the EDID monitor name. The text starts at byte 5
			// and ends with a line feed.
			edid[d + 3] = (byte) 0xFC;
			byte[] text = (model + "\n").getBytes(StandardCharsets.US_ASCII);
			System.arraycopy(text, 0, edid, d + 5, text.length);
		}
		return edid;
	}

	@Test
	void manufacturerIdAndMonitorNameAreRead() {
		// The monitor name follows the three-letter id after one space; without a name, only the
		// id is offered.
		assertEquals("DEL U2412M", EdidMonitorQueryInterface.manufacturer(edid("DEL", "U2412M")));
		assertEquals("EIZ", EdidMonitorQueryInterface.manufacturer(edid("EIZ", null)));
	}

	@Test
	void invalidIdOrUnknownMonitorGivesNoName() {
		assertNull(EdidMonitorQueryInterface.manufacturer(new byte[128]));
		// A query with no monitor number, or a null one, gives no name.
		assertNull(new EdidMonitorQueryInterface().getMonitorManufacturer("no number"));
		assertNull(new EdidMonitorQueryInterface().getMonitorManufacturer(null));
	}
}
