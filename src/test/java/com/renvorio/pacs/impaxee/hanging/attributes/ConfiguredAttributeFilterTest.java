/*
 * Checks that an attribute added to the configured attribute filter at series level is then
 * reported as in that level, looking it up by its integer tag.
 */
package com.renvorio.pacs.impaxee.hanging.attributes;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The attribute filter loaded from the configuration.
 */
class ConfiguredAttributeFilterTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	@Test
	void anAttributeAddedByLevelIsInThatLevel() {
		Attr attr = new Attr();
		// The tag is given as eight hex digits and must match the integer 0x00091001 used in the
		// lookup below.
		attr.setTag("00091001");
		// getInstance returns a shared filter, so the added attribute stays in it after this test.
		ConfiguredAttributeFilter filter = ConfiguredAttributeFilter.getInstance();
		filter.addAttribute(AttributeFilterLevel.SERIESLEVEL, attr);
		assertTrue(filter.isInSeriesLevel(0x00091001));
	}
}
