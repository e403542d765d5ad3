package com.dordarex.jvision.image;

import com.renvorio.pacs.listtext.dicomobject.module.ps.IWindowValue;

/**
 * The window value contains the basic information about a window.
 * It can contain the window center, the window width and information
 * whether the values are relative or absolute.
 * 
 */
public class WindowValue  implements IWindowValue {

	private final double center;

	private final double width;
	
	/**
	 * A relative value is a factor applied to the original window, not an absolute center and
	 * width.
	 */
	private final boolean isRelative;

	/**
	 * Creates an instance with a window center and window width.
	 * We assume that the window values are not relative.
	 * 
	 * @param windowCenter	Center of the window
	 * @param windowWidth	Width of the window
	 */
	public WindowValue(double windowCenter, double windowWidth) {
		// Values from this constructor are always absolute.
		this(windowCenter, windowWidth, false);
	}

	/**
	 * Creates an instance with a window center and window width.
	 * 
	 * @param windowCenter	Center of the window
	 * @param windowWidth	Width of the window
	 * @param isRelative	Specify if the window value is relative or absolute.
	 */
	public WindowValue(double windowCenter, double windowWidth, boolean isRelative) {
		this.center = windowCenter;
		this.width = windowWidth;
		this.isRelative = isRelative;
	}

	@Override
	public double getWindowCenter() {
		return center;
	}

	@Override
	public double getWindowWidth() {
		return width;
	}
	
	public boolean isRelative(){
		return isRelative;
	}

	/**
	 * Returns information about the WindowValue. The output is not localized
	 * and should only be used for debugging.
	 * 
	 * @return	A string with debugging information.
	 */
	@Override
	public String toString() {
		return "CW = " + center + " / " + width; //$NON-NLS-1$
	}
}
