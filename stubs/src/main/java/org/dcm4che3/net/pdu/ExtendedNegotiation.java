/*
 * The project's replacement of org.dcm4che3.net.pdu.ExtendedNegotiation, written from the
 * project's callers: the SOP Class Extended Negotiation sub-item (PS3.7 D.3.3.5) of an
 * A-ASSOCIATE-RQ/AC.
 */
package org.dcm4che3.net.pdu;

public class ExtendedNegotiation {

    private final String sopClassUID;
    private final byte[] information;

    public ExtendedNegotiation(String sopClassUID, byte[] information) {
        if (sopClassUID == null)
            throw new NullPointerException("sopClassUID");
        this.sopClassUID = sopClassUID;
        this.information = information != null ? information : new byte[0];
    }

    public String getSOPClassUID() {
        return sopClassUID;
    }

    public byte[] getInformation() {
        return information;
    }

    /** The byte at index, read as a flag: false beyond the end of the information. */
    public boolean getField(int index, boolean def) {
        return index < information.length ? information[index] != 0 : def;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("ExtendedNegotiation[").append(sopClassUID).append(':');
        for (byte b : information)
            sb.append(' ').append(b & 0xff);
        return sb.append(']').toString();
    }
}
