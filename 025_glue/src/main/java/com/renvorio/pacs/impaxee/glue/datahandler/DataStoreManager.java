/*
 * Front end for storing and deleting data objects through an IStoreProvider. The provider is taken
 * from StoreProviderFactory when the lazily created singleton is built, and setStoreProvider can
 * replace it. Object data is turned into object-level infos, re-sourced to this module's node
 * where needed, and passed to storeDataInfos with the study info of the source context. Raw DICOM
 * Attributes go straight to storeObjects with the source of the study. Each path that reaches the
 * provider first logs the SOP instance UIDs at debug level, and the provider's handler or boolean
 * is returned unchanged.
 */
package com.renvorio.pacs.impaxee.glue.datahandler;

import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.store.IStoreProvider;
import com.renvorio.pacs.data.shared.store.StoreProviderFactory;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.renvorio.pacs.impaxee.data.fetcher.IStore;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEDataObject;
import com.renvorio.pacs.impaxee.glue.data.ImpaxEEStudyData;
import com.renvorio.pacs.impaxee.glue.datainfo.ImpaxEEInstanceInfo;
import com.renvorio.pacs.impaxee.glue.datanode.ImpaxEEDataInfoNodeProvider;
import com.renvorio.pacs.listtext.lta.util.DataInfoToAttributesTransformer;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IStudyData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.IteratorUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class DataStoreManager implements IStore {

	private static final ALogger LOGGER = ALogger.getLogger(DataStoreManager.class);
	
	/**
	 * The limit is checked before each append, so the message can run past 200 characters by one
	 * UID plus its separator.
	 */
	private static final int UID_CONCATENATION_ABORTION_LIMIT = 200;
	
	private static DataStoreManager instance = null;

	/**
	 * Each call delegates to whichever provider is set at that moment.
	 */
	private IStoreProvider storeProvider;
	
	/**
	 * forbidden instantiation
	 */
	private DataStoreManager() {
		storeProvider = StoreProviderFactory.getInstance().getStoreProvider();
	}

	/**
	 * sets the {@link IStoreProvider} responsible for storing and persisting data
	 */
	public void setStoreProvider(IStoreProvider provider) {
		this.storeProvider = provider;
	}
	
	/**
	 * The first call constructs the instance and pulls the provider from the factory; later calls
	 * return the same object.
	 */
	public static synchronized DataStoreManager getInstance() {
		if (instance == null) {
			instance = new DataStoreManager();
		}
		return instance;
	}

	public Collection<IWorklistContext> getAvailableWorklistContexts() {
		return storeProvider.getAvailableWorklistContexts();
	}
	
	public IStoreHandler store(IObjectData data, IStudyData studySourceContext, Collection<IWorklistContext> worklistContexts) {
		// A single object goes through the same conversion and skipping as the collection
		// overload.
		return store(Collections.singletonList(data), studySourceContext, worklistContexts);
	}
	
	/**
	 * Returns null when the data object has no object-level info. An info with no instance info,
	 * or one that already holds an ImpaxEEInstanceInfo, is returned as is. Any other info gets a
	 * new instance info wrapping the data object and the node singleton as its source.
	 */
	private static IObjectInfo createDataInfoWithUpdatedSource(IObjectData data) {
		
		ImpaxEEInstanceInfo ii = null;
		if (data instanceof ImpaxEEDataObject) {
			ImpaxEEDataObject objectData = (ImpaxEEDataObject )data;
			ii = new ImpaxEEInstanceInfo(objectData);
		}
		
		List<IObjectInfo> objs = createDataInfo(data);
		if(CollectionUtils.isEmpty(objs)) {
			return null;
		}
		
		// Only the first object-level info is used; any further ones are ignored.
		IObjectInfo obj = objs.get(0);
		IInstanceInfo instanceInfo = obj.getInstanceInfo();
		if (instanceInfo == null || instanceInfo instanceof ImpaxEEInstanceInfo) {
			// no instance info (raw/original data), keep instance info
			return obj;
		}

		obj.setInstanceInfo(ii);
		obj.setSource(ImpaxEEDataInfoNodeProvider.getInstance());
		return obj;
	}

	public IStoreHandler store(Collection<IObjectData> coll, IStudyData studySourceContext, Collection<IWorklistContext> worklistContexts) {
		List<IObjectInfo> infos = new ArrayList<IObjectInfo>();
		// Objects without an object-level info are skipped rather than failing the batch. A
		// context of another study type yields a null study info, which is passed on as is.
		for (IObjectData data : coll ) {
			IObjectInfo obj = createDataInfoWithUpdatedSource(data);
			if (obj != null) {
				infos.add(obj);
			}
		}
		return storeDataInfos(infos, createStudyInfo(studySourceContext), worklistContexts);
	}

	@Override
	public IStoreHandler storeDataInfos(Collection<IObjectInfo> infos, IStudyInfo sourceStudyContext, Collection<IWorklistContext> worklistContexts) {
		
		// Empty input returns null without logging or calling the provider. This includes a batch
		// in which every object was skipped, so callers must handle a null handler.
		if (infos.isEmpty()) {
			return null;
		}
		
		if (LOGGER.isDebugEnabled()) {
			// The infos are walked as Attributes only when debug logging is on.
			logStoreOperation(infos.size(), DataInfoToAttributesTransformer.iterator(infos));
		}
		
		return storeProvider.store(infos, sourceStudyContext, worklistContexts);
	}
	
	public boolean store(Attributes dicomData, IStudyData sourceStudyContext) {
		// A study of another type gives a null source, which is handed to storeObjects unchanged.
		return store(findSource(sourceStudyContext), dicomData);
	}
	
	public boolean store(IDataInfoSource source, Attributes ... dicomData) {
		if (LOGGER.isDebugEnabled()) {
			logStoreOperation(dicomData.length, IteratorUtils.arrayIterator(dicomData));
		}
		return storeProvider.storeObjects(source, dicomData);
	}
	
	public boolean deleteInstances(List<IObjectInfo> objects) {
		return storeProvider.deleteInstances(objects);
	}
	
	private static List<IObjectInfo> createDataInfo(IObjectData data) {
		// Precondition: data must be an ImpaxEEDataObject, otherwise the cast throws
		// ClassCastException.
		return DataInfoUtilities.getLevel(((ImpaxEEDataObject) data).getDataInfo(), IObjectInfo.class);
	}
	
	private static IDataInfoSource findSource(IStudyData study) {
		IStudyInfo studyInfo = createStudyInfo(study);
		if (studyInfo == null) {
			return null;
		}
		return studyInfo.getSource();
	}
	
	private static IStudyInfo createStudyInfo(IStudyData study) {
		if (study instanceof ImpaxEEStudyData) {
			return ((ImpaxEEStudyData)study).getDataInfo();
		} else {
			return null;
		}
	}
	
	private static void logStoreOperation(int objectCount, Iterator<Attributes> dicomData) {
		// Exactly one object gets the single-UID message. Zero objects take the list branch and
		// log an empty UID list.
		if (objectCount != 1) {
			StringBuilder info = new StringBuilder();
			while (dicomData.hasNext()) {
				
				int messageLength = info.length(); 
				// Example with 60-character UIDs: after three UIDs the length is 60+2+60+2+60 =
				// 184, below 200, so a fourth is appended (246). The next check then appends ",
				// ..." and stops.
				if (messageLength >= UID_CONCATENATION_ABORTION_LIMIT) { 
					info.append(", ...");
					break;
				}
				
				// The separator goes before every UID except the first, which is detected by the
				// builder still being empty.
				if (messageLength != 0) {
					info.append(", ");
				}
				info.append(dicomData.next().getString(Tag.SOPInstanceUID));
			}
			LOGGER.debug("Storing {} data objects: {}", objectCount, info);
		} else {
			LOGGER.debug("Storing data object: {}", dicomData.next().getString(Tag.SOPInstanceUID));
		}
	}
	
}
