package com.dordarex.gui.util.panel.flexible;

import java.awt.Container;
import java.awt.Dimension;

public abstract class AbstractVisualizer implements Visualizer {

	/**
	 * The panel shown by this visualizer, never null after construction.
	 */
	protected Container flexiblePanel;
	
	private VisualStateListener visualizerStateListener;
	
	protected AbstractVisualizer(Container flexiblePanel) {
		super();
		// Rejected here so that subclasses may use flexiblePanel without checking it.
		if (flexiblePanel == null)
			throw new IllegalArgumentException("Panel to visualize is null");

		this.flexiblePanel = flexiblePanel;
	}

	/**
	 * 
	 * @return the placeholder panel's preferred size or <code>null</code>.
	 */
	protected Dimension getPreferredPanelSize() {
		return getPreferredPanelSize(flexiblePanel);
	}

	/**
	 * Helper method to retrieve the preferred size of the placeholder container.
	 * @param flexiblePanel
	 * @return <code>null</code> or the preferred size of the <code>flexiblePanel</code> if it has any components.
	 */
	public static Dimension getPreferredPanelSize(Container flexiblePanel) {
		// An empty panel gives null instead of its preferred size, so callers can tell there is
		// nothing to size for.
		return flexiblePanel.getComponentCount() > 0 ? flexiblePanel.getPreferredSize() : null;
	}
	
	public void setVisualStateListener(VisualStateListener listener) {
		this.visualizerStateListener = listener;
	}
	
	/**
	 * Every notify method does nothing while no listener is set, including after deinstall.
	 */
	protected void notifyWasClosed() {
		if (visualizerStateListener != null) {
			visualizerStateListener.visualizerWasClosed();
		}
	}
	
	protected void notifyWasHidden() {
		if (visualizerStateListener != null) {
			visualizerStateListener.visualizerWasHidden();
		}
	}

	protected void notifyGainedFocus() {
		if (visualizerStateListener != null) {
			visualizerStateListener.visualizerGainedFocus();
		}
	}

	protected void notifyLostFocus() {
		if (visualizerStateListener != null) {
			visualizerStateListener.visualizerLostFocus();
		}
	}


	/**
	 * Removes the listener set by {@link #setVisualStateListener(VisualStateListener)}.
	 * @see com.dordarex.gui.util.panel.flexible.Visualizer#deinstall()
	 */
	public void deinstall() {
		setVisualStateListener(null);
	}
}
