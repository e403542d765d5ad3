package com.renvorio.pacs.services;

import java.io.IOException;

/**
 * This interface defines the API for data which can be send via http post.
 * 
 */
public interface IHTTPPostData {

	/**
	 * The request body, fetched when the post is made.
	 */
	public byte[] getData() throws IOException;

}
