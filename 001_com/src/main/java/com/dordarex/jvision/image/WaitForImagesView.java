/*
 * Tracks which image instances a waiting view still needs and reports when they have all arrived.
 * The constructor collects the distinct SOP instance UIDs of the given frames. addDatas registers
 * this view as listener on each distinct main image and asks the shared fetcher to raise the
 * priority of the images that are not fully loaded. Each objectFinished callback removes one UID,
 * and an empty set triggers dataFetchFinished unless multiple series are allowed. Subclass helpers
 * export display sets, watch an external process, detect running executables and prepare a work
 * directory.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.data.fetcher.IFetcher;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.plugin.ExportProgressStateModel;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.FileUtil;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IImageObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IObjectListener;
import com.dordarex.jvision.vis.VisDisplay2;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.function.Predicate;

public abstract class WaitForImagesView extends AbstractWaitingView implements IObjectListener {

	private static final ALogger log = ALogger.getLogger(WaitForImagesView.class);
	
	/**
	 * Looked up once when the class loads and shared by every instance; addDatas uses it to
	 * reprioritise fetching.
	 */
	private static final IFetcher fetcher = DataManager.getInstance().getFetcher();
	
	protected IFrameObjectData lightWeightFirstImage;
	protected int defaultIconHeight = GUI.getScaledDiagnosticInt(64);
	private int totalObjectCount;
	
	/* Set of Instance UIDs not yet loaded */ 
	private Set<String> instanceUIDs = null;


	public WaitForImagesView(IFrameObjectData [] fods, IDisplaySet displaySet) {
		super(fods, displaySet);
		// The frame array must hold at least one element, or this indexing throws.
		lightWeightFirstImage = fods[0];

		// Synchronized because listener callbacks remove entries while other code reads the size.
		instanceUIDs = Collections.synchronizedSet( 
				new HashSet<String> (fods.length));
		for (IFrameObjectData el: fods) {
			(instanceUIDs).add(el.getSOPInstanceUID());
		}
		// Counts distinct UIDs, so frames sharing an instance count once: three frames with two
		// UIDs give 2.
		totalObjectCount = instanceUIDs.size();
	}
	
	@Override
	protected void startDataFetching(final IFrameObjectData[] fods) {
		// Register for the images and raise their fetch priority in the background
       	Runnable initData = new Runnable() {
        	public void run() {
        		WaitForImagesView.this.addDatas(fods);
			}
       	};
		// Runs on its own thread so that registering listeners and changing fetch priority do not
		// block the caller.
		new Thread(initData, "WaitingForImagesView").start();
	}
	
        
	protected void addDatas( IFrameObjectData [] frames) {
		List<IFetchable> toPriorize = new ArrayList<>();
		// A set, so that a multi-frame image whose frames share one main frame is registered only
		// once.
		Set<IImageObjectData> images = new HashSet<>();
		for(IFrameObjectData fod: frames) {
			images.add(fod.getMainFrame());
		}

		for(IImageObjectData image: images) {
			image.addListener(this);
			if(!image.isFullyLoaded()) {
				toPriorize.add(image);
			}
		}
		// The fetcher is called only when at least one image is still incomplete.
		if(!toPriorize.isEmpty()) {
			fetcher.changeToHigherPriorityIfExists(toPriorize, (byte) 1);
        }
	}

    @Override
    public void lossyObjectFinished(IObjectData objectData) {
	// Ignore
    }
	
	@Override
	public void objectFinished(IObjectData od) {
		// Removing a UID that is unknown or already removed changes nothing.
		instanceUIDs.remove(od.getSOPInstanceUID());
		if (instanceUIDs.isEmpty() && (!multipleSeriesPossible())) {
			dataFetchFinished();
		}
		
	}
		
	@Override
	public void cleanUp() {
		// Once the set is cleared, getLoadFraction reports 1.0.
		instanceUIDs.clear();
		super.cleanUp();
	}
		

	public double getLoadFraction() {
		// With 4 instances expected and 1 still pending, this gives 1 - 1/4 = 0.75.
		return 1.0 - ((double) instanceUIDs.size()) / ((double) totalObjectCount);
	}
	
	public void startExternalApplication() { 
		// Override in subclasses 
	}
	
	
	/**
	 * to save the given display sets to file. 
	 * The display sets must contain only image objects (one or more instances).  
	 * 
	 * @param displaySetsToLoad
	 * @param destination
	 * @param createDicomDir
	 */
	public void exportDisplaySets(List<IDisplaySet> displaySetsToLoad, File destination, boolean createDicomDir) {
		List<IObjectData> dataToTransmit = new ArrayList<>();
		Set<String> dataKeys = new HashSet<>();
		for(IDisplaySet ds: displaySetsToLoad) {
			for(IFrameObjectData fod: ds.getObjects()) {
				IObjectData objData = fod.getMainFrame();
				// Deduplicates by object key, keeping the first occurrence and its order across
				// all display sets.
				if(!dataKeys.contains(objData.getKey())) {
					dataToTransmit.add(objData);
					dataKeys.add(objData.getKey());
				}
			}
		}
		
		ExportProgressStateModel epsm = new ExportProgressStateModel(this);
		DataManager.getInstance().getFetcher().exportDicomObjects(dataToTransmit, destination, createDicomDir, epsm);		
	}
	
	/** 
	 * Returns true iff more than one series can be added to this view. 
	 */
	public boolean multipleSeriesPossible() {
		return false;
	}
	
	protected class ProcessAliveListener extends Thread {

		private Process p;
		
		public ProcessAliveListener(Process p) {
			super();
			// A daemon thread at minimum priority, so waiting on the process never keeps the JVM
			// alive.
			setPriority(Thread.MIN_PRIORITY);
			setDaemon(true);
			this.p = p;
		}

		public void run() {
			try {
				p.waitFor();
				log.info("External application ended!");
				// When the external process exits, the display returns to its default plugin if
				// the view still has one.
				VisDisplay2 d = getDisplay();
				if (d != null) {
					d.revertToDefaultPlugin();
				}
			} catch (InterruptedException e) {
				log.warn("Waiting for process termination was interrupted", e);
				// Restores the interrupt flag, which catching InterruptedException had cleared.
				Thread.currentThread().interrupt();
			}
		}
	}

	
	/**
	 * Executes <code>tasklist.exe</code> and returns, if the given command is anywhere in the output.
	 * @param processName name of the executable that will be checked
	 * @return true, if process with the given name is currently running
	 */
	protected boolean isAlreadyRunning(String processName) {
		// Both sides are lowercased with a fixed locale and compared as substrings, so any output
		// line containing the name counts.
		processName = processName.toLowerCase(Locale.ENGLISH);
		try {
			Process p = null;
			try {
				p = Runtime.getRuntime().exec(new String[]{ "tasklist.exe" });
			} catch(IOException e) {
				// Used only when tasklist.exe cannot be started.
				p = Runtime.getRuntime().exec(new String[]{ "tlist.exe" });
			}
			try (InputStreamReader inputReader = new InputStreamReader(p.getInputStream())) {
				try (BufferedReader bufferedReader = new BufferedReader(inputReader)) {
					String line;
					while((line = bufferedReader.readLine()) != null) {
						if(line.toLowerCase(Locale.ENGLISH).contains(processName)) {
							return true;
						}
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including in the fallback command, ends in false.
			log.warn("Problem determining if the process " + processName + " is already running", e);
		}
		return false;
	}
	
	protected static File clearOrCreateDirectory(String waitingActivitiesBaseDirectory) {
		return clearOrCreateDirectory(waitingActivitiesBaseDirectory, null);
	}

	protected static File clearOrCreateDirectoryIgnoringNonEmptySubdirectories(String waitingActivitiesBaseDirectory) {
		// A filter that accepts every child deletes all files; File.delete leaves non-empty
		// subdirectories in place.
		return clearOrCreateDirectory(waitingActivitiesBaseDirectory, file -> true);
	}

	protected static File clearOrCreateDirectory(String waitingActivitiesBaseDirectory, Predicate<File> deletionFilter) {
		File directory = new File(waitingActivitiesBaseDirectory);
		if(directory.exists()) {
			if(deletionFilter == null) {
				// Without a filter, the whole directory is removed and then recreated below.
				FileUtil.remove(directory);
			} else {
				final File[] files = directory.listFiles();
				if(files != null) {
					Arrays.stream(files)
						.filter(deletionFilter)
						.forEach(File::delete);
				}
			}
		}
		// mkdirs also returns false when the directory survived filtered deletion; the File is
		// returned in every case.
		if(!directory.mkdirs()) {
			log.warn("Creating directory failed: " + waitingActivitiesBaseDirectory);
		}
		return directory;
	}
}
