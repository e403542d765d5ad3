/*
 * Builds the DICOM presentation-state pieces for one displayed frame: referenced image, LUTs,
 * spatial transformation, displayed area and graphic annotations. Subclasses supply frame data,
 * overlays, window handler and the raw module builders; this class gates the optional modules on
 * the capture states given at construction, returning null when a state is absent. Graphic
 * annotations group the visible ROI overlays into one annotation per graphic layer, appending new
 * layers to the caller's list as needed.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.impaxee.gsts.GrayScaleTransformationSequence;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.RescaleType;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.TextObject;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.WindowDef;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.overlay.IGraphicObjectContainer;
import com.dordarex.jvision.overlay.ITextObjectContainer;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayConfig;
import com.dordarex.jvision.overlay.PresentationObject;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractPresentationState implements IPresentationState {

    /**
     * Name of the default graphic layer and prefix of the per-color layers, such as ROI1.
     */
    public static final String LAYER_NAME = "ROI";

    /**
     * Aspects to capture: ZOOM_PAN, TRANSFORMATION, INVERT and WINDOW_LEVEL each enable one
     * optional module below.
     */
    private final Set<View.CAPTURE_STATES> captureStates;
    private final boolean hasColorLUT;
    /**
     * Next number tried for a per-color layer name; reset to 1 by each getGraphicAnnotations call
     * and advanced by setGraphicLayerColorAndName.
     */
    private int layerCounter;

    protected AbstractPresentationState(Set<View.CAPTURE_STATES> captureStates, boolean hasColorLUT) {
        this.captureStates = captureStates;
        this.hasColorLUT = hasColorLUT;
    }

    protected abstract IFrameObjectData getFrameData();

    @Override
    public boolean isIndexedColor() {
        return hasColorLUT;
    }

    @Override
    public DisplayedArea createDisplayedArea() {
        if (!captureStates.contains(View.CAPTURE_STATES.ZOOM_PAN)) {
            return null;
        }
        return createDisplayedAreaImpl();
    }

    protected abstract DisplayedArea createDisplayedAreaImpl();

    @Override
    public ReferencedImage createReferencedImage() {
        IFrameObjectData frameObjectData = getFrameData();
        IImageInformation imageInformation = frameObjectData.getImageInformation();
        ReferencedImage refImage = new ReferencedImage();
        refImage.setSOPClassUID(imageInformation.getSOPClassUID());
        refImage.setSOPInstanceUID(imageInformation.getSOPInstanceUID());
        // Frame is written only for multi-frame images, as the frame number plus one, so frame
        // number 0 is referenced as frame 1; a single-frame image gets no frame entry.
        if (frameObjectData.getMainFrame().getFrameCount() != 1) {
            refImage.setFrame(frameObjectData.getFrameNumber() + 1);
        }
        return refImage;
    }

    @Override
    public SpatialTransformationModule createSpatialTransformationModule() {
        if (!captureStates.contains(View.CAPTURE_STATES.TRANSFORMATION)) {
            return null;
        }
        return createSpatialTransformationModuleImpl();
    }

    protected abstract SpatialTransformationModule createSpatialTransformationModuleImpl();

    @Override
    public int getColumns() {
        return getFrameData().getImageInformation().getColumns();
    }

    @Override
    public List<GraphicAnnotation> getGraphicAnnotations(List<GraphicLayer> graphicLayers, PresentationStateType type) {
        layerCounter = 1;
        Map<String, GraphicAnnotation> annotations = new HashMap<String, GraphicAnnotation>();
        // Maps an object color to its layer name; null maps to the default layer, and each
        // existing non-default layer is registered by the color it shows on the current monitor
        // type, a later layer with the same color replacing an earlier one.
        Map<Color, String> layerColorMap = new HashMap<Color, String>();
        layerColorMap.put(null, LAYER_NAME);
        boolean defaultLayerAvailable = false;
        for (GraphicLayer layer : graphicLayers) {
            if (layer.getGraphicLayer().equals(LAYER_NAME)) {
                defaultLayerAvailable = true;
            } else {
                layerColorMap.put(layer.getColor(ComponentFactory.instance.isOnColorMonitor()), layer.getGraphicLayer());
            }
        }
        // Adds the default layer to the caller's list when missing, so annotations for objects
        // without a user-defined color refer to a declared layer.
        if (!defaultLayerAvailable) {
            GraphicLayer layer = new GraphicLayer();
            layer.setGraphicLayerRecommendedDisplayRGBValue(GraphicLayer.to16BitRgbValue(OverlayConfig.mappingColor));
            layer.setGraphicLayer(LAYER_NAME);
            graphicLayers.add(layer);
        }

        // Invisible, burned-in, deleted and non-PresentationObject overlays are skipped; only ROI
        // objects that contain text or graphics contribute annotations.
        for (Overlay o1 : getOverlays()) {
            if (!o1.isVisible()) {
                continue;
            }
            String layer = o1.getLayerLabel();
            // don't save burned-in objects as annotations of the PS
            if ("__JV_BURN__".equals(layer)) {
                continue;
            }
            // don't save deleted objects as annotations of the PS
            if ("__JV_DELETED__".equals(layer)) {
                continue;
            }
            if (!(o1 instanceof PresentationObject)) {
                continue;
            }
            PresentationObject po = (PresentationObject) o1;
            if (po.isROI()) {
                if (po instanceof ITextObjectContainer || po instanceof IGraphicObjectContainer) {
                    layer = setGraphicLayerColorAndName(po, graphicLayers, layerColorMap);
                    GraphicAnnotation ga;
                    // One annotation per layer: it starts saved and becomes unsaved if any object
                    // placed in it is unsaved.
                    if (!annotations.containsKey(layer)) {
                        ga = new GraphicAnnotation();
                        ga.setGraphicLayer(layer);
                        ga.setSaved(true);
                        annotations.put(layer, ga);
                    } else {
                        ga = annotations.get(layer);
                    }

                    if (!po.isSaved()) {
                        ga.setSaved(false);
                    }

                    // An object implementing both containers contributes a text object and its
                    // graphic objects to the same annotation; a null graphic list adds nothing.
                    if (po instanceof ITextObjectContainer) {
                        TextObject to = ((ITextObjectContainer) po).storeROI();
                        ga.textObjects().add(to);
                    }
                    if (po instanceof IGraphicObjectContainer) {

                        List<GraphicObject> graphObjs = ((IGraphicObjectContainer) po).storeROI();
                        if (graphObjs != null) {
                            ga.graphicObjects().addAll(graphObjs);
                        }
                    }

                }
            }
            // For a permanent state every PresentationObject that passed the filters is marked
            // saved, non-ROI ones included, after its saved flag was read above.
            if (type == PresentationStateType.PERMANENT) {
                po.setSaved(true);
            }
        }
        // The result follows HashMap order, not overlay order.
        return new ArrayList<>(annotations.values());
    }

    protected abstract List<Overlay> getOverlays();

    /**
     * Objects with a user-defined color go to a layer per color named "ROI" plus a counter, e.g.
     * "ROI1" with order "1", skipping names already in use; all others go to "ROI".
     */
    private String setGraphicLayerColorAndName(PresentationObject po, List<GraphicLayer> layers, Map<Color, String> layerColorMap) {
        String result;
        if (po.isColorUserDefined()) {
            Color color = po.objCol;
            // A user-defined color already in layerColorMap, including one matching an existing
            // layer's color, reuses that layer instead of creating one.
            if (!layerColorMap.containsKey(color)) {
                int[] rgb = GraphicLayer.to16BitRgbValue(color);
                // Example: with layerCounter 1 and ROI1 already declared, the loop stops at 2, the
                // new layer is ROI2 with order 2 and layerCounter becomes 3; a later object of the
                // same color reuses ROI2 through layerColorMap.
                while (isLayerNameUsed(layers, LAYER_NAME + layerCounter)) {
                    layerCounter++;
                }
                GraphicLayer layer = new GraphicLayer();
                layer.setGraphicLayerOrder(Integer.toString(layerCounter));
                layer.setGraphicLayerRecommendedDisplayRGBValue(rgb);
                result = LAYER_NAME + layerCounter;
                layerColorMap.put(color, result);
                layer.setGraphicLayer(result);
                layers.add(layer);
                layerCounter++;
            } else {
                String layerName = layerColorMap.get(color);
                result = layerName;
            }
        } else {
            result = LAYER_NAME;
        }
        return result;
    }

    /**
     * Linear scan of declared layer names; equals is called on the candidate name, so layers with
     * a null name never match.
     */
    private static boolean isLayerNameUsed(List<GraphicLayer> layers, String name) {
        for (GraphicLayer existing : layers) {
            if (name.equals(existing.getGraphicLayer())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ModalityLUT getModalityLUT() {
        // Without a window handler no modality LUT is produced.
        WindowHandlerBase windowHandler = getWindowHandler();
        if (windowHandler == null) {
            return null;
        }

        IImageInformation ii = getFrameData().getImageInformation();
        ModalityLUT mLUT;
        GrayScaleTransformationSequence gsts = windowHandler.getGSTS();
        // A grayscale transformation sequence on the window handler takes precedence over the
        // image's own modality LUT.
        if (gsts != null) {
            mLUT = gsts.createModalityLUT();
        } else {
            mLUT = ii.getModalityLUT();
        }
        if (mLUT != null) {
            // For CT images with a rescale intercept, the rescale type is set on a new ModalityLUT
            // built from the found one, not on the found instance: Hounsfield units when WindowDef
            // reports them, otherwise unspecified.
            if ((mLUT.getRescaleIntercept() != null) && (ii.getImageClass() == IImageInformation.ImageClass.CT)) {
                mLUT = new ModalityLUT(mLUT);
                if (WindowDef.hasHounsfieldUnits(ii)) {
                    mLUT.setRescaleType(RescaleType.HounsfieldUnits);
                } else {
                    mLUT.setRescaleType(RescaleType.Unspecified);
                }
            }
        }
        return mLUT;
    }

    protected abstract WindowHandlerBase getWindowHandler();

    @Override
    public PresentationLUT getPresentationLUT() {
        if (!captureStates.contains(View.CAPTURE_STATES.INVERT)) {
            return null;
        }
        return getPresentationLUTImpl();
    }

    protected abstract PresentationLUT getPresentationLUTImpl();

    @Override
    public int getRows() {
        return getFrameData().getImageInformation().getRows();
    }

    @Override
    public String getSeriesInstanceUID() {
        return getFrameData().getImageInformation().getSeriesInstanceUID();
    }

    @Override
    public IVOILUT getVOILUT(boolean isTemporary) {
        // Needs both the WINDOW_LEVEL capture state and a window handler; isTemporary is passed
        // through to the handler.
        if (!captureStates.contains(View.CAPTURE_STATES.WINDOW_LEVEL)) {
            return null;
        }
        WindowHandlerBase windowHandler = getWindowHandler();
        if (windowHandler == null) {
            return null;
        }
        return windowHandler.getVOILUTForPresentationState(isTemporary);
    }
}
