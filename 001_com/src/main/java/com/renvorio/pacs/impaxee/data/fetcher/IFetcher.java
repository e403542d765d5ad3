package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.base.ProgressState;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.dordarex.base.data.IObjectData;

import java.io.File;
import java.util.Collection;
import java.util.List;

/**
 * Priorities are bytes where a smaller value is more urgent: 0 (visible) is the highest and 7
 * (background) the lowest.
 */
public interface IFetcher {

	/**
	 * Highest priority, for visible images
	 */
	public static final byte prioVisible                     = 0;

	/**
	 * First images of the current display
	 */
	public static final byte prioActualDisplayFirstImages    = 1;

	/**
	 * Images of the current display
	 */
	public static final byte prioActualDisplay               = 2;

	/**
	 * First images of other displays
	 */
	public static final byte prioInDisplayFirstImages        = 3;

	/**
	 * Images of other displays
	 */
	public static final byte prioInDisplay                   = 4;

	/**
	 * Images of the current patient
	 */
	public static final byte prioCurrentPatient              = 5;

	/**
	 * Images of the next patient
	 */
	public static final byte prioNextPatient                 = 6;

	/**
	 * Lowest priority, for loading in background
	 */
	public static final byte prioBackground                  = 7;

	/**
	 * Appends the given loadable informations to the fetching process with the
	 * specified priority.
	 * 
	 * @param loadables a list of loadable informations
	 * @param prio the priority to be associated with the given loadables
	 */
	void appendData(List<? extends IFetchable> loadables, byte prio);

	/**
	 * Removes the list of loadables from the fetcher and cancels the download.
	 * 
	 * @param loadables The list of loadables to remove from the fetcher
	 */
	void removeDatas(List<? extends IFetchable> loadables);

	/**
	 * Changes the priority of a single object to a higher priority.
	 * 
	 * @param loadable the data to set the new priority to
	 * @param newPrio the new priority to be associated with the given loadable
	 */
	void changeToHigherPriority(IFetchable loadable, byte newPrio);

	/**
	 * Changes the priority of existing loadables in the fetcher to a higher
	 * priority. Only loadables that already exist in the fetcher are changed.
	 * 
	 * @param loadables a list of loadables
	 * @param newPrio the new priority
	 */
	void changeToHigherPriorityIfExists(Collection<? extends IFetchable> loadables, byte newPrio);

	/**
	 * Checks if the loadable exists in the fetching process. If so, the
	 * priority is updated to a higher priority. If not, nothing is done.
	 * 
	 * @param loadable a loadable
	 * @param newPrio the new priority
	 */
	void changeToHigherPriorityIfExists(IFetchable loadable, byte newPrio);

	/**
	 * Changes the priority of all loadables provided in the list parameter
	 * to a new priority.
	 * 
	 * @param loadables a list of loadables
	 * @param newPrio the new priority
	 */
	void changePriorityIfExists(List<? extends IFetchable> loadables, byte newPrio);

	/**
	 * Cancels a retrieve request.
	 * 
	 * @param loadable informations about the loadable object whose data is to be
	 * cancelled
	 */
	void cancelRequest(ILoadableInfo loadable);

	/**
	 * Forces an immediate fetch of the data provided by the loadable object.
	 * 
	 * @param loadable the loadable
	 */
	void fetchImmediatly(IFetchable loadable);
	
	/**
	 * Resets the state of the fetcher.
	 */
	void resetState();

	/**
	 * Stops and clears the fetcher and resets its state.
	 */
	void clear();
	
	void exportDicomObjects(List<IObjectData> datas, File sourceFolder, boolean includeSubFolders, ProgressState progress);
	
	boolean isIgnoredSOPClass(String sopClassUID);
}
