/*
 * Exports an image-area status to a stream and names its type and a preferred file name.
 */
package com.renvorio.pacs.services;

import java.io.OutputStream;

public interface IImageAreaStatusProvider {

    public boolean exportStatus(OutputStream outputStream);

    public String getStatusType();

    public String getPreferredExportFilename();
}
