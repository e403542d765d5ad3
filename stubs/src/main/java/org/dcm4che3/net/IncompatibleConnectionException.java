/*
 * The project's replacement of org.dcm4che3.net.IncompatibleConnectionException, written from the
 * project's callers: no connection of the peer fits the local one (protocol, TLS).
 */
package org.dcm4che3.net;

public class IncompatibleConnectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public IncompatibleConnectionException(String message) {
        super(message);
    }
}
