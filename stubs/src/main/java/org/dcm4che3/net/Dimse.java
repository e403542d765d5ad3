/*
 * The project's replacement of org.dcm4che3.net.Dimse, written from the project's callers: the
 * DIMSE messages with their Command Field values (PS3.7 E.1).
 */
package org.dcm4che3.net;

import org.dcm4che3.data.Tag;

public enum Dimse {
    C_STORE_RQ(0x0001, true), C_STORE_RSP(0x8001, false),
    C_GET_RQ(0x0010, true), C_GET_RSP(0x8010, false),
    C_FIND_RQ(0x0020, true), C_FIND_RSP(0x8020, false),
    C_MOVE_RQ(0x0021, true), C_MOVE_RSP(0x8021, false),
    C_ECHO_RQ(0x0030, true), C_ECHO_RSP(0x8030, false),
    N_EVENT_REPORT_RQ(0x0100, false), N_EVENT_REPORT_RSP(0x8100, false),
    N_GET_RQ(0x0110, false), N_GET_RSP(0x8110, false),
    N_SET_RQ(0x0120, false), N_SET_RSP(0x8120, false),
    N_ACTION_RQ(0x0130, false), N_ACTION_RSP(0x8130, false),
    N_CREATE_RQ(0x0140, false), N_CREATE_RSP(0x8140, false),
    N_DELETE_RQ(0x0150, false), N_DELETE_RSP(0x8150, false),
    C_CANCEL_RQ(0x0FFF, true);

    private final int commandField;
    private final boolean composite;

    Dimse(int commandField, boolean composite) {
        this.commandField = commandField;
        this.composite = composite;
    }

    public int commandField() {
        return commandField;
    }

    public boolean isRSP() {
        return (commandField & 0x8000) != 0;
    }

    /** The command element naming the SOP class: Affected for C- and most N- messages. */
    public int tagOfSOPClassUID() {
        switch (this) {
        case N_GET_RQ:
        case N_SET_RQ:
        case N_ACTION_RQ:
        case N_DELETE_RQ:
            return Tag.RequestedSOPClassUID;
        default:
            return Tag.AffectedSOPClassUID;
        }
    }

    /**
     * For C-FIND, C-GET, C-MOVE and C-ECHO requests, which carry no SOP Instance UID element, this
     * stub still returns Affected SOP Instance UID; dcm4che's Dimse gives 0 for them.
     */
    public int tagOfSOPInstanceUID() {
        switch (this) {
        case N_GET_RQ:
        case N_SET_RQ:
        case N_ACTION_RQ:
        case N_DELETE_RQ:
            return Tag.RequestedSOPInstanceUID;
        default:
            return Tag.AffectedSOPInstanceUID;
        }
    }

    public boolean isComposite() {
        return composite;
    }

    public static Dimse valueOf(int commandField) {
        for (Dimse d : values())
            if (d.commandField == commandField)
                return d;
        throw new IllegalArgumentException("Unknown Command Field: 0x" + Integer.toHexString(commandField));
    }
}
