/*
 * Displays an activity as a panel with an exit button across the top, the text label in the middle
 * and a progress bar running from 0 to 100 at the bottom, filled from the display's ProgressState.
 */
package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.busylabel.JXBusyLabel;
import com.renvorio.pacs.base.swing.util.GUI;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.JProgressBar;

class ProgressDisplay extends ActivityDisplay {
	private JProgressBar progressBar;
	
	/**
	 * A null state is replaced with a fresh ProgressState, so the display always starts with a
	 * progress state to read.
	 */
	private ProgressDisplay(IComponentFactory componentFactory, ProgressState state) {
		super(componentFactory, (state != null) ? state : new ProgressState());
	}
	
	public ProgressDisplay(IComponentFactory componentFactory) {
		this(componentFactory, null);
	}

	public ProgressState getProgressState() {
		return (ProgressState)getActivityState();
	}
	
    protected void createComponents() {
    	super.createComponents();
    	// Horizontal bar ranging from 0 to 100, matching the percentage scale used by
    	// getProgressIntValue.
    	this.progressBar = new JProgressBar(0, 0, 100);
    }
    
    protected void installLayout() {
    	// set component sizes
    	if (this.exitBtn.getIcon() != null) {
    		int iconSize = this.exitBtn.getIcon().getIconWidth();

    		Dimension size = new Dimension(iconSize + 4, iconSize + 4);
    		this.exitBtn.setMaximumSize(size);
    		this.exitBtn.setMinimumSize(size);
    		this.exitBtn.setPreferredSize(size);
    	}

    	// install the border
    	setBorder(this.displayBorder);

    	// compose the display frame
    	setLayout(new BorderLayout());
    	Box box = Box.createHorizontalBox();
    	box.add(Box.createHorizontalGlue());
    	box.add(this.exitBtn);
    	this.exitBtn.setAlignmentX(1.0f);
    	add(box, BorderLayout.NORTH);
    	box = Box.createVerticalBox();
    	box.add(this.textLabel);
    	box.add(Box.createVerticalStrut(10));
    	this.textLabel.setAlignmentX(0.5f);
    	add(box, BorderLayout.CENTER);
    	box = Box.createVerticalBox();
    	box.add(this.progressBar);
    	this.progressBar.setAlignmentX(0.5f);
    	add(box, BorderLayout.SOUTH);
    }
    
    protected void initComponents() {
    	super.initComponents();
    	// The superclass setup runs first, and then the bar is loaded from the current state.
    	this.progressBar.setValue(getProgressIntValue());
    }
    
    protected JXBusyLabel createBusyIconLabel() {
    	Dimension d = GUI.getScaledDiagnosticDimension(BUSY_SIZE, BUSY_SIZE);
    	return new JXBusyLabel(d);
    }

    private int getProgressIntValue() {
    	ProgressState state = (ProgressState)getActivityState();
    	// Converts the 0..1 fraction to a percentage, rounding to the nearest whole number. For
    	// example, 0.375 becomes 38.
    	return Math.round(state.getProgress() * 100.0f);
    }
}
