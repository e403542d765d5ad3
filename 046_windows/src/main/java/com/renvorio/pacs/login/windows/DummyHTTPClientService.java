/*
 * Implements the HTTP client service with every operation refused by throwing
 * UnsupportedOperationException, so any GET, POST, PUT, DELETE or HEAD call routed through an
 * instance fails at once without contacting a server.
 */
package com.renvorio.pacs.login.windows;

import com.renvorio.pacs.login.ISession;
import com.renvorio.pacs.services.IHTTPClientService;
import com.renvorio.pacs.services.IHTTPPostData;

import java.io.InputStream;
import java.util.Date;

/**
 * Holds no state; callers must not depend on any return value, since none is ever produced.
 */
public class DummyHTTPClientService implements IHTTPClientService {

	@Override
	public InputStream performGETasStream(String urlS) {
		throw new UnsupportedOperationException();
	}

	@Override
	public InputStream performGET(String actionParameter, ISession sess) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String performGETasString(String rest) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String performPOSTasString(String urlS, String postData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public InputStream performPOSTasStream(String urlS, String postData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public InputStream performPOSTasStream(String urlS, IHTTPPostData postData) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Date getLastModifiedFromHEAD(String urlS) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The RequestTarget overloads behave like the URL-string ones and throw before reading the
	 * target, path or content.
	 */
	@Override
	public String performPOSTasString(RequestTarget server, String rest, String content,
			String contentType) {
		throw new UnsupportedOperationException();
	}

	/**
	 * The int status code the interface expects is never returned; the call ends with the
	 * exception.
	 */
	@Override
	public int performPUT(RequestTarget server, String rest) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int performDELETE(RequestTarget server, String urlS) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String performGETasString(RequestTarget server, String rest) {
		throw new UnsupportedOperationException();
	}

}
