/*
 * Sends the film boxes of a session to a Java print service as one job, with one page per film
 * box. run sets the job's copies and orientation from the first film box, and also its media when
 * that box has a local film size. The print system then pulls pages from SheetPrintable, which
 * renders each film box to an RGB image and scales it into the page's imageable area. Each page
 * reports its result through notifyProgressed, and run always ends with notifyFinished. Status,
 * progress and the cancel flag are volatile, so cancel, getStatus and getProgress can be called
 * from threads other than the one running run.
 */
package com.renvorio.pacs.listtext.print.localprint;

import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.print.AbstractPrintContext;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.mapper.MapperImageBox;
import com.renvorio.pacs.listtext.print.renderer.FilmBox;
import com.renvorio.pacs.listtext.print.renderer.FilmBoxRenderer;
import com.renvorio.pacs.listtext.print.renderer.FilmBoxSheet;
import com.renvorio.pacs.listtext.print.renderer.ImageBox;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.print.PrintService;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.OrientationRequested;

/**
 * Prints the film boxes of a session as the pages of one print job: each film box is rendered at
 * the resolution of its display format (300 DPI when it has none) and scaled into the printable
 * area of the page.
 */
class LocalPrintContext extends AbstractPrintContext {

	private static final ALogger log = ALogger.getLogger(LocalPrintContext.class);

	/** Resolution used when the display format gives none. */
	private static final int DEFAULT_DPI = 300;

	private final PrintService service;
	private final int copies;
	private final MapperFilmSession filmSession;
	private volatile boolean cancel;
	private volatile Status status = Status.NotStarted;
	private volatile double progress;

	LocalPrintContext(PrintService service, int copies, MapperFilmSession filmSession) {
		this.service = service;
		this.copies = copies;
		this.filmSession = filmSession;
	}

	@Override
	public void cancel() {
		cancel = true;
	}

	@Override
	public boolean isRunning() {
		return status == Status.InProgress;
	}

	@Override
	public double getProgress() {
		return progress;
	}

	@Override
	public Status getStatus() {
		return status;
	}

	@Override
	public void run() {
		status = Status.InProgress;
		// An empty session finishes at once, without opening a printer job, and still notifies
		// listeners.
		if (filmSession.filmBoxes().isEmpty()) {
			status = Status.Finished;
			notifyFinished(status);
			return;
		}
		try {
			PrinterJob job = PrinterJob.getPrinterJob();
			job.setPrintService(service);
			PrintRequestAttributeSet attrs = new HashPrintRequestAttributeSet();
			// A copies value of zero or less is raised to one.
			attrs.add(new Copies(Math.max(1, copies)));
			// Orientation and media are requested once, for the whole job, from the first film box
			// only. Later film boxes with other formats are still scaled onto pages of this
			// setting.
			IDisplayFormat first = filmSession.filmBoxes().get(0).getDisplayFormat();
			attrs.add(first.isRotated() ? OrientationRequested.LANDSCAPE : OrientationRequested.PORTRAIT);
			if (first.getFilmSize() instanceof LocalPrintFilmSize)
				attrs.add(((LocalPrintFilmSize) first.getFilmSize()).getMedia());
			job.setPrintable(new SheetPrintable());
			// print blocks while the print system calls SheetPrintable.print for the pages. A
			// cancel makes the printable end the document early, so the job returns normally and
			// is reported as Canceled below.
			job.print(attrs);
			status = cancel ? Status.Canceled : Status.Finished;
		} catch (PrinterException e) {
			log.error("Local printing failed", e); //$NON-NLS-1$
			status = Status.Failed;
		}
		notifyFinished(status);
	}

	/**
	 * Renders a film box into an RGB image for the printer.
	 */
	static BufferedImage renderFilmBox(MapperFilmBox mfb, Double zoomRatio) {
		FilmBox fb = new FilmBox();
		IDisplayFormat df = mfb.getDisplayFormat();
		fb.setFilmBoxLayout(df.getFilmBoxLayout());
		IFilmBoxResolution resolution = df.getFilmBoxResolution();
		if (resolution == null || resolution.getResolutionDPI() <= 0)
			resolution = new LocalPrintResolution(DEFAULT_DPI, DEFAULT_DPI);
		FilmBoxSheet fbs = new FilmBoxSheet(fb, df.getFilmSize(), resolution, zoomRatio, df.isRotated(), null, 0, 0);
		fbs.layout();
		mfb.prepareRendering(true);
		// Image boxes are paired by index up to the length of the shorter list. Extra boxes on
		// either side are left unset.
		for (int i = 0; i < mfb.imageBoxes().size() && i < fb.imageBoxes().size(); i++) {
			MapperImageBox mib = mfb.imageBoxes().get(i);
			ImageBox ib = fb.imageBoxes().get(i);
			ib.setDicomObjectRenderer(mib.getDicomObjectRenderer());
			ib.setIncludeMappings(mib.isIncludeMappings());
			ib.setMappingsOutside(mib.isMappingsOutside());
			// TrueSize maps to Crop. Every other presentation size mode maps to Scale.
			if (mib.getPresentationSizeMode() == PresentationSizeMode.TrueSize)
				ib.setImageFitting(ImageBox.ImageFitting.Crop);
			else
				ib.setImageFitting(ImageBox.ImageFitting.Scale);
		}
		FilmBoxRenderer fbr = fbs.createFilmBoxRenderer();
		// The image has no alpha channel and is sized by the renderer's pixel width and height for
		// this sheet.
		BufferedImage bi = new BufferedImage(fbr.getPixelWidth(), fbr.getPixelHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bi.createGraphics();
		try {
			fbr.setGraphics(g, bi.getType());
			fbr.render(fbs);
		} finally {
			g.dispose();
		}
		return bi;
	}

	/**
	 * One page per film box; a page is rendered once, however often the printer asks for it.
	 */
	private class SheetPrintable implements Printable {
		/**
		 * Starts at -1 so that page 0 is rendered on the first call. The print system may call
		 * print several times for one page index.
		 */
		private int renderedPage = -1;
		private BufferedImage renderedImage;

		@Override
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException {
			// Returning NO_SUCH_PAGE after a cancel ends the document, so the pages still to come
			// are never rendered.
			if (cancel || pageIndex >= filmSession.filmBoxes().size())
				return NO_SUCH_PAGE;
			MapperFilmBox mfb = filmSession.filmBoxes().get(pageIndex);
			if (pageIndex != renderedPage) {
				renderedPage = pageIndex;
				// A page counts toward progress as soon as it starts. With 4 film boxes, page
				// index 1 gives (1 + 1) / 4 = 0.5.
				progress = (pageIndex + 1) / (double) filmSession.filmBoxes().size();
				try {
					renderedImage = renderFilmBox(mfb, filmSession.getZoomRatio());
					notifyProgressed(Status.Succeded, mfb);
				} catch (RuntimeException e) {
					log.error("Could not render film box", e); //$NON-NLS-1$
					// A failed render leaves this page blank but still printed, because
					// PAGE_EXISTS is returned below. The following pages keep their positions.
					renderedImage = null;
					notifyProgressed(Status.Failed, mfb);
				}
			}
			if (renderedImage != null) {
				// This is a uniform scale that fits the whole image into the imageable area. For
				// example, a 2400 by 3000 pixel image on a 540 by 720 point area gives min(0.225,
				// 0.24) = 0.225. The image is then drawn 540 by 675 at the area's top-left corner.
				double scale = Math.min(pageFormat.getImageableWidth() / renderedImage.getWidth(),
						pageFormat.getImageableHeight() / renderedImage.getHeight());
				int w = (int) Math.round(renderedImage.getWidth() * scale);
				int h = (int) Math.round(renderedImage.getHeight() * scale);
				graphics.drawImage(renderedImage, (int) Math.round(pageFormat.getImageableX()), (int) Math.round(pageFormat.getImageableY()), w,
						h, null);
			}
			return PAGE_EXISTS;
		}
	}
}
