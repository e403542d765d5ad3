/*
 * Task pane tab UI that enlarges its close and arrow icons and its title font by the component
 * factory's scale.
 */
package com.renvorio.pacs.impaxee.gui;

import com.renvorio.pacs.listtext.swingx.controls.plaf.basic.BasicTaskPaneTabUI;
import com.renvorio.pacs.listtext.swingx.icon.LTAIconUtils;
import com.renvorio.pacs.listtext.swingx.plaf.agfa.AgfaIconFactory;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class ScaledAgfaTaskPaneTabUI extends BasicTaskPaneTabUI
{
	public ScaledAgfaTaskPaneTabUI()
	{
		super();
	}

	@SuppressWarnings("unused")
	public static ComponentUI createUI(JComponent c)
	{
		// Swing UI factory hook; each component gets its own instance.
		return new ScaledAgfaTaskPaneTabUI();
	}

	@Override
	protected void installDefaults()
	{
		super.installDefaults();
		int baseSize = 12;
		int scaledSize = ComponentFactory.instance.scaleInt(baseSize);
		// When scaling leaves the 12 pixel base unchanged, the superclass icons are kept;
		// otherwise every arrow and window icon is rebuilt at the scaled size.
		if(baseSize == scaledSize)
		{
			return;
		}
		
		closeIcon = LTAIconUtils.getDeleteWhiteIcon();
		expandIconArrow = new AgfaIconFactory.FilledTriangleDownIcon(scaledSize);
		collapseIconArrow = new AgfaIconFactory.FilledTriangleUpIcon(scaledSize);
		expandIconSquare = new AgfaIconFactory.WindowExpandedIcon(scaledSize);
		collapseIconSquare = new AgfaIconFactory.WindowCollapsedIcon(scaledSize);
	}

	@Override
	protected void initComponents()
	{
		super.initComponents();
		// The title font is scaled only after super.initComponents has created the header.
		header.setTitleFont(ComponentFactory.instance.getScaledFont(header.getTitleFont()));
	}
	
	

}
