/*
 * Renders each film box of a session into an in-memory preview image and keeps the images keyed by
 * film box. All rendering happens in run(), one box at a time: lay out a renderer sheet, prepare
 * the mapper box, copy image settings across, then draw the preview at the manager's hints and
 * resolution. Other threads can read status and progress or request cancellation while it runs. A
 * notification follows each box, and another when the loop ends; getPreviewImage is meant to be
 * read after that.
 */
package com.renvorio.pacs.listtext.print.preview;

import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;
import com.renvorio.pacs.listtext.print.AbstractPrintContext;
import com.renvorio.pacs.listtext.print.IDisplayFormat;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmBox;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.mapper.MapperImageBox;
import com.renvorio.pacs.listtext.print.renderer.FilmBox;
import com.renvorio.pacs.listtext.print.renderer.FilmBoxSheet;
import com.renvorio.pacs.listtext.print.renderer.ImageBox;
import com.renvorio.pacs.logging.ALogger;

import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.Map;

public class PreviewPrintContext extends AbstractPrintContext {
	private MapperFilmSession mfs;
	private PreviewPrintManagement printManagement;
	private Map<MapperFilmBox, BufferedImage> previewImages;
	/**
	 * Volatile so a cancel() from another thread is seen by the loop, which checks it between each
	 * expensive step.
	 */
	private volatile boolean cancel;
	private IPrintContext.Status status;
	private double progress;

	public PreviewPrintContext(PreviewPrintManagement printManagement, MapperFilmSession mfs) {
		this.printManagement = printManagement;
		this.mfs = mfs;
		this.previewImages = new HashMap<MapperFilmBox, BufferedImage>();
		this.cancel = false;
		this.progress = 0.0;
		this.status = IPrintContext.Status.NotStarted;
	}

	@Override
	public void cancel() {
		this.cancel = true;
	}

	@Override
	public boolean isRunning() {
		return status == IPrintContext.Status.InProgress;
	}

	@Override
	public double getProgress() {
		return progress;
	}

	@Override
	public IPrintContext.Status getStatus() {
		return status;
	}

	@Override
	public void run() {
		status = IPrintContext.Status.InProgress;
		int num = mfs.filmBoxes().size();
		int count = 1;
		for (MapperFilmBox mfb : mfs.filmBoxes()) {
			if (cancel) {
				break;
			}
			// Progress counts the box being started: with 3 boxes it becomes 1/3, 2/3 and then 1.0
			// before each one renders.
			progress = count / (double)num;
			count++;
			try {
				FilmBox fb = new FilmBox();
				IDisplayFormat df = mfb.getDisplayFormat();
				fb.setFilmBoxLayout(df.getFilmBoxLayout());
				FilmBoxSheet fbs = new FilmBoxSheet(fb, df.getFilmSize(), df.getFilmBoxResolution(), mfs.getZoomRatio(), df.isRotated(),
						null, 0, 0);
				fbs.layout();
				if (cancel) {
					break;
				}
				mfb.prepareRendering(true);
				if (cancel) {
					break;
				}
				// Boxes are paired by index; if the layout gave fewer renderer boxes, the
				// resulting exception is caught below and this film box is reported as failed.
				for (int i = 0; i < mfb.imageBoxes().size(); i++) {
					MapperImageBox mib = mfb.imageBoxes().get(i);
					ImageBox ib = fb.imageBoxes().get(i);
					ib.setDicomObjectRenderer(mib.getDicomObjectRenderer());
					PresentationSizeMode sizeMode = mib.getPresentationSizeMode();
					ib.setIncludeMappings(mib.isIncludeMappings());
					ib.setMappingsOutside(mib.isMappingsOutside());
					// Size modes other than these two leave the ImageBox's own fitting unchanged.
					if (sizeMode == PresentationSizeMode.ScaleToFit) {
						ib.setImageFitting(ImageBox.ImageFitting.Scale);
					} else if (sizeMode == PresentationSizeMode.TrueSize) {
						ib.setImageFitting(ImageBox.ImageFitting.Crop);
					}
				}
				if (cancel) {
					break;
				}
				BufferedImage bi = fbs.createPreview(true, printManagement.getRenderingHints(), printManagement.getResolution());
				if (cancel) {
					break;
				}
				previewImages.put(mfb, bi);
				notifyProgressed(IPrintContext.Status.Succeded, mfb);
			} catch (Exception e) {
				ALogger.getLogger(PreviewPrintContext.class).error("Could not render preview", e);
				notifyProgressed(IPrintContext.Status.Failed, mfb);
			}
		}
		// Only a cancel-triggered break gives Canceled; the run is Finished even if some boxes
		// failed.
		status = cancel ? IPrintContext.Status.Canceled : IPrintContext.Status.Finished;
		notifyFinished(status);
	}

	public BufferedImage getPreviewImage(MapperFilmBox mfb) {
		return previewImages.get(mfb);
	}
}
