package com.renvorio.pacs.login;

/**
 * Abstract session message. Upper layer in the connection stack, allows attaching or current user session.
 *
 */
public interface ISessionMessage {
	
	/**
	 * Adds a header to a session message.
	 * 
	 * @param key name of the header key.
	 * @param value value of the header field.
	 */
	void addHeader(String key, String value);

}
