/*
 * Builds a DICOMDIR through the base class, writing either to a given file or to a new temporary
 * file, and takes each record's file path from the configured file ID source. Both addToDicomDir
 * overloads synchronize on the creator, so concurrent callers add records one at a time.
 */
package com.renvorio.pacs.data.export.internal;

import com.renvorio.pacs.data.export.IFileIDsSource;
import com.renvorio.pacs.data.shared.IDataSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.tools.TempDirectoryProvider;

import java.io.File;
import java.io.IOException;

import org.dcm4che3.data.Attributes;

public class DicomDirCreator extends DicomDirCreatorBase
        implements IDataSource {

    public DicomDirCreator(String fileSetID, IFileIDsSource fileIDSource)
            throws IOException {
        super(fileSetID, fileIDSource, TempDirectoryProvider.createTemporaryFile("listtext", "dicomdir")); //$NON-NLS-1$ //$NON-NLS-2$
    }

    public DicomDirCreator(String fileSetID, IFileIDsSource fileIDSource, File dirFile)
            throws IOException {
        super(fileSetID, fileIDSource, dirFile);
    }

    
    /**
     * Narrows the base class provider by a cast, which holds because both constructors pass an
     * IFileIDsSource.
     */
    @Override
    public IFileIDsSource getFileIDProvider() {
        return (IFileIDsSource) super.getFileIDProvider();
    }
    
    public synchronized String[] addToDicomDir(IObjectInfo objectInfo, Attributes dataset)
            throws IOException {
        return addToDicomDir(objectInfo, dataset, null);
    }

    /**
     * With an object info, the file IDs for frame 0 become the record's path; without one, the
     * base overload that takes no path is called.
     */
    public synchronized String[] addToDicomDir(IObjectInfo objectInfo,
            Attributes dataset, Attributes iconDataset) throws IOException {
        String[] filePath = null;
        if (objectInfo != null) {
            filePath= getFileIDProvider().getFileIDs(objectInfo, 0);
            return addToDicomDir(dataset, iconDataset, filePath);
        } else {
            return addToDicomDir(dataset, iconDataset);
        }
    }
}
