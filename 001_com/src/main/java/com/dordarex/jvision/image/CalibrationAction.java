/*
 * Offers pixel-size calibration for the current image and opens the calibration dialog on one
 * calibration overlay. The action is enabled only when the current display holds data from the
 * DEFAULT or ADDSUB plugin, and the image has no region spacing but does have square pixels. When
 * performed, it collects every overlay of the current ImgView2 that implements ICalibrationData
 * and picks one of them. If none can be picked, it shows an info message instead of the dialog.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPDataAction;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.util.message.Message;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class CalibrationAction extends AbstractPAction {

	public static final String ID = "IMAGE_CALIBRATION"; //$NON-NLS-1$

	public String getCaption() {
		return Messages.getString("ImgView2.CalibratePixelSize"); //$NON-NLS-1$
	}

	public String getGroupName() {
		return IMAGE_DISPLAY_GROUP;
	}

	public String getID() {
		return ID;
	}

	public String getToolTipText() {
		return null;
	}

	@Override
	protected boolean isEnabledImpl() {
		VisDisplay2 display = AbstractPDataAction.getCurrentDisplay();
		if (display != null && display.hasData()) {
			PluginName pn = display.getData().getPlugin().getPluginName();
			if (pn == PluginName.DEFAULT || pn == PluginName.ADDSUB) {
				// Both plugin checks pass only for a display with data, so this reads the image
				// information of the current image shown there.
				IImageInformation ii = AbstractPDataAction.getCurrentImage().getImageInformation();
				boolean hasRegionSpacing = ii.hasImageRegionSpacing();
				boolean hasQuadratPixels = ImageDef.hasQuadraticPixels(ii);
				// Calibration is offered only where the image carries no spacing of its own per
				// region and its pixels are square. For example, an image with region spacing
				// stays disabled even if its pixels are square.
				return !hasRegionSpacing && hasQuadratPixels;
			}
		}
		return false;
	}

	public boolean isAvailable() {
		// The action is hidden entirely in the CD viewer and in the reduced product version,
		// whatever the current image is.
		return !Product.isCDViewer() && !Product.isReducedVersion();
	}

	public boolean perform(Component uiComponent) {
		notifyActionPerformed();

		try {
			ICalibrationData calibrationOverlay = null;
			VisData vis = AbstractPDataAction.getCurrentImage();
			if (vis == null) {
				return false;
			}
			if (!(vis.getView() instanceof ImgView2)) {
				return false;
			}

			ImgView2 view = (ImgView2) vis.getView();
			List<Overlay> calibrationDataList = new ArrayList<Overlay>();

			for (Overlay overlay : view.getOverlays()) {
				if (overlay instanceof ICalibrationData) {
					calibrationDataList.add(overlay);
				}
			}

			// A single candidate is used whether or not it is selected.
			if (calibrationDataList.size() == 1) {
				calibrationOverlay = (ICalibrationData) calibrationDataList.get(0);
			} else if (calibrationDataList.size() > 1) {
				// with several candidates, the selected one is used
				for (Overlay calibrationData : calibrationDataList) {
					// Only candidates that are also PresentationObjects can be chosen by
					// selection, and the first selected one wins; with none selected,
					// calibrationOverlay stays null.
					if (calibrationData instanceof PresentationObject) {
						if (((PresentationObject) calibrationData).isSelected()) {
							calibrationOverlay = (ICalibrationData) calibrationData;
							break;
						}
					}
				}

			}

			// The message key depends on the count: several candidates with none selected asks the
			// user to select one, while zero candidates reports that there is no calibration
			// overlay.
			if (calibrationOverlay == null) {
				Message.info(Messages.getString(calibrationDataList.size() > 1 ? "VISPOPUP_IMAGE_CALIBRATION_DLG_SELECT_OVERLAY"
						: "VISPOPUP_IMAGE_CALIBRATION_DLG_NOOVERLAY"));
			} else {
				PixelSizeCalibrationDialog.show(view, calibrationOverlay);
			}
		} catch (Exception ex1) {
		}

		// Reached after the message or the dialog and after any caught exception, so it only
		// returns false when there is no current image or its view is not an ImgView2.
		return true;
	}
}
