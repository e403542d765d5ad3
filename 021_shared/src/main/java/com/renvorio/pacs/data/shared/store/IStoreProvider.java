package com.renvorio.pacs.data.shared.store;

import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.worklist.IWorklistContext;

import java.util.Collection;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Stores objects created on the workstation to send nodes and manages listeners for new objects.
 * Implementations are registered under EXT_PT.
 */
public interface IStoreProvider {
	/**
	 * Extension point id that StoreProviderFactoryEclipseImpl searches for provider classes and
	 * priorities.
	 */
	public static final String EXT_PT = "com.renvorio.pacs.data.shared.StoreProvider"; //$NON-NLS-1$

	/**
	 * Tells callers whether worklist contexts can be passed to the store methods and read from
	 * getAvailableWorklistContexts.
	 */
	public boolean supportsWorklists();

	/**
	 * Get all worklist contexts that are avaiblable for importing into this
	 * workstation. <br>
	 * The concrete providers will add their specific information like the
	 * description of a worklist context.
	 * 
	 * @return all available worklist contexts for this worksation.
	 */
	public Collection<IWorklistContext> getAvailableWorklistContexts();

	/**
	 * Store list of attributes with single command message!
	 * 
	 * If this store command is applied while scrolling (for example), there
	 * should be no error about a no longer available series - even if the
	 * current series has already been closed.
	 * 
	 * @param dataSource
	 *            data source for the objects to store. The referenced study has
	 *            to be opened in the moment of receiving the store command.
	 * @param attributeArray
	 *            concrete attributes to store with single command. It is
	 *            possible that this list is empty (0-length array)
	 * @return true if attributes could have been submitted and the study or
	 *         series still exists from the moment of receiving the store
	 *         command. <br>
	 *         False if the data cannot be submitted for any other reason or the
	 *         source object cannot be found from the moment of receiving the
	 *         store command.
	 */
	boolean storeObjects(IDataInfoSource dataSource, Attributes... attributeArray);

	/**
	 * Store list of attributes with single command message!
	 * 
	 * If this store command is applied while scrolling (for example), there
	 * should be no error about a no longer available series - even if the
	 * current series has already been closed.
	 * 
	 * @param sendNode
	 *            destination for storing
	 * @param useCMove
	 *            if true then C-MOVE should be used as protocol otherwise
	 *            C-STORE
	 * @param attributeArray
	 *            concrete attributes to store with single command. It is
	 *            possible that this list is empty (0-length array)
	 * @return true if attributes could have been submitted and the study or
	 *         series still exists from the moment of receiving the store
	 *         command. <br>
	 *         False if the data cannot be submitted for any other reason or the
	 *         source object cannot be found from the moment of receiving the
	 *         store command. If this is null or no node can be derived, send
	 *         store command to all save nodes.
	 */
	boolean storeObjects(ISendNode sendNode, boolean useCMove, Attributes... attributeArray);

	/**
	 * Store list of attributes with single command message!
	 * 
	 * If this store command is applied while scrolling (for example), there
	 * should be no error about a no longer available series - even if the
	 * current series has already been closed.
	 * 
	 * @param study
	 *            the study context to which this series is derived or null if
	 *            no context exists
	 * @param useCMove
	 *            if true then C-MOVE should be used as protocol otherwise
	 *            C-STORE
	 * @param dataSets
	 *            concrete attributes to store with single command. It is
	 *            possible that this list is empty (0-length array)
	 * @return true if attributes could have been submitted and the study or
	 *         series still exists from the moment of receiving the store
	 *         command. <br>
	 *         False if the data cannot be submitted for any other reason or the
	 *         source object cannot be found from the moment of receiving the
	 *         store command.
	 */
	boolean storeObjects(IStudyInfo study, boolean useCMove, Attributes... dataSets);

	/**
	 * Store the given objects like saved in the given destination
	 * 
	 * @param objectsToStore
	 *            the objects to store
	 * @param destination
	 *            the destination of the object
	 * @param worklistContexts
	 *            the worklistcontexts that should be submitted to the store
	 *            destination
	 * @return a IStoreHandler that contains interacting possibilities with the
	 *         underlying store process or does not contain any information
	 */
	public IStoreHandler store(Collection<? extends IObjectInfo> objectsToStore, ISendNode destination,
			Collection<IWorklistContext> worklistContexts);

	/**
	 * Store the given objects like saved in the given destination
	 * 
	 * @param objectsToStore
	 *            the objects to store
	 * @param study
	 *            The study that owns the objects to store
	 * @param worklistContexts
	 *            the worklistcontexts that should be submitted to the store
	 *            node
	 * @return a IStoreHandler that contains interacting possibilities with the
	 *         underlying store process or does not contain any information
	 */
	public IStoreHandler store(Collection<? extends IObjectInfo> objectsToStore, IStudyInfo study,
			Collection<IWorklistContext> worklistContexts);

	/**
	 * Physically deletes the provided instances.
	 * 
	 * @param objects
	 *            instances that shall be deleted
	 * @return True if and only if the instances have been deleted successfully.
	 */
	public boolean deleteInstances(List<IObjectInfo> objects);

	/**
	 * Adds an INewObjectListener
	 * 
	 * @param listener
	 *            to be added
	 */
	void addListener(INewObjectListener listener);

	/**
	 * Removes an INewObjectListener
	 * 
	 * @param listener
	 *            to be removed
	 */
	void removeListener(INewObjectListener listener);

	/**
	 * Infers for the given study which possible storeNode the workstation
	 * should prefer
	 * 
	 * @param study
	 *            the study for which the prefered storeNode has to be inferred
	 * @return the inferred storeNode or null if no prefered storenode can be
	 *         derived
	 */
	public ISendNode inferStoreTargetNode(IStudyInfo study);
}
