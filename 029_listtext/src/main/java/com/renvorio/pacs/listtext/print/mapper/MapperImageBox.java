package com.renvorio.pacs.listtext.print.mapper;

import com.renvorio.pacs.data.shared.data.DicomDataListenerAdapter;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.IPixelDataInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataFrameUtilities;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationStateSource;
import com.renvorio.pacs.listtext.dicomobject.presentationstate.EmptyFramePresentationState;
import com.renvorio.pacs.listtext.dicomobject.renderer.DicomObjectRendererFactory;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;
import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;

/**
 * One image box to print: the object and frame shown in it, its presentation state and how it is
 * drawn (size mode, demographic mappings, annotation texts).
 */
public class MapperImageBox {

	private static final ALogger log = ALogger.getLogger(MapperImageBox.class);

	/** How long prepareRendering waits for the data of one object. */
	private static final int LOAD_TIMEOUT_MS = 120000;

	private final int index;
	private final PresentationSizeMode presentationSizeMode;
	private final List<IMapperImageBoxConfiguration> mapperConfigurations = new ArrayList<IMapperImageBoxConfiguration>();
	private IObjectInfo objectInfo;
	/**
	 * A 0-based frame number. It goes to the renderer factory and must equal the frame number that
	 * pixelDataAvailable reports.
	 */
	private int frameNumber;
	private IFramePresentationStateSource framePresentationStateSource;
	private IDicomEvaluation evaluator;
	private boolean includeMappings;
	private boolean mappingsOutside;
	private Map<Integer, String> annotations;
	/**
	 * Cached by prepareRendering. While it is set, prepareRendering does nothing.
	 */
	private IDicomObjectRenderer dicomObjectRenderer;

	/**
	 * @param index position of the box in its film box, from 1
	 */
	public MapperImageBox(int index, PresentationSizeMode presentationSizeMode) {
		this.index = index;
		this.presentationSizeMode = presentationSizeMode;
	}

	/**
	 * Position of the box in its film box, from 1 (Image Box Position).
	 */
	public int getIndex() {
		return index;
	}

	public PresentationSizeMode getPresentationSizeMode() {
		return presentationSizeMode;
	}

	/**
	 * The object and its 0-based frame to show; replaces the renderer made before.
	 */
	public void setContent(IObjectInfo objectInfo, int frameNumber) {
		this.objectInfo = objectInfo;
		this.frameNumber = frameNumber;
		// Without this reset, prepareRendering would keep returning early and keep the renderer of
		// the previous content.
		this.dicomObjectRenderer = null;
	}

	public IObjectInfo getObjectInfo() {
		return objectInfo;
	}

	public int getFrameNumber() {
		return frameNumber;
	}

	public void setFramePresentationStateSource(IFramePresentationStateSource framePresentationStateSource) {
		this.framePresentationStateSource = framePresentationStateSource;
	}

	public IDicomEvaluation getEvaluator() {
		return evaluator;
	}

	public void setEvaluator(IDicomEvaluation evaluator) {
		this.evaluator = evaluator;
	}

	public boolean isIncludeMappings() {
		return includeMappings;
	}

	public void setIncludeMappings(boolean includeMappings) {
		this.includeMappings = includeMappings;
	}

	public boolean isMappingsOutside() {
		return mappingsOutside;
	}

	public void setMappingsOutside(boolean mappingsOutside) {
		this.mappingsOutside = mappingsOutside;
	}

	/**
	 * Annotation box texts by annotation position (from 1), or null.
	 */
	public Map<Integer, String> getAnnotations() {
		return annotations;
	}

	public void setAnnotations(Map<Integer, String> annotations) {
		this.annotations = annotations;
	}

	/**
	 * The live list.
	 */
	public List<IMapperImageBoxConfiguration> mapperConfigurations() {
		return mapperConfigurations;
	}

	/**
	 * The first configuration that is an instance of the class, or null.
	 */
	public IMapperImageBoxConfiguration getMapperConfiguration(Class<? extends IMapperImageBoxConfiguration> c) {
		for (IMapperImageBoxConfiguration mc : mapperConfigurations) {
			if (c.isInstance(mc))
				return mc;
		}
		return null;
	}

	/**
	 * The renderer made by prepareRendering; null for an empty box or when the data could not be
	 * loaded.
	 */
	public IDicomObjectRenderer getDicomObjectRenderer() {
		return dicomObjectRenderer;
	}

	/**
	 * Makes the renderer of the content, with the presentation state of the source (or none). An
	 * object that renders itself is used as it is; any other object is loaded through the DICOM
	 * data requester.
	 * 
	 * @param wait whether to wait until the data is loaded; without waiting only data that is
	 *            already available is used
	 */
	public void prepareRendering(boolean wait) {
		// An empty box or one already prepared needs no loading, so repeated calls start no new
		// request.
		if (objectInfo == null || dicomObjectRenderer != null)
			return;
		// An object that renders itself is not loaded. Its presentation state is replaced only
		// when a source is set, and that source gets no pixel data frame (null).
		if (objectInfo instanceof IDicomObjectRenderer) {
			IDicomObjectRenderer dor = (IDicomObjectRenderer) objectInfo;
			if (framePresentationStateSource != null)
				dor.setPresentationState(framePresentationStateSource.getFramePresentationState(objectInfo.getSOPInstanceUID(),
						objectInfo.getAttributes(), frameNumber, null));
			dicomObjectRenderer = dor;
			return;
		}
		// The listener is attached before the request is added, so no data delivered by the
		// requester is missed.
		FrameListener listener = new FrameListener(frameNumber);
		IDicomDataRequester requester = DicomDataRequester.getInstance();
		IDicomDataRequest request = requester.createDicomDataRequest(objectInfo);
		request.setListener(listener);
		requester.addRequest(request);
		// Without wait, only data delivered by the time of the check below is used. After a
		// timeout, loading goes on with whatever has arrived.
		if (wait && !request.waitUntilFinished(LOAD_TIMEOUT_MS)) {
			log.warn("Loading " + objectInfo.getSOPInstanceUID() + " for printing timed out"); //$NON-NLS-1$
		}
		// Both the dataset and the pixel data of this exact frame are needed. Otherwise the
		// renderer stays null, and a later call tries again with a new request.
		if (listener.dataset == null || listener.pixelData == null) {
			log.warn("No image data for " + objectInfo.getSOPInstanceUID() + " frame " + frameNumber); //$NON-NLS-1$ //$NON-NLS-2$
			return;
		}
		String sopInstanceUID = objectInfo.getSOPInstanceUID();
		IPixelDataFrame<?> pdf = PixelDataFrameUtilities.createPixelDataFrame(PixelDataFrameUtilities.DefaultPixelDataFrameProvider,
				listener.pixelData, sopInstanceUID);
		IDicomObjectRenderer dor = DicomObjectRendererFactory.getInstance().createDicomObjectRenderer(listener.dataset, pdf, frameNumber, null);
		// The factory may make no renderer for the data; the box then stays without one.
		if (dor == null)
			return;
		// Without a source, an empty presentation state is set, so a loaded renderer always has
		// one.
		if (framePresentationStateSource != null)
			dor.setPresentationState(framePresentationStateSource.getFramePresentationState(sopInstanceUID, listener.dataset, frameNumber, pdf));
		else
			dor.setPresentationState(new EmptyFramePresentationState(sopInstanceUID, listener.dataset));
		dicomObjectRenderer = dor;
	}

	/**
	 * Keeps the dataset and the pixel data of one frame.
	 */
	private static class FrameListener extends DicomDataListenerAdapter {
		private final int frame;
		/**
		 * volatile because both fields are written by the requester's callbacks and read by the
		 * thread that called prepareRendering.
		 */
		private volatile Attributes dataset;
		private volatile IPixelDataInfo pixelData;

		FrameListener(int frame) {
			this.frame = frame;
		}

		@Override
		public void dicomDataAvailable(String instanceUID, Attributes dataset, boolean pixelDataAvailable) {
			// If several datasets arrive, the last one is kept.
			this.dataset = dataset;
		}

		@Override
		public void pixelDataAvailable(String instanceUID, IPixelDataInfo pixelData, int frameNumber) {
			// Pixel data of any other frame is ignored.
			if (frameNumber == frame)
				this.pixelData = pixelData;
		}
	}
}
