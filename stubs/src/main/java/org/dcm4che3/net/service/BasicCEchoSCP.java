/*
 * The project's replacement of org.dcm4che3.net.service.BasicCEchoSCP, written from the project's
 * callers: answers C-ECHO requests with Success.
 */
package org.dcm4che3.net.service;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.net.Association;
import org.dcm4che3.net.Commands;
import org.dcm4che3.net.Dimse;
import org.dcm4che3.net.Status;
import org.dcm4che3.net.pdu.PresentationContext;

public class BasicCEchoSCP extends AbstractDicomService {

    public BasicCEchoSCP() {
        super("1.2.840.10008.1.1");
    }

    public BasicCEchoSCP(String... sopClasses) {
        super(sopClasses);
    }

    @Override
    public void onDimseRQ(Association as, PresentationContext pc, Dimse dimse, Attributes cmd, Attributes data)
            throws IOException {
        if (dimse != Dimse.C_ECHO_RQ)
            throw new DicomServiceException(Status.UnrecognizedOperation);
        as.writeDimseRSP(pc, Commands.mkEchoRSP(cmd, Status.Success));
    }
}
