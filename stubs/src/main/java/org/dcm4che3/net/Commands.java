/*
 * The project's replacement of org.dcm4che3.net.Commands, written from the project's callers:
 * builds DIMSE command sets (PS3.7 9.3 and 10.3) and answers to received requests.
 */
package org.dcm4che3.net;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class Commands {

    public static final int NO_DATASET = 0x0101;
    private static final int WITH_DATASET = 0x0000;

    private Commands() {
    }

    /** A request command: SOP class and instance go into the elements the message names. */
    public static Attributes mkRQ(Dimse dimse, int msgId, String cuid, String iuid, boolean withDataset) {
        Attributes cmd = new Attributes();
        if (cuid != null)
            cmd.setString(dimse.tagOfSOPClassUID(), VR.UI, cuid);
        cmd.setInt(Tag.CommandField, VR.US, dimse.commandField());
        cmd.setInt(Tag.MessageID, VR.US, msgId);
        cmd.setInt(Tag.CommandDataSetType, VR.US, withDataset ? WITH_DATASET : NO_DATASET);
        if (iuid != null)
            cmd.setString(dimse.tagOfSOPInstanceUID(), VR.UI, iuid);
        return cmd;
    }

    public static Attributes mkCFindRQ(int msgId, String cuid, int priority) {
        Attributes cmd = mkRQ(Dimse.C_FIND_RQ, msgId, cuid, null, true);
        cmd.setInt(Tag.Priority, VR.US, priority);
        return cmd;
    }

    public static Attributes mkCMoveRQ(int msgId, String cuid, int priority, String destination) {
        Attributes cmd = mkRQ(Dimse.C_MOVE_RQ, msgId, cuid, null, true);
        cmd.setInt(Tag.Priority, VR.US, priority);
        cmd.setString(Tag.MoveDestination, VR.AE, destination);
        return cmd;
    }

    public static Attributes mkCStoreRQ(int msgId, String cuid, String iuid, int priority) {
        Attributes cmd = mkRQ(Dimse.C_STORE_RQ, msgId, cuid, iuid, true);
        cmd.setInt(Tag.Priority, VR.US, priority);
        return cmd;
    }

    public static Attributes mkCCancelRQ(int msgId) {
        Attributes cmd = new Attributes();
        cmd.setInt(Tag.CommandField, VR.US, Dimse.C_CANCEL_RQ.commandField());
        cmd.setInt(Tag.MessageIDBeingRespondedTo, VR.US, msgId);
        cmd.setInt(Tag.CommandDataSetType, VR.US, NO_DATASET);
        return cmd;
    }

    /**
     * The answer to a request: same SOP class and instance (as Affected elements), the
     * request's Message ID, no data set.
     */
    public static Attributes mkRSP(Attributes rq, int status, Dimse rsp) {
        Attributes cmd = new Attributes();
        String cuid = rq.getString(Tag.AffectedSOPClassUID);
        if (cuid == null)
            cuid = rq.getString(Tag.RequestedSOPClassUID);
        if (cuid != null)
            cmd.setString(Tag.AffectedSOPClassUID, VR.UI, cuid);
        cmd.setInt(Tag.CommandField, VR.US, rsp.commandField());
        cmd.setInt(Tag.MessageIDBeingRespondedTo, VR.US, rq.getInt(Tag.MessageID, 0));
        cmd.setInt(Tag.CommandDataSetType, VR.US, NO_DATASET);
        cmd.setInt(Tag.Status, VR.US, status);
        String iuid = rq.getString(Tag.AffectedSOPInstanceUID);
        if (iuid == null)
            iuid = rq.getString(Tag.RequestedSOPInstanceUID);
        if (iuid != null)
            cmd.setString(Tag.AffectedSOPInstanceUID, VR.UI, iuid);
        return cmd;
    }

    public static Attributes mkEchoRSP(Attributes rq, int status) {
        return mkRSP(rq, status, Dimse.C_ECHO_RSP);
    }

    public static Attributes mkNEventReportRSP(Attributes rq, int status) {
        Attributes rsp = mkRSP(rq, status, Dimse.N_EVENT_REPORT_RSP);
        if (rq.contains(Tag.EventTypeID))
            rsp.setInt(Tag.EventTypeID, VR.US, rq.getInt(Tag.EventTypeID, 0));
        return rsp;
    }

    /** The response message that answers the given request. */
    public static Dimse rspOf(Dimse rq) {
        return Dimse.valueOf(rq.commandField() | 0x8000);
    }

    public static boolean hasDataset(Attributes cmd) {
        return cmd.getInt(Tag.CommandDataSetType, 0) != NO_DATASET;
    }

    public static void setWithDataset(Attributes cmd, boolean withDataset) {
        cmd.setInt(Tag.CommandDataSetType, VR.US, withDataset ? WITH_DATASET : NO_DATASET);
    }
}
