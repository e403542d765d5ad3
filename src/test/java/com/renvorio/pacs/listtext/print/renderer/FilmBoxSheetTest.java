package com.renvorio.pacs.listtext.print.renderer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.renderer.layout.RasterFilmBoxLayout;
import com.renvorio.pacs.listtext.print.renderer.layout.RowFilmBoxLayout;

import java.awt.geom.Rectangle2D;

import org.junit.jupiter.api.Test;

/**
 * Image boxes are laid out over the printable area of the film, rotated for landscape, and the
 * print renderer takes its pixel size from the device resolution.
 */
class FilmBoxSheetTest {

	/**
	 * The printable area is the whole film with no borders, so image box bounds start at 0 mm.
	 */
	static IFilmSize film(final double width, final double height) {
		return new IFilmSize() {
			public String getName() { return "TEST"; }
			public double getWidth() { return width; }
			public double getHeight() { return height; }
			public double getPrintableAreaWidth() { return width; }
			public double getPrintableAreaHeight() { return height; }
			public double getLeftBorder() { return 0; }
			public double getRightBorder() { return 0; }
			public double getTopBorder() { return 0; }
			public double getBottomBorder() { return 0; }
		};
	}

	/**
	 * The same dpi for the resolution, the feed and the cross feed.
	 */
	static IFilmBoxResolution dpi(final int dpi) {
		return new IFilmBoxResolution() {
			public int getResolutionDPI() { return dpi; }
			public int getFeedResolutionDPI() { return dpi; }
			public int getCrossFeedResolutionDPI() { return dpi; }
		};
	}

	@Test
	void rasterLayoutOnRotatedFilm() {
		FilmBox fb = new FilmBox();
		fb.setFilmBoxLayout(new RasterFilmBoxLayout(2, 1));
		FilmBoxSheet sheet = new FilmBoxSheet(fb, film(200, 100), dpi(254), null, true, null, 0, 0);
		sheet.layout();
		// landscape: 100 x 200 mm, two boxes side by side of 50 x 200
		assertEquals(100, sheet.getWidth(), 1e-9);
		assertEquals(2, fb.imageBoxes().size());
		// The 100 mm width split over 2 columns gives the second box x 50 and width 50.
		assertEquals(new Rectangle2D.Double(50, 0, 50, 200), fb.imageBoxes().get(1).getBounds());

		FilmBoxRenderer fbr = sheet.createFilmBoxRenderer();
		// 254 dpi = 10 pixels per mm
		assertEquals(1000, fbr.getPixelWidth());
		assertEquals(2000, fbr.getPixelHeight());
		// 0.1 mm per pixel at 10 pixels per mm.
		assertEquals(0.1, fbr.getPrintingPixelSpacing(), 1e-9);
	}

	@Test
	void rowLayoutAndSpacing() {
		FilmBox fb = new FilmBox();
		fb.setFilmBoxLayout(new RowFilmBoxLayout(new int[] { 1, 2 }));
		// The last two arguments are the gaps: 4 mm across and 2 mm down, as the bounds below
		// show.
		FilmBoxSheet sheet = new FilmBoxSheet(fb, film(100, 100), dpi(100), null, false, null, 4, 2);
		sheet.layout();
		assertEquals(3, fb.imageBoxes().size());
		// first row one box over the whole width, gaps split between neighbours
		assertEquals(new Rectangle2D.Double(2, 1, 96, 48), fb.imageBoxes().get(0).getBounds());
		// The right cell of the second row is 50..100 x 50..100, inset 2 left and right and 1 top
		// and bottom: x 52, y 51, 46 x 48.
		assertEquals(new Rectangle2D.Double(52, 51, 46, 48), fb.imageBoxes().get(2).getBounds());
		// A layout of one row holds one box, so index 1 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> new RowFilmBoxLayout(new int[] { 1 }).getImageBoxBounds(1, 10, 10));
	}
}
