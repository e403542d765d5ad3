/*
 * The project's replacement of org.dcm4che3.net.AssociationMonitor, written from the project's
 * callers: told by the device about each association's outcome.
 */
package org.dcm4che3.net;

import org.dcm4che3.net.pdu.AAssociateRJ;

public interface AssociationMonitor {

    /** Requestor side: the peer accepted. */
    void onAssociationEstablished(Association as);

    /** Requestor side: the association could not be opened. */
    void onAssociationFailed(Association as, Throwable e);

    /** Either side: the association was rejected. */
    void onAssociationRejected(Association as, AAssociateRJ aarj);

    /** Acceptor side: we accepted. */
    void onAssociationAccepted(Association as);
}
