/*
 * Builds presentation-state content from the live state of an RDC renderer: the abstract base asks
 * for the displayed area, spatial transformation, overlays, windowing and presentation LUT, and
 * each is read from the renderer at that moment. The palette-color check runs in the super call,
 * before the renderer field is set, so it works on the constructor argument.
 * createDisplayedAreaImpl is the involved part: it takes corners from the whole image or from the
 * current view, may fold wrapped corners in border-lock mode, then maps the renderer's fit handler
 * to a presentation size mode and fills spacing and aspect ratio.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IDisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.image.fithandler.PixelIdentityFitHandler;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.renderer.IRDCRenderer;

import java.util.List;
import java.util.Set;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class RDCPresentationState extends AbstractPresentationState {

	/**
	 * Relative slack for the border-lock check: the corner sum must be within 1% of the
	 * untransformed width or height.
	 */
	private static final double FLOATING_POINT_TOLERANCE = 0.01;
	
	protected final IRDCRenderer renderer;

	public RDCPresentationState(IRDCRenderer rdcRenderer, Set<View.CAPTURE_STATES> captureStates) {
		super(captureStates, hasColorLUT(rdcRenderer));
		this.renderer = rdcRenderer;
	}

	/**
	 * True only when the red, green and blue palette color LUT descriptors are all in the image
	 * dataset; any one missing gives false.
	 */
	private static boolean hasColorLUT(IRDCRenderer rdcRenderer) {
		Attributes dcm = rdcRenderer.getImageInformation().getDataset();
		return dcm.contains(Tag.BluePaletteColorLookupTableDescriptor) && dcm.contains(Tag.GreenPaletteColorLookupTableDescriptor) && dcm.contains(Tag.RedPaletteColorLookupTableDescriptor);
	}

	/**
	 * Accepts a frame only when its SOP class UID resolves to the Image base type.
	 */
	public static boolean isSupported(IFrameObjectData imageFrame) {
		return UIDUtilities.getBaseType(imageFrame.getSOPClassUID()) == UIDType.Image;
	}

	@Override
	protected IFrameObjectData getFrameData() {
		return renderer.getFrameObjectData();
	}

	protected ImageDef getActiveImageDef() {
		return renderer.getActiveImageDef();
	}

	@Override
	public boolean isIndexedColor() {
		// Indexed color applies only when the superclass reports it and the current frame
		// presentation state (or, without one, the one stored with the frame data) forces the LUT.
		if (!super.isIndexedColor()) {
			return false;
		}
		IFramePresentationState fpss = this.getCurrentPresentationState();
		if (fpss == null) {
			fpss = renderer.getFrameObjectData().getFramePresentationState();
		}
		return fpss.getForceLUT();
	}	
	
	private IFramePresentationState getCurrentPresentationState() {
		return renderer.getCurrentFramePresentationState();
	}

	@Override
	protected DisplayedArea createDisplayedAreaImpl() {
		IImageState imageState = renderer.getImageState();
		SpacingDef currentSpacingDef = imageState.getCurrentSpacingDef();

		ImageDef activedef = getActiveImageDef();

		AreaFitHandler vpHandler = renderer.getAreaFitHandler();
		PresentationStateImageBounds displayedArea;
		// With the default view the whole image is used: bounds from 1,1 to row count and column
		// count, mapped through the active image's transformation. Any other view takes its
		// corners from what is currently on screen.
		if (isDefaultDisplayedArea()) {
			displayedArea = new PresentationStateImageBounds(1, 1, activedef.getRowCount(), activedef.getColumnCount()).transform(activedef);
		} else {
			displayedArea = getTopLeftBottomRightCorners();
		}
		
		int tlhcx = displayedArea.left;
		int tlhcy = displayedArea.top;
		int brhcx = displayedArea.right;
		int brhcy = displayedArea.bottom;
		
		// In border-lock mode a corner may come out negative while the two x (or y) values still
		// add up to the untransformed width (or height). Such a pair is folded so the negative
		// side becomes 0 and its amount moves to the other: with 512 columns, left -10 and right
		// 522 sum to 512, within 5.12, so they become left 0 and right 512.
		if(renderer.isBorderLockMode()) {
			int uColumns = activedef.getUntransformedColumns();
			int uRows = activedef.getUntransformedRows();

			if((tlhcx < 0) && (Math.abs(brhcx+tlhcx-uColumns) < FLOATING_POINT_TOLERANCE*uColumns)) {
				brhcx = brhcx+tlhcx;
				tlhcx = 0;
			}
			else if((brhcx < 0) && (Math.abs(brhcx+tlhcx-uColumns) < FLOATING_POINT_TOLERANCE*uColumns)) {
				tlhcx = tlhcx+brhcx;
				brhcx = 0;
			}
			if((tlhcy < 0) && (Math.abs(brhcy+tlhcy-uRows) < FLOATING_POINT_TOLERANCE*uRows)) {
				brhcy = brhcy+tlhcy;
				tlhcy = 0;
			}
			else if((brhcy < 0) && (Math.abs(brhcy+tlhcy-uRows) < FLOATING_POINT_TOLERANCE*uRows)) {
				tlhcy = tlhcy+brhcy;
				brhcy = 0;
			}
		}
		DisplayedArea da = new DisplayedArea();
		da.setDisplayedAreaTopLeftHandCorner(new int[]{tlhcx, tlhcy});
		da.setDisplayedAreaBottomRightHandCorner(new int[]{brhcx, brhcy});

		// Spacing is ordered row (Y) then column (X).
		double[] pixelSpacing = {currentSpacingDef.getDataPixelSizeY(), currentSpacingDef.getDataPixelSizeX()};

		// Only the three known fit handlers set a size mode; any other handler leaves it null.
		// True size also records the pixel spacing, and pixel identity records a magnification of
		// 1.0.
		PresentationSizeMode psm = null;
		if (vpHandler instanceof TrueSizeFitHandler) {
			psm = PresentationSizeMode.TrueSize;
			da.setPresentationPixelSpacing(pixelSpacing);
		} else if (vpHandler instanceof PixelIdentityFitHandler) {
			psm = PresentationSizeMode.Magnify;
			da.setPresentationPixelMagnificationRatio(1.0f);
		} else if (vpHandler instanceof FullVisualFitHandler) {
			psm = PresentationSizeMode.ScaleToFit;
		}
		da.setPresentationSizeMode(psm);

		// Spacing is also written whenever the current size unit is not pixels, whatever the size
		// mode.
		if (currentSpacingDef.getSizeUnit() != SpacingDef.Unit.pix) {
			da.setPresentationPixelSpacing(pixelSpacing);
		}

		int[] aspectRatio = null;
		IFramePresentationState fpss = getCurrentPresentationState();

		// As in isIndexedColor, without a current frame state the one stored with the frame data
		// is used.
		if (fpss == null) {
			fpss = renderer.getFrameObjectData().getFramePresentationState();
		}

		IDisplayedArea dispArea = fpss.getDisplayedArea();
		if (dispArea != null) {
			aspectRatio = dispArea.getPresentationPixelAspectRatio();
			if (aspectRatio != null && pixelSpacing[0] == 1 && pixelSpacing[1] == 1) {
				pixelSpacing = null;
			}
		}

		// For pixel units, an aspect ratio from the existing displayed area wins. Without one,
		// scale-to-fit and magnify get 1:1, while true size or a null mode get none.
		if (currentSpacingDef.getSizeUnit() == SpacingDef.Unit.pix) {
			if (aspectRatio != null) {
				da.setPresentationPixelAspectRatio(aspectRatio);
			} else if (psm == PresentationSizeMode.ScaleToFit || psm == PresentationSizeMode.Magnify) {
				da.setPresentationPixelAspectRatio(new int[]{1, 1});
			}
		}
		return da;
	}

	/**
	 * The view counts as default only when the transformed viewport center is exactly (0.5, 0.5)
	 * and the fit handler reports its default zoom; any pan or zoom leads to the on-screen corners
	 * instead.
	 */
	protected boolean isDefaultDisplayedArea() {
		double[] vpc = getActiveImageDef().getTransformedViewportCenter();
		return vpc[0] == 0.5 && vpc[1] == 0.5 && renderer.getAreaFitHandler().isDefaultZoomFactor();
	}
	
	protected PresentationStateImageBounds getTopLeftBottomRightCorners() {
        AreaFitHandler vpHandler = renderer.getAreaFitHandler();
        // Scale-to-fit handlers compute the displayed area themselves from the active image
        // definition.
        if (vpHandler instanceof FullVisualFitHandler) {
        	return ((FullVisualFitHandler) vpHandler).getDisplayedAreaForPS(getActiveImageDef());
        }

        IImageState imageState = renderer.getImageState();
		double[] screenCoords = { 0, 0 };
		double[] imageCoords = { 0, 0 };

		// Maps the view's top-left screen point, then the point one view width and height further,
		// into image coordinates, rounding each to whole pixels.
		imageState.screenToImage(screenCoords, imageCoords, null);

		int left = (int) Math.round(imageCoords[0]);
		int top = (int) Math.round(imageCoords[1]);

		screenCoords[0] += imageState.getViewWidth();
		screenCoords[1] += imageState.getViewHeight();

		imageState.screenToImage(screenCoords, imageCoords, null);

		int right = (int) Math.round(imageCoords[0]);
		int bottom = (int) Math.round(imageCoords[1]);

		// convert back from 0-based to 1-based
		top++;
		left++;

		// Bounds are passed in top, left, bottom, right order.
		return new PresentationStateImageBounds(top, left, bottom, right);
	}
    
	@Override
	protected SpatialTransformationModule createSpatialTransformationModuleImpl() {
		// The spatial transformation is produced by the active image definition's own conversion.
		return getActiveImageDef().toSpatialTransformationModule();
	}
	
	@Override
	protected List<Overlay> getOverlays() {
		return renderer.getOverlays();
	}

	@Override
	protected WindowHandlerBase getWindowHandler() {
		return renderer.getWindowHandler();
	}
	
	@Override
	protected PresentationLUT getPresentationLUTImpl() {
		return renderer.getPresentationLUT();
	}
}
