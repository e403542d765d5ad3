/*
 * Applies zoom modes to displays and keeps their stored mode and zoom action selection in step.
 * setZoomMode picks a fit handler for the mode and dispatches it to the display in a zoom mode
 * event. It then records the mode through setDisplayZoomMode, which fires selection changes on the
 * normal, pixel and true-size actions. Whether true size is permitted is decided once, when the
 * class is loaded, from the availability of the current-display true-size action.
 */
package com.dordarex.jvision.toptoolbar;

import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.event.TEventDispatch;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.OutputDeviceMetric;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.Collections;

public class ZoomUtils {

	/**
	 * Evaluated once at class initialisation; later configuration changes do not update it.
	 */
	private static boolean trueSizeAllowed = PActionRegistry.getDataAction(ZoomModeTrueSizeDataAction.ID, PDataScope.CurrentDisplay).isAvailable();

	private static final ALogger log = ALogger.getLogger(ZoomUtils.class);

	public static boolean isTrueSizeZoomAllowed() {
		return trueSizeAllowed;
	}

	/**
	 * Applies the zoom mode to the display and stores it in the display data.
	 */
	public static void setZoomMode(VisDisplay2 display, ZoomMode mode) {
		// Displays without data are left untouched: no event is sent and no mode is stored.
		if (!display.hasData())
			return;

		AreaFitHandler vpHandler = null;
		TEvent te = new TEvent();
		te.id = TEvent.EVENTID_ZOOM_MODE;
		if (ZoomMode.NORMAL == mode) {
			vpHandler = new FullVisualFitHandler(OutputDeviceMetric.screen);
		} else if (ZoomMode.TRUESIZE == mode) {
			if (trueSizeAllowed) {
				vpHandler = new TrueSizeFitHandler();
			} else {
				// true size not possible
				vpHandler = new FullVisualFitHandler(OutputDeviceMetric.screen);
			}
		} else if (ZoomMode.PIXELIDENTITY == mode) {
			vpHandler = new PixelIdentityFitHandler();
		}

		// When TRUESIZE is not permitted, only an error is logged and no event is dispatched. The
		// mode is still recorded below.
		if (mode == ZoomMode.TRUESIZE && !trueSizeAllowed) {
			log.error("Cannot switch to true size zoom. Please make sure that the physical height and width of a screen pixel are defined.");
		} else {
			TEventDispatch.sendEvent(Collections.singletonList(display), te, vpHandler, false);		
		}
		
		setDisplayZoomMode(display, mode);		
	}

	/**
	 * Maps a fit handler back to a mode. TrueSizeFitHandler gives TRUESIZE and
	 * PixelIdentityFitHandler gives PIXELIDENTITY. Anything else, including FullVisualFitHandler
	 * or null, gives NORMAL.
	 */
	public static ZoomMode viewportHandlerToZoomMode(AreaFitHandler vph) {

		// simply classify as NORMAL for all the others
		if (vph instanceof TrueSizeFitHandler) {
			return ZoomMode.TRUESIZE;
		}
		if (vph instanceof PixelIdentityFitHandler) {
			return ZoomMode.PIXELIDENTITY;
		}
		return ZoomMode.NORMAL;
	}

	public static void setDisplayZoomMode(VisDisplay2 display, ZoomMode mode) {
		// All three actions are notified, not just the one for the new mode, because entering one
		// mode deselects another. Each call is guarded because a display may not hold that action.
		display.getData().setZoomMode(mode);

		// update the state of the corresponding zoom mode actions
		if (display.hasAction(ZoomModeTrueSizeDataAction.ID)) {
			display.getAction(ZoomModeTrueSizeDataAction.ID).fireSelectionChanged();
		}
		
		if (display.hasAction(ZoomModeNormalDataAction.ID)) {
			display.getAction(ZoomModeNormalDataAction.ID).fireSelectionChanged();
		}
		
		if (display.hasAction(ZoomModePixelDataAction.ID)) {
			display.getAction(ZoomModePixelDataAction.ID).fireSelectionChanged();
		}
	}
	
	/**
	 * Disables a magnifying glass on the passed display. Takes care to apply
	 * to each view of the display (i.e. if this is a filmstrip display)
	 * 
	 * @param visDisplay the display
	 */
	static void ensureDeactivatedMagnifyingGlass(VisDisplay2 visDisplay) {
		for (Vis2 el : visDisplay.getVisViews()) {
			View view = el.getView();
			if (view instanceof ImgView2) {
				ImgView2 imgView2 = (ImgView2) view;
				if (imgView2.isMagnifierOn()) {
					imgView2.disableMagnifyingGlass();
				}
			}
		}		
	}
}
