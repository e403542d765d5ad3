package com.renvorio.pacs.listtext.lta.print.raster;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.renvorio.pacs.data.lw.DataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.IPrintConfigurationListener;
import com.renvorio.pacs.listtext.lta.print.ImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.PrintManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.junit.jupiter.api.Test;

/**
 * The raster film format of the print dialog (rows x columns): images laid out page by page
 * (a new page for each series when the print is split by series), images inserted at a place on a
 * page and a page deleted.
 */
class RasterFormatTest {

	private final IDataInfoFactory factory = new DataInfoFactory();
	/**
	 * Shared by every series the test makes. Each test instance has its own study.
	 */
	private final IStudyInfo study;

	RasterFormatTest() {
		IPatientInfo patient = factory.createPatientInfo(factory.createRootInfo("root"), new Attributes(), "P1");
		study = factory.createStudyInfo(patient, new Attributes(), "1.1");
		patient.addChild(study);
	}

	private List<IImageBoxInfo> series(String uid, int count) {
		ISeriesInfo series = factory.createSeriesInfo(study, new Attributes(), uid);
		study.addChild(series);
		List<IImageBoxInfo> boxes = new ArrayList<>();
		for (int i = 1; i <= count; i++) {
			IObjectInfo object = factory.createObjectInfo(series, new Attributes(), uid + "." + i);
			series.addChild(object);
			// Every box has frame number 0, so only the object tells two boxes apart.
			boxes.add(new ImageBoxInfo(object, 0));
		}
		return boxes;
	}

	private static RasterFormat twoByTwo() {
		RasterFormat format = new RasterFormat();
		format.registerListener(new IPrintConfigurationListener() {
			public void resetWholeLayout() {
			}

			public void redraw() {
			}
		});
		// 2 x 2 gives four cells a page. Split by series, 3 + 2 images fill two pages, and each
		// page's unused cells read as null.
		format.setRowCount(2);
		format.setColumnCount(2);
		return format;
	}

	@Test
	void laysOutImagesInPagesAndSplitsBySeries() {
		List<IImageBoxInfo> a = series("1.1.1", 3);
		List<IImageBoxInfo> b = series("1.1.2", 2);
		RasterFormat format = twoByTwo();
		List<IImageBoxInfo> all = new ArrayList<>(a);
		all.addAll(b);
		format.addData(all, PrintManager.SPLIT_TYPE.SPLIT_ON_SERIE);
		assertEquals(2, format.getPageCount());
		assertEquals(Arrays.asList(a.get(0), a.get(1), a.get(2), null), format.getDataOnPage(0));
		assertEquals(Arrays.asList(b.get(0), b.get(1), null, null), format.getDataOnPage(1));

		// without a split the images fill the pages in order; one placed in the second column of the
		// first page pushes the others on
		RasterFormat plain = twoByTwo();
		plain.addData(all, PrintManager.SPLIT_TYPE.NO_SPLIT);
		// Without a split, 5 images over 4 cells still need two pages.
		assertEquals(2, plain.getPageCount());
		IImageBoxInfo extra = series("1.1.3", 1).get(0);
		// Coordinates are fractions of the page. x 0.6 is the second column and y 0.1 the first
		// row, so the image goes to cell 1. a1 and a2 move one cell on, and b0 moves to page 1.
		plain.insertData(0, 0.6f, 0.1f, Arrays.asList(extra));
		assertEquals(Arrays.asList(a.get(0), extra, a.get(1), a.get(2)), plain.getDataOnPage(0));
		assertEquals(extra, plain.isDataOn(0, 0.6f, 0.1f));
		// Deleting page 0 drops its four images. Page 1 (b0, b1) becomes page 0.
		plain.deletePage(0);
		assertEquals(Arrays.asList(b.get(0), b.get(1), null, null), plain.getDataOnPage(0));
		assertEquals(1, plain.getPageCount());
	}

	/** A drag from the page's top left corner or from a cell border picks the image of the cell it starts in. */
	@Test
	void findsTheImageUnderTheCornerAndOnCellBorders() {
		List<IImageBoxInfo> a = series("1.1.4", 3);
		RasterFormat format = twoByTwo();
		format.addData(a, PrintManager.SPLIT_TYPE.NO_SPLIT);
		// The corner (0, 0) belongs to cell 0.
		assertEquals(a.get(0), format.isDataOn(0, 0f, 0f));
		// x 0.5 is the border between the columns and y 0.25 lies inside the first row. The border
		// picks the right-hand cell, index 1.
		assertEquals(a.get(1), format.isDataOn(0, 0.5f, 0.25f));
	}
}
