/*
 * Number-free display format written as the bare SUPERSLIDE; get also accepts it with numbers
 * after, ignoring them.
 */
package com.renvorio.pacs.listtext.dicomobject.type.print.imagedisplayformat;

public class SuperSlideImageDisplayFormat extends ImageDisplayFormat {
	
	public static final String ID = "SUPERSLIDE";
	
	public SuperSlideImageDisplayFormat() {
	}
	
	public String dicom(){
		return ID;
	}

}
