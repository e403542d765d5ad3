/*
 * Opens the DICOM tag information dialog for the current image. It passes an SVG icon name to its
 * superclass and uses one message key for both the caption and the tooltip.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.dcminfo.ImpaxEEDicomInfoDialog;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;

public class ShowDicomTagsAction extends AbstractPAction
{
    public static final String ID = "SHOW_DICOM_TAGS";

    public ShowDicomTagsAction()
    {
        super("dicom-information.svg");
    }

    @Override
    public String getCaption()
    {
        return Messages.getString("ImageInfoHandler.ShowDICOMTags");
    }

    @Override
    public String getToolTipText()
    {
        return Messages.getString("ImageInfoHandler.ShowDICOMTags");
    }

    @Override
    public String getGroupName()
    {
        return GENERAL_GROUP;
    }

    @Override
    public String getID()
    {
        return ID;
    }

    @Override
    public boolean perform(Component uiComponent)
    {
        notifyActionPerformed();

        // Takes the image from AbstractPDataAction rather than from the component passed in. With
        // no current image it returns false and shows no dialog, although listeners were already
        // notified.
        VisData vis = AbstractPDataAction.getCurrentImage();
        if (vis == null)
        {
            return false;
        }
        View v = vis.getView();
        ImpaxEEDicomInfoDialog.getInstance().showDialog(v);
        return true;
    }
}
