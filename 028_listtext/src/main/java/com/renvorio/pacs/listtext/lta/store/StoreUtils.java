package com.renvorio.pacs.listtext.lta.store;

import com.renvorio.pacs.auditing.Audit;
import com.renvorio.pacs.background.IBackgroundTask;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.dicom.comm.DicomCompositeCStoreSCU;
import com.renvorio.pacs.data.dicom.node.DicomNodeTypeUtils;
import com.renvorio.pacs.data.export.AuditProcessor;
import com.renvorio.pacs.data.shared.NodeProperty;
import com.renvorio.pacs.data.shared.data.cache.DicomCacheFactory;
import com.renvorio.pacs.data.shared.data.cache.IDicomCache;
import com.renvorio.pacs.data.shared.dicom.IDicomNode;
import com.renvorio.pacs.data.shared.dicom.SimpleDicomNode;
import com.renvorio.pacs.data.shared.export.BackgroundProcessingTask;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.node.IDataInfoNode;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.store.IStoreListener;
import com.renvorio.pacs.listtext.base.Base;
import com.renvorio.pacs.listtext.integration.dicomsend.DicomStoreConfigurationFactory;
import com.renvorio.pacs.listtext.integration.dicomsend.impl.DicomSendNode;
import com.renvorio.pacs.listtext.lta.progress.ProgressStateModel;
import com.renvorio.pacs.listtext.lta.util.job.JobControl;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferringObjectType;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.IDisposable;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;

/**
 * 
 * Tools for the store process.
 *
 */
public class StoreUtils {

	private static final ALogger log = ALogger.getLogger(StoreUtils.class);
	
	/**
	 * Calling AET used in place of the node's own one when a single session object is stored and
	 * the option below is set.
	 */
	static final String SESSION_CALLING_AET = "EESESSION";
	
	/** tells if session storage should use special calling AET. @see SESSION_CALLING_AET*/
	private static final boolean useSessionCallingAET = ConfigurationProviderFactory.getBaseConfig().getBoolean("listtext.useSpecialAETForSessions");	
	
	/** Indicates whether MPPS messages should be sent **/
	private static boolean sendMPPS = ConfigurationProviderFactory.getBaseConfig().getBoolean("listtext.sendMPPS");
	
	private static final IDicomCache dicomCache = DicomCacheFactory.getInstance().getDicomCache();
	
	/**
	 * Processes retrieve, transcoding and audit processes.
	 * 
	 * @param node The store node.
	 * @param objects The objects this job should process.
	 * @param taskDescription A description of this store task.
	 * @return Control object for the store process.
	 */
	public static StorageHandler store(ISendNode node, List<IObjectInfo> objects, String taskDescription) {
		
		
		// a single session gets no study container, so a new mpps is created for it
		
		MPPSSender mppsSender = null;
		
		// Starts as the configured node and is replaced only for single-session storage with the
		// special calling AET.
		IDicomNode storeNode = node;
		
		boolean isSession = false;
		
		// Only a list with exactly one object that matches the session type counts as a session; a
		// session sent together with other objects is stored normally.
		if (isSingleSession(objects)) {
			isSession = true;
			if (useSessionCallingAET(node)) {
				String name = "Session storage";
				
				
				// same connection as the target node, but with the session calling AET
				storeNode = new DicomSendNode(name, new SimpleDicomNode(node.getHost(), node.getPort(), node.getCalledAET(), SESSION_CALLING_AET, node.isEnabled(NodeProperty.Secure), !node.isEnabled(NodeProperty.KeepAlive), name));
			}	
		}
		
		// MPPS In-Progress is sent synchronously before the storage starts
		if (sendMPPS) {
			// The MPPS sender is built for the configured node, not for the session node, so MPPS
			// keeps the node's own calling AET.
			mppsSender = new MPPSSender(node, isSession);
			mppsSender.sendMPPSProgress(DataInfoUtilities.toAttributesMerged(objects));
		}
		
		Properties options = new Properties();
		BackgroundProcessingTask process = new BackgroundProcessingTask("Retrieve->Transcode->Audit->Store");
		process.setInfo(taskDescription);
		
		String storeNodeName = storeNode.toString();
		
		String exportDest = storeNodeName;
		
		options.put("DICOM_STORE_TARGET", storeNode);
		options.put("AUDIT_EXPORT_TARGET", exportDest);
		options.put("AUDIT_OPERATION", AuditProcessor.AuditEvent.DicomSend.name());
		options.put("RETRIEVE_PRIORITY", 0);
		
		IBackgroundTask task = process.createTask(objects, options, null);
		
		// The job is created and started on its own thread before the MPPS completion task is
		// added, so that task may find the job already closed.
		JobControl myJob = new JobControl(task.getInfo(), storeNodeName, objects);
	    myJob.addTask(task);
		
		ProgressStateModel progressState = myJob.getModel();
			
		// register a usage status on all studies to be sent
		
		Map<String, WeakReference<IDisposable>> studies = DataInfoUtilities.forStudyManagment(objects);
		// Study usage is registered before the thread starts so cached studies stay in use while
		// the job reads them; the registration is handed to the progress model with the studies.
		dicomCache.registerStudyUsage(studies);
		progressState.storeStudyUsageRegistration(studies);
		
		Thread myThread = new Thread(myJob, "Store new objects");
		// Storing runs at minimum priority in the background; the returned handler is how callers
		// follow progress.
		myThread.setPriority(Thread.MIN_PRIORITY);
		myThread.start();
		
		
		// Schedule the MPPS Complete/Discontinued to be sent AFTER all storage instances have
		// been sent or failed
		if (sendMPPS && mppsSender.mppsInProgressWasSent()) {
			
			// we want to base the MPPS on the series level
		
			mppsSender.setMppsComplete(DataInfoUtilities.getLevel(objects, ISeriesInfo.class));
			
			// The completion MPPS is queued after the store task so it follows all instances; if
			// the job refuses it, it is sent synchronously instead.
			if (!myJob.addTask(mppsSender)) {
				// the job no longer accepts tasks, so send the MPPS synchronously
				mppsSender.execute();
			}
		}
		
		return new StorageHandler(process, task, progressState);
	}

	
	/**
	 * Stores the objects to the preferred store node of the given source.
	 * Returns true if there is nothing to store or storing succeeded.
	 */
	public static boolean storeObjects(IDataInfoSource source, Attributes... objs) {
		// Null or empty input counts as success, and no target node is looked up.
		if (objs == null || objs.length == 0) {
			log.warn("Nothing to store.");
			return true;	// Action was successful.
		}
		
		IDicomNode targetNode = DicomStoreConfigurationFactory.getConfiguration().getPreferedNode(source);
		if(targetNode == null){
			log.error("Inferring store target node failed.");
			return false;
		}
		
		try {
			storeObjects(targetNode, objs);
		} catch (DicomException e) {
			log.error("Saving DICOM objects failed.", e);
			return false;
		}
		return true;
	}
	
	/**
	 * Stores Objects to a Dicom node. The operation is registered for auditing.
	 * 
	 * @throws DicomException if store operation goes wrong.
	 */
	public static void storeObjects(IDicomNode receiver, Attributes... objs) throws DicomException {
		storeObjects(receiver, true, objs);
	}
	
	/**
	 * Stores Objects to a Dicom node. The operation is audited if isAuditingEnabled is set.
	 * 
	 * @throws DicomException if store operation goes wrong.
	 */
	public static void storeObjects(IDicomNode receiver, final boolean isAuditingEnabled, Attributes ... objs) throws DicomException {
		// no AuditLog entry if objects have been deleted
		Attributes firstObject = objs[0];
		// A key object selection rejected for quality reasons marks a deletion, which gets neither
		// audit entries nor MPPS.
		boolean isDeletionKO = firstObject.getString(Tag.SOPClassUID).equals(UID.KeyObjectSelectionDocumentStorage) && ReferringObjectType.REJECTED_FOR_QUALITY_REASONS.match(firstObject);

		List<Attributes> instances = Arrays.asList(objs);
		
		if (isAuditingEnabled && !isDeletionKO) {
			// First audit begin export message.
			Audit.getInstance().logBeginSendDICOMInstances(receiver.toString(), receiver.getHost(), receiver.getCalledAET(),
					null, null, null, instances);
			
		}

		MPPSSender mppsSender = null;
		if (sendMPPS && !isDeletionKO) {
			// Send MPPS In Progress
			mppsSender = new MPPSSender(receiver);
			mppsSender.sendMPPSProgress(instances);
		}
		
		// Audit without duration in case store failed.
		String outcome = "8";
		long startTime = System.currentTimeMillis();
		long endTime = Long.MIN_VALUE;
		
		try {
			// Store the objects
			DicomCompositeCStoreSCU store = null;
			
			String sopClassUID = objs[0].getString(Tag.SOPClassUID);
			try {
				store = new DicomCompositeCStoreSCU(receiver, sopClassUID);
				store.connect();
				for (Attributes el: objs) {
					store.store(el);
				}
				
				endTime= System.currentTimeMillis();
				// send the corresponding MPPS after successful storage
				if (sendMPPS && mppsSender != null && mppsSender.mppsInProgressWasSent()) {
					mppsSender.setMppsComplete(objs);
					mppsSender.execute();
				}

				outcome = "0";

			} finally {
				if (store != null) {
					// An error while closing is ignored so it cannot hide the store result or an
					// exception from the store.
					try {
						store.close();
					} catch (DicomException ignored) {
					}
				}
			}
		} finally {
			// Runs in finally, so failed stores are audited too, with outcome "8" and no duration.
			if (isAuditingEnabled && !isDeletionKO) {
				Audit.getInstance().logAuditMessage(Audit.getInstance().logSendedDICOMInstances(receiver.toString(), receiver.getHost(), receiver.getCalledAET(), null, null, null, instances, "0".equals(outcome) ? Long.valueOf(endTime-startTime) : null),outcome);
			}
		}
	}
	

	
	/**
	 * Tries to find a DICOM node for a given source.
	 * @return The node or null if none could be found.
	 */
	public static IDicomNode findSourceDicomNode(IDataInfoSource source) {
		if(source!=null && source.getIdentifier() instanceof IDicomNode){
			return (IDicomNode)source.getIdentifier();
		}
		return null;
	}

	
	/**
	 * Finds corresponding data source/archive for a given dicom store node (referred nodes references may be mapped by configuration too)
	 */
	public static IDataInfoSource findSourceForTarget(ISendNode node) {
		return findSourceForTarget(node, null);
	}
	
	/**
	 * Finds corresponding data source/archive for a given dicom store node (referred nodes references may be mapped by configuration too).
	 * 
	 * The parameter 'fallbackSource' is tested last (if all standard search fails) if it is not null. This way an eventually set source
	 * could be used as last fallback in case of unavailability of the actual/better configured source.
	 */
	public static IDataInfoSource findSourceForTarget(ISendNode node, IDataInfoSource fallbackSource) {
		
		// lookup real query source for configured send-node
		for (IDataInfoSource s: Base.getDataInfoNodes()) {
			// Configured sources that are themselves unsupported types are skipped so the result
			// can be used as a replacement source.
			if (equalsDicomSource(node, s) && !isUnsupportedSource(s)) {
				log.debug("Resolved configured search/query archive '"+s.getIdentifier().getName()+"' for send-node '"+node.getName()+"'");
				return s;
			}			
		}

		// try to resolve "derived"/mapped source references
		// note: mapped query nodes are not necessarily unique, so they do not necessarily resolve into a search/query archive
		String target_name = node.getName();
		if(target_name != null) {
			String[] query_names = DicomStoreConfigurationFactory.getConfiguration().resolveSourceNodes(target_name);
			if(query_names  != null) {
				// More than one mapped query node is ambiguous and treated as no match; an empty
				// array also falls through.
				if(query_names.length > 1) {
					// multiple query-nodes are not supported 
					log.debug("Cannot resolve a mapped query-node for send-node '"+target_name+"': Mapping is not unique!");
				} else if(query_names.length == 1) {
					IDataInfoNode queryNode = Base.getConfiguredDataInfoNodeByName(query_names[0]);
					if (queryNode != null) {
						log.debug("Resolved configured search/query archive '"+queryNode.getName()+"' from query->store-nodes mapping for send-node "+target_name);
						return queryNode;
					} else {
						log.debug("Cannot resolve configured query/search archive for mapped query-node '"+query_names[0]+"'");
					}
				}
			}
		}
		
		
		
		// take fallback source if applicable
		if (fallbackSource != null && equalsDicomSource(node, fallbackSource)) {
			log.debug("Resolved parent source '"+fallbackSource.getIdentifier().getName()+"' for send-node '"+node.getName()+"'");
			return fallbackSource;
		}
		
		return null;
	}

	
	private static boolean equalsDicomSource(ISendNode node, IDataInfoSource source){
		
		if(source!=null && source.getIdentifier()!=null && source.getIdentifier().getPropertiesOwner() instanceof IDicomNode){
			IDicomNode parentNode = (IDicomNode) source.getIdentifier().getPropertiesOwner();
			// Hosts compare without case, while called AETs must match exactly.
			if(node.getHost().equalsIgnoreCase(parentNode.getHost()) && node.getCalledAET().equals(parentNode.getCalledAET())){
				return true;
			}
		}			
		
		return false;
		
	}
	
	public static boolean isUnsupportedSource(IDataInfoSource source) {
		// Null sources and sources without identifier are unsupported too, so callers need not
		// null-check first.
		return source == null || source.getIdentifier() == null || "DICOMPS".equals(source.getIdentifier().getType()) || "DICOMCACHE".equals(source.getIdentifier().getType()) || "IMPAXEE".equals(source.getIdentifier().getType());
	}
	
	
	
	
	/**
	 * Waits for a set of IStoreHandler to be processed
	 */
	public static void awaitStore(List<IStoreHandler> storeHandlers) {
		if (storeHandlers == null || storeHandlers.isEmpty()) {
			return;
		}
		// One count per handler; a handler that never reaches FAILED, FINISHED or RETIRED blocks
		// the caller forever, and CANCELLED is not counted.
		final CountDownLatch lock = new CountDownLatch(storeHandlers.size());
		
		// The single listener is shared by all handlers, so each terminal transition counts down
		// once no matter which handler sent it.
		IStoreListener listener = state -> {
			log.info("Store listener status changed to: " + state);
			switch (state) {
				case FAILED:
				case FINISHED:
				case RETIRED:
					lock.countDown();
					break;
				default:
					break;
			}	    	
		};
		
		for (IStoreHandler storeHandler : storeHandlers) {
			storeHandler.addStoreListener(listener);
		}
		
		try {
			// On interrupt the method returns early without waiting further, and the interrupt
			// flag is not set again.
			lock.await();
		} catch (InterruptedException e) {
			log.error("Waiting for store handlers failed.", e);
		}
	}

	private static boolean isSingleSession(List<IObjectInfo> objects) {
		return objects.size() == 1 && ReferringObjectType.SESSION.match(objects.get(0));
	}
	
	private static boolean useSessionCallingAET(ISendNode node) {
		// Sessions keep the node's normal calling AET when the target is the current DeepUnity
		// archive.
		return useSessionCallingAET && !DicomNodeTypeUtils.isCurrentDeepUnityArchive(node);
	}
}
