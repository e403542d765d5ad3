/*
 * Hands out a new SingleImageDicomPrintContext for each film session over one shared DicomPrinter,
 * reports the printer's supported colors, and stores rendering hints for its getter.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintManagement;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.RenderingHintsUser;
import com.renvorio.pacs.listtext.print.dicompm.dicom.DicomPrinter;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;

import java.awt.RenderingHints;

/**
 * A {@link IPrintManagement} implementation for managing DICOM printing.
 * 
 */
public class SingleImageDicomPrintManagement implements IPrintManagement, RenderingHintsUser {

	/**
	 * Shared by every context this object creates, so their runs lock on the same printer and
	 * print one after another.
	 */
	private DicomPrinter printer;
	/**
	 * Only stored and returned here; null until set.
	 */
	private RenderingHints renderingHints;
	
	/**
	 * Creates a new {@link SingleImageDicomPrintManagement}.
	 * 
	 * @param printer
	 *            The DICOM printer to use for printing.
	 */
	public SingleImageDicomPrintManagement(DicomPrinter printer) {
		this.printer = printer;
	}

	public void setRenderingHints(RenderingHints renderingHints) {
		this.renderingHints = renderingHints;
	}
	
	public RenderingHints getRenderingHints() {
		return renderingHints;
	}
	
	public IPrintContext printFilmSession(MapperFilmSession mfs) {
		return new SingleImageDicomPrintContext(printer, mfs);
	}

    public PrintColor[] getSupportedColors() {
        return printer.getSupportedColors();
    }

}
