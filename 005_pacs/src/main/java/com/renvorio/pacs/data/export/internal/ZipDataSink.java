/*
 * Writes all instances as entries of one shared zip stream. getOutputStream takes the base class
 * permit and starts an entry, and closeOutputStream releases it, so one writer at a time uses the
 * stream; each open must be paired with a close.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipDataSink extends AbstractSynchronizedDataSink {
    
    private static final ALogger log=ALogger.getLogger(ZipDataSink.class);
    private ZipOutputStream zipOutputStream;
    
    public ZipDataSink(ZipOutputStream zipOutputStream) {
        this.zipOutputStream=zipOutputStream;
    }

    @Override
    public OutputStream getOutputStream(String instanceUID, String[] fileIDs) {
        lock();
        try {
            String filename=concat(fileIDs,"/");
            ZipEntry ze = new ZipEntry(filename);
            // Starting a new entry closes any entry still open.
            zipOutputStream.putNextEntry(ze);
            return zipOutputStream;
        } catch (IOException e) {
            log.error("IO Exception", e);
        }

        return null;
    }

    @Override
    public void closeOutputStream(String instanceUID) {
        unlock();        
    }

    /**
     * Joins the IDs with the delimiter, e.g. {"P1","S1","I1"} becomes "P1/S1/I1".
     */
    private String concat(String[] s, String delim) {
        StringBuffer result=new StringBuffer(s[0]);
        for (int i=1;i<s.length;i++) {
            result.append(delim+s[i]);
        }
        return result.toString();
    }
}
