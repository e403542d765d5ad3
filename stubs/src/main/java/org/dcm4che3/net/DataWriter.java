/*
 * The project's replacement of org.dcm4che3.net.DataWriter, written from the project's callers:
 * writes the data set of a DIMSE request in the negotiated transfer syntax.
 */
package org.dcm4che3.net;

import java.io.IOException;

public interface DataWriter {
    void writeTo(PDVOutputStream out, String tsuid) throws IOException;
}
