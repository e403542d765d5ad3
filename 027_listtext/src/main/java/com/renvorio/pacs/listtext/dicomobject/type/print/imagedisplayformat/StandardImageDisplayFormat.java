package com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat;

public class StandardImageDisplayFormat extends ImageDisplayFormat {
	
	public static final String ID = "STANDARD";
	
	private int columns;
	private int rows;

	/**
	 * Columns first, as in "STANDARD\C,R".
	 */
	public StandardImageDisplayFormat(int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
	}

	public int getNumberOfColumns() {
		return columns;
	}

	public int getNumberOfRows() {
		return rows;
	}

	/**
	 * Gives e.g. "STANDARD\3,4" for 3 columns and 4 rows.
	 */
	public String dicom(){
		// The backslash separates the values of the string. Values are not checked, so 0 and 0
		// give "STANDARD\0,0".
		return ID + "\\" + columns + "," + rows;
	}
}
