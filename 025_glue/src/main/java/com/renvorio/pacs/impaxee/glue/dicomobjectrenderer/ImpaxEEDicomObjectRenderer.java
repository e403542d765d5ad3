/*
 * Adapts a DICOM dataset and one pixel frame to IDicomObjectRenderer by driving an RDCRenderer.
 * The constructor either takes caller-supplied IFrameObjectData or builds a patient, study, series
 * and object hierarchy around the dataset. update creates the renderer on first use and rebuilds
 * the demographics mapping and fit handler; both setPresentationState and renderTo call it first.
 * renderTo paints the image into an RGB buffer, then adds in turn a print ruler, the overlays the
 * context allows, the mapping and the lossy or secondary-capture indicator icons. When the buffer
 * was temporary, it finally copies the buffer to the context graphics.
 */
package com.renvorio.pacs.impaxee.glue.dicomobjectrenderer;

import com.renvorio.pacs.base.util.DicomUtils;
import com.renvorio.pacs.data.lw.datainfo.impl.PatientInfo;
import com.renvorio.pacs.data.lw.datainfo.impl.RootInfo;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.instanceinfo.AbstractInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.glue.data.AbstractImageObjectData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEPatientData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEESeriesData;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyData;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEEObjectInfo;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEESeriesInfo;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEEStudyInfo;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.OutputDeviceMetric;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.jvision.overlay.OverlayBitmap;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.RulerMapping;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.overlay.demographics.MappingFactory;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.renderer.RDCRenderer;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.util.expressions.EvaluationContext;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImpaxEEDicomObjectRenderer implements IDicomObjectRenderer {
    /**
     * Set once during construction; every size query and the renderer read from it.
     */
    private IFrameObjectData frameObjectData;
    /**
     * Created lazily by update and reused for later calls, so state applied by
     * setPresentationState persists.
     */
    private IRDCRenderer renderer;
    /**
     * Rebuilt on every update call. It stays at its previous value, possibly null, when
     * MappingFactory rejects the arguments.
     */
    private Mapping mapping;
    /**
     * Derived from the dataset at construction time and used only to decide whether renderTo adds
     * the lossy indicator icon.
     */
    private boolean lossless;

    public ImpaxEEDicomObjectRenderer(Attributes dicomObject,
            IPixelDataFrame<?> frame, int frameNumber, Object customObject) {
        this.lossless = isLossless(dicomObject);
        init(dicomObject, customObject, frame, frameNumber);
    }

    private void init(Attributes dicomObject, Object customObject,
            IPixelDataFrame<?> frame, int frameNumber) {
        // A supplied IFrameObjectData is used as is, and the dataset serves only for the lossless
        // check.
        if (customObject != null && customObject instanceof IFrameObjectData)
            this.frameObjectData = (IFrameObjectData) customObject;
        else {
            // create infos
            String instanceUID = dicomObject.getString(Tag.SOPInstanceUID);
            String seriesInstanceUID = dicomObject
                    .getString(Tag.SeriesInstanceUID);
            String studyInstanceUID = dicomObject
                    .getString(Tag.StudyInstanceUID);
            String patientUID = DataInfoUtilities
                    .compilePatientKey(dicomObject);
            // Mirrors the dataset as a root, patient, study, series and object info chain, with
            // UIDs read from the dataset and the patient key compiled from it. The matching data
            // objects are then parented the same way.
            RootInfo root = new RootInfo();
            PatientInfo pi = new PatientInfo(root, patientUID);
            ImpaxEEStudyInfo sti = new ImpaxEEStudyInfo(pi, studyInstanceUID);
            sti.setUID(studyInstanceUID);
            ImpaxEESeriesInfo si = new ImpaxEESeriesInfo(sti,
                    seriesInstanceUID);
            si.setUID(seriesInstanceUID);
            ImpaxEEObjectInfo oi = new ImpaxEEObjectInfo(si, instanceUID);
            oi.setUID(instanceUID);
            // Every generated object info shares the one static NullInstanceInfo.
            oi.setInstanceInfo(iinfo);
            oi.getAttributes().addAll(dicomObject);

            // create data objects
            ImpaxEEPatientData pd = new ImpaxEEPatientData(pi);
            ImpaxEEStudyData std = new ImpaxEEStudyData(sti, false);
            std.setParent(pd);
            ImpaxEESeriesData sd = new ImpaxEESeriesData(si, false);
            sd.setParent(std);
            AbstractImageObjectData od = AbstractImageObjectData
                    .createObjectData(oi);
            od.setParent(sd);
            od.initFromDicomObject(dicomObject);
            // The frame must be attached before getFrame is called with the same number, or there
            // is no frame data to keep.
            od.setFrame(frame, frameNumber);

            // set frame object data
            this.frameObjectData = od.getFrame(frameNumber);
        }
    }

    private static IInstanceInfo iinfo = new NullInstanceInfo();
    private static class NullInstanceInfo extends AbstractInstanceInfo {

        public NullInstanceInfo() {
        }

        @Override
        public String getType() {
            return "";
        }
    }

    /**
     * A RulerMapping that keeps the image state passed to setSize and exposes it through
     * getImageState. renderTo uses it for the ruler added to print output.
     */
    private static class NoViewRulerMapping extends RulerMapping {

        private IImageState imageState;

        public IImageState getImageState() {
            return imageState;
        }

        public void setImageState(IImageState imageState) {
            this.imageState = imageState;
        }

        @Override
        public void setSize(int w, int h, IImageState imageState) {
            super.setSize(w, h, imageState);
            this.imageState = imageState;
        }
    }


    @Override
    public int getHeight() {
        return frameObjectData.getRows();
    }

    @Override
    public int getWidth() {
        return frameObjectData.getColumns();
    }

    /**
     * Output is always 8 bits per channel RGB, matching the RGB buffer renderTo paints into.
     */
    @Override
    public int getBitsPerPixel() {
        return 8;
    }

    @Override
    public boolean isRGB() {
        return true;
    }

    /**
     * update(null) creates the renderer if needed before the state is applied. A null state leaves
     * whatever was applied earlier.
     */
    @Override
    public void setPresentationState(IFramePresentationState fps) {
        update(null);
        if (fps != null)
            renderer.applyPresentationState(fps);
    }

    private static boolean isLossless(Attributes dicomObject) {
        // "01" in Lossy Image Compression marks the pixel data as lossy-compressed. A lossy
        // transfer syntax also counts as lossy. Everything else is treated as lossless.
        if ("01".equals(dicomObject.getString(Tag.LossyImageCompression)))
            return false;
        if (UIDUtilities.isTransferSyntaxType(dicomObject.getString(Tag.TransferSyntaxUID), UIDType.Lossy))
            return false;
        return true;
    }

    private boolean isSecondaryCapture() {
        return DicomUtils.isSecondaryCapture(frameObjectData.getSOPClassUID());
    }

    @Override
    public void screenToImage(double[] s, double[] d) {
        renderer.screenToImage(s, d);
    }

    @Override
    public void imageToScreen(double[] s, double[] d) {
        renderer.imageToScreen(s, d);

    }

    @Override
    public void renderTo(PresentationRenderContext prc) {
        RGBBufferedImageHolder bih = null;
        boolean copyCreated = true;
        // A TYPE_INT_RGB image from the context is painted into directly. Any other case gets a
        // temporary buffer of the context size, which is copied over at the end.
        if (prc.getImage() != null && prc.getImage().getType() == BufferedImage.TYPE_INT_RGB) {
            bih = new RGBBufferedImageHolder(prc.getImage());
            copyCreated = false;
        } else {
            bih = new RGBBufferedImageHolder(prc.getWidth(), prc.getHeight());
        }

        // Must run before painting so the renderer exists and its fit handler matches this
        // context's size mode.
        update(prc);
        renderer.paint(bih, bih.width, bih.height, bih.iofs, bih.iline, false);
        
        // A ruler is added only for a device named PRINT (case-insensitive) and only if the
        // renderer has no RulerMapping overlay yet. Its maximum length is a fifteenth of the
        // buffer height, for example 100 pixels for a 1500-pixel buffer.
        if(prc.getDevice().equalsIgnoreCase("PRINT")) {
        	//create a new ruler
        	List<Overlay> list = renderer.getOverlays();
        	boolean hasRuler = false;
        	//check if overlays contain already a ruler
            for(Overlay el: list)
            	if (el instanceof RulerMapping)
            		hasRuler = true;
            if(!hasRuler) {
	        	RulerMapping ruler = new NoViewRulerMapping();
	
	        	ruler.setMaxRulerLength(bih.height/15);
	        	ruler.setSize(bih.width, bih.height, renderer.getImageState());
	            ruler.setPrintFont(bih.graphics, new Rectangle(bih.width, bih.height), prc.getDPI());
	        	ruler.paint(bih);
            }
        	
        }
        
        // Overlay bitmaps, ROI annotations and shutters are each painted only when the context
        // asks for them. Every other overlay is always painted.
        List<Overlay> overlay = renderer.getOverlays();
        for (Overlay o : overlay) {
            // skip overlays, annotations and shutters the context does not want applied
            if (o instanceof OverlayBitmap && !prc.applyOverlays())
                continue;
            if (o instanceof PresentationObject) {
                PresentationObject po = (PresentationObject) o;
                if (po.isROI() && !prc.applyGraphicAnnotations())
                    continue;
                if (po.isShutter() && !prc.applyShutter())
                    continue;
            }
            o.paint(bih);
        }
        if (prc.applyMapping()) {
            // The graphics transform is saved and restored around the mapping paint.
            AffineTransform af = prc.getGraphics().getTransform();
            if (prc.isDisplayedAreaMapping()) {
                mapping.setSize(prc.getWidth(), prc.getHeight(), null);
            } else {
                // Outside displayed-area mapping, the context's width and height are overwritten
                // with the graphics size. This also changes the size used by the final copy.
                prc.setWidth(prc.getGraphicsWidth());
                prc.setHeight(prc.getGraphicsHeight());
                mapping.setSize(prc.getGraphicsWidth(), prc.getGraphicsHeight(),
                        null);
            }
            mapping.setPrintFont(bih.graphics, new Rectangle(prc
                    .getGraphicsWidth(), prc.getGraphicsHeight()),
                    prc.getDPI());
            mapping.paint(bih);
            mapping.resetPrintFont();
            prc.getGraphics().setTransform(af);
        }

        List<Image> images = new ArrayList<Image>();
        // adding indicator for non-lossless JPEG
        if (!lossless)
            images.add(Vis2.ICON_JPEGLOSSY_ORIGINAL.getImage());
        // adding indicator for secondary capture and other non
        // diagnostic images
        if (isSecondaryCapture())
            images.add(Vis2.ICON_SECONDARYCAPTURE_ORIGINAL.getImage());
        // Icons default to 32x32 pixels. With pixel spacing they measure 5 mm, so a spacing of
        // 0.25 gives 20 pixels. They sit side by side, centred along the bottom edge: two 20-pixel
        // icons on a 1000-pixel-wide graphics start at x = 480.
        if (prc.applyIndicators() && images.size() > 0) {
            double sizeInMM = 5;
            int iw = 32;
            int ih = 32;
            if (prc.getPixelSpacing() != null) {
                iw = (int) (sizeInMM / prc.getPixelSpacing()[0]);
                ih = (int) (sizeInMM / prc.getPixelSpacing()[1]);
            }
            int ix = (prc.getGraphicsWidth() - images.size() * iw) / 2;
            int iy = prc.getGraphicsHeight() - ih;
            for (Image image : images) {
                bih.graphics.drawImage(image, ix, iy, iw, ih, null);
                ix += iw;
            }
        }
        // Only the temporary buffer is copied, scaled to the context's current width and height.
        // The holder is released in both cases.
        if (copyCreated)
            prc.getGraphics().drawImage(bih.image, 0, 0, prc.getWidth(),
                    prc.getHeight(), null);
        bih.release();
    }

    /**
     * Takes a null context to mean none is available. The mapping then evaluates with the default
     * output device and no preview sizing, and the full visual fit handler is used.
     */
    private void update(PresentationRenderContext prc) {
        // build the renderer from given parameters
        if (renderer == null) {
            renderer = RDCRenderer.createRenderer(frameObjectData, true,
                    ZoomMode.NORMAL);
        }
        // create mapping object
        EvaluationContext evaluationContext = new EvaluationContext(
                frameObjectData,
                new RendererEvaluableData(renderer, prc));
        try {
        	// Swapping left and right applies only when flipMappings returns TRUE. A null result,
        	// such as for non-mammography data, is treated as false.
        	Boolean swapLR = OrientationReader.flipMappings(frameObjectData.getDicomObject());

        	mapping = MappingFactory.getMapping(evaluationContext
						, swapLR == null?false:swapLR);
		} catch (IllegalArgumentException e) {
		}
        // Preview mode lowers the mapping's minimum size to 1.
        if (mapping != null && prc != null && prc.isPreviewMode())
            mapping.setMinimumSize(1);

        // True-size fitting needs both the TrueSize mode and pixel spacing. Without spacing, the
        // neutral full visual fit is used instead.
        if (prc != null
                && prc.getSizeMode() == PresentationSizeMode.TrueSize
                && prc.getPixelSpacing() != null) {
            double[] pixelSpacing = prc.getPixelSpacing();
            TrueSizeFitHandler fHandler = new TrueSizeFitHandler(
                    new OutputDeviceMetric(pixelSpacing[0], pixelSpacing[1]));
            renderer.setAreaFitHandler(fHandler);
        } else {
            FullVisualFitHandler fHandler = new FullVisualFitHandler(
                    OutputDeviceMetric.neutral);
            renderer.setAreaFitHandler(fHandler);
        }

    }
}
