/*
 * The project's replacement of org.dcm4che3.net.DimseRSPHandler, written from the project's
 * callers: receives the responses to one DIMSE request (matched by Message ID).
 */
package org.dcm4che3.net;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.pdu.PresentationContext;

public class DimseRSPHandler {

    private final int msgId;
    private PresentationContext pc;

    public DimseRSPHandler(int msgId) {
        this.msgId = msgId;
    }

    public final int getMessageID() {
        return msgId;
    }

    final void setPC(PresentationContext pc) {
        this.pc = pc;
    }

    /** Sends a C-CANCEL-RQ for this request on its presentation context. */
    public void cancel(Association as) throws IOException {
        if (pc != null)
            as.cancel(pc, msgId);
    }

    /** Called for every response; the last one has a non-pending status. */
    public void onDimseRSP(Association as, Attributes cmd, Attributes data) {
    }

    /** Called when the association closes before the final response. */
    public void onClose(Association as) {
    }
}
