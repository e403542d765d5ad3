package com.dordarex.jvision.image.fithandler;

import com.dordarex.jvision.image.View;

/**
 * Which fields are meaningful depends on defType: RELATIVE uses the rel* fields and src, the
 * image-based types only pixelXo and pixelYo.
 */
public class ViewportDefinition {

	/**
	 * xo,yo,w,h = relative position in units of the viewsize [0..1]<br>
	 * Definition: {@link View}
	 */
	public double relXo, relYo, relWidth, relHeight;
	/**
	 * cwidth,cheight = "camera" view size at the time the view was requested [pixels]
	 */
	public int cwidth, cheight;
	
	/**
	 * specifies from which view the relative viewport was requested; may be null if not snap related; transient
	 */
	public View src;
	
	/**
	 * replaces relXo, relYo for now
	 */
	public double pixelXo, pixelYo;
	
	private final ViewportDefinitionType defType;
	
	/**
	 * Used only by the factory methods, which set just the pixel origin and leave the relative
	 * fields and camera size at zero.
	 */
	private ViewportDefinition(ViewportDefinitionType type) {
		this.defType = type;
	}
	
	public ViewportDefinitionType getType() {
		return defType;
	}
	
	public ViewportDefinition(double rxo, double ryo, double rw, double rh, View src) {
		this.defType = ViewportDefinitionType.RELATIVE;
		this.relXo = rxo;
		this.relYo = ryo;
		this.relWidth = rw;
		this.relHeight = rh;
		this.src = src;
	}
	
	/**
	 * The origin is a fraction of the unzoomed image size, so (0.5, 0.5) is the image centre.
	 */
	public static ViewportDefinition getImageRelative(double rxo, double ryo) {
		ViewportDefinition def = new ViewportDefinition(ViewportDefinitionType.IMAGE_PIXEL_RELATIVE);
		def.pixelXo = rxo;
		def.pixelYo = ryo;
		return def;
	}
	
	public static ViewportDefinition getImageAbsolute(double rxo, double ryo) {
		ViewportDefinition def = new ViewportDefinition(ViewportDefinitionType.IMAGE_PIXEL_ABSOLUTE);
		def.pixelXo = rxo;
		def.pixelYo = ryo;
		return def;
	}
	
	public static ViewportDefinition getImageAbsoluteNormalized(double rxo, double ryo) {
		ViewportDefinition def = new ViewportDefinition(ViewportDefinitionType.IMAGE_PIXEL_ABSOLUTE_NORMALIZED);
		def.pixelXo = rxo;
		def.pixelYo = ryo;
		return def;
	}
}
