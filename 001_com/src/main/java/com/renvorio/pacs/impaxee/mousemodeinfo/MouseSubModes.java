/*
 * Lists the mouse sub modes, each tagged with an optional action ID and a set of flags. The
 * constructor turns the flags into four booleans and derives the action ID, so drawing modes share
 * one naming scheme. Static helpers build filtered views from values() on first use and cache
 * them. A linear search maps an action ID back to its mode.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Mouse sub modes with their action IDs and properties.
 */
public enum MouseSubModes {

	// @formatter:off
	DEFAULT("MOUSE_MODE_NORMAL", Flag.QUICK_ABORT_DISABLED),
	ZOOM_PAN("PAN_SUBMODE", Flag.QUICK_ABORT_DISABLED),
	FREE_ROTATION("FREE_ROTATION_PRECHARGE"),
	ZOOM_RECT("ZOOM_BY_RECTANGLE"),
	THREE_D_FIT("3D_FIT"),
	REGISTRATION("REGISTRATION"),
	/**
	 * Measurement modes also carry DRAWING, so their action ID is built from the prefix too:
	 * MEASURE_ANGLE gets MOUSE_MODE_MEASURE_ANGLE. They appear in both helper collections.
	 */
	MEASURE_DISTANCE(Flag.MEASUREMENT, Flag.DRAWING),
	MEASURE_ANGLE(Flag.MEASUREMENT, Flag.DRAWING),
	MEASURE_COBB_ANGLE(Flag.MEASUREMENT, Flag.DRAWING),
	MEASURE_NORMAL_DISTANCE(Flag.MEASUREMENT, Flag.DRAWING),
	MEASURE_RATIO(Flag.MEASUREMENT, Flag.DRAWING),
	MEASURE_BIDIMENSIONAL_LENGTH(Flag.MEASUREMENT, Flag.DRAWING),
	MEASURE_HORIZONTAL_DISTANCE(Flag.MEASUREMENT, Flag.DRAWING),
	MEASURE_DOUBLE_CENTERLINE(Flag.MEASUREMENT, Flag.DRAWING),
	DRAW_CENTERLINE(Flag.DRAWING),
	DRAW_ARROW(Flag.DRAWING),
	DRAW_TEXT(Flag.DRAWING),
	DRAW_CIRCLE(Flag.DRAWING),
	DRAW_CIRCLE_3POINT(Flag.DRAWING),
	DRAW_ELLIPSE(Flag.DRAWING),
	DRAW_RECTANGLE(Flag.DRAWING),
	DRAW_POLYGON(Flag.DRAWING),
	DRAW_SPLINECURVE(Flag.DRAWING),
	DRAW_MAGNETIC_CONTOUR(Flag.DRAWING),
	LEFT(Flag.DRAWING),
	RIGHT(Flag.DRAWING),
	STRAIGHTEN_IMAGE(Flag.DRAWING),
	/**
	 * Plugin modes that have neither DRAWING nor an explicit ID keep a null action ID, so
	 * getMouseSubModeForActionID never returns them.
	 */
	CALIBRATION_SPHERE(Flag.PLUGIN),
	CALIBRATION_CATHETERFIRSTLINE(Flag.PLUGIN),
	CALIBRATION_CATHETERSECONDLINE(Flag.PLUGIN),
	CALIBRATION_MARKER(Flag.PLUGIN),
	CALIBRATION_LINE(Flag.PLUGIN),
	SEGMENTATION_STARTPOINT(Flag.PLUGIN),
	SEGMENTATION_ENDPOINT(Flag.PLUGIN),
	DRAW_DENT_SPLINE(Flag.PLUGIN),
	SET_POINT(Flag.PLUGIN),
	DRAW_EMPR_SPLINE(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	DRAW_REFORMAT_LINE(Flag.PLUGIN),
	EDIT_EMPR_SPLINE(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_PICK_STRUCTURE(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_PICK_BRUSH(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_VOLUMETRY_GROW(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_VOLUMETRY_MODIFY(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_DRAW_BACKGROUND_POLYGON(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_DRAW_STRUCTURE_POLYGON(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_ADDITION_FREEHAND_POLYGON(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_SUBTRACTION_FREEHAND_POLYGON(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_CUT_INTERIOR_POLYGON(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_CUT_SURROUNDING_POLYGON(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_CUT_INTERIOR_2D(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_CUT_SURROUNDING_2D(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_ADD_MAGNETIC_CONTOUR(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	EMPR_SEGMENTATION_SUBTRACT_MAGNETIC_CONTOUR(Flag.PLUGIN, Flag.QUICK_ABORT_DISABLED),
	/**
	 * The repeated PLUGIN flag has the same effect as a single one, since the constructor only
	 * tests whether a flag is present.
	 */
	VESSEL_TRACKING_ADD_CONTROL_POINT(Flag.PLUGIN, Flag.PLUGIN),
	VESSEL_TRACKING_INSERT_CONTROL_POINT(Flag.PLUGIN, Flag.PLUGIN),
	VESSEL_TRACKING_DELETE_CONTROL_POINT(Flag.PLUGIN, Flag.PLUGIN),
	ELLIPSE_1(Flag.PLUGIN),
	ELLIPSE_2(Flag.PLUGIN),
	CENTER_MIRRORLINE(Flag.PLUGIN),
	DRAW_SPINE_LABEL(Flag.PLUGIN);
	// @formatter:on

	private static final String DRAWING_MODE_ID_PREFIX = "MOUSE_MODE_";
	/**
	 * Filled lazily by getMeasurementSubModes, then returned as the same object on every later
	 * call.
	 */
	private static Collection<MouseSubModes> measurementModes;
	/**
	 * Filled lazily by getStandardDrawingSubModes, in declaration order.
	 */
	private static List<MouseSubModes> drawingModes;

	private final String actionID;
	private final boolean pluginMouseMode;
	private final boolean isMeasurement;
	private final boolean isDrawingMode;
	private final boolean isQuickAbortEnabled;

	private enum Flag {
		MEASUREMENT, DRAWING, PLUGIN, QUICK_ABORT_DISABLED
	}

	private MouseSubModes(Flag... flags) {
		// Passes a null action ID; a DRAWING flag still gives the mode a derived ID.
		this(null, flags);
	}

	private MouseSubModes(String actionID, Flag... flags) {
		this.pluginMouseMode = ArrayUtils.contains(flags, Flag.PLUGIN);
		this.isMeasurement = ArrayUtils.contains(flags, Flag.MEASUREMENT);
		this.isDrawingMode = ArrayUtils.contains(flags, Flag.DRAWING);
		// Quick abort is on by default and is turned off only by the flag, so ZOOM_RECT has it
		// enabled and ZOOM_PAN does not.
		this.isQuickAbortEnabled = !ArrayUtils.contains(flags, Flag.QUICK_ABORT_DISABLED);
		// A DRAWING flag overrides any given ID: DRAW_ARROW becomes MOUSE_MODE_DRAW_ARROW. DEFAULT
		// is not a drawing mode, so it keeps MOUSE_MODE_NORMAL.
		this.actionID = isDrawingMode ? DRAWING_MODE_ID_PREFIX + this.name() : actionID;
	}

	public String getActionID() {
		return this.actionID;
	}

	@Override
	public String toString() {
		return this.name();
	}

	public boolean isPluginMouseMode() {
		return pluginMouseMode;
	}

	public boolean isMeasurement() {
		return isMeasurement;
	}

	public boolean isDrawingMode() {
		return isDrawingMode;
	}

	public boolean isQuickAbortEnabled() {
		return isQuickAbortEnabled;
	}

	public static Collection<MouseSubModes> getMeasurementSubModes() {
		if (measurementModes == null) {
			// A HashSet, so the returned collection has no defined iteration order.
			Collection<MouseSubModes> measurements = new HashSet<MouseSubModes>();
			for (MouseSubModes mode : MouseSubModes.values()) {
				if (mode.isMeasurement())
					measurements.add(mode);
			}
			measurementModes = measurements;
		}
		return measurementModes;
	}

	/**
	 * @return standard, natively supported drawing modes
	 */
	public static List<MouseSubModes> getStandardDrawingSubModes() {
		// Built from values(), so the list keeps declaration order and includes every measurement
		// mode as well.
		if (drawingModes == null) {
			List<MouseSubModes> modes = new ArrayList<MouseSubModes>();
			for (MouseSubModes mode : MouseSubModes.values()) {
				if (mode.isDrawingMode)
					modes.add(mode);
			}
			drawingModes = modes;
		}
		return drawingModes;
	}

	public static MouseSubModes getMouseSubModeForActionID(String actionID) {
		for (MouseSubModes mode : MouseSubModes.values()) {
			// equals is called on the argument, so a null actionID throws NullPointerException; an
			// unknown ID falls through and returns null.
			if (actionID.equals(mode.actionID)) {
				return mode;
			}
		}
		return null;
	}

}
