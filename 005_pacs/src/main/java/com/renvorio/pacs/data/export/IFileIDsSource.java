package com.renvorio.pacs.data.export;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

/**
 * Adds lookup of file IDs from an IObjectInfo, which DicomFileWriter prefers over the dataset when
 * it is present.
 */
public interface IFileIDsSource extends IFileIDProvider {

	/**
	 * @return an array of file names which forms the relative path where this file is finally stored.
	 * (e.g. {"myZip.zip", "myImages", "1.dcm"} results in the members of the array forming a relative path
	 *  which is normally unique to this folder)
	 */
	String[] getFileIDs(final IObjectInfo info, int frame);

}
