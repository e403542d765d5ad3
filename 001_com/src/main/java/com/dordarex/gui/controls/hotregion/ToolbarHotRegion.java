/*
 * Hot region whose out, in, disabled and action alpha values are read once from the toolbar
 * configuration and shared by all instances; the superclass gets the out alpha through its
 * constructor and the other three through overridden getters.
 */
package com.dordarex.gui.controls.hotregion;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;

import java.awt.Font;

import javax.swing.JToolTip;

/**
 * Basic HotRegion with alpha values for images used by
 * toolbars of JVision2.
 */
public class ToolbarHotRegion extends HotRegion
{
	private static final float alphaOut = (float)Config.impaxee.jvision.HR_TOOLBAR.AlphaOut.get();
	private static final float alphaIn = (float)Config.impaxee.jvision.HR_TOOLBAR.AlphaIn.get();
	private static final float alphaDisabled = (float)Config.impaxee.jvision.HR_TOOLBAR.AlphaDisabled.get();
	private static final float alphaAction = (float)Config.impaxee.jvision.HR_TOOLBAR.AlphaAction.get();
	/**
	 * Font of a fresh JToolTip, scaled once by the component factory and then set on every tooltip
	 * this class creates.
	 */
	private static final Font tooltipFont = ComponentFactory.instance.getScaledFont((new JToolTip()).getFont());

	
	public ToolbarHotRegion()
	{
		// The out alpha is passed in here rather than through a getter.
		super(ToolbarHotRegion.alphaOut);
	}
	
	@Override
	protected float getAlphaIn()
	{
		return ToolbarHotRegion.alphaIn;
	}
	
	@Override
	protected float getAlphaAction()
	{
		return ToolbarHotRegion.alphaAction;
	}
	
	@Override
	protected float getAlphaDisabled()
	{
		return ToolbarHotRegion.alphaDisabled;
	}
	
	@Override
	public JToolTip createToolTip()
	{
		JToolTip tip = super.createToolTip();
		tip.setFont(tooltipFont);
		
		return tip;
	}
}
