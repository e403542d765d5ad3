package com.renvorio.pacs.listtext.lta.base.worklists;

import java.awt.Component;
import java.util.Date;

import javax.swing.TransferHandler;

/**
 * Common view of a worklist from any provider, used by list, navigation and drag and drop code.
 */
public interface INormalizedWorklist {
	
	/**
	 * Flags queried through hasProperty, so a new capability can be added without a new method.
	 */
	enum WorklistProperty {
		Editable, Locked, DemoInProgress, DataLoaded, WholePatientQuery;
	}
	
	enum WorklistDecoratedNameSpecifier {
		Default, SelectionTitle, TabTitle;
	}

	enum NormalizedWorklistType {
		SEARCH,
		USER,
		STANDARD,
		SCHEDULED,
		REPORTING,
		DUMMY,
		DEMO,
		TEACHING;
	}
	
	public interface INormalizedWorklistListener {
		void worklistChanged();
		void worklistTableSorted();
	}
	
	
	public String getID();
	
	public String getName();

	/**
	 * Returns a decorated name.
	 * @param specifier The reason why the worklist name gets requested by a client. The provider of the worklist
	 * and the worklist itself can decide how to decorate the name for each specifier and are free to return 
	 * the same result for each specifier as well (i.e. return the result of the method {@link #getName()}).
	 * @return The decorated name.
	 */
	public String getDecoratedName(WorklistDecoratedNameSpecifier specifier);

	public Date getScheduledDateTime();
	
	public INormalizedWorklistBundle getBundle();

	/**
	 * The default walker is shared, while createItemWalker returns a fresh one whose pointer is
	 * independent.
	 */
	public INormalizedWorklistItemWalker getDefaultItemWalker();
	
	public INormalizedWorklistItemWalker createItemWalker();
	
	public boolean hasProperty(WorklistProperty property);
	
	public TransferHandler getDragAndDropHandler(boolean dragEnabled, boolean dropEnabled);

	public void addWorklistListener(INormalizedWorklistListener listener);
	
	public void removeWorklistListener(INormalizedWorklistListener listener);
	
	public void edit(Component parent);

	/**
	 * Callers must handle failure, since refreshing may reach a backend.
	 */
	public void refresh() throws Exception;

	public boolean isInConference();

	public boolean isPrefetching();
	
	/**
	 * @param value Whether to activate prefetching.
	 */
	public void setPrefetching(boolean value);

	/**
	 * Save the prefetching activation option for future use.
	 * @return Whether persisting was successful.
	 */
	public boolean persistPrefetchingActivation();
	
	public NormalizedWorklistType getNormalizedWorklistType();

	public boolean worklistSupportsAdapter();
}
