/*
 * The project's replacement of org.dcm4che3.net.DataWriterAdapter, written from the project's
 * callers: a DataWriter for a data set held in memory.
 */
package org.dcm4che3.net;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.io.DicomOutputStream;

public class DataWriterAdapter implements DataWriter {

    private final Attributes data;

    public DataWriterAdapter(Attributes data) {
        this.data = data;
    }

    public Attributes getDataset() {
        return data;
    }

    @Override
    public void writeTo(PDVOutputStream out, String tsuid) throws IOException {
        @SuppressWarnings("resource") // closing would end the P-DATA stream; the association does that
        DicomOutputStream dos = new DicomOutputStream(out, tsuid);
        dos.writeDataset(null, data);
        dos.flush();
    }
}
