package com.renvorio.pacs.listtext.base;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.base.lic.LicenseManagerFactory;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.data.dicom.device.config.DicomDeviceConfigurationFactory;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.lw.IDataProviderIdentifier;
import com.renvorio.pacs.data.shared.node.DataInfoNodeProviderFactory;
import com.renvorio.pacs.data.shared.node.DataInfoNodeUtilities;
import com.renvorio.pacs.data.shared.node.IAETResolver;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.node.IDataInfoNodeProvider;
import com.renvorio.pacs.data.shared.node.config.DataInfoNodeConfigurationFactory;
import com.renvorio.pacs.data.shared.node.config.DataInfoNodeConfigurationUtilities;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.listtext.lta.util.SendError;
import com.renvorio.pacs.logging.ALogger;

import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.commons.lang3.BooleanUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

/**
 * Some static helper functions and common
 * definitions for list&text
 *

 */
public class Base {

    @SuppressWarnings("unused")
	private static final ALogger log = ALogger.getLogger(Base.class);

    /**
     * flag, whether relevant studies shall be loaded
     */
    private static boolean relevantOn;

    /**
     * User preference; only takes effect together with hasThinArchives, see isUsingThinArchive.
     */
    private static boolean useThinArchive;
    /**
     * Set during initDataNodes when a licensed thin slice WADO node is found; never reset to
     * false.
     */
    private static boolean hasThinArchives;

    /**
     * id of the issuer for the PATIENT ID that is considered to
     * be the master one. Unless empty, data will be matched using this id
     */
    private static String issuerMPI;

    /**
     * All configured nodes sorted by order id; null until initDataNodes runs or after a
     * configuration change.
     */
    private static List<IDataInfoNode> dataInfoNodes;

    private static List<IDataInfoNode> dataInfoNodesUserSearchable;

    private static List<IDataInfoNode> dataInfoNodesServiceSearchable;

    private static IDataInfoNode masterDataNode = null;

    /**
     * Guards initDataNodes so only one thread builds the node lists.
     */
    private static Object monitor = new Object();

    private static IConfigurationChangeListener listener = new DatanodeListener();

    /**
     * path of event for the config area of list & text
     */
    public static final String EVENT_PATH_CONFIGAREA = "lta.configarea.ui";
    /**
     * path of event for the control of error handling
     */
    public static final String EVENT_PATH_LISTAREA_ERROR = "lta.error";
    /**
     * path of event for the main ui of list&text
     */
    public static final String EVENT_PATH_MAIN_UI = "lta.ui";
    /**
     * path of event for the main class in list&text "LtaMainApp"
     */
    public static final String EVENT_PATH_MAIN_APP = "lta.app";

    /**
     * path of event for the content of the text area
     */
    public static final String EVENT_PATH_TEXTAREA = "textarea";


    /**
     * event for exports of data
     * Payload: {@link SendStatus}
     */
    public static final String EXPORT_NOTIFICATION = "EXPORT_NOTIFICATION";

    /**
     * event to notify about errors occurred
     * Payload : {@link SendError}
     */
    public static final String ERROR_NOTIFICATION = "ERROR_NOTIFICATION";

    /**
     * event to notify about a changed study status
     */
    public static final String STUDY_STATUS_CHANGED = "STUDY_STATUS_CHANGED";


    /**
     * event to request the next patient to be selected.
     * Payload : None
     */
    public static final String LISTAREA_NEXT_PATIENT_REQUEST = "NEXT_PATIENT_REQUEST";

    /**
     * event to request the previous patient to be selected.
     * Payload : None
     */
    public static final String LISTAREA_PREVIOUS_PATIENT_REQUEST = "PREVIOUS_PATIENT_REQUEST";


    /**
     * event to define the targeted applicaton to request the next patient
     * Payload : None
     */
    public static final String APPLICATION_LIST_CONTROL_PANEL = "LTA_LIST_CONTROL_PANEL";

    /**
     * event to request a login of the application
     */
    public static final String APPLICATION_LOGIN = "LTA_LOGIN";

    public static final String APPLICATION_VISIBILITY_REQUEST = "LTA_VISIBILITY_REQUEST";

    public static final String APPLICATION_EXIT = "LTA_EXIT";

    public static final String MAIN_APP_TITLE_CHANGE = "MAIN_APP_TITLE_CHANGE";


    /**
     * event to let know the other ones, that the worklist selection has changed.
     */
    public static final String LISTAREA_WORKLIST_SELECTION_CHANGED = "WORKLIST_SELECTION_CHANGED";


    /**
     * event to request initialization of the text area
     * Payload : None
     */
    private static final String TEXTAREA_INIT_REQUEST = "TEXT_AREA_INIT_REQUEST";

    /**
     *  event id for events to initialize the text area
     * Payload : None
     */
    public final static int EVENT_ID_TEXTAREA_INIT_REQUEST;


    /**
     * event to request initialization of the text area with a defined patient
     * Payload : PatId
     */
    public static final String TEXTAREA_INIT_REQUEST_WITH_PATIENT = "TEXT_AREA_INIT_REQUEST_WITH_PATIENT";

    /**
     * event to notify about content change
     * Payload : PatId
     */
    public static final String TEXTAREA_CONTENT_EVENT = "TEXT_AREA_CONTENT_EVENT";


    /**
     * event to notify about vertical scroll
     * Payload : PatientId
     */
    public static final String LISTAREA_WORKLIST_VERT_SCROLL_EVENT = "WORKLIST_VERTICAL_SCROLL";

    /**
     * event to notify about horizontal scroll
     * Payload : PatientId
     */
    public static final String LISTAREA_WORKLIST_HORZ_SCROLL_EVENT = "WORKLIST_HORIZONTAL_SCROLL";

    /**
     * Requests a refresh of the data in the Worklist. this is typically triggered, if a records has been highlighted by another app
     * Payload : None
     */
    public static final String LISTAREA_REFRESH_EXPANDED_WORKLIST = "LISTAREA_REFRESH_EXPANDED_WORKLIST";

    /**
     * Requests the opening of an alternative worklist
     * Payload : None
     */
    public static final String LISTAREA_EXPAND_WORKLIST_REQUEST = "LISTAREA_EXPAND_WORKLIST_REQUEST";

    /**
     * Notifies that the text area has been closed
     * Payload : None
     */
    public static final String TEXTAREA_CLOSED = "TEXT_AREA_CLOSED";

    /**
     * Requests change of the selected study
     * Payload : { IDicomNode, StudyInstanceUID }
     */
    public static final String TEXTAREA_STUDY_SELECTION_CHANGE_REQUEST = "TEXT_AREA_STUDY_SELECTION_CHANGE_REQUEST";

    /**
     * Notifies that the text area has changed its selected study
     * Payload : { IDicomNode, StudyInstanceUID }
     */
    public static final String TEXTAREA_STUDY_SELECTION_CHANGED = "TEXT_AREA_STUDY_SELECTION_CHANGED";

    /**
     * Notifies that the selected data has changed
     * Payload : { IDataInfo }
     */
    public static final String LISTAREA_DATAINFO_SELECTION_CHANGED = "DATAINFO_SELECTION_CHANGED";

    /**
     * Notifies that the user has changed
     * Payload : { IUserData }
     */
    public static final String LTA_USER_CHANGED = "USER_CHANGED";

    public static final String CONFIGAREA_CLOSED = "CONFIGAREA_CLOSED";

    /**
     * event to define the targeted applicaton to show the config panel.
     * Payload : None
     */
    public static final String APPLICATION_CONFIGURE_CONTROL_PANEL = "LTA_CONFIGURE_CONTROL_PANEL";

    /**
     * Requests cancelling the initialization of the text area
     * Payload : None
     */
    public static final String TEXTAREA_CANCEL_INIT_REQUEST = "TEXT_AREA_CANCEL_INIT_REQUEST";

    /**
     * Notifies to show the Screen Shot Button on the view.
     * Payload : None
     */
    public static final String SHOW_SCREENSHOT_BUTTON = "SHOW_SCREENSHOW";

    public final static String STUDY_NEARLINE_RETRIEVE_COMPLETED = "STUDY_NEARLINE_RETRIEVE_COMPLETED";

    /**
     * notifies that researching in a new radiology list area has been finished
     * payload is {@link RadiologyListStudiesAdded}
     */
    public final static String RADIOLOGY_LIST_STUDIES_ADDED = "RADIOLOGY_LIST_STUDIES_ADDED";

    /**
     * Registers the change listener before reading values, and resolves the init event id once at
     * class load.
     */
    static
    {
    	IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
        config.registerConfigurationChangeListener("listtext.datanode", listener);
        relevantOn = config.getBoolean("listtext.load_priors");
        useThinArchive = config.getBoolean("listtext.load_from_thin_archive");
        issuerMPI = config.getString("listtext.datanode.mpiIssuer");
        DataInfoNodeUtilities.setAETResolver(new AETResolver());
        EVENT_ID_TEXTAREA_INIT_REQUEST = EventEngineFactory.getInstance().getEventID(TEXTAREA_INIT_REQUEST);
    }

    /**
     * @return whether relevant studies shall be loaded
     */
    public static boolean isLoadRelevantPriorsEnabled()
    {
        return relevantOn;
    }

    public static boolean hasThinArchives()
    {
        return hasThinArchives;
    }

    public static boolean isUsingThinArchive()
    {
        // Requires the preference, an available licensed thin archive, and a non reduced product.
        return useThinArchive && hasThinArchives && !Product.isReducedVersion();
    }

    public static void setIsUsingThinArchive(boolean thinArchives) {
    	// Writes configuration only on a real change.
    	if (thinArchives != useThinArchive)
    	{
    		useThinArchive = thinArchives;
    		IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
    		config.setBoolean("listtext.load_from_thin_archive", useThinArchive);
    	}
    }

    /**
     * try to extract the master id from the presented data set
     * @param attrs
     * @return
     */
    public static String determineMPI_ID(Attributes attrs)
    {
    	// do we have an id issuer at all?
    	if (attrs != null && issuerMPI != null && !issuerMPI.isEmpty())
    	{
    		// Direct match on the main patient id takes precedence over aliases.
    		String issuer = attrs.getString(Tag.IssuerOfPatientID);
    		if (issuer != null && issuer.equals(issuerMPI))
    			// OK, the issuer of the patient id reported is the one identified for the master id
    			return attrs.getString(Tag.PatientID);

    		// now does there exist other id issuer from the other data sets
    		Sequence seq = attrs.getSequence(Tag.OtherPatientIDsSequence);

    		// Returns the first alias whose issuer matches; null if none or no issuer configured.
    		if (seq != null)
			{
				Iterator<Attributes> iter = seq.iterator();
				while (iter.hasNext())
				{
					Attributes alias = iter.next();

					// now look for the right issuer...
					issuer = alias.getString(Tag.IssuerOfPatientID);
					if (issuer != null && issuer.equals(issuerMPI))
						return alias.getString(Tag.PatientID);
				}
			}
    	}
    	return null;
    }

    /**
     * @return whether (according to configuration) a text area is to be shown,
     * 			if only one patient selected
     */
    public static boolean useTextArea() {
        return ConfigurationProviderFactory.getConfig().getBoolean("listtext.useTextArea");
    }

    /**
     * needs forcing to stay in list area if only one patient was found.
     */
    public static boolean forceStayInListArea()
    {
        return ConfigurationProviderFactory.getConfig().getBoolean("listtext.forceStayInListArea");
    }

    /**
     * @param nValue state "relevant study loading enabled" to be set
     */
    public static void setLoadRelevantWith(boolean nValue)
    {
        if (nValue != relevantOn)
        {
            relevantOn = nValue;
            IConfigurationProvider config = ConfigurationProviderFactory.getConfig();
            config.setBoolean("listtext.load_priors", nValue);
        }
    }

    public static List<IDataInfoNode> getDataNodesUserSearchable()
    {
        // Lazy build; after a configuration change the lists are null and are rebuilt on next
        // access.
        if (dataInfoNodesUserSearchable == null) {
            initDataNodes();
        }
        return dataInfoNodesUserSearchable;
    }

    private static void initDataNodes()
    {
        synchronized (monitor)
        {
            try
            {
                // Another thread may have finished building while this one waited for the monitor.
                if (dataInfoNodes != null)
                    return;

                // The media viewer reads only its medium (CDLauncher's own DICOMDIR node): it builds
                // no archive node, so it opens no DICOM port.
                List<IDataInfoNode> nodes = new ArrayList<IDataInfoNode>();
                if (!Product.isCDViewer())
                    nodes.addAll(DataInfoNodeConfigurationFactory.getConfiguration().getDataNodes());

                // A service archive from the config.archive system property is added before
                // sorting so it takes its order position.
                if (System.getProperty("config.archive") != null && !Product.isCDViewer())
                {
                    String config = System.getProperty("config.archive");
                    IDataInfoNode serviceNode = DataInfoNodeConfigurationUtilities.getDataInfoNodeForService(config);
                    if(serviceNode != null) {
                        nodes.add(serviceNode);
                    }
                }

                sortDataInfoNodes(nodes);

                List<IDataInfoNode> nodesAll = new ArrayList<IDataInfoNode>();
                List<IDataInfoNode> nodesUser = new ArrayList<IDataInfoNode>();
                List<IDataInfoNode> nodesService = new ArrayList<IDataInfoNode>();

                IDataInfoNode masterDatanode = null;
                String masterName = DataInfoNodeConfigurationFactory.getConfiguration().getNameOfMasterArchive();

                for (IDataInfoNode node : nodes)
                {
                    nodesAll.add(node);

                    if (node.getName().equals(masterName))
                    {
                        masterDatanode = node;
                    }
                    // Cache nodes are excluded here; a cache is only added below, in emergency or
                    // cache mode, at the front.
                    if (node.isUserSearchable() && !node.getType().equals("DICOMCACHE"))
                    {
                        nodesUser.add(node);
                    }
                    if (node.isServicesSearchable())
                    {
                        String type = node.getType();
                        if (!type.equals("DICOMCACHE") && !type.equals("DICOMFILE") && !type.equals("DICOMDIR")) {
                            nodesService.add(node);
                        }
                    }
                    // Stops checking once a thin archive was found; a missing license only logs a
                    // warning.
                    if (!hasThinArchives && node.getType().equals("AGFADICOMWADO"))
                    {
                    	String thinArchive = node.getIdentifier().getPropertiesOwner().properties().getProperty("thinSliceArchive");
                    	if (thinArchive != null)
                    	{
                    		if (LicenseManagerFactory.getInstance().isLicensePresent("THIN_SLICE"))
                    			hasThinArchives = true;
                    		else
                    			log.warn("Thin slice archive license not available");
                    	}
                    }
                }


                if (Product.isInEmergencyMode() || BooleanUtils.toBoolean(System.getProperty("cacheAvailable")))
                {
                    IDataInfoNodeProvider dinp = DataInfoNodeProviderFactory.getInstance().getDataNodeProvider("DICOMCACHE");

                    try
                    {
                        IDataInfoNode cache = dinp.createDataNode("Cache", new Properties());

                        // Index 0 makes the cache the first node searched for users and services.
                        nodesUser.add(0, cache);
                        nodesService.add(0, cache);
                    }
                    catch (Exception e)
                    {
                        log.error("Could not access cache data node", e);
                    }
                }
                // Fields are assigned only after all lists are complete, so readers never see
                // partial lists.
                dataInfoNodes = nodesAll;
                dataInfoNodesUserSearchable = nodesUser;
                dataInfoNodesServiceSearchable = nodesService;
                masterDataNode = masterDatanode;
                log.info("Configured:" + dataInfoNodes.size() + " nodes:" + outputNodeList(dataInfoNodes));
                log.info("  user searchable " + dataInfoNodesUserSearchable.size() + ":"
                        + outputNodeList(dataInfoNodesUserSearchable));
                log.info("  RIS searchable " + dataInfoNodesServiceSearchable.size() + ":"
                        + outputNodeList(dataInfoNodesServiceSearchable));
                Audit.getInstance().setCallingAET(DicomDeviceConfigurationFactory.getConfiguration().getDefaultAET());
                Audit.getInstance().logApplicationStartup(DicomDeviceConfigurationFactory.getConfiguration().getDefaultAET());

                if (masterDatanode != null) {
                    log.info("Masternode configured.");
                }
            }
            catch (Exception e) {
            	SendError.sendErrorMessage(e);
                // A port bind failure is fatal and escalates to an Error; other failures leave the
                // lists null so a later call retries.
                if (e.getCause() instanceof BindException) {
                    throw new Error("No free Dicom port");
                }
            }
        }
    }

    private static String outputNodeList(List<IDataInfoNode> nodes) {
        if (nodes.isEmpty()) return "";
        StringBuilder buff = new StringBuilder();
        for (IDataInfoNode node : nodes) {
            buff.append(node.getName()).append(',');
        }
        // Drops the trailing comma; e.g. nodes A and B give "A,B".
        buff.deleteCharAt(buff.length() - 1);
        return buff.toString();
    }

    public static List<IDataInfoNode> getDataInfoNodes() {
        if(dataInfoNodes == null) {
            initDataNodes();
        }
        return dataInfoNodes;
    }

    public static List<IDataInfoNode> getDataNodesForServices() {
        if(dataInfoNodesServiceSearchable == null) {
            initDataNodes();
        }
        return dataInfoNodesServiceSearchable;
    }

    public static IDataInfoNode getMasterDataNode() {
        // Tests dataInfoNodes, not masterDataNode, because a null master is a valid result.
        if(dataInfoNodes == null) {
            initDataNodes();
        }
        return masterDataNode;
    }

    public static IDataInfoNode getConfiguredDataInfoNodeByName(String name)
	{
		if (name != null)
		{
			for (IDataInfoNode node : Base.getDataInfoNodes())
			{
				// Name match ignores case; AET match below is case sensitive.
				if (name.equalsIgnoreCase(node.getIdentifier().getName()))
					return node;
			}
		}
		return null;
	}

	public static IDataInfoNode getConfiguredDataInfoNodeByAET(String aet)
	{
		if (aet != null)
		{
			for (IDataInfoNode node : Base.getDataInfoNodes())
			{
				IDicomNode dn = null;
				if (node instanceof IDicomNode)
					dn = (IDicomNode)node;
				else if (node.getIdentifier() instanceof IDicomNode)
					dn = (IDicomNode)node.getIdentifier();

				if (dn != null && aet.equals(dn.getCalledAET()))
					return node;
			}
		}
		return null;
	}

    private static enum DatanodeByOrderIdComparator implements Comparator<IDataInfoNode> {
        INSTANCE;

        @Override
        public int compare(IDataInfoNode o1, IDataInfoNode o2) {
            // Integer.compare avoids overflow from subtracting order ids; the sort is stable for
            // equal ids.
            return Integer.compare(o1.getOrderId(), o2.getOrderId());
        }
    }

    public static void sortDataInfoNodes(List<IDataInfoNode> nodes) {
        Collections.sort(nodes, DatanodeByOrderIdComparator.INSTANCE);
    }

    public static IDataInfoNode createDataInfoNode(IDataProviderIdentifier dpi){
        try {
            IDataInfoNode node = DataInfoNodeUtilities.createDataInfoNode(dpi);

            // Keeps the configured node's ordering position for a node rebuilt from the same
            // provider name.
            IDataInfoNode origNode = Base.getConfiguredDataInfoNodeByName(dpi.getName());
            if (origNode != null)
                node.setOrderId(origNode.getOrderId());

            // Created nodes are always marked user searchable; returns null after reporting an
            // error.
            node.setUserSearchable(true);
            return node;
        }
        catch (Exception e)
        {
        	SendError.sendErrorMessage(e);
        }
        return null;
    }

    /**
     * Synchronizes on the Base class, not on monitor, so it does not wait for an initDataNodes in
     * progress.
     */
    private static synchronized void resetDataInfoNodesInt(){
        dataInfoNodes = null;
        dataInfoNodesUserSearchable = null;
        dataInfoNodesServiceSearchable = null;
        masterDataNode = null;
    }

	private static class DatanodeListener implements IConfigurationChangeListener
	{

		@Override
		public void configurationChanged(String path)
		{
			Base.resetDataInfoNodesInt();
		}
	}

	private static class AETResolver implements IAETResolver
	{
        @Override
        public IDicomNode resolveAET(String aet) {
            List<IDataInfoNode> nodes = getDataInfoNodes();
            for (IDataInfoNode node : nodes) {
                if (node.getIdentifier() instanceof IDicomNode) {
                    // Unlike getConfiguredDataInfoNodeByAET, this match ignores case and only
                    // checks the identifier.
                    if (((IDicomNode) node.getIdentifier()).getCalledAET().equalsIgnoreCase(aet))
                        return (IDicomNode) node.getIdentifier();
                }
            }
            return null;
        }
	}

}
