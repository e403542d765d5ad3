/*
 * The project's replacement of org.dcm4che3.net.DimseRSP, written from the project's callers: the
 * responses to a DIMSE request, read one by one with next().
 */
package org.dcm4che3.net;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class DimseRSP extends DimseRSPHandler {

    private final ArrayDeque<Attributes[]> queue = new ArrayDeque<Attributes[]>();
    private Attributes cmd;
    private Attributes data;
    private boolean finished;
    private boolean closed;
    private IOException closeCause;
    private int timeout;

    public DimseRSP(int msgId) {
        super(msgId);
    }

    /** Milliseconds next() waits for a response; 0 waits without limit. */
    void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public synchronized void onDimseRSP(Association as, Attributes cmd, Attributes data) {
        queue.add(new Attributes[] { cmd, data });
        notifyAll();
    }

    @Override
    public synchronized void onClose(Association as) {
        closed = true;
        closeCause = as.getException();
        notifyAll();
    }

    /**
     * Waits for the next response. False once the final (non-pending) response has been read;
     * throws when the association closes or the response timeout runs out first.
     */
    public synchronized boolean next() throws IOException, InterruptedException {
        if (finished)
            return false;
        long end = timeout > 0 ? System.currentTimeMillis() + timeout : 0;
        while (queue.isEmpty()) {
            if (closed)
                throw closeCause != null ? closeCause : new IOException("Association closed before the final response");
            if (end == 0) {
                wait();
            } else {
                long left = end - System.currentTimeMillis();
                if (left <= 0)
                    throw new SocketTimeoutException("No DIMSE response within " + timeout + " ms");
                wait(left);
            }
        }
        Attributes[] rsp = queue.poll();
        cmd = rsp[0];
        data = rsp[1];
        if (!Status.isPending(cmd.getInt(Tag.Status, 0)))
            finished = true;
        return true;
    }

    public synchronized Attributes getCommand() {
        return cmd;
    }

    public synchronized Attributes getDataset() {
        return data;
    }
}
