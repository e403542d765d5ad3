/*
 * Turns what is on screen into new DICOM secondary-capture instances. It builds either one
 * instance that holds every monitor as a frame, or instances built from selected VisData frames. A
 * factory method fixes the mode and, for image capture, groups the frames by their source image in
 * first-seen order; run then does the capture and notifies the listener. Each instance goes into
 * one new series per study, cached in scSeries, and the created instances collect in objectDatas.
 * In multi-frame mode, the bitmap overlays of layered views are merged per label into multi-frame
 * overlay planes, and their bits are stored in the persistent cache.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.cache.ByteArrayContainer;
import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.dicom.YesNo;
import com.renvorio.pacs.data.shared.pixel.IPixelAccessor;
import com.renvorio.pacs.data.shared.pixel.IPixelDataFrame;
import com.renvorio.pacs.data.shared.pixel.PhotometricInterpretation;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.listtext.dicomobject.module.equipment.ConversionType;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;
import com.renvorio.pacs.listtext.dicomobject.module.ps.OverlayPlane;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.BitmapOverlayHolder;
import com.renvorio.pacs.listtext.pixeldata.frame.PixelDataUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.ISeriesData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.jvision.image.LayeredView;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.overlay.BitmapOverlay;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.workers.ProgressListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

public class SecondaryCapture {

	private static final ALogger log = ALogger.getLogger(SecondaryCapture.class);

	private SecondaryCaptureListener scInteractor;
	/**
	 * Maps each source image to the VisData frames that belong to it, in input order; only the
	 * image-capture constructor fills it.
	 */
	private Map<IImageObjectData, List<VisData>> images;
	/**
	 * Holds the source images in the order they first appear in the input, so output order stays
	 * stable despite the HashMap.
	 */
	private List<IImageObjectData> orderedImages;
	/**
	 * Maps each frame to its VisData; a frame listed twice keeps only the last VisData here, while
	 * images keeps both.
	 */
	private Map<IFrameObjectData, VisData> data;
	/**
	 * Holds one capture series per study, created lazily by getSCSeries or pre-seeded through
	 * putSCSeries.
	 */
	private Map<IStudyData, ISeriesData> scSeries = new HashMap<>();
	private View.OverlayMode ovlMode;
	private boolean multiFrame;
	/**
	 * Collects every instance created by the run methods, in creation order.
	 */
	private List<IObjectData> objectDatas = new ArrayList<>();
	/**
	 * When set, replaces the series description written by createInstance; the single-frame path
	 * does not read it.
	 */
	private String seriesDescriptionOverride;
	/**
	 * Chooses which path run takes; it is fixed at construction.
	 */
	private final boolean fullScreenCapture;
	private ProgressListener progressListener = null;

	/**
	 * Full-screen mode leaves the image maps, ovlMode and the progress listener null, so only
	 * runFullScreenCapture applies to such an instance.
	 */
	private SecondaryCapture() {
		this.fullScreenCapture = true;
	}

	private SecondaryCapture(List<VisData> visData, View.OverlayMode ovlMode, boolean multiFrame,
			ProgressListener progressListener) {
		this.ovlMode = ovlMode;
		this.data = new Hashtable<IFrameObjectData, VisData>();
		this.images = new HashMap<IImageObjectData, List<VisData>>();
		this.orderedImages = new ArrayList<IImageObjectData>();
		this.multiFrame = multiFrame;
		this.fullScreenCapture = false;
		this.progressListener = progressListener;

		for (VisData vd : visData) {
			IFrameObjectData fod = vd.getFrameData();
			data.put(fod, vd);
			IImageObjectData iod = fod.getMainFrame();
			// A new image key is registered once and appended to orderedImages, so later frames of
			// the same image only extend its list.
			if (!images.containsKey(iod)) {
				images.put(iod, new ArrayList<VisData>());
				orderedImages.add(iod);
			}
			images.get(iod).add(vd);
		}
	}

	/**
	 * Creates a new, independent SecondaryCapture instance that will capture the full screen.
	 */
	public static SecondaryCapture createFullScreenCapture() {
		return new SecondaryCapture();
	}

	/**
	 * Creates a new, independent SecondaryCapture instance that will capture the given visData as one Multi Frame
	 * image per source image.
	 */
	public static SecondaryCapture createImageCapture(List<VisData> visData) {
		return createImageCapture(visData, View.OverlayMode.PRINT_OVERLAY_ALL_AND_ROI);
	}

	/**
	 * Creates a new, independent SecondaryCapture instance that will capture the given visData as one Multi Frame
	 * image per source image.
	 */
	public static SecondaryCapture createImageCapture(List<VisData> visData, View.OverlayMode ovlMode) {
		return createImageCapture(visData, ovlMode, true);
	}

	/**
	 * Creates a new, independent SecondaryCapture instance that will capture the given visData as one or multiple
	 * Single Frame / Multi Frame images depending on the given parameter multiFrame.
	 */
	public static SecondaryCapture createImageCapture(List<VisData> visData, View.OverlayMode ovlMode,
			boolean multiFrame) {
		return createImageCapture(visData, ovlMode, multiFrame, null);
	}

	/**
	 * Creates a new, independent SecondaryCapture instance that will capture the given visData as one or multiple
	 * Single Frame / Multi Frame images depending on the given parameter multiFrame.
	 */
	public static SecondaryCapture createImageCapture(List<VisData> visData, View.OverlayMode ovlMode,
			boolean multiFrame, ProgressListener progressListener) {
		return new SecondaryCapture(visData, ovlMode, multiFrame, progressListener);
	}

	/**
	 * Returns the cached series for the study, creating it on first use with modality OT and the
	 * description "SC:" followed by the original, or just "SC:" when that is null; later calls
	 * ignore originalDescription.
	 */
	private ISeriesData getSCSeries(IStudyData study, String originalDescription) {
		if (!scSeries.containsKey(study)) {
			ISeriesData series = study.createSeriesData("OT");
			series.setSecondaryCapture(ISecondaryCapture.SecondaryCaptureType.Other);

			// set 0008,103E
			series.getDicomObject().setString(Tag.SeriesDescription, VR.LO,
					"SC:" + (originalDescription == null ? "" : originalDescription));
			scSeries.put(study, series);
		}
		return scSeries.get(study);
	}

	/**
	 * Lets a caller route captures of a study into an existing series; it replaces any series
	 * already cached for that study.
	 */
	public void putSCSeries(IStudyData sd, ISeriesData serie) {
		scSeries.put(sd, serie);

	}

	public void setInteractor(SecondaryCaptureListener sci) {
		this.scInteractor = sci;
	}

	/**
	 * Returns a view of the map values, so it reflects series created by later runs.
	 */
	public Collection<ISeriesData> getSeriesData() {
		return scSeries.values();
	}

	/**
	 * Capture full screen as SC.
	 */
	public void runFullScreenCapture() {
		// Every screen becomes one frame of a single instance, filed in the first base study of
		// the active hanging.
		List<BufferedImage> screens = createCombinedImages();

		List<IPixelDataFrame<?>> pdfs = new ArrayList<>();
		for (BufferedImage image : screens) {
			ImagePixel ip = ImagePixel.create(image);
			pdfs.add(PixelDataUtilities.createPixelDataFrame(ip, image));
		}

		IStudyData study = HangingUtil.getFirstBaseStudy(DataSelectionManager.getInstance().getActiveHanging());
		// No VisData is passed, so a result that is not RGB gets no icon.
		objectDatas.add(createInstance(pdfs, study, null, "Screen Capture", null));

		// Progress is reported once, as complete, after the instance exists.
		if (progressListener != null) {
			progressListener.progressNotification("Creating Secondary Captures", 1D);
		}
	}

	/**
	 * Builds one ARGB image per screen, sized to that screen, and paints each view of each display
	 * onto it.
	 */
	private List<BufferedImage> createCombinedImages() {
		List<BufferedImage> results = new ArrayList<BufferedImage>();
		List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
		for (VisScreen2 screen : screens) {
			List<VisDisplay2> displays = screen.getDisplays();
			Dimension size = new Dimension(screen.getWidth(), screen.getHeight());
			BufferedImage result = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_ARGB);
			final Graphics g = result.createGraphics();
			results.add(result);

			// The first display's on-screen location serves as the image origin, so each screen
			// needs at least one display; a view at (1930, 40) on a display at (1920, 0) is drawn
			// at (10, 40).
			Rectangle bounds = new Rectangle(displays.get(0).getLocationOnScreen(), size);
			for (VisDisplay2 vd : displays) {
				List<Vis2> views = vd.getVisViews();
				for (final Vis2 vis : views) {
					Point pos = vis.getLocationOnScreen();
					// make the coordinates relative to the combined screen image
					paintToImage(vis, g, (pos.x - bounds.x), (pos.y - bounds.y));
				}
			}
		}

		return results;
	}

	/**
	 * Views without data or view are skipped; for the rest, the capture and the draw run inside a
	 * Runnable handed to EventUtil.invokeSynchronous.
	 */
	private void paintToImage(final Vis2 vis, final Graphics g, final int x, final int y) {
		if (vis.getData() == null || vis.getView() == null)
			return;


		EventUtil.invokeSynchronous(new Runnable() {

			@Override
			public void run() {
				BufferedImage img = vis.getData().captureImage();
				g.drawImage(img, x, y, null);
			}
		});
	}

	/**
	 * Builds one instance from the frames in the capture series for the study, taking the pixel
	 * layout from the first frame.
	 */
	private IImageObjectData createInstance(List<IPixelDataFrame<?>> pdfs, IStudyData study, VisData visData,
			String seriesDescription, Date acquisitionDateOfOriginalImage) {
		ImagePixel ip = new ImagePixel(pdfs.get(0).getImagePixel());
		ISeriesData sd = getSCSeries(study, seriesDescription);
		BufferedImage icon = null;

		// For RGB, the icon is the first frame's packed int pixels copied into an image holder and
		// scaled to 64x64; otherwise it is rendered from visData, and it stays null when visData
		// is null.
		if (ip.getPhotometricInterpretation() == PhotometricInterpretation.RGBColor) {
			RGBBufferedImageHolder holder = new RGBBufferedImageHolder(ip.getColumns(), ip.getRows());
			try (IPixelAccessor<int[]> accessor = (IPixelAccessor<int[]>) pdfs.get(0).getPixelAccessor()) {
				int[] pixels = accessor.getData();
				// Copies columns times rows ints, for example 512 x 512 = 262144, so the accessor
				// must hold at least one full frame.
				System.arraycopy(pixels, 0, holder.data, 0, ip.getColumns() * ip.getRows());
			}

			icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = icon.createGraphics();
			g.drawImage(holder.image, 0, 0, 64, 64, null);
			g.dispose();
		} else {
			if (visData != null) {
				icon = visData.renderVisData(64, 64, ovlMode);
			}
		}

		// The SOP class comes from getSCClassUID, which returns null for layouts it does not know.
		IImageObjectData objectData = sd.createObjectData(IImageObjectData.class,
				getSCClassUID(ip), "1.2.840.10008.1.2.1", icon, pdfs.size());

		Attributes dcm = objectData.getImageInformation().getDataset();

		// Copies the attributes of the three ancestor objects, outermost first, so nearer levels
		// overwrite shared tags before the capture-specific values below are set.
		dcm.addAll(objectData.getParent().getParent().getParent().getDicomObject());
		dcm.addAll(objectData.getParent().getParent().getDicomObject());
		dcm.addAll(objectData.getParent().getDicomObject());

		dcm.setString(Tag.BurnedInAnnotation, VR.CS, YesNo.Yes.dicom());
		dcm.setString(Tag.ConversionType, VR.CS, ConversionType.Workstation.dicom());
		dcm.setString(Tag.SecondaryCaptureDeviceManufacturer, VR.LO, Product.getProductVendor());
		dcm.setString(Tag.SecondaryCaptureDeviceManufacturerModelName, VR.LO, Product.getProductName());
		dcm.setString(Tag.SecondaryCaptureDeviceSoftwareVersions, VR.LO, Product.getVersionString());

		// The override, when set, wins over the description passed in.
		dcm.setString(Tag.SeriesDescription, VR.LO,
				seriesDescriptionOverride != null ? seriesDescriptionOverride : seriesDescription);
		dcm.setString(Tag.Manufacturer, VR.LO, Product.getProductVendor());

		// The number of frames equals the list size; a single screen still gives one frame.
		dcm.setInt(Tag.NumberOfFrames, VR.IS, pdfs.size());

		// Pixel attributes are added after the copied headers so they take precedence; the
		// photometric interpretation is then set to RGB for three-sample data.
		dcm.addAll(ip.toDataset());
		if (ip.getSamplesPerPixel() == 3) {
			dcm.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.RGBColor.dicom());
		}

		// Acquisition time falls back to now when the source has none; content time is always now.
		Date now = new Date();
		dcm.setDate(Tag.AcquisitionDateTime, VR.DT,
				acquisitionDateOfOriginalImage != null ? acquisitionDateOfOriginalImage : now);
		// content date and time
		dcm.setDate(Tag.ContentDateAndTime, now);

		// These tags may arrive with the copied headers and are dropped so they are not carried
		// onto the capture.
		dcm.remove(Tag.ImageType);
		dcm.remove(Tag.PresentationLUTSequence);
		dcm.remove(Tag.PresentationLUTShape);

		// The instance is initialised from the finished dataset before frames are attached; frame
		// i of pdfs becomes frame index i.
		objectData.initFromDicomObject(dcm);

		for (int i = 0; i < pdfs.size(); i++) {
			objectData.setFrame(pdfs.get(i), i);
		}

		return objectData;
	}

	/**
	 * Capture the given visData as SC, keeping the ovlMode in mind.
	 */
	public void runImageCapture() {
		// The total counts every VisData across all images and is the denominator of each progress
		// fraction.
		int progressCounter = 0;
		int imagesToCapture = 0;
		for (IImageObjectData iod : orderedImages) {
			imagesToCapture += images.get(iod).size();
		}

		for (IImageObjectData iod : orderedImages) {
			List<VisData> visData = images.get(iod);
			for (VisData vd : visData) {
				// Frames that are not yet fully loaded are asked to load before any capture reads
				// them.
				if (!vd.isLoaded()) {
					vd.requestFinalLoad();
				}
			}

			// Multi-frame mode makes one instance per source image with one frame per VisData; an
			// exception anywhere in it is logged and that whole image is skipped.
			if (multiFrame) {
				try {
					// MULTIFRAME

					List<IPixelDataFrame<?>> pdfs = new ArrayList<IPixelDataFrame<?>>();
					List<BitmapOverlay> overlayData = new ArrayList<BitmapOverlay>(4);
					List<Attributes> dicomObjectOverlays = new ArrayList<>(4);
					Map<String, List<MultiframeOverlayInformation>> overlayCacheData = new HashMap<>();
					Map<String, Integer> imageFrameOrigin = new HashMap<>();

					// Holds the 1-based frame position of the VisData being captured, used to
					// place overlays.
					int position = 1;

					for (VisData vd : visData) {
						IPixelDataFrame<?> pdf;
						// Plain views are rendered to an image with overlays burned in; layered
						// views are snapshotted so their bitmap overlays can be kept as separate
						// planes.
						if (!(vd.getView() instanceof LayeredView)) {
							pdf = captureVisData(vd);
						} else {
							ViewSnapshot vs = captureView(vd.getView());

							// Overlay shrinking is on only when the image has a single frame.
							if (visData.size() > 1) {
								vs.setShrinkOverlayData(false);
							} else {
								vs.setShrinkOverlayData(true);
							}

							pdf = vs.toPixelDataFrame();
							overlayData = vs.getOverlayData();

							// Collects each overlay under its label together with its frame
							// position; entries are appended as positions grow, so each label's
							// list ascends.
							for (BitmapOverlay overlay : overlayData) {
								String labelName = overlay.getLabel();
								List<MultiframeOverlayInformation> cacheData = overlayCacheData.get(
										labelName);
								if (cacheData != null) {
									cacheData.add(
											new MultiframeOverlayInformation(overlay, Integer.valueOf(position)));
								} else {
									cacheData = new LinkedList<>();
									cacheData.add(new MultiframeOverlayInformation(overlay, Integer.valueOf(position)));
									overlayCacheData.put(labelName, cacheData);

									// register the origin frame
									if (position != 1) {
										// A label first seen after frame 1 records that frame as
										// its image frame origin; a label that starts on frame 1
										// records none.
										imageFrameOrigin.put(labelName, position);
									}
								}
							}
						}

						position++;

						pdfs.add(pdf);

						// Progress here advances per frame; the continue below skips the per-image
						// step at the end of the loop.
						progressCounter++;
						if (progressListener != null) {
							progressListener.progressNotification("Creating Secondary Captures",
									((double) progressCounter / imagesToCapture));
						}
					}

					// The description and the source's acquisition date feed createInstance; the
					// study is two levels above the source image.
					String seriesDescription = visData.get(0).getImageInformation().getDataset().getString(
							Tag.SeriesDescription, "");
					Date dateOfOriginalImage = iod.getImageInformation().getAcquisitionDateTime();
					IImageObjectData objectData = createInstance(pdfs, iod.getParent().getParent(), visData.get(0),
							seriesDescription, dateOfOriginalImage);

					// Create multiframe overlays if necessary
					int group = 0;
					// Each label gets an even group number 0, 2, 4 and so on, shifted left 16 bits
					// for both the cache key and the written overlay group, so labels do not
					// collide.
					for (Map.Entry<String, List<MultiframeOverlayInformation>> entry : overlayCacheData.entrySet()) {
						// Create multiframe overlay
						String cacheDataLabel = entry.getKey();
						List<MultiframeOverlayInformation> cacheDataActual = entry.getValue();
						int firstPosition = cacheDataActual.get(0).framePosition;
						int lastPosition = cacheDataActual.get(cacheDataActual.size() - 1).framePosition;

						// Every frame of a label is copied with the packed length of its first
						// overlay.
						int frameLength;
						try (BitmapOverlayHolder bits = cacheDataActual.get(0).bitmapOverlay.getData().toPackedBits()) {
							frameLength = bits.toBytes().length;
						}

						// The array spans from the first to the last position, so frames without
						// this overlay stay zero-filled.
						byte[] multiFrameDataArray = new byte[(lastPosition - firstPosition + 1) * frameLength];

						int offset = 0;
						int lastFramePosition = -1;
						// For example, positions 2, 3 and 5 with 8-byte frames give a 32-byte
						// array and offsets 0, 8 and 24, since the jump from 3 to 5 adds 2 x 8.
						for (MultiframeOverlayInformation overlayInfo : cacheDataActual) {
							if (lastFramePosition != -1 && lastFramePosition != overlayInfo.framePosition - 1) {
								offset += (overlayInfo.framePosition - lastFramePosition) * frameLength;
							} else if (lastFramePosition != -1) {
								offset += frameLength;
							}

							try (BitmapOverlayHolder bitmapOverlayData = overlayInfo.bitmapOverlay.getData()
									.toPackedBits()) {
								System.arraycopy(bitmapOverlayData.toBytes(), 0, multiFrameDataArray, offset,
										frameLength);
							}

							lastFramePosition = overlayInfo.framePosition;
						}

						// Cache multiframe overlay
						CacheID key = OverlayUtils.getOverlayCacheID(
							objectData.getParent().getParent().getStudyInstanceUID(),
							objectData.getSOPInstanceUID(), group << 16);
						// The packed bits go to the persistent cache under a key built from the
						// study UID, the instance UID and the group; the overlay plane refers to
						// them by that key.
						DataCacheProviderFactory.getPersistentCache().addPersistentObject(
								new ByteArrayContainer(multiFrameDataArray), key);
						multiFrameDataArray = null;

						// Add overlay to dicom object
						OverlayPlane overlayPlane = new OverlayPlane(key);
						Integer ifo = imageFrameOrigin.get(cacheDataLabel);
						if (ifo != null) {
							overlayPlane.setImageFrameOrigin(ifo);
						}
						overlayPlane.setOverlayBitPosition(0);
						overlayPlane.setOverlayBitsAllocated(cacheDataActual.get(0).bitmapOverlay.getBitsAllocated());
						overlayPlane.setOverlayLabel(cacheDataLabel);
						overlayPlane.setOverlayOrigin(
								new int[] { cacheDataActual.get(0).bitmapOverlay.getOriginX(),
										cacheDataActual.get(0).bitmapOverlay.getOriginY() });
						overlayPlane.setOverlayColumns(cacheDataActual.get(0).bitmapOverlay.getColumns());
						overlayPlane.setOverlayRows(cacheDataActual.get(0).bitmapOverlay.getRows());
						// The frame count is the span, for example 4 for positions 2 to 5, which
						// matches the array size.
						overlayPlane.setNumberOfFramesInOverlay(lastPosition - firstPosition + 1);
						overlayPlane.setOverlayDescription("screen mappings");
						overlayPlane.setOverlaySubtype(cacheDataActual.get(0).bitmapOverlay.getOverlaySubType());
						overlayPlane.setOverlayType("G");

						dicomObjectOverlays.add(overlayPlane.writeToGroup(group << 16));
						group = group + 2;
					}

					List<MultiframeOverlayInformation> cacheData = null;

					// Add overlay to DICOM object
					for (Attributes dicomObjectOverlay : dicomObjectOverlays) {
						// Overlay groups are merged into the instance after createInstance has
						// initialised it.
						objectData.getDicomObject().addAll(dicomObjectOverlay);
					}

					objectDatas.add(objectData);
					continue;
				} catch (Exception e) {
					log.error("Secondary capture", e);
					continue;
				}
			} else {
				// SINGLE FRAME
				for (VisData vd : visData) {
					try {
						ViewSnapshot vs = captureView(vd.getView());
						IPixelDataFrame<?> pdf = vs.toPixelDataFrame();
						ImagePixel ip = new ImagePixel(pdf.getImagePixel());
						ISeriesData sd = getSCSeries(iod.getParent().getParent(), iod.getParent().getSeriesDescription());
						IImageObjectData objectData = sd.createObjectData(IImageObjectData.class,
								"1.2.840.10008.5.1.4.1.1.7", "1.2.840.10008.1.2.1");

						objectData.getImageInformation().getDataset().addAll(ip.toDataset());
						objectData.initFromDicomObject(objectData.getImageInformation().getDataset());
						objectData.setFrame(pdf, 0);

						objectDatas.add(objectData);
					} catch (Exception e) {
						log.error("Secondary capture", e);
					}
				}
			}

			// In single-frame mode, progress advances once per source image.
			progressCounter++;
			if (progressListener != null) {
				progressListener.progressNotification("Creating Secondary Captures",
						((double) progressCounter / imagesToCapture));
			}
		}
	}

	/**
	 * Runs the mode chosen at construction, then tells the listener, if any, that it finished;
	 * runs that logged errors still notify.
	 */
	public void run() {
		if (fullScreenCapture) {
			runFullScreenCapture();
		} else {
			runImageCapture();
		}

		if (scInteractor != null) {
			scInteractor.hasFinshed();
		}
	}

	/**
	 * Maps bits allocated and samples per pixel to a SOP class UID: 8/1, 16/1 and 8/3 each have
	 * one, and any other combination returns null.
	 */
	private static String getSCClassUID(ImagePixel ip) {
		String uid = null;
		if (ip.getBitsAllocated() == 8 && ip.getSamplesPerPixel() == 1) {
			uid = "1.2.840.10008.5.1.4.1.1.7.2";
		}
		if (ip.getBitsAllocated() == 16 && ip.getSamplesPerPixel() == 1) {
			uid = "1.2.840.10008.5.1.4.1.1.7.3";
		}
		if (ip.getBitsAllocated() == 8 && ip.getSamplesPerPixel() == 3) {
			uid = "1.2.840.10008.5.1.4.1.1.7.4";
		}

		return uid;
	}

	/**
	 * Renders the VisData at the size of its view into a pixel data frame.
	 */
	private IPixelDataFrame<?> captureVisData(VisData visData) {
		// Renders at the view's current size with this instance's overlay mode.
		View view = visData.getView();
		BufferedImage bi = visData.renderVisData(view.getcwidth(), view.getcheight(), ovlMode);
		return PixelDataUtilities.createPixelDataFrame(ImagePixel.create(bi), bi);
	}

	/**
	 * Create a view snapshot according to the current settings.
	 */
	private ViewSnapshot captureView(View view) {
		// Renders at the view's current size into a target of the same size with zero offsets,
		// using this instance's overlay mode.
		return view.renderToSnapshot(view.getcwidth(), view.getcheight(), view.getcwidth(), view.getcheight(), 0D, 0D,
				ovlMode, true);
	}

	/**
	 * Pairs a captured overlay with the 1-based frame position it came from.
	 */
	private static class MultiframeOverlayInformation {
		private BitmapOverlay bitmapOverlay;
		private Integer framePosition;

		private MultiframeOverlayInformation(BitmapOverlay bitmapOverlay, Integer framePosition) {
			this.bitmapOverlay = bitmapOverlay;
			this.framePosition = framePosition;
		}
	}

	/**
	 * Must be set before run to affect the descriptions written by createInstance.
	 */
	public void setSeriesDescriptionOverride(String seriesDescriptionOverride) {
		this.seriesDescriptionOverride = seriesDescriptionOverride;
	}
}
