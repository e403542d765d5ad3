/*
 * Display format carrying one number, written by dicom as CUSTOM, a backslash and that number,
 * e.g. CUSTOM\4.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat;

public class CustomImageDisplayFormat extends ImageDisplayFormat {
	
	public static final String ID = "CUSTOM";
	
	private int num;
	
	public CustomImageDisplayFormat(int num) {
		this.num = num;
	}

	public int getNumber() {
		return num;
	}
	
	public String dicom(){
		return ID + "\\" + num;
	}

}
