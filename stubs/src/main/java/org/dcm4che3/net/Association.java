/*
 * The project's replacement of org.dcm4che3.net.Association, written from the project's callers:
 * a DICOM association on a socket (PS3.8 upper layer: A-ASSOCIATE-RQ/AC/RJ, P-DATA-TF, A-RELEASE,
 * A-ABORT) carrying DIMSE messages (PS3.7): command sets in Implicit VR Little Endian, data sets
 * in the transfer syntax of their presentation context. One reader thread per association
 * dispatches responses to the waiting DimseRSPHandler and requests to the AE's DimseRQHandler.
 */
package org.dcm4che3.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;
import org.dcm4che3.io.DicomInputStream;
import org.dcm4che3.net.pdu.AAbort;
import org.dcm4che3.net.pdu.AAssociateAC;
import org.dcm4che3.net.pdu.AAssociateRJ;
import org.dcm4che3.net.pdu.AAssociateRQ;
import org.dcm4che3.net.pdu.ExtendedNegotiation;
import org.dcm4che3.net.pdu.PresentationContext;
import org.dcm4che3.net.service.DicomServiceException;

public class Association {

    private static final AtomicInteger SERIAL = new AtomicInteger();
    private static final String VERIFICATION = "1.2.840.10008.1.1";
    private static final int PDV_HEADER = 6;
    private static final int DEF_PDV_DATA = 16384 - PDV_HEADER;
    private static final int DEF_RELEASE_TIMEOUT = 5000;
    private static final int MAX_PDU_BODY = 64 * 1024 * 1024;

    private final int serialNo = SERIAL.incrementAndGet();
    private final boolean requestor;
    private final Connection conn;
    private final Connection remote;
    private ApplicationEntity ae;
    private Socket sock;
    private DataInputStream in;
    private OutputStream out;
    private AAssociateRQ rq;
    private AAssociateAC ac;
    private int maxPDVData = DEF_PDV_DATA;
    private final Map<Integer, PresentationContext> pcs = new LinkedHashMap<Integer, PresentationContext>();
    private final Map<Integer, DimseRSPHandler> rspHandlers = new HashMap<Integer, DimseRSPHandler>();
    private final Object writeLock = new Object();
    private final Object dimseLock = new Object();
    private int msgId;
    private volatile boolean open;
    private volatile boolean releasing;
    private volatile IOException exception;
    private final Object closeLock = new Object();
    private boolean closed;

    // reassembly of fragmented messages
    private final ByteArrayOutputStream cmdBuf = new ByteArrayOutputStream();
    private final ByteArrayOutputStream dataBuf = new ByteArrayOutputStream();
    private Attributes pendingCmd;
    private int pendingPCID;

    private Association(ApplicationEntity ae, Connection conn, Connection remote, boolean requestor) {
        this.ae = ae;
        this.conn = conn;
        this.remote = remote;
        this.requestor = requestor;
    }

    // ---------------------------------------------------------------- opening

    static Association open(ApplicationEntity ae, Connection local, Connection remote, AAssociateRQ rq)
            throws IOException, GeneralSecurityException {
        Association as = new Association(ae, local, remote, true);
        as.rq = rq;
        AssociationMonitor monitor = as.monitor();
        try {
            as.sock = local.connect(remote);
            as.initStreams();
            as.writePDU(rq.toPDU());
            int timeout = timeout(local.getAcceptTimeout(), remote.getAcceptTimeout());
            as.sock.setSoTimeout(timeout);
            int type = as.in.read();
            if (type < 0)
                throw new EOFException("Connection closed by " + remote.getHostname() + ":" + remote.getPort());
            byte[] body = as.readPDUBody();
            switch (type) {
            case 0x02:
                as.ac = AAssociateAC.parseBody(body);
                break;
            case 0x03: {
                AAssociateRJ rj = new AAssociateRJ(body[1] & 0xff, body[2] & 0xff, body[3] & 0xff);
                as.closeSocket();
                if (monitor != null)
                    monitor.onAssociationRejected(as, rj);
                throw rj;
            }
            case 0x07:
                throw new AAbort(body[2] & 0xff, body[3] & 0xff);
            default:
                throw new IOException("Unexpected PDU type 0x" + Integer.toHexString(type) + " in answer to A-ASSOCIATE-RQ");
            }
            as.sock.setSoTimeout(0);
        } catch (AAssociateRJ rj) {
            throw rj;
        } catch (IOException | GeneralSecurityException | RuntimeException e) {
            as.closeSocket();
            if (monitor != null)
                monitor.onAssociationFailed(as, e);
            throw e;
        }
        for (PresentationContext acpc : as.ac.getPresentationContexts()) {
            PresentationContext rqpc = rq.getPresentationContext(acpc.getPCID());
            if (rqpc != null)
                as.pcs.put(acpc.getPCID(), new PresentationContext(acpc.getPCID(), acpc.getResult(),
                        rqpc.getAbstractSyntax(), acpc.getTransferSyntax()));
        }
        as.setMaxPDVData(as.ac.getMaxPDULength());
        as.open = true;
        as.startReader();
        if (monitor != null)
            monitor.onAssociationEstablished(as);
        return as;
    }

    /** Serves an accepted socket of a listening connection: negotiation, then the reader loop. */
    static void accept(Connection conn, Socket s) {
        Association as = new Association(null, conn, null, false);
        as.sock = s;
        try {
            as.initStreams();
            s.setSoTimeout(conn.getRequestTimeout());
            int type = as.in.read();
            if (type < 0)
                throw new EOFException();
            byte[] body = as.readPDUBody();
            if (type != 0x01) {
                as.writeAbort(AAbort.UL_SERIVE_PROVIDER, AAbort.UNEXPECTED_PDU);
                as.closeSocket();
                return;
            }
            s.setSoTimeout(0);
            as.rq = AAssociateRQ.parseBody(body);
            as.negotiate();
        } catch (IOException e) {
            as.closeSocket();
            return;
        }
        as.open = true;
        AssociationMonitor monitor = as.monitor();
        if (monitor != null)
            monitor.onAssociationAccepted(as);
        as.readLoop();
    }

    private void negotiate() throws IOException {
        Device device = conn.getDevice();
        ApplicationEntity called = device != null ? device.getApplicationEntity(rq.getCalledAET()) : null;
        AAssociateRJ rj = null;
        if (!AAssociateRQ.DICOM_APPLICATION_CONTEXT.equals(rq.getApplicationContext()))
            rj = new AAssociateRJ(AAssociateRJ.RESULT_REJECTED_PERMANENT, AAssociateRJ.SOURCE_SERVICE_USER,
                    AAssociateRJ.REASON_APP_CTX_NAME_NOT_SUPPORTED);
        else if (called == null || !called.isAssociationAcceptor() || !called.isInstalled())
            rj = new AAssociateRJ(AAssociateRJ.RESULT_REJECTED_PERMANENT, AAssociateRJ.SOURCE_SERVICE_USER,
                    AAssociateRJ.REASON_CALLED_AET_NOT_RECOGNIZED);
        if (rj != null) {
            writePDU(new byte[] { 0x03, 0, 0, 0, 0, 4, 0, (byte) rj.getResult(), (byte) rj.getSource(),
                    (byte) rj.getReason() });
            AssociationMonitor monitor = monitor();
            if (monitor != null)
                monitor.onAssociationRejected(this, rj);
            closeSocket();
            throw rj;
        }
        ae = called;
        ac = new AAssociateAC();
        ac.setCalledAET(rq.getCalledAET());
        ac.setCallingAET(rq.getCallingAET());
        // No extended negotiation or user identity sub-item of the request is answered in this
        // stub; dcm4che's negotiation can reply to both from the AE's transfer capabilities and
        // user identity settings.
        for (PresentationContext rqpc : rq.getPresentationContexts()) {
            String as = rqpc.getAbstractSyntax();
            int[] roles = rq.getRoleSelections().get(as);
            // the requestor asks to be SCP only: this side is SCU for that class
            boolean weAreSCU = roles != null && roles[0] == 0 && roles[1] != 0;
            TransferCapability.Role role = weAreSCU ? TransferCapability.Role.SCU : TransferCapability.Role.SCP;
            TransferCapability tc = as == null ? null : ae.getTransferCapabilityFor(as, role);
            if (tc == null && as != null)
                tc = ae.getTransferCapabilityFor(as, weAreSCU ? TransferCapability.Role.SCP : TransferCapability.Role.SCU);
            int result;
            String ts = null;
            if (tc == null) {
                result = PresentationContext.ABSTRACT_SYNTAX_NOT_SUPPORTED;
            } else {
                for (String proposed : rqpc.getTransferSyntaxes())
                    if (tc.containsTransferSyntax(proposed)) {
                        ts = proposed;
                        break;
                    }
                result = ts != null ? PresentationContext.ACCEPTANCE : PresentationContext.TRANSFER_SYNTAX_NOT_SUPPORTED;
            }
            PresentationContext acpc = new PresentationContext(rqpc.getPCID(), result, ts);
            ac.addPresentationContext(acpc);
            pcs.put(rqpc.getPCID(), new PresentationContext(rqpc.getPCID(), result, as, ts));
            // The requested SCU and SCP roles are echoed back exactly as proposed once the context
            // is accepted; dcm4che grants each role only where the AE holds a transfer capability
            // for it.
            if (roles != null && result == PresentationContext.ACCEPTANCE)
                ac.addRoleSelection(as, roles[0] != 0, roles[1] != 0);
        }
        setMaxPDVData(rq.getMaxPDULength());
        writePDU(ac.toPDU());
    }

    private AssociationMonitor monitor() {
        Device d = conn.getDevice();
        return d != null ? d.getAssociationMonitor() : null;
    }

    private static int timeout(int a, int b) {
        return a > 0 ? a : (b > 0 ? b : 0);
    }

    private void setMaxPDVData(int maxPDULength) {
        maxPDVData = maxPDULength > PDV_HEADER ? maxPDULength - PDV_HEADER : DEF_PDV_DATA;
    }

    private void initStreams() throws IOException {
        in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
        out = new BufferedOutputStream(sock.getOutputStream());
    }

    private void startReader() {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        };
        Device d = conn.getDevice();
        if (d == null && ae != null)
            d = ae.getDevice();
        if (d != null) {
            d.execute(r);
        } else {
            Thread t = new Thread(r, toString());
            t.setDaemon(true);
            t.start();
        }
    }

    // ---------------------------------------------------------------- accessors

    public boolean isRequestor() {
        return requestor;
    }

    public ApplicationEntity getApplicationEntity() {
        return ae;
    }

    public Connection getConnection() {
        return conn;
    }

    public Socket getSocket() {
        return sock;
    }

    public AAssociateRQ getAAssociateRQ() {
        return rq;
    }

    public AAssociateAC getAAssociateAC() {
        return ac;
    }

    public String getCallingAET() {
        return rq != null ? rq.getCallingAET() : null;
    }

    public String getCalledAET() {
        return rq != null ? rq.getCalledAET() : null;
    }

    public String getLocalAET() {
        return requestor ? getCallingAET() : getCalledAET();
    }

    public String getRemoteAET() {
        return requestor ? getCalledAET() : getCallingAET();
    }

    public IOException getException() {
        return exception;
    }

    public boolean isReadyForDataTransfer() {
        return open && !releasing;
    }

    public synchronized int nextMessageID() {
        msgId = (msgId & 0xFFFF) + 1;
        if (msgId > 0xFFFF)
            msgId = 1;
        return msgId;
    }

    /** The transfer syntaxes accepted for the SOP class; empty when none was accepted. */
    public Set<String> getTransferSyntaxesFor(String cuid) {
        Set<String> tss = new LinkedHashSet<String>();
        for (PresentationContext pc : pcs.values())
            if (pc.isAccepted() && cuid != null && cuid.equals(pc.getAbstractSyntax()))
                tss.add(pc.getTransferSyntax());
        return tss;
    }

    public PresentationContext pcFor(String cuid, String tsuid) throws IOException {
        for (PresentationContext pc : pcs.values())
            if (pc.isAccepted() && cuid != null && cuid.equals(pc.getAbstractSyntax())
                    && (tsuid == null || tsuid.equals(pc.getTransferSyntax())))
                return pc;
        throw new IOException("No Presentation Context for Abstract Syntax " + cuid
                + (tsuid != null ? " with Transfer Syntax " + tsuid : "") + " accepted by " + getRemoteAET());
    }

    public ExtendedNegotiation getExtNegotiationFor(String cuid) {
        return ac != null ? ac.getExtNegotiationFor(cuid) : null;
    }

    // ---------------------------------------------------------------- DIMSE services (SCU)

    private int responseTimeout() {
        return timeout(conn.getResponseTimeout(), remote != null ? remote.getResponseTimeout() : 0);
    }

    private int retrieveTimeout() {
        int t = timeout(conn.getRetrieveTimeout(), remote != null ? remote.getRetrieveTimeout() : 0);
        return t > 0 ? t : responseTimeout();
    }

    private void invoke(PresentationContext pc, Attributes cmd, DataWriter data, DimseRSPHandler rspHandler)
            throws IOException {
        checkOpen();
        rspHandler.setPC(pc);
        // No limit on outstanding requests applies here; dcm4che's Association waits while the
        // number of invoked operations has reached the negotiated maximum.
        synchronized (rspHandlers) {
            rspHandlers.put(rspHandler.getMessageID(), rspHandler);
        }
        try {
            writeDimse(pc, cmd, data);
        } catch (IOException e) {
            synchronized (rspHandlers) {
                rspHandlers.remove(rspHandler.getMessageID());
            }
            throw e;
        }
    }

    private DimseRSP newRSP(int timeout) {
        DimseRSP rsp = new DimseRSP(nextMessageID());
        rsp.setTimeout(timeout);
        return rsp;
    }

    public DimseRSP cecho() throws IOException, InterruptedException {
        return cecho(VERIFICATION);
    }

    public DimseRSP cecho(String cuid) throws IOException, InterruptedException {
        PresentationContext pc = pcFor(cuid, null);
        DimseRSP rsp = newRSP(responseTimeout());
        invoke(pc, Commands.mkRQ(Dimse.C_ECHO_RQ, rsp.getMessageID(), cuid, null, false), null, rsp);
        return rsp;
    }

    public DimseRSP cfind(String cuid, int priority, Attributes keys, String tsuid, int autoCancel)
            throws IOException, InterruptedException {
        PresentationContext pc = pcFor(cuid, tsuid);
        DimseRSP rsp = newRSP(responseTimeout());
        // autoCancel is not used in this stub; dcm4che sends a C-CANCEL-RQ on its own after that
        // many pending C-FIND responses.
        invoke(pc, Commands.mkCFindRQ(rsp.getMessageID(), cuid, priority), new DataWriterAdapter(keys), rsp);
        return rsp;
    }

    public DimseRSP cmove(String cuid, int priority, Attributes keys, String tsuid, String destination)
            throws IOException, InterruptedException {
        DimseRSP rsp = newRSP(retrieveTimeout());
        cmove(cuid, priority, keys, tsuid, destination, rsp);
        return rsp;
    }

    /** The request carries the handler's Message ID. */
    public void cmove(String cuid, int priority, Attributes keys, String tsuid, String destination,
            DimseRSPHandler rspHandler) throws IOException, InterruptedException {
        PresentationContext pc = pcFor(cuid, tsuid);
        invoke(pc, Commands.mkCMoveRQ(rspHandler.getMessageID(), cuid, priority, destination),
                new DataWriterAdapter(keys), rspHandler);
    }

    public DimseRSP cstore(String cuid, String iuid, int priority, DataWriter data, String tsuid)
            throws IOException, InterruptedException {
        PresentationContext pc = pcFor(cuid, tsuid);
        DimseRSP rsp = newRSP(responseTimeout());
        invoke(pc, Commands.mkCStoreRQ(rsp.getMessageID(), cuid, iuid, priority), data, rsp);
        return rsp;
    }

    public DimseRSP nset(String asuid, String cuid, String iuid, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        PresentationContext pc = pcFor(asuid, tsuid);
        DimseRSP rsp = newRSP(responseTimeout());
        invoke(pc, Commands.mkRQ(Dimse.N_SET_RQ, rsp.getMessageID(), cuid, iuid, true),
                new DataWriterAdapter(data), rsp);
        return rsp;
    }

    public DimseRSP nset(String cuid, String iuid, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        return nset(cuid, cuid, iuid, data, tsuid);
    }

    public DimseRSP ncreate(String asuid, String cuid, String iuid, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        PresentationContext pc = pcFor(asuid, tsuid);
        DimseRSP rsp = newRSP(responseTimeout());
        invoke(pc, Commands.mkRQ(Dimse.N_CREATE_RQ, rsp.getMessageID(), cuid, iuid, data != null),
                data != null ? new DataWriterAdapter(data) : null, rsp);
        return rsp;
    }

    public DimseRSP ncreate(String cuid, String iuid, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        return ncreate(cuid, cuid, iuid, data, tsuid);
    }

    public DimseRSP naction(String asuid, String cuid, String iuid, int actionTypeId, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        PresentationContext pc = pcFor(asuid, tsuid);
        DimseRSP rsp = newRSP(responseTimeout());
        Attributes cmd = Commands.mkRQ(Dimse.N_ACTION_RQ, rsp.getMessageID(), cuid, iuid, data != null);
        cmd.setInt(Tag.ActionTypeID, VR.US, actionTypeId);
        invoke(pc, cmd, data != null ? new DataWriterAdapter(data) : null, rsp);
        return rsp;
    }

    public DimseRSP naction(String cuid, String iuid, int actionTypeId, Attributes data, String tsuid)
            throws IOException, InterruptedException {
        return naction(cuid, cuid, iuid, actionTypeId, data, tsuid);
    }

    /** tags null asks for all attributes. */
    public DimseRSP nget(String asuid, String cuid, String iuid, int[] tags)
            throws IOException, InterruptedException {
        PresentationContext pc = pcFor(asuid, null);
        DimseRSP rsp = newRSP(responseTimeout());
        Attributes cmd = Commands.mkRQ(Dimse.N_GET_RQ, rsp.getMessageID(), cuid, iuid, false);
        if (tags != null && tags.length > 0)
            cmd.setInt(Tag.AttributeIdentifierList, VR.AT, tags);
        invoke(pc, cmd, null, rsp);
        return rsp;
    }

    public DimseRSP nget(String cuid, String iuid, int[] tags) throws IOException, InterruptedException {
        return nget(cuid, cuid, iuid, tags);
    }

    public DimseRSP ndelete(String asuid, String cuid, String iuid) throws IOException, InterruptedException {
        PresentationContext pc = pcFor(asuid, null);
        DimseRSP rsp = newRSP(responseTimeout());
        invoke(pc, Commands.mkRQ(Dimse.N_DELETE_RQ, rsp.getMessageID(), cuid, iuid, false), null, rsp);
        return rsp;
    }

    public DimseRSP ndelete(String cuid, String iuid) throws IOException, InterruptedException {
        return ndelete(cuid, cuid, iuid);
    }

    /** Sends a C-CANCEL-RQ for the request with the given Message ID. */
    void cancel(PresentationContext pc, int msgId) throws IOException {
        writeDimse(pc, Commands.mkCCancelRQ(msgId), null);
    }

    // ---------------------------------------------------------------- DIMSE services (SCP)

    public void writeDimseRSP(PresentationContext pc, Attributes cmd) throws IOException {
        writeDimseRSP(pc, cmd, null);
    }

    public void writeDimseRSP(PresentationContext pc, Attributes cmd, Attributes data) throws IOException {
        Commands.setWithDataset(cmd, data != null);
        writeDimse(pc, cmd, data != null ? new DataWriterAdapter(data) : null);
    }

    // ---------------------------------------------------------------- release / abort

    /** Waits until every request sent has its final response, or the association closed. */
    public void waitForOutstandingRSP() throws InterruptedException {
        synchronized (rspHandlers) {
            while (!rspHandlers.isEmpty() && open)
                rspHandlers.wait(1000);
        }
    }

    /** A-RELEASE-RQ; waits for the A-RELEASE-RP (release timeout), then closes the socket. */
    public void release() throws IOException {
        if (!open || releasing)
            return;
        releasing = true;
        writePDU(new byte[] { 0x05, 0, 0, 0, 0, 4, 0, 0, 0, 0 });
        int timeout = timeout(conn.getReleaseTimeout(), remote != null ? remote.getReleaseTimeout() : 0);
        waitForClose(timeout > 0 ? timeout : DEF_RELEASE_TIMEOUT);
        closeSocket();
    }

    public void abort() {
        if (!open)
            return;
        try {
            writeAbort(AAbort.UL_SERIVE_USER, AAbort.REASON_NOT_SPECIFIED);
        } catch (IOException e) {
            // closing anyway
        }
        exception = new AAbort();
        closeSocket();
    }

    private void writeAbort(int source, int reason) throws IOException {
        writePDU(new byte[] { 0x07, 0, 0, 0, 0, 4, 0, 0, (byte) source, (byte) reason });
    }

    /** Waits until the reader has ended (after release or abort) or the time is up. */
    public void waitForSocketClose() throws InterruptedException {
        synchronized (closeLock) {
            while (!closed)
                closeLock.wait();
        }
    }

    private void waitForClose(int timeout) {
        long end = System.currentTimeMillis() + timeout;
        synchronized (closeLock) {
            try {
                long left;
                while (!closed && (left = end - System.currentTimeMillis()) > 0)
                    closeLock.wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void checkOpen() throws IOException {
        if (!open)
            throw exception != null ? exception : new IOException("Association " + this + " is closed");
        if (releasing)
            throw new IOException("Association " + this + " is being released");
    }

    private void closeSocket() {
        Socket s = sock;
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }

    // ---------------------------------------------------------------- reading

    private byte[] readPDUBody() throws IOException {
        in.read(); // reserved
        int len = in.readInt();
        if (len < 0 || len > MAX_PDU_BODY)
            throw new IOException("Invalid PDU length " + (len & 0xffffffffL));
        byte[] b = new byte[len];
        in.readFully(b);
        return b;
    }

    private void readLoop() {
        try {
            loop: while (true) {
                int type = in.read();
                if (type < 0)
                    throw new EOFException("Connection closed by peer");
                byte[] body = readPDUBody();
                switch (type) {
                case 0x04:
                    onPData(body);
                    break;
                case 0x05: // A-RELEASE-RQ: answer and close
                    releasing = true;
                    writePDU(new byte[] { 0x06, 0, 0, 0, 0, 4, 0, 0, 0, 0 });
                    break loop;
                case 0x06: // A-RELEASE-RP
                    break loop;
                case 0x07:
                    exception = new AAbort(body.length > 2 ? body[2] & 0xff : 0, body.length > 3 ? body[3] & 0xff : 0);
                    break loop;
                default:
                    writeAbort(AAbort.UL_SERIVE_PROVIDER, AAbort.UNEXPECTED_PDU);
                    exception = new AAbort(AAbort.UL_SERIVE_PROVIDER, AAbort.UNEXPECTED_PDU);
                    break loop;
                }
            }
        } catch (IOException e) {
            if (open && !releasing)
                exception = e;
        } finally {
            onClosed();
        }
    }

    private void onClosed() {
        boolean wasOpen = open;
        open = false;
        if (wasOpen && !releasing && exception == null)
            exception = new IOException("Association " + this + " closed");
        if (!releasing || !requestor)
            try {
                Thread.sleep(Math.max(0, conn.getSocketCloseDelay()));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        closeSocket();
        List<DimseRSPHandler> handlers;
        synchronized (rspHandlers) {
            handlers = new ArrayList<DimseRSPHandler>(rspHandlers.values());
            rspHandlers.clear();
            rspHandlers.notifyAll();
        }
        for (DimseRSPHandler h : handlers)
            h.onClose(this);
        if (ae != null && ae.getDimseRQHandler() != null)
            ae.getDimseRQHandler().onClose(this);
        synchronized (closeLock) {
            closed = true;
            closeLock.notifyAll();
        }
    }

    private void onPData(byte[] b) throws IOException {
        int off = 0;
        while (off + PDV_HEADER <= b.length) {
            int itemLen = ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8)
                    | (b[off + 3] & 0xff);
            int pcid = b[off + 4] & 0xff;
            int mch = b[off + 5] & 0xff;
            int dataLen = itemLen - 2;
            if (dataLen < 0 || off + PDV_HEADER + dataLen > b.length)
                throw new IOException("Invalid PDV item length " + itemLen);
            boolean last = (mch & 2) != 0;
            if ((mch & 1) != 0) {
                cmdBuf.write(b, off + PDV_HEADER, dataLen);
                if (last) {
                    Attributes cmd = decodeCommand(cmdBuf.toByteArray());
                    cmdBuf.reset();
                    if (Commands.hasDataset(cmd)) {
                        pendingCmd = cmd;
                        pendingPCID = pcid;
                    } else {
                        dispatch(pcid, cmd, null);
                    }
                }
            } else {
                dataBuf.write(b, off + PDV_HEADER, dataLen);
                if (last) {
                    Attributes cmd = pendingCmd;
                    pendingCmd = null;
                    PresentationContext pc = pcs.get(pcid);
                    Attributes data = decodeDataset(dataBuf.toByteArray(),
                            pc != null ? pc.getTransferSyntax() : UID_IMPLICIT_LE);
                    dataBuf.reset();
                    if (cmd != null)
                        dispatch(pendingPCID, cmd, data);
                }
            }
            off += 4 + itemLen;
        }
    }

    private void dispatch(int pcid, Attributes cmd, Attributes data) throws IOException {
        int cf = cmd.getInt(Tag.CommandField, 0);
        PresentationContext pc = pcs.get(pcid);
        if ((cf & 0x8000) != 0) {
            int id = cmd.getInt(Tag.MessageIDBeingRespondedTo, -1);
            boolean pending = Status.isPending(cmd.getInt(Tag.Status, 0));
            DimseRSPHandler h;
            synchronized (rspHandlers) {
                h = pending ? rspHandlers.get(id) : rspHandlers.remove(id);
                rspHandlers.notifyAll();
            }
            if (h != null)
                h.onDimseRSP(this, cmd, data);
            return;
        }
        Dimse dimse;
        try {
            dimse = Dimse.valueOf(cf);
        } catch (IllegalArgumentException e) {
            abort();
            return;
        }
        // dcm4che hands a C-CANCEL-RQ to the cancel handler registered for the Message ID it
        // names, whereas here it has no effect at all.
        if (dimse == Dimse.C_CANCEL_RQ)
            return; // no SCP here runs long enough to be cancelled
        DimseRQHandler handler = ae != null ? ae.getDimseRQHandler() : null;
        try {
            if (handler == null || pc == null || !pc.isAccepted())
                throw new DicomServiceException(Status.UnrecognizedOperation);
            handler.onDimseRQ(this, pc, dimse, cmd, data);
        } catch (DicomServiceException e) {
            if (pc != null)
                writeDimseRSP(pc, e.mkRSP(cmd, Commands.rspOf(dimse)), null);
        }
    }

    // ---------------------------------------------------------------- writing

    private void writePDU(byte[] pdu) throws IOException {
        synchronized (writeLock) {
            out.write(pdu);
            out.flush();
        }
    }

    private void writePDV(int pcid, int mch, byte[] b, int off, int len) throws IOException {
        synchronized (writeLock) {
            int pduLen = len + PDV_HEADER;
            int itemLen = len + 2;
            out.write(0x04);
            out.write(0);
            writeInt(out, pduLen);
            writeInt(out, itemLen);
            out.write(pcid);
            out.write(mch);
            out.write(b, off, len);
            out.flush();
        }
    }

    private static void writeInt(OutputStream o, int v) throws IOException {
        o.write(v >>> 24);
        o.write(v >>> 16);
        o.write(v >>> 8);
        o.write(v);
    }

    private void writeDimse(PresentationContext pc, Attributes cmd, DataWriter data) throws IOException {
        byte[] c = encodeCommand(cmd);
        synchronized (dimseLock) {
            int off = 0;
            do {
                int len = Math.min(maxPDVData, c.length - off);
                boolean last = off + len >= c.length;
                writePDV(pc.getPCID(), last ? 3 : 1, c, off, len);
                off += len;
            } while (off < c.length);
            if (data != null) {
                PDVOut pdv = new PDVOut(pc.getPCID());
                data.writeTo(pdv, pc.getTransferSyntax());
                pdv.finish();
            }
        }
    }

    /** Cuts the data set into P-DATA-TF fragments; the last one goes out on finish(). */
    private class PDVOut extends PDVOutputStream {
        private final int pcid;
        private final byte[] buf = new byte[maxPDVData];
        private int count;
        private boolean finished;

        PDVOut(int pcid) {
            this.pcid = pcid;
        }

        @Override
        public void write(int b) throws IOException {
            if (count == buf.length)
                sendFull();
            buf[count++] = (byte) b;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                if (count == buf.length)
                    sendFull();
                int n = Math.min(len, buf.length - count);
                System.arraycopy(b, off, buf, count, n);
                count += n;
                off += n;
                len -= n;
            }
        }

        private void sendFull() throws IOException {
            if (finished)
                throw new IOException("Stream closed");
            writePDV(pcid, 0, buf, 0, count);
            count = 0;
        }

        @Override
        public void flush() {
            // data stays buffered so that the last fragment can be flagged as last
        }

        @Override
        public void close() {
            // finished by the association after the DataWriter returns
        }

        void finish() throws IOException {
            if (!finished) {
                finished = true;
                writePDV(pcid, 2, buf, 0, count);
            }
        }
    }

    // ---------------------------------------------------------------- command set codec

    private static final String UID_IMPLICIT_LE = "1.2.840.10008.1.2";

    /** Command elements (PS3.7 E.1) in ascending order with their value representations. */
    private static final int[] CMD_TAGS = { 0x00000002, 0x00000003, 0x00000100, 0x00000110, 0x00000120,
            0x00000600, 0x00000700, 0x00000800, 0x00000900, 0x00000901, 0x00000902, 0x00000903, 0x00001000,
            0x00001001, 0x00001002, 0x00001005, 0x00001008, 0x00001020, 0x00001021, 0x00001022, 0x00001023,
            0x00001030, 0x00001031 };
    private static final String CMD_VRS = "UI UI US US US AE US US US AT LO US UI UI US AT US US US US US AE US";

    private static String cmdVR(int tag) {
        for (int i = 0; i < CMD_TAGS.length; i++)
            if (CMD_TAGS[i] == tag)
                return CMD_VRS.substring(i * 3, i * 3 + 2);
        return null;
    }

    /**
     * Only the elements listed in CMD_TAGS are written here, and decodeCommand keeps only those;
     * dcm4che encodes and decodes every element of a command set with its Implicit VR Little
     * Endian streams.
     */
    static byte[] encodeCommand(Attributes cmd) {
        ByteArrayOutputStream elems = new ByteArrayOutputStream();
        for (int i = 0; i < CMD_TAGS.length; i++) {
            int tag = CMD_TAGS[i];
            if (!cmd.contains(tag))
                continue;
            String vr = CMD_VRS.substring(i * 3, i * 3 + 2);
            byte[] value;
            if (vr.equals("US") || vr.equals("AT")) {
                int[] vals = cmd.getInts(tag);
                if (vals == null)
                    vals = new int[0];
                ByteArrayOutputStream v = new ByteArrayOutputStream();
                for (int val : vals) {
                    if (vr.equals("AT")) {
                        writeLE16(v, val >>> 16);
                        writeLE16(v, val);
                    } else {
                        writeLE16(v, val);
                    }
                }
                value = v.toByteArray();
            } else {
                String s = cmd.getString(tag);
                byte[] a = s == null ? new byte[0] : s.getBytes(StandardCharsets.US_ASCII);
                if ((a.length & 1) != 0) {
                    byte[] p = new byte[a.length + 1];
                    System.arraycopy(a, 0, p, 0, a.length);
                    p[a.length] = (byte) (vr.equals("UI") ? 0 : ' ');
                    a = p;
                }
                value = a;
            }
            writeLE16(elems, tag >>> 16);
            writeLE16(elems, tag);
            writeLE32(elems, value.length);
            elems.write(value, 0, value.length);
        }
        byte[] e = elems.toByteArray();
        ByteArrayOutputStream all = new ByteArrayOutputStream(e.length + 12);
        writeLE16(all, 0);
        writeLE16(all, 0);
        writeLE32(all, 4);
        writeLE32(all, e.length);
        all.write(e, 0, e.length);
        return all.toByteArray();
    }

    static Attributes decodeCommand(byte[] b) throws IOException {
        Attributes cmd = new Attributes();
        int off = 0;
        while (off + 8 <= b.length) {
            int tag = (readLE16(b, off) << 16) | readLE16(b, off + 2);
            int len = readLE16(b, off + 4) | (readLE16(b, off + 6) << 16);
            off += 8;
            if (len < 0 || off + len > b.length)
                throw new IOException("Invalid command element length " + len);
            String vr = cmdVR(tag);
            if (vr != null) {
                if (vr.equals("US") || vr.equals("AT")) {
                    int step = vr.equals("AT") ? 4 : 2;
                    int[] vals = new int[len / step];
                    for (int i = 0; i < vals.length; i++) {
                        int p = off + i * step;
                        vals[i] = step == 4 ? (readLE16(b, p) << 16) | readLE16(b, p + 2) : readLE16(b, p);
                    }
                    cmd.setInt(tag, vr.equals("AT") ? VR.AT : VR.US, vals);
                } else {
                    String s = new String(b, off, len, StandardCharsets.US_ASCII);
                    int end = s.length();
                    while (end > 0 && (s.charAt(end - 1) == 0 || s.charAt(end - 1) == ' '))
                        end--;
                    int start = 0;
                    while (start < end && s.charAt(start) == ' ')
                        start++;
                    cmd.setString(tag, vr.equals("UI") ? VR.UI : vr.equals("AE") ? VR.AE : VR.LO,
                            s.substring(start, end));
                }
            }
            off += len;
        }
        return cmd;
    }

    static Attributes decodeDataset(byte[] b, String tsuid) throws IOException {
        InputStream bin = new ByteArrayInputStream(b);
        try (DicomInputStream dis = new DicomInputStream(bin, tsuid)) {
            return dis.readDataset(-1, -1);
        }
    }

    private static void writeLE16(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >>> 8);
    }

    private static void writeLE32(ByteArrayOutputStream o, int v) {
        o.write(v);
        o.write(v >>> 8);
        o.write(v >>> 16);
        o.write(v >>> 24);
    }

    private static int readLE16(byte[] b, int off) {
        return (b[off] & 0xff) | ((b[off + 1] & 0xff) << 8);
    }

    @Override
    public String toString() {
        return (requestor ? getCallingAET() + "->" + getCalledAET() : getCalledAET() + "<-" + getCallingAET())
                + "(" + serialNo + ")";
    }
}
