/*
 * A JButton whose tooltips use a shared scaled font; its constructors pass through to JButton.
 */
package com.dordarex.gui.workarounds.multimonitor;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Font;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JToolTip;

public class MultiMonitorButton extends JButton {

	/**
	 * Scaled once at class load from the default tooltip font of a spare JButton; the other
	 * classes in this package that override createToolTip read it too.
	 */
	static final Font tooltipFont = ComponentFactory.instance.getScaledFont(new JButton().createToolTip().getFont());
	
	public MultiMonitorButton() {
	}

	public MultiMonitorButton(String text) {
		super(text);
	}

	public MultiMonitorButton(Icon icon) {
		super(icon);
	}

	public MultiMonitorButton(String text, Icon icon) {
		super(text, icon);
	}

	public MultiMonitorButton(Action action) {
		super(action);
	}
	
	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setFont(tooltipFont);
		return tip;
	}

}
