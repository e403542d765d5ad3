package com.renvorio.pacs.base.swing.util;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.progress.IActivityIndicator;
import com.renvorio.pacs.base.swing.progress.IProgressIndicator;
import com.renvorio.pacs.base.swing.progress.impl.ActivityIndicator;
import com.renvorio.pacs.base.swing.progress.impl.ProgressIndicator;

import java.awt.Component;
import java.awt.event.ActionListener;

/**
 * Helper to get {@link IActivityIndicator} instances.
 */
public class ProgressUtil {

	/**
	 * Creates an acitvityIndicator for the specified parent object with <code>maxCount</code>
	 * as the number of requests needed to show the progress component (1 is taken if
	 * <code>maxCount &lt;= 0</code>). The indicator is shown in layer display mode.
	 * 
	 * @param parent Component
	 * @param maxCount Count of processes that need to be active to have the ActivityIndicator displayed
	 * @param hideable shows close button if true
	 * @return IActivityIndicator
	 */
	public static IActivityIndicator createActivityIndicator(Component parent, int maxCount, boolean hideable) {
		return createActivityIndicator(parent, maxCount, hideable, IActivityIndicator.DisplayMode.LAYER);
	}
	
	/**
	 * Creates an acitvityIndicator for the specified parent object with <code>maxCount</code>
	 * as the number of requests needed to show the progress component (1 is taken if
	 * <code>maxCount &lt;= 0</code>). The indicator is shown according to the given display mode.
	 * 
	 * @param parent Component
	 * @param maxCount Count of processes that need to be active to have the ActivityIndicator displayed
	 * @param hideable shows close button if true
	 * @param mode ActivityIndicator display mode
	 * @return IActivityIndicator
	 */
	public static IActivityIndicator createActivityIndicator(Component parent, int maxCount, boolean hideable, IActivityIndicator.DisplayMode mode) {
		return createActivityIndicator(parent, null, maxCount, hideable, mode);
	}
	
	/**
	 * Same clamping to at least 1 as the public methods; a null listener array adds no listeners.
	 */
	private static IActivityIndicator createActivityIndicator(Component parent, IComponentFactory componentFactory,
			int minCount, boolean hideable, IActivityIndicator.DisplayMode mode,
			ActionListener... hideListeners)
	{
		// For example maxCount 0 or -3 becomes 1.
		ActivityIndicator ai = new ActivityIndicator(parent, componentFactory, minCount<=0 ? 1 : minCount, mode);
		ai.setHideable(hideable);
		if (hideListeners != null) {
			for (ActionListener listener : hideListeners) {
				ai.addHideListener(listener);
			}
		}
		return ai;
	}
	
	public static IProgressIndicator createProgressIndicator(Component parent, IComponentFactory componentFactory,
			int minCount, boolean hideable, IActivityIndicator.DisplayMode mode,
			ActionListener... hideListeners)
	{
		// Counts of zero or less become 1, as for activity indicators.
		ProgressIndicator pi = new ProgressIndicator(parent, componentFactory, minCount<=0 ? 1 : minCount, mode);
		pi.setHideable(hideable);
		if (hideListeners != null) {
			for (ActionListener listener : hideListeners) {
				pi.addHideListener(listener);
			}
		}
		return pi;
	}
}
