/*
 * The project's replacement of org.dcm4che3.util.StreamUtils, written from the program's callers.
 */
package org.dcm4che3.util;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    private StreamUtils() {
    }

    /** Copies everything until the end of in. */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
    }

    /** Copies exactly len bytes, or throws EOFException. */
    public static void copy(InputStream in, OutputStream out, int len) throws IOException {
        byte[] buf = new byte[Math.max(1, Math.min(len, 8192))];
        while (len > 0) {
            int n = in.read(buf, 0, Math.min(len, buf.length));
            if (n < 0)
                throw new EOFException();
            out.write(buf, 0, n);
            len -= n;
        }
    }

    public static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long k = in.skip(n);
            if (k <= 0) {
                if (in.read() < 0)
                    throw new EOFException();
                k = 1;
            }
            n -= k;
        }
    }

    public static void readFully(InputStream in, byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            int n = in.read(b, off, len);
            if (n < 0)
                throw new EOFException();
            off += n;
            len -= n;
        }
    }
}
