/*
 * The project's replacement of org.dcm4che3.net.ApplicationEntity, written from the project's
 * callers: a local AE with its title, roles, connections, transfer capabilities and the handler
 * of incoming DIMSE requests; it opens associations to remote AEs.
 */
package org.dcm4che3.net;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.net.pdu.AAssociateRQ;

public class ApplicationEntity {

    private Device device;
    private String aeTitle;
    private String description;
    private boolean associationAcceptor = true;
    private boolean associationInitiator = true;
    private String[] supportedCharacterSets = {};
    private Boolean installed;
    private DimseRQHandler dimseRQHandler;
    private final List<Connection> connections = new ArrayList<Connection>();
    private final List<TransferCapability> tcs = new ArrayList<TransferCapability>();

    public ApplicationEntity() {
    }

    public ApplicationEntity(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public String getAETitle() {
        return aeTitle;
    }

    public void setAETitle(String aeTitle) {
        this.aeTitle = aeTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isAssociationAcceptor() {
        return associationAcceptor;
    }

    public void setAssociationAcceptor(boolean associationAcceptor) {
        this.associationAcceptor = associationAcceptor;
    }

    public boolean isAssociationInitiator() {
        return associationInitiator;
    }

    public void setAssociationInitiator(boolean associationInitiator) {
        this.associationInitiator = associationInitiator;
    }

    public String[] getSupportedCharacterSets() {
        return supportedCharacterSets;
    }

    public void setSupportedCharacterSets(String... supportedCharacterSets) {
        this.supportedCharacterSets = supportedCharacterSets;
    }

    /** Follows the device when not set. */
    public boolean isInstalled() {
        // With no flag set and no device, this stub counts the AE as installed, and a flag of true
        // wins over a device that is not installed; dcm4che's ApplicationEntity is installed only
        // when it has a device, that device is installed and its own flag is unset or true.
        if (installed != null)
            return installed;
        return device == null || device.isInstalled();
    }

    public void setInstalled(Boolean installed) {
        this.installed = installed;
    }

    public DimseRQHandler getDimseRQHandler() {
        return dimseRQHandler;
    }

    public void setDimseRQHandler(DimseRQHandler dimseRQHandler) {
        this.dimseRQHandler = dimseRQHandler;
    }

    public void addConnection(Connection conn) {
        if (!connections.contains(conn))
            connections.add(conn);
    }

    public boolean removeConnection(Connection conn) {
        return connections.remove(conn);
    }

    public List<Connection> getConnections() {
        return connections;
    }

    public void addTransferCapability(TransferCapability tc) {
        tcs.add(tc);
    }

    public boolean removeTransferCapability(TransferCapability tc) {
        return tcs.remove(tc);
    }

    public List<TransferCapability> getTransferCapabilities() {
        return tcs;
    }

    /** A capability for the SOP class in the given role; the one without a SOP class as fallback. */
    public TransferCapability getTransferCapabilityFor(String cuid, TransferCapability.Role role) {
        TransferCapability any = null;
        for (TransferCapability tc : tcs) {
            if (tc.getRole() != role)
                continue;
            if (cuid.equals(tc.getSopClass()))
                return tc;
            if (tc.getSopClass() == null || "*".equals(tc.getSopClass()))
                any = tc;
        }
        return any;
    }

    /**
     * Opens an association to the remote connection. The calling AE title defaults to this AE's;
     * the local connection is the first of this AE's connections (or a plain client one).
     */
    public Association connect(Connection remote, AAssociateRQ rq)
            throws IOException, InterruptedException, GeneralSecurityException {
        Connection local = null;
        for (Connection c : connections)
            if (c.getProtocol() == Connection.Protocol.DICOM && c.isTls() == remote.isTls()) {
                local = c;
                break;
            }
        // When none of this AE's DICOM connections matches the remote's TLS setting, a new default
        // Connection is used here; dcm4che's ApplicationEntity throws
        // IncompatibleConnectionException instead.
        if (local == null) {
            local = new Connection();
            if (device != null)
                local.setDevice(device);
        }
        return connect(local, remote, rq);
    }

    public Association connect(Connection local, Connection remote, AAssociateRQ rq)
            throws IOException, InterruptedException, GeneralSecurityException {
        if (!isInstalled())
            throw new IllegalStateException("Application Entity " + aeTitle + " not installed");
        if (rq.getCallingAET() == null)
            rq.setCallingAET(aeTitle);
        return Association.open(this, local, remote, rq);
    }

    @Override
    public String toString() {
        return "ApplicationEntity[" + aeTitle + "]";
    }
}
