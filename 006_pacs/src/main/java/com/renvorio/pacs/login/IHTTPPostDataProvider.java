package com.renvorio.pacs.login;

import java.io.OutputStream;

/**
 * provides binary data to be posted in an http request
 */
@Deprecated
public interface IHTTPPostDataProvider {

	/**
	 * delivers the data to be posted
	 * @return the data as bytes
	 * @throws Exception
	 */
	byte[] getData() throws Exception;
	
	/**
	 * writes the data to the output stream
	 * the default implementation uses getData()
	 * 
	 * @param out is the stream where data is written
	 * @throws Exception
	 */
	@Deprecated
	default void write(OutputStream out) throws Exception {
		// Holds the whole payload in memory once; implementations with large data can override
		// this to stream it.
		out.write(getData());
	}
	
}
