package com.renvorio.pacs.listtext.print.dicompm.dicom;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomNServiceSCU;
import com.renvorio.pacs.data.dicom.transfercapability.ITransferCapabilityProvider;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.dcm4che3.net.Connection;
import org.dcm4che3.net.DimseRQHandler;
import org.dcm4che3.net.TransferCapability;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.net.service.DicomService;
import org.dcm4che3.net.service.DicomServiceRegistry;

/**
 * Implements the DICOM N Services of Dicom Print
 */
class DicomPrintNServiceSCU extends DicomNServiceSCU {

	private DicomService dicomService;
	private boolean supportsGrayscale;
	private boolean supportsColor;
	private static final int LONG_TIME_OUT = 180*1000; // 3min
	
	/**
	 * Initialize Supported Classes UID Map for this SCU.
	 * The map says that only the Implicit VR Little Endian transfer syntax is
	 * supported for the print management SOP classes used here.
	 * @return UIDMap for this SCU.
	 */
	private static UIDMap initUIDMap() {
		UIDMap um = new UIDMap();
	    // Only Implicit VR Little Endian is offered for all print classes: grayscale and color
	    // meta, annotation box, print job and presentation LUT.
	    List<String> tsUIDs = Collections.singletonList("1.2.840.10008.1.2"); 
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.1.9", tsUIDs);
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.1.18", tsUIDs);
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.1.15", tsUIDs);
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.1.14", tsUIDs);
		um.addTransferSyntaxUIDs("1.2.840.10008.5.1.1.23", tsUIDs);
		return um;
	}
	
	/**
	 * Creates a Dicom Print Service Class User (SCU)
	 * @param dn the Dicom Node where the connection shall be established.
	 * @param dicomService the DICOM service registered while connected
	 * @throws DicomException if the SCU cannot be created 
	 */
	public DicomPrintNServiceSCU(IDicomNode dn, DicomService dicomService) throws DicomException {
		super(dn);
		this.dicomService = dicomService;
		// Capabilities must be added before connect so they are proposed in the association
		// request.
		addTransferCapabilities(initUIDMap());
	}
	
	@Override
	public synchronized void close() throws DicomException {
		super.close();
		// Unregisters the service that connect registered. It throws IllegalStateException if the
		// local AE handler is not a DicomServiceRegistry.
		getRegistry().removeDicomService(dicomService);
	}

	private DicomServiceRegistry getRegistry() {
		// The registry is the local AE's request handler. Registering here lets incoming requests,
		// such as printer events, reach dicomService while associated.
		DimseRQHandler handler =  localAE.getDimseRQHandler();
		if (handler instanceof DicomServiceRegistry) {
			return (DicomServiceRegistry)handler;
		}
		ALogger.getLogger(DicomPrintNServiceSCU.class).error("Registration failed");
		throw new IllegalStateException();
	}

	public synchronized void connect() throws DicomException {
		// Registration happens before the association opens, so requests arriving right after
		// connection are handled.
		getRegistry().addDicomService(dicomService);
		Connection remoteConnection = new Connection();
		// Printing can be slow, so response and idle timeouts are 180*1000 ms = 3 minutes.
		remoteConnection.setResponseTimeout(LONG_TIME_OUT); 
		remoteConnection.setIdleTimeout(LONG_TIME_OUT);
		super.connect(remoteConnection);
		
		/*
		 * For this SOP Class UID the SCU shall only
	     * propose the Transfer Syntax of the Implicit
	     * VR Little Endian
	     */ 
	    Set<String> tsUIDs = association.getTransferSyntaxesFor("1.2.840.10008.5.1.1.9");
	    // A meta SOP class counts as supported when the negotiation accepted at least one transfer
	    // syntax for it. These flags stay stale until the next connect.
	    supportsGrayscale = !tsUIDs.isEmpty();
	    
	    tsUIDs = association.getTransferSyntaxesFor("1.2.840.10008.5.1.1.18");
	    supportsColor = !tsUIDs.isEmpty();
	}
	
	/**
	 * Indicates if the Printer supports color printing.
	 * @return true when color printing is supported
	 */
	public boolean supportsColor() {
		return supportsColor;
	}
	
	/**
	 * Indicates if the Printer supports gray scale printing.
	 * @return true when gray scale printing is supported
	 */
	public boolean supportsGrayscale() {
		return supportsGrayscale;
	}
	
	/**
	 * Returns a array of supported printing colors.
	 * @return array of supportet colors
	 */
	public synchronized PrintColor[] getSupportedColors() {
		List<PrintColor> l = new ArrayList<PrintColor>();
		// Grayscale is listed before color. An empty result yields null rather than an empty
		// array.
		Set<String> tcs = association.getTransferSyntaxesFor("1.2.840.10008.5.1.1.9");
		if (!tcs.isEmpty()) {
			l.add(PrintColor.Gray);
		}
		tcs = association.getTransferSyntaxesFor("1.2.840.10008.5.1.1.18");
		if (!tcs.isEmpty()) {
			l.add(PrintColor.Color);
		}
		
		if (l.isEmpty()) {
			return null;
		}
		return l.toArray(new PrintColor[l.size()]);
	}

	/**
	 * Exposes the same single-syntax capabilities for use outside this SCU, with no extended
	 * negotiation.
	 */
	public static class PrintTransferCapabilityProvider implements ITransferCapabilityProvider
	{
		public List<TransferCapability> getTransferCapabilities() {
			return initUIDMap().getTransferCapabilitiesSCU();
		}

		public List<ExtendedNegotiation> getExtendedNegotiation() {
			return Collections.emptyList();
		}
	}

}
