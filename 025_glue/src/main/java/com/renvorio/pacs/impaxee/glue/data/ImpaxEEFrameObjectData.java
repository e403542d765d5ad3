/*
 * Represents one frame of an image object, passing UIDs, datasets, image information and string
 * lookups to the owning image object held in mainFrame. It keeps only per-frame state: the raw
 * pixel container, its token data, the listeners waiting for pixels, a lazily built presentation
 * state and the key image marking. Listeners queue through addListener until setRawDataContainer
 * delivers pixels. When the delivered frame is not lossy prefetch data, the queue is dropped, and
 * later listeners are called at once. getFramePresentationState reads the raw container's pixel
 * frame, so it needs setRawDataContainer to have run first.
 */
package com.renvorio.pacs.impaxee.glue.data;

import com.renvorio.pacs.listtext.swingx.icon.PIcon;
import com.renvorio.pacs.data.shared.data.IDicomDataListener;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lut.IColorLookupTableSource;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.fetcher.FetcherUtils;
import com.renvorio.pacs.impaxee.keyimages.IKeyImageInfo;
import com.renvorio.pacs.impaxee.keyimages.IKeyImageSetter;
import com.renvorio.pacs.impaxee.keyimages.NotMarkedKeyImage;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.IManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.module.image.IHistogramProvider;
import com.renvorio.pacs.listtext.dicomobject.module.ps.BitmapDisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayShutterModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlane;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlaneModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PaletteColorLUTModule;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.listtext.dicomobject.presentation.DisplayShutter;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.presentation.InternalManufacturerInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.OverlayContainer;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.dordarex.base.data.AbstractDataObject;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.Orientation;
import com.dordarex.base.data.RawDataContainer;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.base.data.TokenData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class ImpaxEEFrameObjectData extends AbstractDataObject implements IFrameObjectData,
        IKeyImageSetter {
    private static final String Label = "IMAGE"; //$NON-NLS-1$

    /**
     * Upper-cased manufacturer names, filled once at class load by splitting the configured
     * comma-separated list; for example "VendorA,vendorB" gives {"VENDORA","VENDORB"}.
     * StringUtils.split drops empty tokens, so ",," adds nothing.
     */
    private static final Set<String> vendorsToDisplayEnhancedColorMRByDefault =
            new HashSet<>();
    static {
        String[] vendors = StringUtils.split(
                Config.impaxee.jvision.DISPLAY.VendorsToDisplayColorMR.get().toUpperCase(
                        Locale.ENGLISH), ","); //$NON-NLS-1$
        vendorsToDisplayEnhancedColorMRByDefault.addAll(Arrays.asList(vendors));
    }

    protected AbstractImageObjectData mainFrame;
    /**
     * Guarded by this object's monitor; null means final pixel data has arrived, and addListener
     * then notifies the caller at once instead of queuing it.
     */
    private List<IFrameListener> listeners = new ArrayList<>(2);
    private TokenData tokenData;
    protected int frameNumber;
    /**
     * Volatile so that a container set by one thread is visible to threads that later read it
     * without taking the lock.
     */
    private volatile RawDataContainer rdc;
    /**
     * Built once from the owner's key and the frame number, for example owner key "K" and frame 3
     * give "K_3"; used by equals and hashCode.
     */
    private String key;
    /**
     * Cached presentation state, built on first request and cleared by
     * resetFramePresentationState.
     */
    private ImageFrameState ifps = null;
    /**
     * Null means the frame is not marked; getKeyImageInfo then returns NotMarkedKeyImage.INSTANCE.
     */
    private IKeyImageInfo keyImage = null;

    //
    // Constructor
    //
    public ImpaxEEFrameObjectData(AbstractImageObjectData mainFrame, int frameNumber) {
        this.mainFrame = mainFrame;
        this.frameNumber = frameNumber;
        this.key = new StringBuilder(mainFrame.getKey()).append('_').append(frameNumber)
                .toString();
    }

    @Override
    public String getSOPInstanceUID() {
        return mainFrame.getSOPInstanceUID();
    }

    @Override
    public String getSOPClassUID() {
        return mainFrame.getSOPClassUID();
    }

    public String getUID() {
        return mainFrame.getSOPInstanceUID();
    }

    @Override
    public ISeriesData getParent() {
        return mainFrame.getParent();
    }

    @Override
    public IImageObjectData getMainFrame() {
        return mainFrame;
    }

    public int getInstanceNumber() {
        return mainFrame.getInstanceNumber();
    }

    public boolean isEnhancedSliceObject() {
        return false;
    }

    @Override
    public TokenData getTokenData() {
        // Created on first use from the data info and frame number; storeToCache discards it, and
        // the next call builds a plain token again.
        if (tokenData == null) {
            tokenData = new ImpaxEETokenData(getDataInfo(), frameNumber);
        }
        return tokenData;
    }

    public IKeyImageInfo getKeyImageInfo() {
        if (keyImage != null)
            return keyImage;

        return NotMarkedKeyImage.INSTANCE;
    }

    @Override
    public int getFrameNumber() {
        return frameNumber;
    }

    @Override
    public RawDataContainer getRawDataContainer() {
        return rdc;
    }

    @Override
    public void setHasError(String reason) {
        List<IFrameListener> list;

        // The listeners are copied under the lock and called outside it, so callbacks never run
        // while the monitor is held. A concurrent addListener also cannot change the list during
        // the loop. An error does not clear the queue.
        synchronized (this) {
            if (listeners == null)
                list = Collections.emptyList();
            else
                list = new ArrayList<IFrameListener>(listeners);
        }

        for (IFrameListener l : list)
            l.notifyHasError(reason);
    }

    @Override
    public boolean setRawDataContainer(RawDataContainer rdc) {
        // The container is stored, and an existing raw token is updated, before any listener runs,
        // so listeners that read it back see the new data.
        this.rdc = rdc;
        if (tokenData instanceof RawDataContainerTokenData)
            ((RawDataContainerTokenData) tokenData).setRawDataContainer(rdc);

        List<IFrameListener> list;

        // The lock makes the copy and the clearing atomic with respect to addListener. A listener
        // is therefore either in the copied list or is called directly by addListener, never
        // missed.
        synchronized (this) {
            if (listeners == null)
                list = Collections.emptyList();
            else
                list = new ArrayList<IFrameListener>(listeners);

            // rdc must not be null here. Lossy prefetch data keeps the queue so listeners are told
            // again when full data arrives. Any other data ends queuing.
            if (!FetcherUtils.isLossyPrefetchData(rdc.getPixelDataFrame()))
                listeners = null;
        }

        boolean decompress = false;

        // The |= operator does not short-circuit, so every listener is called; the result is true
        // if at least one listener asked for decompression.
        for (IFrameListener l : list)
            decompress |= l.frameAvailable(this, null);

        return decompress;
    }

    /**
     * An existing raw token is refreshed in place. Otherwise, when a container exists, the current
     * token (created by getTokenData if absent) is wrapped in a raw token holding it. With no
     * container, the token is left as it is.
     */
    public void setRawDataContainerToken() {
        if (tokenData instanceof RawDataContainerTokenData) {
            RawDataContainerTokenData rawDataTokenData = (RawDataContainerTokenData) tokenData;
            rawDataTokenData.setData(this, rdc);
            return;
        }
        if (rdc != null) {
            tokenData = new RawDataContainerTokenData(this, rdc, getTokenData());
        }
    }

    @Override
    public IImageInformation getImageInformation() {
        return mainFrame.getImageInformation();
    }

    @Override
    public int getColumns() {
        return mainFrame.getImageInformation().getColumns();
    }

    @Override
    public int getRows() {
        return mainFrame.getImageInformation().getRows();
    }

    @Override
    public Attributes getDicomObject() {
        return mainFrame.getDicomObject();
    }

    /**
     * Returns the whole object's dataset, the same as getDicomObject.
     */
    public Attributes getPerFrameDicomObject() {
        return mainFrame.getDicomObject();
    }

    @Override
    public IDataInfo getQueryObject() {
        return mainFrame.getQueryObject();
    }

    @Override
    public void setDicomObject(Attributes dicomObject) {
        mainFrame.setDicomObject(dicomObject);
    }

    @Override
    public String resolveString(int tag) {
        // Only the private tags below are answered per frame; every other tag, and any private tag
        // not matched, goes to the owning object.
        if (PrivateTagDictionary.isPrivateTag(tag)) {
            // frame number, only for multiframe objects
            if (PrivateTagDictionary.frameNumberTag == tag) {
                // A single-frame object gives null so no frame number is shown; otherwise the
                // stored number is returned as text, for example frame 2 of 5 gives "2".
                if (mainFrame.getFrameCount() == 1)
                    return null;
                else
                    return Integer.toString(frameNumber);
            }

            // frame orientation
            if (PrivateTagDictionary.displaySetOrientationTag == tag) {
                // Null when no orientation can be derived from the image information.
                Orientation so = Orientation.getOrientation(getImageInformation());
                return so != null ? so.getValue() : null;
            }

            // name of the DICOM node the object comes from
            if (PrivateTagDictionary.SOURCE_ARCHIVE_TAG == tag && mainFrame.getDataInfo().getSource() != null
                    && mainFrame.getDataInfo().getSource().
                            getIdentifier() instanceof IDicomNode) {
                return mainFrame.getDataInfo().getSource().
                        getIdentifier().getName();
            }
        }

        return mainFrame.resolveString(tag);
    }

    @Override
    public Attributes resolveStringEnhanced(int[] tagPath, int tag) {
    	return mainFrame.resolveStringEnhanced(tagPath, tag);
    }

    @Override
    public String[] resolveStrings(int tag) {
        return mainFrame.resolveStrings(tag);
    }

    /**
     * Presentation state derived from the image's own dataset: no graphic annotations, layers or
     * spatial transformation, LUTs read from the image information, and forceLUT as the only
     * changeable value.
     */
    private class ImageFrameState implements IFramePresentationState {
        private boolean forceLUT = true;
        private PaletteColorLUTModule paletteColorLUT = null;
        private List<OverlayFrame> overlayFrames = null;
        private OverlayFrame bitmapShutterOverlayFrame = null;

        /**
         * Reads the palette LUT, the force-LUT default and the overlay planes once; pdf is passed
         * to each overlay frame so the bitmap can be taken from pixel data.
         */
        public ImageFrameState(IPixelDataFrame pdf) {
            Attributes dicomObject = getDicomObject();

            if (getImageInformation().hasColorPaletteLUT()) {
                paletteColorLUT = new PaletteColorLUTModule();
                paletteColorLUT.readFrom(dicomObject);
            }

            forceLUT = isDisplayColorInMR();

            // -1 never equals an overlay group, so without ShutterOverlayGroup no overlay is taken
            // as the shutter.
            int bitmapShutterGroup = -1;
            if (dicomObject.containsValue(Tag.ShutterOverlayGroup)) {
                bitmapShutterGroup = dicomObject.getInt(Tag.ShutterOverlayGroup, 0);
            }

            if (OverlayPlaneModule.hasOverlays(dicomObject)) {
                OverlayPlaneModule opm = new OverlayPlaneModule();
                opm.readFrom(dicomObject);
                // overlayFrames stays null when the dataset has no usable overlays, so
                // getOverlayFrames may return null.
                if (!opm.overlayPlanes().isEmpty()) {
                    overlayFrames = new LinkedList<OverlayFrame>();
                    for (OverlayPlane op : opm.overlayPlanes()) {
                        OverlayContainer oc = new OverlayContainer(op, null);
                        OverlayFrame of = oc.getOverlayFrame(getParent().getParent().getStudyInstanceUID(),
                                getSOPInstanceUID(),
                                frameNumber,
                                pdf);
                        if (of != null) {
                            // The overlay whose group equals ShutterOverlayGroup is flagged as a
                            // shutter and kept out of overlayFrames; if several match, the last
                            // one read wins.
                            if (oc.getGroupTag() == bitmapShutterGroup) {
                                of.setShutter(true);
                                bitmapShutterOverlayFrame = of;
                            } else {
                                overlayFrames.add(of);
                            }
                        }
                    }
                }
            }
        }

        public IManufacturerInfo getManufacturer() {
            return InternalManufacturerInfo.INSTANCE;
        }

        /**
         * Scale-to-fit over the whole image, for example 512 columns by 256 rows gives the corner
         * {512, 256}. Pixel spacing is taken from ImagerPixelSpacing first, then
         * NominalScannedPixelSpacing, then PixelSpacing. A parse failure is logged and leaves the
         * spacing unset.
         */
        private DisplayedArea getDisplayedArea(IImageInformation imageInfo) {
            DisplayedArea area = new DisplayedArea();
            area.setPresentationSizeMode(PresentationSizeMode.ScaleToFit);
            area.setDisplayedAreaBottomRightHandCorner(new int[] { imageInfo.getColumns(),
                    imageInfo.getRows() });

            area.setPresentationPixelAspectRatio(imageInfo.getPixelAspectRatio());
            double[] ps = null;
            Attributes dcm = imageInfo.getDataset();
            if (dcm.contains(Tag.ImagerPixelSpacing))
                ps = dcm.getDoubles(Tag.ImagerPixelSpacing);

            if (ps == null && dcm.contains(Tag.NominalScannedPixelSpacing))
                ps = dcm.getDoubles(Tag.NominalScannedPixelSpacing);

            if (ps == null) {
                try {
                    ps = dcm.getDoubles(Tag.PixelSpacing);
                } catch (Exception e) {
                    log.error("Pixel spacing could not be parsed"); //$NON-NLS-1$
                }
            }

            if (ps != null)
                area.setPresentationPixelSpacing(ps);

            return area;
        }

        public OverlayFrame getBitmapDisplayShutterOverlayFrame() {
            return bitmapShutterOverlayFrame;
        }

        /**
         * Without a bitmap shutter overlay, the geometric Display Shutter module is used if
         * present. With one, the Bitmap Display Shutter Module must also be present, or null is
         * returned.
         */
        public DisplayShutter getDisplayShutter() {
            IImageInformation imageInfo = getImageInformation();
            Attributes dicomObject = getDicomObject();

            if (bitmapShutterOverlayFrame == null) {
                if (DisplayShutterModule.isModuleAvailable(dicomObject)) {
                    DisplayShutterModule displayShutterModule = new DisplayShutterModule();
                    displayShutterModule.readFrom(dicomObject);

                    return new DisplayShutter(imageInfo.getColumns(), imageInfo.getRows(),
                            displayShutterModule);
                } else {
                    return null;
                }
            } else {
                if (BitmapDisplayShutterModule.isModuleAvailable(dicomObject)) {
                    BitmapDisplayShutterModule bitmapDisplayShutter = new BitmapDisplayShutterModule();
                    bitmapDisplayShutter.readFrom(dicomObject);

                    // overlay bitmap exists and the Bitmap Display Shutter Module exists
                    return new DisplayShutter(bitmapShutterOverlayFrame, bitmapDisplayShutter);
                }

                return null;
            }
        }

        /**
         * Built afresh from the dataset on each call; null when the module is absent.
         */
        public DisplayShutterModule getDisplayShutterModule() {
            Attributes dicomObject = getDicomObject();

            if (DisplayShutterModule.isModuleAvailable(dicomObject)) {
                DisplayShutterModule displayShutterModule = new DisplayShutterModule();
                displayShutterModule.readFrom(dicomObject);
                return displayShutterModule;
            }
            return null;
        }

        public BitmapDisplayShutterModule getBitmapDisplayShutterModule() {
            Attributes dicomObject = getDicomObject();

            if (BitmapDisplayShutterModule.isModuleAvailable(dicomObject)) {
                BitmapDisplayShutterModule displayShutterModule = new BitmapDisplayShutterModule();
                displayShutterModule.readFrom(dicomObject);
                return displayShutterModule;
            }
            return null;
        }

        @Override
        public DisplayedArea getDisplayedArea() {
            return getDisplayedArea(getImageInformation());
        }

        public List<GraphicAnnotation> getGraphicAnnotations() {
            return Collections.emptyList();
        }

        public List<GraphicLayer> getGraphicLayers() {
            return Collections.emptyList();
        }

        public String getLabel() {
            return Label;
        }

        public List<OverlayFrame> getOverlayFrames() {
            return overlayFrames;
        }

        public String getProviderUID() {
            return getSOPInstanceUID();
        }

        public SpatialTransformationModule getSpatialTransformation() {
            return null;
        }

        public boolean isExternal() {
            return false;
        }

        public boolean isTemporary() {
            return false;
        }

        public boolean getForceLUT() {
            return forceLUT;
        }

        public ModalityLUT getModalityLUT() {
            return getImageInformation().getModalityLUT();
        }

        public void setModalityLUT(ModalityLUT modalityLUT) {
        }

        public IColorLookupTableSource getPaletteColorLUT() {
            return paletteColorLUT;
        }

        public PresentationLUT getPresentationLUT() {
            return getImageInformation().getPresentationLUT();
        }

        /**
         * Once pixel data is delivered, the VOI LUT is derived with the raw container; before
         * that, from the image information alone.
         */
        public IVOILUT getVOILUT() {
            if (rdc != null)
                return getImageInformation().getVOILUT(rdc);
            else
                return getImageInformation().getVOILUT();
        }

        public void setVOILUT(IVOILUT vLUT) {
        }

        public IVOILUT getVOILUT(IHistogramProvider histogram) {
            return getVOILUT();
        }

        public void setForceLUT(boolean force) {
            forceLUT = force;
        }
    }

    @Override
    public IFramePresentationState getFramePresentationState() {
        // Built on first call from the current container's pixel frame, so rdc must already be
        // set; after a reset, the next call rebuilds from the current dataset and container.
        if (ifps == null)
            ifps = new ImageFrameState(rdc.getPixelDataFrame());

        return ifps;
    }

    @Override
    public void resetFramePresentationState() {
        ifps = null;
    }

    @Override
    public String toString() {
        return mainFrame.toString();
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public IDicomDataListener getDataListener() {
        return mainFrame;
    }

    @Override
    public boolean isStartedBeingLoaded() {
        return mainFrame.isStartedBeingLoaded();
    }

    /**
     * Synchronized with setRawDataContainer. When final data is already present, the listener is
     * called immediately, while the lock is held, and is not stored.
     */
    public synchronized void addListener(IFrameListener listener) {
        if (listeners == null)
            listener.frameAvailable(this, null);
        else
            listeners.add(listener);
    }

    @Override
    public void storeToCache() {
        // Frees the token's resources; getTokenData creates a new one when asked.
        if (tokenData != null)
            tokenData.cleanup();

        tokenData = null;
    }

    @Override
    public String getModality() {
        return getMainFrame().getModality();
    }

    public String getSeriesDescription() {
        return getMainFrame().getSeriesDescription();
    }

    public boolean hasError() {
        return mainFrame.hasError();
    }

    @Override
    public boolean isBeingLossyPrefetched() {
        // With pixel data present, the delivered frame decides; otherwise the image information
        // reports whether a lossy prefetch is running.
        if (rdc != null)
            return FetcherUtils.isLossyPrefetchData(getRawDataContainer().getPixelDataFrame());
        else
            return getImageInformation().isBeingLossyPrefetched();
    }

    public boolean setLossyFetching() {
        if (getImageInformation().setLossyFetching())
            return true;

        return false;
    }

    public PIcon getStatusIcon() {
        return null;
    }

    public List<PAction> getMenuEntries() {
        return Collections.emptyList();
    }

    @Override
    public ILoadableInfo getLoadableDataInfo() {
        return getDataInfo();
    }

    public IObjectInfo getDataInfo() {
        // Only these two owner types supply data info; for any other owner this returns null, and
        // getTokenData passes that null on.
        if (mainFrame instanceof ImpaxEEImageObjectData)
            return ((ImpaxEEImageObjectData) mainFrame).getDataInfo();
        if (mainFrame instanceof ImpaxEESingleFrameData)
            return ((ImpaxEESingleFrameData) mainFrame).getDataInfo();

        return null;
    }

    public IObjectInfo getFullDataInfo() {
        if (mainFrame instanceof ImpaxEEImageObjectData)
            return ((ImpaxEEImageObjectData) mainFrame).getFullDataInfo();
        if (mainFrame instanceof ImpaxEESingleFrameData)
            return ((ImpaxEESingleFrameData) mainFrame).getFullDataInfo();

        return null;
    }

    public boolean isLossyData() {
        IImageInformation ii = getImageInformation();
        if (ii == null)
            return false;

        return ii.isLossy();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ImpaxEEFrameObjectData))
            return false;

        ImpaxEEFrameObjectData d = (ImpaxEEFrameObjectData) obj;
        // Equal frames have equal keys and frame numbers, so hashCode, which sums the key hash and
        // frame number, matches equals.
        return this.getKey().equals(d.getKey()) && this.getFrameNumber() == d.getFrameNumber();
    }

    @Override
    public int hashCode() {
        return getKey().hashCode() + getFrameNumber();
    }

    /**
     * For MR images, color is only displayed if the manufacturer is one of the
     * configured vendors; other images always display color.
     */
    public boolean isDisplayColorInMR() {
        if (getImageInformation().getImageClass() == IImageInformation.ImageClass.MR) {
            // A missing manufacturer is treated as an empty name; for example an MR image from
            // "vendora" becomes "VENDORA" and shows color only if that name was configured.
            String vendor = getImageInformation().getDataset().getString(Tag.Manufacturer);
            if (vendor == null)
                vendor = "";

            return vendorsToDisplayEnhancedColorMRByDefault.contains(vendor.toUpperCase(Locale.ENGLISH));
        }

        // ignore for other modalities
        return true;
    }

    /**
     * Passing null returns the frame to the not-marked state.
     */
    public void setKeyImageInfo(IKeyImageInfo key) {
        keyImage = key;
    }
}
