package com.renvorio.pacs.impaxee.gsts;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.listtext.dicomobject.presentationstate.EmptyFramePresentationState;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.Test;

/**
 * An image printed as an object (no display, so no presentation state of its own) is rendered
 * through the frame state of its dataset, and keeps its own window, not the full range.
 */
class PrintedWindowTest {

	@Test
	void anImagePrintedWithoutDisplayKeepsItsWindow() {
		Attributes image = new Attributes();
		// Center 1500 and width 3000 span 0 to 3000, unlike a window over the full 12-bit range of
		// 0 to 4095, so the two can be told apart.
		image.setDouble(Tag.WindowCenter, VR.DS, 1500);
		image.setDouble(Tag.WindowWidth, VR.DS, 3000);

		// as the renderer's window handler builds it for 12-bit unsigned pixels
		GrayScaleTransformationSequence gsts = new GrayScaleTransformationSequence(
				new EmptyFramePresentationState("1.2.3.4", image), 11, false, false, null, null);

		// The window comes from the dataset through EmptyFramePresentationState, as no
		// presentation state of the image exists.
		assertEquals(1500.0, gsts.getWindowDef().getCenter());
		assertEquals(3000.0, gsts.getWindowDef().getWidth());
	}
}
