/*
 * Display format given as a box count per column, serialized by dicom into the form
 * ImageDisplayFormat.get parses back.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat;

public class ColumnsImageDisplayFormat extends ImageDisplayFormat {
	
	public static final String ID = "COL";

	private int[] numbers;

	public ColumnsImageDisplayFormat(int[] numbers) {
		this.numbers = numbers;
	}

	public int getNumberOfColumns() {
		return numbers.length;
	}

	/**
	 * Returns -1 for an index outside the columns instead of throwing.
	 */
	public int getNumberOfBoxes(int idx) {
		if (idx < 0 || idx >= getNumberOfColumns())
			return -1;

		return numbers[idx];
	}

	public int[] getNumbers() {
		return numbers;
	}
	
	public String dicom(){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numbers.length; i++){
			if (i > 0) sb.append(",");
			sb.append(numbers[i]);
		}
		// For numbers {2,3,1} this yields COL\2,3,1 with a single backslash.
		return ID + "\\" + sb.toString();
	}
}
