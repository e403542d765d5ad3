package com.renvorio.pacs.data.export.internal;

import java.io.OutputStream;

/**
 * Interface providing facility to get OutputStreams to write the output for a
 * specific instanceUID and the corresponding fileID
 *
 */
public interface IDataSink {

    /**
     * Requests an OutputStreams which has to be closed by calling
     * {@link #closeOutputStream(String)}
     *
     * @param instanceUID
     *            The SOPInstanceUID of the dataobject for which the data to
     *            write
     * @param fileIDs
     *            The fileIDs from of the dataobject for which the data to write
     *            an OutputStream can be created.
     * @return a OutputStream to write the data to.
     */
    public OutputStream getOutputStream(String instanceUID, String[] fileIDs);

    /**
     * Close a previously opened OutputStream
     *
     * @param instanceUID
     *            The SOPInstanceUID of the dataobject for which the data almost
     *            was written.
     */
    public void closeOutputStream(String instanceUID);

}
