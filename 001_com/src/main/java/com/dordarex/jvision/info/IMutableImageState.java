/*
 * Writable image state: it can merge two states, choose or add the current spacing definition, and
 * set the value mapping and screen pixel size. Its spacing definitions are returned as a List.
 */
package com.dordarex.jvision.info;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.dordarex.jvision.image.fithandler.SpacingDef;

import java.util.List;

public interface IMutableImageState extends IImageState {

    void setToCommon(IMutableImageState c1, IMutableImageState c2);

    void selectCurrentSpacingDef(SpacingDef sd);

    IValueMapping getCurrentValueMapping();

    void setCurrentValueMapping(IValueMapping currentValueMapping);

    void setScreenPixelSize(double sizeX, double sizeY);

    List<SpacingDef> spacingDefs();

}
