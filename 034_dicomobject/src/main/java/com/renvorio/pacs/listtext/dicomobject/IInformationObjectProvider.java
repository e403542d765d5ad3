/*
 * Creates DicomInformationObjects for the SOP Class UIDs it lists. It can build them from another
 * container, from one dataset, from datasets keyed by level, or with no data.
 */
package com.renvorio.pacs.listtext.dicomobject;

import com.renvorio.pacs.data.shared.dicom.Level;

import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;

public interface IInformationObjectProvider {
    /**
     * Identifier of the extension point from which the Eclipse factory reads its providers.
     */
    final String EXT_PT = "com.renvorio.pacs.listtext.dicomobject.iod.InformationObject";

    List<String> getClassUIDs();

    DicomInformationObject createInformationObject(IModuleContainer source);

    DicomInformationObject createInformationObject(Attributes dataset, boolean init);

    DicomInformationObject createInformationObject(Map<Level, Attributes> datasets, boolean init);

    DicomInformationObject createInformationObject();
}
