package com.renvorio.pacs.listtext.dicomobject.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;

import java.util.Collections;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.Test;

/**
 * A saved presentation state is read back and applied to the frames of the image it references:
 * a VOI LUT for one frame only, nothing for images it does not reference.
 */
class SoftcopyPresentationStateProviderTest {

	private static ReferencedImage image(String uid, int frame) {
		ReferencedImage ri = new ReferencedImage();
		ri.setSOPClassUID("1.2.840.10008.5.1.4.1.1.4");
		ri.setSOPInstanceUID(uid);
		if (frame > 0)
			ri.setFrame(frame);
		return ri;
	}

	@Test
	void voiLutAppliesToTheReferencedFrameOnly() {
		SoftcopyPresentationStateInformationObject ps = new SoftcopyPresentationStateInformationObject();
		SOPCommonModule sop = ps.getModuleCreate(SOPCommonModule.class);
		sop.setSOPClassUID("1.2.840.10008.5.1.4.1.1.11.1");
		sop.setSOPInstanceUID("5.5");
		ps.addReference("9.1", image("1.2.3", 0));
		SoftcopyVOILUT lut = new SoftcopyVOILUT();
		lut.setVOILUT(VOILUT.create(40, 400));
		ReferencedImage.addReference(lut.referencedImages(), image("1.2.3", 2));
		ps.getModuleCreate(SoftcopyVOILUTModule.class).softcopyVOILUTs().add(lut);
		Attributes saved = ps.toDataset();

		SoftcopyPresentationStateInformationObject read = new SoftcopyPresentationStateInformationObject();
		read.getModuleCreate(SOPCommonModule.class, saved);
		read.getModuleCreate(PresentationStateRelationshipModule.class, saved);
		read.getModuleCreate(SoftcopyVOILUTModule.class, saved);
		read.init(false);
		SoftcopyPresentationStateProvider provider = new SoftcopyPresentationStateProvider(read);

		assertEquals(Collections.singleton("1.2.3"), provider.getReferencedInstances());
		assertTrue(provider.hasFramePresentationState("1.2.3", 7));
		assertFalse(provider.hasFramePresentationState("1.2.4", 0));
		assertEquals("5.5", provider.getFramePresentationStateUID("1.2.3", 1));

		IFramePresentationState second = provider.getFramePresentationState("1.2.3", new Attributes(), 1, null);
		assertEquals(40.0, ((ILUTContainer) second).getVOILUT().getWindowCenter());
		IFramePresentationState first = provider.getFramePresentationState("1.2.3", new Attributes(), 0, null);
		assertNull(((ILUTContainer) first).getVOILUT());
		assertNull(provider.getFramePresentationState("1.2.4", new Attributes(), 0, null));
	}
}
