/*
 * Dynamic submenu listing the spacing definitions, shown as measuring units, of the current image,
 * with the one in use marked selected. Choosing an entry applies that spacing to every image on
 * the same display and then sends an image-spacing-changed event to that display.
 */
package com.dordarex.jvision.vis.menu;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.vis.VisData;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class MeasuringUnitSelector extends AbstractDynamicGroupPAction {

	public static final String ID = "MEASURING_UNITS";

	@Override
	public PAction[] createSubactions() {
		VisData vis = AbstractPDataAction.getCurrentImage();
		if (vis == null)
			return new PAction[0];

		List<PAction> actions = new ArrayList<PAction>();
		IImageState imagestate = vis.getView().getImageState();
		SpacingDef current = imagestate.getCurrentSpacingDef();
		for (SpacingDef sd : imagestate.spacingDefs()) {
			actions.add(new MeasuringUnitAction(vis.getView(), sd, current == sd));
		}
		return actions.toArray(new PAction[actions.size()]);
	}

	private static class MeasuringUnitAction extends AnonymousPAction {

		private SpacingDef spacing;
		private View view;
		/**
		 * A snapshot taken when the menu is built; it does not follow later spacing changes.
		 */
		private boolean selected;

		public MeasuringUnitAction(View view, SpacingDef spacing, boolean selected) {
			this.view = view;
			this.spacing = spacing;
			this.selected = selected;
		}

		@Override
		public boolean isSelected() {
			return selected;
		}

		@Override
		public String getCaption() {
			// The caption is the spacing definition's own toString text.
			return spacing.toString();
		}

		@Override
		public boolean isSelectable() {
			return true;
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed(ID);

			// Every image on the view's display gets the chosen spacing, not only the image the
			// menu was opened on.
			for (VisData el : view.getDisplay().getVis())
				el.getView().getImageState().selectCurrentSpacingDef(spacing);
			// The event carries the spacing the view reports after selection, not the chosen
			// object itself.
			SpacingDef currentSpacingDef = view.getImageState().getCurrentSpacingDef();
			TEvent t = new TEvent(TEvent.EVENTID_IMAGE_SPACING_CHANGED);
			t.source = null;
			TEventDispatch.sendEvent(view.getDisplay(), t, currentSpacingDef, false);
			return true;
		}

	}

	@Override
	public boolean isUpdatingListeners() {
		return false;
	}

	@Override
	public String getCaption() {
		return Messages.getString("ImageSettings.MeasuringUnit");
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

}
