/*
 * The project's replacement of org.dcm4che3.net.pdu.AAbort, written from the project's callers:
 * the A-ABORT PDU (PS3.8 9.3.8), thrown to callers waiting on an association that was aborted.
 */
package org.dcm4che3.net.pdu;

import java.io.IOException;

public class AAbort extends IOException {

    private static final long serialVersionUID = 1L;

    public static final int UL_SERIVE_USER = 0;
    public static final int UL_SERIVE_PROVIDER = 2;

    public static final int REASON_NOT_SPECIFIED = 0;
    public static final int UNRECOGNIZED_PDU = 1;
    public static final int UNEXPECTED_PDU = 2;
    public static final int UNRECOGNIZED_PDU_PARAMETER = 4;
    public static final int UNEXPECTED_PDU_PARAMETER = 5;
    public static final int INVALID_PDU_PARAMETER_VALUE = 6;

    private final int source;
    private final int reason;

    public AAbort(int source, int reason) {
        super("A-ABORT[source: " + source + ", reason: " + reason + "]");
        this.source = source;
        this.reason = reason;
    }

    public AAbort() {
        this(UL_SERIVE_USER, REASON_NOT_SPECIFIED);
    }

    public int getSource() {
        return source;
    }

    public int getReason() {
        return reason;
    }
}
