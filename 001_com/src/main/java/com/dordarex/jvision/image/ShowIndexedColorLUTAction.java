/*
 * Toggle action that forces the indexed color palette on the current image. perform sends a
 * force-palette event that carries the opposite of the current selection. isSelected reads the
 * force flag from the current frame's presentation state, and the action is enabled only for an
 * ImgView2 that has a color palette.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;

public class ShowIndexedColorLUTAction extends AbstractPAction {
    public static final String ID = "SHOW_INDEXED_COLOR_LUT";
    
    @Override
    public String getCaption() {
        return Messages.getString("ImgView2.ShowIndexedColors");
    }

    @Override
    public boolean isSelectable() {
        return true;
    }

    @Override
    public boolean perform(Component uiComponent) {
        // Reports the action under the string given here rather than under ID.
        notifyActionPerformed("SHOW_COLOR_LUT");
        final TEvent event = new TEvent(TEvent.EVENTID_FORCE_COLORPALETTE);
        final Boolean forceLUT = !isSelected(); // negated to toggle the current mode
        // The event's payload is the Boolean computed above; the flags value is passed through
        // unchanged.
        TEventDispatch.sendEvent(event, forceLUT, 36);
        return true;
    }

    @Override
    public boolean isSelected() {
        // Only an ImgView2 carries the force-LUT flag; any other view, or no image, is not
        // selected.
        final VisData vis = AbstractPDataAction.getCurrentImage();
        final View view = vis == null ? null : vis.getView();
        final ImgView2 v = view instanceof ImgView2 ? (ImgView2) view : null;
        if (v == null || v.getCurrentFramePresentationState() == null) {
            return false;
        } else {
            return v.getCurrentFramePresentationState().getForceLUT();
        }
    }

    @Override
    protected boolean isEnabledImpl() {
        final VisData vis = AbstractPDataAction.getCurrentImage(); 
        if (vis == null) {
            return false;
        }
        View v = vis.getView();
        if (v instanceof ImgView2) {
            return ((ImgView2)v).hasColorPalette();
        } else {
            return false;
        }
    }

    @Override
    public String getGroupName() {
        return "INTERNAL";
    }

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getToolTipText() {
        return null;
    }

}
