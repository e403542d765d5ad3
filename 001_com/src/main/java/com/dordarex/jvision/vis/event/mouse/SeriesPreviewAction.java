/*
 * Shows the fast series selection popup for a vis display, placed at the current pointer position.
 * The display comes from the triggering VisMouseHandler, or otherwise from the parent of the last
 * modified VisData. The popup is positioned by a synthetic click built against the triggering
 * component.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.dordarex.jvision.image.seriesselection.FastSeriesSelectionPanel;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.Component;
import java.awt.event.MouseEvent;

public class SeriesPreviewAction extends AbstractPAction {

	public static final String ID = "SERIES_PREVIEW"; //$NON-NLS-1$

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getGroupName() {
		return WORKFLOW_HANDLING_GROUP;
	}

	@Override
	public String getCaption() {
		return Messages.getString("SeriesPreviewPanel"); //$NON-NLS-1$
	}

	@Override
	public String getToolTipText() {
		return getCaption();
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		return new KeyShortcut(400, 2304);
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		VisDisplay2 visDisplay = null;
		if (uiComponent instanceof VisMouseHandler) {
			// A vis with data is made the last modified one first, so later lookups through
			// VisData.getLastModified land on the vis the user acted in.
			if (((VisMouseHandler) uiComponent).getVis().hasData()) {
				((VisMouseHandler) uiComponent).getVis().makeTheLastModified();
			}
			visDisplay = ((VisMouseHandler) uiComponent).getVis().getVisDisplay();
		} else {
			VisData lastModified = VisData.getLastModified();
			if (lastModified != null)
				visDisplay = lastModified.getParent().getVisDisplay();
		}
		if (visDisplay == null) return false;

		// The click is null when the triggering component is not showing; the result is then false
		// and no popup appears, although listeners were already notified.
		MouseEvent virtualClick = MouseUtils.generateVirtualClick(uiComponent);
		if (virtualClick != null) {
			FastSeriesSelectionPanel.showAsPopup(virtualClick, visDisplay);
		}
		return virtualClick != null;
	}
}
