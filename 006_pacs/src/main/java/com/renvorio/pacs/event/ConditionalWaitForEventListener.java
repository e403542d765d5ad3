package com.renvorio.pacs.event;

/**
 * A {@link WaitForEventListener} which only accepts events which satisfy a
 * certain condition.
 */
public class ConditionalWaitForEventListener extends WaitForEventListener {
	
	/**
	 * Evaluated only after the event id matches, so the condition never sees events of other ids.
	 */
	private IWaitingCondition condition;

	/**
	 * Constructs a new {@link ConditionalWaitForEventListener} which accepts
	 * events only if the event satisfies the condition
	 * @param path the path to register
	 * @param eventID the event id
	 * @param condition the condition
	 */
	public ConditionalWaitForEventListener(String path, int eventID, IWaitingCondition condition) {
		super(path, eventID);
		this.condition = condition;
	}
	
	@Override
	public boolean handleEvent(IEvent event) {
		// Rejected events return false without reaching the parent handler.
		if (event.getEventID() != eventID
		 || !condition.evaluate(event))
			return false;
		
		return super.handleEvent(event);
	}
}
