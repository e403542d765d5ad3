/*
 * Drives a set of ProgressDisplays, either from a fraction given directly or by counting steps
 * against a total that is set beforehand.
 */
package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.progress.IActivityIndicator;
import com.renvorio.pacs.base.swing.progress.IProgressIndicator;

import java.awt.Component;

public class ProgressIndicator extends ActivityIndicator implements
		IProgressIndicator {
	
	private long progressAmount;
	private long progressCounter;
	
	public ProgressIndicator(Component parent, IComponentFactory componentFactory, int nDisplays, IActivityIndicator.DisplayMode mode) {
		super(parent, componentFactory, nDisplays, mode);
	}
	
	/**
	 * Set the current progress.
	 * 
	 * @param progress
	 *            the current progress[0..1]
	 */
	public void setProgress(float progress) {
		// Every display receives the same progress value; after close this does nothing.
		if (displays != null) {
			for (ActivityDisplay disp : displays) {
				((ProgressDisplay)disp).getProgressState().setProgress(progress);
			}
		}
	}

	public void advanceProgress() {
		// Each call adds one step and pushes the counter divided by the total. With a total of 4,
		// the third call sets 0.75.
		progressCounter++;
		setProgress((float) progressCounter / progressAmount);
	}

	public void reset() {
		// Clears both the total and the counter, so setTotalProgressAmount must be called again
		// before advancing.
		progressAmount = 0;
		progressCounter = 0;
		setProgress(0f);
	}

	public void setTotalProgressAmount(long progressAmount) {
		this.progressAmount = progressAmount;
	}
	
	protected ProgressDisplay createDisplay() {
		return new ProgressDisplay(componentFactory);
	}
}
