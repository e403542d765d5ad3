package com.renvorio.pacs.listtext.print.dicompm.dicom;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.print.BasicAnnotationBox;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmBox;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmSession;
import com.renvorio.pacs.listtext.dicomobject.print.BasicImageBox;
import com.renvorio.pacs.listtext.dicomobject.print.PresentationLookupTable;
import com.renvorio.pacs.listtext.dicomobject.print.PrintJob;
import com.renvorio.pacs.listtext.dicomobject.print.Printer;
import com.renvorio.pacs.listtext.dicomobject.print.PrinterConfiguration;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.logging.ALogger;

import java.util.Collection;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.service.DicomService;
import org.dcm4che3.util.UIDUtils;

/**
 * Client for the DICOM Print Management
 */
public class DicomPrintClient {

	private DicomPrintNServiceSCU nservice;
	private String abstractUID;
	private boolean setCharacterSet;
	private static ALogger log = ALogger.getLogger(DicomPrintClient.class);
	
	/**
	 * Constructor.
	 * @param dn DICOM node
	 * @param dicomService DICOM service registered while connected
	 */
	public DicomPrintClient(IDicomNode dn, DicomService dicomService) throws DicomException {
		this.nservice = new DicomPrintNServiceSCU(dn, dicomService);
	}
	
	/**
	 * Closes the association to the printer.
	 */
	public void disconnect() throws Exception {
		nservice.close();
	}

	/**
	 * Connect to the printer
	 */
	public void connect() throws Exception {
		// Connects only when not already connected, so repeated calls are harmless to an open
		// association.
		checkConnection();
	}

	/** 
	 * Sets the Specific Character Set (0008,0005) attribute in the data set
	 * of n-create command messages.
	 * 
	 * @param setCharacterSet true if Specific Character Set attribute shall be set,
	 * false otherwise
	 */
	public void setSetCharacterSet(boolean setCharacterSet) {
		this.setCharacterSet = setCharacterSet;
	}
	
	/**
	 * Test the Connection
	 * @return is the Printer Connected
	 */
	public boolean isConnected() {
		return nservice.isConnected();
	}

	private void checkConnection() throws Exception {
		if (nservice.isConnected()) {
			return;
		}
		nservice.connect();
	}
		
	/**
	 * Test the Printer on Color
	 * @return is color supported
	 */
	public boolean supportsColor() {
		// Opens the association if needed, because the support flags are set only during connect.
		// A failure reports false.
		try {
			checkConnection();
			return nservice.supportsColor();
		} catch (Exception e) {
			log.error("Color query error",e );
			return false;
		}
	}

	/**
	 * Test the Printer on Grayscale
	 * @return is grayscale supported
	 */
	public boolean supportsGrayscale() {
		try {
			checkConnection();
			return nservice.supportsGrayscale();
		} catch (Exception e) {
			// This logs the same message as the color query.
			log.error("Color query error",e );
			return false;
		}
	}
	
	/**
	 * Sets the print color mode to used.
	 * @param pc print color
	 */
	public void setPrintColor(PrintColor pc) {
		// Errors are only logged, so the caller cannot tell whether a color mode was chosen except
		// by the effect on later calls.
		try { 
			checkConnection();
			// A color request takes the Color meta SOP class only if the Color Print Management
			// Meta SOP Class was accepted at association time.
			if ((pc == PrintColor.Color) && nservice.supportsColor()) {
				abstractUID = "1.2.840.10008.5.1.1.18";
			}
			
			// This is checked after color, so if both checks match, the later grayscale assignment
			// wins.
			if ((pc == PrintColor.Gray) && nservice.supportsGrayscale()) {
				abstractUID = "1.2.840.10008.5.1.1.9";
			}
			
			// Once abstractUID is set, it is kept for every later N-service call on this client.
			// It is never cleared here, so a call that matches neither branch leaves the earlier
			// choice in place.
			if (abstractUID != null) return;
			
			Collection<String> classUIDs = nservice.getSupportedUIDs().getClassUIDs();
			
			if (classUIDs.contains("1.2.840.10008.5.1.1.18")) {
				abstractUID = "1.2.840.10008.5.1.1.18";
			}
			
			if (abstractUID != null) return;
			
			if (classUIDs.contains("1.2.840.10008.5.1.1.9")) {
				abstractUID = "1.2.840.10008.5.1.1.9";
			}
			// If abstractUID is still null here, neither meta SOP class is known, and later calls
			// pass a null abstract syntax to the service.
			if (abstractUID == null) return;
		} catch (Exception e) {
			log.error("Color set error",e );
			return;
		}
	}
	
	/**
	 * Gets the Printer Configuration from the Printer.
	 * @return Printer's PrinterConfiguration 
	 */
	public PrinterConfiguration getPrinterConfiguration()
	{
		try {
			log.info("Get Printer Configuration");
			checkConnection();
			// This uses the well-known Printer Configuration Retrieval SOP class and instance
			// UIDs. Unlike the other calls, it does not choose a meta SOP class first, so
			// setPrintColor must have run before for abstractUID to be set.
			Attributes ret = nservice.nGet(abstractUID,
											"1.2.840.10008.5.1.1.16.376",
											"1.2.840.10008.5.1.1.17.376");
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			return new PrinterConfiguration(ret);
		} catch (Exception e) {
			log.error("Printer Configuration Get Error",e );
			// Returns null on any failure, including connection failure; the cause is only in the
			// log.
			return null;
		}
	}
	
	/**
	 * Gets the Printer object from the Printer.
	 * @return Printer's Printer 
	 */
	public Printer getPrinter()
	{
		try {
			log.info("Get Printer");
			checkConnection();
			// Lazily choose a meta SOP class with a null request, which prefers color and then
			// grayscale among the configured classes.
			if (abstractUID == null) {
				setPrintColor(null);
			}
			// This uses the well-known Printer SOP class and Printer SOP instance UIDs.
			Attributes ret = nservice.nGet(abstractUID,
											"1.2.840.10008.5.1.1.16",
											"1.2.840.10008.5.1.1.17");
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			return new Printer(ret);
		} catch (Exception e) {
			log.error("Printer Get Error",e );
			return null;
		}
	}

	/**
	 * Gets the Print Job from the Printer.
	 * @param refPrintJob reference to the Print Job
	 * @return Printer's Print Job
	 */
	public PrintJob getPrintJob(ReferencedSOP refPrintJob)
	{
		try {
			log.info("Get PrintJob");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			Attributes ret = nservice.nGet(abstractUID,
											refPrintJob.getSOPClassUID(),
											refPrintJob.getSOPInstanceUID());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			return new PrintJob(ret);
		} catch (Exception e) {
			log.error("PrintJob Get Error",e );
			return null;
		}
	}

	/**
	 * Creates a Basic Film Session Object on the Printer.
	 * 
	 * A new SOP Instance UID is generated for the BasicFilmSession, which is then
	 * updated from the returned data set.
	 * @param bfs is the Basic Film Session to be created to the Printer
	 * 
	 */
	public void createBasicFilmSession(BasicFilmSession bfs)
	{
		try {
			log.info("Create Basic Film Session");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			// The SCU generates the instance UID, so a repeated call creates a new session on the
			// printer under a new UID.
			bfs.setSOPInstanceUID(UIDUtils.createUID());
			Attributes ret = nservice.nCreate(abstractUID,
												"1.2.840.10008.5.1.1.1",
												bfs.getSOPInstanceUID(),
												bfs.getNServiceDicomObject(),
												!setCharacterSet);
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			// A null response leaves bfs as built locally, apart from the new UID.
			if (ret == null) return;
			bfs.updateFrom(ret);
		} catch (Exception e) {
			log.error("Basic Film Session Create Error",e );
		}
	}

	/**
	 * Updates Basic Film Session Object on the Printer.
	 * 
	 * @param bfs is the Basic Film Session to be updated on the Printer
	 */
	public void updateBasicFilmSession(BasicFilmSession bfs)
	{
		try {
			log.info("Update Basic Film Session");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			nservice.nSet(abstractUID,
							bfs.getSOPClassUID(),
							bfs.getSOPInstanceUID(),
							bfs.getNServiceDicomObject());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
		} catch (Exception e) {
			log.error("Basic Film Session Update Error",e );
		}
	}

	/**
	 * Deletes Basic Film Session Object on the Printer.
	 * 
	 * @param bfs is the Basic Film Session to be deleted from the Printer
	 */
	public void deleteBasicFilmSession(BasicFilmSession bfs)
	{
		try {
			log.info("Delete Basic Film Session");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			nservice.nDelete(abstractUID,
								bfs.getSOPClassUID(),
								bfs.getSOPInstanceUID());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
		} catch (Exception e) {
			log.error("Basic Film Session Delete Error",e );
		}
	}

	/**
	 * Send a printbasicFilmSession Command to the Printer.
	 * 
	 * @param bfs is the Basic Film Session to be printed
	 * @return reference to the created Print Job, or null
	 */
	public ReferencedSOP printBasicFilmSession(BasicFilmSession bfs)
	{
		try {
			log.info("Print Basic Film Session");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			// Action type 1 is the N-ACTION print request. Its reply carries the Print Job
			// reference in the Print Job Sequence.
			Attributes ds = nservice.nAction(abstractUID,
										bfs.getSOPClassUID(),
										bfs.getSOPInstanceUID(),
										1,
										new Attributes());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			// A null data set means no Print Job reference came back; check getStatus() for the
			// reason.
			if (ds == null) return null;
			
			return ReferencedSOP.create(ds.getNestedDataset(Tag.PrintJobSequence));
		} catch (Exception e) {
			log.error("Basic Film Session Print Error",e );
			return null;
		}
	}

	/**
	 * Create a Basic Film Box Object on the Printer.
	 * 
	 * @param bfb is the Basic Film Box to be created to the Printer
	 */
    public void createBasicFilmBox(BasicFilmBox bfb)
	{
		try {
			log.info("Create Basic Film Box");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			// The film box must be created under an existing film session, and the server may
			// return referenced image box UIDs through updateFrom.
			bfb.setSOPInstanceUID(UIDUtils.createUID());
			Attributes ds = nservice.nCreate(abstractUID,
												"1.2.840.10008.5.1.1.2",
												bfb.getSOPInstanceUID(),
												bfb.getNCreateDicomObject(),
												!setCharacterSet);
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			if (ds == null) return;
			bfb.updateFrom(ds);
		} catch (Exception e) {
			log.error("Basic Film Box Create Error",e );
		}
	}
	
    /**
     * Update the Basic Film Box Object on the Printer.
     * 
     * @param bfb is the Basic Film Box to be updated on the Printer
     */
    public void updateBasicFilmBox(BasicFilmBox bfb) {
    	try {
    		log.info("Update Basic Film Box");
    		checkConnection();
    		if (abstractUID == null) {
    			setPrintColor(null);
    		}
    		nservice.nSet(abstractUID,
    						bfb.getSOPClassUID(),
    						bfb.getSOPInstanceUID(),
    						bfb.getNSetDicomObject());
    		log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
    	} catch (Exception e) {
    		log.error("Basic Film Box Update Error",e );
    	}
    }
	
	/**
	 * Deletes Basic Film Box on the Printer.
	 * 
	 * @param bfb is the Basic Film Box to be deleted from the Printer
	 */
	public void deleteBasicFilmBox(BasicFilmBox bfb)
	{
		try {
			log.info("Delete Basic Film Box");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			nservice.nDelete(abstractUID,
					bfb.getSOPClassUID(),
					bfb.getSOPInstanceUID());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
		} catch (Exception e) {
			log.error("Basic Film Box Delete Error",e );
		}
	}

	/**
	 * Sends a printBasicFilmBox Command to the Printer.
	 * 
	 * @param bfb is the Basic Film Box to be printed
	 * @return reference to the created Print Job, or null
	 */
	public ReferencedSOP printBasicFilmBox(BasicFilmBox bfb)
	{
		try {
			log.info("Print Basic Film Box");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			Attributes ds = nservice.nAction(abstractUID,
										bfb.getSOPClassUID(),
										bfb.getSOPInstanceUID(),
										1,
										null);
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			if (ds == null) return null;
			
			return ReferencedSOP.create(ds.getNestedDataset(Tag.PrintJobSequence));
		} catch (Exception e) {
			log.error("Basic Film Box Print Error",e );
			return null;
		}
	}

	/**
	 * Sets a Basic Image Box on the Printer.
	 * 
	 * @param bib is the Basic Image Box to be set
	 * @throws RuntimeException if the printer cannot be reached or refuses the image box
	 */
	public void setBasicImageBox(BasicImageBox bib)
	{
		try {
			log.info("Set Basic Image Box");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			nservice.nSet(abstractUID,
							bib.getSOPClassUID(),
							bib.getSOPInstanceUID(),
							bib.getNSetDicomObject());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
		} catch (Exception e) {
			log.error("Error",e );
			throw new RuntimeException("Basic Image Box Set Error", e);
		}
	}

	/**
	 * Sets a Basic Annotation Box on the Printer.
	 * 
	 * @param bab is the Basic Annotation Box to be set
	 */	
	public void setBasicAnnotationBox(BasicAnnotationBox bab)
	{
		try {
			log.info("Create Basic Annotation Box");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			nservice.nSet(abstractUID,
							"1.2.840.10008.5.1.1.15",
							bab.getSOPInstanceUID(),
							bab.toDataset());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
		} catch (Exception e) {
			log.error("Error",e );
		}
	}
	
	/**
	 * Creates a Presentation LUT on the Printer.
	 * 
	 * @param pl LUT to create
	 */
	public void createPresentationLUT(PresentationLookupTable pl)
	{
		try {
			log.info("Create Presentation LUT");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			// A fresh UID is generated per creation. This is the Presentation LUT SOP class.
			pl.setSOPInstanceUID(UIDUtils.createUID());
			Attributes ds = nservice.nCreate(abstractUID,
												"1.2.840.10008.5.1.1.23",
												pl.getSOPInstanceUID(),
												pl.getNCreateDataset(),
												!setCharacterSet);
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
			if (ds == null) return;
			pl.updateFrom(ds);
		} catch (Exception e) {
			log.error("Presentation LUT Create Error",e );
		}
	}
	
	/**
	 * Deletes Presentation LUT on the Printer.
	 * 
	 * @param pl LUT to delete
	 */
	public void deletePresentationLUT(PresentationLookupTable pl)
	{
		try {
			log.info("Delete Presentation LUT");
			checkConnection();
			if (abstractUID == null) {
				setPrintColor(null);
			}
			nservice.nDelete(abstractUID,
						pl.getSOPClassUID(),
						pl.getSOPInstanceUID());
			log.info("Status = " + Integer.toHexString(nservice.getLastStatus()));
		} catch (Exception e) {
			log.error("Presentation LUT Delete Error",e );
		}
	}
    
    /**
     * Gets the last status from the Printer
     * @return the last status
     */
	public int getStatus()
	{
		// This reflects only the most recent DIMSE response. Read it right after the call of
		// interest, because each method overwrites it.
		return nservice.getLastStatus();
	}
	
	/**
	 * Returns a array of supported printing colors.
	 * @return array of supportet colors
	 */
	public PrintColor[] getSupportedColors() {
		// This may return null when neither meta SOP class was accepted. It must only be used
		// after a connection exists.
		return nservice.getSupportedColors();
	}

	
}
