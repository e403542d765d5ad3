/*
 * Runs the preview print path: each film box of a session is rendered into its own image at the
 * DPI set on the manager. The context reports one event per box and then Finished. Preview images
 * are read back per film box. A context cancelled before run ends as Canceled.
 */
package com.renvorio.pacs.listtext.print.preview;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContextListener;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.renderer.TestObjects;
import com.renvorio.pacs.listtext.print.renderer.layout.IFilmBoxLayout;
import com.renvorio.pacs.listtext.print.renderer.layout.RasterFilmBoxLayout;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The print dialog preview: a film box of two image boxes is rendered into an image, each object
 * in its own half, an empty box stays black.
 */
class PreviewPrintManagementTest {

	/**
	 * Builds a display format on a 50.8 x 25.4 mm film (2 x 1 inch) without borders. It reports no
	 * resolution of its own, so the pixel size comes from the DPI set on the manager.
	 */
	private static IDisplayFormat format(final IFilmBoxLayout layout) {
		return new IDisplayFormat() {
			public IFilmSize getFilmSize() {
				return new IFilmSize() {
					public String getName() { return "A"; }
					public double getWidth() { return 50.8; }
					public double getHeight() { return 25.4; }
					public double getPrintableAreaWidth() { return 50.8; }
					public double getPrintableAreaHeight() { return 25.4; }
					public double getLeftBorder() { return 0; }
					public double getRightBorder() { return 0; }
					public double getTopBorder() { return 0; }
					public double getBottomBorder() { return 0; }
				};
			}
			public IFilmBoxResolution getFilmBoxResolution() { return null; }
			public IFilmBoxLayout getFilmBoxLayout() { return layout; }
			public boolean isRotated() { return false; }
		};
	}

	@Test
	void previewShowsEachImageInItsBox() {
		MapperFilmSession mfs = new MapperFilmSession();
		// A 2 x 1 raster puts two one-inch boxes side by side; only the left one gets content, the
		// right one stays empty.
		MapperFilmBox mfb = new MapperFilmBox(format(new RasterFilmBoxLayout(2, 1)), PresentationSizeMode.ScaleToFit);
		mfb.imageBoxes().get(0).setContent(TestObjects.filledObject("1.1", Color.WHITE), 0);
		mfs.filmBoxes().add(mfb);
		// The second film box has a single box spanning the whole film, filled red.
		MapperFilmBox second = new MapperFilmBox(format(new RasterFilmBoxLayout(1, 1)), PresentationSizeMode.ScaleToFit);
		second.imageBoxes().get(0).setContent(TestObjects.filledObject("1.2", Color.RED), 0);
		mfs.filmBoxes().add(second);

		PreviewPrintManagement pm = new PreviewPrintManagement();
		// At 100 dpi the 2 x 1 inch film renders as 200 x 100 pixels.
		pm.setResolutionDPI(100);
		// The cast is needed because the preview images and getProgress are read from
		// PreviewPrintContext, not from IPrintContext.
		PreviewPrintContext pc = (PreviewPrintContext) pm.printFilmSession(mfs);
		final List<IPrintContext.Status> events = new ArrayList<>();
		pc.addListener(new IPrintContextListener() {
			public void printFinished(IPrintContext c, IPrintContext.Status status) { events.add(status); }
			public void printProgressed(IPrintContext c, IPrintContext.Status status, MapperFilmBox fb) { events.add(status); }
		});
		pc.run();

		assertEquals(List.of(IPrintContext.Status.Succeded, IPrintContext.Status.Succeded, IPrintContext.Status.Finished), events);
		// Progress reaches exactly 1.0 once every film box is done.
		assertEquals(1.0, pc.getProgress(), 1e-9);
		BufferedImage bi = pc.getPreviewImage(mfb);
		assertNotNull(bi);
		// 2 x 1 inch at 100 dpi
		assertEquals(200, bi.getWidth());
		assertEquals(100, bi.getHeight());
		// (50, 50) is the centre of the left box, filled white; (150, 50) is the centre of the
		// empty right box, which stays black.
		assertEquals(Color.WHITE.getRGB(), bi.getRGB(50, 50));
		assertEquals(Color.BLACK.getRGB(), bi.getRGB(150, 50));
		// In the second film box the single red box spans the full width, so the same point is
		// red.
		assertEquals(Color.RED.getRGB(), pc.getPreviewImage(second).getRGB(150, 50));
	}

	@Test
	void cancelledPreviewStopsBeforeTheFirstBox() {
		MapperFilmSession mfs = new MapperFilmSession();
		mfs.filmBoxes().add(new MapperFilmBox(format(new RasterFilmBoxLayout(1, 1)), PresentationSizeMode.ScaleToFit));
		PreviewPrintContext pc = (PreviewPrintContext) new PreviewPrintManagement().printFilmSession(mfs);
		// Cancelling before run makes run stop without rendering any box and leave the status
		// Canceled.
		pc.cancel();
		pc.run();
		assertEquals(IPrintContext.Status.Canceled, pc.getStatus());
	}
}
