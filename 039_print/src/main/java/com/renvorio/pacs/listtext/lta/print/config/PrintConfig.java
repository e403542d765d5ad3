/*
 * Loads print defaults, footer texts and sizes, and optional mapping-text settings from the
 * "listtext.print" configuration node once, at construction, and serves them through getters. It
 * also supplies the borders and gaps used for laying out images. The bottom border equals the
 * configured footer size, so the footer area stays free of images, while the other borders and the
 * gaps are fixed constants.
 */
package com.renvorio.pacs.listtext.lta.print.config;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.listtext.lta.print.formats.IPrintConfig;

import java.awt.Color;

/**
 * Reads the print defaults from the configuration.
 * 
 */
public class PrintConfig implements IPrintConfig {

	private String defaultMedium = null;
	private String defaultPrinter = null;

	private double footersize;
	private String leftUpperFooter = null;
	private String rightUpperFooter = null;
	private String middleUpperFooter = null;
	private String leftDownFooter = null;
	private String rightDownFooter = null;
	private double footerFontSize;
	
	
	private boolean includeMappings = false;
	private double mappingFont;
	private Color mappingColor;
	
	/**
	 * Package-private, so instances come from PrintConfigFactory.
	 */
	PrintConfig(){
		loadData(ConfigurationProviderFactory.getConfig());
	}
	
	public String getDefaultPrinter() {
		return defaultPrinter;
	}

	public boolean includeMappings()
	{
		return this.includeMappings;
	}
	
	/**
	 * Replaces the value derived from the configuration for later calls of includeMappings.
	 */
	public void setIncludeMappings(boolean includeMappings) {
		this.includeMappings = includeMappings;
	}
	
	public Color getMappingColor()
	{
		return Color.YELLOW;
	}
	
	public double getMappingFontSize()
	{
		return mappingFont;
	}
	
	
	public String getDefaultMedium() {
		return defaultMedium;
	}
	
	public Color getFooterColor()
	{
		//use always BLACK
		return Color.BLACK;
	}
	
	public double getFooterSize() {
		return footersize;
	}

	public String getLeftDownFooter() {
		return this.leftDownFooter;
	}

	public String getLeftUpperFooter() {
		return this.leftUpperFooter;
	}

	public String getMiddleUpperFooter() {
		return this.middleUpperFooter;
	}

	public String getRightDownFooter() {
		return this.rightDownFooter;
	}

	public String getRightUpperFooter() {
		return this.rightUpperFooter;
	}
	
	public double getFooterFontSize()
	{
		return this.footerFontSize;
	}
	
	private void loadData(IConfigurationProvider provider)
	{
		IConfigurationProvider root = provider.getNode("listtext.print");

		this.defaultMedium=root.getString("default_medium");
		IConfigurationProvider footer = root.getNode("footer");

		// Each footer slot is read only when its key exists, so absent keys leave that slot null.
		if(footer.exists("left_upper"))
		this.leftUpperFooter = footer.getString("left_upper");
		
		if(footer.exists("right_upper"))
		rightUpperFooter = footer.getString("right_upper");
		
		if(footer.exists("middle_upper"))
		middleUpperFooter = footer.getString("middle_upper");
		
		if(footer.exists("left_down"))
		leftDownFooter = footer.getString("left_down");
		
		if(footer.exists("right_down"))
		rightDownFooter = footer.getString("right_down");
		
		// Font size and footer size are read without an existence check.
		footerFontSize = footer.getDouble("font_size");
		footersize = footer.getDouble("size");
		
		// mapping config
		if(root.exists("mapping.font_size")){
			includeMappings = true;
			mappingFont = root.getDouble("mapping.font_size");
			// The numeric value is cast to int and used as an opaque RGB color, so any bits above
			// the lower 24 are dropped.
			if(root.exists("mapping.font_color"))
				mappingColor = new Color((int)root.getLong("mapping.font_color"));
			else if(root.exists("mapping.font_color_name"))
			{
				String color_name = root.getString("mapping.font_color_name");
				// Color.getColor looks up a system property with this name and decodes it as an
				// RGB number, giving null when no such property exists.
				mappingColor = java.awt.Color.getColor(color_name);
			}
		}
	}
	
	// -- static properties
	private static final double GAP_SIZE = 0.2;
	/**
	 * Top, left and right borders are all 4.0 user units, and the gap between rows and between
	 * columns is 0.2.
	 */
	private static final double BORDER_SIZE = 4.0;

	@Override
	public double getGapWidth() {
		return GAP_SIZE;
	}

	@Override
	public double getGapHeight() {
		return GAP_SIZE;
	}

	@Override
	public double getBorderBottom() {
		return footersize;
	}


	@Override
	public double getBorderTop() {
		return BORDER_SIZE;
	}

	@Override
	public double getBorderLeft() {
		return BORDER_SIZE;
	}


	@Override
	public double getBorderRight() {
		return BORDER_SIZE;
	}


	
	
}
