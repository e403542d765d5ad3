/*
 * Contract for a named group of worklists that belongs to a provider, with lookups of the
 * scheduled worklist for a start of day and the next scheduled one, and deletion that reports its
 * outcome through a callback.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

import java.util.Date;
import java.util.List;

public interface INormalizedWorklistBundle {

	public String getID();

	public String getName();

	public INormalizedWorklistProvider getProvider();

	public List<? extends INormalizedWorklist> getWorklists();

	public INormalizedWorklist getScheduledWorklist(Date startOfDay);

	public INormalizedWorklist getNextScheduledWorklist(Date startOfDay);

	public boolean canBeDeleted();

	
	/**
	 * Callback class to notify about whether a bundle deletion was 
	 * executed, failed or cancelled.
	 */
	public abstract class BundleDeletionCallback {
		/**
		 * The three methods have empty bodies, so a subclass overrides only the outcomes it needs.
		 */
		public void deletionFinished(INormalizedWorklistBundle bundle) {
		}
		
		public void deletionFailed(INormalizedWorklistBundle bundle, Exception e) {
		}
		
		public void deletionCanceled(INormalizedWorklistBundle bundle) {
		}
	}

	public void delete(BundleDeletionCallback callback) throws Exception;
}
