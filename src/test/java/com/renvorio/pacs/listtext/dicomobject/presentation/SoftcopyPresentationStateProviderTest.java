/*
 * Builds softcopy presentation states in memory, saves each with toDataset, reads it back through
 * readBack and checks what SoftcopyPresentationStateProvider hands out per instance and frame. The
 * VOI LUT test covers instance lookup and a LUT bound to one frame. overlaysUnder runs a
 * one-overlay image through the provider with and without an overlay activation layer. The shutter
 * test drives a real RDCRenderer over a proxied frame whose pixels sit in the data cache, then
 * switches between the read-back state and the image's own state. The @BeforeAll setup must finish
 * before any test, since the renderer and the overlay bitmaps depend on the platforms it joins.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.ImageInformation2;
import com.dordarex.base.data.RawDataContainer16CT;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.overlay.CircleOverlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.renderer.RDCRenderer;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.pixeldata.PixelTestPlatform;
import com.renvorio.pacs.data.shared.pixel.CachedPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.iod.ps.SoftcopyPresentationStateInformationObject;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;
import com.renvorio.pacs.listtext.dicomobject.module.general.SOPCommonModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayCurveActivationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationStateRelationshipModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ShutterShape;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SoftcopyVOILUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.VOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.study.GeneralStudyModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.EmptyFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A saved presentation state is read back and applied to the frames of the image it references:
 * a VOI LUT for one frame only, nothing for images it does not reference; the image's own overlay
 * only where the state activates it, its shutter only while it is applied.
 */
class SoftcopyPresentationStateProviderTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join(); // the renderer reads the viewer's settings
		PixelTestPlatform.join(); // overlay bitmaps are kept in the memory cache
		// The renderer's window handler loads its cursor image by a "/icons/..." name, which only the
		// plugin framework finds; here AWT's waits for that image end only when interrupted.
		Thread init = new Thread(() -> {
			try {
				// Class.forName with just a name also initializes the class, so its static setup,
				// with the image wait, runs on this thread and not on the test thread.
				Class.forName(WindowHandlerBase.class.getName());
			} catch (ClassNotFoundException e) {
				// Runnable cannot throw the checked exception, so it is wrapped.
				throw new IllegalStateException(e);
			}
		});
		init.start();
		// One interrupt may not be enough, since each wait ends only on an interrupt; the loop
		// interrupts again every 50 ms until the thread has ended, and join(50) keeps the test
		// thread from blocking longer than that per round.
		while (init.isAlive()) {
			init.interrupt();
			init.join(50);
		}
	}

	/**
	 * Builds a reference to instance uid under a fixed SOP class UID; with frame 0 no frame number
	 * is set, and the tests use that for a reference to every frame of the instance.
	 */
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
		// The state as a whole refers to all frames of 1.2.3 in series 9.1, while the LUT below
		// refers only to frame number 2.
		ps.addReference("9.1", image("1.2.3", 0));
		SoftcopyVOILUT lut = new SoftcopyVOILUT();
		lut.setVOILUT(VOILUT.create(40, 400));
		ReferencedImage.addReference(lut.referencedImages(), image("1.2.3", 2));
		ps.getModuleCreate(SoftcopyVOILUTModule.class).softcopyVOILUTs().add(lut);
		Attributes saved = ps.toDataset();

		// Only the VOI LUT module is read besides the base modules, so nothing else in saved
		// reaches the provider.
		SoftcopyPresentationStateInformationObject read = readBack(saved, SoftcopyVOILUTModule.class);
		SoftcopyPresentationStateProvider provider = new SoftcopyPresentationStateProvider(read);

		assertEquals(Collections.singleton("1.2.3"), provider.getReferencedInstances());
		// Frame 7 does not exist in any dataset here; the whole-image reference alone makes every
		// frame index of 1.2.3 count.
		assertTrue(provider.hasFramePresentationState("1.2.3", 7));
		assertFalse(provider.hasFramePresentationState("1.2.4", 0));
		assertEquals("5.5", provider.getFramePresentationStateUID("1.2.3", 1));

		// The frame argument is an index from 0: index 1 is frame number 2, which the LUT
		// references, so its window center 40 from VOILUT.create(40, 400) comes back; index 0 gets
		// a state with no VOI LUT.
		IFramePresentationState second = provider.getFramePresentationState("1.2.3", new Attributes(), 1, null);
		assertEquals(40.0, ((ILUTContainer) second).getVOILUT().getWindowCenter());
		IFramePresentationState first = provider.getFramePresentationState("1.2.3", new Attributes(), 0, null);
		assertNull(((ILUTContainer) first).getVOILUT());
		// An instance the state does not reference gets null, not an empty state.
		assertNull(provider.getFramePresentationState("1.2.4", new Attributes(), 0, null));
	}

	/** The saved state read back as the program reads it: its SOP common and relationship modules and the given ones. */
	@SafeVarargs
	private static SoftcopyPresentationStateInformationObject readBack(Attributes saved, Class<? extends IModule>... modules) {
		SoftcopyPresentationStateInformationObject read = new SoftcopyPresentationStateInformationObject();
		// Each module is created from saved only when named here or in modules, so attributes of
		// other modules in saved are ignored; init runs after all of them are in place.
		read.getModuleCreate(SOPCommonModule.class, saved);
		read.getModuleCreate(PresentationStateRelationshipModule.class, saved);
		for (Class<? extends IModule> module : modules)
			read.getModuleCreate(module, saved);
		read.init(false);
		return read;
	}

	/** The overlay frames a presentation state gives the image 1.2.3 with its overlay 6000. */
	private static List<OverlayFrame> overlaysUnder(boolean activated) {
		SoftcopyPresentationStateInformationObject ps = new SoftcopyPresentationStateInformationObject();
		SOPCommonModule sop = ps.getModuleCreate(SOPCommonModule.class);
		sop.setSOPClassUID("1.2.840.10008.5.1.4.1.1.11.1");
		sop.setSOPInstanceUID(activated ? "5.7" : "5.6");
		ps.addReference("9.1", image("1.2.3", 0));
		Attributes saved = ps.toDataset();
		// The same study UID "9" is set here and on the image dataset below; it is read through
		// GeneralStudyModule.
		saved.setString(Tag.StudyInstanceUID, VR.UI, "9");
		if (activated)
			saved.setString(Tag.OverlayActivationLayer, VR.CS, "OVERLAY");
		SoftcopyPresentationStateInformationObject read = readBack(saved, GeneralStudyModule.class, OverlayCurveActivationModule.class);

		Attributes image = new Attributes();
		image.setString(Tag.StudyInstanceUID, VR.UI, "9");
		image.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3");
		// 8x8 image with an 8x8 one-bit graphic overlay placed at origin (1, 1).
		image.setInt(Tag.Rows, VR.US, 8);
		image.setInt(Tag.Columns, VR.US, 8);
		image.setInt(Tag.OverlayRows, VR.US, 8);
		image.setInt(Tag.OverlayColumns, VR.US, 8);
		image.setString(Tag.OverlayType, VR.CS, "G");
		image.setInt(Tag.OverlayOrigin, VR.SS, 1, 1);
		image.setInt(Tag.OverlayBitsAllocated, VR.US, 1);
		image.setInt(Tag.OverlayBitPosition, VR.US, 0);
		// 8 bytes hold the 64 overlay bits; byte 2 is 0xff, so bits 16 to 23, the whole third row,
		// are set.
		image.setBytes(Tag.OverlayData, VR.OB, new byte[] { 0, 0, (byte) 0xff, 0, 0, 0, 0, 0 });
		// Frame index 0 and no pixel data: only the overlay frames of the state are looked at.
		return new SoftcopyPresentationStateProvider(read).getFramePresentationState("1.2.3", image, 0, null).getOverlayFrames();
	}

	@Test
	void theImagesOverlayShowsOnlyWhereTheStateActivatesIt() {
		// Without activation the image's own overlay gives no frame; with it exactly one, from
		// instance 1.2.3, 8 pixels wide as OverlayColumns says.
		assertTrue(overlaysUnder(false).isEmpty());
		List<OverlayFrame> activated = overlaysUnder(true);
		assertEquals(1, activated.size());
		assertEquals("1.2.3", activated.get(0).getOverlay().getProviderUID());
		assertEquals(8, activated.get(0).getWidth());
	}

	/**
	 * Going back to the image's own state ("Original") takes away the circular shutter the
	 * presentation state brought; a shutter the user drew stays.
	 */
	@Test
	void theStatesShutterGoesWithTheStateAndTheUsersStays() {
		Attributes image = new Attributes();
		image.setString(Tag.StudyInstanceUID, VR.UI, "9");
		image.setString(Tag.SOPInstanceUID, VR.UI, "1.2.3");
		image.setInt(Tag.Rows, VR.US, 8);
		image.setInt(Tag.Columns, VR.US, 8);
		image.setInt(Tag.SamplesPerPixel, VR.US, 1);
		// 16 bits allocated with 12 stored, unsigned, monochrome: the layout RawDataContainer16CT
		// reads.
		image.setInt(Tag.BitsAllocated, VR.US, 16);
		image.setInt(Tag.BitsStored, VR.US, 12);
		image.setInt(Tag.HighBit, VR.US, 11);
		image.setInt(Tag.PixelRepresentation, VR.US, 0);
		image.setString(Tag.PhotometricInterpretation, VR.CS, "MONOCHROME2");
		CacheID cacheID = DataCacheProviderFactory.getCache().createID("9", "1.2.3F0", 0);
		// 128 bytes are 8 rows times 8 columns times 2 bytes per pixel, all zero, stored under the
		// cache ID the pixel info below points to.
		DataCacheProviderFactory.getCache().addPersistentObject(new ByteArrayContainer(new byte[128]), ByteArrayContainer.class, cacheID);
		IPixelDataFrame<?> pixels = PixelDataFrameUtilities.createPixelDataFrame(PixelDataFrameUtilities.DefaultPixelDataFrameProvider,
				new CachedPixelDataInfo("1.2.840.10008.1.2.1", cacheID, image), "1.2.3");
		// The image's own state, the one applied again at the end of the test.
		IFramePresentationState original = new EmptyFramePresentationState("1.2.3", image);
		ImageInformation2 info = new ImageInformation2(image, false);
		RawDataContainer16CT rdc = new RawDataContainer16CT(pixels);
		// The proxy answers only these three methods; every other call returns null.
		IFrameObjectData frame = (IFrameObjectData) Proxy.newProxyInstance(IFrameObjectData.class.getClassLoader(),
				new Class<?>[] { IFrameObjectData.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getImageInformation": return info;
					case "getRawDataContainer": return rdc;
					case "getFramePresentationState": return original;
					default: return null;
					}
				});
		RDCRenderer renderer = RDCRenderer.createRenderer(frame, true, ZoomMode.NORMAL);

		SoftcopyPresentationStateInformationObject ps = new SoftcopyPresentationStateInformationObject();
		SOPCommonModule sop = ps.getModuleCreate(SOPCommonModule.class);
		sop.setSOPClassUID("1.2.840.10008.5.1.4.1.1.11.1");
		sop.setSOPInstanceUID("5.8");
		ps.addReference("9.1", image("1.2.3", 0));
		// Circle with center (4, 4) and radius 3, inside the 8x8 image.
		DisplayShutterModule shutter = ps.getModuleCreate(DisplayShutterModule.class);
		shutter.shutterShapes().add(ShutterShape.Circular);
		shutter.setCenterOfCircularShutter(new int[] { 4, 4 });
		shutter.setRadiusOfCircularShutter(3);
		Attributes saved = ps.toDataset();
		saved.setString(Tag.StudyInstanceUID, VR.UI, "9");
		SoftcopyPresentationStateInformationObject read = readBack(saved, GeneralStudyModule.class, DisplayShutterModule.class);
		// This time the pixel frame is passed too, unlike in overlaysUnder.
		IFramePresentationState state = new SoftcopyPresentationStateProvider(read).getFramePresentationState("1.2.3", image, 0, pixels);

		// the user's shutter, as a circle drawn in the shutter fill mode
		CircleOverlay drawn = new CircleOverlay(4, 4, 6, 4, AnnotationUnits.Pixel, false);
		// The user's circle is placed and added before any state is applied, so it is on the
		// renderer before the state's shutter arrives.
		drawn.initPlacement(4, 4, AnnotationUnits.Pixel, false, true);
		renderer.addOverlay(drawn);
		renderer.applyPresentationState(state);
		// Two shutters now: the user's circle and the state's circular shutter.
		assertEquals(2, shutters(renderer).size());

		renderer.applyPresentationState(original);
		// After the original state only the user's circle remains, the same object that was added.
		assertEquals(Collections.singletonList(drawn), shutters(renderer));
	}

	private static List<PresentationObject> shutters(RDCRenderer renderer) {
		// Keeps the renderer's overlays that are presentation objects marked as shutters.
		return renderer.getOverlays().stream().filter(o -> o instanceof PresentationObject && ((PresentationObject) o).isShutter())
				.map(o -> (PresentationObject) o).collect(Collectors.toList());
	}
}
