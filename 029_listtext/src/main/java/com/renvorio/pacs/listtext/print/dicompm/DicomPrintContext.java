/*
 * Prints a mapped film session through a DICOM printer by turning each mapped film box into a
 * Basic Film Box, and each mapped image box into a Basic Image Box whose pixels are rendered
 * locally. run calls the printer in a fixed order: beginPrinting and beginFilmSession first. Then,
 * for each film box, it calls beginFilmBox, sends the image and annotation boxes, and calls
 * endFilmBox. It ends with endFilmSession and endPrinting. The create methods copy settings from
 * the mapper configurations onto the DICOM print objects. Progress, status and the cancel flag are
 * shared between run and the getters, and cancel is checked between steps so that a film box in
 * progress can be abandoned.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;
import com.renvorio.pacs.listtext.dicomobject.module.print.ProposedStudy;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.presentation.rendering.PresentationRenderContext;
import com.renvorio.pacs.listtext.dicomobject.print.BasicAnnotationBox;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmBox;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmSession;
import com.renvorio.pacs.listtext.dicomobject.print.BasicImageBox;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;
import com.renvorio.pacs.listtext.dicomobject.type.print.ConfigurationInformation;
import com.renvorio.pacs.listtext.pixeldata.frame.PixelDataUtilities;
import com.renvorio.pacs.listtext.print.AbstractPrintContext;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.dicompm.dicom.DicomPrinter;
import com.renvorio.pacs.listtext.print.mapper.IDicomEvaluation;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.mapper.MapperImageBox;
import com.renvorio.pacs.listtext.print.renderer.layout.RasterFilmBoxLayout;
import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.util.Collection;

/**
 * A {@link IPrintContext}, which is used for DICOM printing through DICOM
 * print objects.
 * 
 */
public class DicomPrintContext extends AbstractPrintContext {

	private static ALogger log = ALogger.getLogger(DicomPrintContext.class);

	private DicomPrinter printer;
	private MapperFilmSession filmSession;
	private Status status;
	/**
	 * Fraction of film boxes started, set to count/num before each box, so it reaches 1.0 when the
	 * last box begins, not when it finishes.
	 */
	private double progress;
	/**
	 * Set by cancel from any caller; run only reads it between steps, so the printer call under
	 * way finishes before the loop stops.
	 */
	private boolean cancel;

	/**
	 * Creates a new {@link DicomPrintContext}.
	 * 
	 * @param printer
	 *            The DICOM printer to use for printing.
	 * @param mfs
	 *            The film session, which should be printed.
	 */
	public DicomPrintContext(DicomPrinter printer, MapperFilmSession mfs) {
		this.printer = printer;
		this.filmSession = mfs;
		cancel = false;
		progress = 0;
		status = Status.NotStarted;
	}

	public double getProgress() {
		return progress;
	}

	public Status getStatus() {
		return status;
	}

	public void cancel() {
		cancel = true;
	}

	public boolean isRunning() {
		return status == Status.InProgress;
	}

	public void run() {
		// Locking on the printer serializes every run that shares the same DicomPrinter, so their
		// begin/end call sequences cannot interleave.
		synchronized (printer) {
			status = Status.InProgress;

			int num = filmSession.filmBoxes().size();
			int count = 1;

			// set print color
			DicomFilmSessionConfiguration dc = (DicomFilmSessionConfiguration) filmSession.getMapperConfiguration(DicomFilmSessionConfiguration.class);
			// Without a session configuration the printer keeps whatever print color it already
			// had.
			if (dc != null)
				printer.setPrintColor(dc.getPrintColor());

			// Becomes true only when the loop exits normally, including by cancel; an exception
			// escaping the begin calls or the loop leaves it false, which the final block turns
			// into Failed.
			boolean done = false;
			try {
			BasicFilmSession bfs = createFilmSession(filmSession);
			printer.beginPrinting();
			printer.beginFilmSession(bfs);

			// A missing zoom ratio defaults to 1.0, so the true-size calculation in
			// createBasicImageBox is unscaled.
			Double zoomRatio = filmSession.getZoomRatio();
			if (zoomRatio == null)
				zoomRatio = 1.0;
			
			for (MapperFilmBox mfb : filmSession.filmBoxes()) {
				// Example: with 4 film boxes, progress is 0.25, 0.5, 0.75 and 1.0 at the start of
				// each iteration.
				progress = (double) count / num;
				count++;
				if (cancel)
					break;
				try {
					BasicFilmBox bfb = createBasicFilmBox(mfb);

					IDisplayFormat format = mfb.getDisplayFormat();
					// Pixel size of one image cell: printable area times DPI, with the sides
					// swapped when rotated, divided by 25.4 (millimetres per inch), then split
					// over the layout.
					double w = format.getFilmSize().getPrintableAreaWidth()
							* format.getFilmBoxResolution().getResolutionDPI();
					double h = format.getFilmSize().getPrintableAreaHeight()
							* format.getFilmBoxResolution().getResolutionDPI();
					if (format.isRotated()) {
						double t = w;
						w = h;
						h = t;
					}
					// Example: a 200 mm width at 300 DPI gives 200 × 300 / 25.4 ≈ 2362 pixels.
					w /= 25.4;
					h /= 25.4;
					if (format.getFilmBoxLayout() instanceof RasterFilmBoxLayout) {
						RasterFilmBoxLayout l = (RasterFilmBoxLayout) format
								.getFilmBoxLayout();
						// A raster layout divides by its columns and rows, e.g. 2362 / 2 = 1181
						// pixels per cell for two columns.
						w /= l.getColumns();
						h /= l.getRows();
					} else {
						// Other layouts are treated as square grids: both sides are divided by the
						// square root of the box count, e.g. by 2 for four boxes.
						w /= Math.sqrt(mfb.getDisplayFormat()
								.getFilmBoxLayout().getNumberOfImageBoxes());
						h /= Math.sqrt(mfb.getDisplayFormat()
								.getFilmBoxLayout().getNumberOfImageBoxes());
					}
					// The film box is opened on the printer before rendering; a cancel after this
					// point breaks out without calling endFilmBox.
					printer.beginFilmBox(bfb);
					if (!cancel) {
						mfb.prepareRendering(true);

						if (!cancel) {
							for (int i = 0; i < mfb.imageBoxes().size(); i++) {
								MapperImageBox mib = mfb.imageBoxes()
										.get(i);
								// Mapper image boxes and the film box's image box references are
								// paired by index; a missing reference throws, which fails this
								// film box in the catch below.
								ReferencedSOP ref = bfb.imageBoxes().get(i);

								BasicImageBox bib = createBasicImageBox(
										ref,
										mib,
										w,
										h,
										format.getFilmBoxResolution()
												.getResolutionDPI(), zoomRatio);

								// Annotation boxes are resent for each image box that has
								// annotations; positions are 1-based, so box j takes the text for
								// j + 1, and missing text is sent as an empty string.
								if (mib.getAnnotations() != null) {
									for (int j = 0; j < bfb.annotationBoxes()
											.size(); j++) {
										BasicAnnotationBox anno = new BasicAnnotationBox(
												bfb
														.annotationBoxes()
														.get(j));
										String text = mib.getAnnotations().get(
												j + 1);
										anno.setAnnotationPosition(j + 1);
										if (text == null)
											text = "";
										anno.setTextString(text);
										printer.setAnnotationBox(anno);
									}
								}

								// A null image box means the mapper box had no renderer, so
								// nothing is sent for that position.
								if (bib != null)
									printer.setImageBox(bib);
							}

							if (!cancel) {
								printer.endFilmBox();
								notifyProgressed(
										Status.Succeded, mfb);
							} else
								break;
						} else
							break;
					} else
						break;
				} catch (Exception e) {
					// An error fails only this film box; the loop goes on with the next one, and
					// done can still become true.
					log.error("Film box error", e);
					notifyProgressed(
							Status.Failed, mfb);
				}
			}
			done = true;
			} finally {
				// The nested finally blocks make endPrinting and notifyFinished run even if
				// endFilmSession throws.
				try {
					printer.endFilmSession();
				} finally {
					try {
						printer.endPrinting();
					} finally {
						// Failed if the loop did not complete, Canceled if the flag was set,
						// otherwise Finished, even when single film boxes failed.
						status = !done ? Status.Failed : cancel ? Status.Canceled : Status.Finished;
						notifyFinished(status);
					}
				}
			}
		}
	}

	/**
	 * Creates a {@link BasicFilmSession} from a {@link MapperFilmSession}.
	 * 
	 * @param mfs
	 *            The {@link MapperFilmSession}.
	 * 
	 * @return The {@link BasicFilmSession}.
	 */
	private BasicFilmSession createFilmSession(MapperFilmSession mfs) {
		BasicFilmSession bfs = new BasicFilmSession();

		DicomFilmSessionConfiguration dc = (DicomFilmSessionConfiguration) mfs
				.getMapperConfiguration(DicomFilmSessionConfiguration.class);
		// Without a session configuration the film session keeps its defaults.
		if (dc != null) {
			bfs.setFilmDestination(dc.getFilmDestination());
			bfs.setFilmSessionLabel(dc.getFilmSessionLabel());
			bfs.setMediumType(dc.getMediumType());
			bfs.setMemoryAllocation(dc.getMemoryAllocation());
			bfs.setNumberOfCopies(dc.getNumberOfCopies());
			bfs.setOwnerID(dc.getOwnerID());
			bfs.setPrintPriority(dc.getPrintPriority());
			// The proposed study comes from the parent series of the first non-null object that
			// has a parent; the parent is cast to ISeriesInfo.
			if (dc.getUseProposedStudySequence()) {
				Collection<IObjectInfo> objects = mfs.objects();
				for (IObjectInfo object : objects) {
					if (object == null)
						continue;
					ISeriesInfo series = (ISeriesInfo) object.getTreeParent();
					if (series != null) {
						bfs.setProposedStudy(ProposedStudy.create(series.getDicomObjectMerged()));
						break;
					}
				}
			}
		}

		return bfs;
	}

	/**
	 * Creates a {@link BasicFilmBox} from a {@link MapperFilmBox}.
	 * 
	 * @param mfb
	 *            The {@link MapperFilmBox}, from which a
	 *            {@link BasicFilmBox} should be created.
	 * 
	 * @return The {@link BasicFilmBox}.
	 */
	private BasicFilmBox createBasicFilmBox(MapperFilmBox mfb) {
		BasicFilmBox bfb = new BasicFilmBox();

		DicomFilmBoxConfiguration dc = (DicomFilmBoxConfiguration) mfb
				.getMapperConfiguration(DicomFilmBoxConfiguration.class);
		if (dc != null) {
			bfb.setAnnotationDisplayFormatID(dc.getAnnotationDisplayFormatID());
			bfb.setBorderDensity(dc.getBorderDensity());
			
			// The configuration text is evaluated against one DICOM object of the film box when an
			// evaluator exists; a null text still goes to ConfigurationInformation.create.
			String text = null;
			if (dc.getConfigurationInformation()!=null)
				text=	dc.getConfigurationInformation().dicom();
			
			IDicomEvaluation eval = mfb.getDicomEvaluation();
			if (eval!=null && text!=null)
				text = eval.evaluate(text, mfb.getOneDicomObject());
			
			bfb.setConfigurationInformation(ConfigurationInformation.create(text));
			bfb.setEmptyImageDensity(dc.getEmptyImageDensity());
			bfb.setIllumination(dc.getIllumination());
			bfb.setMagnificationType(dc.getMagnificationType());
			bfb.setMaxDensity(dc.getMaxDensity());
			bfb.setMinDensity(dc.getMinDensity());
			bfb.setReflectedAmbientLight(dc.getReflectedAmbientLight());
			bfb.setSmoothingType(dc.getSmoothingType());
			bfb.setTrim(dc.getTrim());
		}

		// The display format is cast to DicomDisplayFormat, so film boxes printed here need that
		// display format type.
		DicomDisplayFormat ddf = (DicomDisplayFormat) mfb.getDisplayFormat();
		if (ddf != null) {
			bfb.setFilmOrientation(ddf.getFilmOrientation()); 
			bfb.setFilmSizeID(ddf.getFilmSizeID());
			bfb.setImageDisplayFormat(ddf.getImageDisplayFormat());
		}

		return bfb;
	}

	/**
	 * Creates a {@link BasicImageBox} from a {@link MapperImageBox}.
	 * 
	 * @param referencedSOP
	 *            The basic image box reference (for SOP class and SOP instance
	 *            UID).
	 * @param mib
	 *            The image box mapper object.
	 * @param width
	 *            The width of the image box in pixels.
	 * @param height
	 *            The height of the image box in pixels.
	 * @param resolutionDPI
	 *            The presentation resolution in DPI.
	 * @param zoomRatio
	 *            The zoom ratio.
	 * 
	 * @return The basic image box with all properties set according to the
	 *         mapper image box properties.
	 */
	private BasicImageBox createBasicImageBox(ReferencedSOP referencedSOP,
			MapperImageBox mib, double width, double height,
			int resolutionDPI, double zoomRatio) {
		IDicomObjectRenderer dor = mib.getDicomObjectRenderer();
		// Without a renderer there is no image to send, and run skips the box.
		if (dor == null)
			return null;

		DicomImageBoxConfiguration dc = (DicomImageBoxConfiguration) mib
				.getMapperConfiguration(DicomImageBoxConfiguration.class);

		BasicImageBox bib = new BasicImageBox(referencedSOP);
		bib.setImagePosition(mib.getIndex());

		if (dc != null) {
			String text = null;
			if (dc.getConfigurationInformation()!=null)
				text=	dc.getConfigurationInformation().dicom();
			// Unlike the film box text, the image box text is evaluated against the attributes of
			// the box's own object info.
			if (mib.getEvaluator()!=null && text!=null)
				text =  mib.getEvaluator().evaluate(text, mib.getObjectInfo().getAttributes());
			bib.setConfigurationInformation(ConfigurationInformation.create(text));
			bib.setMagnificationType(dc.getMagnificationType());
			bib.setMaxDensity(dc.getMaxDensity());
			bib.setMinDensity(dc.getMinDensity());
			bib.setSmoothingType(dc.getSmoothingType());
			bib.setPolarity(dc.getPolarity());
			bib.setRequestedDecimateCropBehavior(dc
					.getRequestedDecimateCropBehavior());
		}

		// The cell size is truncated to whole pixels, e.g. 1181.1 becomes 1181.
		int pw = (int) width;
		int ph = (int) height;
		// The buffer type follows the box kind: 8-bit gray for grayscale boxes, otherwise packed
		// RGB.
		BufferedImage bi = new BufferedImage(pw, ph,
				bib.isGray() ? BufferedImage.TYPE_BYTE_GRAY
						: BufferedImage.TYPE_INT_RGB);
		PresentationRenderContext prc = new PresentationRenderContext(bi);
		// The film DPI is used for both directions, so the renderer knows the printer's pixel
		// density.
		prc.setPixelSpacingDPI(resolutionDPI, resolutionDPI);
		prc.setSizeMode(mib.getPresentationSizeMode());
		// The second argument is the inverse of mappingsOutside.
		prc.setApplyMapping(mib.isIncludeMappings(), !mib.isMappingsOutside());
		prc.setDevice("PRINT");
		dor.renderTo(prc);

		// For true size, the requested size is pixel spacing × zoom × cell width, e.g. 0.085 × 1.0
		// × 1181 ≈ 100.4.
		if (prc.getSizeMode()==PresentationSizeMode.TrueSize) {
			bib.setRequestedImageSize(prc.getPixelSpacing()[0]*zoomRatio*width);
		}
		
		// A pixel conversion failure is logged and the box is still returned, without image data.
		try {
			ImagePixel ip = PixelDataUtilities.createImagePixel(bi,
					"1.2.840.10008.1.2.1",
					8);
			if (bib.isGray())
				bib.setGrayscaleImage(ip);
			else
				bib.setColorImage(ip);
		} catch (PixelDataException e) {
			log.error("Pixel error", e);
		}
		return bib;
	}

}
