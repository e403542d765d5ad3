/*
 * Represents one remote DICOM print destination as an IPrinter: it holds the node address, the
 * user's print options and the printer's capabilities, and turns a format into either an on-screen
 * preview or a DICOM film session sent to the printer. DicomPrinterFactory builds it from
 * configuration, and setPrinterConfiguration must then supply the capabilities and installed media
 * before page settings, printing or initFromConfig are used. Page sizes are cached per film size
 * in pages. The registered listener is told to redraw or relayout when the medium, the orientation
 * or the presentation LUT changes.
 */
package com.renvorio.pacs.listtext.lta.print.remote;

import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.config.IConfigurationList;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.util.CancelableCollector;
import com.renvorio.pacs.listtext.dicomobject.module.print.ImageFormat;
import com.renvorio.pacs.listtext.dicomobject.module.print.Media;
import com.renvorio.pacs.listtext.dicomobject.module.print.PrinterConfigurationItem;
import com.renvorio.pacs.listtext.dicomobject.type.print.Density;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmDestination;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmOrientation;
import com.renvorio.pacs.listtext.dicomobject.type.print.FilmSizeID;
import com.renvorio.pacs.listtext.dicomobject.type.print.PrintPriority;
import com.renvorio.pacs.listtext.lta.print.IDicomConfigProvider;
import com.renvorio.pacs.listtext.lta.print.IFormat;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.IPrintConfigurationListener;
import com.renvorio.pacs.listtext.lta.print.IPrintSetting;
import com.renvorio.pacs.listtext.lta.print.IPrinter;
import com.renvorio.pacs.listtext.lta.print.PageSetting;
import com.renvorio.pacs.listtext.lta.print.impl.PreviewMedium;
import com.renvorio.pacs.listtext.lta.print.impl.PrintJob;
import com.renvorio.pacs.listtext.lta.print.util.ConfigurationUtils;
import com.renvorio.pacs.listtext.print.IFilmSize;
import com.renvorio.pacs.listtext.print.IPrintContext;
import com.renvorio.pacs.listtext.print.IPrintContextListener;
import com.renvorio.pacs.listtext.print.PrintColor;
import com.renvorio.pacs.listtext.print.dicompm.DicomDisplayFormat;
import com.renvorio.pacs.listtext.print.dicompm.DicomFilmSessionConfiguration;
import com.renvorio.pacs.listtext.print.dicompm.DicomFilmSize;
import com.renvorio.pacs.listtext.print.dicompm.DicomPrintManagement;
import com.renvorio.pacs.listtext.print.dicompm.SingleImageDicomPrintManagement;
import com.renvorio.pacs.listtext.print.dicompm.dicom.DicomPrinter;
import com.renvorio.pacs.listtext.print.localprint.LocalPrintDisplayFormat;
import com.renvorio.pacs.listtext.print.mapper.MapperFilmSession;
import com.renvorio.pacs.listtext.print.preview.PreviewPrintManagement;
import com.renvorio.pacs.logging.ALogger;

import java.util.Hashtable;
import java.util.Iterator;

import javax.swing.JComponent;

public class DicomPrinterWrapper implements IPrinter {
    /**
     * Dots per inch used by print when the printer configuration reports no resolution.
     */
    public static final int			DEFAULT_DICOM_PRINTER_RESOLUTION	= 300;

    /**
     * Values returned by getPresentationLUT; the field holds the constant's name as text.
     */
    public static enum PresentationLUT {
	FILM, SESSION, IMAGE
    }

    private String name;
    /**
     * Sent as the number of copies in each print's session configuration.
     */
    private int copies = 1;
    // DICOM specific print stuff

    private FilmDestination				destination					= null;
    /**
     * Network address of the printer, built in the constructor and reused for every DicomPrinter
     * created later.
     */
    private IDicomNode	node;
    /**
     * Replaced by a fresh instance in setPrinterConfiguration; print hands it the session
     * configuration before sending.
     */
    private DicomPrinter printer;
    /**
     * Passed into each session configuration on every print, even when null.
     */
    private PrintPriority				priority					= null;
    private Density	borderDensity				= null;
    private Density	emptyDensity				= null;
    private boolean						supportReal					= true;
    /**
     * Three-state: null means no trim preference, which DicomConfigProvider reports as null rather
     * than Yes or No.
     */
    private Boolean						trim						= null;
    /**
     * Set to the first installed medium by setPrinterConfiguration; its film size is the key into
     * the pages cache.
     */
    private Media		selectedMedium;
    private Media[]	medias;
    private Integer						illumination				= null;
    private String						presentationLUT				= null;
    private Integer						ambient						= null;
    /**
     * Template for the film session label, expanded by AnnotationUtils against the first image's
     * attributes when printing.
     */
    private String label;
    private boolean isLandscape = false;
    /**
     * Together with support for the study content notification SOP class, this flag turns on the
     * proposed study sequence when printing.
     */
    private boolean agfaPrinter = false;
    private PrinterConfigurationItem config;
    /**
     * Created on the first getUI call and reused afterwards.
     */
    private DicomSettingPanel ui = null;
    // our default page settings
    private Hashtable<FilmSizeID, PageSetting> pages = new Hashtable<FilmSizeID, PageSetting>();
    // listener
    private IPrintConfigurationListener listener;
    private static ALogger log = ALogger.getLogger(DicomPrinterWrapper.class);
    
    /**
     * When XML is given, ConfigurationUtils.extractXML applies it to this object before the
     * printer is created; a parse failure is only logged, and the object is still built with
     * whatever options were set by then.
     */
    public DicomPrinterWrapper(String name, String host, int port, String calledAET, String callingAET, String XML) throws DicomException {
	this.name = name;
	node = new SimpleDicomNode(host, port, calledAET, callingAET);
	if (XML != null) {
	    try {
			ConfigurationUtils.extractXML(this, XML);
		} catch (Exception e) {
			log.error("Parse config error", e);
		}
	}
        printer = new DicomPrinter(node);
    }

    public void setPrinterConfiguration(PrinterConfigurationItem config) throws DicomException {
	this.config = config;
	// Discards the printer from the constructor and initialises a new one with these capabilities.
	printer = new DicomPrinter(node);
	printer.initPrinting(config);
	// The installed media list must not be empty, since its first element becomes the selection
	// and replaces any earlier choice.
	medias = config.installedMedia().toArray(new Media[0]);
	selectedMedium = medias[0];
    }

    /* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.print.IPrinter#getPageSetting()
	 */
    @Override
    public PageSetting getPageSetting() {
	// Returns the cached size for the selected film size, or creates one from the film size's own
	// width and height and caches it; a size stored by putPageSetting is therefore found first.
	PageSetting setting = pages.get(selectedMedium.getFilmSizeID());
	if (setting == null) {
	    setting = getDefaultPageSizes(selectedMedium.getFilmSizeID());
	    pages.put(selectedMedium.getFilmSizeID(), setting);
	}
	return setting;
    }

    private PageSetting getDefaultPageSizes(FilmSizeID filmSize) {
	return new PageSetting(filmSize.getWidth(), filmSize.getHeight());
    }

    /* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.print.IPrinter#checkFormat(com.renvorio.pacs.listtext.lta.print.IFormat)
	 */
    @Override
    public boolean checkFormat(IFormat format) {
	return true;
    }

    /**
     * For landscape, width and height are swapped into a new object, so the cached setting is left
     * unchanged.
     */
    private PageSetting getPageSetting(boolean rotate) {
	PageSetting page = getPageSetting();
	if (rotate) {
	    page = new PageSetting(page.height, page.width);
	}
        return page;
    }

    private DicomFilmSize getFilmSize(FilmSizeID filmSize) {
       // Uses the cached page dimensions when present; otherwise DicomFilmSize works from the film
       // size ID alone.
       if (pages.containsKey(filmSize)) {
           PageSetting ps = pages.get(filmSize);
           return new DicomFilmSize(filmSize, ps.width, ps.height);
       } else {
           return new DicomFilmSize(filmSize);
       }
    }

    /**
     * Lays the requested page out on a preview medium at the setting's preview resolution for the
     * current orientation and renders it on a new thread; the returned context is still running
     * and reports to printListener.
     */
    @Override
    public IPrintContext createPagePreview(IFormat format, IPrintSetting setting, int pageNumber, IPrintContextListener printListener) {
	// create a preview medium from the selected medium (for image size etc.)
	IFilmSize previewMedium = new PreviewMedium(getFilmSize(selectedMedium.getFilmSizeID()), isLandscape);
	// the local print format now will take care of the layout and fitting
	LocalPrintDisplayFormat ldf = new LocalPrintDisplayFormat(previewMedium, setting.previewResolution(getPageSetting(isLandscape)), false, format
		.getLayout(isLandscape));
	MapperFilmSession fs = format.getMapperFilmSession(ldf, null, setting, pageNumber);
	PreviewPrintManagement managment = new PreviewPrintManagement();
	managment.setResolutionDPI(setting.previewResolution(getPageSetting(isLandscape)).getResolutionDPI());
	IPrintContext job = managment.printFilmSession(fs);
	// The listener is attached before the thread starts, so it is in place from the job's first
	// step.
	job.addListener(printListener);
	Thread t = new Thread(job);
	t.start();
	return job;
    }

    /* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.print.IPrinter#print(com.renvorio.pacs.listtext.lta.print.IFormat, com.renvorio.pacs.listtext.lta.print.IPrintSetting, com.renvorio.pacs.data.shared.util.CancelableCollector)
	 */
    @Override
    public IBackgroundTask print(IFormat format, IPrintSetting setting, CancelableCollector cc) {
	// Prefers a multi-image display format the printer supports; when the format offers none,
	// single-image mode is chosen, which later selects SingleImageDicomPrintManagement.
	boolean singleImage = false;
	ImageFormat iformat = format.chooseFormat(config.supportedImageFormats(), false);
	if (iformat == null) {
	    singleImage = true;
	    iformat = format.chooseFormat(config.supportedImageFormats(), singleImage);
	}
	// fall back to the default resolution if the printer reports none
	Integer dpi = config.getPrinterDPI();
	if (dpi == null) {
	    dpi = DEFAULT_DICOM_PRINTER_RESOLUTION;
	}
	FilmOrientation orientation = isLandscape ? FilmOrientation.Landscape : FilmOrientation.Portrait;
	// Unlike the preview, the page is not rotated here; the orientation travels separately in the
	// display format.
	PageSetting page = getPageSetting();
	DicomDisplayFormat ddf = new DicomDisplayFormat(selectedMedium.getFilmSizeID(), page.width, page.height, dpi, orientation, iformat
		.getImageDisplayFormat());
	// The provider copies this wrapper's densities now, so density changes made after this call do
	// not affect this job.
	IDicomConfigProvider configProv = new DicomConfigProvider(config, this);
	MapperFilmSession fs = format.getMapperFilmSession(ddf, configProv, setting, null);
	// get our configuration of the session
	DicomFilmSessionConfiguration sconf = (DicomFilmSessionConfiguration) fs.getMapperConfiguration(DicomFilmSessionConfiguration.class);
	// Reuses a session configuration supplied by the mapper and adds a new one only when none
	// exists, so the settings below go into the object the mapper holds.
	if (sconf == null) {
	    sconf = new DicomFilmSessionConfiguration();
	    fs.mapperConfigurations().add(sconf);
	}
	// A null destination leaves whatever value the session configuration already holds.
	if (destination != null) {
	    sconf.setFilmDestination(destination);
	}
	// search for an image to get its object info...
	Iterator<IImageBoxInfo> it = format.getAllData().iterator();
	// The first entry is read without a check, so getAllData must hold at least one element; null
	// entries are skipped, and if all are null the label is not set.
	IImageBoxInfo data = it.next();
	while (data == null && it.hasNext()) {
	    data = it.next();
	}
	if (data != null) {
	    sconf.setFilmSessionLabel(getLabel(data.getObjectInfo()));
	}
	// Medium type, copies and priority are set on every print and override any values the mapper
	// put there.
	sconf.setMediumType(selectedMedium.getMediumType());
	sconf.setNumberOfCopies(copies);
	sconf.setPrintPriority(priority);
	String[] supportedSOP = config.getSopClassesSupported();
	// Basic Color Print Management Meta SOP Class
	if (contains(supportedSOP, "1.2.840.10008.5.1.1.18")) {
	    sconf.setPrintColor(PrintColor.Color);
	} else {
	    sconf.setPrintColor(PrintColor.Gray);
	}
	// Presentation LUT SOP Class
	sconf.setCreatePresentationLUT(contains(supportedSOP, "1.2.840.10008.5.1.1.23"));
	// Basic Study Content Notification SOP Class
	sconf.setUseProposedStudySequence(configProv.isAgfaPrinter() && contains(supportedSOP, "1.2.840.10008.5.1.1.15"));
	// The session configuration must reach the printer before a print management object sends the
	// film session.
	printer.setSessionConfiguration(sconf);
	IPrintContext pc = null;
	if (singleImage) {
	    log.info("Using single image dicom print");
	    SingleImageDicomPrintManagement managment = new SingleImageDicomPrintManagement(printer);
	    pc = managment.printFilmSession(fs);
	} else {
	    log.info("Using direct dicom print");
	    DicomPrintManagement managment = new DicomPrintManagement(printer);
	    pc = managment.printFilmSession(fs);
	}
	// Wraps the running print context together with the format's page count.
	return new PrintJob(pc, format.getPageCount());
    }

    /**
     * Exact, case-sensitive match against every entry; sops must not be null.
     */
    private boolean contains(String[] sops, String sop) {
	for (String s : sops) {
	    if (s.equals(sop)) {
		return true;
	    }
	}
	return false;
    }

    /**
     * Do not change this, the name is taken from the configuration!!
     */
    @Override
    public String getName() {
	return name;
    }

    public PresentationLUT getPresentationLUT() {
	if (presentationLUT == null) {
	    return null;
	}
	// Converts the stored text back with valueOf, which throws IllegalArgumentException if the
	// text names no constant.
	return PresentationLUT.valueOf(presentationLUT);
    }

    public void setPresentationLUT(PresentationLUT lut) {
	// lut must not be null; a registered listener is then asked to redraw.
	presentationLUT = lut.toString();
        if (listener != null) {
            listener.redraw();
        }
    }

    @Override
    public String toString() {
	return name;
    }

    /**
     * @return the borderDensity
     */
    public Density getBorderDensity() {
	return borderDensity;
    }

    /**
     * @return the emptyDensity
     */
    public Density getEmptyDensity() {
	return emptyDensity;
    }

    /**
     * @return the priority
     */
    public PrintPriority getPriority() {
	return priority;
    }

    /**
     * @param priority
     *            the priority to set
     */
    public void setPriority(PrintPriority priority) {
	this.priority = priority;
    }

    /**
     * @param destination
     *            the film destination to set
     */
    public void setDestination(FilmDestination destination) {
        this.destination = destination;
    }
    
    /**
     * @return the supportReal
     */
    public boolean isSupportReal() {
	return supportReal;
    }

    /**
     * @return the trim
     */
    public Boolean getTrim() {
	return trim;
    }

    /**
     * @param borderDensity
     *            the borderDensity to set
     */
    public void setBorderDensity(Density borderDensity) {
	this.borderDensity = borderDensity;
    }

    /**
     * @param emptyDensity
     *            the emptyDensity to set
     */
    public void setEmptyDensity(Density emptyDensity) {
	this.emptyDensity = emptyDensity;
    }

 
    /**
     * @param supportReal
     *            the supportReal to set
     */
    public void setSupportReal(boolean supportReal) {
	this.supportReal = supportReal;
    }

    /**
     * @param trim
     *            the trim to set
     */
    public void setTrim(Boolean trim) {
	this.trim = trim;
    }

    /**
     * @return the medias
     */
    public Media[] getMedias() {
	return medias;
    }

    /**
     * @return the medium
     */
    public Media getSelectedMedium() {
	return selectedMedium;
    }

    /**
     * @param medium
     *            the medium to set
     */
    public void setSelectedMedium(Media medium) {
	// A listener must be registered before this setter or setLandscape is called, since both
	// notify it without a null check.
	this.selectedMedium = medium;
        // force page size recalc of ui
        listener.resetWholeLayout();
    }

    /* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.print.IPrinter#getCompleteSetting()
	 */
    @Override
    public String getCompleteSetting() {
	// For example, a printer named Film1 in landscape gives "Film1 - " followed by the medium's
	// toString and " L".
	return name + " - " + selectedMedium + " " + (isLandscape ? "L" : "P");
    }

    /* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.print.IPrinter#getUI()
	 */
    @Override
    public JComponent getUI() {
	if (ui == null) {
	    ui = new DicomSettingPanel(this);
	}
	return ui;
    }

    /* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.print.IPrinter#initFromConfig(com.renvorio.pacs.config.IConfigurationProvider)
	 */
    @Override
    public void initFromConfig(IConfigurationProvider config) {
        // The stored flag means portrait, so it is inverted; the per-printer entry is then found
        // by exact name.
        isLandscape = !config.getBoolean("isPortrait");
	IConfigurationList list = config.getList("dicom_printers");
        IConfigurationProvider myConfig = null;
	for (IConfigurationProvider el : list) {
	    if (el.getString("name").equals(name)) {
		myConfig = el;
		break;
	    }
	}
	// The stored medium is used as an index into medias; an index at or past the end is ignored
	// and the current selection is kept.
	if (myConfig != null && myConfig.exists("medium")) {
	    int mediumI = (int) myConfig.getLong("medium");
	    if (mediumI < medias.length) {
		selectedMedium = medias[mediumI];
	    }
	}
	// When nothing is selected yet, medias must already have been filled by
	// setPrinterConfiguration.
	if (selectedMedium == null) {
	    selectedMedium = medias[0];
	}
    }

    /* (non-Javadoc)
	 * @see com.renvorio.pacs.listtext.lta.print.IPrinter#registerListener(com.renvorio.pacs.listtext.lta.print.IPrintConfigurationListener)
	 */
    @Override
    public void registerListener(IPrintConfigurationListener l) {
        this.listener = l;
    }

    /**
     * This saves back the options
     * 
     * @param config
     */
    @Override
    public void saveToConfig(IConfigurationProvider config) {
	IConfigurationList list = config.getList("dicom_printers");
	IConfigurationProvider myConfig = null;
	for (IConfigurationProvider el : list) {
	    if (el.getString("name").equals(name)) {
		myConfig = el;
		break;
	    }
	}
	// The orientation is written to the shared config even when no entry matches this printer's
	// name.
	config.setBoolean("isPortrait", !isLandscape);
	if (myConfig != null) {
	    // The medium is stored as its item number, which initFromConfig reads back as an index
	    // into medias.
	    myConfig.setLong("medium", selectedMedium.getItemNumber().intValue());
	}
    }

    /**
     * @return the isLandscape
     */
    public boolean isLandscape() {
        return isLandscape;
    }

    /**
     * @param isLandscape the isLandscape to set
     */
    public void setLandscape(boolean isLandscape) {
        this.isLandscape = isLandscape;
        // force page size recalc of ui
        listener.resetWholeLayout();
    }
    public void putPageSetting(FilmSizeID filmSize, double width, double height) {
        // Overrides the page size for one film size; getPageSetting and getFilmSize both use it,
        // and the orientation swap happens when it is read.
        pages.put(filmSize, new PageSetting(width, height));
    }

    /**
     * @return the copies
     */
    public int getCopies() {
        return copies;
    }

    /**
     * @param copies the copies to set
     */
    public void setCopies(int copies) {
        this.copies = copies;
    }

    /**
     * @param label the label to set
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return the label
     */
    public String getLabel() {
        return label;
    }
    
    private String getLabel(IDataInfo data) {
        String printLabel = label;
        // label must be set before printing, since evaluate splits its text; tokens such as $date$
        // or attribute keywords are replaced from the given object's attributes.
        printLabel = AnnotationUtils.evaluate(printLabel, data.getAttributes());

        return printLabel;
    }
    /**
     * @param ambient the ambient to set
     */
    public void setAmbient(Integer ambient) {
        this.ambient = ambient;
    }

    /**
     * @param illumination the illumination to set
     */
    public void setIllumination(Integer illumination) {
        this.illumination = illumination;
    }

    /**
     * @return the agfaPrinter
     */
    public boolean isAgfaPrinter() {
        return agfaPrinter;
    }

    /**
     * @param agfa the agfaPrinter to set
     */
    public void setAgfaPrinter(boolean agfa) {
        this.agfaPrinter = agfa;
    }
}
