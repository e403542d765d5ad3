package com.renvorio.pacs.base.util;

import com.renvorio.pacs.services.IHTTPPostData;

import java.io.IOException;

/**
 * Data transfer object interface for file service data
 */
public interface IFileServiceData extends IHTTPPostData {

	/**
	 * @return file service user id
	 */
	public String getUserId();

	/**
	 * @return The data of this service object to save to the file service server.
	 */
	public byte[] getData() throws IOException;
}
