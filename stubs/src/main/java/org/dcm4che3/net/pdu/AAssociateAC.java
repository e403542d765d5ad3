/*
 * The project's replacement of org.dcm4che3.net.pdu.AAssociateAC, written from the project's
 * callers: the A-ASSOCIATE-AC PDU (PS3.8 9.3.3) with the answered presentation contexts, the
 * peer's implementation version name and the accepted extended negotiations.
 */
package org.dcm4che3.net.pdu;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class AAssociateAC extends AAssociateRQAC {

    private byte[] userIdentityServerResponse;

    public byte[] getUserIdentityServerResponse() {
        return userIdentityServerResponse;
    }

    public void setUserIdentityServerResponse(byte[] rsp) {
        this.userIdentityServerResponse = rsp;
    }

    @Override
    protected int pduType() {
        return 0x02;
    }

    @Override
    protected int pcItemType() {
        return 0x21;
    }

    @Override
    protected void writePCItemBody(ByteArrayOutputStream out, PresentationContext pc) {
        out.write(pc.getPCID());
        out.write(0);
        out.write(pc.getResult());
        out.write(0);
        String ts = pc.getTransferSyntax();
        // a rejected context still carries one (ignored) transfer syntax sub-item
        writeItem(out, 0x40, ascii(ts != null ? ts : ""));
    }

    @Override
    protected void writeUserIdentity(ByteArrayOutputStream out) {
        if (userIdentityServerResponse == null)
            return;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        writeShort(b, userIdentityServerResponse.length);
        b.write(userIdentityServerResponse, 0, userIdentityServerResponse.length);
        writeItem(out, 0x59, b.toByteArray());
    }

    @Override
    protected void parsePCItem(byte[] b, int off, int len) throws IOException {
        int pcid = b[off] & 0xff;
        int result = b[off + 2] & 0xff;
        int end = off + len;
        int p = off + 4;
        String ts = null;
        while (p + 4 <= end) {
            int type = b[p] & 0xff;
            int l = readShort(b, p + 2);
            if (type == 0x40)
                ts = string(b, p + 4, l);
            p += 4 + l;
        }
        addPresentationContext(new PresentationContext(pcid, result, ts));
    }

    @Override
    protected void parseUserIdentity(byte[] b, int off, int len) {
        int l = readShort(b, off);
        userIdentityServerResponse = new byte[l];
        System.arraycopy(b, off + 2, userIdentityServerResponse, 0, l);
    }

    /** Parses an A-ASSOCIATE-AC PDU body (the bytes after the 6 byte PDU header). */
    public static AAssociateAC parseBody(byte[] body) throws IOException {
        AAssociateAC ac = new AAssociateAC();
        ac.parse(body);
        return ac;
    }
}
