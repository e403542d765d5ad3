/*
 * The project's replacement of org.dcm4che3.net.pdu.AAssociateRQ, written from the project's
 * callers: the A-ASSOCIATE-RQ PDU (PS3.8 9.3.2).
 */
package org.dcm4che3.net.pdu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AAssociateRQ extends AAssociateRQAC {

    private UserIdentityRQ userIdentityRQ;

    public UserIdentityRQ getUserIdentityRQ() {
        return userIdentityRQ;
    }

    public void setUserIdentityRQ(UserIdentityRQ userIdentityRQ) {
        this.userIdentityRQ = userIdentityRQ;
    }

    /** The next free odd presentation context ID. */
    public int nextPCID() {
        int pcid = 1;
        while (pcidMap.containsKey(pcid))
            pcid += 2;
        return pcid;
    }

    @Override
    protected int pduType() {
        return 0x01;
    }

    @Override
    protected int pcItemType() {
        return 0x20;
    }

    @Override
    protected void writePCItemBody(ByteArrayOutputStream out, PresentationContext pc) {
        out.write(pc.getPCID());
        out.write(0);
        out.write(0);
        out.write(0);
        writeItem(out, 0x30, ascii(pc.getAbstractSyntax()));
        for (String ts : pc.getTransferSyntaxes())
            writeItem(out, 0x40, ascii(ts));
    }

    @Override
    protected void writeUserIdentity(ByteArrayOutputStream out) {
        if (userIdentityRQ == null)
            return;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(userIdentityRQ.getType());
        b.write(userIdentityRQ.isPositiveResponseRequested() ? 1 : 0);
        byte[] p = userIdentityRQ.getPrimaryField();
        writeShort(b, p.length);
        b.write(p, 0, p.length);
        byte[] s = userIdentityRQ.getSecondaryField();
        writeShort(b, s.length);
        b.write(s, 0, s.length);
        writeItem(out, 0x58, b.toByteArray());
    }

    @Override
    protected void parsePCItem(byte[] b, int off, int len) throws IOException {
        int pcid = b[off] & 0xff;
        int end = off + len;
        int p = off + 4;
        String as = null;
        java.util.List<String> tss = new java.util.ArrayList<String>();
        while (p + 4 <= end) {
            int type = b[p] & 0xff;
            int l = readShort(b, p + 2);
            if (type == 0x30)
                as = string(b, p + 4, l);
            else if (type == 0x40)
                tss.add(string(b, p + 4, l));
            p += 4 + l;
        }
        addPresentationContext(new PresentationContext(pcid, as, tss.toArray(new String[tss.size()])));
    }

    @Override
    protected void parseUserIdentity(byte[] b, int off, int len) {
        int type = b[off] & 0xff;
        boolean rsp = b[off + 1] != 0;
        int pl = readShort(b, off + 2);
        byte[] primary = new byte[pl];
        System.arraycopy(b, off + 4, primary, 0, pl);
        byte[] secondary = new byte[0];
        if (off + 4 + pl + 2 <= off + len) {
            int sl = readShort(b, off + 4 + pl);
            secondary = new byte[sl];
            System.arraycopy(b, off + 6 + pl, secondary, 0, sl);
        }
        userIdentityRQ = new UserIdentityRQ(type, rsp, primary, secondary);
    }

    /** Parses an A-ASSOCIATE-RQ PDU body (the bytes after the 6 byte PDU header). */
    public static AAssociateRQ parseBody(byte[] body) throws IOException {
        AAssociateRQ rq = new AAssociateRQ();
        rq.parse(body);
        return rq;
    }
}
