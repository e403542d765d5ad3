package com.renvorio.pacs.data.export;

import org.dcm4che3.data.Attributes;

/**
 * Interface for a FileIDProvider
 * Used to generate File IDs.
 */
public interface IFileIDProvider {
	
	/**
	 * Generates the FileIDs the folder/filename for this object. The first array element contains the folder name
	 * and the second array element the file name (without extension).
	 * 
	 * @param attrs
	 *            the attributes of the object
	 * @param numImagesInFS
	 *            the number of received images for the current study (excluding the current file)
	 * @return the folderName and fileName to store
	 */
	public abstract String[] getFileIDs(Attributes attrs, int numImagesInFS);
	
}
