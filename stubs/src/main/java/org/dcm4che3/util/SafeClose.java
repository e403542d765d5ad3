/*
 * The project's replacement of org.dcm4che3.util.SafeClose, written from the program's callers.
 * Closes quietly: null is ignored and IOExceptions are swallowed.
 */
package org.dcm4che3.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.Socket;

public class SafeClose {

    private SafeClose() {
    }

    public static void close(Closeable io) {
        if (io != null)
            try {
                io.close();
            } catch (IOException ignore) {
            }
    }

    public static void close(Socket s) {
        if (s != null)
            try {
                s.close();
            } catch (IOException ignore) {
            }
    }
}
