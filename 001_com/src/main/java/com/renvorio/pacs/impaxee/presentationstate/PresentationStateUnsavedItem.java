/*
 * Presents one display's unsaved presentation state as an entry in the unsaved-items list. It
 * supplies a shared icon, a localized name built from the screen and display numbers, the Markups
 * category and a log description. When the entry is chosen for saving, newSaveItem wraps the
 * display's vis in a store panel.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.save.ISaveItem;
import com.renvorio.pacs.impaxee.save.ISaveItemFactory;
import com.renvorio.pacs.impaxee.save.UnsavedDataTypes;
import com.dordarex.jvision.vis.PresentationStateStorePanel;
import com.dordarex.jvision.vis.VisDisplay2;

import javax.swing.Icon;

public class PresentationStateUnsavedItem implements ISaveItemFactory {

    private static final Icon ICON = IAIconFactory.DEFAULT_FACTORY.loadIcon("neutral_presstate_hr.svg");
	
    private final VisDisplay2 display;
    private final int screenId;
    private final int displayId;
    
	public PresentationStateUnsavedItem(VisDisplay2 vis, int screenId, int displayId) {
		this.display = vis;
		this.screenId = screenId;
		this.displayId = displayId;
	}

	@Override
	public Icon getIcon() {
		return ICON;
	}

	@Override
	public String getVisibleName() {
        StringBuilder name = new StringBuilder();
        name.append(Messages.getString("UnsavedItems.PresentationState.Name.Prefix"));
        name.append(" (");
        name.append(Messages.getString("UnsavedItems.PresentationState.Name.Screen"));
        name.append(' ');
        // Screen and display ids are shown 1-based, so screenId 0 with displayId 2 reads as
        // "Screen 1, Display 3" with the localized words.
        name.append(screenId + 1);
        name.append(", ");
        name.append(Messages.getString("UnsavedItems.PresentationState.Name.Display"));
        name.append(' ');
        name.append(displayId + 1);
        name.append(')');
        return name.toString();
	}

	@Override
	public UnsavedDataTypes getType() {
		return UnsavedDataTypes.Markups;
	}

	@Override
	public ISaveItem newSaveItem(IPatientRepresentation patRep) {
		return new PresentationStateStorePanel(display.getVis());
	}

	@Override
	public String toLoggingString() {
	    // The log text reuses the factory's study-date and series-number description, taken from
	    // the series that owns the display's first frame.
	    return TemporaryPresentationStateUnsavedItemFactory.getPresentationStateDescription(display.getFirstVis().getFrameData().getParent());
	}
}
