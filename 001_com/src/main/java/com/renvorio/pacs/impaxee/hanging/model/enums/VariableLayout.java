/*
 * Defines fixed screen grids as columns by rows; for example, LAYOUT_1x2 is 1 column and 2 rows.
 * Four 2x2 layouts merge cells to give one large pane beside or above two smaller ones. Each
 * constant supplies the IStateLytScreen values together with an id, a description and an optional
 * description extension.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.jvision.vis.layout.IStateLytScreen;
import com.dordarex.jvision.vis.layout.StateLytScreen;

import java.awt.Dimension;
import java.awt.Point;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.Map;

public enum VariableLayout implements IStateLytScreen {
	
	
	LAYOUT_1x1(1, 1), 
	LAYOUT_1x2(1, 2), 
	LAYOUT_2x1(2, 1), 
	/**
	 * The merged cell map is keyed by the start point, with the span as a Dimension of width and
	 * height. Here (0,0) spans width 1 and height 2, so the left column becomes one pane.
	 */
	LAYOUT_1plus2(2, 2, Collections.singletonMap(new Point(0, 0), new Dimension(1, 2)), "1+2", getVerticalSplitDescriptionExtension()), //$NON-NLS-1$
	LAYOUT_2plus1(2, 2, Collections.singletonMap(new Point(1, 0), new Dimension(1, 2)), "2+1", getVerticalSplitDescriptionExtension()), //$NON-NLS-1$
	/**
	 * Shares the description "1+2" with LAYOUT_1plus2; only the horizontal-split extension tells
	 * them apart.
	 */
	LAYOUT_1over2(2, 2, Collections.singletonMap(new Point(0, 0), new Dimension(2, 1)), "1+2", getHorizontalSplitDescriptionExtension()), //$NON-NLS-1$
	LAYOUT_2over1(2, 2, Collections.singletonMap(new Point(0, 1), new Dimension(2, 1)), "2+1", getHorizontalSplitDescriptionExtension()), //$NON-NLS-1$
	LAYOUT_2x2(2, 2), 
	LAYOUT_1x3(1, 3), 
	LAYOUT_3x1(3, 1), 
	LAYOUT_2x3(2, 3), 
	LAYOUT_3x2(3, 2), 
	LAYOUT_3x3(3, 3), 
	LAYOUT_3x4(3, 4), 
	LAYOUT_4x3(4, 3)
	;

	
	private final int cols;
	private final int rows;
	/**
	 * Null for plain grids; otherwise an immutable single-entry map.
	 */
	private final Map<Point,Dimension> mergedCells;

	private final String description;
	private final String descriptionExtension;

	private VariableLayout(int cols, int rows) {
		this(cols, rows, null, null, null);
	}

	/**
	 * The fields cols, rows and mergedCells are assigned before getType is called, so the constant
	 * is already filled in when it is passed on. When no description is given, the type string is
	 * used instead, and the extension stays null.
	 */
	private VariableLayout(int cols, int rows, Map<Point, Dimension> mergedCells, String description, String descriptionExtension) {
		this.cols = cols;
		this.rows = rows;

		this.mergedCells = mergedCells;

		if (description == null) {
			this.description = getType();
		} else {
			this.description = description;
		}

		this.descriptionExtension = descriptionExtension;
	}
	
	private static String getHorizontalSplitDescriptionExtension() {
		// Wraps the localized word in parentheses, giving text such as "(Horizontal)".
		return MessageFormat.format("({0})", Messages.getString("VariableLayout.Split.Horizontal")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static String getVerticalSplitDescriptionExtension() {
		return MessageFormat.format("({0})", Messages.getString("VariableLayout.Split.Vertical")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Drops the prefix from the constant name: LAYOUT_2x3 gives "2x3" and LAYOUT_1plus2 gives
	 * "1plus2".
	 */
	public final String getID() {
		return name().replace("LAYOUT_", ""); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public final String getType() {
		return StateLytScreen.getType(this);
	}

	public String getDescription() {
		return description;
	}

	public String getDescriptionExtension() {
		return descriptionExtension;
	}

	@Override
	public int getCols() {
		return cols;
	}

	@Override
	public int getRows() {
		return rows;
	}

	@Override
	public Map<Point, Dimension> getMergedCells() {
		return mergedCells;
	}
}
