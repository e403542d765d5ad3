/*
 * Window/level toolbar action that applies, to the most recently modified view, the window that
 * MissingWindowCreator.createMinMaxWindowLevel derives from that view's image information and raw
 * data. Name, caption and tooltip come from the message bundle.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.dordarex.base.data.MissingWindowCreator;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;

public class HistogramEqualizationAction extends AbstractPAction {

    public static final String ID = "HISTOGRAM_EQUALIZATION";

    public HistogramEqualizationAction()
    {
        super("histogram_equalization.svg");
    }

    @Override
    public String getName()
    {
        return Messages.getString("Action.HistogramEqualization.Name");
    }

    @Override
    public String getCaption()
    {
        return Messages.getString("Action.HistogramEqualization.Caption");
    }

    @Override
    public String getGroupName()
    {
        return WINDOW_LEVEL_GROUP;
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public String getToolTipText()
    {
        return Messages.getString("Action.HistogramEqualization.ToolTip");
    }

    @Override
    public boolean perform(Component uiComponent)
    {
        VisData lastModVis = VisData.getLastModified();
        // With no modified view or no derived window nothing changes, yet perform still reports
        // true.
        if (lastModVis != null) {
            IVOILUT vLut = MissingWindowCreator.createMinMaxWindowLevel(lastModVis.getImageInformation(), lastModVis.getFrameData().getRawDataContainer());
            if (vLut != null) {
                WindowLevelHelper.setWindowLevelForLastModifiedVis(vLut.getWindowCenter(), vLut.getWindowWidth(), this);
            }
        }
        return true;
    }
}
