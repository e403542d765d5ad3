package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintManagement;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.dicompm.dicom.DicomPrinter;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;

/**
 * A {@link IPrintManagement} implementation for managing DICOM printing.
 * 
 */
public class DicomPrintManagement implements IPrintManagement {

	/**
	 * All contexts created here share this printer, and its lock serializes their runs.
	 */
	private DicomPrinter printer;

	/**
	 * Creates a new {@link DicomPrintManagement}.
	 * 
	 * @param printer
	 *            The DICOM printer to use for printing.
	 */
	public DicomPrintManagement(DicomPrinter printer) {
		this.printer = printer;
	}

	/**
	 * Each call returns a new, not-yet-started context. The caller must run it.
	 */
	public IPrintContext printFilmSession(MapperFilmSession mfs) {
		return new DicomPrintContext(printer, mfs);
	}

    public PrintColor[] getSupportedColors() {
        return printer.getSupportedColors();
    }

}
