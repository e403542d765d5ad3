package com.dordarex.jvision.vis.layout;

/**
 * Container for column, row, and navigation offset of a display layout.
 */
public class StateLytDisplay extends StateLyt
{

	private int navigPosOffset_display;
	
	public StateLytDisplay(int columns, int rows, int navigPosOffset)
	{
		super(columns, rows);
		// Stored unchanged and never validated.
		navigPosOffset_display = navigPosOffset;
	}
	
	public int getNavigPosOffset()
	{
		return navigPosOffset_display;
	}

}
