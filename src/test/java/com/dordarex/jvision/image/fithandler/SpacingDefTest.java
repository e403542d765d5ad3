package com.dordarex.jvision.image.fithandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dordarex.base.data.ImageInformation2;
import com.dordarex.jvision.ViewerTestPlatform;
import com.dordarex.jvision.image.fithandler.SpacingDef.Unit;

import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The measuring units an image offers and the default one (the last): pixels always; millimetres
 * from the pixel spacing; for projection radiographs the detector spacing, corrected by the
 * estimated magnification, or the pixel spacing marked as approximate.
 */
class SpacingDefTest {

	private static final double EPS = 1e-9;

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	private static ImageInformation2 image(String modality, String sopClass) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, sopClass);
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.13." + modality.length());
		ds.setString(Tag.Modality, VR.CS, modality);
		ds.setInt(Tag.Rows, VR.US, 64);
		ds.setInt(Tag.Columns, VR.US, 64);
		return new ImageInformation2(ds, false);
	}

	/**
	 * A null argument leaves its tag out entirely, so each case tests a missing attribute, not an
	 * empty one.
	 */
	private static ImageInformation2 cr(double[] pixelSpacing, double[] imagerSpacing, Double magnification) {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.1");
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.13.99");
		ds.setString(Tag.Modality, VR.CS, "CR");
		ds.setInt(Tag.Rows, VR.US, 64);
		ds.setInt(Tag.Columns, VR.US, 64);
		if (pixelSpacing != null) {
			ds.setDouble(Tag.PixelSpacing, VR.DS, pixelSpacing);
		}
		if (imagerSpacing != null) {
			ds.setDouble(Tag.ImagerPixelSpacing, VR.DS, imagerSpacing);
		}
		if (magnification != null) {
			ds.setDouble(Tag.EstimatedRadiographicMagnificationFactor, VR.DS, magnification);
		}
		return new ImageInformation2(ds, false);
	}

	/**
	 * The default unit is the last definition in the list.
	 */
	private static SpacingDef last(List<SpacingDef> defs) {
		return defs.get(defs.size() - 1);
	}

	@Test
	void crossSectionalImagesMeasureInMillimetresOfThePixelSpacing() {
		Attributes ds = new Attributes();
		ds.setString(Tag.SOPClassUID, VR.UI, "1.2.840.10008.5.1.4.1.1.2");
		ds.setString(Tag.SOPInstanceUID, VR.UI, "1.2.826.0.1.3680043.2.1125.13.1");
		ds.setString(Tag.Modality, VR.CS, "CT");
		ds.setInt(Tag.Rows, VR.US, 64);
		ds.setInt(Tag.Columns, VR.US, 64);
		// rows 0.7 mm apart, columns 0.5 mm apart
		ds.setDouble(Tag.PixelSpacing, VR.DS, 0.7, 0.5);
		List<SpacingDef> defs = SpacingDef.generateSpacingDefs(new ImageInformation2(ds, false));
		assertEquals(2, defs.size());
		assertEquals(Unit.pix, defs.get(0).getSizeUnit());
		assertEquals(Unit.mm, last(defs).getSizeUnit());
		// X comes from the second Pixel Spacing value, the column spacing, and Y from the first,
		// the row spacing.
		assertEquals(0.5, last(defs).getDataPixelSizeX(), EPS);
		assertEquals(0.7, last(defs).getDataPixelSizeY(), EPS);

		// without any spacing only pixels are offered
		List<SpacingDef> pixelsOnly = SpacingDef.generateSpacingDefs(image("US", "1.2.840.10008.5.1.4.1.1.6.1"));
		// The one definition left is pixels, which is offered even when the header has no spacing
		// at all.
		assertEquals(1, pixelsOnly.size());
		assertEquals(Unit.pix, pixelsOnly.get(0).getSizeUnit());
	}

	@Test
	void projectionRadiographsUseTheDetectorSpacing() {
		// corrected by the estimated magnification: 0.2 / 1.25
		SpacingDef estimated = last(SpacingDef.generateSpacingDefs(cr(null, new double[] { 0.2, 0.2 }, 1.25)));
		assertEquals(Unit.mm_est, estimated.getSizeUnit());
		assertEquals(0.16, estimated.getDataPixelSizeX(), EPS);

		// Without a magnification factor the detector spacing is used uncorrected, 0.2 mm.
		SpacingDef detector = last(SpacingDef.generateSpacingDefs(cr(null, new double[] { 0.2, 0.2 }, null)));
		assertEquals(Unit.mm_prj, detector.getSizeUnit());
		assertEquals(0.2, detector.getDataPixelSizeY(), EPS);

		// pixel spacing copied from the detector spacing is the detector spacing
		assertEquals(Unit.mm_prj,
				last(SpacingDef.generateSpacingDefs(cr(new double[] { 0.2, 0.2 }, new double[] { 0.2, 0.2 }, null))).getSizeUnit());
		// a pixel spacing of its own is used, but marked as approximate
		SpacingDef approximate = last(SpacingDef.generateSpacingDefs(cr(new double[] { 0.15, 0.15 }, new double[] { 0.2, 0.2 }, null)));
		// The value comes from the pixel spacing, 0.15, not from the detector's 0.2.
		assertEquals(Unit.mm_aprox, approximate.getSizeUnit());
		assertEquals(0.15, approximate.getDataPixelSizeX(), EPS);
		// a pixel spacing without detector spacing counts as projective
		assertEquals(Unit.mm_prj, last(SpacingDef.generateSpacingDefs(cr(new double[] { 0.15, 0.15 }, null, null))).getSizeUnit());
	}
}
