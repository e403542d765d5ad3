/*
 * Provides a per-display selectable action, bound to Shift+T, that toggles a display between
 * true-size zoom and normal zoom. The outer data action creates one inner action for each scope
 * and provider. The inner action is available only when a physical screen pixel width is
 * configured, and it shows as selected when the first vis data's renderer uses a
 * TrueSizeFitHandler. On perform it turns off magnifiers and lets ZoomUtils apply the mode.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.PSelectableAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.Renderer;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.util.List;

/**
 * Sets the zoom mode to true size zoom.
 *
 */
public class ZoomModeTrueSizeDataAction extends AbstractPDataAction {

	public static final String ID = "ZOOM_TRUE_SIZE";
	
	private class ZoomModeTrueSizelAction extends SelectableInnerPAction implements PSelectableAction {

		public ZoomModeTrueSizelAction(PDataScope scope, PDataProvider provider) {
			super("zoom_true_size.svg", scope, provider);
		}

		@Override
		public String getCaption() {
			return getToolTipText();
		}

		@Override
		public String getGroupName() {
			return IMAGE_DISPLAY_GROUP;
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("FixedActions.zoom.zoomModeTrueSize.ToolTip");
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			return new KeyShortcut(KeyEvent.VK_T, KeyEvent.SHIFT_MASK);
		}

		@Override
		public boolean isSelectedImpl() {
			AreaFitHandler vpHandler = getZoomHandler();
			if (vpHandler == null) {
				return false;
			}
			return vpHandler instanceof TrueSizeFitHandler;
		}
		
		/**
		 * This uses the same lookup as the other zoom actions. It returns null without a provider,
		 * without vis data, or with a renderer that is not an IRDCRenderer, and only the first vis
		 * data is used.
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

		/**
		 * Returns true if the physical screen pixel size is configured
		 * (assuming that it is the same for all displays).
		 */
		@Override
		public boolean isAvailable() {
			// Only the X size is tested, and any value above zero counts as configured; zero or a
			// negative value makes the action unavailable. ZoomUtils caches this result when its
			// class is loaded.
			return Config.impaxee.workstation.MONITORS.ScreenPixelSizeX.get() > 0;
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			List<VisDisplay2> displays;
			if (scope != null) {
				// A non-null scope takes precedence over the provider when collecting displays.
				displays = AbstractPDataAction.getVisDisplays(scope);
			} else {
				displays = provider.getVisDisplays();
			}
			if (displays.size() != 1) {
				return false;
			}
			VisDisplay2 display = displays.get(0);
			ZoomUtils.ensureDeactivatedMagnifyingGlass(display);

			// When the stored mode is already TRUESIZE, a second invocation returns to NORMAL.
			// From NORMAL or PIXELIDENTITY it switches to TRUESIZE.
			if (display.getData().getZoomMode() != ZoomMode.TRUESIZE) {
				ZoomUtils.setZoomMode(display, ZoomMode.TRUESIZE);
			} else {
				ZoomUtils.setZoomMode(display, ZoomMode.NORMAL);
			}
			return true;
		}

		@Override
		public void setSelected(boolean selected) {
			if (provider != null) {
				fireSelectionChanged();
			}
		}
	}
	
	@Override
	protected PAction createDataAction(PDataScope scope, PDataProvider dataProvider) {
		return new ZoomModeTrueSizelAction(scope, dataProvider);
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
