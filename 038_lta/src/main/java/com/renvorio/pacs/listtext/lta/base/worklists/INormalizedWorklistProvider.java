package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.List;
import java.util.concurrent.Future;

/**
 * Source of worklist bundles, registered under EXT_PT and sorted by getPriority.
 */
public interface INormalizedWorklistProvider {
	
	public static final String EXT_PT = "com.renvorio.pacs.listtext.lta.base.NormalizedWorklistProvider";
	
	
	public enum ImplementationType {
		LEGACY, UWL;
	}
	
	/**
	 * Well-known action IDs for getAction.
	 */
	public static class NormalizedWorklistActions {
		public static final String REFRESH = "REFRESH";
		public static final String CANCEL = "CANCEL";
		public static final String OPEN_ITEMS = "OPEN_ITEMS";
		public static final String OPEN_ITEMS_AND_PROCESS = "OPEN_ITEMS_AND_PROCESS";
		public static final String OPEN_NEXT_ITEM = "OPEN_NEXT_ITEM";
		public static final String OPEN_PREVIOUS_ITEM = "OPEN_PREVIOUS_ITEM";
		public static final String REMOVE_ITEM = "REMOVE_ITEM";
	}
	
	public interface IWorklistType {
		public String getID();
		
		public boolean isScheduleType();
		
		public boolean isSearchType();
		
		public boolean supportsPrefetching();
	}

	
	/**
	 * Callback class to notify about whether a bundle creation was 
	 * executed, failed or cancelled.
	 */
	public abstract class BundleCreationCallback {
		public void bundleCreationFinished(INormalizedWorklistBundle bundle) {
		}
		
		public void bundleCreationFailed(Exception e) {
		}
		
		public void bundleCreationCanceled() {
		}
	}

	
	/**
	 * @return Whether the provider is usable.
	 */
	public boolean isAvailable();

	/**
	 * @return The short name of the provider.
	 */
	public String getName();

	/**
	 * @return The full name of the provider.
	 */
	public String getFullName();

	/**
	 * @return The provider type.
	 */
	public IWorklistType getType();
	
	/**
	 * @return A priority value that can be used for sorting the providers.
	 */
	public int getPriority();	

	public ImplementationType getImplementationType();

	public INormalizedWorklistSelectionModel getSelectionModel();

	public INormalizedWorklistScheduleModel getScheduleModel();

	public INormalizedWorklistSortModel getSortModel();

	/**
	 * @return The available bundles of the provider. 
	 * The returned list can be empty and is never null.
	 * <b>IMPORTANT</b>: Implementations are responsible to always return a
	 * (new) list containing a representation of the current state of the 
	 * internal backend.
	 */
	public List<? extends INormalizedWorklistBundle> getBundles();

	public INormalizedWorklistAction getAction(String actionID);

	/**
	 * @param worklist Determines the worklist for which the view should be created.
	 * @return The view.
	 * @throws Exception in case the view could not be created.
	 */
	public INormalizedWorklistView createView(INormalizedWorklist worklist) 
			throws Exception;

	/**
	 * Create a bundle.
	 * @param callback The callback where the creation result is pushed to.
	 */
	public void createBundle(BundleCreationCallback callback);

	/**
	 * @return Whether it is allowed to create a bundle.
	 */
	public boolean canCreateBundle();
	
	/**
	 * Initialization runs asynchronously; callers should wait on the future before using the
	 * models.
	 */
	public Future<Void> initialize();

}
