/*
 * Receives printer and print-job updates, from direct queries and from event reports.
 */
package com.renvorio.pacs.listtext.print.dicompm.dicom;

import com.renvorio.pacs.listtext.dicomobject.print.PrintJob;
import com.renvorio.pacs.listtext.dicomobject.print.Printer;

public interface DicomPrinterListener {
	
	public void printerUpdated(Printer printer);

	public void printJobUpdated(PrintJob printJob);

}
