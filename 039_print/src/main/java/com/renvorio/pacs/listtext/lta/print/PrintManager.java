/*
 * Collects local and DICOM printers and the print formats when constructed, and restores the last
 * used printer, format, demographics, footer and splitting from the "listtext.print" configuration
 * node. showModalDialog turns the given data into image boxes and drops key objects, structured
 * reports and presentation states from them. It expands key objects and tagged images into
 * separate key-image data and keeps "not selected" lists that selection calls shrink or grow while
 * firing UPDATE_ICONS. print() writes the settings back, audits the export and runs the printer's
 * background task on a new thread. A preview manager must be set before the setters that redraw,
 * since most call it without a null check.
 */
package com.renvorio.pacs.listtext.lta.print;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.hw.DicomDataRequester;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequest;
import com.renvorio.pacs.data.shared.hw.IDicomDataRequester;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.dicomobject.renderer.IDicomObjectRenderer;
import com.renvorio.pacs.listtext.lta.print.formats.PrintFormatFactory;
import com.renvorio.pacs.listtext.lta.print.impl.PrintDialog;
import com.renvorio.pacs.listtext.lta.print.impl.PrinterSetting;
import com.renvorio.pacs.listtext.lta.print.local.LocalPrinterFactory;
import com.renvorio.pacs.listtext.lta.print.plaf.PrintManagerUI;
import com.renvorio.pacs.listtext.lta.print.raster.RasterFormat;
import com.renvorio.pacs.listtext.lta.print.remote.DicomPrinterFactory;
import com.renvorio.pacs.listtext.lta.progress.IProgressStateManager;
import com.renvorio.pacs.listtext.lta.progress.ProgressManagerFactory;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;
import com.renvorio.pacs.listtext.lta.util.referencedobject.IReferencedObjectProvider;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObject;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectProviderFactory;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectUtilities;
import com.renvorio.pacs.listtext.pixeldata.frame.IFrameSelection;
import com.renvorio.pacs.listtext.print.renderer.FilmSession;
import com.renvorio.pacs.listtext.swingx.controls.AbstractComponent;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.IDisposable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Setting up Functionality Display available Printer Display available Format
 * (Film Type) ...
 * 
 */
public class PrintManager extends AbstractComponent implements IPrintConfigurationListener {

    private static ALogger log = ALogger.getLogger(PrintManager.class);

    /**
     * Property name fired through changeSupport with a null old value, so listeners are notified
     * on every selection change, key-image toggle or layout reset.
     */
    public static final String UPDATE_ICONS = "UPDATE_ICONS";

    /**
     * Property name fired by redraw(); the old value false and new value true always differ, so
     * the event is never suppressed.
     */
    public static final String UPDATE_TITLES = "UPDATE_TITLES";

    /**
     * Image boxes built in showModalDialog from the passed data, without key objects, structured
     * reports and presentation states; loadKeyObject also scans it for tagged images.
     */
    private List<IImageBoxInfo> originalData;

    /**
     * Starts as a copy of originalData; selectData removes entries and deselectData adds them
     * back. It is null until showModalDialog assigns it.
     */
    private List<IImageBoxInfo> notSelectedData;

    /**
     * Image boxes resolved from key objects and from tagged images by loadKeyObject; rebuilt as a
     * new list on each showModalDialog call.
     */
    private List<IImageBoxInfo> keyData;

    /**
     * Stands in for notSelectedData while showOnlyKeyimages is true.
     */
    private List<IImageBoxInfo> notSelectedKeyData;

    private boolean addFooter;

    /**
     * Passed to IFormat.addData to group images; stored in the configuration by constant name so
     * that init can restore it with valueOf.
     */
    public static enum SPLIT_TYPE {
        NO_SPLIT,
        SPLIT_ON_PATIENT,
        SPLIT_ON_STUDY,
        SPLIT_ON_SERIE;

        @Override
        public String toString() {
            // The display text is looked up in Messages using the constant name as the key.
            return Messages.getString( name() );
        }
    }

    /**
     * Stays NO_SPLIT when the saved splitting string names no constant.
     */
    private SPLIT_TYPE actualSplitting = SPLIT_TYPE.NO_SPLIT;

    /**
     * Remains null when init returns early because no printer could be loaded.
     */
    private IFormat selectedFormat = null;

    private boolean useDemographics;
    private Color demographicsColor;

    private JDialog dialog = null;

    private PropertyChangeSupport changeSupport = null;

    private Vector<IPrinter> printers;
    private Vector<IFormat> formats;

    private IPreview previewManager = null;

    private boolean uiInitialized = false;

    private IPrinter selectedPrinter = null;

    private boolean showOnlyKeyimages = false;

    private ImageBoxInfoCreator ibiCreator = new ImageBoxInfoCreator();

    /**
     * print() sets this to 1, and showModalDialog returns its value once the modal dialog is no
     * longer shown.
     */
    private int returnValue = 0;

    public PrintManager() {
        changeSupport = new PropertyChangeSupport( this );

        this.originalData = new ArrayList<IImageBoxInfo>();
        // Printers and formats are loaded here, so the vectors exist before any UI is installed.
        init();
    }

    /**
     * Closes the window, resets preview manager
     */
    public void closeWindow() {
        // The preview is reset before the dialog is hidden; previewManager must have been set.
        previewManager.resetPreview();
        dialog.setVisible( false );
    }

    /**
     * Clean up everything, i.e. data, components, references, listeners
     */
    public void cleanup() {
        // Expects showModalDialog to have run, because keyData and both not-selected lists are
        // only created there.
        printers.clear();
        formats.clear();
        keyData.clear();
        notSelectedData.clear();
        notSelectedKeyData.clear();
        originalData.clear();

        selectedFormat = null;
        selectedPrinter = null;

        previewManager = null;

        dialog.dispose();
        dialog = null;

        // With ui removed and uiInitialized false, the next showModalDialog installs the UI again
        // through initUI.
        super.ui.uninstallUI( this );
        super.ui = null;

        uiInitialized = false;
    }

    /**
     * Announces a change to the whole layout: icon, titles, ...
     */
    @Override
    public void resetWholeLayout() {
        // Called by formats and printers through the configuration listener and by
        // setSelectedPrinter; a null old value makes the event fire every time.
        changeSupport.firePropertyChange( UPDATE_ICONS, null, true );
        previewManager.drawPreview();
    }

    @Override
    public void redraw() {
        changeSupport.firePropertyChange( UPDATE_TITLES, false, true );
    }

    /**
     * Prints the actual configured set of images on the current configured
     * printer
     */
    public void print() {
        // The dialog is hidden before the settings are saved and the job is started.
        dialog.setVisible( false );

        IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
        // The same node that init reads from, so these values become the defaults next time.
        config = config.getNode( "listtext.print" );

        selectedFormat.saveToConfig( config );
        selectedPrinter.saveToConfig( config );

        // The printer is saved by getName and the format by toString, matching how init compares
        // them when it restores the selection.
        config.setString( "printer", selectedPrinter.getName() );
        config.setString( "format", selectedFormat.toString() );
        config.setBoolean( "demographics", useDemographics );
        config.setBoolean( "use_footer", addFooter );
        // Saved as the constant name so that SPLIT_TYPE.valueOf in init can parse it back.
        config.setString( "splitting", actualSplitting.name() );

        // If the user placed nothing printable on the format but unselected data remains, all of
        // it is added using presentation states. Printing without any manual layout therefore
        // prints every remaining image.
        if( ImageBoxInfo.extractObjectInfos( selectedFormat.getAllData(), false ).isEmpty() && !getNotSelectedData().isEmpty() ) {
            selectedFormat.addData( ibiCreator.createImageBoxInfos( getNotSelectedData(), true, showOnlyKeyimages ),
                    actualSplitting );
        }

        List<IObjectInfo> toPrint = ImageBoxInfo.extractObjectInfos( selectedFormat.getAllData(), true );

        JobControl jobs = new JobControl( Messages.getString( "PrintManager.PrintingJobTitle" ), selectedPrinter
                .toString(),
                toPrint );
        IProgressStateManager psm = ProgressManagerFactory.getManager();

        // The source AET of the first object is used for the audit entry; with no objects an empty
        // string is logged instead.
        String source = null;
        if( toPrint != null && toPrint.size() > 0 ) {
            IObjectInfo oi = toPrint.get( 0 );
            source = oi.getSource().getSourceAET();
        }

        psm.addProgressState( jobs.getModel() );
        jobs.getModel().addAuditMessage(
                Audit.getInstance().logDataExport( DataInfoUtilities.forAuditing( toPrint ),
                        source != null ? source : "", "print://" + selectedPrinter.toString() ) );

        // The studies being printed are registered as in use with the DICOM cache, and the
        // registration is stored on the job model so it belongs to this job.
        Map<String, WeakReference<IDisposable>> studyKeys = DataInfoUtilities.forStudyManagment( toPrint );
        DicomCacheFactory.getInstance().getDicomCache().registerStudyUsage( studyKeys );
        jobs.getModel().storeStudyUsageRegistration( studyKeys );
        // The printer builds the background task from the format and a fresh general setting;
        // running it on a new thread lets print() return without waiting for output.
        IBackgroundTask job = selectedPrinter.print( selectedFormat, getGeneralSetting(), jobs.getModel() );
        jobs.addTask( job );
        Thread thread = new Thread( jobs );
        thread.start();

        // Read by showModalDialog as its result, where 1 means printing was started.
        returnValue = 1;
    }

    public void reset() {
        // Only these two references are dropped; the key-image lists and the selections stay as
        // they are.
        this.originalData = null;
        this.notSelectedData = null;
    }

    /**
     * Orders printers by toString with String.compareTo, which is case-sensitive, so uppercase
     * names sort before lowercase ones.
     */
    private static class PrinterComparator implements Comparator<IPrinter> {

        @Override
        public int compare( IPrinter o1, IPrinter o2 ) {
            return o1.toString().compareTo( o2.toString() );
        }

    }

    private void init() {

        // Both vectors are created before any early return, so the getters return empty vectors
        // instead of null when no printers exist.
        printers = new Vector<IPrinter>();
        formats = new Vector<IFormat>();

        IConfigurationProvider prov = ConfigurationProviderFactory.getConfig();

        // Find previously selected Printer:
        prov = prov.getNode( "listtext.print" );

        // Each printer source is guarded separately so that a failure in one still keeps the
        // printers of the other.
        try {
            printers.addAll( LocalPrinterFactory.getInstance().getLocalPrinters() );
        } catch( Exception e ) {
            log.warn( "Could not add local printers", e );
        }

        try {
            printers.addAll( DicomPrinterFactory.getInstance().getDicomPrinters() );
        } catch( Exception e ) {
            log.warn( "Could not load dicom printers", e );
        }

        // Without printers no format or printer is selected; showModalDialog detects this through
        // printers.isEmpty and returns -1.
        if( printers.isEmpty() ) {
            return;
        }

        // Sort printers by name:
        Collections.sort( printers, new PrinterComparator() );

        formats.addAll( PrintFormatFactory.getInstance().getPrintFormats() );

        useDemographics = prov.getBoolean( "demographics" );
        // Color(int) takes the low 24 bits as RGB with full alpha, so any higher bits of the
        // stored long are ignored.
        demographicsColor = new Color( (int)prov.getLong( "demographics_color" ) );
        addFooter = prov.getBoolean( "use_footer" );

        // Each format restores its own settings and registers this manager, so its changes come
        // back through resetWholeLayout or redraw.
        for (IFormat format : formats) {
            format.initFromConfig( prov );
            format.registerListener( this );
        }

        String printerS = null;

        // The name falls back to the system default printer of the local factory, then to the
        // first printer in sorted order.
        if( prov.exists( "printer" ) ) {
            printerS = prov.getString( "printer" );
        } else {
            printerS = LocalPrinterFactory.getInstance().getDefaultPrinterName();
        }

        if( printerS == null && printers.size() > 0 ) {
            printerS = printers.get( 0 ).toString();
        }

        // Remove unsupported printer
        for (Iterator<IPrinter> it = printers.iterator(); it.hasNext();) {
            IPrinter printer = it.next();
            try {
                printer.initFromConfig( prov );
                printer.registerListener( this );
            } catch( Exception e ) {
                it.remove();
                log.warn( "Could not init printer:" + printer.toString(), e );
            }
        }

        if( printers.isEmpty() ) {
            return;
        }

        // Matched by getName against the saved name; when several printers match, the last one
        // wins, and with no match the first remaining printer is used.
        for (IPrinter p : printers) {
            if( p.getName().equals( printerS ) ) {
                selectedPrinter = p;
            }
        }

        if( selectedPrinter == null ) {
            selectedPrinter = printers.get( 0 );
        }

        String formatName = null;

        if( prov.exists( "format" ) ) {
            formatName = prov.getString( "format" );
        } else {
            formatName = formats.get( 0 ).toString();
        }

        // If the saved name matches no format, the first format is selected instead.
        for (IFormat f : formats) {
            if( f.toString().equals( formatName ) ) {
                selectedFormat = f;
            }
        }

        if( selectedFormat == null ) {
            selectedFormat = formats.get( 0 );
        }

        // An unknown saved name makes valueOf throw IllegalArgumentException, which is logged, and
        // the NO_SPLIT default is kept.
        try {
            actualSplitting = SPLIT_TYPE.valueOf( prov.getString( "splitting" ) );
        } catch( IllegalArgumentException e ) {
            log.error( "Error splitting format string.", e );
        }

        // Gives the selected format an empty page so the preview has something to show before data
        // is added.
        getSelectedFormat().createEmptyPage();
    }

    /**
     * Returns the not selected data, if only keyimages should be shown the
     * subset with keyimages is returned
     * 
     * @return List<IImageBoxInfo>
     */
    public List<IImageBoxInfo> getNotSelectedData() {
        // The key-image flag picks which list is returned; callers receive the live list, not a
        // copy.
        if( showOnlyKeyimages ) {
            return notSelectedKeyData;
        } else {
            return notSelectedData;
        }
    }

    /**
     * Creates a list of ImageboxInfos out of given parameters
     * 
     * @param data
     * @param usePresentationStates
     * @param keyObjectsOnly
     * @return the created image box infos
     */
    public List<IImageBoxInfo> createImageBoxInfos( List<IImageBoxInfo> data, boolean usePresentationStates,
            boolean keyObjectsOnly ) {
        // Uses the same creator that receives the presentation-state requests in showModalDialog.
        return ibiCreator.createImageBoxInfos( data, usePresentationStates, keyObjectsOnly );
    }

    /**
     * Selects given data which will then cause a property change event,
     * depending on the mode the data is removed either from the notselected
     * listing or from the notselected keyimage listing
     * 
     * @param deselect
     */
    public void selectData( List<IImageBoxInfo> deselect ) {
        // deselect is list of elements
        if( showOnlyKeyimages ) {
            // removeAll removes every element equal to one in the given list from the list for the
            // current mode only.
            notSelectedKeyData.removeAll( deselect );
        } else {
            notSelectedData.removeAll( deselect );
        }
        changeSupport.firePropertyChange( UPDATE_ICONS, null, true );
    }

    /**
     * Deselects given data which will then cause a property change event,
     * depending on the mode the data is added either to the notselected listing
     * or to the notselected keyimage listing
     * 
     * @param deselect
     */
    public void deselectData( List<IImageBoxInfo> deselect ) {
        // A null list is ignored; addAll does not check for duplicates, so deselecting an entry
        // twice adds it twice.
        if( deselect == null ) {
            return;
        }

        // deselect is list of elements
        if( showOnlyKeyimages ) {
            notSelectedKeyData.addAll( deselect );
        } else {
            notSelectedData.addAll( deselect );
        }
        changeSupport.firePropertyChange( UPDATE_ICONS, null, true );
    }

    public IPrintSetting getGeneralSetting() {
        // A new setting is built on each call from the current flags and a fixed 500 by 580
        // dimension.
        return new PrinterSetting( useDemographics, addFooter, new Dimension( 500, 580 ), demographicsColor );
    }

    /**
     * Adds annotations to session
     * 
     * @param session
     */
    private void addAnnotations( FilmSession session ) {
    }

    /**
     * Indicates whether a footer should be added
     * 
     * @return boolean
     */
    public boolean isAddFooter() {
        return addFooter;
    }

    /**
     * Returns the actual selected splitting
     * 
     * @return SPLIT_TYPE
     */
    public SPLIT_TYPE getSelectedSplitting() {
        return actualSplitting;
    }

    /**
     * Sets if a footer for format should be used
     * 
     * @param addFooter
     */
    public void setAddFooter( boolean addFooter ) {
        this.addFooter = addFooter;
        // Needs previewManager to be set; the redraw shows the footer change at once.
        previewManager.drawPreview();
    }

    /**
     * Sets the splitting
     * 
     * @param type
     */
    public void setSplitting( SPLIT_TYPE type ) {
        // Does not redraw; the value applies to later addData calls and is saved by print().
        actualSplitting = type;
    }

    /**
     * Sets the PreviewManager
     * 
     * @param manager
     */
    public void setPreviewManager( IPreview manager ) {
        previewManager = manager;
    }

    /**
     * Enables/disables the use of the demographics
     * 
     * @param val
     */
    public void setUseDemogrpahics( boolean val ) {
        useDemographics = val;
        // Needs previewManager to be set, like setAddFooter.
        previewManager.drawPreview();
    }

    /**
     * Indicates whether demographics are used or not
     * 
     * @return boolean
     */
    public boolean isUsingDemographics() {
        return useDemographics;
    }

    // Display of changes in data. (PropertyChangeListener)
    @Override
    public void addPropertyChangeListener( PropertyChangeListener l ) {
        // Listeners go to changeSupport, the one source that fires UPDATE_ICONS and UPDATE_TITLES.
        changeSupport.addPropertyChangeListener( l );
    }

    @Override
    public void removePropertyChangeListener( PropertyChangeListener l ) {
        changeSupport.removePropertyChangeListener( l );
    }

    /**
     * Returns the available printers
     * 
     * @return printers
     */
    public Vector<IPrinter> getAvailablePrinters() {
        // Returns the live vector, so changes made by callers affect the manager.
        return printers;
    }

    /**
     * Returns the selected printer
     * 
     * @return the selected printer
     */
    public IPrinter getSelectedPrinter() {
        return selectedPrinter;
    }

    /**
     * Sets the selected printer and redraws preview
     * 
     * @param printer
     */
    public void setSelectedPrinter( IPrinter printer ) {
        // Null printers, printers not in the list and the already selected printer are ignored;
        // otherwise the whole layout is reset.
        if( printer == null ) {
            return;
        }
        if( !printers.contains( printer ) ) {
            return;
        }
        if( selectedPrinter == printer ) {
            return;
        }

        selectedPrinter = printer;
        resetWholeLayout();
    }

    /**
     * Returns the available printFormats
     * 
     * @return formats
     */
    public Vector<IFormat> getPrintFormats() {
        return formats;
    }

    /**
     * Returns the selected format
     * 
     * @return the selected format
     */
    public IFormat getSelectedFormat() {
        return selectedFormat;
    }

    /**
     * Sets the selected print format and redraws preview
     * 
     * @param format
     */
    public void setSelectedFormat( IFormat format ) {
        // Unlike setSelectedPrinter, this redraws the preview even when the same format is passed,
        // and fires no UPDATE_ICONS event.
        if( format == null ) {
            return;
        }
        if( !formats.contains( format ) ) {
            return;
        }
        if( selectedFormat != format ) {
            selectedFormat = format;
        }
        previewManager.drawPreview();
    }

    /**
     * Indicates if only keyimages should be printed
     * 
     * @return boolean
     */
    public boolean isShowOnlyKeyimages() {
        return showOnlyKeyimages;
    }

    /**
     * Sets if only keyimages should be printed
     * 
     * @param showOnlyKeyimages
     */
    public void setShowOnlyKeyimages( boolean showOnlyKeyimages ) {
        this.showOnlyKeyimages = showOnlyKeyimages;
        // Switches which not-selected list getNotSelectedData returns and tells listeners to
        // refresh their icons.
        changeSupport.firePropertyChange( UPDATE_ICONS, null, true );
    }

    @Override
    public String getUIClassID() {
        // The key under which the UI delegate is looked up; registerUIClassPaths maps the "Basic"
        // look to its class.
        return "PrintManagerUI";
    }

    public Class<?> getComponentUIClass() {
        return PrintManagerUI.class;
    }

    public void registerUIClassPaths( Map<String, String> uiClassPaths ) {
        uiClassPaths.put( "Basic", "com.renvorio.pacs.listtext.lta.print.plaf.basic.BasicPrintManagerUI" );
    }

    /**
     * Loads the images referenced by the given key objects and adds the
     * tagged images to the key image data
     */
    private void loadKeyObject( List<? extends IDataInfo> datas, Map<String, BitSet> taggedImages ) {
        // The provider is chosen from the source of the first key object. When none is found, the
        // method returns at once and the tagged images are not processed either.
        if( !datas.isEmpty() ) {
            IReferencedObjectProvider provider = null;
            provider =
                    ReferencedObjectProviderFactory.getInstance().getSupportedReferencedObjectProvider(
                            datas.get( 0 ).getSource() );

            if( provider == null ) {
                return; // in that case key-objects not supported
            }

            // The studies of the key objects and all objects in those studies are the candidates
            // that references are resolved against.
            List<? extends IDataInfo> studies = DataInfoUtilities.getLevel( datas, IStudyInfo.class );
            List<IObjectInfo> objects = DataInfoUtilities.getLevel( studies, IObjectInfo.class );

            List<? extends IDataInfo> keyObjToLoad = new ArrayList<IDataInfo>( datas );
            for (IDataInfo data : keyObjToLoad) {
                // Each key object has its own try, so one failing key object does not stop the
                // rest.
                try {
                    List<ReferencedObject> objs =
                            provider.getReferencedObjects( data, objects, ReferencedObjectUtilities.getAllTypes(),
                                    true, false );

                    List<IObjectInfo> ois = ReferencedObjectUtilities.extractReferencedObjects( objs );
                    // Maps each referenced SOP instance UID to its frames. A reference without a
                    // frame number leaves an empty BitSet, which createImageBoxes reads as all
                    // frames: references (A,2), (A,5) and (B,none) give A={2,5} and B={}.
                    Map<String, BitSet> frameSelection = new HashMap<String, BitSet>();
                    for (ReferencedObject ref : objs) {
                        BitSet selection = frameSelection.get( ref.getObject().getSOPInstanceUID() );
                        if( selection == null ) {
                            selection = new BitSet();
                            frameSelection.put( ref.getObject().getSOPInstanceUID(), selection );
                        }
                        if( ref.getFrameNumber() != null ) {
                            selection.set( ref.getFrameNumber() );
                        }
                    }

                    keyData.addAll( createImageBoxes( ois, frameSelection ) );
                } catch( Exception e ) {
                    log.error( "Parsing/Retrieving key-object(s) failed!", e );
                }
            }
        }

        // An original box is added when its UID is tagged and either the BitSet is null, meaning
        // the whole object, or the bit for its frame is set. Tagged {X={0}} against frames 0 and 1
        // of X adds only frame 0.
        if( taggedImages != null && !taggedImages.isEmpty() ) {
            for (IImageBoxInfo el : originalData) {
                if( taggedImages.containsKey( el.getObjectInfo().getSOPInstanceUID() ) ) {
                    BitSet selected = taggedImages.get( el.getObjectInfo().getSOPInstanceUID() );
                    if( selected == null || selected.get( el.getFrameNumber() ) ) {
                        keyData.add( el );
                    }
                }
            }
        }
    }

    /**
     * For multiframe SOP classes the text after the first '_' in the key is parsed as the frame,
     * e.g. key "s_3" gives 3; other cases give 1. A non-numeric suffix throws
     * NumberFormatException.
     */
    public static Integer getFrameNumber( IObjectInfo oi ) {
        if( UIDUtilities.isType( oi.getSOPClassUID(), UIDType.Multiframe ) ) {
            int i = oi.getKey().indexOf( '_' );
            if( i >= 0 ) {
                return Integer.parseInt( oi.getKey().substring( i + 1 ) );
            } else {
                return 1;
            }
        }
        return 1;
    }

    /**
     * Frame-selecting objects give one box per contained frame. Objects found in frameSelection
     * give their selected frames, or all frames when the set is empty. Other objects give one box
     * per frame of the DICOM Number of Frames attribute (0028,0008), default 1.
     */
    public List<IImageBoxInfo> createImageBoxes( List<IObjectInfo> objects, Map<String, BitSet> frameSelection ) {
        List<IImageBoxInfo> results = new ArrayList<IImageBoxInfo>( objects.size() );
        for (IObjectInfo oi : objects) {
            if( oi instanceof IFrameSelection ) {
                for (int frame : ((IFrameSelection)oi).getContainedFrames()) {
                    results.add( new ImageBoxInfo( oi, frame ) );
                }
            } else {
                if( frameSelection != null && frameSelection.containsKey( oi.getSOPInstanceUID() ) ) {
                    BitSet selection = frameSelection.get( oi.getSOPInstanceUID() );
                    if( selection.isEmpty() ) {
                        for (int nextFrame = 0; nextFrame < oi.getAttributes().getInt( 0x00280008, 1 ); nextFrame++) {
                            results.add( new ImageBoxInfo( oi, nextFrame ) );
                        }
                    } else {
                        for (int nextFrame = selection.nextSetBit( 0 ); nextFrame >= 0; nextFrame =
                                selection.nextSetBit( nextFrame + 1 )) {
                            results.add( new ImageBoxInfo( oi, nextFrame ) );
                        }
                    }
                } else {

                    // A key with '_' names a single frame, so only that frame gets a box.
                    if( oi.getKey().contains( "_" ) ) {
                        results.add( new ImageBoxInfo( oi, getFrameNumber( oi ).intValue() ) );
                    } else {
                        // An object with Number of Frames 3 gives boxes for frames 0, 1 and 2; a
                        // missing attribute gives one box for frame 0.
                        int frameCount = oi.getAttributes().getInt( 0x00280008, 1 );
                        for (int i = 0; i < frameCount; i++) {
                            results.add( new ImageBoxInfo( oi, i ) );
                        }
                    }
                }
            }
        }
        return results;
    }

    /**
     * Shows the printdialog modal
     * 
     * @return int, 1 if printing was started, 0 otherwise, -1 if no printers
     *         are configured
     */
    public int showModalDialog( Component parent, Rectangle monitor, List<? extends IDataInfo> dataInfos,
            Map<String, BitSet> taggedImages, int[] formats ) {

        // No printers were usable in init, so the user is told and -1 is returned without building
        // any data.
        if( printers.isEmpty() ) {
            JOptionPane.showMessageDialog( parent, Messages.getString( "PrintManager.NoPrintersConfigured" ),
                    Messages.getString( "PrintManager.NoPrintersConfigured" ), JOptionPane.ERROR_MESSAGE );

            return -1;
        }

        List<IObjectInfo> objects = DataInfoUtilities.getLevel( dataInfos, IObjectInfo.class );
        originalData = createImageBoxes( objects, null );
        keyData = new ArrayList<IImageBoxInfo>();
        List<IObjectInfo> keyObjToLoad = new ArrayList<IObjectInfo>();

        Iterator<IImageBoxInfo> it = originalData.iterator();
        IDicomDataRequester requester = DicomDataRequester.getInstance();
        // remove keyobjects, structured reports & presentation states
        while (it.hasNext()) {
            IImageBoxInfo el = it.next();
            String classUID = el.getObjectInfo().getSOPClassUID();
            // Key objects are removed from the printable data and collected so that loadKeyObject
            // can resolve the images they reference.
            if( UIDUtilities.isType( classUID, UIDType.KeyObject ) ) {
                it.remove();
                keyObjToLoad.add( el.getObjectInfo() );
            }
            if( UIDUtilities.isType( classUID, UIDType.StructuredReport ) ) {
                it.remove();
            }
            // Each presentation state is requested with ibiCreator as listener, and the call
            // blocks until the request has finished, one state at a time.
            if( UIDUtilities.isType( classUID, UIDType.Presentation ) ) {
                it.remove();
                IDicomDataRequest request = requester.createDicomDataRequest( el.getObjectInfo() );
                request.setListener( ibiCreator );
                requester.addRequest( request );
                request.waitUntilFinished();
            }
        }

        // The copy is taken before key images are loaded, so key-image boxes never enter the
        // normal not-selected list.
        notSelectedData = new ArrayList<IImageBoxInfo>( originalData );
        loadKeyObject( keyObjToLoad, taggedImages ); // need to do this after we
                                                     // init datas
        notSelectedKeyData = new ArrayList<IImageBoxInfo>( keyData );

        // initUI runs only once until cleanup clears the flag.
        if( !uiInitialized ) {
            initUI();
        }
        uiInitialized = true;

        // Tells the installed UI to refresh its icons from the newly built lists.
        changeSupport.firePropertyChange( UPDATE_ICONS, null, true );

        // A new dialog is created on each call; cleanup disposes the one that was last shown.
        dialog = new PrintDialog( parent, this );
        dialog.pack();

        // The parameter shadows the formats field and holds {rows, columns}, e.g. {2,3} lays out 2
        // rows by 3 columns. All not-selected data is then added to the format and marked as
        // selected.
        if( formats != null ) {
            ((RasterFormat)selectedFormat).setRowCount( formats[0] );
            ((RasterFormat)selectedFormat).setColumnCount( formats[1] );
            List<IImageBoxInfo> data = getNotSelectedData();
            List<IImageBoxInfo> imageBoxInfos = createImageBoxInfos( data, true, false );
            getSelectedFormat().addData( imageBoxInfos, getSelectedSplitting() );
            selectData( data );
        }

        // This is the only place that checks previewManager for null before drawing.
        if( previewManager != null ) {
            previewManager.drawPreview();
        }

        // A modal dialog blocks the showing call until it is hidden, so returnValue is read only
        // after the user has printed or closed the dialog.
        dialog.setModal( true );

        // The dialog is centred on the given monitor bounds when they are given, otherwise on the
        // parent.
        if( monitor != null ) {
            SwingUtilities2.showDialogCentered( monitor, dialog );
        } else {
            SwingUtilities2.showDialogCentered( parent, dialog );
        }
        return returnValue;
    }

    /**
     * True only for a composite SOP class whose object info can also render itself.
     */
    public static boolean isSupportedCompositeObject( IObjectInfo object ) {
        return UIDUtilities.isType( object.getSOPClassUID(), UIDType.Composite )
                && object instanceof IDicomObjectRenderer;
    }
}
