package com.dordarex.jvision.renderer;

import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationState;
import com.renvorio.pacs.impaxee.presentationstate.IPresentationStateProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.jvision.image.DoubleDimension;
import com.dordarex.jvision.image.MousePositionDestination;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.ImageDef;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.List;

/**
 * Offers some ILeafRenderer additions to be able to access pixel data instead of just rgb image data.
 *
 */
public interface IRDCRenderer extends ILeafRenderer, IWindowableRenderer, IMatchSizeRenderer, MousePositionDestination, IPresentationStateProvider {

    /**
     * Controls how the image is fitted into the display area; getAreaFitHandler may return null.
     */
    public void setAreaFitHandler(AreaFitHandler areaFitHandler);

    public DoubleDimension getDefaultDisplayedAreaSize();

    /**
     * Source of the raw pixel data that FusionNode.getRaw reads through an accessor it closes
     * after use.
     */
    public RawDataContainer getRawDataContainer();

    public IFramePresentationState getCurrentFramePresentationState();

    /**
     * @param number   needed to get the actual presentationState and the LUT from the presentationState. if less then or equal to 0, we get
     *                 the presentationState of the first frame of the series.
     */
    public IPresentationState getPresentationState(int number, int stateIdx);

    /**
     * Returns the PresentationLUT defined in the current presentation state if available.
     *
     * @return PresentationLUT from the presentation state of if not available then the DefaultPresentationLUT
     */
    public PresentationLUT getPresentationLUT();

    public void clearPresentationState(IFramePresentationState framePresentationState);

    public List<PresentationObject> applyPresentationState(IFramePresentationState framePresentationState);

    public void setBorderLockMode(boolean mode);

    public boolean isBorderLockMode();

    public ImageDef getActiveImageDef();

    /**
     * Renders into the holder's int buffer. iofs is the start offset and iline the line stride, in
     * elements.
     */
    public void paint(RGBBufferedImageHolder holder, int w, int h, int iofs, int iline, boolean refresh);

    public void clearWindowingCache();

    /**
     * awaitImageLoaded blocks until isImageLoaded would return true.
     */
    public boolean isImageLoaded();

    public void awaitImageLoaded();

    public void initValueMappings(final VisDisplay2 visDisplay);

    public boolean startRectangleZoom();

    public IRDCRenderer disableFreeRotation();

    public void centerZoomStart();

    /**
     * Called repeatedly between centerZoomStart and centerZoomEnd with the current scale.
     */
    public void centerZoomProgress(double dNewScale, View ownerView);

    public void centerZoomEnd(double dNewScale, View ownerView);

    /**
     * imageDelta is an offset in image coordinates; the return value says whether the viewport
     * center was restored.
     */
    public boolean restoreViewportCenterAfterZoom(double[] imageDelta);

}
