/*
 * Provides a per-display selectable action that switches a display to the normal fit zoom mode.
 * The outer data action creates one inner action for each scope and provider. The inner action
 * reports itself as selected when the renderer of the provider's first vis data uses a
 * FullVisualFitHandler. Its perform turns off magnifiers and hands the mode change to ZoomUtils.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.util.List;

/**
 * Sets the zoom mode to normal.
 *
 */
public class ZoomModeNormalDataAction extends AbstractPDataAction {

	public static final String ID = "ZOOM_NORMAL";
	
	private class ZoomModeNormalAction extends SelectableInnerPAction {

		public ZoomModeNormalAction(PDataScope scope, PDataProvider provider) {
			super("zoom.svg", scope, provider);
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public boolean isSelectedImpl() {
			// Selection is derived from the live renderer state rather than stored in the action.
			AreaFitHandler vpHandler = getZoomHandler();
			if (vpHandler == null) {
				return false;
			}
			return vpHandler instanceof FullVisualFitHandler;
		}
		
		/**
		 * Looks only at the first vis data. It returns null when there is no provider, no vis
		 * data, or a renderer that is not an IRDCRenderer, and isSelectedImpl treats null as
		 * unselected.
		 */
		private AreaFitHandler getZoomHandler() {
			if (provider == null) {
				return null;
			}
			List<VisData> viss = provider.getVisDatas();
			if (viss.isEmpty()) {
				return null;
			}
			Renderer r = viss.get(0).getView().getRenderer();
			if (r instanceof IRDCRenderer) {
				return ((IRDCRenderer) r).getAreaFitHandler();
			}
			return null;
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("FixedActions.zoom.zoomModeNormal.ToolTip");
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			List<VisDisplay2> displays;
			// A non-null scope takes precedence over the provider as the source of displays.
			if (scope != null) {
				displays = AbstractPDataAction.getVisDisplays(scope);
			} else {
				displays = provider.getVisDisplays();
			}
			// Only a single target display is handled; zero or several displays make the action do
			// nothing and return false.
			if (displays.size() != 1) {
				return false;
			}
			// Every view's magnifier is turned off before the fit mode changes.
			ZoomUtils.ensureDeactivatedMagnifyingGlass(displays.get(0));
			ZoomUtils.setZoomMode(displays.get(0), ZoomMode.NORMAL);
			return true;
		}
	}
	
	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new ZoomModeNormalAction(scope, dataProvider);
	}

	@Override
	public PDataScope[] getAvailableScopes() {
		return new PDataScope[] { PDataScope.CurrentDisplay };
	}

	@Override
	public String getID() {
		return ID;
	}
}
