package com.renvorio.pacs.listtext.lta.store;

import com.renvorio.pacs.data.dicom.DicomException;
import com.renvorio.pacs.data.shared.JobState;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.store.INewObjectListener;
import com.renvorio.pacs.data.shared.store.ISendNode;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.store.IStoreProvider;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.listtext.integration.dicomsend.DicomStoreConfigurationFactory;
import com.renvorio.pacs.listtext.integration.dicomsend.IDicomStoreConfiguration;
import com.renvorio.pacs.listtext.lta.deletion.DeletionUtils;
import com.renvorio.pacs.listtext.lta.util.MissingStorageTarget;
import com.renvorio.pacs.listtext.lta.util.SendError;
import com.renvorio.pacs.logging.ALogger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import org.dcm4che3.data.Attributes;

/**
 * This is a base implementation of the IStoreProvider which is used by default to provide store functionality.
 * Objects are stored to a given target node or to a target node inferred from a source study.
 */
public class StoreProvider implements IStoreProvider {

	private static final ALogger log = ALogger.getLogger(StoreProvider.class);
	
	/**
	 * Listeners are held weakly so that registering here does not keep them alive; cleared
	 * references are pruned lazily in getListeners.
	 */
	private List<WeakReference<INewObjectListener>> objectListeners = new Vector<>();
	
	/**
	 * Returns true if the store provider implementation supports storing into worklist contexts.
	 * 
	 * This implementation does not support worklists (getAvailableWorklistContexts returns an empty list).
	 */
	public boolean supportsWorklists() {
		// Kept in step with getAvailableWorklistContexts, which always returns an empty list.
		return false;
	}

	/**
	 * List of available worklist contexts to store to.
	 * 
	 * This implementation does not support worklists (getAvailableWorklistContexts returns an empty list).
	 */
	public Collection<IWorklistContext> getAvailableWorklistContexts() {
		return new ArrayList<IWorklistContext>(0);
	}
	
	
	
	
	/**
	 * Stores the objects to the preferred node of the given source.
	 * Prefer
	 * store(Collection<? extends IObjectInfo> data, ISendNode targetNode, Collection<IWorklistContext> worklistContexts).
	 */
	public boolean storeObjects(IDataInfoSource source, Attributes... objs) {
		return StoreUtils.storeObjects(source, objs);
	}

	/**
	 * This method operates like storeObjects(IDataInfoSource source, Attributes... objs)
	 * but takes an ISendNode as target.
	 */
	public boolean storeObjects(ISendNode targetNode, final boolean isAuditingEnabled, Attributes... data) {
		return storeObjectsImpl(targetNode, isAuditingEnabled, data);
	}
	

	/**
	 * Infers the target node from the study and stores the objects to it.
	 * Use and eventually overwrite
	 * inferStoreTargetNode and storeObjects(ISendNode targetNode, final boolean isAuditingEnabled, Attributes... data)
	 * instead.
	 */
	public boolean storeObjects(IStudyInfo sourceStudyContext, final boolean isAuditingEnabled, Attributes... data) {
		// A null target is reported here and not passed on, so storeObjectsImpl never sees null
		// from this path.
		ISendNode targetNode = inferStoreTargetNode(sourceStudyContext);
		if(targetNode == null){
			log.error("Inferring store target node failed.");
			return false;
		}		
		return storeObjectsImpl(targetNode, isAuditingEnabled, data);
	}

	
	
	
	/**
	 * This method stores a collection of objects using the provided ISendNode as target.
	 */
	@Override
	public IStoreHandler store(Collection<? extends IObjectInfo> data, ISendNode targetNode, Collection<IWorklistContext> worklistContexts) {
		return storeImpl(targetNode, worklistContexts, data);
	}

	
	/**
	 * Mechanism to infer the store target node.
	 * It is called by store. You should overwrite this
	 * Method if you have own inference mechanism.
	 * Return null to indicate that no target could be inferred. Proper exception handling will be done
	 * in this case.
	 * 
	 * This implementation always infers the target node provided by the current archive configuration.
	 */
	public ISendNode inferStoreTargetNode(IStudyInfo sourceStudyContext) {
		IDicomStoreConfiguration storeConfig = DicomStoreConfigurationFactory.getConfiguration();
		return storeConfig.getPreferedNode(getSource(sourceStudyContext));
	}

	
	/**
	 * Prefer
	 * store(Collection<? extends IObjectInfo> data, ISendNode targetNode, Collection<IWorklistContext> worklistContexts).
	 * The default implementation is to determine some target source for the study and store to the destination node
	 * associated with it.
	 */
	public IStoreHandler store(Collection<? extends IObjectInfo> data, IStudyInfo sourceStudyContext, Collection<IWorklistContext> worklistContexts) {
		ISendNode targetNode = null;
		// The default inference reads the preferred node of the study's own source, or of its
		// patient's source when the study has none.
		targetNode = inferStoreTargetNode(sourceStudyContext);
		if(targetNode == null){
			log.error("Inferring store target node failed");
			return null;
		}
		return storeImpl(targetNode, worklistContexts, data);
	}

	public boolean deleteInstances(List<IObjectInfo> objects) {
		return DeletionUtils.deleteInstances(objects);
	}
	
	/**
	 * Returns a snapshot of live listeners and drops entries whose referent was collected, so
	 * callers can iterate without holding the shared list.
	 */
	private Collection<INewObjectListener> getListeners() {
		List<INewObjectListener> listeners = new ArrayList<>();
		
		for (Iterator<WeakReference<INewObjectListener>> iterator = objectListeners.iterator(); iterator.hasNext();) {
			WeakReference<INewObjectListener> wr = iterator.next();
			INewObjectListener l = wr.get();
			if (l == null) {
				iterator.remove();
			} else {
				listeners.add(l);	
			}
			
		}
		
		return listeners;
	}

	
	
	
	
	/**
	 * Implements storing of a collection of IObjectInfo that is provided together with a send node.
	 * Will be called by the store methods.
	 * Override this method if you want change the store behaviour in a subclass.
	 */
	protected IStoreHandler storeImpl(ISendNode node, Collection<IWorklistContext> worklistContexts, Collection<? extends IObjectInfo> toStore) {
		if(node==null){
			SendError.sendErrorMessage(new MissingStorageTarget());
			log.error("Could not store object, target unknown");
			return null;
		}
		
		log.debug("Storing "+toStore.size()+" data objects using node "+node.toString());
		// Sources are swapped before the store starts; the backup is the only way to undo this if
		// the job does not finish.
		Map<IDataInfo, IDataInfoSource> backupOfSources = updateSources(toStore, node);

		IStoreHandler handler = StoreUtils.store(node, new ArrayList<IObjectInfo>(toStore), compileStoreDescription(toStore, node));

		// The listener is attached first; if the job is no longer running afterwards, the final
		// state is handled here once, so sources are restored or objects announced either way.
		final AtomicBoolean completed = new AtomicBoolean(false);
		Consumer<JobState> onState = (jobState) -> {
				// Every terminal state other than FINISHED puts the original sources back, so a
				// failed or cancelled store leaves the objects as they were.
				if (jobState == JobState.RETIRED || jobState == JobState.FAILED || jobState == JobState.CANCELLED) {
					if (!completed.compareAndSet(false, true)) {
						return;
					}
					// restore sources again
					for (Map.Entry<IDataInfo, IDataInfoSource> entry : backupOfSources.entrySet()) {
						entry.getKey().setSource(entry.getValue());
					}
				} else if (jobState == JobState.FINISHED) {						
					if (!completed.compareAndSet(false, true)) {
						return;
					}
					// notify new objects, i.e. import them into this database
					for (INewObjectListener el : getListeners()) { 
						for (IObjectInfo obj: toStore) {
							el.objectCreated(obj);			
						}
					}

				}
		};
		handler.addStoreListener((jobState) -> onState.accept(jobState));

		JobState state = handler.getProgressState();
		if (!state.isRunning()) {
			onState.accept(state);
		}
		
		return handler;
	}
	
	
	
	
	
	/**
	 * Implements storing of DICOM objects to a send node.
	 * Will be called by the storeObjects methods that take a send node or a study.
	 * Override this method if you want change the store behaviour in a subclass.
	 */
	protected boolean storeObjectsImpl(ISendNode node, final boolean isAuditingEnabled, Attributes... toStore) {
	
		if(node== null){
			SendError.sendErrorMessage(new MissingStorageTarget());
			log.error("Storing DICOM objects failed, target unknown.");
			return false;
		}
		// The check avoids building the debug message when debug logging is off.
		if(log.isDebugEnabled()){
			log.debug("Storing {} DICOM objects using node {}", toStore.length, node);
		}

		// Only DicomException is turned into false; other runtime exceptions from the store reach
		// the caller.
		try {
			StoreUtils.storeObjects(node, isAuditingEnabled, toStore);
		} catch (DicomException e) {
			log.error("Storing DICOM objects failed.", e);
			return false;
		}
		return true;
	}

	
	
	private IDataInfoSource getSource(IStudyInfo study) {
		if (study != null) {
			if (study.getSource() != null) {
				return study.getSource();
			} else {
				// Falls back to the patient's source when the study has none; the tree parent of a
				// study is cast to IPatientInfo without a type check.
				IPatientInfo patient = (IPatientInfo) study.getTreeParent();
				if (patient != null) {
					return patient.getSource();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the previous source of every object, including unchanged ones, so that restoring
	 * from it is always complete; on null input the empty map means nothing to restore.
	 */
	protected static Map<IDataInfo, IDataInfoSource> updateSources(Collection<? extends IDataInfo> storedInfos, ISendNode node) {
		
		if (storedInfos == null || node == null ) {
			return Collections.emptyMap();
		} 
		
		
		Map<IDataInfo, IDataInfoSource> backupOfSources = new HashMap<>(storedInfos.size());
		for (IDataInfo storedInfo : storedInfos) {		
			IDataInfoSource source = storedInfo.getSource();
			// The original source is recorded before any change, and a duplicate object in the
			// collection keeps the value from its last pass.
			backupOfSources.put(storedInfo, source);

			// handle non supported sources,
			// i.e. query-node lookup + assignment of uniquely mapped cfg-source (real archive) if possible otherwise of its parent
			if (StoreUtils.isUnsupportedSource(source)) {
				log.debug("Stored object has unsupported source ('"+source+"') ...attempting to resolve supported source");
				IDataInfo parent = storedInfo.getTreeParent();
				IDataInfoSource parentSource = parent == null ? null : parent.getSource();
				// assign parent source here to ensure correct resolving 
				storedInfo.setSource(parentSource);
				// The parent source is passed as fallback; it is used only if it matches the
				// target's host and called AET.
				IDataInfoSource s = StoreUtils.findSourceForTarget(node, parentSource);
				if (s != null) {
					storedInfo.setSource(s);	
					log.debug("Source node has been set to resolved query-node '" + s.getIdentifier().getName() + "'");
				} else {
					log.warn("Unable to resolve store node " + node.getName());
				}
			}
			
		}
		
		return backupOfSources;
	}
	
	
	private String compileStoreDescription(Collection<? extends IObjectInfo> data, ISendNode node) {
		
		return "Storing "+data.size()+" data objects";
	
	}

	
	public void addListener(INewObjectListener l) {
		// A raw WeakReference is created here; the unchecked conversion is allowed by the generic
		// list type.
		objectListeners.add(new WeakReference(l));
	}

	public void removeListener(INewObjectListener l) {
		// Matching uses identity, not equals; only the first match is removed, and returning right
		// after the removal avoids continuing to iterate the list that was just changed.
		for (WeakReference<INewObjectListener> el : objectListeners) {
			INewObjectListener listener = el.get();
			if (listener != null && l == listener) {
				objectListeners.remove(el);
				break;
			}
		}	
	}
}
