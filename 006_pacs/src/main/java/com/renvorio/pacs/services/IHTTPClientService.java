/*
 * Declares the HTTP operations used here: GET, POST, PUT, DELETE and a HEAD-based last-modified
 * lookup. Requests are addressed either by a full URL or by a RequestTarget plus a path, and the
 * implementation is obtained through FACTORY.
 */
package com.renvorio.pacs.services;

import com.renvorio.pacs.extensions.SingletonExtensionFactory;
import com.renvorio.pacs.login.ISession;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Date;

public interface IHTTPClientService {
	/**
	 * Resolved through the "com.renvorio.pacs.core.shared.HTTPClientService" extension point.
	 */
	final SingletonExtensionFactory<IHTTPClientService> FACTORY = new SingletonExtensionFactory<IHTTPClientService>(
			"com.renvorio.pacs.core.shared.HTTPClientService");

	public InputStream performGETasStream( String url );

	public InputStream performGET( String url, ISession session );

	public String performGETasString( String url );

	public String performPOSTasString( String url, String data );

	public String performPOSTasString( RequestTarget target, String path, String contentType, String content );

	public int performDELETE( RequestTarget target, String path );

	public String performGETasString( RequestTarget target, String path );
	
	public int performPUT( RequestTarget target, String data );

	/**
	 * The only method that declares IOException, so callers must handle it.
	 */
	public InputStream performPOSTasStream( String url, String data )
			throws UnsupportedCharsetException, UnsupportedOperationException, IOException;

	public InputStream performPOSTasStream( String url, IHTTPPostData postData );

	public Date getLastModifiedFromHEAD( String url );
	
	/**
	 * Names the server that a target-based request goes to, in place of a full URL.
	 */
	public enum RequestTarget 
	{
		CLIENT_SERVICES, AUTH_SERVER
	}
}
