package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.gui.dialog.HideableDialogFactory;
import com.dordarex.jvision.image.IViewMouseHandler;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;

/**
 * Copies the active angle overlay of one view and pastes it into another view of the same display
 * set in image coordinates.
 */
public class CrossSliceAngleMeasurement {

	private final IDisplaySet sourceDisplaySet;
	private final View sourceView;
	private final IImageInformation sourceImageInformation;
	private final AngleOverlay sourceAngleOverlay;
	
	/**
	 * Source display set and image information are captured at copy time; paste compares the
	 * destination against these.
	 */
	private CrossSliceAngleMeasurement(View view, AngleOverlay toCopy) {
		super();
		sourceDisplaySet = view.getDisplayData().getDisplaySet();
		sourceView = view;
		sourceImageInformation = view.getImageInformation();
		sourceAngleOverlay = toCopy;
	}

	/**
	 * New instance with copy. If the view cotains no active AnglOverlay to copy, a warning dialog is shown
	 * and null is returned.
	 * @param view the view containing the active AngleOverlay
	 * @return the new {@link CrossSliceAngleMeasurement} instance with the active AngleOverlay, or
	 * <code>null</code> if the view contains no active AngleOverlay 
	 */
	public static CrossSliceAngleMeasurement newInstance(View view) {
		AngleOverlay toCopy = getOverlayToCopy(view);
		if (toCopy == null) {
	    	HideableDialogFactory.showWarningDialog(JVision2.getMainFrame(), Messages.getString("CrossSliceAngleMeasurement.CopyFailure.NoData"), Config.impaxee.jvision.DIALOGS.AngleCopyFailure.getKey());          //$NON-NLS-1$
	    	return null;
		}
		return new CrossSliceAngleMeasurement(view, toCopy);
	}

	/**
	 * Only an active presentation object that is an AngleOverlay qualifies; anything else yields
	 * null.
	 */
	private static AngleOverlay getOverlayToCopy(View view) {
		IViewMouseHandler handler = view.getMouseHandler();
		if (handler.getActivePO() instanceof AngleOverlay) {
			return (AngleOverlay) handler.getActivePO();
		} else {
			return null;
		}
	}
	
	/**
	 * Checks the size and orientation constraints and pastes the active AngleOverlay to the destination view
	 * if satisfied. If not, displays a warning.
	 * @param view the destination view
	 * @return <code>true</code> if the angle was pasted; <code>false</code> otherwise.
	 */
	public boolean paste(View view) {
		// Checks run in order and the first that fails picks the message key, so the order decides
		// which warning shows when several apply.
		String msgKey = null;
		IImageInformation destImageInformation = view.getImageInformation();
		IViewMouseHandler handler = sourceView.getMouseHandler();
		// An angle still being drawn in the source view is not pasted.
		if (handler.roiCreationInProgress() && sourceAngleOverlay.equals(handler.getActivePO())) {
			msgKey = "CreationStillInProgress"; //$NON-NLS-1$
		} else if (!sourceDisplaySet.equals(view.getDisplayData().getDisplaySet())) {
			msgKey = "WrongDisplaySet"; //$NON-NLS-1$
		} else if (
				sourceImageInformation.getRows() != destImageInformation.getRows()
				|| sourceImageInformation.getColumns() != destImageInformation.getColumns()) {
			msgKey = "WrongImageSize"; //$NON-NLS-1$
		} else if (DisplayLocalizerInfo.isParallel(
				sourceImageInformation.getPlaneNormalUV(),
				destImageInformation.getPlaneNormalUV())) {
			// Image coordinates can be reused as-is because equal rows, columns and parallel plane
			// normals were required above.
			PresentationObject copy = view.copyPresentationObject(sourceAngleOverlay, OverlaySynchronizationMode.IMAGE_COORDINATES);
			view.getMouseHandler().setBackgroundForPriorityHandle(copy);
			view.invalidate();
			return true;
		} else {
			msgKey = "SlicesNotParallel"; //$NON-NLS-1$
		}
		
		// The warning joins the basic message with the text for the chosen key.
		showPasteWarningDialog(Messages.getString("CrossSliceAngleMeasurement.PasteFailure.BasicMessage") + Messages.getString("CrossSliceAngleMeasurement.PasteFailure." + msgKey)); //$NON-NLS-1$ //$NON-NLS-2$
		return false;
	}
	
	public static void showPasteWarningDialog(String msg) {
		HideableDialogFactory.showWarningDialog(JVision2.getMainFrame(), msg, Config.impaxee.jvision.DIALOGS.AnglePasteFailure.getKey());           //$NON-NLS-1$
	}
}
