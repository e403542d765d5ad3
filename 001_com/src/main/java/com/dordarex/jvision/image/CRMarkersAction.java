package com.dordarex.jvision.image;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseModeFillActionProvider;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

/**
 * Provides the actions to add a left or right marker, enabled for CR images only. Performing one of them sets the
 * matching submode (left or right) of the Fill mouse mode and switches to Fill mode, so the marker can be added to
 * the currently selected CR image.
 */
public class CRMarkersAction implements PActionProvider {
	public static final String LEFT_MARKER = "LEFT_CR_MARKER"; //$NON-NLS-1$

	public static final String RIGHT_MARKER = "RIGHT_CR_MARKER"; //$NON-NLS-1$

	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<PAction>();
		// The left action is added before the right one, and the menu order follows the list
		// order.
		actions.add(new CRMarkerAction(false));
		actions.add(new CRMarkerAction(true));
		return actions;
	}

	private static class CRMarkerAction extends AbstractPAction {

		private boolean right;

		public CRMarkerAction(boolean right) {
			this.right = right;

		}

		public String getCaption() {
			if (right) {
				return Messages.getString("ImgView2.AddRightMarker"); //$NON-NLS-1$
			} else {

				return Messages.getString("ImgView2.AddLeftMarker"); //$NON-NLS-1$
			}
		}

		public String getGroupName() {

			return "INTERNAL";
		}

		public String getID() {
			if (right) {
				return RIGHT_MARKER;
			} else {
				return LEFT_MARKER;
			}
		}

		public String getToolTipText() {
			return null;
		}

		@Override
		protected boolean isEnabledImpl() {
			VisData vis = AbstractPDataAction.getCurrentImage();
			if (vis == null)
				return false;

			// Only CR images enable the marker actions; with no current image both stay disabled.
			return vis.getImageInformation().getImageClass() == IImageInformation.ImageClass.CR;
		}

		public boolean perform(Component uiComponent) {
			// Listeners are notified before the display is checked, so they are told of the
			// attempt even when there is no current display and the method returns false.
			notifyActionPerformed();
			// first of all, we set the submode of the mouse mode
			VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
			if (display == null)
				return false;

			// The submode is set on the display's mouse mode info before Fill mode is entered, so
			// Fill mode starts with the left or right marker already chosen.
			MouseSubModes subMode = right ? MouseSubModes.RIGHT : MouseSubModes.LEFT;

			IMouseModeInfo mouseMode = display.getData().getDisplayPlugin().getMouseModeInfo();
			mouseMode.setSubMode(subMode);
			// lastly, always go back into fill mode if one wasn't set, so the user can actually draw the marker.
			PAction fillAction = PActionRegistry.getAction(MouseModeFillActionProvider.getIDForMode(MouseModeFillActionProvider.FillMode.Normal));
			// Fill mode is only performed when it is not already selected, so an active Fill mode
			// is kept rather than toggled.
			if (!fillAction.isSelected()) {
				fillAction.perform(null);
			}
			return true;
		}

	}
}
