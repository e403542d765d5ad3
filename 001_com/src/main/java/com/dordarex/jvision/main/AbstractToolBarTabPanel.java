/*
 * Base Swing panel for a toolbar tab: it lays out components in a GridBagLayout and builds buttons
 * that report their clicks to this panel's actionPerformed, which subclasses override. The
 * addComponent overloads all end in the seven-argument version and default to horizontal fill and
 * weight 1.0.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

public abstract class AbstractToolBarTabPanel extends JPanel implements IToolBarTabPanel {

	protected final IDisplayPlugin displayPlugin;
	
	protected AbstractToolBarTabPanel(IDisplayPlugin displayPlugin) {
		this.displayPlugin = displayPlugin;
		setLayout(new GridBagLayout());
	}
	
	@Override
	public void handleEscape() {
		// nothing to do here		
	}
	
	public void addComponent(JPanel panel, int col, int row, int width, Component add) {
		addComponent(panel, col, row, width, add, GridBagConstraints.HORIZONTAL);
	}
	
	public void addStretchedComponent(JPanel panel, int col, int row, int width, Component add) {
		addComponent(panel, col, row, width, add, GridBagConstraints.BOTH);
	}
	
	public void addComponent(JPanel panel, int col, int row, int width, double fillWeight, Component add) {
		addComponent(panel, col, row, width, fillWeight, add, GridBagConstraints.HORIZONTAL);
	}

	
	public void addComponent(JPanel panel, int col, int row, int width, Component add, int constraint) {
		addComponent(panel, col, row, width, 1.0d, add, constraint);
	}
	
	/**
	 * Every cell gets 3-pixel insets, a centre anchor and zero vertical weight, so extra height is
	 * not spread across rows while weightx splits extra width. The target panel is a parameter, so
	 * nested panels can use the same helper.
	 */
	public void addComponent(JPanel panel, int col, int row, int width, double fillWeight, Component add, int constraint) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = col;
		gc.gridy = row;
		gc.fill = constraint;
		gc.anchor = GridBagConstraints.CENTER;
		gc.weightx = fillWeight;
		gc.weighty = 0.0d;
		gc.gridwidth = width;
		gc.insets = new Insets(3, 3, 3, 3);		
				
		panel.add(add, gc);
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// to be overridden
	}
	
	// *********
	// Button handling
	// *********
	
	protected JButton createButton(String name, Icon icon, String tooltip) {
		return createButton(name, icon, tooltip, false);
	}
	
	protected JButton createButton(String name, Icon icon, String tooltip, boolean isIconAlreadyScaled) {
		JButton newButton;
		// Pre-scaled icons are set after the button is created instead of being passed to the
		// factory. A null icon shows the name as text so the button is not blank.
		if (isIconAlreadyScaled) {
			newButton = ComponentFactory.instance.createMultiMonitorButton(null, tooltip);
			newButton.setIcon(icon);
		} else {
			newButton = ComponentFactory.instance.createMultiMonitorButton(null, tooltip, icon);
		}
		newButton.setName(name);
		if (icon == null) {
			newButton.setText(name);
		}
		
		newButton.addActionListener(this);
		return newButton;
	}
	
	protected JToggleButton createToggleButton(String name, Icon icon, String tooltip) {
		// Unlike createButton, a null icon gets no text fallback here.
		JToggleButton newButton = ComponentFactory.instance.createMultiMonitorToggleButton(null, tooltip, icon);
		newButton.setName(name);
		
		newButton.addActionListener(this);
		return newButton;
	}


}
