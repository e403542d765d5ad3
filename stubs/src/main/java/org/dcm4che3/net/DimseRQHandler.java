/*
 * The project's replacement of org.dcm4che3.net.DimseRQHandler, written from the project's
 * callers: serves DIMSE requests that arrive on an association.
 */
package org.dcm4che3.net;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.pdu.PresentationContext;

public interface DimseRQHandler {

    void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
            throws IOException;

    void onClose(Association as);
}
