/*
 * String tags for measurement and ROI toolbar actions. The //$NON-NLS-1$ markers tell Eclipse's
 * externalization check that these are identifiers, not display text. Matching must use the
 * values, which differ from the constant names; for example ROI_CIRCLE is "ROI_CIRC".
 */
package com.dordarex.jvision.main;

public class ButtonTags {

	public static final String EDIT_MEASURE_DISTANCE = "EDIT_MES_DIST"; //$NON-NLS-1$
	public static final String EDIT_MEASURE_ANGLE = "EDIT_MES_ANG"; //$NON-NLS-1$
	public static final String ROI_NORMAL = "ROI_NORM"; //$NON-NLS-1$
	public static final String ROI_DELETE = "ROI_DEL"; //$NON-NLS-1$
	public static final String ROI_ARROW = "ROI_ARROW"; //$NON-NLS-1$
	public static final String ROI_TEXT = "ROI_TEXT"; //$NON-NLS-1$
	public static final String ROI_CIRCLE = "ROI_CIRC"; //$NON-NLS-1$
	public static final String ROI_RECTANGLE = "ROI_RECT"; //$NON-NLS-1$
	public static final String ROI_POLYGON = "ROI_POLY"; //$NON-NLS-1$
	public static final String ROI_SPLINE = "ROI_SPLINE"; //$NON-NLS-1$
	public static final String ROI_RELATIVE_IMAGE = "ROI_REL_IMG";
	public static final String ROI_RELATIVE_SCREEN = "ROI_REL_SCR";
}
