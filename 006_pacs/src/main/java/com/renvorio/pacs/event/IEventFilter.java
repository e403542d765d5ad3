package com.renvorio.pacs.event;

/**
 * An {@link IEventFilter} controls the delivery of events.
 */
public interface IEventFilter {

	/**
	 * The actions wich belong to the result of an filter.
	 * <ul>
	 * <li>share: The event is possible for this listener, i.e. the
	 * listener should receive the event as it occurs</li>
	 * <li>consume: The event is not possible for this listener, i.e.
	 * the listener should not receive the event as it occurs since
	 * he won't be able to handle it anyway.</li>
	 * <li>ignore: The event is irrelevant for this listener, i.e.
	 * the listener will ignore the event.</li>
	 * </ul>
	 * 
	 */
	public enum HandlingBehaviour {
		/**
		 * Declaration order gives ordinals share=0, consume=1, ignore=2.
		 */
		share, consume, ignore;
	}

	/**
	 * Queried whether an event can pass this filter. Can
	 * be one of the in {@link HandlingBehaviour} defined possible results.
	 * 
	 * @param e the event to filter
	 * @return {@link HandlingBehaviour}
	 */
	HandlingBehaviour passesFilter(IEvent e);
	
	/**
	 * Resets the cache of the filter construct
	 */
	void resetCache();

}
