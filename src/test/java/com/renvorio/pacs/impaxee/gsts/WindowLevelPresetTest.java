/*
 * Builds an image with two window center/width pairs and no explanations, turns it into presets
 * through VOILUT.create, and checks the second preset.
 */
package com.renvorio.pacs.impaxee.gsts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * The window presets of an image: one per window center and width, the explanation (0028,1055)
 * being optional.
 */
class WindowLevelPresetTest {

	@Test
	void anImageWithoutExplanationsKeepsItsPresets() {
		Attributes image = new Attributes();
		image.setDouble(Tag.WindowCenter, VR.DS, 40, -600);
		image.setDouble(Tag.WindowWidth, VR.DS, 400, 1500);
		WindowLevelPreset[] presets = WindowLevelPreset.createList(VOILUT.create(image));

		assertEquals(2, presets.length);
		// Index 1 holds the second pair, -600 and 1500, so the pairs stay matched by position.
		assertEquals(-600, presets[1].getWindowCenter());
		assertEquals(1500, presets[1].getWindowWidth());
		// A missing explanation gives a null description, not an empty string.
		assertNull(presets[1].getDescription());
	}
}
