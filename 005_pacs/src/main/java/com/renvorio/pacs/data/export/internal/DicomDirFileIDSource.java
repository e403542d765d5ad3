/*
 * Maps a patient, study, series and object tree to file IDs, using the inherited per-level lookup
 * with each node's level and key.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.export.IFileIDsSource;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;

public class DicomDirFileIDSource extends DicomDirFileIDProvider implements
        IFileIDsSource {

    public DicomDirFileIDSource(boolean flatStructure) {
        super(flatStructure);
    }

    /**
     * Flat mode returns only the object's ID. Otherwise it walks three parents up and returns four
     * IDs from patient down, e.g. [patientID, studyID, seriesID, objectID], so the object needs
     * three ancestors. The frame is ignored.
     */
    @Override
    public synchronized String[] getFileIDs(IObjectInfo oi, int frame) {
        String result[] = null;
        if (isFlatStructure()) {
            result = new String[] { getFileID(oi) };
        } else {
            result = new String[] {
                    getFileID(oi.getTreeParent().getTreeParent().getTreeParent()),
                    getFileID(oi.getTreeParent().getTreeParent()),
                    getFileID(oi.getTreeParent()), getFileID(oi) };
        }
        return result;
    }

    /**
     * Levels other than the four handled yield null.
     */
    private String getFileID(IDataInfo di) {
        String fileID = null;
        switch (di.getHierarchyLevel()) {
        case Patient:
            fileID = getFileID(ObjectKey.Level.Patient, di.getKey());
            break;
        case Study:
            fileID = getFileID(ObjectKey.Level.Study, di.getKey());
            break;
        case Series:
            fileID = getFileID(ObjectKey.Level.Series, di.getKey());
            break;
        case Object:
            fileID = getFileID(ObjectKey.Level.Object, di.getKey());
            break;
        default:
            break;
        }
        return fileID;
    }
}
