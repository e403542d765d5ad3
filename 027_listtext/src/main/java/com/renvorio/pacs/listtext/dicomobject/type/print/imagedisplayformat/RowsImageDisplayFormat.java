/*
 * Display format given as a box count per row, mirroring the columns format but serialized with
 * the ROWS prefix.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat;

public class RowsImageDisplayFormat extends ImageDisplayFormat {
	
	public static final String ID = "ROWS";
	
	private int[] numbers;

    public RowsImageDisplayFormat(int[] numbers) {
		this.numbers = numbers;
	}

	public int getNumberOfRows() {
		return numbers.length;
	}

	public int getNumberOfBoxes(int idx) {
		if (idx < 0 || idx >= getNumberOfRows())
			return -1;

		return numbers[idx];
	}
	
	/**
	 * Hands out the held array itself, so changing it changes what dicom returns.
	 */
	public int[] getNumbers(){
		return numbers;
	}
	
	public String dicom(){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < numbers.length; i++){
			if (i > 0) sb.append(",");
			sb.append(numbers[i]);
		}
		return ID + "\\" + sb.toString();
	}
}
