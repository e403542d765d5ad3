package com.renvorio.pacs.listtext.lta.base.mimeview;

import java.io.File;

/**
 * A view showing the content of a file of one MIME type.
 */
public interface IMimeView {

	/**
	 * Shows the specified file.
	 * 
	 * @param file
	 *            the file to show
	 * @throws Exception
	 *             if the file cannot be shown
	 */
	public void showFile(File file) throws Exception;
}
