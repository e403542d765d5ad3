/*
 * Copies the selected overlay of the active image to other displays, as a Shift+D action in the
 * markups group. The inherited perform path shows an error when nothing is selected or the overlay
 * is unsupported, and calls performImpl only otherwise. That is why performImpl can cast to
 * SyncablePresentationObject without a check.
 */
package com.dordarex.jvision.overlay.action;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.SyncablePresentationObject;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.message.Message;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

/**
 * Action used to copy the active overlay to other images.
 * 
 *
 * @see SyncablePresentationObject
 */
public class MultiSeriesOverlayCopyAction extends AbstractSelectedOverlayAction {

    // ############################################################## CONSTS

    public static final String ID = "OVERLAY_COPY";

    // ############################################################# PUBLIC

    // ############################################## Overridden from PAction

    @Override
    public String getID() {
        return ID;
    }

    @Override
    public String getCaption() {
        return Messages.getString("MultiSeriesOverlayCopyAction.Caption");
    }

    @Override
    public String getToolTipText() {
        return Messages.getString("MultiSeriesOverlayCopyAction.ToolTip");
    }

    @Override
    public KeyShortcut getDefaultShortcut() {
        return new KeyShortcut(KeyEvent.VK_D, InputEvent.SHIFT_MASK);
    }

    @Override
    public boolean isEnabled(VisData vis) {
        // super.isEnabled returns false for a null vis, because then no overlay is found. So
        // below, vis and its view are both non-null.
        if (!super.isEnabled(vis))
            return false;
        // The image must be 2D and carry a frame of reference UID.
        IImageInformation ii = vis.getView().getImageInformation();
        return ii != null && !ii.is3D() && ii.getFrameOfReferenceUID() != null;
    }

    // #################################### Overridden from AbstractSelectedOverlayAction

    @Override
    public boolean isSupported(PresentationObject overlay) {
        // Overlays whose synchronization is already enabled are refused, as are overlays of any
        // other type.
        return overlay instanceof SyncablePresentationObject
                && !((SyncablePresentationObject) overlay).isSynchronizationEnabled();
    }

    @Override
    protected void performImpl(PresentationObject overlay) {
        // A false return from copyToOtherDisplays is reported with the no-destination error.
        if (!overlay.getView().copyToOtherDisplays((SyncablePresentationObject) overlay)) {
            Message.error(Messages.getString("MultiSeriesOverlayCopyAction.Error.NoDestination.Title"),
                    Messages.getString("MultiSeriesOverlayCopyAction.Error.NoDestination.Msg"));
        }
    }

}
