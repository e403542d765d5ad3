/*
 * Asks a system print service which sheet sizes, resolutions and colors it supports, and turns
 * each answer into the film session's option types. Every query goes to the service anew, so the
 * results follow what the printer reports at call time. Printing itself goes to a print context
 * built from the same service and copy count.
 */
package com.renvorio.pacs.listtext.print.localprint;

import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintManagement;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;

import java.util.ArrayList;
import java.util.List;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.PrinterResolution;

/**
 * Printing film sessions on a printer of the system (javax.print): each film box is rendered as
 * one page.
 */
public class LocalPrintManagement implements IPrintManagement {

	/**
	 * Both are fixed for this object and handed unchanged to every print context.
	 */
	private final PrintService service;
	private final int copies;

	public LocalPrintManagement(PrintService service, int copies) {
		this.service = service;
		this.copies = copies;
	}

	/**
	 * All print services of the system.
	 */
	public static PrintService[] getPrintServices() {
		return PrintServiceLookup.lookupPrintServices(null, null);
	}

	/**
	 * The default print service of the system, or null.
	 */
	public static PrintService getDefaultPrintService() {
		return PrintServiceLookup.lookupDefaultPrintService();
	}

	/**
	 * The paper sizes the printer supports, with the printable area it reports for each (the whole
	 * sheet when it reports none).
	 */
	public List<IFilmSize> getFilmSessionMedia() {
		List<IFilmSize> media = new ArrayList<IFilmSize>();
		// The service may report no supported media at all; any answer that is not an array counts
		// as none and yields an empty list.
		Object values = service.getSupportedAttributeValues(Media.class, null, null);
		if (!(values instanceof Object[]))
			return media;
		for (Object value : (Object[]) values) {
			// Media values can also name trays or other entries; only named sheet sizes carry
			// dimensions.
			if (!(value instanceof MediaSizeName))
				continue;
			MediaSizeName name = (MediaSizeName) value;
			// A name without a registered size has no dimensions to report, so it is skipped.
			MediaSize size = MediaSize.getMediaSizeForName(name);
			if (size == null)
				continue;
			double width = size.getX(MediaSize.MM);
			double height = size.getY(MediaSize.MM);
			double left = 0;
			double top = 0;
			double printableWidth = width;
			double printableHeight = height;
			// The printable area depends on the sheet, so the request names this media and the
			// printer answers for it alone.
			PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
			attrs.add(name);
			Object areas = service.getSupportedAttributeValues(MediaPrintableArea.class, null, attrs);
			// Only the first reported area is used. With none, the defaults above keep the margins
			// at zero and the whole sheet printable.
			if (areas instanceof MediaPrintableArea[] && ((MediaPrintableArea[]) areas).length > 0) {
				MediaPrintableArea area = ((MediaPrintableArea[]) areas)[0];
				left = area.getX(MediaPrintableArea.MM);
				top = area.getY(MediaPrintableArea.MM);
				printableWidth = area.getWidth(MediaPrintableArea.MM);
				printableHeight = area.getHeight(MediaPrintableArea.MM);
			}
			media.add(new LocalPrintFilmSize(name, width, height, left, top, printableWidth, printableHeight));
		}
		return media;
	}

	/**
	 * The resolutions the printer reports; empty when it reports none.
	 */
	public List<IFilmBoxResolution> getFilmSessionResolutions() {
		List<IFilmBoxResolution> resolutions = new ArrayList<IFilmBoxResolution>();
		Object values = service.getSupportedAttributeValues(PrinterResolution.class, null, null);
		if (values instanceof PrinterResolution[]) {
			// Each resolution is read in dots per inch, cross-feed first, matching the
			// constructor's argument order.
			for (PrinterResolution r : (PrinterResolution[]) values)
				resolutions.add(new LocalPrintResolution(r.getCrossFeedResolution(PrinterResolution.DPI), r.getFeedResolution(PrinterResolution.DPI)));
		}
		return resolutions;
	}

	@Override
	public IPrintContext printFilmSession(MapperFilmSession mfs) {
		// Each call gives a new context carrying the service, the copy count and the session to
		// render.
		return new LocalPrintContext(service, copies, mfs);
	}

	/**
	 * Color only when the printer reports color printing.
	 */
	@Override
	public PrintColor[] getSupportedColors() {
		// Gray is always offered, and color is added at the first COLOR value found.
		Object values = service.getSupportedAttributeValues(Chromaticity.class, null, null);
		if (values instanceof Chromaticity[]) {
			for (Chromaticity c : (Chromaticity[]) values) {
				if (c == Chromaticity.COLOR)
					return new PrintColor[] { PrintColor.Gray, PrintColor.Color };
			}
		}
		return new PrintColor[] { PrintColor.Gray };
	}
}
