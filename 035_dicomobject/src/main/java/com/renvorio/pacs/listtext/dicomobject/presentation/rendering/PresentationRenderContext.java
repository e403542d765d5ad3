/*
 * Carries everything a presentation renderer needs for one target: the Graphics2D to draw on, the
 * target size and image type, and an optional pixel spacing used to derive DPI. It also holds
 * flags saying which presentation steps to apply. Every apply flag starts true and lutsOnly starts
 * false; callers switch steps off through the setters or copy them from another settings object
 * with setSettings. The drawable size stays fixed at construction, while width and height can be
 * changed afterwards.
 */
package com.renvorio.pacs.listtext.dicomobject.presentation.rendering;

import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationSizeMode;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class PresentationRenderContext implements PresentationRenderSettings {

	/**
	 * Millimetres per inch; spacing in mm = 25.4 / DPI, e.g. 96 DPI gives about 0.265 mm per
	 * pixel.
	 */
	private static final double DPI_2_MM = 25.4;
	public static final double DEFAULT_DPI = 72;

	/**
	 * Null until setPixelSpacingDPI is called; index 0 is x and index 1 is y.
	 */
	private double[] pixelSpacing;

	/**
	 * Only set by the BufferedImage constructor; stays null when built from a bare Graphics2D.
	 */
	private BufferedImage image = null;

	private Graphics2D graphics;

	/**
	 * Fixed at construction; unlike width and height, they have no setters.
	 */
	private int graphicsWidth;
	private int graphicsHeight;

	private int width;
	private int height;

	private boolean applyShutter;
	private boolean applyOverlays;
	private boolean applyGraphicAnnotations;
	private boolean applyMapping;
	private boolean displayedAreaMapping;
	private boolean applyIndicators;

	/**
	 * Cleared by setDevice("print") and never set back to true.
	 */
	private boolean resetToFullSize = true;

	private boolean lutsOnly;
	
	private int biType;
	
	private String device = "screen";
	
	private boolean previewMode = false;
	
	private PresentationSizeMode sizeMode = PresentationSizeMode.ScaleToFit;
	
	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
		// Any case of "print" matches; other device names leave the flag unchanged.
		if (device.equalsIgnoreCase("print")) {
			resetToFullSize = false;
		}
	}

	public boolean shouldResetToFullSize() {
		return resetToFullSize;
	}
	public boolean isPreviewMode() {
		return previewMode;
	}

	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}

	/**
	 * Only reachable through this(), so defaults are applied before the public constructors fill
	 * in size and graphics.
	 */
	private PresentationRenderContext() {
		pixelSpacing = null;

		applyShutter = true;
		applyOverlays = true;
		applyGraphicAnnotations = true;
		applyMapping = true;
		displayedAreaMapping = true;
		lutsOnly= false;

		applyIndicators = true;
	}

	public PresentationRenderContext(BufferedImage bi) {
		this((Graphics2D) bi.getGraphics(), bi.getWidth(), bi.getHeight(), bi.getType());
		image = bi;
	}
	
	public PresentationSizeMode getSizeMode() {
		return sizeMode;
	}

	public void setSizeMode(PresentationSizeMode sizeMode) {
		this.sizeMode = sizeMode;
	}

	public PresentationRenderContext(Graphics2D g, int width, int height, int biType) {
		this();

		this.width = width;
		this.height = height;

		this.graphicsWidth = width;
		this.graphicsHeight = height;
		
		this.biType = biType;
		graphics = g;
	}

	public double getDPI() {
		// Uses only the x spacing; with no spacing set, 72 DPI is assumed.
		if (pixelSpacing == null) {
			return DEFAULT_DPI;
		} else {
			return DPI_2_MM / pixelSpacing[0];
		}
	}

	public void setPixelSpacingDPI(double resolutionX, double resolutionY) {
		pixelSpacing = new double[] { DPI_2_MM / resolutionX, DPI_2_MM / resolutionY };
	}

	public double[] getPixelSpacing() {
		return pixelSpacing;
	}

	public BufferedImage getImage() {
		return image;
	}

	public Graphics2D getGraphics() {
		return graphics;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public boolean applyIndicators() {
		return applyIndicators;
	}

	public void setApplyIndicators(boolean applyIndicators) {
		this.applyIndicators = applyIndicators;
	}

	public int getGraphicsHeight() {
		return graphicsHeight;
	}

	public int getGraphicsWidth() {
		return graphicsWidth;
	}

	@Override
	public boolean applyGraphicAnnotations() {
		return applyGraphicAnnotations;
	}

	public void setApplyGraphicAnnotations(boolean applyGraphicAnnotations) {
		this.applyGraphicAnnotations = applyGraphicAnnotations;
	}

	@Override
	public boolean applyMapping() {
		return applyMapping;
	}

	public void setApplyMapping(boolean applyMapping, boolean displayedArea) {
		this.applyMapping = applyMapping;
		this.displayedAreaMapping = displayedArea;
	}

	@Override
	public boolean applyOverlays() {
		return applyOverlays;
	}

	public void setApplyOverlays(boolean applyOverlays) {
		this.applyOverlays = applyOverlays;
	}

	@Override
	public boolean applyShutter() {
		return applyShutter;
	}

	public void setApplyShutter(boolean applyShutter) {
		this.applyShutter = applyShutter;
	}

	@Override
	public boolean isDisplayedAreaMapping() {
		return displayedAreaMapping;
	}

	@Override
	public boolean isLUTsOnly() {
		return this.lutsOnly;
	}

	public void setLUTsOnly(boolean lutsOnly) {
		this.lutsOnly = lutsOnly;
	}

	/**
	 * Copies only the five flags of the settings interface; indicators, device, preview and size
	 * mode keep their values.
	 */
	public void setSettings(PresentationRenderSettings prs) {
		setApplyShutter(prs.applyShutter());
		setApplyOverlays(prs.applyOverlays());
		setApplyGraphicAnnotations(prs.applyGraphicAnnotations());
		setApplyMapping(prs.applyMapping(), prs.isDisplayedAreaMapping());
		setLUTsOnly(prs.isLUTsOnly());
	}
	
	public int getBufferedImageType() {
		return biType;
	}
}
