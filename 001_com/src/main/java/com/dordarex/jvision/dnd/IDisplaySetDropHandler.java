package com.dordarex.jvision.dnd;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.jvision.vis.VisDisplay2;

/**
 * Interface for handling the drop operation of an {@link IDisplaySet}
 * onto a {@link VisDisplay2}.
 */
public interface IDisplaySetDropHandler {
	/**
	 * This extension point ID is read by DisplaySetDropHandlerFactoryEclipseImpl; at least one
	 * element per extension is required.
	 */
	static final String EXT_PT = "com.renvorio.pacs.impaxee.DisplaySetDropHandler"; //$NON-NLS-1$
	
	/**
	 * @return the priority; handlers with a higher priority are processed before the others
	 */
	public int getPriority();

	/**
	 * @return the type of this handler
	 */
	public VisDisplay2.DropRegionType getType();
	
    /**
     * @param targetDisplay
     * @param displaySet
     * @return true if this handler supports the given display set
     */
	public boolean isEnabled(final VisDisplay2 targetDisplay, final IDisplaySet displaySet);

	/**
	 * @param targetDisplay the destination VisDisplay
	 * @param displaySet the {@link IDisplaySet} that is to be added to the {@link VisDisplay2}
     * @return true if something has been loaded/added to the VisDisplay
	 */
	boolean handleDrop(final VisDisplay2 targetDisplay, final IDisplaySet displaySet);

	/**
	 * Drops like {@link #handleDrop(VisDisplay2, IDisplaySet)} and tells the listener once the
	 * display set has been added.
	 * 
	 * @return true if something has been loaded/added to the VisDisplay
	 */
	default boolean handleDrop(final VisDisplay2 targetDisplay, final IDisplaySet displaySet, final IDisplaySetDropListener listener) {
		boolean handled = handleDrop(targetDisplay, displaySet);
		if (handled) {
			listener.dropFinished();
		}
		return handled;
	}
}
