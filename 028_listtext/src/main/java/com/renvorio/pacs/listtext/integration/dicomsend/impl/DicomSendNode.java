/*
 * Describes one DICOM store target: its host, port, called and calling AE titles, an optional
 * storage commitment AE and port, and flags for secure transport, keep-alive, C-MOVE, MPPS and
 * storage commitment. A node is built either from an existing IDicomNode or from explicit values
 * read from configuration, and the explicit constructor also registers a non-null calling AE with
 * the device configuration. Equality and hash use name, called AE, host and port, while ordering
 * compares names only. Property queries are answered from the stored flags, except authentication
 * support, which is taken from the source node found for this target.
 */
package com.renvorio.pacs.listtext.integration.dicomsend.impl;

import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.listtext.lta.store.StoreUtils;

import java.text.Collator;

public class DicomSendNode implements ISendNode {
	private String name;
	private String host;
	private String calledAET;

	private int port;
	/** Optional storage commitment target; falls back to calledAET and port if not set */
	private String commitAET = null;
	/**
	 * Null means commitment falls back to the main port.
	 */
	private Integer commitPort = null;
	private String callingAET;
	private boolean isSecure;
	private boolean closeImmediately;
	/**
	 * Not set by any constructor; it is applied afterwards through setUseCMove.
	 */
	public boolean useCMove = false; 
    public final boolean supportsMPPS;
    public final boolean supportsDicomStorageCommitment;

	/**
	 * Leaves the commit AE and port unset, so commitment uses calledAET and port, and leaves
	 * closeImmediately false, so KeepAlive reports true.
	 */
	public DicomSendNode(String name, IDicomNode node) {
		this.name = name;
		host = node.getHost();
		port = node.getPort();
		calledAET = node.getCalledAET();
		callingAET = node.getCallingAET();
		isSecure = node.isEnabled(NodeProperty.Secure);
        supportsMPPS = node.isEnabled(NodeProperty.MPPS);
        supportsDicomStorageCommitment = node.isEnabled(NodeProperty.DicomStorageCommitment);
	}

    /**
     * Assumes the target supports both MPPS and storage commitment.
     */
    public DicomSendNode(String name, String host, String calledAET, String callingAET, int port, String commitAET,
            Integer commitPort, boolean isSecure,boolean closeImmediately) {
        this(name, host, calledAET, callingAET, port, commitAET, commitPort, isSecure, closeImmediately, true, true);
    }


    public DicomSendNode(String name, String host, String calledAET, String callingAET, int port,
            String commitAET, Integer commitPort, boolean isSecure, boolean closeImmediately, boolean supportsMPPS,
            boolean supportsDicomStorageCommitment) {
		this.name = name;
		this.host = host;
		this.calledAET = calledAET;
		this.port = port;
		this.commitAET = commitAET;
		// An empty commit AE is treated like an absent one, so getCommitmentNode falls back to
		// calledAET.
		if (this.commitAET != null && this.commitAET.length() == 0) {
		    this.commitAET = null;
		}
		this.commitPort = commitPort;
		this.callingAET = callingAET;
		this.isSecure = isSecure;
		this.closeImmediately = closeImmediately;
        this.supportsMPPS = supportsMPPS;
        this.supportsDicomStorageCommitment = supportsDicomStorageCommitment;

		if (callingAET != null) {
		    DicomDeviceConfigurationFactory
		    .getConfiguration().registerAssociationAcceptorAE(callingAET);
		}
	}

	/**
	 * useCMove is not a constructor argument, so it is copied separately after construction.
	 */
	@Override
	public DicomSendNode clone(String newName)
	{		
		DicomSendNode node = new DicomSendNode(newName, host,
				calledAET, callingAET, port, commitAET, commitPort, isSecure, closeImmediately, supportsMPPS, supportsDicomStorageCommitment);
		node.setUseCMove(this.useCMove);
		return node;
		
	}

	/**
	 * @return the node to be used for storage commitment
	 */
	public IDicomNode getCommitmentNode() {
	    // Example: commitAET null, calledAET "ARCH", port 104, commitPort 11112 gives a commitment
	    // node at host:11112 with AE "ARCH".
	    final String cAET = commitAET == null ? calledAET : commitAET;
	    final int cPort = commitPort == null ? port : commitPort.intValue();
	    return new SimpleDicomNode(host, cPort, cAET, null, isSecure, true);
	}

	@Override
	public String toString() {
		return name;
	}

	/**
	 * @return the useCMove
	 */
	public boolean useCMove() {
		return useCMove;
	}
	
	/**
	 * @param useCMove the useCMove to set
	 */
	public void setUseCMove(boolean useCMove) {
		this.useCMove = useCMove;
	}

	@Override
	public String getCalledAET() {
		return calledAET;
	}

	@Override
	public String getCallingAET() {
		return callingAET;
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Accepts any ISendNode and compares it through its getters; calling AE, commit target and
	 * flags are ignored, matching the fields hashCode uses.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ISendNode) {
			ISendNode aobj = (ISendNode) obj;

			if (!name.equals(aobj.getName()))
				return false;
			if (!calledAET.equals(aobj.getCalledAET()))
				return false;
			if (port != aobj.getPort())
				return false;
			if (!host.equals(aobj.getHost()))
				return false;
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		int hash = name.hashCode();
		hash ^= calledAET.hashCode();
		hash ^= host.hashCode();
		hash ^= port;
		return hash;
	}

	/**
	 * Uses a Collator for the default locale, so two nodes with the same name compare as 0 even
	 * when equals is false.
	 */
	@Override
	public int compareTo(ISendNode o) {
		return Collator.getInstance().compare(name, o.getName());
	}

    /**
     * Any property not listed returns false.
     */
    @Override
    public boolean isEnabled(NodeProperty property) {
        switch (property) {
            case Secure:
                return isSecure;
            case KeepAlive:
                return !closeImmediately;
            case DicomStorageCommitment:
                return supportsDicomStorageCommitment;
            case MPPS:
                return supportsMPPS;
            case AuthenticationSupported:
            {
                // Looks up the source configured for this target, then its DICOM node; if none is
                // found, authentication counts as unsupported.
                IDicomNode source =
                    StoreUtils.findSourceDicomNode(StoreUtils.findSourceForTarget(this));
                return source != null ?
                    source.isEnabled(NodeProperty.AuthenticationSupported) :
                        false;
            }
        }
        return false;
    }
}
