/*
 * Adapts a platform print service into a configurable printer. Setup happens in two phases.
 * initFromConfig stores the configuration and reads orientation, name style and border settings,
 * and initDelayed later queries the service for media and resolutions and picks the selections.
 * getUI and createPagePreview trigger initDelayed, but print does not. The settings panel changes
 * medium, resolution and orientation through package-level setters, some of which notify the
 * registered configuration listener. print builds an unstarted background job, and
 * createPagePreview renders one page on its own thread.
 */
package com.renvorio.pacs.listtext.lta.print.local;

import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.util.CancelableCollector;
import com.renvorio.pacs.listtext.lta.print.IFormat;
import com.renvorio.pacs.listtext.lta.print.IPrintConfigurationListener;
import com.renvorio.pacs.listtext.lta.print.IPrintSetting;
import com.renvorio.pacs.listtext.lta.print.IPrinter;
import com.renvorio.pacs.listtext.lta.print.PageSetting;
import com.renvorio.pacs.listtext.lta.print.impl.PreviewMedium;
import com.renvorio.pacs.listtext.lta.print.impl.PrintJob;
import com.renvorio.pacs.listtext.print.IFilmBoxResolution;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContextListener;
import com.renvorio.pacs.listtext.print.InvalidResolution;
import com.renvorio.pacs.listtext.print.localprint.LocalPrintDisplayFormat;
import com.renvorio.pacs.listtext.print.localprint.LocalPrintFilmSessionConfiguration;
import com.renvorio.pacs.listtext.print.localprint.LocalPrintManagement;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.preview.PreviewPrintManagement;

import java.awt.Color;

import javax.print.PrintService;
import javax.print.attribute.standard.PrinterName;
import javax.swing.JComponent;

public class LocalPrinter implements IPrinter {
	private PrintService service;
	private boolean isLandscape;
	private IFilmSize selectedMedium = null;
	private IFilmBoxResolution selectedResolution = null;
	private IFilmSize[] medias = null;
	private IFilmBoxResolution[] resolutions = null;
	private IPrintConfigurationListener listener = null;
	private LocaleSettingPanel ui = null;
	private LocalPrintManagement managment = null;
	private int copies = 1;
	private boolean useShortNames = true;
	private Color				borderColor,gapColor;
	private double				borderSize,gapSize;

	private IConfigurationProvider configToBeInit = null;

	public LocalPrinter(PrintService service) {
		super();
		this.service = service;
	}

	public boolean checkFormat(IFormat format) {
		return true;
	}

	/**
	 * Does nothing unless initFromConfig has stored a configuration. It clears that configuration
	 * early, so the service is queried once per stored configuration.
	 */
	public synchronized void initDelayed() {
		if (configToBeInit == null)
			return;
		
		managment = new LocalPrintManagement(service, 1);
		medias = managment.getFilmSessionMedia().toArray(new IFilmSize[0]);
		resolutions = managment.getFilmSessionResolutions().toArray(new IFilmBoxResolution[0]);
		
		IConfigurationList list = configToBeInit.getList("locale_printers");
	     // The global default medium is chosen first; a matching per-printer entry below may
	     // override it.
	     String mediumS = configToBeInit.getString("default_medium");
		configToBeInit = null;
		for (IFilmSize medium : medias) {
			if (medium.getName().equals(mediumS)) {
				selectedMedium = medium;
				break;
			}
		}

		IConfigurationProvider myConfig = null;
		for (IConfigurationProvider el : list) {
			// Per-printer entries are matched by the service name, not by the shortened display
			// name.
			if (el.getString("name").equals(service.getName())) {
				myConfig = el;
				break;
			}
		}

		if (myConfig != null) {
			if (myConfig.exists("resolution")) {
			int resolutionI= (int) myConfig.getLong("resolution");
			for (IFilmBoxResolution res : resolutions) {
				if (res.getResolutionDPI() == resolutionI){
					selectedResolution = res;
					break;
				}
			}
			}
			if (myConfig.exists("medium")) {
			mediumS= myConfig.getString("medium");
			for (IFilmSize medium : medias) {
				if (medium.getName().equals(mediumS)) {
					selectedMedium = medium;
					break;
				}
			}
			}
		}
		// A printer without media throws here. An empty resolution list is replaced by a single
		// InvalidResolution, so the fallback below always finds a first element.
		if (medias.length == 0) {
			throw new IllegalArgumentException("No medias supported " + toString());
		}
		if (selectedMedium == null) {
			selectedMedium = medias[0];
		}
		if (resolutions.length == 0) {
			resolutions = new IFilmBoxResolution[] { new InvalidResolution() };
		}
		if (selectedResolution == null) {
			selectedResolution = resolutions[0];
		}
	}

	
	/**
	 * Synchronized with initDelayed, so a new configuration is not swapped in while the delayed
	 * setup is reading the previous one.
	 */
	public synchronized void initFromConfig(IConfigurationProvider config) {
		configToBeInit = config;
		useShortNames = config.getBoolean("network_printer_short_names");
		// The stored flag means portrait, so landscape is its negation; colours are read as packed
		// RGB integers.
		isLandscape =  ! config.getBoolean("isPortrait");
		borderColor= new Color((int)config.getLong("default_local.border_color"));
		gapColor= new Color((int)config.getLong("default_local.gap_color"));
		borderSize= config.getDouble("default_local.border_size");
		gapSize= config.getDouble("default_local.gap_size");
	}

	public void saveToConfig(IConfigurationProvider config) {
		IConfigurationList list;
		try {
			list = config.getList("locale_printers");
		} catch (Exception e) {
			list = config.createList("locale_printers");
		}

		IConfigurationProvider myConfig = null;
		for (IConfigurationProvider el : list) {
			if (el.getString("name").equals(service.getName())) {
				myConfig = el;
				break;
			}
		}
		if (myConfig == null) {
			myConfig = list.appendItem();
			myConfig.setString("name", service.getName());
		}
		// Orientation is saved globally rather than per printer, while medium and resolution go
		// into this printer's entry.
		config.setBoolean("isPortrait", !isLandscape);
		
		myConfig.setString("medium", selectedMedium.getName());
		// The InvalidResolution placeholder is not saved, so a later load falls back to the first
		// resolution.
		if( ! (selectedResolution instanceof InvalidResolution)) {
			myConfig.setLong("resolution", selectedResolution.getResolutionDPI());
		}
	}

	public IBackgroundTask print(IFormat format, IPrintSetting setting,CancelableCollector cc) {
	    // The layout is requested unrotated; rotation reaches the display format as its landscape
	    // flag instead.
	    LocalPrintDisplayFormat ldf = new LocalPrintDisplayFormat(selectedMedium,selectedResolution,isLandscape,format.getLayout(false));
		MapperFilmSession fs = format.getMapperFilmSession(ldf,null,setting,null);
		LocalPrintManagement lpm = new LocalPrintManagement(service, copies);
		// Ensures the session carries a local print configuration, adding a default one when the
		// format supplied none.
		LocalPrintFilmSessionConfiguration sconf= (LocalPrintFilmSessionConfiguration)fs.getMapperConfiguration(LocalPrintFilmSessionConfiguration.class);
		if( sconf==null) {
			sconf= new LocalPrintFilmSessionConfiguration();
			fs.mapperConfigurations().add(sconf);
		}
		// The context is only created here; it runs when the returned PrintJob executes.
		IPrintContext pc = lpm.printFilmSession(fs);
		return new PrintJob(pc,format.getPageCount());
	}



	public IPrintContext createPagePreview(IFormat format, IPrintSetting setting, int pageNumber, IPrintContextListener printListener) {
		initDelayed();

		// For preview, rotation is applied by swapping the medium's dimensions, so the display
		// format gets false and the layout is requested in the chosen orientation.
		IFilmSize previewMedium= new PreviewMedium(selectedMedium,isLandscape);
		LocalPrintDisplayFormat ldf = new LocalPrintDisplayFormat(previewMedium,setting.previewResolution(getPageSetting(isLandscape)),false,format.getLayout(isLandscape));
		MapperFilmSession fs = format.getMapperFilmSession(ldf,null,setting,pageNumber);
		PreviewPrintManagement preview = new PreviewPrintManagement();
		// The preview resolution is derived from the page as it appears on screen, with width and
		// height swapped for landscape.
		preview.setResolutionDPI(setting.previewResolution(getPageSetting(isLandscape) ).getResolutionDPI());
		IPrintContext job = preview.printFilmSession(fs);
		// The listener is attached before the thread starts so that no event from the run is
		// missed.
		job.addListener(printListener);
		Thread t = new Thread(job);
		t.start();
		return job;
	}

	IFilmBoxResolution[] getResolutions() {
		return this.resolutions;
	}

	IFilmSize[] getMedias() {
		return this.medias;
	}

	void setResolution(IFilmBoxResolution res) {
		this.selectedResolution = res;
	}

	public int getCopies() {
		return copies;
	}

	public void setCopies(int copies) {
		this.copies = copies;
	}

	IFilmSize getSelectedMedium() {
		return selectedMedium;
	}

	IFilmBoxResolution getSelectedResolution() {
		return selectedResolution;
	}

	void setMedium(IFilmSize medium) {
		this.selectedMedium = medium;
		// registerListener must have been called before this; a medium change resets the whole
		// layout, while an orientation change only redraws.
		this.listener.resetWholeLayout();
	}

	void setIsLandscape(boolean value) {
		this.isLandscape= value;
		this.listener.redraw();
	}

	boolean isLandscape() {
		return isLandscape;
	}

	public String toString() {
		String name = service.getAttribute(PrinterName.class).getValue();
		if (useShortNames) {
			// With short names, only the part after the last backslash is kept, so a name like
			// server\queue becomes queue.
			int index = name.lastIndexOf('\\');
			if( index>=0)
				name = name.substring(index + 1);
		}
		// Names longer than 31 characters are cut to 31 and followed by an ellipsis, so the result
		// is at most 34 characters.
		if (name.length() > 31) {
			name = name.substring(0, 31) + "...";
		}
		return name;
	}

	public String getName() {
		return service.getName();
	}

	public String getCompleteSetting() {
		// Builds a one-line summary such as Name-[medium](300dpi)-L, using the feed DPI and L or P
		// for the orientation.
		return toString() + "-[" + selectedMedium.getName() + "](" + selectedResolution.getFeedResolutionDPI() + "dpi)-" + (isLandscape ? "L" : "P");
	}

	public JComponent getUI() {
		if (ui == null) {
			initDelayed();
			this.ui = new LocaleSettingPanel(this);
		}
		return ui;
	}

	public void registerListener(IPrintConfigurationListener l) {
		this.listener = l;
	}


	@Override
	public PageSetting getPageSetting() {
		return	new PageSetting(selectedMedium.getWidth(),selectedMedium.getHeight());	
	}

	/**
	 * Rotation swaps width and height, matching the swapped PreviewMedium used for the preview.
	 */
	private PageSetting getPageSetting(boolean rotate) {
		if( rotate)
			return	new PageSetting(selectedMedium.getHeight(),selectedMedium.getWidth());	
		else
			return	new PageSetting(selectedMedium.getWidth(),selectedMedium.getHeight());	
	}
}
