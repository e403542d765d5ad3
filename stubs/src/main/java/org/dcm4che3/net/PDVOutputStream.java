/*
 * The project's replacement of org.dcm4che3.net.PDVOutputStream, written from the project's
 * callers: the stream a DataWriter writes a data set to; the association cuts it into P-DATA-TF
 * fragments of the peer's maximum PDU length.
 */
package org.dcm4che3.net;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class PDVOutputStream extends OutputStream {

    /** Copies the rest of the given stream. */
    public void copyFrom(InputStream in) throws IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0)
            write(b, 0, n);
    }
}
