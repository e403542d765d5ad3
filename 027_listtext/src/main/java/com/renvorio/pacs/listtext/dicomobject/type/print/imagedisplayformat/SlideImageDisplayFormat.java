/*
 * Display format with no numbers; dicom returns just SLIDE, the form ImageDisplayFormat.get
 * accepts.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat;

public class SlideImageDisplayFormat extends ImageDisplayFormat {
	
	public static final String ID = "SLIDE";
	
	public SlideImageDisplayFormat() {
	}
	
	public String dicom(){
		return ID;
	}

}
