package com.renvorio.pacs.data.dicom.comm;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.ISCU;
import com.renvorio.pacs.data.dicom.device.DicomDeviceFactory;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.UIDMap;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.net.ApplicationEntity;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Connection;
import org.dcm4che3.net.DimseRSP;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.pdu.UserIdentityRQ;

/**
 * Base of the SCUs: opens an association from the local AE (the node's calling AET, or the
 * default AE) to the node, proposing the transfer capabilities the subclass added, and reads the
 * status of the responses.
 */
public abstract class DicomSCU implements ISCU
{
	private static final ALogger log = ALogger.getLogger(DicomSCU.class);

	/**
	 * Verification SOP class, proposed on every association so C-ECHO works whatever the subclass
	 * added.
	 */
	private static final String VERIFICATION = "1.2.840.10008.1.1";
	/**
	 * Implicit VR Little Endian, the default transfer syntax, proposed for classes added without
	 * syntaxes.
	 */
	private static final String IMPLICIT_VR_LE = "1.2.840.10008.1.2";
	/** Cipher suite of associations to nodes marked Secure. */
	private static final String[] CIPHER_SUITES = { "TLS_RSA_WITH_AES_128_CBC_SHA" };
	/** Odd presentation context IDs 1..255: one is kept for Verification. */
	private static final int MAX_PCS = 127;

	/** SCUs with an open association, closed together at shutdown. */
	private static final Set<DicomSCU> openSCUs = Collections.synchronizedSet(new LinkedHashSet<DicomSCU>());

	protected final IDicomNode dicomNode;
	protected ApplicationEntity localAE;
	protected Association association;

	/** SOP class UID to the transfer syntaxes proposed for it, in the order added. */
	protected final Map<String, Set<String>> transferCapabilities = new LinkedHashMap<String, Set<String>>();
	/**
	 * Extended negotiation bytes by SOP class; only sent for classes also in transferCapabilities.
	 */
	private final Map<String, byte[]> extInfos = new LinkedHashMap<String, byte[]>();
	private final boolean noExtendedNegotiation;
	/**
	 * Stays 0 until a response has been handled.
	 */
	private int lastStatus;

	protected DicomSCU(IDicomNode dn)
	{
		this(dn, false);
	}

	protected DicomSCU(IDicomNode dn, boolean noExtendedNegotiation)
	{
		this.dicomNode = dn;
		this.noExtendedNegotiation = noExtendedNegotiation;
		// The local AE is looked up once here, so a later change of the node's calling AET is not
		// picked up by this SCU.
		this.localAE = DicomDeviceFactory.getInstance().getDicomDevice().getAE(dn.getCallingAET());
	}

	public IDicomNode getDicomNode()
	{
		return dicomNode;
	}

	public void addTransferCapabilities(UIDMap um)
	{
		for (String cuid : um.getClassUIDs())
		{
			addTransferCapability(cuid, um.getTransferSyntaxUIDs(cuid));
		}
	}

	public void addTransferCapability(String cuid, Collection<String> tsuids)
	{
		// Repeated calls merge into the class's set: first-added order is kept and duplicates are
		// dropped.
		Set<String> set = transferCapabilities.get(cuid);
		if (set == null)
		{
			set = new LinkedHashSet<String>();
			transferCapabilities.put(cuid, set);
		}
		// Null syntaxes still register the class, with an empty set that connect turns into
		// Implicit VR Little Endian.
		if (tsuids != null)
		{
			set.addAll(tsuids);
		}
	}

	public void addTransferCapability(String cuid, String[] tsuids, byte[] extInfo)
	{
		addTransferCapability(cuid, tsuids != null ? Arrays.asList(tsuids) : null);
		// A null extInfo leaves any earlier bytes for the class in place.
		if (extInfo != null)
		{
			extInfos.put(cuid, extInfo);
		}
	}

	/** Extended negotiations of the SOP classes proposed; subclasses may change them. */
	protected List<ExtendedNegotiation> getExtendedNegotiations()
	{
		List<ExtendedNegotiation> l = new ArrayList<ExtendedNegotiation>();
		for (Map.Entry<String, byte[]> e : extInfos.entrySet())
		{
			// Skips classes that are not proposed.
			if (transferCapabilities.containsKey(e.getKey()))
			{
				l.add(new ExtendedNegotiation(e.getKey(), e.getValue()));
			}
		}
		return l;
	}

	protected boolean isExtendedNegotiationEnabled()
	{
		// Either the constructor flag or the node property turns extended negotiation off.
		return !noExtendedNegotiation && !dicomNode.isEnabled(NodeProperty.noExtendedNegotiation);
	}

	/** A byte of the extended negotiation the node accepted for the class, read as a flag. */
	protected boolean getExtInfoBoolean(String cuid, int index)
	{
		if (association == null || association.getAAssociateAC() == null || cuid == null)
		{
			return false;
		}
		ExtendedNegotiation en = association.getAAssociateAC().getExtNegotiationFor(cuid);
		// An index past the accepted bytes reads as false; for example, index 2 with 2 bytes gives
		// false.
		return en != null && en.getInformation().length > index && en.getInformation()[index] != 0;
	}

	@Override
	public synchronized void connect() throws DicomException
	{
		// A fresh Connection each time, so host, port and TLS settings of an earlier call do not
		// carry over.
		connect(new Connection());
	}

	/**
	 * Opens the association to the node through the given remote connection, which gets the
	 * node's host and port (and TLS for a Secure node). An open association is closed first.
	 */
	public synchronized void connect(Connection remote) throws DicomException
	{
		if (association != null)
		{
			// released here without close(), which subclasses extend with their own clean-up
			try
			{
				releaseAssociation();
			}
			catch (DicomException e)
			{
				log.warn("Releasing previous association failed", e);
			}
		}
		try
		{
			remote.setHostname(dicomNode.getHost());
			remote.setPort(dicomNode.getPort());
			if (dicomNode.isEnabled(NodeProperty.Secure))
			{
				// TLS is used only for nodes marked Secure; other nodes get a plain connection.
				remote.setTlsCipherSuites(CIPHER_SUITES);
			}
			AAssociateRQ rq = new AAssociateRQ();
			rq.setCalledAET(dicomNode.getCalledAET());
			rq.setCallingAET(localAE.getAETitle());
			addPresentationContexts(rq);
			if (isExtendedNegotiationEnabled())
			{
				for (ExtendedNegotiation en : getExtendedNegotiations())
				{
					rq.addExtendedNegotiation(en);
				}
			}
			if (dicomNode.isEnabled(NodeProperty.AuthenticationSupported))
			{
				// User identity is sent only when the node supports it and one is configured.
				UserIdentityRQ uid = DicomDeviceConfigurationFactory.getConfiguration().getUserIdentity();
				if (uid != null)
				{
					rq.setUserIdentityRQ(uid);
				}
			}
			association = localAE.connect(remote, rq);
			// Registered only after a successful connect, so closeAllAssociations reaches every
			// open association.
			openSCUs.add(this);
			if (log.isDebugEnabled())
			{
				log.debug("Association opened: " + association + " " + association.getAAssociateAC());
			}
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag that catching InterruptedException cleared.
			Thread.currentThread().interrupt();
			throw new DicomException(e);
		}
		catch (Exception e)
		{
			// Leaves the SCU disconnected; any previous association was already released above.
			association = null;
			throw new DicomException("Connecting " + dicomNode.getCalledAET() + "@" + dicomNode.getHost() + ":"
					+ dicomNode.getPort() + " failed", e);
		}
	}

	/**
	 * One context per SOP class and transfer syntax, so the node can accept each syntax on its
	 * own; one context per SOP class with all its syntaxes when that would be too many. Verification
	 * is always proposed.
	 */
	private void addPresentationContexts(AAssociateRQ rq)
	{
		// Each class counts one context per syntax, or 1 when it has none. For example, classes
		// with 2, 0 and 4 syntaxes give n = 7.
		int n = 0;
		for (Set<String> tss : transferCapabilities.values())
		{
			n += Math.max(1, tss.size());
		}
		// 126 keeps one of the 127 contexts free for Verification.
		boolean perSyntax = n <= MAX_PCS - 1;
		for (Map.Entry<String, Set<String>> e : transferCapabilities.entrySet())
		{
			String[] tss = e.getValue().isEmpty() ? new String[] { IMPLICIT_VR_LE }
					: e.getValue().toArray(new String[e.getValue().size()]);
			if (perSyntax)
			{
				for (String ts : tss)
				{
					rq.addPresentationContext(new PresentationContext(rq.nextPCID(), e.getKey(), ts));
				}
			}
			else if (rq.getNumberOfPresentationContexts() < MAX_PCS)
			{
				rq.addPresentationContext(new PresentationContext(rq.nextPCID(), e.getKey(), tss));
			}
		}
		// Verification is added only when no subclass proposed it.
		if (!transferCapabilities.containsKey(VERIFICATION) && rq.getNumberOfPresentationContexts() < MAX_PCS + 1)
		{
			rq.addPresentationContext(new PresentationContext(rq.nextPCID(), VERIFICATION, IMPLICIT_VR_LE));
		}
	}

	@Override
	public synchronized void close() throws DicomException
	{
		releaseAssociation();
	}

	private void releaseAssociation() throws DicomException
	{
		// The field and registry are cleared before the network calls, so the SCU is disconnected
		// even when release fails.
		Association as = association;
		association = null;
		openSCUs.remove(this);
		if (as != null)
		{
			try
			{
				// Waits for outstanding responses so release does not cut off DIMSE operations
				// still running.
				as.waitForOutstandingRSP();
				as.release();
			}
			catch (Exception e)
			{
				// Abort ends the association when an orderly release fails.
				as.abort();
				throw new DicomException(e);
			}
		}
	}

	@Override
	public boolean isConnected()
	{
		// Local copy because this unsynchronized read can run while connect or close replace the
		// field.
		Association as = association;
		return as != null && as.isReadyForDataTransfer();
	}

	/** C-ECHO to the node; connects first when not connected. */
	@Override
	public synchronized void echo() throws DicomException
	{
		if (!isConnected())
		{
			connect();
		}
		try
		{
			DimseRSP rsp = association.cecho();
			// Only the first response is checked; no response at all is not an error.
			if (rsp.next())
			{
				handleStatus(rsp.getCommand(), true);
				int status = rsp.getCommand().getInt(Tag.Status, 0);
				// Any status but Success fails the echo, warnings included.
				if (status != Status.Success)
				{
					throw new DicomException(status, "C-ECHO failed");
				}
			}
		}
		catch (DicomException e)
		{
			// Rethrown as is, so it is not wrapped again below.
			throw e;
		}
		catch (Exception e)
		{
			throw new DicomException(e);
		}
	}

	/** The SOP classes and transfer syntaxes the node accepted; the proposed ones before connect. */
	@Override
	public UIDMap getSupportedUIDs() throws DicomException
	{
		UIDMap um = new UIDMap();
		// Before connect this gives the proposed syntaxes; after connect, only the accepted ones,
		// and rejected classes are left out.
		Association as = association;
		for (String cuid : transferCapabilities.keySet())
		{
			if (as != null)
			{
				Set<String> tss = as.getTransferSyntaxesFor(cuid);
				if (!tss.isEmpty())
				{
					um.addTransferSyntaxUIDs(cuid, tss);
				}
			}
			else
			{
				um.addTransferSyntaxUIDs(cuid, transferCapabilities.get(cuid));
			}
		}
		return um;
	}

	/** Status of the last response handled. */
	public int getLastStatus()
	{
		return lastStatus;
	}

	/**
	 * Keeps the status and throws for the general failure statuses (01xx and 02xx except the
	 * warnings 0107 and 0116); the service-specific ones are left to the subclasses.
	 */
	protected void handleStatus(Attributes cmd, boolean firstResponse) throws DicomException
	{
		int status = cmd.getInt(Tag.Status, 0);
		lastStatus = status;
		// The class is the high byte; for example 0x0122 & 0xFF00 = 0x0100, a failure, while
		// 0xA700 is left to subclasses.
		int cls = status & 0xFF00;
		if ((cls == 0x0100 || cls == 0x0200) && status != Status.AttributeListError
				&& status != Status.AttributeValueOutOfRange)
		{
			log.error("Status: " + Integer.toHexString(status) + " Error Comment: " + cmd.getString(Tag.ErrorComment));
			throw new DicomException(status, "FAILURE: status 0x" + Integer.toHexString(status)
					+ (cmd.getString(Tag.ErrorComment) != null ? " " + cmd.getString(Tag.ErrorComment) : ""));
		}
		// 0x0001, Bxxx and the two excepted 01xx statuses are only logged as warnings.
		if (status == 0x0001 || cls == 0xB000 || status == Status.AttributeListError
				|| status == Status.AttributeValueOutOfRange)
		{
			log.warn("Status: " + Integer.toHexString(status) + " (warning)");
		}
	}

	protected static boolean isPending(Attributes cmd)
	{
		// A missing status reads as 0 (Success), which is not pending.
		return Status.isPending(cmd.getInt(Tag.Status, 0));
	}

	/** Closes every open association (application shutdown). */
	public static void closeAllAssociations()
	{
		List<DicomSCU> scus;
		// Copied under the set's lock because close() removes entries while the loop runs.
		synchronized (openSCUs)
		{
			scus = new ArrayList<DicomSCU>(openSCUs);
		}
		for (DicomSCU scu : scus)
		{
			try
			{
				scu.close();
			}
			catch (Exception e)
			{
				// Logged so one failing close does not stop the others.
				log.warn("Closing association failed", e);
			}
		}
	}
}
