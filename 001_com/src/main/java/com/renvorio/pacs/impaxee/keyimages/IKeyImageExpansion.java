package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.impaxee.actions.PAsynchronousActionListener;

public interface IKeyImageExpansion<T> {
	
	/**
	 * Toggles the expansion state of the specified {@code data}.
	 * <p>
	 * If the {@code data} is currently collapsed, it is expanded. Otherwise, it's collapsed.
	 * <p>
	 * The {@code data} must already be in expandable/collapsable state.
	 * 
	 * @param data the object that should be expanded/collapsed
	 * @see #isCollapsableOrExpandable(Object) for determining if the state can be changed
	 */
	default void toggleExpansionState(T data) {
		// Passes no listener, so the caller gets no completion notice.
		toggleExpansionState(data, null);
	}

	/**
	 * Toggles the expansion state of the specified {@code data}.
	 * <p>
	 * If the {@code data} is currently collapsed, it is expanded. Otherwise, it's collapsed.
	 * <p>
	 * The {@code data} must already be in expandable/collapsable state.
	 * 
	 * @param data the object that should be expanded/collapsed
	 * @param pAsynchronousActionListener notified when the action finished or failed; may be {@code null}
	 * @see #isCollapsableOrExpandable(Object) for determining if the state can be changed
	 */
	void toggleExpansionState(T data, PAsynchronousActionListener pAsynchronousActionListener);

	/**
	 * Determines if a {@code data} can be collapsed or expanded
	 * 
	 * @param data the data that is examined
	 * @return {@code true} if the data can be collapsed or expanded or {@code false} otherwise
	 */
	public boolean isCollapsableOrExpandable(T data);
}
