/*
 * The project's replacement of org.dcm4che3.net.service.DicomServiceException, written from the
 * project's callers: thrown by an SCP; the association answers the request with its status.
 */
package org.dcm4che3.net.service;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.net.Commands;
import org.dcm4che3.net.Dimse;

public class DicomServiceException extends IOException {

    private static final long serialVersionUID = 1L;

    private final int status;

    public DicomServiceException(int status) {
        super("DICOM status 0x" + Integer.toHexString(status));
        this.status = status;
    }

    public DicomServiceException(int status, String message) {
        super(message);
        this.status = status;
    }

    public DicomServiceException(int status, Throwable cause) {
        super(cause);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /** The response command to the request, with this status and the message as Error Comment. */
    public Attributes mkRSP(Attributes rq, Dimse rsp) {
        Attributes cmd = Commands.mkRSP(rq, status, rsp);
        String msg = getMessage();
        if (msg != null && !msg.isEmpty())
            cmd.setString(Tag.ErrorComment, VR.LO, msg.length() > 64 ? msg.substring(0, 64) : msg);
        return cmd;
    }
}
