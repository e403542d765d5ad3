/*
 * Part of the project's replacement of org.dcm4che3.net.pdu: what A-ASSOCIATE-RQ and
 * A-ASSOCIATE-AC have in common (PS3.8 9.3.2/9.3.3): AE titles, application context, presentation
 * contexts and the user information items, with their encoding to and from PDU bytes.
 */
package org.dcm4che3.net.pdu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AAssociateRQAC {

    public static final String DICOM_APPLICATION_CONTEXT = "1.2.840.10008.3.1.1.1";
    /** Implementation Class UID of this implementation (a UUID-derived OID). */
    public static final String IMPL_CLASS_UID = "2.25.11860987971081508162426240872898035522";
    public static final String IMPL_VERSION_NAME = "RV_DICOM_NET_1";
    public static final int DEF_MAX_PDU_LENGTH = 16378;

    protected String calledAET;
    protected String callingAET;
    protected String applicationContext = DICOM_APPLICATION_CONTEXT;
    protected String implClassUID = IMPL_CLASS_UID;
    protected String implVersionName = IMPL_VERSION_NAME;
    protected int maxPDULength = DEF_MAX_PDU_LENGTH;
    protected int protocolVersion = 1;
    protected final List<PresentationContext> pcs = new ArrayList<PresentationContext>();
    protected final Map<Integer, PresentationContext> pcidMap = new LinkedHashMap<Integer, PresentationContext>();
    protected final Map<String, int[]> roleSelections = new LinkedHashMap<String, int[]>();
    protected final Map<String, ExtendedNegotiation> extNegs = new LinkedHashMap<String, ExtendedNegotiation>();

    public String getCalledAET() {
        return calledAET;
    }

    /**
     * Unlike dcm4che, which throws IllegalArgumentException for an AE title longer than 16
     * characters, this setter accepts any length. toPDU later cuts the title to its first 16
     * bytes.
     */
    public void setCalledAET(String calledAET) {
        this.calledAET = calledAET;
    }

    public String getCallingAET() {
        return callingAET;
    }

    /**
     * Has no length check either, unlike dcm4che. A calling AE title longer than 16 characters is
     * kept and then cut to 16 bytes by toPDU.
     */
    public void setCallingAET(String callingAET) {
        this.callingAET = callingAET;
    }

    public String getApplicationContext() {
        return applicationContext;
    }

    public String getImplClassUID() {
        return implClassUID;
    }

    public void setImplClassUID(String implClassUID) {
        this.implClassUID = implClassUID;
    }

    public String getImplVersionName() {
        return implVersionName;
    }

    public void setImplVersionName(String implVersionName) {
        this.implVersionName = implVersionName;
    }

    public int getMaxPDULength() {
        return maxPDULength;
    }

    public void setMaxPDULength(int maxPDULength) {
        this.maxPDULength = maxPDULength;
    }

    /**
     * dcm4che throws IllegalStateException when the ID is already taken. Here a context with a
     * taken ID replaces the earlier one: the old context is removed from the list and the new one
     * is appended at the end.
     */
    public void addPresentationContext(PresentationContext pc) {
        PresentationContext old = pcidMap.put(pc.getPCID(), pc);
        if (old != null)
            pcs.remove(old);
        pcs.add(pc);
    }

    public List<PresentationContext> getPresentationContexts() {
        return pcs;
    }

    public PresentationContext getPresentationContext(int pcid) {
        return pcidMap.get(pcid);
    }

    public int getNumberOfPresentationContexts() {
        return pcs.size();
    }

    /** SCP/SCU Role Selection sub-item for a SOP class. */
    public void addRoleSelection(String cuid, boolean scu, boolean scp) {
        roleSelections.put(cuid, new int[] { scu ? 1 : 0, scp ? 1 : 0 });
    }

    public Map<String, int[]> getRoleSelections() {
        return roleSelections;
    }

    /** Adds a negotiation; one for the same SOP class replaces the earlier one. */
    public void addExtendedNegotiation(ExtendedNegotiation extNeg) {
        extNegs.put(extNeg.getSOPClassUID(), extNeg);
    }

    public ExtendedNegotiation getExtNegotiationFor(String cuid) {
        return extNegs.get(cuid);
    }

    public Collection<ExtendedNegotiation> getExtendedNegotiations() {
        return extNegs.values();
    }

    // ---------------------------------------------------------------- encoding

    protected abstract int pduType();

    protected abstract int pcItemType();

    protected abstract void writePCItemBody(ByteArrayOutputStream out, PresentationContext pc);

    protected abstract void writeUserIdentity(ByteArrayOutputStream out);

    /** The whole PDU, header included. */
    public byte[] toPDU() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        writeShort(body, protocolVersion);
        writeShort(body, 0);
        writeAET(body, calledAET);
        writeAET(body, callingAET);
        body.write(new byte[32], 0, 32);
        writeItem(body, 0x10, ascii(applicationContext));
        for (PresentationContext pc : pcs) {
            ByteArrayOutputStream item = new ByteArrayOutputStream();
            writePCItemBody(item, pc);
            writeItem(body, pcItemType(), item.toByteArray());
        }
        ByteArrayOutputStream ui = new ByteArrayOutputStream();
        ByteArrayOutputStream max = new ByteArrayOutputStream();
        writeInt(max, maxPDULength);
        writeItem(ui, 0x51, max.toByteArray());
        writeItem(ui, 0x52, ascii(implClassUID));
        for (Map.Entry<String, int[]> e : roleSelections.entrySet()) {
            ByteArrayOutputStream rs = new ByteArrayOutputStream();
            byte[] uid = ascii(e.getKey());
            writeShort(rs, uid.length);
            rs.write(uid, 0, uid.length);
            rs.write(e.getValue()[0]);
            rs.write(e.getValue()[1]);
            writeItem(ui, 0x54, rs.toByteArray());
        }
        if (implVersionName != null)
            writeItem(ui, 0x55, ascii(implVersionName));
        for (ExtendedNegotiation en : extNegs.values()) {
            ByteArrayOutputStream ex = new ByteArrayOutputStream();
            byte[] uid = ascii(en.getSOPClassUID());
            writeShort(ex, uid.length);
            ex.write(uid, 0, uid.length);
            ex.write(en.getInformation(), 0, en.getInformation().length);
            writeItem(ui, 0x56, ex.toByteArray());
        }
        writeUserIdentity(ui);
        writeItem(body, 0x50, ui.toByteArray());

        byte[] b = body.toByteArray();
        ByteArrayOutputStream pdu = new ByteArrayOutputStream(b.length + 6);
        pdu.write(pduType());
        pdu.write(0);
        writeInt(pdu, b.length);
        pdu.write(b, 0, b.length);
        return pdu.toByteArray();
    }

    /** Reads the PDU body (after the 6 byte header). */
    protected void parse(byte[] b) throws IOException {
        if (b.length < 68)
            throw new IOException("A-ASSOCIATE PDU too short: " + b.length);
        protocolVersion = readShort(b, 0);
        calledAET = readAET(b, 4);
        callingAET = readAET(b, 20);
        int off = 68;
        while (off + 4 <= b.length) {
            int type = b[off] & 0xff;
            int len = readShort(b, off + 2);
            int start = off + 4;
            if (start + len > b.length)
                throw new IOException("Invalid item length " + len + " of item type " + Integer.toHexString(type));
            switch (type) {
            case 0x10:
                applicationContext = string(b, start, len);
                break;
            case 0x20:
            case 0x21:
                parsePCItem(b, start, len);
                break;
            case 0x50:
                parseUserInfo(b, start, len);
                break;
            default:
                break;
            }
            off = start + len;
        }
    }

    protected abstract void parsePCItem(byte[] b, int off, int len) throws IOException;

    protected abstract void parseUserIdentity(byte[] b, int off, int len);

    private void parseUserInfo(byte[] b, int off, int len) {
        int end = off + len;
        while (off + 4 <= end) {
            int type = b[off] & 0xff;
            int l = readShort(b, off + 2);
            int start = off + 4;
            if (start + l > end)
                return;
            switch (type) {
            case 0x51:
                maxPDULength = readInt(b, start);
                break;
            case 0x52:
                implClassUID = string(b, start, l);
                break;
            case 0x54: {
                int ul = readShort(b, start);
                String cuid = string(b, start + 2, ul);
                roleSelections.put(cuid, new int[] { b[start + 2 + ul] & 0xff, b[start + 3 + ul] & 0xff });
                break;
            }
            case 0x55:
                implVersionName = string(b, start, l);
                break;
            case 0x56: {
                int ul = readShort(b, start);
                String cuid = string(b, start + 2, ul);
                byte[] info = new byte[l - 2 - ul];
                System.arraycopy(b, start + 2 + ul, info, 0, info.length);
                extNegs.put(cuid, new ExtendedNegotiation(cuid, info));
                break;
            }
            case 0x58:
            case 0x59:
                parseUserIdentity(b, start, l);
                break;
            default:
                break;
            }
            off = start + l;
        }
    }

    // ---------------------------------------------------------------- helpers

    protected static void writeItem(ByteArrayOutputStream out, int type, byte[] value) {
        out.write(type);
        out.write(0);
        writeShort(out, value.length);
        out.write(value, 0, value.length);
    }

    protected static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v >> 8);
        out.write(v);
    }

    protected static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >> 24);
        out.write(v >> 16);
        out.write(v >> 8);
        out.write(v);
    }

    protected static int readShort(byte[] b, int off) {
        return ((b[off] & 0xff) << 8) | (b[off + 1] & 0xff);
    }

    protected static int readInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    protected static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /** An item value as text, without trailing NUL or space padding. */
    protected static String string(byte[] b, int off, int len) {
        int end = off + len;
        while (end > off && (b[end - 1] == 0 || b[end - 1] == ' '))
            end--;
        return new String(b, off, end - off, StandardCharsets.US_ASCII);
    }

    private static void writeAET(ByteArrayOutputStream out, String aet) {
        byte[] b = new byte[16];
        java.util.Arrays.fill(b, (byte) ' ');
        if (aet != null) {
            byte[] a = ascii(aet);
            System.arraycopy(a, 0, b, 0, Math.min(16, a.length));
        }
        out.write(b, 0, 16);
    }

    private static String readAET(byte[] b, int off) {
        return new String(b, off, 16, StandardCharsets.US_ASCII).trim();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName()).append("[calling=").append(callingAET)
                .append(", called=").append(calledAET).append(", impl=").append(implClassUID).append('/')
                .append(implVersionName).append(", maxPDU=").append(maxPDULength);
        for (PresentationContext pc : pcs)
            sb.append("\n  ").append(pc);
        for (ExtendedNegotiation en : extNegs.values())
            sb.append("\n  ").append(en);
        return sb.append(']').toString();
    }
}
