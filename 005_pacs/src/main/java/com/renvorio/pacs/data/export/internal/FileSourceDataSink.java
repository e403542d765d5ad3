/*
 * Writes each instance to its own buffered file below a destination directory, with the path built
 * from the file IDs. Open streams are kept per SOPInstanceUID so closeOutputStream can find and
 * close them, and an optional caller-supplied map records which file each instance went to.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.logging.ALogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.util.SafeClose;

/**
 * Writes output to a OutputStream referring to a File.
 *
 */
public class FileSourceDataSink implements IDataSink {

    private File destinationDirectory;
    private String suffix=null;
    
    private static final ALogger log=ALogger.getLogger(FileSourceDataSink.class);
    private Map<String, OutputStream> map;
    private Map<String, File> fileMap=null;

    public FileSourceDataSink(File destinationDirectory, String suffix,Map<String, File> fileMap) {
        this.destinationDirectory = destinationDirectory;
        this.suffix=suffix;
        this.map=new HashMap<>();
        this.fileMap=fileMap;
    }

    @Override
    public OutputStream getOutputStream(String instanceUID,
            String[] fileIDs) {
        try {
            File file = getFile(instanceUID, fileIDs);

            // A parent that still does not exist after mkdirs yields null instead of a stream, as
            // does an IOException on opening.
            file.getParentFile().mkdirs();
            if (!file.getParentFile().exists()) {
                return null;
            }
            // Recorded before the file is opened, so an entry can exist even when opening fails.
            if (fileMap!=null) {
                fileMap.put(instanceUID,file);
            }
            OutputStream fos = Files.newOutputStream(file.toPath());
            OutputStream bos = new BufferedOutputStream(fos);
            map.put(instanceUID, bos);
            return bos;
        } catch (IOException e) {
            log.error("Could not get Output stream",e);
            return null;
        }

    }

    @Override
    public void closeOutputStream(String instanceUID) {
        OutputStream os=map.remove(instanceUID);
        SafeClose.close(os);

    }

    /**
     * All IDs but the last become nested directories and the last becomes the file name plus the
     * optional suffix, e.g. IDs {"P1","S1","I1"} with suffix "dcm" give destination/P1/S1/I1.dcm.
     * At least one ID is required.
     */
    protected File getFile(String instanceUID, String[] fileIDs) {
        File ret=destinationDirectory;
        for (int i=0;i<fileIDs.length-1;i++) {
            ret=new File(ret,fileIDs[i]);
        }
        ret=new File(ret,fileIDs[fileIDs.length-1]+((suffix!=null)?("."+suffix):""));
        return ret;
    }

}
