package com.renvorio.pacs.data.shared.pixel;

import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PixelDataInfoUtilities {
	
	/**
	 * Tests if pixelDataInfo has a lossless transfer syntax
	 * 
	 * @param pixelDataInfo the pixel data info to test
	 * @return true if lossless, false otherwise
	 */
	public static boolean isLossless(IPixelDataInfo pixelDataInfo) {
		return isLossless(pixelDataInfo, pixelDataInfo.getTransferSyntaxUID());
	}

	/**
	 * Tests if instance has a lossless transfer syntax
	 * 
	 * @param instance the DICOM dataset to test
	 * @return true if lossless, false otherwise
	 */	
	public static boolean isLossless(Attributes instance) {
		String transferSyntax = instance.getString(Tag.TransferSyntaxUID, null);
		return isLossless(instance, transferSyntax);
	}
	
	public static boolean isLossless(IPixelDataInfo pixelDataInfo, String transferSyntaxUID) {
		return isLossless(pixelDataInfo.getDescription(), transferSyntaxUID);
	}
	
	/**
	 * A Lossy Image Compression value of "00" or no value defers to the transfer syntax. Any other
	 * value, such as "01", makes the data lossy whatever the transfer syntax.
	 */
	private static boolean isLossless(Attributes instance, String transferSyntaxUID) {
		String lossyImageCompression = instance.getString(Tag.LossyImageCompression, null);
		if(lossyImageCompression != null && !"00".equals(lossyImageCompression)) {
			return false;
		} else {
			return UIDUtilities.isTransferSyntaxType(transferSyntaxUID, UIDType.Lossless);
		}
	}
}
