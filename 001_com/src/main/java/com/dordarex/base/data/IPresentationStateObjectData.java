/*
 * Object data that additionally returns a DicomInformationObject for its content.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.listtext.dicomobject.DicomInformationObject;

public interface IPresentationStateObjectData extends IObjectData {

    DicomInformationObject getDicomInformationObject();

}
