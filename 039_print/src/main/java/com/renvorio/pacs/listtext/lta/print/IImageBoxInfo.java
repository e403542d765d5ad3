/*
 * Identifies an image box's content as an object plus frame number. A presentation state source
 * can be attached after creation, as ImageBoxInfoCreator does.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;

public interface IImageBoxInfo {
    IObjectInfo getObjectInfo();

    int getFrameNumber();

    IFramePresentationStateSource getFramePresentationStateSource();

    void setFramePresentationStateSource(IFramePresentationStateSource source);

}
