/*
 * Selectable action that switches the current display's synchronization between using location
 * information and syncing image by image. Its state is not stored here but read live from the
 * current display's synchronization manager. Performing it toggles that manager's setting and then
 * notifies listeners.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;

public class SynchronizeByImagePosition extends SelectablePAction {

	public static final String ID = "SYNCHRONIZE_IMAGE_BY_IMAGE";

	@Override
	public String getCaption() {
        return Messages.getString("SynchronizeByImagePosition.SynchronizeImageByImage"); //$NON-NLS-1$
	}

	@Override
	protected boolean isEnabledImpl() {
		// Needs a current display with synchronized data that has location information.
		VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
		return display != null && display.hasSynchronizedData() && display.getSynchronizationManager().hasLocationInformation();
	}

	@Override
	public boolean isUpdatingListeners() {
		return false;
	}

	@Override
	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getToolTipText() {
		return null;
	}

    @Override
    public boolean isEnabled(VisData current) {
        // For a given data item, this also requires that the item's display is synchronized, on
        // top of the current-display checks of isEnabled().
        return isEnabled() && current.getParent().getVisDisplay().isSynchronized();
    }

    @Override
    public boolean perform(Component uiComponent) {
        notifyActionPerformed();
        // Notifies before toggling; fireSelectionChanged then makes listeners read the new state
        // back through isSelected.
        AbstractPDataAction.getCurrentDisplay().getSynchronizationManager().toggleUseLocationInformation();
        fireSelectionChanged();
        return true;
    }

    @Override
	public boolean isSelected() {
		// Inverted: selected means sync by image position, that is, location information is not
		// used. Not selected without a current display.
		VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
		return display != null && !display.getSynchronizationManager().isUsingLocationInformation();
	}

}
