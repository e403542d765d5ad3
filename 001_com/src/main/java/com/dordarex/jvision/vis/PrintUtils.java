/*
 * Prints views and extra data objects through the PRINT action of the current data handler
 * provider, on a separate thread. A static volatile flag, set by that thread while it runs, makes
 * print refuse new jobs until the running one ends. The thread loads the views, records which key
 * images are marked, and converts the views into renderable objects. It then hands these, with the
 * marks and optional formats, to the print action.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.data.fetcher.DataHandlerProviderFactory;
import com.renvorio.pacs.impaxee.data.fetcher.IPerform;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IDataObject;
import com.dordarex.jvision.main.JVision2;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrintUtils {
	
	private final static ALogger	log = ALogger.getLogger(PrintUtils.class);

	private static volatile boolean isPrinting;
	
	/**
	 * Checks if printing is supported by the plugin.
	 * 
	 * @return true if a printer (service) is available
	 */
	public static boolean isPrintingAvailable() {
		return DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getDataPerform("PRINT") != null;
	}

	public static boolean print(List<VisData> data, int[] formats) {
		return print(data, null, formats);
	}
	/**
	 * Returns false without printing while a job is running or when no PRINT action exists.
	 */
	public static boolean print(List<VisData> data, List<? extends IDataObject> objects, int[] formats) {
		if (isPrinting)
			return false;
		
		final IPerform printAction = DataHandlerProviderFactory.getInstance().getDataHandlerProvider().getDataPerform("PRINT");
		if (printAction != null) {
			final PrintThread pt = new PrintThread(printAction, data, objects, formats);
			pt.start();
			return true;
		} else {
			log.warn("PrintUtils: No printing available");
			return false;
		}
	}
	
	private static class PrintThread extends Thread {
		
		private List<VisData> data;
		private List<IDataObject> objects;
		private IPerform perform;
		private int[] formats;
		
		public PrintThread(IPerform perform, List<VisData> data, List<? extends IDataObject> objects, int[] formats) {
			this.perform = perform;
			this.data = data;
			this.objects = (List<IDataObject>) objects;
			this.formats = formats;
		}
		
		@Override
		public void run() {
			isPrinting = true;
			CursorUtil.setWaitCursor(JVision2.getMainFrame());
			Map<String, BitSet> taggedImages = new HashMap<String, BitSet>();
			try {
				List<IDataObject> toPrint = this.objects;
				// Marked key images are keyed by SOP instance UID: multi-frame objects get a
				// BitSet of marked frame numbers, so frames 2 and 5 of a 10-frame object share one
				// BitSet {2, 5}, while single-frame objects map to null.
				if (this.data != null) {
					for(VisData vd : this.data) {
						if (!vd.isLoaded()) 
							vd.requestFinalLoad();
						
						if (vd.getFrameData().getKeyImageInfo().isMarked()) {
							
							String sopInstance = vd.getFrameData().getSOPInstanceUID();
							if (vd.getFrameData().getMainFrame().getFrameCount() > 1) {
								BitSet frames = taggedImages.get(sopInstance);
								if (frames == null) {
									frames = new BitSet(vd.getFrameData().getMainFrame().getFrameCount());
									taggedImages.put(sopInstance, frames);
								}
								frames.set(vd.getFrameData().getFrameNumber());
							} else {
								// Single-frame object
								taggedImages.put(sopInstance, null);
							}
						}
					}
					
					List<IDataObject> printData = DataHandlerProviderFactory.getInstance().getDataHandlerProvider().createRenderableObjects(this.data);

					// When objects were passed, the rendered views are appended to the caller's
					// own list.
					if (toPrint == null) {
						toPrint = printData;
					} else {
						toPrint.addAll(printData);
					}
				}
				if ((toPrint != null) && (!toPrint.isEmpty())) {
					// With formats, the context carries an array holding the tag map and the
					// formats; otherwise it carries only the tag map.
					if (this.formats != null) {
						perform.perform(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), 
								new Object[]{taggedImages, this.formats}), toPrint);
					} else {
						perform.perform(new IPerform.DefaultPerformContext(JVision2.getMainFrame(), taggedImages), toPrint);
					}
				}
			} finally {
				// Runs even when loading or printing throws, so the cursor is restored and later
				// print calls are accepted again.
				CursorUtil.resetWaitCursor(JVision2.getMainFrame());
				isPrinting = false;
			}
		}
		
	}
	
}
