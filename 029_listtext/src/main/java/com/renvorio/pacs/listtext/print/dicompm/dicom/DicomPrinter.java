/*
 * Drives a DICOM print session against one remote node through a DicomPrintClient, and tracks the
 * printer and print job it reports on. The calls must come in order: initPrinting,
 * setSessionConfiguration and beginPrinting (which connects), then for each session
 * beginFilmSession, then beginFilmBox, image and annotation boxes and endFilmBox for each film,
 * then endFilmSession, and finally endPrinting (which disconnects). The collation value from
 * initPrinting decides whether each film box or the whole session is printed. Printer and
 * print-job state changes, from the client or from event reports, are passed to the registered
 * listeners.
 */
package com.renvorio.pacs.listtext.print.dicompm.dicom;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationItem;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUTShape;
import com.renvorio.pacs.listtext.dicomobject.print.BasicAnnotationBox;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmBox;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmSession;
import com.renvorio.pacs.listtext.dicomobject.print.BasicImageBox;
import com.renvorio.pacs.listtext.dicomobject.print.PresentationLookupTable;
import com.renvorio.pacs.listtext.dicomobject.print.PrintJob;
import com.renvorio.pacs.listtext.dicomobject.print.Printer;
import com.renvorio.pacs.listtext.dicomobject.print.PrinterConfiguration;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.dicompm.DicomFilmSessionConfiguration;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Commands;
import org.dcm4che3.net.Dimse;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.service.AbstractDicomService;
import org.dcm4che3.net.service.DicomServiceException;

@SuppressWarnings("deprecation")
public class DicomPrinter {

	private static ALogger log = ALogger.getLogger(DicomPrinter.class);

	private DicomPrintClient printClient;
	private Printer printer;
	private BasicFilmSession filmSession;
	private BasicFilmBox filmBox;
	/**
	 * Maximum collated films from the configuration, or 0 when it is unset; 0 prints film by film,
	 * anything above 0 prints per session.
	 */
	private int collation;
	private ReferencedSOP refPrintJob;
	private PrinterConfigurationItem printerConfigurationItem;
	private DicomFilmSessionConfiguration sessionConfiguration;
	private PrintJob printJob;
	/**
	 * A Vector, so the notify loops lock the same monitor that add and remove use, and listeners
	 * cannot change during a notification.
	 */
	private List<DicomPrinterListener> listener = new Vector<DicomPrinterListener>();
	private PresentationLookupTable presentationLookupTable;
	
	public DicomPrinter(IDicomNode dn) throws DicomException  {
		printClient = new DicomPrintClient(dn, new EventReportService());
	}
	
	/**
	 * Uses its own connect and disconnect, so call it outside beginPrinting/endPrinting. On any
	 * exception it logs and returns null, and the disconnect is skipped if the query itself
	 * failed.
	 */
	public PrinterConfiguration getPrinterConfiguration() {
		try {
			printClient.connect();
			PrinterConfiguration pc = printClient.getPrinterConfiguration();
			printClient.disconnect();
			return pc;
		} catch (Exception e) {
			log.error("Printer configuration retrieval error", e);
			return null;
		}
	}
	
	public void setPrintColor(PrintColor printColor) {
		printClient.setPrintColor(printColor);
	}
	
	/**
	 * Must come before the film calls, because endFilmBox and endFilmSession branch on collation.
	 * Example: getMaximumCollatedFilms() of 3 gives collation 3 (session printing), and null gives
	 * 0.
	 */
	public void initPrinting(PrinterConfigurationItem pci) {
		printerConfigurationItem = pci;
		printClient.setSetCharacterSet(pci.isSetCharacterSet());
		collation = printerConfigurationItem.getMaximumCollatedFilms() != null ? printerConfigurationItem.getMaximumCollatedFilms() : 0;
	}

	/**
	 * A failure is only logged, so printer keeps its previous value and listeners are not told.
	 */
	public void beginPrinting() {
		try {
			printClient.connect();
			printer = printClient.getPrinter();
			notifyPrinterChanged(printer);
		} catch (Exception e) {
			log.error("Printing start error", e);
		} 
	}
	
	/**
	 * Clearing the job fields makes getPrintJob return null until a new print produces a
	 * reference.
	 */
	public void endPrinting() {
		try {
			printClient.disconnect();
			printer = null;
			refPrintJob = null;
			printJob = null;
		} catch (Exception e) {
			log.error("Printing end error", e);
		}
	}
		
	/**
	 * sessionConfiguration must have been set first, since it is read here without a null check.
	 * The LUT is created only after the session exists on the printer.
	 */
	public void beginFilmSession(BasicFilmSession bfs) {
		printClient.createBasicFilmSession(bfs);
		filmSession = bfs;
		if (sessionConfiguration.isCreatePresentationLUT()) {
			presentationLookupTable = createDefaultPresentationLookupTable();
			printClient.createPresentationLUT(presentationLookupTable);
		}
	}
	
	/**
	 * With collation above 0 the whole session, holding every film box added in beginFilmBox, is
	 * printed here.
	 */
	public void endFilmSession() {
		if (collation > 0) {
			refPrintJob = printClient.printBasicFilmSession(filmSession);
		}
		if (presentationLookupTable != null) {
			printClient.deletePresentationLUT(presentationLookupTable);
			printClient.deleteBasicFilmSession(filmSession);
		}
	}

	/**
	 * References to the session and to any LUT are set before the box is created on the printer,
	 * and the session's film-box list is updated afterwards.
	 */
	public void beginFilmBox(BasicFilmBox bfb) {
		bfb.setFilmSession(filmSession.getSOPCommon().createReferencedSOP());
		if (presentationLookupTable!=null) {
			bfb.setPresentationLUT(presentationLookupTable.getSOPCommon().createReferencedSOP());
		}
		printClient.createBasicFilmBox(bfb);
		filmSession.filmBoxes().add(bfb.getSOPCommon().createReferencedSOP());
		filmBox = bfb;
	}
	
	/**
	 * With collation 0 each film is printed as soon as it ends, and its box is deleted.
	 */
	public void endFilmBox() {
		if (collation == 0) {
			refPrintJob = printClient.printBasicFilmBox(filmBox);
			printClient.deleteBasicFilmBox(filmBox);
		}
	}

	public void setImageBox(BasicImageBox bib) {
		printClient.setBasicImageBox(bib);
	}
	
	public void setAnnotationBox(BasicAnnotationBox bab) {
		printClient.setBasicAnnotationBox(bab);
	}
		
	/**
	 * Builds a local box that only references the session by class and instance UID; nothing is
	 * sent to the printer.
	 */
	public BasicFilmBox createBasicFilmBox(BasicFilmSession bfs) {
		BasicFilmBox bfb = new BasicFilmBox();
		ReferencedSOP ref = new ReferencedSOP(bfs.getSOPClassUID(), bfs.getSOPInstanceUID()); 
		bfb.setFilmSession(ref);
		return bfb;
	}
	
	public Printer getPrinter() {
		return printer;
	}

	public PrinterConfigurationItem getPrinterConfigurationItem() {
		return printerConfigurationItem;
	}
	
	/**
	 * Fetches the job once per print reference and notifies listeners. Later changes arrive
	 * through EventReportService.
	 */
	public PrintJob getPrintJob() {
		if (printJob==null && refPrintJob != null) {
			printJob = printClient.getPrintJob(refPrintJob);
			notifyPrintJobChanged(printJob);
		}
		return printJob;
	}

	private PresentationLookupTable createDefaultPresentationLookupTable() {
		PresentationLUT pLUT = new PresentationLUT();
		// Identity shape, so the printer applies no extra presentation transform.
		pLUT.setPresentationLUTShape(PresentationLUTShape.Identity);
		PresentationLookupTable lut = new PresentationLookupTable(null);
		lut.setPresentationLUT(pLUT);
		return lut;
	}

	public PrintColor[] getSupportedColors() {
		return printClient.getSupportedColors();
	}

	public void addListener(DicomPrinterListener l) {
		listener.add(l);
	}
	
	public void removeListener(DicomPrinterListener l) {
		listener.remove(l);
	}

	private void notifyPrinterChanged(Printer printer) {
		synchronized (listener) {
			for (DicomPrinterListener l: listener) {
				l.printerUpdated(printer);
			}
		}
	}

	private void notifyPrintJobChanged(PrintJob printJob) {
		synchronized (listener) {
			for (DicomPrinterListener l: listener) {
				l.printJobUpdated(printJob);
			}
		}
	}

	/**
	 * Accepts only N-EVENT-REPORT requests for the two class UIDs that the handler maps to the
	 * printer and the print job.
	 */
	private class EventReportService extends AbstractDicomService {

		protected EventReportService() {
			super(new String[]{"1.2.840.10008.5.1.1.16", "1.2.840.10008.5.1.1.14"});
		}

		@Override
		public void onDimseRQ(Association as, PresentationContext pc,
				Dimse dimse, Attributes cmd, Attributes data) throws IOException {
			if (dimse!=Dimse.N_EVENT_REPORT_RQ) {
				throw new DicomServiceException(Status.UnrecognizedOperation);
			}
			// The success response is sent before the report is examined, so reports for unknown
			// instances are still acknowledged.
			Attributes rsp = Commands.mkNEventReportRSP(cmd, Status.Success);
			as.writeDimseRSP(pc, rsp);
			String instanceUID = cmd.getString(Tag.AffectedSOPInstanceUID);
			String classUID = cmd.getString(Tag.AffectedSOPClassUID);
			if ("1.2.840.10008.5.1.1.16".equals(classUID)) {
				// Only updates the Printer obtained in beginPrinting, and only when the instance
				// UIDs match.
				if (printer!= null && instanceUID.equals(printer.getSOPInstanceUID())) {
					printer.fromDataset(data);
					notifyPrinterChanged(printer);
				}
			}
			if ("1.2.840.10008.5.1.1.14".equals(classUID)) {
				if (printJob!= null && instanceUID.equals(printJob.getSOPInstanceUID())) {
					printJob.fromDataset(data);
					notifyPrintJobChanged(printJob);
				}
			}
		}
		
	}

	public void setSessionConfiguration(
			DicomFilmSessionConfiguration sessionConfiguration) {
		this.sessionConfiguration = sessionConfiguration;
	}
	
	
	

}
