package com.dordarex.jvision.overlay.action;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewMouseHandler;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.util.message.Message;

import java.awt.Component;

/**
 * Abstract base class for {@link PAction}s acting on overlays.
 * 
 * <p>
 * The actions of this type consider the selected (and in consequence also
 * active) overlay in the active image position as the target to perform the
 * action on. This can e.g. be used to delete, rename or clear the overlay.
 * Subclasses need to implement the {@link PAction} interface (some implementing
 * method are already implemented here) and the
 * {@link #performImpl(PresentationObject)} method used by the interface
 * {@link IPresentationObjectAction}.
 * 
 * @see IPresentationObjectAction
 */
abstract class AbstractSelectedOverlayAction extends AbstractPAction implements IPresentationObjectAction {

    // ############################################################ IPAction

    @Override
    public String getGroupName() {
        return MARKUPS_GROUP;
    }

    @Override
    protected boolean isEnabledImpl() {
        // The action is enabled only when the current image has an active overlay that this action
        // supports.
        return isEnabled(AbstractPDataAction.getCurrentImage());
    }

    @Override
    public boolean isEnabled(VisData vis) {
        PresentationObject po = getPresentationObject(vis);
        return po != null && isSupported(po);
    }

    @Override
    public boolean perform(Component uiComponent) {
        // The return is always true: failures are reported to the user through an error message
        // inside perform, not through the result.
        perform(getPresentationObject());
        return true;
    }

    // ############################################ IPresentationObjectAction

    /**
     * Performs this action on the given {@link PresentationObject}.
     * 
     * @param overlay
     *            the {@link PresentationObject}; if <code>null</code> or not
     *            supported, an error message is shown instead
     */
    @Override
    public void perform(PresentationObject overlay) {
        // The listeners are notified before any check, so a null or unsupported overlay still
        // counts as a performed action even though only an error is shown.
        notifyActionPerformed();
        if (overlay == null) {
            Message.error(Messages.getString("AbstractSelectedOverlayAction.Error.NoOverlaySelected.Title"),
                    Messages.getString("AbstractSelectedOverlayAction.Error.NoOverlaySelected.Msg"));
        } else if (!isSupported(overlay)) {
            StringBuilder msg = new StringBuilder();
            msg.append(Messages.getString("AbstractSelectedOverlayAction.Error.UnsupportedOverlaySelected.Msg1"));
            msg.append('\n');
            msg.append('\n');
            // The second message line is looked up under the concrete subclass's simple name, so
            // each subclass needs its own "<SimpleName>.Error.UnsupportedOverlaySelected.Msg2"
            // entry.
            msg.append(Messages.getString(getClass().getSimpleName() + ".Error.UnsupportedOverlaySelected.Msg2"));

            Message.error(Messages.getString("AbstractSelectedOverlayAction.Error.UnsupportedOverlaySelected.Title"), msg.toString());
        } else {
            performImpl(overlay);
        }

    }

    /**
     * Implementation of {@link #perform(PresentationObject)} after making check
     * that the overlay is not <code>null</code> and
     * {@link #isSupported(PresentationObject)} is <code>true</code>.
     * 
     * @param overlay
     *            the {@link PresentationObject} on which to perform the action.
     */
    protected abstract void performImpl(PresentationObject overlay);

    // ############################################################# PRIVATE

    /**
     * Utility method.
     * 
     * @return the active or selected overlay, or <code>null</code>
     */
    static PresentationObject getPresentationObject() {
        return getPresentationObject(AbstractPDataAction.getCurrentImage());
    }

    /**
     * Returns null when there is no image, no view, or the view's mouse handler is not a
     * ViewMouseHandler, since only that handler exposes the active overlay.
     */
    private static PresentationObject getPresentationObject(VisData visData) {
        if (visData != null) {
            View view = visData.getView();
            if (view != null && view.getMouseHandler() instanceof ViewMouseHandler) {
                ViewMouseHandler handler = (ViewMouseHandler) view.getMouseHandler();
                return handler.getActivePO();
            }
        }
        return null;
    }

}
