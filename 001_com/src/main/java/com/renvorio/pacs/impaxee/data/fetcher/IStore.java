package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.store.IStoreHandler;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;
import com.dordarex.base.data.IObjectData;
import com.dordarex.base.data.IStudyData;

import java.util.Collection;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * A service provider interface to store an {@link IObjectData} object to an archive within the network.
 * 
 */
public interface IStore {
	
	/**
	 * Stores the {@link IObjectData} to an archive within the network.
	 * 
	 * @param objectData
	 *            the {@link IObjectData} to store
	 * @param displaySet
	 *            the display set where the object data are displayed in (if any)
	 * @return the {@link IStoreHandler} used to execute the store operation
	 */
    IStoreHandler store(final IObjectData objectData, final IStudyData displaySet, Collection<IWorklistContext> worklistContext) throws Exception;


	/**
	 * Stores the {@link IObjectData} to an archive within the network.
	 *
	 * @param objectData
	 *            the {@link Collection<IObjectData>} to store
	 * @param displaySet
	 *            the display set where the object data are displayed in (if any)
	 * @return the {@link IStoreHandler} used to execute the store operation
	 */
	IStoreHandler store(final Collection<IObjectData> objectData, final IStudyData displaySet, Collection<IWorklistContext> worklistContext);

    /**
     * Worklist contexts a caller may pass to the store methods; an empty result means none are
     * offered.
     */
    Collection<IWorklistContext> getAvailableWorklistContexts();

	/**
	 * Stores the Attributes to an archive within the network.
	 * 
	 * @param attrs
	 *            are to be stored
	 * @param study
	 *            the display set where the object data are displayed in (if any)
	 */
	boolean store(Attributes attrs, IStudyData study);

	/**
	 * Stores a Collection<IObjectInfo> to an archive within the network.
	 * 
	 * @param objectInfos
	 *            are to be stored
     * @param worklistContised the context
	 * @return the {@link IStoreHandler} used to execute the store operation
	 */
	IStoreHandler storeDataInfos(Collection<IObjectInfo> objectInfos, IStudyInfo study, Collection<IWorklistContext> worklistContised);
    /**
	 * Save data source and datasets to file
	 */
	boolean store(IDataInfoSource source, Attributes... datasets);

	/**
	 * Deletes all passed instances.
	 * 
	 * @return true if all instances have been deleted successfully
	 */
	boolean deleteInstances(List<IObjectInfo> instances);
	
	
}
