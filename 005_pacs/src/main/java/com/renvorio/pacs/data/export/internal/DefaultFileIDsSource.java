/*
 * Gives each SOP instance one file ID, created on its first request and reused afterwards; the
 * frame argument is ignored, so all frames of an instance share that ID.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.export.AbstractFileIDsSource;

import java.util.HashMap;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * File source which assigns each SOPInstanceUID a generated file ID.
 *
 */
public class DefaultFileIDsSource extends AbstractFileIDsSource {

    private final Map<String,String> fileIDs = new HashMap<>();
    
    @Override
    public synchronized String[] getFileIDs(Attributes dataset, int frame) {
        String instanceUID = dataset.getString(Tag.SOPInstanceUID);
        String fileID = fileIDs.get(instanceUID);
        // A dataset without a SOPInstanceUID maps to the null key, so all such datasets share one
        // ID.
        if (fileID==null) {
            fileID =IDSource.createFileID();
            fileIDs.put(instanceUID,fileID);
        }
        return new String[]{fileID};
    }

}
