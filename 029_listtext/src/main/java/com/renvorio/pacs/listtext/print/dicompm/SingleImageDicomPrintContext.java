/*
 * Prints a mapped film session by rendering each whole film box, with all its image boxes, into
 * one local bitmap. That bitmap goes to the DICOM printer as a film box with a single 1x1 image
 * box. run calls the printer in the same order as the multi-box context: beginPrinting and
 * beginFilmSession, then beginFilmBox, setImageBox and endFilmBox for each film box, and
 * endFilmSession and endPrinting at the end. FilmBox, FilmBoxSheet and FilmBoxRenderer do the
 * layout and drawing, while createBasicFilmBox and createBasicImageBox only wrap the result for
 * the printer. Progress, status and the cancel flag are shared with the getters and cancel.
 */
package com.renvorio.pacs.listtext.print.dicompm;

import com.renvorio.pacs.data.shared.pixel.PixelDataException;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;
import com.renvorio.pacs.listtext.dicomobject.module.image.ImagePixel;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmBox;
import com.renvorio.pacs.listtext.dicomobject.print.BasicFilmSession;
import com.renvorio.pacs.listtext.dicomobject.print.BasicImageBox;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat.StandardImageDisplayFormat;
import com.renvorio.pacs.listtext.pixeldata.frame.PixelDataUtilities;
import com.renvorio.pacs.listtext.print.AbstractPrintContext;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.dicompm.dicom.DicomPrinter;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.mapper.MapperImageBox;
import com.renvorio.pacs.listtext.print.renderer.FilmBox;
import com.renvorio.pacs.listtext.print.renderer.FilmBoxRenderer;
import com.renvorio.pacs.listtext.print.renderer.FilmBoxSheet;
import com.renvorio.pacs.listtext.print.renderer.ImageBox;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.Map;

/**
 * A {@link IPrintContext} for printing a Basic Film Box, which contains
 * exactly one Basic Image Box only.
 * 
 */
public class SingleImageDicomPrintContext extends AbstractPrintContext {

	private static ALogger log = ALogger.getLogger(SingleImageDicomPrintContext.class);

	private DicomPrinter printer;
	private MapperFilmSession filmSession;
	private Status status;
	private double progress;
	private boolean cancel;
	/**
	 * Added to the Graphics2D before rendering whenever it is not null.
	 */
	private Map<?,?> renderingHints;

	/**
	 * Creates a new {@link SingleImageDicomPrintContext}.
	 * 
	 * @param printer
	 *            The DICOM printer to use for printing.
	 * @param mfs
	 *            The film session, which should be printed.
	 */
	public SingleImageDicomPrintContext(DicomPrinter printer, MapperFilmSession mfs) {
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
		// Locking on the printer serializes every run sharing this DicomPrinter, so their
		// begin/end sequences cannot interleave.
		synchronized (printer) {
			status = Status.InProgress;

			int num = filmSession.filmBoxes().size();
			int count = 1;

			// set print color
			DicomFilmSessionConfiguration dc = (DicomFilmSessionConfiguration) filmSession.getMapperConfiguration(DicomFilmSessionConfiguration.class);
			// The same print color later chooses the bitmap type, so the session configuration is
			// read once before any film box.
			printer.setPrintColor(dc.getPrintColor());

			BasicFilmSession bfs = createFilmSession(filmSession);
			boolean done = false;
			try {
			printer.beginPrinting();
			printer.beginFilmSession(bfs);

			for (MapperFilmBox mfb : filmSession.filmBoxes()) {
				// Example: with 3 film boxes, progress is about 0.33, 0.67 and 1.0 as each box
				// starts.
				progress = (double) count / num;
				count++;
				if (cancel)
					break;
				try {
					// The local FilmBox takes the display format's layout; the sheet lays out its
					// image boxes for the film size, resolution, zoom and rotation.
					FilmBox fb = new FilmBox();
					IDisplayFormat df = mfb.getDisplayFormat();
					fb.setFilmBoxLayout(df.getFilmBoxLayout());
					
					FilmBoxSheet fbs = new FilmBoxSheet(fb, df.getFilmSize(),
							df.getFilmBoxResolution(), filmSession.getZoomRatio(), df.isRotated(), null, 0, 0);
					fbs.layout();
					if (!cancel) {
						mfb.prepareRendering(true);

						if (!cancel) {
							boolean hasTrueSize = false;
							for (int i = 0; i < mfb.imageBoxes().size(); i++) {
								MapperImageBox mib = mfb.imageBoxes().get(i);
								// Layout image boxes are matched to mapper image boxes by index.
								ImageBox ib = fb.imageBoxes().get(i);
								ib.setDicomObjectRenderer(mib.getDicomObjectRenderer());
								PresentationSizeMode sizeMode = mib.getPresentationSizeMode();
								
								ib.setIncludeMappings(mib.isIncludeMappings());
								ib.setMappingsOutside(mib.isMappingsOutside());
								// ScaleToFit scales into the cell, and TrueSize crops and marks
								// the film for a requested image size; other size modes keep the
								// image box's default fitting.
								if (sizeMode==PresentationSizeMode.ScaleToFit)
									ib.setImageFitting(ImageBox.ImageFitting.Scale);
								else if (sizeMode==PresentationSizeMode.TrueSize) {
									ib.setImageFitting(ImageBox.ImageFitting.Crop);
									hasTrueSize = true;
								}
							}

							if (!cancel) {
								FilmBoxRenderer fbr = fbs.createFilmBoxRenderer();

								// The zoom ratio is passed on only when set; otherwise the
								// renderer keeps its own value.
								if (filmSession.getZoomRatio()!=null)
									fbr.setZoomRatio(filmSession.getZoomRatio());
								BufferedImage bi = null;
								// Gray print color renders into an 8-bit gray buffer, and any
								// other color renders into RGB.
								if (dc.getPrintColor()==PrintColor.Gray)
									bi = new BufferedImage(fbr.getPixelWidth(), fbr.getPixelHeight(), BufferedImage.TYPE_BYTE_GRAY);
								else
									bi = new BufferedImage(fbr.getPixelWidth(), fbr.getPixelHeight(), BufferedImage.TYPE_INT_RGB);

								// The bitmap's Graphics2D gets the hints, and the renderer is
								// given it together with the bitmap type.
								Graphics2D g = (Graphics2D)bi.getGraphics();
								if (renderingHints!=null)
									g.addRenderingHints(renderingHints);
								fbr.setGraphics(g, bi.getType());
								fbr.render(fbs);

								// The DICOM film box is created only after rendering, so a film
								// box that fails to render never reaches the printer.
								BasicFilmBox bfb = createBasicFilmBox(mfb);
								printer.beginFilmBox(bfb);

								if (!cancel) {
									// The single reference at index 0 matches the 1x1 display
									// format set in createBasicFilmBox.
									ReferencedSOP ref = bfb.imageBoxes().get(0);

									BasicImageBox bib = createBasicImageBox(ref, bi);

									// The requested size is printing pixel spacing times bitmap
									// width, e.g. 0.1 × 2400 = 240.
									if (hasTrueSize)
										bib.setRequestedImageSize(fbr.getPrintingPixelSpacing() * fbr.getPixelWidth());
									
									printer.setImageBox(bib);
									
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
						} else
							break;
					} else
						break;
				} catch (Exception e) {
					// An error fails only this film box, and the loop continues with the next.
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
		// Only the listed session settings are copied, and no proposed study is set here.
		if (dc != null) {
			bfs.setFilmDestination(dc.getFilmDestination());
			bfs.setFilmSessionLabel(dc.getFilmSessionLabel());
			bfs.setMediumType(dc.getMediumType());
			bfs.setMemoryAllocation(dc.getMemoryAllocation());
			bfs.setNumberOfCopies(dc.getNumberOfCopies());
			bfs.setOwnerID(dc.getOwnerID());
			bfs.setPrintPriority(dc.getPrintPriority());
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
			// The configuration information is copied as configured, without evaluation.
			bfb.setConfigurationInformation(dc.getConfigurationInformation());
			bfb.setEmptyImageDensity(dc.getEmptyImageDensity());
			bfb.setIllumination(dc.getIllumination());
			bfb.setMagnificationType(dc.getMagnificationType());
			bfb.setMaxDensity(dc.getMaxDensity());
			bfb.setMinDensity(dc.getMinDensity());
			bfb.setReflectedAmbientLight(dc.getReflectedAmbientLight());
			bfb.setSmoothingType(dc.getSmoothingType());
			bfb.setTrim(dc.getTrim());
		}

		DicomDisplayFormat ddf = (DicomDisplayFormat) mfb.getDisplayFormat();
		if (ddf != null) {
			// Orientation and format are fixed to portrait 1x1 because the whole film arrives as
			// one bitmap; only the film size comes from the display format.
			bfb.setFilmOrientation(FilmOrientation.Portrait);
			bfb.setFilmSizeID(ddf.getFilmSizeID());
			bfb.setImageDisplayFormat(new StandardImageDisplayFormat(1, 1));
		}

		return bfb;
	}

	/**
	 * Creates a {@link BasicImageBox} from a rendered image.
	 * 
	 * @param referencedSOP
	 *            The basic image box reference (for SOP class and SOP instance
	 *            UID).
	 * @param image
	 *            The rendered image to print.
	 * 
	 * @return The basic image box holding the image's pixel data.
	 */
	private BasicImageBox createBasicImageBox(ReferencedSOP referencedSOP,
			BufferedImage image) {
		BasicImageBox bib = new BasicImageBox(referencedSOP);
		// Position 1 is the only image position in the 1x1 format.
		bib.setImagePosition(1);

		try {
			// Gray and color are checked separately, and the same bitmap goes to whichever image
			// kind the box reports; a conversion error is logged, and the box is returned without
			// pixels.
			if (bib.isGray()) {
				ImagePixel ip = PixelDataUtilities.createImagePixel(image,
						"1.2.840.10008.1.2.1",
						8);
				bib.setGrayscaleImage(ip);
			}
			if (bib.isColor()) {
				ImagePixel ip = PixelDataUtilities.createImagePixel(image,
						"1.2.840.10008.1.2.1",
						8);
				bib.setColorImage(ip);
			}
		} catch (PixelDataException e) {
			log.error("Rendering problem", e);
		}

		return bib;
	}

}
