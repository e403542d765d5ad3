/*
 * Prints film sessions through a Java Print Service stream service that writes PostScript into a
 * byte array, so the output can be inspected instead of reaching a device. One test lays two A4
 * film boxes out as pages and checks the progress events and the page count. The other calls
 * LocalPrintContext.renderFilmBox directly on a film box whose resolution is unusable and checks
 * the raster size and fill. It also checks the media list and the first supported color.
 */
package com.renvorio.pacs.listtext.print.localprint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContextListener;
import com.renvorio.pacs.listtext.print.InvalidResolution;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.renderer.TestObjects;
import com.renvorio.pacs.listtext.print.renderer.layout.RasterFilmBoxLayout;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;

import org.junit.jupiter.api.Test;

/**
 * Printing to a local printer: a PostScript file-output print service stands in for the printer.
 */
class LocalPrintManagementTest {

	/**
	 * Looks up stream factories that turn a Printable into application/postscript and takes the
	 * first; with no such factory the array is empty and indexing it throws.
	 */
	private static StreamPrintService postScriptService(ByteArrayOutputStream out) {
		StreamPrintServiceFactory[] factories = StreamPrintServiceFactory
				.lookupStreamPrintServiceFactories(DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript");
		return factories[0].getPrintService(out);
	}

	/**
	 * Finds A4 in the manager's media list by its name and fails the test if it is missing.
	 */
	private static IFilmSize a4(LocalPrintManagement lpm) {
		for (IFilmSize size : lpm.getFilmSessionMedia()) {
			if (size.getName().equals("iso-a4"))
				return size;
		}
		throw new AssertionError("no A4");
	}

	@Test
	void filmBoxesArePrintedAsPages() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LocalPrintManagement lpm = new LocalPrintManagement(postScriptService(out), 1);
		IFilmSize a4 = a4(lpm);
		// Media sizes are compared in millimetres with half a millimetre of slack.
		assertEquals(210, a4.getWidth(), 0.5);
		assertEquals(297, a4.getHeight(), 0.5);

		// A low resolution keeps the rendered raster small: an A4 page at 20 dpi is about 165 by
		// 234 pixels.
		IFilmBoxResolution lowRes = new IFilmBoxResolution() {
			public int getResolutionDPI() { return 20; }
			public int getFeedResolutionDPI() { return 20; }
			public int getCrossFeedResolutionDPI() { return 20; }
		};
		MapperFilmSession mfs = new MapperFilmSession();
		for (int page = 0; page < 2; page++) {
			// Each box has a layout of two image boxes and only the first is filled; the boolean
			// argument is true for the second box only, so both settings are printed.
			MapperFilmBox mfb = new MapperFilmBox(new LocalPrintDisplayFormat(a4, lowRes, page == 1, new RasterFilmBoxLayout(1, 2)),
					PresentationSizeMode.ScaleToFit);
			mfb.imageBoxes().get(0).setContent(TestObjects.filledObject("1." + page, Color.WHITE), 0);
			mfs.filmBoxes().add(mfb);
		}
		mfs.mapperConfigurations().add(new LocalPrintFilmSessionConfiguration());

		// The listener is attached before run, and run works on the calling thread, so every event
		// is recorded before the assertions.
		IPrintContext pc = lpm.printFilmSession(mfs);
		final List<IPrintContext.Status> events = new ArrayList<>();
		pc.addListener(new IPrintContextListener() {
			public void printFinished(IPrintContext c, IPrintContext.Status status) { events.add(status); }
			public void printProgressed(IPrintContext c, IPrintContext.Status status, MapperFilmBox fb) { events.add(status); }
		});
		pc.run();

		// One Succeded per film box, in order, then a single Finished.
		assertEquals(List.of(IPrintContext.Status.Succeded, IPrintContext.Status.Succeded, IPrintContext.Status.Finished), events);
		// ISO-8859-1 maps each byte to one char, so binary parts of the output cannot break the
		// text search.
		String ps = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
		assertTrue(ps.startsWith("%!PS"));
		// With limit -1, split keeps trailing empty pieces, so pieces minus one is the number of
		// page markers: two markers give three pieces, hence 2.
		assertEquals(2, ps.split("%%Page:", -1).length - 1);
	}

	@Test
	void filmBoxWithoutResolutionIsRenderedAtTheDefault() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		LocalPrintManagement lpm = new LocalPrintManagement(postScriptService(out), 1);
		MapperFilmBox mfb = new MapperFilmBox(new LocalPrintDisplayFormat(FilmBoxSizes.inch(), new InvalidResolution(), false,
				new RasterFilmBoxLayout(1, 1)), PresentationSizeMode.ScaleToFit);
		mfb.imageBoxes().get(0).setContent(TestObjects.filledObject("2.1", Color.WHITE), 0);
		// The film box is rendered without a print job, with null as the second argument.
		BufferedImage bi = LocalPrintContext.renderFilmBox(mfb, null);
		// one inch at 300 dpi
		assertEquals(300, bi.getWidth());
		// The centre pixel lies inside the single image box, which the test object fills white.
		assertEquals(Color.WHITE.getRGB(), bi.getRGB(150, 150));
		assertFalse(lpm.getFilmSessionMedia().isEmpty());
		assertEquals(PrintColor.Gray, lpm.getSupportedColors()[0]);
	}

	/**
	 * A film of one inch square whose printable area is the whole film, with no borders.
	 */
	private static final class FilmBoxSizes {
		static IFilmSize inch() {
			return new IFilmSize() {
				public String getName() { return "INCH"; }
				public double getWidth() { return 25.4; }
				public double getHeight() { return 25.4; }
				public double getPrintableAreaWidth() { return 25.4; }
				public double getPrintableAreaHeight() { return 25.4; }
				public double getLeftBorder() { return 0; }
				public double getRightBorder() { return 0; }
				public double getTopBorder() { return 0; }
				public double getBottomBorder() { return 0; }
			};
		}
	}
}
