/*
 * Receives a single file path, or a list of paths, to dump.
 */
package com.renvorio.pacs.data.dicom.util;

import java.util.List;

public interface IFilePathDumper {
	
	public void dump(String pathToFile);
	
	public void dump(List<String> listOfPaths);
	
}
